/*
 * One class serving several callback roles, chosen by the constructor. Kind 0 keeps a
 * BottomSheetBehavior and a flag, kind 1 finishes a sign-in activity on success, kind 2 joins
 * integers into a StringBuilder, kind 3 acts as a text-direction heuristic, and the menu callbacks
 * treat target as a ToolbarActionBarImpl. The meaning of target and flag depends on the role, and
 * each method casts target to the type its role needs.
 */
package unnamed;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class MultiTypeCallback implements SuccessListener, IndexConsumer, MenuPresenterCallback {

    /**
     * Read only by toString to pick a representation.
     */
    public int kind;

    public final Object target;

    /**
     * Role-specific: a reentrancy guard for menus, "first element" for joining, the default
     * direction for the heuristic, and "done" after sign-in success.
     */
    public boolean flag;

    public MultiTypeCallback(SignInLoaderSource signInLoaderSource, SignInResultHandler signInResultHandler) {
        this.kind = 1;
        this.flag = false;
        this.target = signInResultHandler;
    }

    @Override // unnamed.MenuPresenterCallback
    public final void onCloseMenu(MenuModel menuModel, boolean z) {
        ToolbarActionBarImpl actionBar = (ToolbarActionBarImpl) this.target;
        // Closing the overflow menu can call back into this method; setting flag first turns the
        // nested call into a no-op, and flag is cleared at the end.
        if (this.flag) {
            return;
        }
        this.flag = true;
        ActionMenuView actionMenuView = actionBar.toolbarWrapper.toolbar.a;
        if (actionMenuView != null) {
            OverflowMenuPresenter presenter = actionMenuView.u;
            if (presenter != null) {
                presenter.hideOverflowMenu();
                PopupMenuHelper popupMenuHelper = presenter.actionButtonPopup;
                if (popupMenuHelper != null && popupMenuHelper.isShowing()) {
                    popupMenuHelper.popup.dismiss();
                }
            }
        }
        // The window callback is told the panel with id 108 closed.
        actionBar.windowCallback.onPanelClosed(108, menuModel);
        this.flag = false;
    }

    @Override // unnamed.IndexConsumer
    public final void accept(IndexSource indexSource, int i) {
        StringBuilder sb = (StringBuilder) this.target;
        // flag starts true in the StringBuilder constructor, so no separator goes before the first
        // number. Example: accepting 3, 5, 8 gives "3, 5, 8".
        if (!this.flag) {
            sb.append(", ");
        } else {
            this.flag = false;
        }
        sb.append(i);
    }

    public final boolean isBusy() {
        return this.flag;
    }

    public final boolean isRtlText(CharSequence str, int i) {
        // Precondition: str is non-null, i is not negative and i is at most str.length();
        // otherwise an IllegalArgumentException path is taken.
        if (str != null && i >= 0 && str.length() - i >= 0) {
            // With no algorithm, the constructor's default direction (flag) is returned.
            if (((DirectionAlgorithm) this.target) == null) {
                return isBusy();
            }
            int i2 = 2;
            // Scans the first i characters until one gives a strong direction (2 means undecided).
            // LEFT_TO_RIGHT (0), LRE and LRO (14, 15) give 1, meaning LTR. RIGHT_TO_LEFT, its
            // Arabic form, RLE and RLO (1, 2, 16, 17) give 0, meaning RTL. Other types keep
            // scanning. Example: "123abc" passes the digits as neutral, then 'a' gives 1, so the
            // result is false.
            for (int i3 = 0; i3 < i && i2 == 2; i3++) {
                byte directionality = Character.getDirectionality(str.charAt(i3));
                MultiTypeCallback defaultHeuristic = DirectionHeuristics.defaultHeuristic;
                if (directionality != 0) {
                    if (directionality == 1 || directionality == 2) {
                        i2 = 0;
                        continue;
                    }
                    switch (directionality) {
                        case 14:
                        case 15:
                            break;
                        case 16:
                        case 17:
                            i2 = 0;
                            continue;
                        default:
                            i2 = 2;
                            continue;
                    }
                }
                i2 = 1;
            }
            if (i2 != 0) {
                // 1 gives false and 0 gives true; if no strong character is found, the default
                // flag decides.
                return i2 != 1 ? isBusy() : false;
            }
            return true;
        }
        Checks.throwIllegalArgument();
        return false;
    }

    @Override // unnamed.SuccessListener
    public final void onSuccess(Object obj) {
        SignInResultHandler handler = (SignInResultHandler) this.target;
        SignInHubActivity activity = (SignInHubActivity) handler.activity;
        // Sets the activity's result from its B and C fields, finishes it, and then marks flag as
        // done.
        activity.setResult(activity.B, activity.C);
        activity.finish();
        this.flag = true;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                return ((SignInResultHandler) this.target).toString();
            default:
                return super.toString();
        }
    }

    @Override // unnamed.MenuPresenterCallback
    public final boolean onOpenSubMenu(MenuModel menuModel) {
        ((ToolbarActionBarImpl) this.target).windowCallback.onMenuOpened(108, menuModel);
        return true;
    }

    /**
     * Uses the generic constructor to store the algorithm, then keeps z as the default direction
     * for text with no strong characters.
     */
    public MultiTypeCallback(DirectionAlgorithm directionAlgorithm, boolean z) {
        this(directionAlgorithm, 3);
        this.kind = 3;
        this.flag = z;
    }

    public MultiTypeCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public MultiTypeCallback(StringBuilder sb) {
        this.kind = 2;
        this.target = sb;
        this.flag = true;
    }

    public MultiTypeCallback(BottomSheetBehavior bottomSheetBehavior, boolean z) {
        this.kind = 0;
        this.target = bottomSheetBehavior;
        this.flag = z;
    }
}
