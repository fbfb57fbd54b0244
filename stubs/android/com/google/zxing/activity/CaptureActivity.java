/*
 * Stand-in for the QR scanner screen (com.google.zxing.activity.CaptureActivity), a camera device
 * that cannot be had here: it finishes at once with RESULT_CANCELED, as a user backing out of the
 * scan would.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
