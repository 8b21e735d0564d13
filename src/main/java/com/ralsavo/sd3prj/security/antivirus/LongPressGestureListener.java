package com.ralsavo.sd3prj.security.antivirus;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Feeds RecyclerTouchListener with taps and reports long presses on a child view.
 */
class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
    final RecyclerTouchListener owner;
    final RecyclerView recyclerView;
    final RecyclerTouchListener.RecyclerClickListener listener;

    LongPressGestureListener(RecyclerTouchListener owner,
                             RecyclerView recyclerView,
                             RecyclerTouchListener.RecyclerClickListener listener) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A long press over empty space, or with no listener, is ignored.
        if (child != null && listener != null) {
            listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
        }
    }
}
