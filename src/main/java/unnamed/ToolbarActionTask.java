/*
 * Runnable that performs one of two actions on a Toolbar, chosen by mode when it runs.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarActionTask implements Runnable {
   public final int mode;
   public final Toolbar toolbar;

   public ToolbarActionTask(Toolbar toolbar, int mode) {
      this.mode = mode;
      this.toolbar = toolbar;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      Toolbar toolbar = this.toolbar;
      switch (mode) {
         case 0:
            // collapse the toolbar's expanded action view, if any
            ExpandedViewPresenter presenter = toolbar.N;
            ExpandableMenuItem item;
            // With no presenter or no current item nothing is expanded, so nothing happens.
            if (presenter == null) {
               item = null;
            } else {
               item = presenter.currentItem;
            }

            if (item != null) {
               item.collapseActionView();
            }
            break;
         // Any mode other than 0 calls toolbar.n().
         default:
            toolbar.n();
      }

   }
}
