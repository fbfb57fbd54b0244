/*
 * Collects bitmap and file helpers. getScaledSize maps design sizes to the device using the screen
 * width kept in AppController, and GlideLoadUtils relies on it for override and layout sizes.
 * decodeLargeResourceImage swallows OutOfMemoryError and returns null rather than throwing.
 * saveNomedia places a .nomedia file in the screenshot directory, and saveMyBitmap writes PNGs
 * under the app directory and asks the media scanner to index them.
 */
package com.priberen.xintoumama.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.priberen.xintoumama.AppController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveUtil {
	@SuppressWarnings("deprecation")
	public static Drawable decodeLargeResourceImage(Resources resource, int id) {
		Drawable icon = null;
		
		// From Lollipop on, the theme-aware getDrawable is used. Older versions decode the raw
		// stream with purgeable options instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				icon = resource.getDrawable(id, null);
			} catch (OutOfMemoryError e) {
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			try (InputStream stream = resource.openRawResource(id)) {
				icon = new BitmapDrawable(resource, BitmapFactory.decodeStream(stream, null, options));
			} catch (OutOfMemoryError | IOException e) {
			}
		}
		
		// Null when decoding ran out of memory or the resource stream failed, so callers must
		// handle null.
		return icon;
	}
	public static int[] getScaledSize(int w, int h) {
		int[] size = new int[2];
		// Fixed 720 design base: on a 1080 px screen the scale is 1.5, so 100x50 becomes 150x75.
		// The int cast truncates toward zero.
		float scale = AppController.screenWidth / 720f;
		size[0] = (int) (w * scale);
		size[1] = (int) (h * scale);
		return size;
	}
	public static int[] getScaledSize(int w, int h, float base) {
		int[] size = new int[2];
		// Same as the overload above with a caller-chosen base; a base equal to the screen width
		// leaves sizes unchanged.
		float scale = AppController.screenWidth / base;
		size[0] = (int) (w * scale);
		size[1] = (int) (h * scale);
		return size;
	}

	public static int[] getScaledSize(int w, int h, float base,float targetBase) {
		int[] size = new int[2];
		// The factor is targetBase / base, independent of the screen. Base 400 with targetBase 200 halves
		// both sides.
		float scale = targetBase / base;
		size[0] = (int) (w * scale);
		size[1] = (int) (h * scale);
		return size;
	}

	public static void saveNomedia(Context context) {
		File screenshotDir = AppController.screenshotDir;
		
		try {
			if (!screenshotDir.exists()) {
				screenshotDir.mkdirs();
			}
			
			// A .nomedia file tells Android's media scanner to skip this directory.
			File file = new File(screenshotDir, ".nomedia");
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			// Opening the stream truncates the file, so it always ends up empty. Failures are only
			// printed, never thrown.
			FileOutputStream fos = new FileOutputStream(file);
			fos.flush();
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean saveMyBitmap(String bitName, Bitmap bitmap) {
		File dirFile = new File(AppController.appDir, "xintouimages");

		if (!dirFile.exists()) {
			dirFile.mkdirs();// 创建所有路径
		}
		File file = null;
		try {
			file = new File(dirFile, bitName);

			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.close();

			// The gallery is only notified when compression reported success.
			if (success) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				AppController.getInstance().sendBroadcast(intent);
			}
			return success;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
