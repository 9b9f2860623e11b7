/*
 * Static image helpers: decoding a file downsampled toward a target size, saving a bitmap as JPEG
 * to one fixed file, and cropping to a circle. The cache directory path is computed once, when the
 * class loads, from the external storage root.
 */
package com.rd.yunfu.util;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;

public class BitmapUtils {
	/** 图片磁盘缓存目录（ImageLoader 用） */
	public static String APP_IMAGE_CATCHE = Environment.getExternalStorageDirectory().getPath() + "/GDYF/imagecache";

	/**
	 * 按 2 的幂缩小采样，使结果不超过约 width x height；读不出来时返回 null。
	 */
	public static Bitmap sampleSizeImage(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only pass reads the size without decoding pixels; an unreadable file leaves
		// the sizes at or below 0.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while another halving would still meet the target in either
		// dimension. For 4000x3000 toward 1000x1000: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, and
		// 500/375 stops, so the result is 1000x750.
		while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 把图片存成 JPEG 文件，返回文件路径；失败时返回 null。
	 */
	public static String saveBitmap(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "GDYF/images");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Every call writes the same file, overwriting the previous one.
		File file = new File(dir, "upload_head.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			// The path is returned after the flush; the stream is closed in finally.
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 从图片中间取最大的正方形裁成圆形，返回新的图片（原图可由调用者回收）。
	 */
	public static Bitmap toRoundBitmap(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		// Takes the centred square: 300x200 gives size 200 and source rect (50, 0, 250, 200).
		int size = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		canvas.drawBitmap(bm, src, new Rect(0, 0, size, size), paint);
		return out;
	}
}
