package com.ralsavo.sd3prj.security.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.ralsavo.sd3prj.security.credential.CredentialSCS;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanCallback.ScanState;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static final String MALWARE_SHA1 = "3395856ce81f2b7382dee72602f798b642f14140";
    private VendorServer server;
    private Context context;

    @Before
    public void setUp() {
        server = VendorServer.start();
        server.addMalwareSha1(MALWARE_SHA1, "FakeInst");
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scsCredentialThenSignatureDownload() throws Exception {
        assertEquals(ScanState.STATE_FAILED, ServerApi.downloadSigFile(null));
        assertTrue(ResponseParser.parseCredentialSCS(ServerApi.requestAmAuth()));
        CredentialSCS credential = CredentialSCS.getCredentialSCS();
        assertEquals(server.baseUrl(), credential.getDsList().get(0) + "/");

        assertEquals(ScanState.STATE_SUCCESS, ServerApi.downloadSigFile(null));
        String sig = new String(Files.readAllBytes(context.getFileStreamPath("avraw").toPath()), "UTF-8");
        assertTrue(sig.startsWith("VERSION\t"));
        assertTrue(sig.contains(MALWARE_SHA1));
        // the version list is remembered, and an installed version needs no download
        String newVersion = PrefsHelper.getString("AntivirusScanSigNewVersion", null, "AntivirusCategory");
        PrefsHelper.putString("AntivirusScanSigPreVersion", newVersion, "AntivirusCategory");
        assertEquals(ScanState.STATE_NO_NEED, ServerApi.downloadSigFile(null));
    }

    @Test
    public void cloudQueryFindsListedHashOnly() throws Exception {
        JSONArray queries = new JSONArray()
                .put(new JSONObject().put("id", 1).put("sha1", MALWARE_SHA1))
                .put(new JSONObject().put("id", 2).put("sha1", "0000000000000000000000000000000000000001"));
        List<ItemScanResult> results = ResponseParser.parseScanResults(ServerApi.reportQueries(queries), new SparseArray<ItemScanFile>());
        assertTrue(results.get(0).isVirus());
        assertEquals("FakeInst", results.get(0).getVirusName());
        assertFalse(results.get(1).isVirus());

        assertTrue(ServerApi.uploadReport(new JSONObject().put("sha1", MALWARE_SHA1)).isOk());
        assertTrue(server.reports().get(0).contains(MALWARE_SHA1));
    }

    @Test
    public void contactBackupComesBackTheSame() throws Exception {
        File backup = new File(context.getFilesDir(), "upload.gz");
        byte[] bytes = {1, 2, 3, 4, 5, 0, 127};
        Files.write(backup.toPath(), bytes);
        assertTrue(ResponseParser.parseCredentialSCS(ServerApi.requestAmAuth()));
        assertTrue(ServerApi.uploadContactBackup(backup.getPath()).isOk());
        assertTrue(ServerApi.downloadContactBackup().isOk());
        assertArrayEquals(bytes, Files.readAllBytes(context.getFileStreamPath("encryptbackupcontact.gz").toPath()));
    }

    @Test
    public void licenceCallIsRefused() {
        ApiResult result = ServerApi.getExpiredDate("subscription_month", "token");
        assertFalse(result.isOk());
        assertNull(License.getLicense());
    }
}
