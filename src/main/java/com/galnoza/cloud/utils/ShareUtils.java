/*
 * Sends content from an activity to WeChat chats, the timeline and favorites through the OpenSDK,
 * and can also hand an image file to WeChat's own share screens, open the system share sheet for a
 * file, request WeChat sign-in authorization, open the SMS composer, and turn a bitmap into
 * thumbnail bytes. The three scene share methods create and register one static API handle on
 * first use, which requestWXAuth also uses. They build a webpage message from the link, title and
 * description, and attach a thumbnail. When the image argument starts with http: or https:, Glide
 * fetches it asynchronously and the request is sent from its callback, guarded by the static
 * isFirstLoad flag. Otherwise the image is decoded from Base64 on the calling thread and the
 * request goes out at once; every thumbnail passes through bitmapToBytes.
 */
package com.galnoza.cloud.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 分享工具类
 */
public class ShareUtils {
    /**
     * One handle serves all four methods that call sendReq. It is created from whichever activity
     * reaches one of them first, and later calls reuse it whatever activity they pass.
     */
    private static IWXAPI iwxapi;

    /**
     * 分享信息到微信好友
     *
     * @param activity    当前Activity实例
     * @param url         分享链接
     * @param shareTitle  分享标题
     * @param description 分享描述
     * @param imgBase64   分享图片Base64
     */
    public static void shareToWXSceneFriend(final Activity activity, final String url, final String shareTitle, final String description, final String imgBase64) {
        // Creation and registerApp run together and only while the handle is null, so the app id
        // is registered once, before the first sendReq, and not again.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
            iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        }

        // The webpage object stays the media object of mWxMediaMessage unless the text branch
        // below swaps it out. An empty url leaves webpageUrl unset. The synchronous path then
        // sends an image or text message instead, but the Glide callbacks still send this card
        // when a title or description is present.
        final WXWebpageObject webpageObject = new WXWebpageObject();
        if (!TextUtils.isEmpty(url)) {
            webpageObject.webpageUrl = url;
        }
        final WXMediaMessage mWxMediaMessage = new WXMediaMessage(webpageObject);
        if (!TextUtils.isEmpty(shareTitle)) {
            mWxMediaMessage.title = shareTitle;
        }
        if (!TextUtils.isEmpty(description)) {
            mWxMediaMessage.description = description;
        }
        if (!TextUtils.isEmpty(imgBase64)) {
            // Only these two prefixes mean a link to fetch. Any other non-empty value is treated
            // as Base64 image data and decoded on the calling thread further down.
            if (imgBase64.startsWith("http:") || imgBase64.startsWith("https:")) {
                // The flag is static and shared by every Glide share method. It is set just before
                // each load, and the first callback clears it, so each call sends at most one
                // request. A later share call sets it again before this load reports back. Glide
                // decodes any image to a bitmap here, a GIF to its first frame.
                isFirstLoad = true;
                // A SimpleTarget built without a size asks Glide for the image at its original
                // size. DiskCacheStrategy.ALL keeps both the fetched data and the decoded result
                // on disk, so sharing the same link again can skip the download. The callbacks
                // capture the final parameters and mWxMediaMessage and finish the share after this
                // method has returned.
                Glide.with(activity).asBitmap().load(imgBase64).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            // If there is no link, title or description, nothing is left worth
                            // sending, so only a toast appears. Otherwise the card goes out
                            // without a thumbnail and the toast then reports the missing image.
                            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description)) {
                                ToastUtils.showShortToast("获取分享图片失败");
                            } else if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
                                ToastUtils.showToast("分享的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
                            } else {
                                //微信分享请求
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The transaction id is the current millisecond count as text, so
                                // two requests made in the same millisecond carry the same id.
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = mWxMediaMessage;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                iwxapi.sendReq(req);
                                ToastUtils.showShortToast("获取分享图片失败");
                            }
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap sourceBitmap, Transition<? super Bitmap> transition) {
                        if (isFirstLoad) {
                            isFirstLoad = false;

                            // With only an image given, the picture itself is shared as an image
                            // message that points at a cached file. With any text or link, the
                            // picture only becomes the card's thumbnail.
                            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description)) {
                                // imgBase64 holds a link here, since this callback only exists for
                                // values starting with http: or https:.
                                String fileName = imgBase64;
                                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                File file = new File(AppUtils.getDiskCacheDir(activity), fileName);
                                // A file already present under that name is reused as it is and
                                // not written again.
                                if (!file.exists()) {
                                    ImageUtils.saveBitmap(sourceBitmap, file.getAbsolutePath());
                                }
                                //初始化一个WXImageObject对象
                                WXImageObject imgObj = new WXImageObject();
                                //设置图片的绝对路径
                                imgObj.setImagePath(file.getAbsolutePath());
                                //用WXImageObject对象初始化一个WXMediaMessage对象
                                WXMediaMessage msg = new WXMediaMessage();
                                // This message is built fresh, so it carries no title or
                                // description, only the image path and the thumbnail.
                                msg.mediaObject = imgObj;

                                //设置缩略图
                                if (sourceBitmap != null) {
                                    // The 120x150 scale feeds bitmapToBytes, which keeps the
                                    // top-left square of the shorter side: 120x120, so the bottom
                                    // 30 rows are dropped. Passing true recycles thumbBmp once its
                                    // pixels are drawn.
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(sourceBitmap, 120, 150, true);
                                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                                }


                                //微信分享请求
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                iwxapi.sendReq(req);
                            } else {
                                if (sourceBitmap != null) {
                                    // A 100x100 scale is already square, so bitmapToBytes keeps
                                    // the whole scaled image.
                                    Bitmap outBitmap = Bitmap.createScaledBitmap(sourceBitmap, 100, 100, true);
                                    //设置缩略图
                                    mWxMediaMessage.thumbData = bitmapToBytes(outBitmap, true);
                                }

                                if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
                                    ToastUtils.showToast("分享的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
                                } else {
                                    //微信分享请求
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = mWxMediaMessage;
                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                    iwxapi.sendReq(req);
                                }
                            }
                        }
                    }
                });
                // The request is sent from the Glide callback, so the method must stop here.
                // Running on would send a second request without a thumbnail.
                return;
            } else {
                // A null result means the text did not decode to an image; the card is then sent
                // with no thumbnail.
                Bitmap bitmap = AppUtils.base64ToBitmap(imgBase64);
                if (bitmap != null) {
                    Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    //设置缩略图
                    mWxMediaMessage.thumbData = bitmapToBytes(outBitmap, true);
                }
            }
        }

        // All four empty is the one case that sends nothing and only shows a toast. A non-empty
        // imgBase64 that failed to decode still counts as given here.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
            ToastUtils.showToast("分享的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
        } else {
            // With no link, an image message is sent instead of a webpage card. It reuses the
            // 100x100 thumbnail built above, which may be null. With no image either, the title
            // (or the description) is sent as a text message.
            if (TextUtils.isEmpty(url)) {
                // The data is decoded a second time, apart from the thumbnail decode above. A null
                // result selects the text message.
                Bitmap bitmap = AppUtils.base64ToBitmap(imgBase64);
                //发送图片
                WXMediaMessage msg = bitmap == null ? mWxMediaMessage : new WXMediaMessage();
                // When the data decodes, a fresh message carries the image, and the title and
                // description are left behind. When it does not, mWxMediaMessage itself is reused
                // with its webpage object replaced by text. For example, title Hi with description
                // More sends Hi, and an empty title sends More.
                msg.mediaObject = bitmap == null ? new WXTextObject(TextUtils.isEmpty(shareTitle) ? description : shareTitle) : new WXImageObject(bitmap);
                // In the image case this carries over the 100x100 thumbnail built from the same
                // Base64 data. In the text case msg already is mWxMediaMessage.
                msg.thumbData = mWxMediaMessage.thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Unlike the other requests, this id puts the img prefix before the millisecond
                // count.
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                //微信分享请求
                iwxapi.sendReq(req);
            } else {
                //微信分享请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // With a link present, the webpage card is sent as built, with whatever thumbnail
                // the Base64 step produced.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = mWxMediaMessage;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                iwxapi.sendReq(req);
            }
        }
    }

    //标志是否是第一次加载
    private static boolean isFirstLoad;

    /**
     * 分享到微信朋友圈
     *
     * @param activity    当前Activity实例
     * @param url         分享链接
     * @param shareTitle  分享标题
     * @param description 分享描述
     * @param imgBase64   分享图片Base64
     */
    public static void shareToWXSceneTimeline(final Activity activity, final String url, final String shareTitle, final String description, final String imgBase64) {
        // Mirrors the chat share step for step. The only difference is the scene constant on each
        // request: WXSceneTimeline instead of WXSceneSession.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
            iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        }

        final WXWebpageObject webpageObject = new WXWebpageObject();
        if (!TextUtils.isEmpty(url)) {
            webpageObject.webpageUrl = url;
        }
        final WXMediaMessage mWxMediaMessage = new WXMediaMessage(webpageObject);
        if (!TextUtils.isEmpty(shareTitle)) {
            mWxMediaMessage.title = shareTitle;
        }
        if (!TextUtils.isEmpty(description)) {
            mWxMediaMessage.description = description;
        }

        if (!TextUtils.isEmpty(imgBase64)) {
            if (imgBase64.startsWith("http:") || imgBase64.startsWith("https:")) {
                isFirstLoad = true;
                Glide.with(activity).asBitmap().load(imgBase64).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap sourceBitmap, Transition<? super Bitmap> transition) {
                        if (isFirstLoad) {
                            isFirstLoad = false;

                            // Image-only input becomes an image message posted to the timeline
                            // from a cached file. Anything else becomes the card with a 100x100
                            // thumbnail.
                            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description)) {
                                String fileName = imgBase64;
                                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                File file = new File(AppUtils.getDiskCacheDir(activity), fileName);
                                if (!file.exists()) {
                                    ImageUtils.saveBitmap(sourceBitmap, file.getAbsolutePath());
                                }
                                //初始化一个WXImageObject对象
                                WXImageObject imgObj = new WXImageObject();
                                //设置图片的绝对路径
                                imgObj.setImagePath(file.getAbsolutePath());
                                //用WXImageObject对象初始化一个WXMediaMessage对象
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = imgObj;

                                //设置缩略图
                                if (sourceBitmap != null) {
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(sourceBitmap, 120, 150, true);
                                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                                }


                                //微信分享请求
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                // The file-backed image message goes to the timeline, not to a
                                // chat.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                iwxapi.sendReq(req);
                            } else {
                                if (sourceBitmap != null) {
                                    Bitmap outBitmap = Bitmap.createScaledBitmap(sourceBitmap, 100, 100, true);
                                    //设置缩略图
                                    mWxMediaMessage.thumbData = bitmapToBytes(outBitmap, true);
                                }

                                if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
                                    ToastUtils.showToast("分享的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
                                } else {
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = mWxMediaMessage;
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                    //微信分享请求
                                    iwxapi.sendReq(req);
                                }
                            }
                        }

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            // Failure handling matches the chat method. With no text or link there
                            // is only a toast; otherwise the card is sent without a thumbnail,
                            // followed by the toast.
                            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description)) {
                                ToastUtils.showShortToast("获取分享图片失败");
                            } else if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
                                ToastUtils.showToast("分享的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
                            } else {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = mWxMediaMessage;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                //微信分享请求
                                iwxapi.sendReq(req);
                                ToastUtils.showShortToast("获取分享图片失败");
                            }
                        }
                    }
                });
                return;
            } else {
                // Base64 data is decoded on the calling thread. A null bitmap just leaves the card
                // without a thumbnail.
                Bitmap bitmap = AppUtils.base64ToBitmap(imgBase64);
                if (bitmap != null) {
                    Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    //设置缩略图
                    mWxMediaMessage.thumbData = bitmapToBytes(outBitmap, true);
                }
            }
        }


        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
            ToastUtils.showToast("分享的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
        } else {
            // With no link, the timeline gets an image message rebuilt from the Base64 data, not
            // the webpage card; with no image either, a text message of the title (or the
            // description).
            if (TextUtils.isEmpty(url)) {
                // The full image comes from a second decode of the same Base64 text. A null result
                // turns the post into a text message of the title or description.
                Bitmap bitmap = AppUtils.base64ToBitmap(imgBase64);
                //发送图片
                WXMediaMessage msg = bitmap == null ? mWxMediaMessage : new WXMediaMessage();
                msg.mediaObject = bitmap == null ? new WXTextObject(TextUtils.isEmpty(shareTitle) ? description : shareTitle) : new WXImageObject(bitmap);
                msg.thumbData = mWxMediaMessage.thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                //微信分享请求
                iwxapi.sendReq(req);
            } else {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = mWxMediaMessage;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                //微信分享请求
                iwxapi.sendReq(req);
            }
        }

    }

    /**
     * Builds a request id from an optional prefix and the current millisecond count. A prefix of
     * img gives img followed by the digits, and null gives the digits alone. Two calls in the same
     * millisecond with the same prefix get the same id.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享到微信收藏
     *
     * @param activity    当前Activity实例
     * @param url         分享链接
     * @param shareTitle  分享标题
     * @param description 分享描述
     * @param imgBase64   分享图片Base64
     */
    public static void shareToWXSceneFavorite(final Activity activity, final String url, final String shareTitle, final String description, final String imgBase64) {
        // Unlike the chat and timeline methods, favorites always receive the webpage card, even
        // with an empty url. This method never switches to an image-only or text message.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
            iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        }

        final WXWebpageObject webpageObject = new WXWebpageObject();
        if (!TextUtils.isEmpty(url)) {
            webpageObject.webpageUrl = url;
        }
        final WXMediaMessage mWxMediaMessage = new WXMediaMessage(webpageObject);
        if (!TextUtils.isEmpty(shareTitle)) {
            mWxMediaMessage.title = shareTitle;
        }
        if (!TextUtils.isEmpty(description)) {
            mWxMediaMessage.description = description;
        }

        if (!TextUtils.isEmpty(imgBase64)) {
            if (imgBase64.startsWith("http:") || imgBase64.startsWith("https:")) {
                isFirstLoad = true;
                Glide.with(activity).asBitmap().load(imgBase64).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap sourceBitmap, Transition<? super Bitmap> transition) {
                        if (isFirstLoad) {
                            isFirstLoad = false;

                            // A loaded image only becomes a 100x100 thumbnail here; this method
                            // writes no cache file.
                            if (sourceBitmap != null) {
                                Bitmap outBitmap = Bitmap.createScaledBitmap(sourceBitmap, 100, 100, true);
                                //设置缩略图
                                mWxMediaMessage.thumbData = bitmapToBytes(outBitmap, true);
                            }


                            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
                                ToastUtils.showToast("收藏的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
                            } else {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = mWxMediaMessage;
                                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                                //微信分享请求
                                iwxapi.sendReq(req);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            // On a failed load the card is still sent, without a thumbnail, and a
                            // toast about the image follows.
                            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
                                ToastUtils.showToast("收藏的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
                            } else {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = mWxMediaMessage;
                                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                                //微信分享请求
                                iwxapi.sendReq(req);
                                ToastUtils.showShortToast("获取分享图片失败");
                            }
                        }
                    }
                });
                return;
            } else {
                // Base64 input only supplies the thumbnail; the card is sent right after, below.
                Bitmap bitmap = AppUtils.base64ToBitmap(imgBase64);
                if (bitmap != null) {
                    Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    //设置缩略图
                    mWxMediaMessage.thumbData = bitmapToBytes(outBitmap, true);
                }
            }
        }


        // Reached only on the Base64 or empty-image path, because the link path returned above.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imgBase64)) {
            ToastUtils.showToast("收藏的链接、标题、描述和图片同时为空", Toast.LENGTH_SHORT);
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mWxMediaMessage;
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
            //微信分享请求
            iwxapi.sendReq(req);
        }
    }

    /**
     * 分享本地文件
     *
     * @param activity 当前Activity实例
     * @param filePath 本地文件路径
     */
    public static void shareFile(Activity activity, String filePath) {
        // A missing file stops the share with a toast before any intent is built.
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.showToast("分享文件不存在!", Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // NEW_TASK lets the chooser start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("file://" + filePath);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The type is fixed to PDF whatever the file's extension, so the chooser lists apps that
        // accept PDF.
        intent.setType("application/pdf");
        // Any exception thrown by startActivity is caught and shown as a toast.
        try {
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (Exception e) {
            ToastUtils.showToast("分享应用未安装!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 分享到本地微信朋友
     *
     * @param activity  当前Activity实例
     * @param imgBase64 图片Base64
     */
    public static void shareToNativeWXFriend(final Activity activity, final String imgBase64) {
        // This method and the timeline one bypass the SDK and hand an image file straight to
        // WeChat's share screens. They go on only when AppUtils.hasPackage reports the WeChat
        // package.
        if (!AppUtils.hasPackage(activity, "com.tencent.mm")) {
            ToastUtils.showToast("手机未安装微信应用", Toast.LENGTH_SHORT);
            return;
        }
        if (!TextUtils.isEmpty(imgBase64)) {
            // Only http or https links are accepted. Unlike the scene methods, other text is not
            // decoded as Base64 but rejected with a toast.
            if ((imgBase64.startsWith("http:") || imgBase64.startsWith("https:"))) {
                isFirstLoad = true;
                Glide.with(activity).asBitmap().load(imgBase64).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            ToastUtils.showShortToast("获取分享图片失败");
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            String fileName = imgBase64;
                            // The image is saved to the disk cache under the name after the link's
                            // last slash, so it can be attached by path. An existing file of that
                            // name is reused.
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            File file = new File(AppUtils.getDiskCacheDir(activity), fileName);
                            if (!file.exists()) {
                                ImageUtils.saveBitmap(bitmap, file.getAbsolutePath());
                            }
                            // The explicit component addresses WeChat's image share screen by
                            // class name. setFlags replaces any flags rather than adding to them.
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setComponent(comp);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setType("image/*");
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            activity.startActivity(Intent.createChooser(intent, "分享"));
                        }
                    }
                });
            } else {
                ToastUtils.showShortToast("获取图片链接不是有效链接");
            }
        } else {
            ToastUtils.showShortToast("获取图片链接为空");
        }
    }

    /**
     * 分享到本地微信朋友圈
     *
     * @param activity  当前Activity实例
     * @param imgBase64 图片Base64
     */
    public static void shareToNativeWXTimeline(final Activity activity, final String imgBase64) {
        // Same flow as the chat version; only the target screen differs.
        if (!AppUtils.hasPackage(activity, "com.tencent.mm")) {
            ToastUtils.showToast("手机未安装微信应用", Toast.LENGTH_SHORT);
            return;
        }
        if (!TextUtils.isEmpty(imgBase64)) {
            if ((imgBase64.startsWith("http:") || imgBase64.startsWith("https:"))) {
                isFirstLoad = true;
                Glide.with(activity).asBitmap().load(imgBase64).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            ToastUtils.showShortToast("获取分享图片失败");
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            String fileName = imgBase64;
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            File file = new File(AppUtils.getDiskCacheDir(activity), fileName);
                            if (!file.exists()) {
                                ImageUtils.saveBitmap(bitmap, file.getAbsolutePath());
                            }
                            // Targets the timeline share screen instead of the chat image screen.
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setComponent(comp);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setType("image/*");
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            activity.startActivity(Intent.createChooser(intent, "分享"));
                        }
                    }
                });
            } else {
                ToastUtils.showShortToast("获取图片链接不是有效链接");
            }
        } else {
            ToastUtils.showShortToast("获取图片链接为空");
        }
    }

    /**
     * 请求微信授权登录
     *
     * @param activity 当前Activity实例
     */
    public static void requestWXAuth(Activity activity) {
        // Uses the same lazily created handle as the share methods.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
            iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope. The state value, fixed here, comes back unchanged with the
        // authorization response.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        iwxapi.sendReq(req);
    }

    /**
     * 发送短信
     *
     * @param activity 当前Activity实例
     * @param to       发送给谁
     * @param content  短信内容
     */
    public static void sendSMS(Activity activity, String to, String content) {
        // The setType call below clears the data URI set here, because Intent.setType drops any
        // data. The composer is therefore found by MIME type alone, and the recipient and text
        // travel as the address and sms_body extras.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
        intent.putExtra("address", to);
        intent.putExtra("sms_body", content);
        intent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(intent);
    }

    /**
     * Turns a bitmap into JPEG bytes for a thumbnail. The top-left square whose side is the
     * shorter dimension is copied into an RGB_565 bitmap and compressed at quality 60. For 300x200
     * the left 200x200 is kept; for 100x100 all of it. RGB_565 has no alpha channel, so
     * transparency is lost. The input must not be null, and with needRecycle true it is recycled
     * and must not be used afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        int width;
        int height;
        //取图片宽高中较小者作为边长，裁剪为正方形
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
        // 创建一个指定高度和宽度的新的位图
        Bitmap squareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // 创建一个以位图作为画布的画布
        Canvas canvas = new Canvas(squareBitmap);
        //截取原图左上角的部分，覆盖到画布上
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height),
                new Rect(0, 0, width, height), null);

        // Recycling waits until after drawBitmap, which still reads the source pixels.
        if (needRecycle) {
            bitmap.recycle();
        }
        // 创建字节数组输出流
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // 把位图转化为字节数组输出流
        squareBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
        // The square copy is recycled once compress has written its bytes to the stream.
        squareBitmap.recycle();
        byte[] data = outStream.toByteArray();

        // Closing a ByteArrayOutputStream has no effect, so the bytes taken above stay valid
        // either way.
        try {
            // 关闭字节数组输出流
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
