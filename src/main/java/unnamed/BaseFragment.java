/*
 * Base fragment with shared behavior for the app's screens. addFragment puts a child fragment into
 * fl_content and onto the back stack. onCreate refreshes the options menu when needed, and onPause
 * closes the dialog held by DialogManager.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import com.ralsavo.sd3prj.antivirus.free.R;

public class BaseFragment extends FragmentCore {

    public  static void addFragment(BaseFragment host, FragmentCore baseFragment) {
        // The class name serves as both the fragment tag and the back stack entry name, so two
        // children of the same class share a tag.
        String name = baseFragment.getClass().getName();
        FragmentManagerCore childFragmentManager = host.getChildFragmentManager();
        FragmentTransactionBuilder fragmentTransactionBuilder=new FragmentTransactionBuilder(childFragmentManager);
        fragmentTransactionBuilder.doAddOp(R.id.fl_content, baseFragment, name,2);
        // When the transaction does not allow the back stack, nothing is committed and StateErrors
        // reports the failure.
        if(fragmentTransactionBuilder.allowAddToBackStack) {
            fragmentTransactionBuilder.addToBackStack = true;
            fragmentTransactionBuilder.name = name;
            fragmentTransactionBuilder.commit(false);
            return;
        }
        StateErrors.fail("This FragmentTransaction is not allowed to be added to the back stack.");
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // menuInflated guards the refresh so it happens once, and only when the fragment has a
        // menu and is not hidden.
        if (!this.menuInflated) {
            this.menuInflated = true;
            if (hasMenu() && !isHidden()) {
                this.host.activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onPause() {
        this.called = true;
        // DialogManager.dialog is static and shared; it is dismissed only if it is showing, but it
        // is set to null on every pause either way.
        Dialog dialog = DialogManager.dialog;
        if (dialog != null && dialog.isShowing()) {
            Dialog dialog2 = DialogManager.dialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
            DialogManager.dialog = null;
        } else {
            DialogManager.dialog = null;
        }
    }

}
