package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * One choice of a long-press action menu: its title, icon and listener. show() offers the choices.
 */
class ActionDialog {
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;

	void setTitle(String title) {
		this.title = title;
	}

	void setIcon(Drawable icon) {
		this.icon = icon;
	}

	void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/** Offers the actions in a list with their icons; a pick runs its listener. */
	static void show(Activity activity, final View view, final ActionDialog... actions) {
		ArrayAdapter<ActionDialog> choices = new ArrayAdapter<ActionDialog>(activity,
				android.R.layout.select_dialog_item, actions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(actions[position].title);
				row.setCompoundDrawablesWithIntrinsicBounds(actions[position].icon, null, null, null);
				return row;
			}
		};
		new AlertDialog.Builder(activity).setAdapter(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				actions[which].listener.onClick(view);
			}
		}).show();
	}
}
