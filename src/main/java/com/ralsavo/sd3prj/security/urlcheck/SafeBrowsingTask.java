package com.ralsavo.sd3prj.security.urlcheck;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;

import java.util.List;

import timber.log.Timber;
/**
 * Asks the URL safety server for the categories of a URL and, when one of them is blocked in the
 * URL filter settings, hands the bad-link page to the callback; an allowed URL calls nothing.
 */
public class SafeBrowsingTask extends AsyncTask<Void, Void, String> {

    private String url;
    private SafeBrowsingCallback callback;

    public SafeBrowsingTask(String url, SafeBrowsingCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        ApiResult result = ServerApi.queryUrlSafety(url);
        // With no answer from the server the URL is left alone.
        if (!result.isOk()) {
            Timber.e("Error: Url safety query = %s", result.toString());
            return null;
        }
        List<Integer> categories = ResponseParser.parseCategories(result);
        // One slot per group, as UrlFilterPreferenceFragment stores them; slot 0 is the report.
        String[] block = PrefsHelper.getString("SafeBrowsingUrlFilterBlock", "0,0,0,0,0,1,0,0,0",
                "SafeBrowsingCategory").split(",");
        for (int category : categories) {
            // The category table maps the server's web category id to its group.
            for (int group : LCApplication.getInstance().getDatabase().itemCategoryDao().findGroupIdsByCategoryIds(new Integer[]{category})) {
                if (group > 0 && group < block.length && block[group].equals("1")) {
                    Timber.d("Result: Blocked url = %s, category = %d", url, category);
                    String email = PrefsHelper.getBoolean("SafeBrowsingUrlFilterReport", false, "SafeBrowsingCategory")
                            ? PrefsHelper.getString("SafeBrowsingUrlFilterEmail", "", "SafeBrowsingCategory") : "";
                    return ServerApi.buildBadLinkUrl(url, category, email);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String badLinkUrl) {
        super.onPostExecute(badLinkUrl);
        if (badLinkUrl != null && callback != null) {
            callback.onResult(badLinkUrl);
        }
    }
}
