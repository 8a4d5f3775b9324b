package com.galveno.meetyou.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Round head pictures.
 */
public class ImageBroder {

	/**
	 * A new min x min bitmap: the centre square of source, scaled, inside a circle of diameter min.
	 */
	public static Bitmap createCircleImage(Bitmap source, int min) {
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(min / 2f, min / 2f, min / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int side = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, min, min), paint);
		return target;
	}
}
