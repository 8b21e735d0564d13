/*
 * Base fragment with shared behavior for the app's screens. addFragment puts a child fragment into
 * fl_content and onto the back stack. onCreate asks for the options menu, and onPause closes the
 * dialog held by DialogHelper.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;

public class BaseFragment extends Fragment {

    public  static void addFragment(BaseFragment host, Fragment baseFragment) {
        // The class name serves as both the fragment tag and the back stack entry name, so two
        // children of the same class share a tag. fl_content is the host activity's container,
        // so the replace goes through the manager that holds the host.
        String name = baseFragment.getClass().getName();
        host.getParentFragmentManager().beginTransaction().replace(R.id.fl_content, baseFragment, name)
                .addToBackStack(name).commit();
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // DialogHelper.dialog is static and shared; it is dismissed only if it is showing, but it
        // is set to null on every pause either way.
        Dialog dialog = DialogHelper.dialog;
        if (dialog != null && dialog.isShowing()) {
            Dialog dialog2 = DialogHelper.dialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
            DialogHelper.dialog = null;
        } else {
            DialogHelper.dialog = null;
        }
    }

}
