/*
 * Receives the final ApiResult of StartupTask on the main thread.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.response.ApiResult;

public abstract class StartupCallback {
    public abstract void onResult(ApiResult result);
}
