/*
 * Sends a report about one scanned file on a background thread and hands the server's ApiResult to
 * the callback in onPostExecute. doInBackground reads only files[0]. It wraps the file's hashes,
 * package name and file name in a "data" object and uploads that with ServerApi.uploadReport.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

class FileReportTask extends AsyncTask<ItemScanFile, Void, ApiResult> {
    private ApiResultCallback callback;

    FileReportTask(ApiResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ApiResult doInBackground(ItemScanFile[] files) {
        JSONObject dataObject = new JSONObject(), jsonObject = new JSONObject();
        try {
            ItemScanFile file = files[0];
            dataObject.put("sha1", file.getSha1());
            dataObject.put("dexsha1", file.getDexSha1());
            dataObject.put("sigsha1", file.getSigSha1());
            dataObject.put("pkgname", file.getPackageName());
            dataObject.put("fname", file.getFileName());
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerApi.uploadReport(jsonObject);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        super.onPostExecute(result);
        // A null callback is allowed, in which case the result is dropped.
        if (callback != null)
            callback.onResult(result);
    }
}
