/*
 * Base for these screens. onAttach stores the context, the host activity and its support fragment
 * manager in fields for subclasses, and onCreate turns on the options menu. The loading-dialog
 * helpers go through DialogHelper, so onDestroyView can dismiss a dialog still showing.
 * isBackAllowed returns false unless a subclass overrides it.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralsavo.sd3prj.security.device.DialogHelper;

public class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;
    protected FragmentManager fragmentManager;

    // Dismisses any loading dialog still showing
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        hideLoadingDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // activity and fragmentManager stay null when getActivity returns null at attach time.
        if (getActivity() != null) {
            activity = getActivity();
            fragmentManager = getActivity().getSupportFragmentManager();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    protected void hideLoadingDialog() {
        DialogHelper.dismissDialogs();
    }

    protected void showLoadingDialog() {
        DialogHelper.showProgress(getActivity());
    }

    public boolean isBackAllowed() {
        return false;
    }
}
