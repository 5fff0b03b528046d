// Stand-in for Umeng share's ShareAction: open() shows a share board of the display list, share() hands the page to Android's share sheet (ACTION_SEND chooser) and reports to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Shows the share board; the tapped platform goes to the board listener. */
    public void open() {
        final SHARE_MEDIA[] list = displayList;
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) names[i] = list[i].getShowWord();
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, (dialog, which) -> {
                    SHARE_MEDIA media = list[which];
                    if (boardListener != null) boardListener.onclick(new SnsPlatform(media), media);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Sends the page's title, description and URL through the system share sheet. */
    public void share() {
        SHARE_MEDIA media = platform;
        if (callback != null) callback.onStart(media);
        StringBuilder text = new StringBuilder();
        String subject = null;
        if (web != null) {
            subject = web.getTitle();
            if (!TextUtils.isEmpty(web.getDescription())) text.append(web.getDescription()).append('\n');
            text.append(web.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
        String title = "分享到" + (media == null ? "" : media.getShowWord());
        try {
            // The set platform only names the chooser, and the page's thumbnail is dropped; any
            // installed app may take the text, where Umeng shares straight to that platform's own
            // client.
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onError(media, new Throwable("2008 没有可分享的应用", e));
            return;
        }
        // Reported as soon as the chooser opens, whether or not anything was sent, so onCancel
        // never comes; Umeng reports the outcome when the platform's app returns.
        if (callback != null) callback.onResult(media);
    }
}
