/*
 * Runs when the lock update task finishes and applies the opposite of the bind-time lock state to
 * the model and to the row's lock and schedule icons.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;

class AppLockToggledCallback extends CompletionCallback {
    final AppLockIconClickListener owner;

    AppLockToggledCallback(AppLockIconClickListener owner) {
        this.owner = owner;
    }

    @Override
    void onComplete() {
        owner.info.setLock(!owner.lock);

        owner.viewHolder.lockIcon.setImageResource((!owner.lock) ? R.mipmap.ic_lock : R.mipmap.ic_unlock);
        owner.viewHolder.scheduleIcon.setVisibility((!owner.lock) ? View.VISIBLE : View.INVISIBLE);
        // Rebinding the row installs new listeners that capture the flipped state, so a second tap
        // toggles back.
        owner.adapter.fragment.adapter.notifyItemChanged(owner.viewHolder.getAdapterPosition());
    }
}
