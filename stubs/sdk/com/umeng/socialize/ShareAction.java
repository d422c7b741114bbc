// Stand-in for Umeng socialize's ShareAction: no platform client is reached; share() answers the listener's onResult
// (success) on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text, targetUrl, title;
    private UMImage media;

    /**
     * The activity is dropped here, whereas the real ShareAction keeps it and opens the chosen
     * platform's share screen from it.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        Log.d("UmengStandIn", "share to " + platform + ": " + title + " / " + text + " / " + targetUrl
                + " / " + (media == null ? null : media.toUrl()));
        if (callback != null) {
            final UMShareListener listener = callback;
            final SHARE_MEDIA p = platform;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(p);
                }
            });
        }
    }
}
