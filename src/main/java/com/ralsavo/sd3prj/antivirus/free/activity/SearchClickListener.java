package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.Intent;
import android.provider.SearchRecentSuggestions;
import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.service.SearchSuggestionProvider;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * Search: an empty text shows the wrong-format dialog (1); otherwise the signatures are searched for
 * app names holding it, the query is kept for the search suggestions and the results are shown.
 */
class SearchClickListener implements View.OnClickListener {
	private final SearchDescActivity activity;

	SearchClickListener(SearchDescActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		String text = activity.searchText.getText().toString().trim();
		if (text.length() == 0) {
			activity.showDialog(1);
			return;
		}
		ScanManager.search(text);
		new SearchRecentSuggestions(activity, "com.ralsavo.sd3prj.free.service.SearchSuggestionProvider",
				SearchSuggestionProvider.DATABASE_MODE_QUERIES).saveRecentQuery(text, null);
		Intent intent = new Intent();
		intent.putExtra("SearchString", text);
		intent.setClass(activity, SearchResultActivity.class);
		activity.startActivity(intent);
	}
}
