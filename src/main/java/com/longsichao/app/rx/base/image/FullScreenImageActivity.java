/*
 * Activity built in code: one black, full-size ImageView that fits the picture. BaseImage loads
 * the picture from the url extra with no placeholder and no listener, and a tap finishes the
 * activity.
 */
package com.longsichao.app.rx.base.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows one picture on a black screen; a tap closes it. */
public class FullScreenImageActivity extends AppCompatActivity {

    private static final String KEY_URL = "url";

    public static void openFullScreenImage(Context context, String url) {
        Intent intent = new Intent(context, FullScreenImageActivity.class).putExtra(KEY_URL, url);
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or the framework rejects the call.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        // Placeholder 0 leaves the view empty until the picture arrives. A missing extra is null,
        // which BaseImage reports as no picture.
        BaseImage.showImage(image, getIntent().getStringExtra(KEY_URL), 0, null);
    }
}
