/*
 * Shows a search box and a button, prepares ScanManager with the application context, and supplies
 * the dialog for a malformed search. If ScanManager.init throws AvException, the error is only
 * printed and the screen still opens; the button's SearchClickListener receives this activity.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sdk.av.AvException;

public class SearchDescActivity extends Activity {

private Button searchButton;
EditText searchText;



/**
 * A final field with a constant initializer is a compile-time constant, which lets it serve as a
 * case label below.
 */
private final int errorDialogId = 1;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.search_desc);
	    searchButton = (Button)findViewById(R.id.btn_search);
	    searchText = (EditText)findViewById(R.id.search_text);
	    
	    try {
			ScanManager.init(getApplicationContext());
		} catch (AvException e) {
			e.printStackTrace();
		}

searchButton.setOnClickListener(new SearchClickListener(this));
}

@Override 
protected Dialog onCreateDialog(int id) { 
    Dialog dialog = null; 
    AlertDialog.Builder builder = null; 
    AlertDialog alert = null;
    switch(id) 
    {
        case errorDialogId:
			builder = new AlertDialog.Builder(this);
			alert = builder.setIcon(R.drawable.icon)
						   .setTitle(R.string.app_name)
						   .setMessage(this.getString(R.string.search_wrong_format))
						   .setPositiveButton(R.string.ui_dialog_btn_ok, new SearchFormatOkListener(this)).create();
			return alert;
    }
    return dialog; 
}

}
