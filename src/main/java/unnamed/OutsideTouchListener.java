/*
 * Touch listener for a dialog's view that lets touches inside the content area pass through and
 * re-dispatches touches elsewhere to the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
   public final Dialog dialog;
   public final int left;
   public final int top;
   public final int touchSlop;

   /**
    * The window rectangle's left and top offset the content view's position when the content
    * bounds are rebuilt on each touch.
    */
   public OutsideTouchListener(Dialog dialog, Rect window) {
      this.dialog = dialog;
      this.left = window.left;
      this.top = window.top;
      this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      View crafted = v.findViewById(android.R.id.content);
      // Window left 100 and top 50 with content at (0, 24) sized 300 by 400 give bounds (100, 74)
      // to (400, 474).
      int left = this.left + crafted.getLeft();
      int right = left + crafted.getWidth();
      int top = this.top + crafted.getTop();
      int bottom = top + crafted.getHeight();
      RectF content = new RectF((float)left, (float)top, (float)right, (float)bottom);
      boolean handled;
      if (content.contains(event.getX(), event.getY())) {
         // Returning false leaves inside touches to normal view handling.
         handled = false;
      } else {
         // forward touches outside the content to the dialog as outside events
         MotionEvent crossWindowEvent = MotionEvent.obtain(event);
         if (event.getAction() == 1) {
            crossWindowEvent.setAction(4);
         }

         // Below API 28 the action is forced to 0 and the point moved one pixel past the slop on
         // both axes; a slop of 16 gives (-17, -17).
         if (Build.VERSION.SDK_INT < 28) {
            crossWindowEvent.setAction(0);
            float out = -((float)this.touchSlop) - 1.0F;
            crossWindowEvent.setLocation(out, out);
         }

         v.performClick();
         handled = this.dialog.onTouchEvent(crossWindowEvent);
      }

      return handled;
   }
}
