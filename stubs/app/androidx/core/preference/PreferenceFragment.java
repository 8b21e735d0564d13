// Stand-in of a support-library PreferenceFragment over the framework android.preference classes
// (the code's androidx.core.preference.e; no served package has one): an androidx Fragment showing a
// framework PreferenceScreen in a ListView through PreferenceManager's hidden members.
package androidx.core.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {

    private PreferenceManager preferenceManager;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            preferenceManager = c.newInstance(getActivity(), 100);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method getScreen = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            getScreen.setAccessible(true);
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            PreferenceScreen screen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(), preferencesResId,
                    getScreen.invoke(preferenceManager));
            Method set = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            set.setAccessible(true);
            set.invoke(preferenceManager, screen);
            screen.bind(listView);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager.findPreference(key);
    }
}
