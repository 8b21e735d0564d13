package com.ralsavo.sd3prj.security.api

import s9.a_2

internal class WCFResponseDataTypeToken : a_2<APIRetrofit.WCFResponseData>()
