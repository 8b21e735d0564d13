/*
 * Builds and sends the app's requests to several backend server types, picked through
 * RequestClient by ServerType or by a custom host, and returns an ApiResult, a scan state or a
 * URL. Most calls fill a parameter map, turn it into a form-encoded body with toQueryString and
 * POST it to a path formatted with the server version constant; the URL query, report and
 * scan-report calls send JSON instead. buildAuthParams supplies model, device hash and ticket from
 * the stored SCS credential, and first calls requestAmAuth for a new credential when none is
 * stored or it has expired. authenticateFet needs fetchSessionId to finish its two-step session
 * handshake before it sends its own request.
 */
package com.ralsavo.sd3prj.security.response;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.BaseCredential;
import com.ralsavo.sd3prj.security.credential.CredentialFET;
import com.ralsavo.sd3prj.security.credential.CredentialProvider;
import com.ralsavo.sd3prj.security.credential.CredentialSCS;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.CipherHelper;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.engine.ScanCallback;
import com.ralsavo.sd3prj.security.engine.ScanCallback.ScanState;
import com.ralsavo.sd3prj.security.response.RequestClient.HttpMethod;
import com.ralsavo.sd3prj.security.response.RequestClient.ServerType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
/**
 *  All server API helper class.
 */
public class ServerApi {

    // NOTE: important keys
    private final static String PROJECT_NUMBER = "AAV-G02-001";
    /**
     * Substituted as {0} into most request paths below, so changing it moves all of those
     * endpoints together.
     */
    private final static String AEGIS_SERVER_VERSION = "1.6";

    /**
     * Parameter keys shared by several requests; buildAuthParams chooses between PARAM_UID and
     * PARAM_SSN for the same device hash.
     */
    private final static String PARAM_MODEL = "model";
    private final static String PARAM_SSN = "ssn";
    private final static String PARAM_UID = "uid";
    private final static String PARAM_TICKET = "ticket";

    /**
     * Uses the OAuth 2.0 authorization-code grant: the code and the same redirect URI used to
     * obtain it are posted as form fields to the FET server's token path.
     */
    public static ApiResult requestAccessToken(String code, String redirectUri) {
        String path = "token";
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("redirect_uri", redirectUri);
        return RequestClient.getInstance(ServerType.FET).request(path, HttpMethod.POST, toQueryString(params));
    }

    /**
     * Sends the device hash, the app's package name, the subscription id and token to the SCS
     * server; the response is returned unparsed for the caller to read the date from.
     */
    public static ApiResult getExpiredDate(String profileId, String token) {
        String path = MessageFormat.format("mservice/?q=mobile_service/{0}/device&op=get_expired_date", AEGIS_SERVER_VERSION);
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_MODEL, PROJECT_NUMBER);
        params.put(PARAM_SSN, DeviceUtils.getDeviceHash());
        params.put("apv", "v4.5.1");
        params.put("package_name", LCApplication.getInstance().getPackageName());
        params.put("subscriptionId", profileId);
        params.put("token", token);
        return RequestClient.getInstance(ServerType.SCS).request(path, HttpMethod.POST, toQueryString(params));
    }

    public static ApiResult getApkVersion() {
        String path = MessageFormat.format("mservice/?q=mobile_service/{0}/apk&op=apk_version", AEGIS_SERVER_VERSION);
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_MODEL, PROJECT_NUMBER);
        return RequestClient.getInstance(ServerType.SCS).request(path, HttpMethod.POST, toQueryString(params));
    }

    /**
     * Request to obtain an authorization (ticket) from KMS server.
     *
     * @return Return the API response.
     */
    public static ApiResult requestAmAuth() {
        // The operation is carried in the op query parameter of the path, while the device details
        // go in the POST body built below.
        String path = MessageFormat.format("mservice/?q=kms/{0}/am_auth&op=auth", AEGIS_SERVER_VERSION);

        String body = null;
        // Request body format depends on the build variant
        switch ("free") {
            case "free":
            case "premium": {
                // JSON body keyed by ssn; the device hash, IMEI and MAC address come from
                // DeviceUtils at call time.
                JSONObject json = new JSONObject();
                try {
                    json.put(PARAM_SSN, DeviceUtils.getDeviceHash());
                    json.put(PARAM_MODEL, PROJECT_NUMBER);
                    json.put("sfv", "AMZ_003");
                    json.put("apv", "v4.5.1");
                    json.put("osv", Build.VERSION.RELEASE);
                    json.put("brand", Build.BRAND + ";" + Build.MODEL);
                    json.put("did", DeviceUtils.getImei());
                    json.put("mid", DeviceUtils.getMacAddress());
                    json.put("type", ""); // set default value here
                    body = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case "fet": {
                // Form-encoded body that differs from the JSON one by adding msg and by sending
                // the device hash under uid instead of ssn.
                Map<String, String> params = new HashMap<>();
                params.put("msg", "authreq_fet");
                params.put(PARAM_UID, DeviceUtils.getDeviceHash());
                params.put(PARAM_MODEL, PROJECT_NUMBER);
                params.put("sfv", "AMZ_003");
                params.put("apv", "v4.5.1");
                params.put("osv", Build.VERSION.RELEASE);
                params.put("brand", Build.BRAND + ";" + Build.MODEL);
                params.put("did", DeviceUtils.getImei());
                params.put("mid", DeviceUtils.getMacAddress());
                params.put("type", ""); // set default value here
                body = toQueryString(params);
            }
            break;
        }

        return RequestClient.getInstance(ServerType.SCS).request(path, HttpMethod.POST, body);
    }

    /**
     * Runs a two-step session handshake: get a session id, then register it with an encrypted
     * description of the FET credential, and accept it only if the server echoes the credential's
     * uid. Any failed step logs and returns null.
     */
    private static String fetchSessionId() {
        CredentialFET credentialFet = (CredentialFET) CredentialProvider.getCredential();
        if (credentialFet == null) {
            Timber.e("Error: Credential is null");
            return null;
        }

        String path = MessageFormat.format("fetnet/?q=fetcsp/{0}/sess&op=get_sid", AEGIS_SERVER_VERSION);
        // The first request carries no body; the session id is read from the sid field of the JSON
        // reply.
        ApiResult result = RequestClient.getInstance(ServerType.SCS).request(path, HttpMethod.POST, null);
        if (!result.isOk()) {
            Timber.e(result.toString());
            return null;
        }

        // Parse response to get sessionId;
        String sessionId = null;
        try {
            JSONObject json = new JSONObject(result.getResString());
            sessionId = json.optString("sid");
        } catch (Exception e) {
            Timber.e("Error: Parse result = %s", e.toString());
        }

        // optString returns an empty string when sid is absent, and a parse error leaves sessionId
        // null; both end the handshake here.
        if (TextUtils.isEmpty(sessionId)) {
            Timber.e("Error: Session ID is null");
            return null;
        }

        path = MessageFormat.format("fetnet/?q=fetcsp/{0}/sess&op=set", AEGIS_SERVER_VERSION);
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject();
            json.put(PARAM_UID, credentialFet.getUid());
            json.put("paidtype", credentialFet.getPaidType());
            json.put("subtype", credentialFet.getSubType());
            json.put("checkedSecurity", 0);
            json.put("sessid", sessionId);
            // The credential fields and session id are encrypted as one JSON string,
            // Base64-encoded, and posted as param alongside the plain _session_id.
            Cipher cipher = CipherHelper.getEncryptCipher();
            byte[] encrypted = cipher.doFinal(json.toString().getBytes());
            params.put("param", Base64.encodeToString(encrypted, Base64.DEFAULT));
            params.put("_session_id", sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = RequestClient.getInstance(ServerType.SCS).request(path, HttpMethod.POST, toQueryString(params));
        if (!result.isOk()) {
            Timber.e(result.toString());
            return null;
        }

        String uid = null;
        try {
            JSONObject json = new JSONObject(result.getResString());
            uid = json.optString(PARAM_UID);
        } catch (Exception e) {
            Timber.e("Error: Parse result = %s", e.toString());
        }

        // Guards against a server reply tied to another account: the echoed uid must match the
        // local credential exactly, otherwise the session id is discarded.
        if (TextUtils.isEmpty(uid) || !uid.equals(credentialFet.getUid())) {
            Timber.e("Error: UID is not inconsistent");
            return null;
        }

        return sessionId;
    }

    /**
     * Download signature file from DS.
     *
     * @see CredentialSCS#getDsList()
     * @see #buildAuthParams(String, boolean)
     *
     * @param callback Download progress callback.
     * @return Return download state.
     */
    public static ScanState downloadSigFile(ScanCallback callback) {
        // Both the version query and the download go to this same path on each DS host; msg verreq
        // or dlreq tells them apart.
        String path = MessageFormat.format("/mservice/?q=ds/{0}/am_sig_file&op=sig_download", AEGIS_SERVER_VERSION);

        // Default return the state "FAILED" if error
        ScanState resultState = ScanState.STATE_FAILED;

        // Without an SCS credential there is no server list to try, so the default FAILED state is
        // returned.
        CredentialSCS credentialSCS = CredentialSCS.getCredentialSCS();
        if (credentialSCS == null) {
            return resultState;
        }

        // Find a new version signature file by trying all servers:
        // Get a signature version list from DS by sending "verreq", and then compare with the
        // signature versions fetched from local to see which signature files need to download and
        // update; Try next server if failed;
        ApiResult result;

        // Servers are tried in list order; a malformed entry or failed request moves on to the
        // next one, and the loop stops at the first definite answer.
        for (String ds : credentialSCS.getDsList()) {
            String host = null;
            String pathSuffix = null;
            try {
                URL url = new URL(ds);
                host = url.getHost();
                pathSuffix = url.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Ignore invalid host
            if (TextUtils.isEmpty(host)) {
                continue;
            }

            // buildAuthParams may itself trigger requestAmAuth if the credential has expired, so
            // one server attempt can cost an extra auth request.
            result = RequestClient.getCustomInstance(host, pathSuffix, true).request(
                    path, HttpMethod.POST, toQueryString(buildAuthParams("verreq", false)));
            if (!result.isOk()) {
                continue;
            }

            // Send download request
            Map<String, String> params = buildAuthParams("dlreq", false);
            // A null map from the parser ends the search as FAILED, while an empty map means local
            // signatures are already current and ends it as NO_NEED; neither case tries another
            // server.
            Map<String, String> verInfo = ResponseParser.parseSigVersions(result);
            if (verInfo == null || verInfo.size() <= 0) {
                if (verInfo != null) {
                    // No need to download
                    resultState = ScanState.STATE_NO_NEED;
                }
                break;
            }

            // Download signature versions
            params.putAll(verInfo);
            // Streams the response into the avraw target while reporting progress to the callback;
            // a failed download falls through to the next server with the state still FAILED.
            result = RequestClient.getCustomInstance(host, pathSuffix, true).requestWithProgress(
                    path, HttpMethod.POST, toQueryString(params), callback, "avraw");
            if (!result.isOk()) {
                continue;
            }
            resultState = ScanState.STATE_SUCCESS;
            if (result.isOk()) {
                break;
            }
        }

        return resultState;
    }

    /**
     * Runs the FET session handshake first and reports its failure as an ApiResult with code -1
     * instead of sending the auth request.
     */
    public static ApiResult authenticateFet() {
        String sessionId = fetchSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return new ApiResult(-1, null,
                    "Error: Session ID is null");
        }

        String path = MessageFormat.format("fetnet/?q=fetcsp/{0}/npp", AEGIS_SERVER_VERSION);
        Map<String, String> params = new HashMap<>();
        params.put("op", "auth");
        params.put(PARAM_MODEL, PROJECT_NUMBER);
        params.put("devid", DeviceUtils.getDeviceHash());
        // sid here holds the SECURITY license category id, not the session id, which goes in
        // _session_id.
        params.put("sid", License.LicenseCategory.SECURITY.getId());
        params.put("mode", "2");
        params.put("_session_id", sessionId);
        return RequestClient.getInstance(ServerType.SCS).request(path, HttpMethod.POST, toQueryString(params));
    }

    /*
     * UFS
     */

    /**
     * Query a URL is safe or malicious.
     *
     * @param value Suspicious URL
     * @return Return a ApiResult object.
     */
    public static ApiResult queryUrlSafety(String value) {
        // The device hash is part of the request path as well as the HMAC key and signed data
        // below.
        String path = MessageFormat.format("{0}/device/{1}/query", "v1", DeviceUtils.getDeviceHash());
        JSONObject json = new JSONObject();
        try {
            // Get the URL if it is encoded
            if (value.contains("r.search.yahoo.com") && value.contains("RU=") && value.contains("RK=")) {
                int start = value.indexOf("RU=") + "RU=".length();
                int end = value.indexOf("RK=") - 1;
                value = URLDecoder.decode(value.substring(start, end), "UTF-8");
            }
            // The timestamp is in whole seconds and is sent as ts so the server can rebuild the
            // signed string.
            long timestamp = System.currentTimeMillis()/1000;
            Key key = new SecretKeySpec(DeviceUtils.getDeviceHash().getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            String data = String.format(Locale.getDefault(), "%d:%s:%s", timestamp, DeviceUtils.getDeviceHash(), value);
            String sig = Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.NO_WRAP);
            Timber.d("Result: data = %s, sig = %s", data, sig);

            // Append query
            json.put("cid", "");
            json.put("ts", timestamp);
            json.put("url", value);
            json.put("sig", sig);
        } catch (Exception e) {
            // Any failure while decoding or signing, including an out-of-range substring when RK=
            // comes before RU=, returns code -1 without contacting the server.
            e.printStackTrace();
            return new ApiResult(-1, null, e.toString());
        }
        return RequestClient.getInstance(ServerType.UFS).request(path, HttpMethod.POST, json.toString());
    }

    /**
     * Wraps the given report array under a data key and posts it as JSON to the CAS server path
     * for this device.
     */
    public static ApiResult reportQueries(JSONArray reports) {
        String path = MessageFormat.format("{0}/users/{1}/queries", "v2", DeviceUtils.getDeviceHash());
        JSONObject json = new JSONObject();
        try {
            json.put("data", reports);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestClient.getInstance(ServerType.CAS).request(path, HttpMethod.POST, json.toString());
    }

    /*
     * Report
     */

    /**
     * Upload report A/V information.
     *
     * @param report Upload report.
     * @return Return API response.
     */
    public static ApiResult uploadReport(JSONObject report) {
        // The report object is posted as-is; a null report throws here, before any request is
        // made.
        String path = MessageFormat.format("{0}/users/{1}/report", "v1", DeviceUtils.getDeviceHash());
        return RequestClient.getInstance(ServerType.CAS).request(path, HttpMethod.POST, report.toString());
    }


    /*
     * Backup/Restore (with cloud server)
     */

    public static ApiResult uploadContactBackup(String filePath) {
        // Uploads the file at filePath as a multipart request whose form fields are the auth
        // parameters plus category and holder id.
        String path = MessageFormat.format("mservice/?q=cloud_service/{0}/storage&op=file_upload", AEGIS_SERVER_VERSION);
        // The literal "null" is not empty, so buildAuthParams sends msg=null; the device hash is
        // sent as uid here.
        Map<String, String> params = buildAuthParams("null", true);
        params.put("cat", "CONTACT_BK");
        BaseCredential credential = CredentialProvider.getCredential();
        // holder_id is added only when a credential is available; otherwise the server receives no
        // holder id.
        if (credential != null) {
            params.put("holder_id", credential.getUid());
        }
        return RequestClient.getInstance(ServerType.SCS).uploadMultipart(path, params, filePath);
    }

    public static ApiResult downloadContactBackup() {
        String path = MessageFormat.format("mservice/?q=cloud_service/{0}/storage&op=file_download", AEGIS_SERVER_VERSION);
        Map<String, String> params = buildAuthParams("null", true);
        params.put("cat", "CONTACT_BK");
        BaseCredential credential = CredentialProvider.getCredential();
        if (credential != null) {
            params.put("holder_id", credential.getUid());
        }
        // The response is saved under the fixed encryptbackupcontact.gz name, and passing a null
        // callback means no progress is reported.
        return RequestClient.getInstance(ServerType.SCS).requestWithProgress(path, HttpMethod.POST, toQueryString(params), null, "encryptbackupcontact.gz");
    }


    /*
     * Bad Link
     */

    /**
     * Build a bad link url to display a page in browser.
     *
     * @param url URL
     * @param category Threat category
     * @param userEmailName User email name
     * @return Return a built url string.
     */
    public static String buildBadLinkUrl(String url, int category, String userEmailName) {
        // Chinese locales keep the country so script variants differ, e.g. zh with TW gives zh_TW,
        // while other languages send only the language code such as en.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language = language + "_" + Locale.getDefault().getCountry();
        }

        Map<String, String> params = new HashMap<>();
        params.put("model", ""); // leave blank
        params.put("ssn", DeviceUtils.getDeviceHash());
        params.put("url", url);
        params.put("category", String.valueOf(category));
        params.put("source", "ExampleVendor");
        params.put("service", "UFS");
        params.put("language", language);
        params.put("dev_name", Build.MODEL);
        params.put("mac", DeviceUtils.getMacAddress());
        params.put("osv", "Android " + Build.VERSION.SDK_INT);
        params.put("prj_num", PROJECT_NUMBER);

        params.put("email", userEmailName);

        // The query string is appended directly after the ? already in the base URL; HashMap order
        // means parameter order is not fixed.
        return String.format(Locale.getDefault(), "%s%s", "https://links.vendor.example/ufs/badlink.php?", toQueryString(params));
    }


    /*
     * Private API
     */

    /**
     * Post auth common parameter for authentication.
     *
     * @param message   Specify a message for described what the purpose of current communication.
     * @param useUid    Set true if it uses uid instead of ssn.
     * @return  Return a parameter map to generate the query string.
     */
    private static Map<String, String> buildAuthParams(String message, boolean useUid) {
        Map<String, String> params = new HashMap<>();
        // The ticket always comes from the SCS credential, even when the FET credential is the
        // active one elsewhere.
        BaseCredential credential = CredentialSCS.getCredentialSCS();

        // If credential is null or expired, request and update credential first
        if (credential == null || credential.isExpired()) {
            // Request new credential, and then re-create again
            ApiResult result = requestAmAuth();
            // After a successful auth request the parsed credential is stored and the method calls
            // itself to build parameters from it.
            if (result.isOk() && ResponseParser.parseCredentialSCS(result)) {
                return buildAuthParams(message, useUid);
            }
            // If the new credential cannot be obtained, an empty map is returned and callers still
            // send their request with only the fields they add.
            return params;
        }

        if (!TextUtils.isEmpty(message)) {
            params.put("msg", message);
        }
        params.put(PARAM_MODEL, PROJECT_NUMBER);
        // The same device hash is sent under uid or ssn depending on useUid.
        params.put(useUid ? PARAM_UID : PARAM_SSN, DeviceUtils.getDeviceHash());
        params.put(PARAM_TICKET, credential.getToken());
        return params;
    }

    /**
     * Form-encodes each entry as key=value joined by &, UTF-8 percent-encoded by URLEncoder; for
     * example {a="x y", b=null} gives a=x+y&b= in HashMap order.
     */
    private static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null or empty key are skipped, while a null value is sent as an empty
            // value instead.
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            try {
                query.append(URLEncoder.encode(key, "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the trailing & left by the loop; an empty map yields an empty string.
        if (query.length() > 0) {
            query = new StringBuilder(query.toString().substring(0, query.length() - 1));
        }
        return query.toString();
    }
}
