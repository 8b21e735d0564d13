/*
 * Gson type token capturing APIRetrofit.WCFRequest as a full generic type.
 */
package com.ralsavo.sd3prj.security.api

import com.google.gson.reflect.TypeToken

internal class WCFRequestTypeToken : TypeToken<APIRetrofit.WCFRequest>()
