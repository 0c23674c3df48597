// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves.
// One share: what to share (text, a web page or an image) and where. open() shows the share board
// (a plain dialog listing the platforms); picking one goes to the board listener if one is set,
// otherwise it shares there. share() sends nothing (no platform app is reached): it reports the
// start and then that error to the share listener, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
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

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].showWord;
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA picked = displayList[which];
                if (boardListener != null) {
                    boardListener.onclick(new SnsPlatform(picked), picked);
                } else {
                    setPlatform(picked).share();
                }
            }
        }).show();
    }

    public void share() {
        final SHARE_MEDIA media = platform;
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(media);
                listener.onError(media, new IllegalStateException("no " + media + " app to share to"));
            }
        });
    }
}
