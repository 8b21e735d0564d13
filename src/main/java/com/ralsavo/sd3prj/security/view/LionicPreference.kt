/*
 * A settings row that uses its own layout, putting a summary text and an action button on screen
 * from three properties each time the row is bound.
 */
package com.ralsavo.sd3prj.security.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.ralsavo.sd3prj.antivirus.free.R

class LionicPreference: Preference {
    /**
     * All three are read only in onBindViewHolder, so a change shows the next time the row is
     * bound.
     */
    var summaryText: String? = null
    var buttonText: String? = null
    var buttonClickListener: View.OnClickListener? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutResource = R.layout.view_account_item
    }

    /**
     * super is not called, so the default title binding is skipped; the casts throw if the layout
     * lacks tv_summary or b_action.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        val summaryTextView = holder.findViewById(R.id.tv_summary) as TextView
        summaryTextView.text = summaryText
        val buttonView = holder.findViewById(R.id.b_action) as Button
        buttonView.text = buttonText
        buttonView.setOnClickListener(buttonClickListener)
    }
}
