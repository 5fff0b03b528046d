// Stand-in for the TBS SDK's TbsReaderView (com.tencent.tbs:tbssdk): the document reader view. The served SDK's reader
// core is fetched from its maker's server at run time; this one shows the text of a plain-text (.txt) file and the
// name of any other file, in a scrolling text view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object arg1, Object arg2);
    }

    private final TextView text;

    /** The stand-in reports no reader actions to callback. */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Every file type can be opened: text files show their text, others their name. */
    public boolean preOpen(String fileType, boolean isTemp) {
        return true;
    }

    /** Shows the file at the bundle's "filePath". */
    public void openFile(Bundle params) {
        File file = new File(params.getString("filePath", ""));
        if (file.getName().toLowerCase().endsWith(".txt")) {
            try {
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                return;
            } catch (IOException e) {
                // unreadable: its name is shown instead
            }
        }
        text.setText(file.getName());
    }

    /** Ends the display: the shown text is dropped. */
    public void onStop() {
        text.setText("");
    }
}
