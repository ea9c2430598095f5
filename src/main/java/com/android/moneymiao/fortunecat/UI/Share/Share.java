/*
 * Shares a title, text, link and the app icon to one chosen social platform through Umeng's
 * ShareAction, then shows a short toast naming the platform and whether the share worked, failed
 * or was cancelled.
 */
package com.android.moneymiao.fortunecat.UI.Share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class Share {
    public static void Shareto(final Activity activity, SHARE_MEDIA platform, String shareTitle, String shareContent, String shareUrl ) {

        // The callbacks toast on the passed activity, so the listener keeps a reference to it
        // until the share ends.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };
        new ShareAction(activity)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .withTitle(shareTitle)
                .withText(shareContent)
                .withTargetUrl(shareUrl)
                .withMedia(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon)))
                .share();
    }
}
