// Stand-in for the scankit module's camera scan screen (a device): the code's text is typed in and handed to ScanResult.
package com.ixdalio.scankit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScanActivity extends Activity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(this);
        tip.setText("请输入二维码内容");
        input = new EditText(this);
        input.setId(android.R.id.input);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(v -> submit());
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        root.addView(tip);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
    }

    /** Like a camera read: an empty field reads nothing; a code closes the screen and goes to the ScanResult. */
    private void submit() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        finish();
        ScanKit.deliver(text);
    }
}
