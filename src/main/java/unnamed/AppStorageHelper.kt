/*
 * Bundles many small, unrelated behaviours in one class, with an integer kind choosing how the
 * interface methods act: which collection to create, which executor to fetch from a service
 * locator, and how a preference summary is built. The companion holds preset instances and static
 * helpers for device identity, storage volume discovery and access checks, network state, and
 * cipher-wrapped file storage. findStorageVolume is the base of the storage checks:
 * hasStorageAccess and isSdCardRestricted call it, and hasPersistedPermission matches its tree
 * URIs against persisted grants. readObjectFromFile and writeObjectToFile use the two ciphers from
 * CipherKeys, so a file can only be read back with the matching cipher.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.ralsavo.sd3prj.antivirus.free.R
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executor
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import okhttp3.ResponseBody

open class AppStorageHelper : CollectionFactory, FlagSetter, ByteCopier, AdapterProvider,
    ResponseCaster, ExecutorProvider, Continuation<Bundle, NotificationData?>, SuccessContinuation<Void?, Boolean>,
    EnabledChecker {
    /**
     * Fixed at construction. Each multi-way method switches on it, and any value a method doesn't
     * list falls to that method's else branch.
     */
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Kind 16 gives a sorted concurrent map and kind 15 an insertion-ordered set. Every other kind
     * gets an insertion-ordered map, and that includes all the companion's preset instances.
     */
    override fun createCollection(): Any {
        return when (this.kind) {
            16 -> {
                ConcurrentSkipListMap<Any, Any>()
            }

            15 -> {
                LinkedHashSet<Any>()
            }

            else -> {
                LinkedHashMap<Any, Any>()
            }
        }
    }

    /**
     * Does nothing: the flag is dropped, and isEnabled below always reports false, whatever the
     * setting.
     */
    override fun setFlag(setting: Setting, enabled: Boolean) {
    }

    override fun isEnabled(setting: Setting?): Boolean {
        return false
    }

    /**
     * The third argument is a length, not an end index, so it is turned into copyOfRange's
     * exclusive end. For example, copyRange(data, 2, 3) returns bytes 2, 3 and 4. An end past the
     * array's size pads with zero bytes instead of throwing.
     */
    override fun copyRange(data: ByteArray, offset: Int, length: Int): ByteArray {
        return Arrays.copyOfRange(data, offset, length + offset)
    }

    /**
     * Ignores the name and always returns the shared default adapter.
     */
    override fun getAdapter(name: String): Adapter? {
        return DefaultAdapter.INSTANCE
    }

    /**
     * An unchecked cast: a value of any other type throws ClassCastException.
     */
    override fun castResponseBody(value: Any): ResponseBody {
        return value as ResponseBody
    }

    /**
     * Kind 4 looks up the executor registered under the primary qualifier, kind 5 the secondary
     * one, and any other kind the fallback. Each result is wrapped in a new ExecutorHolder. The
     * lookup is cast, so the locator must hold an Executor under that key.
     */
    override fun provideExecutor(container: ServiceLocator): Any {
        val executor: Executor
        when (this.kind) {
            4 -> {
                executor = container.get(ServiceKey(PrimaryExecutorQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorHolder(executor)
            }

            5 -> {
                executor = container.get(ServiceKey(SecondaryExecutorQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorHolder(executor)
            }

            else -> {
                executor = container.get(ServiceKey(FallbackExecutorQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorHolder(executor)
            }
        }
    }

    /**
     * Reading task.result rethrows if the task failed, so this continuation should only run on a
     * successful task. A bundle with no "notification_data" intent gives null instead of a
     * NotificationData.
     */
    override fun then(task: Task<Bundle>): NotificationData? {
        val bundle = task.result as Bundle
        val parcelable = bundle.getParcelable<Intent>("notification_data")
        return if (parcelable != null) NotificationData(parcelable) else null
    }

    /**
     * Ignores the void result and returns a task that has already completed with true, so anything
     * chained on it goes ahead at once.
     */
    override fun then(value: Void?): Task<Boolean> {
        return Tasks.forResult(true)
    }

    /**
     * Fetches the auth token first and the installation id second, each on its own. If either step
     * fails, the error is logged and that field stays an empty string. The method therefore always
     * returns an InstallationToken, even when both steps fail.
     */
    suspend fun fetchInstallationId(i: Installer): InstallationToken {
        var firebaseToken = ""
        var installationToken = ""
        try {
            val fetchTask = (i as InstallerTask).requestToken()
            installationToken = (Checks.await(fetchTask) as AuthToken).token
        } catch (e: Exception) {
            Log.w("InstallationId", "Error getting authentication token.", e)
        }
        try {
            val fetchTask = (i as InstallerTask).requestId()
            firebaseToken = Checks.await(fetchTask) as String
        } catch (e: Exception) {
            Log.w("InstallationId", "Error getting Firebase installation id .", e)
        }
        return InstallationToken(firebaseToken, installationToken)
    }

    /**
     * Lazy creation with a double check. The read without a lock handles the usual case. The
     * second read inside the lock stops two threads that both saw null from each building an
     * instance. The context from the first caller is the one kept.
     */
    fun getContextService(context: Context): ContextService {
        val current = ContextService.instance
        if (current == null) {
            var created: ContextService?
            synchronized(this) {
                created = ContextService.instance
                if (created == null) {
                    created = ContextService(context)
                    ContextService.instance = created
                }
            }
            return created!!
        }
        return current
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        return manager.getPackageInfo(packageName, 64).signatures
    }

    /**
     * Kind 20 treats the preference as an EditTextPreference and shows its text, or the not-set
     * string when the text is empty. Every other kind treats it as a ListPreference. A preference
     * of the wrong type throws on the cast.
     */
    fun provideSummary(preference: Preference): CharSequence? {
        when (this.kind) {
            20 -> {
                val editTextPreference = preference as EditTextPreference
                return if (TextUtils.isEmpty(editTextPreference.text)) {
                    editTextPreference.context.getString(R.string.not_set)
                } else {
                    editTextPreference.text
                }
            }

            else -> {
                val listPreference = preference as ListPreference
                val entries = listPreference.entries
                val index = listPreference.findIndexOfValue(listPreference.value)
                var summary: CharSequence? = null
                // findIndexOfValue returns -1 when the current value has no entry. That case
                // counts as an empty label, as does a null entries array, so the not-set string is
                // shown.
                if (TextUtils.isEmpty(if (index >= 0 && entries != null) entries[index] else null)) {
                    summary = listPreference.context.getString(R.string.not_set)
                } else {
                    // The lookup is repeated with the same value and so gives the same index,
                    // which makes summary the label of the selected entry.
                    val entryIndex = listPreference.findIndexOfValue(listPreference.value)
                    if (entryIndex >= 0 && entries != null) {
                        summary = entries[entryIndex]
                    }
                }
                return summary
            }
        }
    }

    companion object {
        var instance: AppStorageHelper? = null
        var storageVolumes: AppStorageHelper? = null

        /**
         * Shared preset instances. None of their kinds is 14, 15, 16 or 20, so they take the
         * default branch of createCollection and provideSummary. Kinds 4 and 5 pick the primary
         * and secondary executors.
         */
        val SET_TYPE: AppStorageHelper = AppStorageHelper(3)

        val MAP_TYPE_DEFAULT: AppStorageHelper = AppStorageHelper(1)

        val EXECUTOR_TYPE_A: AppStorageHelper = AppStorageHelper(4)
        val EXECUTOR_TYPE_B: AppStorageHelper = AppStorageHelper(5)
        val COLLECTION_TYPE_C: AppStorageHelper = AppStorageHelper(6)
        val COLLECTION_TYPE_D: AppStorageHelper = AppStorageHelper(7)
        val COLLECTION_TYPE_E: AppStorageHelper = AppStorageHelper(8)
        val COLLECTION_TYPE_F: AppStorageHelper = AppStorageHelper(9)
        val COLLECTION_TYPE_G: AppStorageHelper = AppStorageHelper(10)

        /**
         * Copies in 1024-byte chunks until read returns -1, then flushes the output. An
         * IOException is printed rather than rethrown, so the method returns normally either way.
         * The output stream is closed before the input stream.
         */
        fun copyStream(inputStream: FileInputStream, fileOutputStream: FileOutputStream) {
            try {
                val buff = ByteArray(1024)
                var byteRead: Int
                while ((inputStream.read(buff).also { byteRead = it }) != -1) {
                    fileOutputStream.write(buff, 0, byteRead)
                }
                fileOutputStream.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    fileOutputStream.close()
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Reads the CalendarItemStyle attributes of the given style. Four pixel offsets form the
         * insets, in the order left from index 0, top from 2, right from 1 and bottom from 3. The
         * colour, size and shape entries are also resolved. A style id of 0 is rejected up front,
         * and each inset must be non-negative. The helper returned has kind 14 and keeps none of
         * the values read.
         */
        fun fromStyle(context: Context, styleResId: Int): AppStorageHelper {
            Checks.checkArgument(
                "Cannot create a CalendarItemStyle with a styleResId of 0",
                styleResId != 0
            )
            val attributes = context.obtainStyledAttributes(styleResId, Styleable.CalendarItemStyle)
            val left = attributes.getDimensionPixelOffset(0, 0)
            val top = attributes.getDimensionPixelOffset(2, 0)
            val right = attributes.getDimensionPixelOffset(1, 0)
            val bottom = attributes.getDimensionPixelOffset(3, 0)
            val insets = Rect(left, top, right, bottom)
            ColorStateHelper.applyColor(context, attributes, 4)
            ColorStateHelper.applyColor(context, attributes, 9)
            ColorStateHelper.applyColor(context, attributes, 7)
            attributes.getDimensionPixelSize(8, 0)
            val shapeAppearanceResId = attributes.getResourceId(5, 0)
            ShapeAppearanceBuilder.create(context, shapeAppearanceResId, attributes.getResourceId(6, 0), FixedCornerSize(0.0f))
                .build()
            // Recycled only after the last attribute read, because a TypedArray must not be read
            // after it is recycled.
            attributes.recycle()
            val helper = AppStorageHelper(14)
            Checks.checkNonNegative(insets.left)
            Checks.checkNonNegative(insets.top)
            Checks.checkNonNegative(insets.right)
            Checks.checkNonNegative(insets.bottom)
            return helper
        }

        /**
         * Uses the android_id secure setting. If reading it throws, or gives null or an empty
         * string, a random UUID is used instead. That UUID is created once and stored through
         * HashUtils under SpfsUuid in SpfsCategory, so later calls reuse it.
         */
        val deviceId: String
            get() {
                var deviceId: String? = null
                try {
                    deviceId =
                        Settings.Secure.getString(ContextProvider.getContext().contentResolver, "android_id")
                } catch (e: Exception) {
                }

                if (deviceId == null || deviceId.isEmpty()) {
                    // 获取保存的UUID
                    var savedUUID = HashUtils.getString(null, "SpfsUuid", "SpfsCategory") as String?

                    if (savedUUID == null || savedUUID.isEmpty()) {
                        // 如果没有保存的UUID，生成一个新的并保存
                        savedUUID = UUID.randomUUID().toString()
                        HashUtils.putString(savedUUID, "SpfsUuid", "SpfsCategory")
                    }

                    deviceId = savedUUID
                }
                // The chosen id is hashed from its UTF-8 bytes. The raw id is returned only when
                // the hash result is null.
                return HashUtils.hash(deviceId.toByteArray(Charsets.UTF_8)) ?: deviceId
            }

        /**
         * 获取指定类型对应的存储卷信息
         * @param type 存储类型
         */
        fun findStorageVolume(type: StorageType): StorageVolume2? {
            // Gathers every volume into StorageVolume2 records, then returns the first mounted one
            // that fits the type: the primary volume for DEFAULT, a removable one for SDCARD. Null
            // means no mounted volume matched. Null is also the result when the reflective listing
            // on older releases fails, because that error is only printed.
            val storageVolume2s: MutableList<StorageVolume2> = ArrayList()
            val applicationContext = ContextProvider.getContext().applicationContext
            val manager = applicationContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // From API 24 the volumes come from the compat wrapper. Older releases reach the
            // hidden StorageVolume methods by reflection.
            if (Build.VERSION.SDK_INT >= 24) {
                val volumes = StorageManagerCompat.getVolumes(manager)
                val volumeIterator = volumes.iterator()
                while (volumeIterator.hasNext()) {
                    val volume = volumeIterator.next()
                    val storageVolume = StorageManagerCompat.getVolume(volume)
                    // The tree URI uses the document id "primary" for the primary volume. Any
                    // other volume uses its UUID, or an empty string when it has none.
                    val uuid =
                        if (StorageManagerCompat.isPrimary(storageVolume)) "primary" else (StorageManagerCompat.getUuid(
                            storageVolume
                        ) ?: "")
                    val treeUri = UriBuilder.buildTreeUri(
                        "com.android.externalstorage.documents",
                        uuid
                    )
                    // The !! makes a volume whose state comes back null throw here, and nothing in
                    // this branch catches that.
                    storageVolume2s.add(
                        StorageVolume2(
                            treeUri,
                            StorageManagerCompat.getUuid(storageVolume),
                            StorageManagerCompat.getPath(storageVolume),
                            StorageManagerCompat.getState(storageVolume)!!,
                            StorageManagerCompat.isRemovable(storageVolume),
                            StorageManagerCompat.isPrimaryVolume(storageVolume)
                        )
                    )
                }
            } else {
                try {
                    // 反射调用android.os.storage.StorageVolume对象的getUuid、getState、getPath、isRemovable、isPrimary等方法
                    val volumeClass = Class.forName("android.os.storage.StorageVolume")
                    val getUuid = volumeClass.getMethod("getUuid")
                    val getState = volumeClass.getMethod("getState")
                    val getPath = volumeClass.getMethod("getPath")
                    val isRemovableMethod = volumeClass.getMethod("isRemovable")
                    val isPrimaryMethod = volumeClass.getMethod("isPrimary")
                    // getVolumeList is looked up by name on the manager's runtime class and made
                    // accessible before it is invoked.
                    val getVolumeList = manager.javaClass.getMethod("getVolumeList")
                    getVolumeList.isAccessible = true
                    val volumeList = getVolumeList.invoke(manager)
                    if (volumeList != null) {
                        // The returned array's element type is not known at compile time, so its
                        // length and elements are read through java.lang.reflect.Array.
                        val count = java.lang.reflect.Array.getLength(volumeList)
                        var index = 0
                        while (index < count) {
                            val volume = java.lang.reflect.Array.get(volumeList, index)
                            // The primary volume usually has no uuid, so it may be null.
                            val uuid = getUuid.invoke(volume) as String?
                            val path = getPath.invoke(volume) as String
                            val state = getState.invoke(volume) as String
                            val isRemovable = isRemovableMethod.invoke(volume) as Boolean
                            val isPrimary = isPrimaryMethod.invoke(volume) as Boolean
                            val uri = DocumentsContract.buildTreeDocumentUri(
                                "com.android.externalstorage.documents",
                                if (isPrimary) "primary" else uuid
                            )
                            storageVolume2s.add(
                                StorageVolume2(uri, uuid, path, state, isRemovable, isPrimary)
                            )
                            ++index
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val storagevolume2 = storageVolume2s.iterator()
            while (storagevolume2.hasNext()) {
                val volume = storagevolume2.next()
                when (type) {
                    StorageType.DEFAULT -> {
                        // State must equal "mounted" exactly, so a volume that is unmounted or
                        // mounted read-only is skipped.
                        if (volume.state == "mounted" && volume.isPrimary) {
                            return volume
                        }
                    }

                    StorageType.SDCARD -> {
                        if (volume.state == "mounted" && volume.isRemovable) {
                            return volume
                        }
                    }
                }
            }
            return null
        }

        /**
         * True only when there is an active network whose capabilities include both 12 and 16, the
         * platform's internet and validated capabilities. No active network, missing capabilities
         * or any exception all give false.
         */
        val isNetworkValidated: Boolean
            /** 检查网络是否可用且已验证  */
            get() {
                try {
                    val connectivityManager =
                        ContextProvider.getContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE
                        ) as ConnectivityManager
                    val activeNetwork = connectivityManager.activeNetwork
                    if (activeNetwork != null) {
                        val networkCapabilities =
                            connectivityManager.getNetworkCapabilities(activeNetwork)
                        return networkCapabilities != null && (networkCapabilities.hasCapability(
                            12
                        )) && networkCapabilities.hasCapability(
                            16
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

        /**
         * Each read runs the full volume enumeration through findStorageVolume. True needs both a
         * mounted removable volume and an API level below 30.
         */
        val isSdCardRestricted: Boolean
            /**
             * 判断是否有已挂载的SD卡且系统版本低于 Android 11
             */
            get() = findStorageVolume(StorageType.SDCARD) != null && Build.VERSION.SDK_INT < 30

        /**
         * 判断是否有存储权限
         * @param type 存储类型
         */
        fun hasStorageAccess(type: StorageType): Boolean {
            // For DEFAULT on API 29, legacy external storage means access. Otherwise the result
            // depends on the mounted primary volume and whether a tree grant is persisted for it.
            // Below 29, access is assumed, and from 30 on it requires all-files access. For SDCARD
            // below 30, there must be a mounted removable volume with a persisted tree grant. From
            // 30 on, SDCARD is always false.
            return when (type) {
                StorageType.DEFAULT -> {
                    if (29 == Build.VERSION.SDK_INT) {
                        if (Environment.isExternalStorageLegacy()) {
                            true
                        } else {
                            val volume = findStorageVolume(StorageType.DEFAULT)
                            volume != null && hasPersistedPermission(volume.uri)
                        }
                    } else if (30 > Build.VERSION.SDK_INT) {
                        true
                    } else {
                        Environment.isExternalStorageManager()
                    }
                }

                StorageType.SDCARD -> {
                    if (30 > Build.VERSION.SDK_INT) {
                        val volume = findStorageVolume(StorageType.SDCARD)
                        volume != null && hasPersistedPermission(volume.uri)
                    } else {
                        false
                    }
                }
            }
        }

        /**
         * 查询已授权的资料夹地址是否在待访问资料夹地址下
         * @param uri 待访问资料地址
         */
        fun hasPersistedPermission(uri: Uri): Boolean {
            val str = Uri.parse(uri.toString() + "%3A").toString()
            val permissions = ContextProvider.getContext().contentResolver.persistedUriPermissions.iterator()
            while (permissions.hasNext()) {
                if (StringExt.contains(permissions.next().uri.toString(), str)) {
                    return true
                }
            }
            return false
        }

        /**
         * Reads one serialized String from an app-private file, decrypting it through the shared
         * decrypt cipher. A missing file gives null. So does a failure to decrypt, to deserialize
         * or to cast, since those errors are only printed.
         */
        fun readObjectFromFile(fileName: String?): String? {
            var result: String? = null
            var fileInputStream: InputStream? = null
            var objectInputStream: ObjectInputStream? = null
            try {
                fileInputStream = ContextProvider.getContext().openFileInput(fileName)
                objectInputStream = ObjectInputStream(CipherInputStream(fileInputStream, CipherKeys.decryptCipher))
                result = objectInputStream.readObject() as String?
            } catch (e: FileNotFoundException) {
                // 文件不存在时返回 null
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fileInputStream?.close()
                    objectInputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return result
        }

        /**
         * 写入数据到文件
         * @param fileName 文件名
         * @param str      要写入的字符串
         */
        fun writeObjectToFile(fileName: String?, str: String?): Boolean {
            var objectOutputStream: ObjectOutputStream? = null
            var fileOutputStream: FileOutputStream? = null
            try {
                // MODE_PRIVATE replaces any earlier content of the file, so only the last string
                // written is kept.
                fileOutputStream = ContextProvider.getContext().openFileOutput(fileName, Context.MODE_PRIVATE)
                objectOutputStream = ObjectOutputStream(
                    CipherOutputStream(
                        fileOutputStream,
                        CipherKeys.encryptCipher
                    )
                )
                objectOutputStream.writeObject(str)
                objectOutputStream.flush()
                // True means the object was written and flushed through the cipher stream. The
                // cipher's final block goes out when the streams are closed in finally, and any
                // error on that close is only printed.
                return true
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            } finally {
                try {
                    // The object stream is closed first, so the close passes through the cipher
                    // stream down to the file.
                    objectOutputStream?.close()
                    fileOutputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
