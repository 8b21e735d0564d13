/*
 * Holds a Toolbar for view-binding use; the two-argument constructor accepts the root
 * ConstraintLayout but keeps only the toolbar.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ToolbarHolder implements ViewBindingContract {

    public final Toolbar toolbar;

    public ToolbarHolder(ConstraintLayout constraintLayout, Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public ToolbarHolder(Toolbar view) {
        this.toolbar = view;
    }
}
