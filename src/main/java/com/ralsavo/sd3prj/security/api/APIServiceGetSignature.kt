package com.ralsavo.sd3prj.security.api

import analytics.logEvent
import b7.v0_2
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.credential.CredentialSCS
import logging.logDebug
import java.io.File

internal suspend fun APIService.getSignature(
    curVersion: String, updateView: (Int) -> Unit
): String? {
    val sc = CredentialSCS.getInstance()
    if (sc == null || sc.dsList.size == 0) {
        return null
    }

    // Try each signature server in turn; a failing server moves on to the next one
    for (domain in sc.dsList) {
        try {
            val response = getAPIRetrofit("$domain/", null, true).getSignatureListAsync(ticket = sc.ticket).await()
            if (response.isSuccessful) {
                val res: APIRetrofit.SignatureResponse =
                    response.body() ?: throw Exception("Error: Response body is null")
                val sigs: ArrayList<APIRetrofit.Sig> = res.verres?.sig ?: ArrayList()
                for (sig in sigs) {
                    if (sig.moduleType?.toInt() != 1) continue
                    if (sig.releaseType?.toInt() != 100) continue
                    val fileVer = sig.fileVer ?: curVersion
                    if (curVersion >= fileVer) continue
                    logEvent(sig.fileVer as String, "AntivirusScanSigNewVersion", "AntivirusCategory")
                    if (sig.sigFormat.isNullOrEmpty()) continue
                    if (sig.sigCategory.isNullOrEmpty()) continue
                    if (sig.moduleType.isNullOrEmpty()) continue
                    if (sig.releaseType.isNullOrEmpty()) continue
                    if (sig.fileType.isNullOrEmpty()) continue
                    if (sig.fileVer.isNullOrEmpty()) continue
                    if (sig.fileDate.isNullOrEmpty()) continue
                    if (sig.fileSn.isNullOrEmpty()) continue
                    val dres = getAPIRetrofit("$domain/", null, true, false).getSignatureDownloadAsync(
                        ticket = sc.ticket,
                        sigFormat = sig.sigFormat!!,
                        sigCategory = sig.sigCategory!!,
                        moduleType = sig.moduleType!!,
                        releaseType = sig.releaseType!!,
                        fileType = sig.fileType!!,
                        fileVer = sig.fileVer!!,
                        fileDate = sig.fileDate!!,
                        fileSn = sig.fileSn!!
                    ).await()
                    if (dres.isSuccessful) {
                        val body = dres.body() ?: throw Exception("Response body is null")
                        val size = body.contentLength()
                        logDebug("Signature size = $size")
                        // An empty download falls through to the next signature entry
                        if (size > 0) {
                            val dat = File(LCApplication.getAppContext().filesDir, "avraw")
                            if (dat.exists()) {
                                dat.delete()
                            }
                            writeFile(body.o().o0(), dat, updateView)
                            return sig.fileVer
                        }
                    } else {
                        throw Exception(dres.errorBody()?.let { v0_2.N(it.c()) })
                    }
                }
                return curVersion
            } else {
                throw Exception(response.errorBody()?.let { v0_2.N(it.c()) })
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
    return null
}
