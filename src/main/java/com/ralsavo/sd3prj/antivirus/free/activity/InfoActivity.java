/*
 * Shows a static help screen that explains each threat category the scanner can report. onCreate
 * loads the info layout, and each of fourteen text views gets one string made of a category title
 * followed by its description, with only the title part colored green and underlined. The OK
 * button gets its own listener. Pressing back closes this screen and explicitly starts
 * ScanActivity, so the user always lands on the scan dashboard rather than on whatever screen
 * opened this one.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;

public class InfoActivity extends Activity {

	/**
	 * References to the description views are looked up once in onCreate and are only used there
	 * to set styled text.
	 */
	private TextView spywareDesc;
	private TextView remoteControlDesc;
	private TextView adwareDesc;
	private TextView trojanDesc;
	private TextView unsafeDesc;
	private TextView attackDesc;
	private TextView adultDesc;
	private TextView backdoorDesc;
	private TextView puaDesc;
	private TextView exploitDesc;
	private TextView wormDesc;
	private TextView virusDesc;
	private TextView repackagedDesc;
	private TextView ciqDesc;
	/**
	 * The OK button is wired to an InfoOkListener that receives this activity.
	 */
	private Button okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById call below, otherwise every lookup
		// returns null.
		super.onCreate(savedInstanceState);
		// initial UI
		setContentView(R.layout.info);

		// register
		okButton = (Button) findViewById(R.id.ok_btn);
		// If an ID is absent from the info layout, findViewById returns null and the matching
		// setText call further down throws NullPointerException.
		spywareDesc = (TextView) findViewById(R.id.spyware_desc_text);
		remoteControlDesc = (TextView) findViewById(R.id.remote_control_desc_text);
		adwareDesc = (TextView) findViewById(R.id.adware_desc_text);
		trojanDesc = (TextView) findViewById(R.id.trojan_desc_text);
		unsafeDesc = (TextView) findViewById(R.id.unsafe_desc_text);
		attackDesc = (TextView) findViewById(R.id.attack_desc_text);
		adultDesc = (TextView) findViewById(R.id.adult_desc_text);
		backdoorDesc = (TextView) findViewById(R.id.backdoor_desc_text);
		puaDesc = (TextView) findViewById(R.id.pua_desc_text);
		exploitDesc = (TextView) findViewById(R.id.exploit_desc_text);
		wormDesc = (TextView) findViewById(R.id.worm_desc_text);
		virusDesc = (TextView) findViewById(R.id.virus_desc_text);
		repackagedDesc = (TextView) findViewById(R.id.repackaged_desc_text);
		ciqDesc = (TextView) findViewById(R.id.ciq_desc_text);
		
		// set text style
		String tilte1 = getText(R.string.ui_info_type_spyware_title).toString();
		// Every block follows the same pattern: title and description are concatenated, then spans
		// are applied to the range from 0 to the title's length. For example, a 9-character title
		// styles characters 0 to 8 and leaves the description plain.
		SpannableStringBuilder builder1 = new SpannableStringBuilder(
				tilte1+ getText(R.string.ui_info_type_spyware));
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the title from
		// picking up the color.
		builder1.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder1.setSpan(new UnderlineSpan(), 0,tilte1.length(), 0); //# underline
		spywareDesc.setText(builder1);
		
		// Each builder is paired with its text view by the setText call, not by the number in its
		// name. Builder 4 fills the unsafe view and builder 5 fills the trojan view, which is the
		// reverse of their field order.
		String tilte2=getText(R.string.ui_info_type_remote_control_title).toString();
		SpannableStringBuilder builder2 = new SpannableStringBuilder(
				tilte2	+ getText(R.string.ui_info_type_remote_control));
		builder2.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder2.setSpan(new UnderlineSpan(), 0,tilte2.length(), 0); //# underline
		remoteControlDesc.setText(builder2);
		
		String tilte3 =getText(R.string.ui_info_type_adware_title).toString();
		SpannableStringBuilder builder3 = new SpannableStringBuilder(
				tilte3+ getText(R.string.ui_info_type_adware));
		builder3.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder3.setSpan(new UnderlineSpan(), 0,tilte3.length(), 0); //# underline
		adwareDesc.setText(builder3);
		
		String tilte4 = getText(R.string.ui_info_type_unsafe_title).toString();
		SpannableStringBuilder builder4 = new SpannableStringBuilder(
				tilte4	+ getText(R.string.ui_info_type_unsafe));
		builder4.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder4.setSpan(new UnderlineSpan(), 0,tilte4.length(), 0); //# underline
		unsafeDesc.setText(builder4);
		
		String tilte5 =getText(R.string.ui_info_type_trojan_title).toString();
		SpannableStringBuilder builder5 = new SpannableStringBuilder(
				tilte5+ getText(R.string.ui_info_type_trojan));
		builder5.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder5.setSpan(new UnderlineSpan(), 0,tilte5.length(), 0); //# underline
		trojanDesc.setText(builder5);
		
		String tilte6 =getText(R.string.ui_info_type_attack_title).toString();
		SpannableStringBuilder builder6 = new SpannableStringBuilder(
				tilte6+ getText(R.string.ui_info_type_attack));
		builder6.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder6.setSpan(new UnderlineSpan(), 0,tilte6.length(), 0); //# underline
		attackDesc.setText(builder6);
		
		String tilte7 =getText(R.string.ui_info_type_adult_title).toString();
		SpannableStringBuilder builder7 = new SpannableStringBuilder(
				tilte7+ getText(R.string.ui_info_type_adult));
		builder7.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder7.setSpan(new UnderlineSpan(), 0,tilte7.length(), 0); //# underline
		adultDesc.setText(builder7);
		
		String tilte8 =getText(R.string.ui_info_type_backdoor_title).toString();
		SpannableStringBuilder builder8 = new SpannableStringBuilder(
				tilte8+ getText(R.string.ui_info_type_backdoor));
		builder8.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder8.setSpan(new UnderlineSpan(), 0,tilte8.length(), 0); //# underline
		backdoorDesc.setText(builder8);
		
		String tilte9 =getText(R.string.ui_info_type_worm_title).toString();
		SpannableStringBuilder builder9 = new SpannableStringBuilder(
				tilte9+ getText(R.string.ui_info_type_worm));
		builder9.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte9.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder9.setSpan(new UnderlineSpan(), 0,tilte9.length(), 0); //# underline
		wormDesc.setText(builder9);
		
		String tilte10 =getText(R.string.ui_info_type_exploit_title).toString();
		SpannableStringBuilder builder10 = new SpannableStringBuilder(
				tilte10+ getText(R.string.ui_info_type_exploit));
		builder10.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder10.setSpan(new UnderlineSpan(), 0,tilte10.length(), 0); //# underline
		exploitDesc.setText(builder10);
		
		String tilte11 =getText(R.string.ui_info_type_pua_title).toString();
		SpannableStringBuilder builder11 = new SpannableStringBuilder(
				tilte11+ getText(R.string.ui_info_type_pua));
		builder11.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder11.setSpan(new UnderlineSpan(), 0,tilte11.length(), 0); //# underline
		puaDesc.setText(builder11);
		
		
		// Each builder is a separate object, so the spans of one view never leak into another.
		String tilte13 =getText(R.string.ui_info_type_virus_title).toString();
		SpannableStringBuilder builder13 = new SpannableStringBuilder(
				tilte13+ getText(R.string.ui_info_type_virus));
		builder13.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte13.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder13.setSpan(new UnderlineSpan(), 0,tilte13.length(), 0); //# underline
		virusDesc.setText(builder13);
		
		
		
		String tilte14 =getText(R.string.ui_info_type_repackaged_title).toString();
		SpannableStringBuilder builder14 = new SpannableStringBuilder(
				tilte14+ getText(R.string.ui_info_type_repackaged));
		builder14.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte14.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder14.setSpan(new UnderlineSpan(), 0,tilte14.length(), 0); //# underline
		repackagedDesc.setText(builder14);
		
		
		String tilte15 =getText(R.string.ui_info_type_ciq_title).toString();
		SpannableStringBuilder builder15 = new SpannableStringBuilder(
				tilte15+ getText(R.string.ui_info_type_ciq));
		builder15.setSpan(new ForegroundColorSpan(Color.GREEN), 0,tilte15.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //# color
		builder15.setSpan(new UnderlineSpan(), 0,tilte15.length(), 0); //# underline
		// This is the last styled view. After it the OK button listener is attached, which is all
		// onCreate does beyond styling.
		ciqDesc.setText(builder15);

		

		// set view handler
		okButton.setOnClickListener(new InfoOkListener(this));

	}

	/**
	 * Replaces the default back behavior for this screen only.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key act once instead of relaunching
		// ScanActivity on every auto-repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// finish is requested before the new activity starts, so this screen is removed from
			// the stack. No intent flags are set, so which ScanActivity instance appears depends
			// on how that activity is declared.
			finish();
			Intent i = new Intent();
			i.setClass(InfoActivity.this, ScanActivity.class);
			startActivity(i);
			
			// Returning true consumes the event, so the default back handling does not also run.
			return true;

		} else {
			// Every other key, and repeated back presses, get the platform's default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
