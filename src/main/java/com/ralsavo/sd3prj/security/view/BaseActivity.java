package com.ralsavo.sd3prj.security.view;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the Kotlin version's screens (FirstActivity, FileDeleteActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
