/*
 * Gson type token capturing APIRetrofit.WCFResponseData as a full generic type.
 */
package com.ralsavo.sd3prj.security.api

import com.google.gson.reflect.TypeToken

internal class WCFResponseDataTypeToken : TypeToken<APIRetrofit.WCFResponseData>()
