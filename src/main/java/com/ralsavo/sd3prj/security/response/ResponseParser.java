/*
 * Turns the JSON bodies held in ApiResult into scan results, success flags, license and credential
 * state, and signature update info. Each static method parses result.getResString() on its own.
 * The license and credential methods store their outcome through License, CredentialFET or
 * CredentialSCS and return a boolean. The others return the parsed values. Every method catches
 * JSONException or Exception itself and turns it into an empty list, false or null.
 */
package com.ralsavo.sd3prj.security.response;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.ralsavo.sd3prj.security.credential.CredentialFET;
import com.ralsavo.sd3prj.security.credential.CredentialSCS;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.License.LicenseCategory;
import com.ralsavo.sd3prj.security.credential.License.LicenseStatus;
import com.ralsavo.sd3prj.security.credential.License.LicenseType;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;
import com.ralsavo.sd3prj.security.item.ItemScanType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser
{
    /**
     * Builds one result per "data" entry, in order. Each starts as CLEAN with the cloud pattern
     * and the file looked up in infos by the entry id, which is null when infos has no such id. If
     * JSON fails partway through the array, the entries built so far are returned.
     */
    public static List<ItemScanResult> parseScanResults( ApiResult result, SparseArray<ItemScanFile> infos )
    {
        List<ItemScanResult> mList = new ArrayList<>();

        try {
            JSONArray dataArray = new JSONObject( result.getResString() ).getJSONArray( "data" );

            for ( int j = 0; j < dataArray.length(); ++j ) {
                JSONObject itemObject = dataArray.getJSONObject( j );

                int id = itemObject.optInt( "id" );
                String vname = itemObject.optString( "vname" );
                int sens = itemObject.optInt( "sens" );
                int sev = itemObject.optInt( "sev" );

                ItemScanResult scanResult = new ItemScanResult( infos.get( id ), ItemScanType.CLEAN, null,
                    ItemScanResult.ScanPattern.PATTERN_CLOUD, System.currentTimeMillis() );
                // Only entries with a positive id, a non-empty vname, sens at most 2 and sev at
                // least 1 are reclassified; all others stay CLEAN.
                if ( id > 0 && !TextUtils.isEmpty( vname ) && sens <= 2 && sev >= 1 ) {
                    // name format: <type>.<platform>.<virus_name>
                    String[] categoryStrings = vname.split( "\\." );
                    if ( categoryStrings.length >= 3 ) {
                        String prefix = categoryStrings[0];
                        String category = categoryStrings[1];
                        String virusName = categoryStrings[2];

                        if ( !TextUtils.isEmpty( prefix ) && !TextUtils.isEmpty( category ) && !TextUtils.isEmpty( virusName ) ) {
                            // && binds tighter than ||, so the Test prefix only qualifies together
                            // with the File category, while AndroidOS qualifies with any prefix.
                            if ( category.equalsIgnoreCase( "AndroidOS" )
                                || prefix.equalsIgnoreCase( "Test" ) && category.equalsIgnoreCase( "File" ) ) {
                                ItemScanType type = ItemScanType.parse( prefix );
                                scanResult.setItemScanType( type );
                                scanResult.setVirusName( virusName );
                            }
                        }
                    }
                }

                mList.add( scanResult );
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        return mList;
    }

    /**
     * Needs a "ret" key whose optInt value is 0. A missing key, a non-zero value or a body that
     * cannot be parsed gives false.
     */
    public static boolean isSuccess( ApiResult result )
    {
        boolean isSuccess = true;

        try {
            JSONObject res = new JSONObject( result.getResString() );
            if ( !res.has( "ret" ) || res.optInt( "ret" ) != 0 ) {
                isSuccess = false;
            }
        } catch ( Exception e ) {
            isSuccess = false;
            Timber.e( "Error: Parse result = %s", e.toString() );
        }

        return isSuccess;
    }

    /**
     * Reads an integer "auth" for every LicenseCategory from auth_result, keyed by the category
     * id, but only when "ret" is boolean true. Otherwise every auth stays 0 and the status becomes
     * NOT_SUBSCRIBE. A missing category object returns false before the license is touched.
     */
    public static boolean applyLicenseSubscription( ApiResult result )
    {
        boolean isSecuritySubscribed = false;
        boolean isProtectionSubscribed = false;

        LicenseCategory[] categories = LicenseCategory.values();
        int[] auths = new int[categories.length];

        try {
            JSONObject resultObject = new JSONObject( result.getResString() );
            if ( resultObject.optBoolean( "ret", false ) ) {
                JSONObject authObject = resultObject.getJSONObject( "auth_result" );
                for ( int i = 0; i < auths.length; ++i ) {
                    auths[i] = authObject.getJSONObject( categories[i].getId() ).getInt( "auth" );
                }
            }
        } catch ( Exception e ) {
            Timber.e( "Error: Parse result = %s", e.toString() );
            return false;
        }

        for ( int i = 0; i < categories.length; ++i ) {
            if ( categories[i] == LicenseCategory.SECURITY ) {
                // Auth values 1 and 4 both count as subscribed. For example, SECURITY 4 with
                // PROTECTION 0 gives SUBSCRIBED_SECURITY.
                isSecuritySubscribed = (auths[i] == 1 || auths[i] == 4);
            }

            if ( categories[i] == LicenseCategory.PROTECTION ) {
                isProtectionSubscribed = (auths[i] == 1 || auths[i] == 4);
            }
        }

        LicenseStatus status;
        if ( isSecuritySubscribed ) {
            status = isProtectionSubscribed ? LicenseStatus.SUBSCRIBED : LicenseStatus.SUBSCRIBED_SECURITY;
        } else {
            status = isProtectionSubscribed ? LicenseStatus.SUBSCRIBED_PROTECTION : LicenseStatus.NOT_SUBSCRIBE;
        }

        // Returns whatever License.setLicense reports; this path always passes 0 as the expiry.
        return License.setLicense( LicenseType.FET, status, 0L );
    }


    /**
     * Takes the second dot-separated segment of id_token, Base64-decodes it into JSON, and stores
     * sub, paid_type and sub_type through CredentialFET. Returns false when id_token or that
     * segment is empty, or when JSON parsing fails.
     */
    public static boolean parseCredentialFET( ApiResult result )
    {
        try {
            JSONObject res = new JSONObject( result.getResString() );

            String idToken = res.optString( "id_token" );
            if ( !TextUtils.isEmpty( idToken ) ) {
                String jwts = idToken.split( "\\." )[1];
                if ( !TextUtils.isEmpty( jwts ) ) {
                    String decodeString = new String( Base64.decode( jwts.getBytes(), Base64.DEFAULT ) );
                    JSONObject jwt = new JSONObject( decodeString );
                    String email = jwt.optString( "sub" );
                    String paidType = jwt.optString( "paid_type" );
                    String subType = jwt.optString( "sub_type" );

                    // paid_type and sub_type are read as strings and converted to int here.
                    return CredentialFET.setCredentialFET( email, Integer.parseInt( paidType ), Integer.parseInt( subType ) );
                }
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Maps license_kind "trial" to TRIAL, "actk" to ACTIVATION and any other non-empty value to
     * GOOGLE; license_status true means SUBSCRIBED. An empty kind returns false without saving
     * anything. Otherwise true is returned whatever setLicense reports.
     */
    public static boolean applyLicenseStatus( ApiResult result )
    {
        try {
            JSONObject res = new JSONObject( result.getResString() );

            String licenseKind = res.optString( "license_kind" );
            boolean licenseStatus = res.optBoolean( "license_status" );

            Date date;
            long expiredTime = 0;
            // A missing or unparsable expiry date is only logged and leaves expiredTime at 0, so
            // the license is still saved.
            try {
                // Parsing uses the device's default locale and time zone.
                date = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss", Locale.getDefault() ).parse( res.optString( "license_expired_date" ) );
                if ( date != null ) {
                    expiredTime = date.getTime();
                }
            } catch ( ParseException e ) {
                e.printStackTrace();
            }

            if ( !TextUtils.isEmpty( licenseKind ) ) {
                LicenseType type = LicenseType.GOOGLE;
                if ( licenseKind.equals( "trial" ) ) {
                    type = LicenseType.TRIAL;
                } else if ( licenseKind.equals( "actk" ) ) {
                    type = LicenseType.ACTIVATION;
                }

                LicenseStatus status = licenseStatus ? LicenseStatus.SUBSCRIBED : LicenseStatus.NOT_SUBSCRIBE;

                License.setLicense( type, status, expiredTime );
                return true;
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * optString gives an empty string when current_version is absent; null comes back only when
     * parsing throws.
     */
    public static String parseCurrentVersion( ApiResult result )
    {
        String currentVersion = null;

        try {
            JSONObject resObject = new JSONObject( result.getResString() );
            currentVersion = resObject.optString( "current_version" );
        } catch ( Exception e ) {
            currentVersion = null;
            Timber.e( "Error: Parse result = %s", e.toString() );
        }

        return currentVersion;
    }

    /**
     * Requires authres2 with ds, cs and ufn arrays. A missing array, or a ufn entry without
     * ufn_node_port, throws and returns false before anything is stored.
     */
    public static boolean parseCredentialSCS( ApiResult result )
    {
        try {
            JSONObject resObject = new JSONObject( result.getResString() );
            JSONObject authres2 = resObject.getJSONObject( "authres2" );

            // get ticket
            String ticket = authres2.optString( "ticket" );

            // get ds
            ArrayList<String> mDlsServers = new ArrayList<>();
            JSONArray dsArray = authres2.getJSONArray( "ds" );
            for ( int i = 0; i < dsArray.length(); ++i ) {
                JSONObject dsObject = dsArray.getJSONObject( i );
                // An entry without the ip field adds an empty string rather than being skipped.
                mDlsServers.add( dsObject.optString( "dls_server_ip" ) );
            }

            // get cs
            ArrayList<String> mCloudServers = new ArrayList<>();
            JSONArray csArray = authres2.getJSONArray( "cs" );
            for ( int i = 0; i < csArray.length(); ++i ) {
                JSONObject csObject = csArray.getJSONObject( i );
                mCloudServers.add( csObject.optString( "cloud_server_ip" ) );
            }

            // get ufn
            ArrayList<String> mUfnNodes = new ArrayList<>();
            JSONArray ufnArray = authres2.getJSONArray( "ufn" );
            for ( int i = 0; i < ufnArray.length(); ++i ) {
                // Each ufn entry becomes "ip:port"; for example, ip "a" and port 8080 give
                // "a:8080".
                mUfnNodes.add( ufnArray.getJSONObject( i ).optString( "ufn_node_ip" ) + ":" + ufnArray.getJSONObject( i ).getString( "ufn_node_port" ) );
            }

            Timber.d( mDlsServers.toString() );
            Timber.d( mCloudServers.toString() );
            Timber.d( mUfnNodes.toString() );

            return CredentialSCS.setCredentialSCS( ticket, mDlsServers, mCloudServers, mUfnNodes );
        } catch ( Exception e ) {
            Timber.e( "Error: Parse result = %s", e.toString() );
            return false;
        }
    }

    /**
     * Collects data.cat in order. A missing data or cat gives an empty list, and non-integer
     * entries become 0 through optInt.
     */
    public static List<Integer> parseCategories( ApiResult result )
    {
        List<Integer> catList = new ArrayList<>();

        try {
            JSONObject res = new JSONObject( result.getResString() );
            JSONObject data = res.optJSONObject( "data" );
            if ( data != null ) {
                JSONArray catArray = data.optJSONArray( "cat" );
                if ( catArray != null && catArray.length() > 0 ) {
                    for ( int i = 0; i < catArray.length(); i++ ) {
                        catList.add( catArray.optInt( i ) );
                    }
                }
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return catList;
    }

    /**
     * Walks verres.sig for the first entry with module_type 1, release_type 100 and a file_ver
     * above the stored previous version. It saves that version to prefs and returns the entry's
     * fields as strings. Returns null when verres or sig is absent or sig is empty. When entries
     * exist but none qualify, the empty map made on the last pass is returned.
     */
    static Map<String, String> parseSigVersions( ApiResult result )
    {
        Map<String, String> verInfo = null;
        try {
            // Falls back to "0000000000" when no previous version is stored.
            final String currentVersion = PrefsHelper.getString( "AntivirusScanSigPreVersion", "0000000000", "AntivirusCategory" );

            JSONObject res = new JSONObject( result.getResString() );
            JSONObject verres = res.optJSONObject( "verres" );
            if ( verres != null ) {
                JSONArray sigArray = verres.optJSONArray( "sig" );
                if ( sigArray != null ) {
                    for ( int i = 0; i < sigArray.length(); i++ ) {
                        JSONObject verInfoObject = sigArray.getJSONObject( i );
                        int module_type = verInfoObject.optInt( "module_type" );
                        int release_type = verInfoObject.optInt( "release_type" );
                        String newVersion = verInfoObject.optString( "file_ver" );

                        Timber.d( "Current version = %s\nNew version = %s", currentVersion, newVersion );
                        verInfo = new HashMap<>();
                        // compareTo is lexicographic, so equal-length digit strings compare
                        // numerically: "0000000123" is newer than "0000000099". A shorter "9",
                        // however, sorts after "0000000123".
                        if ( module_type == 1 && release_type == 100 && currentVersion.compareTo( newVersion ) < 0 ) {
                            // Only the new-version key is written; the previous-version key read
                            // above is left unchanged here.
                            PrefsHelper.putString( "AntivirusScanSigNewVersion", newVersion, "AntivirusCategory" );

                            verInfo.put( "sig_format", verInfoObject.optString( "sig_format" ) );
                            verInfo.put( "sig_category", verInfoObject.optString( "sig_category" ) );
                            verInfo.put( "module_type", String.valueOf( module_type ) );
                            verInfo.put( "release_type", String.valueOf( release_type ) );
                            verInfo.put( "file_type", verInfoObject.optString( "file_type" ) );
                            verInfo.put( "file_ver", newVersion );
                            verInfo.put( "file_date", verInfoObject.optString( "file_date" ) );
                            verInfo.put( "file_sn", verInfoObject.optString( "file_sn" ) );
                            break;
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            Timber.e( "Error: Parse result = %s", e.toString() );
        }
        return verInfo;
    }
}
