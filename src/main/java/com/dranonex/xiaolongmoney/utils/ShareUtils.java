/*
 * WeChat shares build a WXMediaMessage, attach a 150 by 150 thumbnail when the source bitmap
 * decodes, and go through sendToWx. sendToWx registers the app id, stops with a toast when WeChat
 * is missing, and picks chat or Moments from toChat. QQ and Qzone shares fill a Bundle with the
 * req_type and the fields for that share type. They pass it to the given Tencent instance together
 * with the caller's listener, which receives the outcome.
 */
package com.dranonex.xiaolongmoney.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dranonex.xiaolongmoney.app.App;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Link and image shares: WeChat chat / Moments through the WeChat open SDK, QQ / Qzone through
 * the Tencent SDK (share bundle keys as the QQ SDK names them).
 */
public class ShareUtils {
    /**
     * Thumbnails are scaled to this square size regardless of the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * The image-text type serves both Qzone shares, the image one and the link one.
     */
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final int QQ_TYPE_IMAGE = 5;
    private static final int QZONE_TYPE_IMAGE_TEXT = 1;

    public static void shareWeixin_Url(Context context, String url, String title, String description,
                                       boolean toChat, int thumbDrawableRes) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        setThumb(msg, BitmapFactory.decodeResource(context.getResources(), thumbDrawableRes));
        sendToWx(context, "webpage", msg, toChat);
    }

    public static void shareImg2Wx(Context context, String imagePath, boolean toChat) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage(image);
        // The thumbnail is decoded from the same file; if decoding fails, the message is sent
        // without one.
        setThumb(msg, BitmapFactory.decodeFile(imagePath));
        sendToWx(context, "img", msg, toChat);
    }

    public static void shareImgQQ(Tencent tencent, Activity activity, String imagePath, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", QQ_TYPE_IMAGE);
        params.putString("imageLocalUrl", imagePath);
        tencent.shareToQQ(activity, params, listener);
    }

    public static void shareImgQzone(Tencent tencent, Activity activity, String imagePath, String url,
                                     IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", QZONE_TYPE_IMAGE_TEXT);
        params.putString("targetUrl", url);
        // Qzone takes its images as a list, so the single path is wrapped in a one-item list.
        params.putStringArrayList("imageUrl", list(imagePath));
        tencent.shareToQzone(activity, params, listener);
    }

    public static void shareUrlQQ(Tencent tencent, Activity activity, String title, String summary, String url,
                                  IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", QQ_TYPE_DEFAULT);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        tencent.shareToQQ(activity, params, listener);
    }

    public static void shareUrlQzone(Tencent tencent, Activity activity, String title, String summary, String url,
                                     IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", QZONE_TYPE_IMAGE_TEXT);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        tencent.shareToQzone(activity, params, listener);
    }

    private static ArrayList<String> list(String item) {
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static void setThumb(WXMediaMessage msg, Bitmap bitmap) {
        if (bitmap != null) {
            // createScaledBitmap stretches the bitmap to 150 by 150 with filtering on.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
    }

    private static void sendToWx(Context context, String type, WXMediaMessage msg, boolean toChat) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, App.APP_ID);
        // Registering on every send means no earlier setup of the WeChat API is needed.
        api.registerApp(App.APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast_S(context, "您还没有安装微信");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus the current milliseconds gives each request its own transaction id,
        // such as "img" followed by the time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // toChat true sends to a chat, false to Moments.
        req.scene = toChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
