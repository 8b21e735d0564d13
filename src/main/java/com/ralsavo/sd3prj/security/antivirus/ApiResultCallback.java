/*
 * Callback handed the ApiResult of a request such as FileReportTask.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.response.ApiResult;

abstract class ApiResultCallback {
    abstract void onResult(ApiResult result);
}
