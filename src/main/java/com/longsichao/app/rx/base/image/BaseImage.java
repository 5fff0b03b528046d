/*
 * Every display call goes through into, which tags the view with the requested URL, sets the
 * placeholder and asks load for the bitmap. load answers at once for an empty URL or a cache hit.
 * Otherwise it reads the picture on a three-thread pool, caches it on success and posts the result
 * to the main looper. The result is applied only if the view's tag still holds the same URL, so a
 * view reused for another picture keeps the newer one. show4ImageBase uses load directly. Picking
 * an avatar adds a headless PickFragment that copies the chosen picture and then removes itself.
 */
package com.longsichao.app.rx.base.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdalio.qx.R;
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.ixdalio.rx.utils.HttpUtil;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Image helper: loads a picture from an http(s) URL or a local path off the main thread, keeps a
 * small memory cache and puts the bitmap into the view on the main thread. A view shows the last
 * URL asked for it (its tag), and its placeholder until the picture is there.
 */
public class BaseImage {

    /**
     * Called after each load attempt, with null when nothing could be loaded. On a cache hit or an
     * empty URL it runs synchronously on the caller's thread.
     */
    public interface Listener {
        void success(Bitmap bitmap);
    }

    private interface Loaded {
        void loaded(@Nullable Bitmap bitmap);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    /**
     * Capacity is 8 MiB counted in bitmap bytes through sizeOf; e.g. a 1000 by 1000 bitmap at 4
     * bytes per pixel takes 4,000,000 bytes, so two fit.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static void load(final String url, final Loaded callback) {
        // A null or empty URL reports null on the caller's thread without using the pool.
        if (TextUtils.isEmpty(url)) {
            callback.loaded(null);
            return;
        }
        // Cache hits also answer before load returns, so into can apply the bitmap within the same
        // call.
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            callback.loaded(cached);
            return;
        }
        POOL.execute(() -> {
            Bitmap bitmap = null;
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // try-with-resources closes the response. A non-success status or a null body
                    // leaves bitmap null.
                    try (Response response = HttpUtil.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                        ResponseBody body = response.body();
                        if (response.isSuccessful() && body != null) {
                            byte[] bytes = body.bytes();
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
                }
            } catch (Exception ignored) {
            }
            // Only decoded bitmaps are cached, so a URL that failed is tried again on the next
            // request.
            if (bitmap != null) CACHE.put(url, bitmap);
            final Bitmap result = bitmap;
            // The result is posted to the main looper because the callbacks set images on views.
            MAIN.post(() -> callback.loaded(result));
        });
    }

    private static void into(final ImageView view, final String url, int placeholder, final boolean round,
                             @Nullable final Listener listener) {
        if (view == null) return;
        // The tag is set before loading, so a later request for the same view makes this one's
        // result stale.
        view.setTag(R.id.base_image_url, url);
        // Placeholder 0 leaves whatever the view shows now.
        if (placeholder != 0) view.setImageResource(placeholder);
        load(url, bitmap -> {
            // A stale result is dropped entirely, and its listener is not called either.
            if (!TextUtils.equals(url, (String) view.getTag(R.id.base_image_url))) return;
            if (bitmap != null) {
                if (round) {
                    // A round request wraps the bitmap in a circular drawable instead of clipping
                    // the view.
                    RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                    d.setCircular(true);
                    view.setImageDrawable(d);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
            // The listener also runs when the bitmap is null, so it has to handle failure.
            if (listener != null) listener.success(bitmap);
        });
    }

    public static void showImage(String url, ImageView view) {
        into(view, url, R.drawable.default_null, false, null);
    }

    public static void showImage(ImageView view, String url, int placeholder, Listener listener) {
        into(view, url, placeholder, false, listener);
    }

    public static void showRoundImage(String url, ImageView view) {
        into(view, url, R.drawable.default_null, true, null);
    }

    public static void setAvatar(String url, ImageView view) {
        into(view, url, R.drawable.user_default_avatar, false, null);
    }

    /** Loads the picture for a VirtualView image. */
    public static void show4ImageBase(Context context, String url, final ImageLoader.Listener listener) {
        // There is no view or tag check here; the VirtualView listener hears either success with
        // the bitmap or failure.
        load(url, bitmap -> {
            if (bitmap != null) listener.onImageLoadSuccess(bitmap);
            else listener.onImageLoadFailed();
        });
    }

    /** Lets the user pick one picture; it is copied into the cache dir and its path handed back. */
    public static void openGalleryForAvatar(Context context, OnImageResultListener listener) {
        // Only a FragmentActivity can host the picker fragment; other contexts return with nothing
        // shown and the listener not called.
        if (!(context instanceof FragmentActivity)) return;
        PickFragment fragment = new PickFragment();
        fragment.listener = listener;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "pick_image").commitAllowingStateLoss();
    }

    /** Headless fragment that starts the system picker and receives its result. */
    public static class PickFragment extends Fragment {
        /**
         * onActivityResult ignores results with any other request code.
         */
        private static final int REQUEST_PICK = 7301;
        OnImageResultListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Starting the picker only on first creation keeps a recreated fragment from opening a
            // second picker.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) return;
            // The listener gets an empty list on cancel, a missing Uri or a failed copy, and one
            // path otherwise.
            List<String> result = new ArrayList<>();
            Uri uri = data == null ? null : data.getData();
            if (resultCode == Activity.RESULT_OK && uri != null) {
                // Appending the current time in milliseconds keeps each pick in its own file.
                File file = new File(requireContext().getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    // Copies in 8 KiB chunks until read returns 0 or less. A null stream skips the
                    // loop, and the path of the empty file is still added.
                    byte[] buf = new byte[8192];
                    int n;
                    while (in != null && (n = in.read(buf)) > 0) out.write(buf, 0, n);
                    result.add(file.getAbsolutePath());
                } catch (Exception ignored) {
                }
            }
            if (listener != null) listener.OnImageResult(Collections.unmodifiableList(result));
            // The fragment removes itself after reporting, so each pick adds and removes exactly
            // one fragment.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
