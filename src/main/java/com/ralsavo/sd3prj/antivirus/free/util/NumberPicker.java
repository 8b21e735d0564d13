package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled number with - and + buttons that step it within its range, wrapping round at the ends.
 */
public class NumberPicker extends LinearLayout {
	private final TextView labelView;
	private final TextView valueView;
	private int min = 0;
	private int max = 0;
	private int value = 0;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		labelView = new TextView(context);
		valueView = new TextView(context);
		Button down = new Button(context);
		down.setText("-");
		Button up = new Button(context);
		up.setText("+");
		addView(labelView);
		addView(down);
		addView(valueView);
		addView(up);
		down.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setValue(value > min ? value - 1 : max);
			}
		});
		up.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setValue(value < max ? value + 1 : min);
			}
		});
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/** A value outside the range is kept as it is; the buttons step back into the range. */
	public void setValue(int value) {
		this.value = value;
		valueView.setText(String.format("%02d", value));
	}

	public int getValue() {
		return value;
	}
}
