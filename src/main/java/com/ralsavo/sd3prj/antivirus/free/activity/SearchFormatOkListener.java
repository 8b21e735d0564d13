/*
 * Closes the wrong-format dialog on OK by dismissing id 1, the id the search click shows it under
 * when the text is empty.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the wrong-format dialog: closes it.
 */
class SearchFormatOkListener implements DialogInterface.OnClickListener {
	private final SearchDescActivity activity;

	SearchFormatOkListener(SearchDescActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(1);
	}
}
