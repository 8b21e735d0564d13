/*
 * Settings screen for the URL filter, with checkboxes for a report option and content categories
 * plus an email entry. Each checkbox change is saved under its own key and also folded into one
 * comma-separated block string of nine flags. The email is entered through a text dialog, and its
 * summary shows only whether it is set. Preferences load in onViewCreated, which runs before
 * onResume calls refreshSummary, so emailPreference is ready by then. All values live in the
 * SafeBrowsingCategory preference group.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

public class UrlFilterPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Assigned in onViewCreated; refreshSummary needs it set before it runs, whether called from
     * onResume or from UrlFilterEmailCallback.
     */
    private Preference emailPreference;

    final void refreshSummary() {
        String email = PrefsHelper.getString("SafeBrowsingUrlFilterEmail", null,
                "SafeBrowsingCategory");

        // A null value and an empty string both count as not set.
        if (TextUtils.isEmpty(email)) {
            emailPreference.setSummary(R.string.general_not_set);
        } else {
            emailPreference.setSummary(R.string.general_set);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSummary();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // This listener is attached only to checkboxes, so newValue is the new checked state as a
        // Boolean.
        boolean isChecked = (Boolean) newValue;

        PrefsHelper.putBoolean(preference.getKey(), isChecked,
                "SafeBrowsingCategory");

        // Category flags are stored as a comma-separated list, one slot per category
        String blockList = PrefsHelper.getString("SafeBrowsingUrlFilterBlock",
                "0,0,0,0,0,1,0,0,0", "SafeBrowsingCategory");

        // Slots are: 0 report (default branch), 1 alcohol, 2 gambling, 3 game, 4 violence, 5
        // malicious, 6 porn, 7 social network, 8 video stream. Indexing goes up to slot 8, so the
        // stored string needs at least nine fields.
        String[] block = blockList.split(",");

        switch (preference.getKey()) {
            case "SafeBrowsingUrlFilterCategoryPorn":
                block[6] = isChecked ? "1" : "0";
                break;
            case "SafeBrowsingUrlFilterCategoryViolence":
                block[4] = isChecked ? "1" : "0";
                break;
            case "SafeBrowsingUrlFilterCategorySocialNetwork":
                block[7] = isChecked ? "1" : "0";
                break;
            case "SafeBrowsingUrlFilterCategoryGambling":
                block[2] = isChecked ? "1" : "0";
                break;
            case "SafeBrowsingUrlFilterCategoryVideoStream":
                block[8] = isChecked ? "1" : "0";
                break;
            case "SafeBrowsingUrlFilterCategoryAlcohol":
                block[1] = isChecked ? "1" : "0";
                break;
            case "SafeBrowsingUrlFilterCategoryMalicious":
                // Malicious sites stay blocked regardless of the checkbox
                block[5] = "1";
                break;
            case "SafeBrowsingUrlFilterCategoryGame":
                block[3] = isChecked ? "1" : "0";
                break;
            // Any other key, which here means the report checkbox, lands in slot 0.
            default:
                block[0] = isChecked ? "1" : "0";
                break;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String flag : block) {
            stringBuilder.append(flag);
            stringBuilder.append(",");
        }

        // Drops the trailing comma. For example, checking Gambling on the default string gives
        // 0,0,1,0,0,1,0,0,0.
        stringBuilder.setLength(stringBuilder.length() - 1);

        PrefsHelper.putString("SafeBrowsingUrlFilterBlock", stringBuilder.toString(),
                "SafeBrowsingCategory");

        // Returning true lets the checkbox also keep its new checked state.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("SafeBrowsingUrlFilterEmail")) {
            DialogHelper.showTextInput(getActivity(),
                    PrefsHelper.getString("SafeBrowsingUrlFilterEmail", null,
                            "SafeBrowsingCategory"),
                    new UrlFilterEmailCallback(this));
        }

        // Returning false leaves the click unconsumed by this listener; the dialog is already open
        // by this point.
        return false;
    }

    /**
     * Preferences are added in onViewCreated instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run before the findPreference calls below, which would otherwise find nothing.
        addPreferencesFromResource(R.xml.preference_urlfilter);

        // Each key is declared as a checkbox in the XML; the Malicious checkbox gets no listener
        // here.
        CheckBoxPreference preferenceUrlFilterReport = findPreference("SafeBrowsingUrlFilterReport");
        CheckBoxPreference preferenceUrlFilterCategoryAlcohol = findPreference("SafeBrowsingUrlFilterCategoryAlcohol");
        CheckBoxPreference preferenceUrlFilterCategoryGambling = findPreference("SafeBrowsingUrlFilterCategoryGambling");
        CheckBoxPreference preferenceUrlFilterCategoryGame = findPreference("SafeBrowsingUrlFilterCategoryGame");
        CheckBoxPreference preferenceUrlFilterCategoryViolence = findPreference("SafeBrowsingUrlFilterCategoryViolence");
        CheckBoxPreference preferenceUrlFilterCategoryPorn = findPreference("SafeBrowsingUrlFilterCategoryPorn");
        CheckBoxPreference preferenceUrlFilterCategorySocialNetwork = findPreference("SafeBrowsingUrlFilterCategorySocialNetwork");
        CheckBoxPreference preferenceUrlFilterCategoryVideoStream = findPreference("SafeBrowsingUrlFilterCategoryVideoStream");

        preferenceUrlFilterReport.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategoryAlcohol.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategoryGambling.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategoryGame.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategoryViolence.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategoryPorn.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategorySocialNetwork.setOnPreferenceChangeListener(this);
        preferenceUrlFilterCategoryVideoStream.setOnPreferenceChangeListener(this);

        emailPreference = findPreference("SafeBrowsingUrlFilterEmail");
        emailPreference.setOnPreferenceClickListener(this);
    }
}
