/*
 * Wraps Glide image requests so callers get either a plain load into an ImageView or a load with
 * an override size scaled by SaveUtil.getScaledSize. The "signature" variants add a cache key read
 * through SharedPreferencesUtil.getData. Many of them decode into a SimpleTarget instead of the
 * view and apply the Bitmap themselves. They may then resize the view's layout params, hide a
 * ProgressBar, or pass the Bitmap to a BitmapListener or a CancelListener. renewSignature is the
 * only writer of that key here, so calling it changes the key read by every signature load that
 * starts afterwards.
 */
package com.priberen.xintoumama.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.callback.BitmapListener;
import com.priberen.xintoumama.callback.CancelListener;

/**
 * Every load is bound to the application context, so requests follow the app's lifecycle and are
 * not paused or cancelled when an Activity stops. The signature overloads add a cache key that
 * renewSignature() can change.
 */
public class GlideLoadUtils {
	/**
	 * Preference key for the current cache signature.
	 */
	public final static String GLIDE_SIGNATURE = "GlideSignature";

	/**
	 * 加载一般的图片
	 * 
	 * @param url
	 *            　图片的url
	 * @param view
	 *            　要加载到的ImageView
	 */
	public static void loadImage(String url, ImageView view) {
		// asBitmap forces a static Bitmap decode, and with no override Glide sizes the request
		// from the target view.
		Glide.with(AppController.getInstance()).load(url).asBitmap().into(view);
	}

	public static void loadImage(String url, ImageView view, int width, int height, float base) {
		// Scales both sides by screenWidth / base. For example, on a 1080 px screen with base = 720,
		// 300x200 is decoded at 450x300.
		final int[] wh = SaveUtil.getScaledSize(width, height, base);
		Glide.with(AppController.getInstance()).load(url).asBitmap().override(wh[0], wh[1]).into(view);
	}

	/**
	 * With no asBitmap the request produces Glide's default drawable resource, so the listener
	 * receives that rather than a Bitmap.
	 */
	public static void loadImage(String url, ImageView view, RequestListener requestListener) {
		Glide.with(AppController.getInstance()).load(url).listener(requestListener).into(view);
	}

	public static void loadSignatureImage(String url, ImageView view) {
		// The signature is read from preferences on every call. After renewSignature() stores a new
		// value, cache entries made under the old value are no longer matched, so the image is
		// fetched again.
		Glide.with(AppController.getInstance()).load(url).signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).into(view);
	}

	/**
	 * Same signature lookup as the overload above, with the listener attached after the signature.
	 */
	public static void loadSignatureImage(String url, ImageView view, RequestListener requestListener) {
		Glide.with(AppController.getInstance()).load(url).signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).listener(requestListener).into(view);
	}

	/**
	 * Because the target is a SimpleTarget built with no size, Glide decodes at the image's
	 * original size and the view is then resized from the bitmap. For example, on a 1080 px screen
	 * a 540x360 bitmap becomes 1080x720 with benchmark 0 and 810x540 with benchmark 720.
	 */
	public static void loadSignatureImage(String url, final ImageView view, final float benchmark, final ProgressBar mProgressBar) {
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				// The view and the progress bar are only touched when a bitmap arrives.
				if (resource != null) {
					int width = resource.getWidth();
					int height = resource.getHeight();
					final int[] wh;
					// A benchmark of 0 uses the bitmap's own width as the base, so the view always
					// spans the screen width and keeps the bitmap's aspect ratio.
					if (benchmark == 0) {
						wh = SaveUtil.getScaledSize(width, height, width);
					} else {
						wh = SaveUtil.getScaledSize(width, height, benchmark);
					}
					// The view must already have layout params, because their fields are written
					// directly.
					ViewGroup.LayoutParams para = view.getLayoutParams();
					para.width = wh[0];
					para.height = wh[1];
					// 设置新的参数
					view.setLayoutParams(para);
					view.setImageBitmap(resource);
					if (mProgressBar != null)
						mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Unlike the benchmark overloads, the screen width plays no part here: the caller's viewWidth
	 * alone sets the final width.
	 */
	public static void loadSignatureImageForW(String url, final ImageView view, final float viewWidth, final ProgressBar mProgressBar) {
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				if (resource != null) {
					int width = resource.getWidth();
					int height = resource.getHeight();
					// Scale is viewWidth / bitmap width, so the view is exactly viewWidth wide and the
					// height follows. For example, 400x300 with viewWidth 200 gives 200x150.
					final int[] wh = SaveUtil.getScaledSize(width, height, width,viewWidth);
					ViewGroup.LayoutParams para = view.getLayoutParams();
					para.width = wh[0];
					para.height = wh[1];
					// 设置新的参数
					view.setLayoutParams(para);
					view.setImageBitmap(resource);
					if (mProgressBar != null)
						mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Benchmark is passed to getScaledSize as given, with no zero fallback, so callers supply a
	 * non-zero base.
	 */
	public static void loadSignatureImage(String url, final ImageView view, final float benchmark, final ProgressBar mProgressBar, final BitmapListener bitmapListener) {
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				if (resource != null) {
					final int[] wh = SaveUtil.getScaledSize(resource.getWidth(), resource.getHeight(), benchmark);
					ViewGroup.LayoutParams para = view.getLayoutParams();
					para.width = wh[0];
					para.height = wh[1];
					// 设置新的参数
					view.setLayoutParams(para);
					view.setImageBitmap(resource);
					if (mProgressBar != null)
						mProgressBar.setVisibility(View.GONE);

					if (bitmapListener != null) {
						// The listener runs only after the view has been resized and filled, and
						// it always receives 0 as its second argument.
						bitmapListener.onBitmap(resource, 0);
					}
				}
			}
		});
	}

	/**
	 * The decode size is the caller's size scaled by screenWidth / base. onCancel fires once the
	 * bitmap is set, so it acts as a completion signal rather than a cancellation.
	 */
	public static void loadSignatureImage(final String url, final ImageView view, final int width, final int height, final float base, final CancelListener cancelListener) {
		final int[] wh = SaveUtil.getScaledSize(width, height, base);
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).override(wh[0], wh[1]).into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				view.setImageBitmap(bitmap);
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
			}
		});
	}

	/**
	 * Width and height go to override unscaled, so the bitmap is decoded at exactly that size.
	 */
	public static void loadSignatureImage(final String url, final ImageView view, final int width, final int height, final CancelListener cancelListener) {
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).override(width, height).into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				view.setImageBitmap(bitmap);
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
			}
		});
	}

	/**
	 * Same scaled decode as the CancelListener overload, but on completion it only hides the
	 * optional progress bar.
	 */
	public static void loadSignatureImage(final String url, final ImageView view, final int width, final int height, final float base, final ProgressBar mProgressBar) {
		final int[] wh = SaveUtil.getScaledSize(width, height, base);
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).override(wh[0], wh[1]).into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				view.setImageBitmap(bitmap);
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Scaled decode with no callback: the bitmap is simply set on the view when ready.
	 */
	public static void loadSignatureImage(final String url, final ImageView view, final int width, final int height, final float base) {
		final int[] wh = SaveUtil.getScaledSize(width, height, base);
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).override(wh[0], wh[1]).into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				view.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * 只加载Bitmap，不设置到ImageView
	 * 
	 * @param url
	 *            图片地址
	 * @param width
	 *            图片的 宽
	 * @param height
	 *            图片的高
	 * @param call
	 *            加载结束后的回调
	 */

	public static void loadSignatureImageOnly(String url, final int width, final int height, final BitmapListener call) {
		// The bitmap is handed only to the callback. With a null callback the decoded result is
		// dropped.
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).override(width, height).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				if (null != call) {
					call.onBitmap(bitmap, 0);
				}
			}
		});
	}

	/**
	 * 保存新的签名，使Glide缓存失效
	 */
	public static void renewSignature() {
		// The current time in milliseconds gives a new value on each call, except for two calls
		// within the same millisecond.
		SharedPreferencesUtil.saveData(GLIDE_SIGNATURE, String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 只加载Bitmap，不设置到ImageView
	 * 
	 * @param url
	 *            图片地址
	 * @param call
	 *            加载结束后的回调
	 */
	public static void loadSignatureImageOnly(String url, final BitmapListener call) {
		// With no override, the SimpleTarget receives the bitmap at its original size.
		Glide.with(AppController.getInstance()).load(url).asBitmap().signature(new StringSignature(SharedPreferencesUtil.getData(GLIDE_SIGNATURE))).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				if (null != call) {
					call.onBitmap(bitmap, 0);
				}
			}
		});
	}
}
