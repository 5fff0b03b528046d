/*
 * Compares a server-supplied LatestVersion with the installed build, shows an update dialog, then
 * downloads and launches the new APK. showUpdate chooses among three cases: no usable version
 * info, a newer optional build, or a forced update when the installed version is below the minimum
 * build. In every case except the forced update it also stores the login Token. Accepting the
 * update calls showDownDialog, which shows the shared downloadDialog and queues an UpdateRunnable
 * on HttpUtil's thread pool. That runnable streams the file to disk on a pool thread and sends
 * progress Messages to a Handler. The Handler runs on the thread that created it, refreshes the
 * dialog, and on completion posts a notification and reveals the install button.
 */
package com.ixdalio.rx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixdalio.qx.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.network.app.LatestVersion;
import com.ixdalio.rx.network.app.Token;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateUtils {

    /**
     * Created on the first getInstance call; this single instance holds downloadDialog, so all
     * callers share one download dialog.
     */
    private static UpdateUtils instance = null;

    private UpdateUtils() {

    }

    public static UpdateUtils getInstance() {
        if (instance == null) {
            instance = new UpdateUtils();
        }
        return instance;
    }

    /**
     * hasUpdate is called once per showUpdate, before any dialog appears. cancelUpdate fires when
     * the user postpones or backs out of an optional update, or leaves a cancelable download.
     */
    public interface CheckUpdateListener {
        public void hasUpdate(boolean hasUpdate);

        public void cancelUpdate();
    }

    /**
     * Returns versionCode as a decimal string and versionName under curVersionName; if the own
     * package cannot be found, the map is returned empty.
     */
    public static Map<String, String> getCurrentVersion(Context context) {
        Map<String, String> ret = new HashMap<String, String>();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // 获取当前应用的包信息
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int currentVer = packageInfo.versionCode;
            String curVersionName = packageInfo.versionName;
            ret.put("versionCode", String.valueOf(currentVer));
            ret.put("curVersionName", curVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return ret;
    }

    /**
     * Kept across calls and created only once, in showDownDialog; showUpdate checks it so an
     * update dialog is not shown over a download dialog that is still visible.
     */
    private AlertDialog downloadDialog;

    public void showUpdate(final Context context, boolean showToast, final CheckUpdateListener listener, int version,
                           LatestVersion aVcr, final Token token) {

        // A null LatestVersion, or that exact description string, is treated as no update: the
        // listener is told false, a toast is optional and the token is saved.
        if (aVcr == null ||"un-supported ver_type".equals(aVcr.getDesc())) {// 如果无新版本
            if (listener != null) {
                listener.hasUpdate(false);
            }
            if (showToast) {
                ToastUtils.showToast(context,"已经是最新版本.");
            }
            saveToken(context,token);
            return;
        }

        if (listener != null) {
            // Example: installed version 10 with server build 12 reports true; build 10 reports
            // false and falls through to the final else branch.
            listener.hasUpdate(aVcr.getBuild() > version);
        }

        if (aVcr.getBuild() > version) {// 如果有新版本，那么显示对话框

            // 显示出更新对话框
            View view = View.inflate(context, R.layout.update_dialog_layout, null);

            Button nextButton = view.findViewById(R.id.update_next_button);
            final Button updateButton = view.findViewById(R.id.update_button);

            final TextView info1 = view.findViewById(R.id.update_dialog_forced_update_info_tv);

            TextView versionName = view.findViewById(R.id.update_dialog_vn_tv);
            versionName.setText(context.getString(R.string.update_dialog_vn_lable, "V" + aVcr.getVersion()));

            TextView tVersionCode = view.findViewById(R.id.update_dialog_vc_tv);
            tVersionCode.setText(context.getString(R.string.update_dialog_vc_lable, aVcr.getVersion()));

            TextView releaseNotes = view.findViewById(R.id.update_dialog_vi_tv);
            releaseNotes.setText(context.getString(R.string.update_dialog_vi_lable, aVcr.getDesc()));

            // Created fresh on each call, so it is never already showing at the check below;
            // whether it appears depends only on downloadDialog.
            final Dialog dialog = new Dialog(context, R.style.updateDialog);

            // Example: version 10 with min_build 11 gives a forced update. The postpone button is
            // disabled, the notice is shown, back finishes context (which must then be an
            // Activity), and the token is not saved here. With min_build 9 the dialog is optional
            // and the token is saved.
            if (aVcr.getMin_build() > version) {
                // 强制更新：禁用"下次再说"
                nextButton.setEnabled(false);
                info1.setVisibility(View.VISIBLE);

                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ((Activity) context).finish();
                        }
                        // Returning false lets the dialog also process the back key after the
                        // activity has been told to finish.
                        return false;
                    }

                });

            } else {
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (listener != null) {
                                listener.cancelUpdate();
                            }
                        }
                        // Not consuming the key lets the dialog handle back as usual after the
                        // listener is notified.
                        return false;
                    }
                });

                saveToken(context,token);

            }

            if (!dialog.isShowing() && (downloadDialog == null || !downloadDialog.isShowing())) {
                dialog.show();
            }

            dialog.setContentView(view);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cancelUpdate();
                    }

                    dialog.dismiss();
                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // nextButton.isEnabled() becomes canCancel. It is false for a forced update,
                    // because the button was disabled above, so the download dialog then hides its
                    // background button and swallows back.
                    showDownDialog(context, aVcr.getDownload_url(), nextButton.isEnabled(), listener);
                    dialog.dismiss();
                }
            });

        } else {
            if (showToast) {
                ToastUtils.showToast(context,"已经是最新版本.");
            }
            saveToken(context,token);
        }
    }

    /**
     * Only a non-null token is stored. The old one is removed, and the new one is set on
     * RxApplication and stamped with the current epoch milliseconds before it is serialized to
     * preferences.
     */
    private void saveToken(final Context context, final Token token) {
        PreferenceUtils preferenceUtils = new PreferenceUtils(context);
        if(token !=null){
            preferenceUtils.delToken();
            RxApplication.setToken(token);
            token.setSavetime(new Date().getTime());
            preferenceUtils.saveToken(token);
        }
    }

    private void showDownDialog(final Context context, String apkUrl, boolean canCancel,
                                final CheckUpdateListener listener) {

        // 显示出下载对话框
        View view = View.inflate(context, R.layout.update_dialog, null);

        final ProgressBar updateProgressBar = view.findViewById(R.id.update_dialog_pb);
        final TextView updateProgressTv = view.findViewById(R.id.update_dialog_pb_tv);
        Button buttonUpdateBack = view.findViewById(R.id.update_dialog_background_btn);
        final Button btnUpdateInstall = view.findViewById(R.id.update_dialog_install_btn);

        // The tag carries canCancel so the Handler and onDownloadFailed can read it later from the
        // dialog's views, after this method has returned.
        btnUpdateInstall.setTag(canCancel);

        btnUpdateInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same DirUtils.appFileDir path that UpdateRunnable writes to, so this
                // button installs whatever the last download left there.
                File file = new File(DirUtils.appFileDir, "ixdalio.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {//判断版本是否在7.0以上
                    uri = FileProvider.getUriForFile(context, authority, file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        });

        // Built once and reused by later calls; each call replaces its content view and key
        // listener.
        if (downloadDialog == null) {
            downloadDialog = new AlertDialog.Builder(context).create();
        }

        // Non-cancelable, so neither back nor a touch outside closes it; only the buttons below or
        // the Handler's completion step change that.
        downloadDialog.setCancelable(false);

        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }

        downloadDialog.setContentView(view);

        if (canCancel) {// 可以后台，可以取消
            buttonUpdateBack.setVisibility(View.VISIBLE);
            buttonUpdateBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cancelUpdate();
                    }
                    downloadDialog.dismiss();
                }
            });

            // Because the dialog is non-cancelable, back here only notifies the listener and does
            // not close the dialog.
            downloadDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) {
                            listener.cancelUpdate();
                        }
                    }
                    return false;
                }
            });
        } else {// 不可以取消
            // Consuming back keeps a forced download on screen.
            downloadDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }


        // start downloading
        HttpUtil.getThreadPoolExecutor().execute(new UpdateRunnable(context, apkUrl, updateProgressBar, updateProgressTv));

    }

    /**
     * Must equal the authority of a FileProvider registered for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String authority = "com.ixdalio.app.zyjnts.lu.jinan.fileprovider";

    /**
     * An inner class, not static, so both the Handler and onDownloadFailed can read the enclosing
     * singleton's downloadDialog.
     */
    private class UpdateRunnable implements Runnable {

        String downloadUrl;
        ProgressBar updateProgressBar;
        TextView updateProgressTv;
        Context context;
        File updateFile;
        File updateDir;

        UpdateRunnable(Context context, String downloadUrl, ProgressBar updateProgressBar, TextView updateProgressTv) {
            this.downloadUrl = downloadUrl;
            this.updateProgressBar = updateProgressBar;
            this.updateProgressTv = updateProgressTv;
            this.context = context;
            this.updateDir = DirUtils.appFileDir;
            this.updateFile = new File(updateDir, "ixdalio.apk");
        }

        /**
         * Handler(Callback) binds to the Looper of the thread that constructs the runnable, the
         * one showing the dialog. Its callbacks can therefore touch views while run() executes on
         * a pool thread.
         */
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (updateProgressBar != null) {
                    // arg1 is the number of bytes received so far and arg2 is the total from
                    // Content-Length, both cut to int.
                    updateProgressBar.setProgress((int) msg.arg1);
                    updateProgressBar.setMax((int) msg.arg2);
                }
                if (updateProgressTv != null) {
                    updateProgressTv.setText(msg.obj.toString());
                }
                // Completion is detected when received bytes equal Content-Length; a 10,000-byte
                // file triggers it on the message reporting 10000/10000. If the server sends no
                // length, getContentLength is -1 and this branch never runs.
                if (msg.arg1 == msg.arg2) {// 完成
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(R.mipmap.ic_launcher).setTicker(context.getString(R.string.downapk_finished_notify))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.downapk_finished_notify)).setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_ALL) // must requires
                            // VIBRATE
                            // permission
                            .setAutoCancel(true);
                    // From Android 8 a notification needs a channel, so channel "1" is registered
                    // and set on the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("1", "通知",
                                NotificationManager.IMPORTANCE_HIGH);
                        if (manager != null) {
                            manager.createNotificationChannel(channel);
                        }
                        builder.setChannelId("1");
                    }

                    Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {//判断版本是否在7.0以上
                        uri = FileProvider.getUriForFile(context, authority, updateFile);
                        installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(updateFile);
                    }
                    installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // FLAG_IMMUTABLE or FLAG_MUTABLE is required for PendingIntents from API 31;
                    // tapping the notification opens the installer for the downloaded file.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, installApkIntent, PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pendingIntent);

                    Notification notification = builder.build();

                    if (manager != null) {
                        // Uses the fixed id 0, so a later completed download replaces this
                        // notification.
                        manager.notify(0, notification);
                    }
                    // The dialog may already be gone if the user sent the download to the
                    // background; if it is still showing, the install button replaces the
                    // background button.
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        Button updateButton = downloadDialog.findViewById(R.id.update_dialog_install_btn);
                        updateButton.setVisibility(View.VISIBLE);
                        downloadDialog.findViewById(R.id.update_dialog_background_btn).setVisibility(View.GONE);
                        // Reads the tag set in showDownDialog; for an optional update, the
                        // finished dialog becomes cancelable again.
                        if ((Boolean) updateButton.getTag()) {
                            downloadDialog.setCancelable(true);
                        }
                    }
                }
                return true;
            }

        });

        public void run() {
            URL url;
            HttpURLConnection urlcon = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // The directory and an empty file are created first; the stream opened below then
                // overwrites the file rather than appending.
                if (!updateDir.exists()) {// 如果更新目录不存在
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                url = new URL(downloadUrl);
                urlcon = (HttpURLConnection) url.openConnection();
                urlcon.setRequestProperty("User-Agent", "PacificHttpClient");
                // Allows 10 s to connect and 20 s per read; a stall beyond these throws
                // SocketTimeoutException and reaches onDownloadFailed.
                urlcon.setConnectTimeout(10000);
                urlcon.setReadTimeout(20000);

                // Reading the length opens the connection; -1 means the server gave no length.
                long contentLength = urlcon.getContentLength();
                // 404 check
                if (urlcon.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    // A 404 is turned into an exception so it reaches the same onDownloadFailed
                    // path as I/O errors; other error statuses fail in getInputStream.
                    throw new Exception("fail!");
                }
                inputStream = urlcon.getInputStream();
                outputStream = new FileOutputStream(updateFile, false);
                byte[] buff = new byte[4096];
                long completeSize = 0;
                int length = 0;
                // Each read of up to 4096 bytes sends one progress Message; read returns -1 at end
                // of stream, which ends the loop.
                while ((length = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, length);
                    completeSize += length;

                    // A new Message is built for each chunk, because a sent Message belongs to the
                    // queue and cannot be reused.
                    Message msg = new Message();
                    msg.arg1 = (int) completeSize;
                    msg.arg2 = (int) contentLength;
                    msg.obj = completeSize + "/" + contentLength;
                    handler.sendMessage(msg);

                }

                // After the last byte, this pool thread also starts the installer directly, in
                // addition to the notification the Handler posts.
                Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {//判断版本是否在7.0以上
                    uri = FileProvider.getUriForFile(context, authority, updateFile);
                    installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(updateFile);
                }
                installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(installApkIntent);
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                onDownloadFailed();
            } finally {
                // Runs on both success and failure: the connection is released and both streams
                // are closed, and any close error is only logged.
                if (urlcon != null) {
                    urlcon.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Posts to the Handler so the dialog is touched on its own thread, even though the failure
         * happened on the pool thread.
         */
        private void onDownloadFailed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (updateProgressTv != null) {
                        updateProgressTv.setText("下载失败，请稍后重试");
                    }
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        Object canCancel = downloadDialog.findViewById(R.id.update_dialog_install_btn).getTag();
                        // A missing or false tag means a forced update. Back is then allowed to
                        // close the dialog and finish the Activity, but only when context is an
                        // Activity, and the key is consumed in that case.
                        if (!Boolean.TRUE.equals(canCancel)) {
                            downloadDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && context instanceof Activity) {
                                        dialog.dismiss();
                                        ((Activity) context).finish();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

}
