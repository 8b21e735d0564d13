package com.ralsavo.sd3prj.security.api

import s9.a_2

internal class WCFRequestTypeToken : a_2<APIRetrofit.WCFRequest>()
