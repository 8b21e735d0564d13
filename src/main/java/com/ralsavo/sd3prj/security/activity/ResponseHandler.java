package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.response.ApiResult;

/**
 * Receives a server answer on the main thread.
 */
abstract class ResponseHandler {
    abstract void onServerResponse(ApiResult response);
}
