/*
 * Forwards each line from the OkHttp logging interceptor to Timber at debug level.
 */
package com.ralsavo.sd3prj.security.api

import timber.log.Timber
import okhttp3.logging.HttpLoggingInterceptor

class LoggingInterceptorLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Timber.d(message)
    }
}
