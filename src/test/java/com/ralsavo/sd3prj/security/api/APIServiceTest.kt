/*
 * Robolectric tests call the app's APIService functions and the SDK APIService against a local
 * VendorServer that is seeded with one malware hash before each test. Where a later call needs a
 * stored credential, a token fetch such as fetchSCSToken runs first. The tests cover signature
 * download and version checks, web category lookups, cloud hash scans online and offline, storage
 * of sign-in credentials, and refusal of a Google licence.
 */
package com.ralsavo.sd3prj.security.api

import android.util.SparseArray
import com.google.gson.Gson
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.credential.CredentialLionic
import com.ralsavo.sd3prj.security.credential.CredentialSCS
import com.ralsavo.sd3prj.security.credential.License
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.item.ItemScanFile
import com.ralsavo.sd3prj.security.item.ItemScanResult
import com.ralsavo.sd3prj.security.response.ApiResult
import com.ralsavo.sd3prj.security.response.ResponseParser
import com.ralsavo.sd3prj.security.sdk.api.APIRetrofit.AvRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.VendorServer
import com.ralsavo.sd3prj.security.sdk.api.APIService as SdkAPIService

@RunWith(RobolectricTestRunner::class)
class APIServiceTest {

    /**
     * Registered with the server as "FakeInst" in setUp; the cloud scan must flag this hash and no
     * other.
     */
    private val malwareSha1 = "3395856ce81f2b7382dee72602f798b642f14140"
    private lateinit var server: VendorServer

    @Before
    fun setUp() {
        server = VendorServer.start()
        server.addMalwareSha1(malwareSha1, "FakeInst")
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun scsTokenThenSignatureDownload() = runBlocking<Unit> {
        assertTrue(fetchSCSToken())
        // The first ds entry of the stored credential is the server's base URL without its
        // trailing slash.
        assertEquals(server.baseUrl(), CredentialSCS.getCredentialSCS().dsList[0] + "/")

        var progress = 0
        // The installed version "0000000000" is older than the server's, so the signature file is
        // downloaded; the new version is returned and also saved in preferences.
        val version = APIService.getSignature("0000000000") { progress = it }
        assertEquals(PrefsHelper.getString("AntivirusScanSigNewVersion", null, "AntivirusCategory"), version)
        assertEquals(100, progress)
        // The signature file lives in the app's files folder as "avraw" and must start with a
        // VERSION line and list the seeded hash.
        val sig = LCApplication.getInstance().getFileStreamPath("avraw").readText()
        assertTrue(sig.startsWith("VERSION\t") && sig.contains(malwareSha1))
        // the installed version needs no download
        assertEquals(version, APIService.getSignature(version!!) { progress = -1 })
        // The callback would set -1 if it were ever called, so progress still being 100 shows no
        // download progress was reported.
        assertEquals(100, progress)
        // a newer version with more digits than the installed one is downloaded
        server.setSignatureVersion(10)
        // As strings, "0000000010" sorts before "9", yet 10 > 9 here, so the versions are compared
        // as numbers.
        assertEquals("0000000010", APIService.getSignature("9") {})
    }

    @Test
    fun webCategories() {
        // A listed host gives its single category, 10, and an unlisted host gives an empty array.
        assertEquals(listOf(10), APIService.getWCFResultBasic("www.malware.test").toList())
        assertTrue(APIService.getWCFResultBasic("unlisted.test").isEmpty())
        // For the CWG lookup, an unlisted host gives 0 instead of an empty result.
        assertEquals(11000, APIService.getCWGResultBasic("casino.test"))
        assertEquals(0, APIService.getCWGResultBasic("unlisted.test"))
    }

    @Test
    fun cloudScanFindsListedHashOnly() = runBlocking<Unit> {
        val files = SparseArray<ItemScanFile>()
        // The ids start at 7 rather than the list index, so a match shows that results are tied to
        // files by id through the SparseArray.
        val requests = listOf(malwareSha1, "0000000000000000000000000000000000000001").mapIndexed { i, sha1 ->
            files.put(i + 7, ItemScanFile(ItemScanFile.FileType.TYPE_FILE, "f$i", null, null, null, "/f$i", null, sha1, null, null, 1, 0))
            AvRequest(i + 7, sha1, null, null, null, "f$i", null, 1, null, null)
        }
        // The results come back in request order: index 0 belongs to the seeded hash and index 1
        // to the unlisted one.
        val results = SdkAPIService("client", "secret", DeviceUtils.getDeviceHash()).getCASResult(requests.toTypedArray(), files)
        assertTrue(results[0].isVirus)
        assertEquals("FakeInst", results[0].virusName)
        assertEquals(files[7], results[0].itemScanFile)
        assertFalse(results[1].isVirus)
        // an unreachable server gives no cloud verdict
        PrefsHelper.putString("SpfsServerHost", "http://127.0.0.1:1/", "SpfsCategory")
        val offline = SdkAPIService("client", "secret", DeviceUtils.getDeviceHash()).getCASResult(requests.toTypedArray(), files)
        // Results may still come back offline, but none of them may carry the cloud pattern.
        assertTrue(offline.none { it.scanPattern == ItemScanResult.ScanPattern.PATTERN_CLOUD })
    }

    @Test
    fun signInsStoreTheirCredential() = runBlocking<Unit> {
        // The returned token is turned back into JSON and wrapped in a 200 ApiResult, so the
        // parser stores it as if it had come straight from the server.
        val token = fetchFETToken("fet-code")!!
        assertTrue(ResponseParser.parseCredentialFET(ApiResult(200, Gson().toJson(token), null)))
        assertNotNull(DeviceUtils.readEncryptedString("Cred_FET"))

        // The OIDC sign-in fills the CredentialLionic singleton with a non-empty id token and uid.
        assertTrue(fetchSCS2Token("oidc-code"))
        val lionic = CredentialLionic.getInstance()!!
        assertTrue(lionic.idToken.isNotEmpty() && lionic.uid.isNotEmpty())
    }

    @Test
    fun googleLicenceIsRefused() = runBlocking<Unit> {
        // The refused purchase returns null and leaves no licence stored.
        assertNull(fetchGoogleLicenseResult("id-token", "subscription_month", "purchase-token"))
        assertNull(License.getLicense())
    }
}
