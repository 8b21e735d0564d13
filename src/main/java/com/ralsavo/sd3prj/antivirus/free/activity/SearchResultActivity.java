/*
 * Lists search results and titles the list with the searched keyword. The results come from
 * ScanManager's shared list, not from the intent, so they must already be filled when this
 * activity starts; only the keyword arrives, as the SearchString extra.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

public class SearchResultActivity extends Activity {
	private ListView resultList;
	private TextView titleText;
	private SearchResultAdapter resultAdapter;
	
	
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

setContentView(R.layout.search_list);
resultList = (ListView) findViewById(R.id.list_search_result);
titleText = (TextView)findViewById(R.id.txt_search_list_title);

resultAdapter = new SearchResultAdapter(this);
resultList.setAdapter(resultAdapter);

// With no focusable rows, item clicks reach the listener; a cache colour hint of 0 is transparent,
// so the background shows while the list scrolls.
resultList.setItemsCanFocus(false);
resultList.setCacheColorHint(0);
resultList.setOnItemClickListener(new ResultItemClickListener(this));

// The launching intent must carry extras, because getExtras returns null when there are none.
Bundle bundle = getIntent().getExtras();
String keyword = null;

if(bundle.getString("SearchString") != null){
	keyword = bundle.getString("SearchString");
}

// An empty result list puts the no-result text after the keyword; otherwise the normal list title
// is used.
if(ScanManager.getSearchResults().size() == 0){
	titleText.setText(this.getString(R.string.search_list_title_text_keyword_prefix) 
			          + keyword + " " + this.getText(R.string.search_result_no_result));
}else{
	titleText.setText(this.getString(R.string.search_list_title_text_keyword_prefix) 
			          + keyword + " " + this.getString(R.string.search_list_title_text));			  
}

}




}
