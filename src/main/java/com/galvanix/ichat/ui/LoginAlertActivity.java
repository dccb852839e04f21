// PLACEHOLDER (owned by H9)
package com.galvanix.ichat.ui;

import android.app.Activity;

public class LoginAlertActivity extends Activity {
}
