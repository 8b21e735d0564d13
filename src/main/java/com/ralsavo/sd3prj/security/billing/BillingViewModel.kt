package com.ralsavo.sd3prj.security.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The billing ViewModel of FirstActivity's premium branch; the activity only creates it.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application)
