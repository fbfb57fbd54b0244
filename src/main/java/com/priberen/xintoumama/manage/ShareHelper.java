/*
 * Wraps the social share SDK so an Activity can send a link card, a bitmap or an image URL to the
 * WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, EMAIL and SMS targets, or copy the link to the
 * clipboard. Callers first store the link, title, description and image with setShareBitmap,
 * setShareImagePath or the setters, then call a shareLink method, which packs those fields into a
 * web card whose thumbnail comes from buildShareImage. The shareImage methods take their image as
 * an argument instead of using the stored fields. Every ShareAction reports to the one
 * shareListener, which calls the optional DismissListener on success and shows a toast on failure.
 * The SINA methods check once whether the client package is installed, and if it is not they
 * request platform info before sharing.
 */
package com.priberen.xintoumama.manage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.callback.DismissListener;
import com.priberen.xintoumama.ui.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShareHelper {
    /**
     * Host activity, used as the Context for the SDK, the clipboard, the assets and the package
     * manager, and for every toast.
     */
    private Activity activity;
    private String url;
    private Bitmap thumbnail;
    /**
     * Fallback thumbnail for link cards. loadDefaultLogo fills it with the bundled logo when it is
     * null, so after a link share getBitmap may return that logo instead of null.
     */
    private Bitmap bitmap;
    /**
     * Starts empty rather than null, because hasContent rejects only null; an empty description
     * still lets a link share go ahead.
     */
    private String content = "";
    private String title = "";
    private String imagePath;
    /**
     * Chooses the thumbnail source in buildShareImage: true means try imagePath first, false means
     * use bitmap or the logo.
     */
    private boolean hasImage;

    /**
     * Cache for isWeiboInstalled. Once weiboChecked is true, the SINA methods reuse weiboInstalled
     * and do not scan packages again, and nothing here sets it back, so the client being installed
     * later is not noticed by this helper.
     */
    private boolean weiboChecked;
    private boolean weiboInstalled;
    /**
     * Optional; shareListener calls it only on a successful result and skips it when it is null.
     */
    private DismissListener shareCallback;

    /**
     * Compared with lower-cased installed package names, so it must stay in lower case to ever
     * match.
     */
    public final static String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * A BaseActivity host is marked as share-enabled; any other Activity is used as it is.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setShareEnabled(true);
        }
    }

    /**
     * Clears hasImage, so this bitmap is shared even if setShareImagePath ran earlier.
     */
    public void setShareBitmap(String url, Bitmap bitmap, String content, String title) {
        this.url = url;
        this.bitmap = bitmap;
        this.content = content;
        this.title = title;
        // imagePath keeps its old value, but buildShareImage ignores it while hasImage is false.
        hasImage = false;
    }

    /**
     * bitmap is left as it was, so when imagePath is null or empty the thumbnail falls back to
     * that earlier bitmap, or to the logo if it is null.
     */
    public void setShareImagePath(String url, String imagePath, String content, String title, boolean defaultLogo) {
        this.url = url;
        this.imagePath = imagePath;
        this.content = content;
        this.title = title;

        hasImage = true;
    }

    /* 分享链接到微信好友 */
    public void shareLinkToWeixin() {
        // Only a null content stops the share, and it does so silently apart from a debug log; url
        // and title are not checked.
        if (!hasContent()) {
            return;
        }
        UMWeb weixin = new UMWeb(url);
        weixin.setTitle(title);
        // Built when this method runs, so it reflects the current hasImage, imagePath and bitmap.
        weixin.setThumb(buildShareImage());
        weixin.setDescription(content);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(weixin)
                .setCallback(shareListener).share();
    }

    /**
     * The same bitmap is wrapped twice, once as the shared image and once as its thumbnail; the
     * stored fields are not used.
     */
    public void shareImageToWeixin(Bitmap shareImage) {
        UMImage weixin = new UMImage(activity, shareImage);
        weixin.setThumb(new UMImage(activity, shareImage));
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(weixin)
                .setCallback(shareListener).share();
    }

    /**
     * The parameter shadows the url field, so the stored share link is neither read nor changed.
     */
    public void shareImageUrlToWeixin(String url) {
        UMImage weixin = new UMImage(activity, url);
        weixin.setThumb(new UMImage(activity, url));
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(weixin)
                .setCallback(shareListener).share();
    }

    /* 分享链接到微信朋友圈 */
    public void shareLinkToWeixinCircle() {
        if (!hasContent()) {
            return;
        }
        UMWeb weixinCircle = new UMWeb(url);
        weixinCircle.setTitle(title);
        weixinCircle.setThumb(buildShareImage());
        weixinCircle.setDescription(content);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(weixinCircle)
                .setCallback(shareListener).share();
    }

    /**
     * Unlike shareImageToWeixin, no thumbnail is set on this image.
     */
    public void shareImageToWeixinCircle(Bitmap shareImage) {
        UMImage weixinCircle = new UMImage(activity, shareImage);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(weixinCircle)
                .setCallback(shareListener).share();
    }

    /* 分享链接到QQ */
    public void shareLinkToQq() {
        if (!hasContent()) {
            return;
        }

        UMWeb qqShare = new UMWeb(url);
        qqShare.setTitle(title);
        qqShare.setThumb(buildShareImage());
        qqShare.setDescription(content);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withMedia(qqShare)
                .setCallback(shareListener).share();
    }

    public void shareImageToQq(Bitmap shareImage) {
        UMImage qqShare = new UMImage(activity, shareImage);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withMedia(qqShare)
                .setCallback(shareListener).share();
    }

    /* 分享链接到QQ空间 */
    public void shareLinkToQzone() {
        if (!hasContent()) {
            return;
        }

        UMWeb qzoneShare = new UMWeb(url);
        qzoneShare.setTitle(title);
        qzoneShare.setThumb(buildShareImage());
        qzoneShare.setDescription(content);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withMedia(qzoneShare)
                .setCallback(shareListener).share();
    }

    public void shareImageToQzone(Bitmap shareImage) {
        UMImage qzoneShare = new UMImage(activity, shareImage);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withMedia(qzoneShare)
                .setCallback(shareListener).share();
    }

    /* 分享链接到邮箱 */
    public void shareLinkByEmail() {
        // This method has no hasContent check; the card is built from whatever url, title and
        // content hold at the time.
        UMWeb emailShare = new UMWeb(url);
        emailShare.setTitle(title);
        emailShare.setThumb(buildShareImage());
        emailShare.setDescription(content);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.EMAIL).withMedia(emailShare)
                .setCallback(shareListener).share();
    }

    /* 分享链接到短信 */
    public void shareLinkBySms() {
        // Built the same way as the email card, also without the hasContent check.
        UMWeb smsShare = new UMWeb(url);
        smsShare.setTitle(title);
        smsShare.setThumb(buildShareImage());
        smsShare.setDescription(content);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.SMS).withMedia(smsShare)
                .setCallback(shareListener).share();
    }

    /**
     * 分享链接到新浪微博；未安装客户端时先获取授权
     */
    public void shareLinkToWeibo() {
        // The first call scans the installed packages; later calls use the cached result.
        if (!weiboChecked) {
            weiboInstalled = isWeiboInstalled();
        }

        if (weiboInstalled) {
            UMWeb weiboShare = new UMWeb(url);
            weiboShare.setTitle(title);
            weiboShare.setThumb(buildShareImage());
            weiboShare.setDescription(content);

            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(weiboShare)
                    .setCallback(shareListener).share();
        } else {
            // When the client is missing, the SDK is first asked for SINA platform info, and the
            // share is sent only from onComplete.
            UMShareAPI.get(activity)
                    .getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action,
                                               Map<String, String> data) {
                            // These fields are read when the callback runs, not when
                            // shareLinkToWeibo was called, so setters called in between change
                            // what is shared.
                            UMWeb weiboShare = new UMWeb(url);
                            weiboShare.setTitle(title);
                            weiboShare.setThumb(buildShareImage());
                            weiboShare.setDescription(content);

                            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(weiboShare)
                                    .setCallback(shareListener).share();
                        }

                        // onError and onCancel are empty, so after an error or a cancel nothing is
                        // shared and no toast is shown.
                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {

                        }
                    });
        }
    }

    /**
     * The parameter is final so that the anonymous listener below can capture it for the deferred
     * share.
     */
    public void shareImageToWeibo(final Bitmap shareImage) {
        if (!weiboChecked) {
            weiboInstalled = isWeiboInstalled();
        }

        if (weiboInstalled) {
            UMImage weiboShare = new UMImage(activity, shareImage);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(weiboShare)
                    .setCallback(shareListener).share();
        } else {
            UMShareAPI.get(activity)
                    .getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action,
                                               Map<String, String> data) {
                            UMImage weiboShare = new UMImage(activity, shareImage);
                            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(weiboShare)
                                    .setCallback(shareListener).share();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {

                        }
                    });
        }
    }

    /**
     * The final parameter shadows the url field and is captured for the deferred share; the stored
     * link is untouched.
     */
    public void shareImageUrlToWeibo(final String url) {
        if (!weiboChecked) {
            weiboInstalled = isWeiboInstalled();
        }

        if (weiboInstalled) {
            UMImage weiboShare = new UMImage(activity, url);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(weiboShare)
                    .setCallback(shareListener).share();
        } else {
            UMShareAPI.get(activity)
                    .getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action,
                                               Map<String, String> data) {
                            UMImage weiboShare = new UMImage(activity, url);
                            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(weiboShare)
                                    .setCallback(shareListener).share();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {

                        }
                    });
        }
    }

    /* 复制分享 */
    public void copyLinkToClipboard() {
        // Copies only the url field, under the clip label linkUrl, and shows a fixed toast;
        // copyLinkToClipboardWithToast does the same with caller-supplied text.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("linkUrl", url));
        Toast.makeText(activity, "分享连接已经复制到粘贴板上", Toast.LENGTH_SHORT).show();
    }

    public void copyLinkToClipboardWithToast(String message) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("linkUrl", url));
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooses the thumbnail. When hasImage is true and imagePath is non-empty, the path is used.
     * In every other case the logo is loaded into bitmap if that is still null, and bitmap is
     * used. For example, setShareImagePath with an empty path after setShareBitmap(imgA) shares
     * imgA.
     */
    private UMImage buildShareImage() {
        UMImage shareImage;

        if (hasImage) {
            // A null or zero-length path counts as no image, so this branch falls back in the same
            // way as the hasImage false branch.
            if (imagePath == null || imagePath.length() <= 0) {
                loadDefaultLogo();
                shareImage = new UMImage(activity, bitmap);
            } else {
                shareImage = new UMImage(activity, imagePath);
            }
        } else {
            loadDefaultLogo();
            shareImage = new UMImage(activity, bitmap);
        }

        return shareImage;
    }

    /**
     * Decodes assets/applogo.png only while bitmap is null, so a caller's bitmap is never replaced
     * and a decoded logo is reused. The try-with-resources block closes the stream. On an
     * IOException the trace is printed and bitmap stays null.
     */
    private void loadDefaultLogo() {
        if (bitmap == null) {
            try (InputStream logo = activity.getResources().getAssets().open("applogo.png")) {
                bitmap = BitmapFactory.decodeStream(logo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The guard for the WEIXIN, WEIXIN_CIRCLE, QQ and QZONE link methods; it checks content only.
     */
    private boolean hasContent() {
        if (content == null) {
            Log.d("友盟分享", "isCanShare方法分享内容为空");
            return false;
        } else {
            return true;
        }
    }

    /**
     * An instance field, so it reads shareCallback and weiboInstalled at callback time. It is
     * passed to every ShareAction in this class.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Runs only on a successful result; cancel and start do nothing.
            if (shareCallback != null) {
                shareCallback.onDismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            // On any SINA failure the stored SINA authorization is deleted first. The toast then
            // depends on the cached weiboInstalled flag.
            if (platform == SHARE_MEDIA.SINA) {
                revokeWeiboAuth(activity);
                if (!weiboInstalled) {
                    ToastUtil.showToast(activity, "分享失败！您没有安装新浪微博");
                } else {
                    ToastUtil.showToast(activity, "分享失败！");
                }
            } else if (throwable != null && throwable.getMessage() != null && throwable.getMessage().contains("错误信息：")) {
                ToastUtil.showToast(activity, "分享失败！" + throwable.getMessage().split("错误信息：")[1]);
            } else {
                ToastUtil.showToast(activity, "分享失败！");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * A package-private listener that shows a long toast when authorization completes and ignores
     * the other outcomes.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(activity, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };


    /**
     * Static, so it can be called without a helper. It is given a listener with empty methods, so
     * the result of the deletion is not reported.
     */
    public static void revokeWeiboAuth(Activity activity) {
        // 删除授权
        UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * Scans every installed package and stops at the first name equal to WEIBO_PACKAGE. It also
     * sets weiboChecked, but it does not store the result in weiboInstalled itself; the SINA
     * methods do that with its return value.
     */
    public boolean isWeiboInstalled() {
        boolean isAvailable = false;
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packlist = pm.getInstalledPackages(0);
        String pkg = null;

        if (packlist != null) {
            for (int i = 0; i < packlist.size(); i++) {
                PackageInfo pak = packlist.get(i);
                // Uses an English locale so that lower-casing does not depend on the device
                // language.
                pkg = pak.packageName.toLowerCase(Locale.ENGLISH);
                if (WEIBO_PACKAGE.equals(pkg)) {
                    isAvailable = true;
                    break;
                }
            }
        }

        // Set even when packlist is null or has no match, so a false result is cached as well.
        weiboChecked = true;
        return isAvailable;
    }

    public String getContent() {
        return content;
    }

    /**
     * Setting null makes the link methods for WEIXIN, WEIXIN_CIRCLE, QQ and QZONE return without
     * sharing.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Passing null turns off the success notification; failures still show a toast.
     */
    public void setShareCallback(DismissListener callback) {
        shareCallback = callback;
    }
}
