/*
 * Stand-in for the QR scanner screen (com.google.zxing.activity.CaptureActivity): the camera is a
 * device that cannot be had here. In its place a plain screen takes the code a camera would read in
 * one text field; 确定 returns it with RESULT_OK as the result Intent's "result" extra, back returns
 * RESULT_CANCELED. It does nothing else.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = new EditText(this);
        code.setHint("扫描到的码");
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString().trim()));
                finish();
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(code);
        screen.addView(confirm);
        setContentView(screen);
    }
}
