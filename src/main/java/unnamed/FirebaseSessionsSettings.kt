/*
 * Assembles the session settings objects for a FirebaseApp and resolves the sampling rate from
 * them. The init block checks the app first. It then wires a SessionRepository over the app's
 * settings file, a TransportContextBuilder on the blocking dispatcher and a preferences data
 * store. The samplingRate getter reads sessionInitiator's value as a Bundle and the repository's
 * current settings on every access, so refreshConfig changes later results.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import kotlin.coroutines.CoroutineContext

class FirebaseSessionsSettings(
    firebaseApp: FirebaseApp,
    blockingDispatcher: CoroutineContext,
    backgroundDispatcher: CoroutineContext,
    installer: InstallationsProvider,
) {

    val sessionInitiator: MultiTypeHolder
    val sessionRepository: SessionRepository

    init {
        // Runs first, so every later step uses an app that has passed this check.
        firebaseApp.checkInitialized()

        val context = firebaseApp.applicationContext
        val settingsFile = SettingsSerializer.settingsFor(firebaseApp)

        val remoteSettings = MultiTypeHolder(context, 12)
        val volumeRamp = TransportContextBuilder(settingsFile, blockingDispatcher)

        val datastore = context.settingsDataStore

        val sessionRepository = SessionRepository(
            backgroundDispatcher,
            installer,
            settingsFile,
            volumeRamp,
            datastore,
        )

        this.sessionInitiator = remoteSettings
        this.sessionRepository = sessionRepository
    }

    /**
     * The session sampling rate: the local metadata override if valid, else the
     * stored session configs if valid, else 1.0.
     */
    val samplingRate: Double
        get() {
            val metadata = sessionInitiator.value as Bundle
            val localOverride: Double? =
                if (metadata.containsKey("firebase_sessions_sampling_rate")) {
                    metadata.getDouble("firebase_sessions_sampling_rate")
                } else {
                    null
                }
            if (localOverride.isValid()) {
                // The !! cannot throw here, because isValid is false for null.
                return localOverride!!.toDouble()
            }

            val yamlValue = sessionRepository.currentSettings().sessionConfigs.samplingRate
            if (yamlValue.isValid()) {
                return yamlValue!!.toDouble()
            }

            return 1.0
        }

    /**
     * Helper function to check that the sampling rate falls within the defined bounds.
     */
    private fun Number?.isValid(): Boolean {
        // Both bounds are inclusive: 0.0 and 1.0 pass, while -0.1, 1.5 and NaN fail.
        return this != null && this.toDouble() in 0.0..1.0
    }

    /**
     * Refreshes the session settings held by [sessionRepository].
     */
    suspend fun refreshConfig() {
        sessionRepository.refreshConfig()
    }

    companion object {
        /**
         * Declared in the companion, so one delegate serves every instance rather than one per
         * object.
         */
        private val Context.settingsDataStore by StoreDelegates.preferenceStore(
            StoreNames.settings,
            { SettingsDefaults.empty },
        )
    }
}
