/*
 * Wraps one response (status code, body text and an error string), decides whether it succeeded,
 * and pulls error detail out of the body's JSON.
 */
package com.ralsavo.sd3prj.security.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ApiResult
{
    private int resCode;
    private String resString;
    private String errString;

    public ApiResult( int resCode, String resString, String errString )
    {
        this.resCode = resCode;
        this.resString = resString;
        this.errString = errString;
    }

    /**
     * An error string takes priority; otherwise the detail comes from ret.err[0].detail, and a
     * missing level or a body that is not JSON ends in the catch and yields null.
     */
    public String getErrorDetail()
    {
        if ( !TextUtils.isEmpty( errString ) ) {
            return errString;
        }

        try {
            JSONObject resultObject = new JSONObject( resString );
            return resultObject.optJSONObject( "ret" ).optJSONArray( "err" ).getJSONObject( 0 ).optString( "detail" );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return null;
    }

    public String getResString()
    {
        return resString;
    }

    public boolean isOk()
    {
        // A 200 whose body contains the text "err" anywhere still counts as failed.
        return resCode == 200 && !TextUtils.isEmpty( resString ) && TextUtils.isEmpty( errString ) && !resString.contains( "\"err\"" );
    }

    @Override public String toString()
    {
        return "APIResult{" +
            "resCode=" + resCode +
            ", resString='" + resString + '\'' +
            ", errString='" + errString + '\'' +
            '}';
    }
}
