/*
 * Downloads the newest signature file. For each signature server of the stored credential it reads
 * the signature list, takes the first entry newer than curVersion that passes the filters, writes
 * it to "avraw" in the app's files directory and returns its version. Servers are tried in list
 * order, and any exception moves on to the next one.
 */
package com.ralsavo.sd3prj.security.api

import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.credential.CredentialSCS
import com.ralsavo.sd3prj.security.device.PrefsHelper
import timber.log.Timber
import java.io.File

internal suspend fun APIService.getSignature(
    curVersion: String, updateView: (Int) -> Unit
): String? {
    // No credential or an empty server list returns null before any request is made.
    val credentialSCS = CredentialSCS.getCredentialSCS()
    if (credentialSCS == null || credentialSCS.dsList.size == 0) {
        return null
    }

    // Try each signature server in turn; a failing server moves on to the next one
    for (domain in credentialSCS.dsList) {
        try {
            val response = getAPIRetrofit("$domain/", null, true).getSignatureListAsync(ticket = credentialSCS.token).await()
            if (response.isSuccessful) {
                val res: APIRetrofit.SignatureResponse =
                    response.body() ?: throw Exception("Error: Response body is null")
                val sigs: ArrayList<APIRetrofit.Sig> = res.verres?.sig ?: ArrayList()
                for (sig in sigs) {
                    // Only entries whose moduleType is 1 and releaseType is 100 count; a
                    // non-numeric value throws, which is caught below and abandons this server.
                    if (sig.moduleType?.toInt() != 1) continue
                    if (sig.releaseType?.toInt() != 100) continue
                    // A missing fileVer defaults to curVersion, which compares equal and is
                    // skipped; e.g. curVersion "99" and fileVer "100" compare "099" against "100",
                    // so the entry is newer.
                    val fileVer = sig.fileVer ?: curVersion
                    // Versions of different lengths compare as numbers: the shorter one is padded
                    // with leading zeros
                    if (curVersion.padStart(fileVer.length, '0') >= fileVer.padStart(curVersion.length, '0')) continue
                    // The newer version is stored before the field checks, so it stays stored even
                    // when the entry is then skipped.
                    PrefsHelper.putString("AntivirusScanSigNewVersion", fileVer, "AntivirusCategory")
                    if (sig.sigFormat.isNullOrEmpty()) continue
                    if (sig.sigCategory.isNullOrEmpty()) continue
                    if (sig.moduleType.isNullOrEmpty()) continue
                    if (sig.releaseType.isNullOrEmpty()) continue
                    if (sig.fileType.isNullOrEmpty()) continue
                    if (sig.fileVer.isNullOrEmpty()) continue
                    if (sig.fileDate.isNullOrEmpty()) continue
                    if (sig.fileSn.isNullOrEmpty()) continue
                    val dres = getAPIRetrofit("$domain/", null, true, false).getSignatureDownloadAsync(
                        ticket = credentialSCS.token,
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
                        Timber.d("Signature size = $size")
                        // An empty download falls through to the next signature entry; an unknown
                        // length (-1, as when chunked) is read
                        if (size != 0L) {
                            // Any earlier file is deleted so writeFile starts from an empty one;
                            // updateView is passed on to it.
                            val dat = File(LCApplication.getInstance().getAppContext().filesDir, "avraw")
                            if (dat.exists()) {
                                dat.delete()
                            }
                            writeFile(body.byteStream(), dat, updateView)
                            // The first written download ends the search over all servers.
                            return sig.fileVer
                        }
                        body.close()
                    } else {
                        throw Exception(dres.errorBody()?.let { it.charStream().readText() })
                    }
                }
                // The server answered but offered nothing newer to download, so curVersion is
                // returned and later servers are not asked.
                return curVersion
            } else {
                // The error body text becomes the message of an exception caught below.
                throw Exception(response.errorBody()?.let { it.charStream().readText() })
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
    return null
}
