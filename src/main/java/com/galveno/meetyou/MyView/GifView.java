/*
 * Decodes a raw GIF resource into a Movie and plays it in a loop. It takes its size from
 * setShowDimension, or else from the movie, and otherwise measures normally. onDraw picks the
 * frame from elapsed uptime, scales it to fill the view and invalidates again, so it keeps
 * redrawing.
 */
package com.galveno.meetyou.MyView;

import java.io.InputStream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource over and over.
 */
public class GifView extends View {

	private Movie movie;
	private long movieStart;
	/**
	 * A value of -1 means unset; onMeasure uses the shown size only when both sides are above
	 * zero.
	 */
	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Shows the GIF scaled to this size in pixels.
	 */
	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	public void setGifImage(int resId) {
		InputStream is = getResources().openRawResource(resId);
		movie = Movie.decodeStream(is);
		// Zero means not started, so the next onDraw takes its own time as the start and the GIF
		// restarts from its first frame.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth > 0 && showHeight > 0) {
			// The parent's measure specs are ignored here.
			setMeasuredDimension(showWidth, showHeight);
		} else if (movie != null) {
			setMeasuredDimension(movie.width(), movie.height());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A duration of zero falls back to 1000 ms, which avoids a modulo by zero. For example,
		// with an 800 ms GIF and 2000 ms elapsed, the frame is taken at 400 ms.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		canvas.save();
		// This stretches the frame to the view; a 100x100 movie in a 200x100 view is scaled by 2
		// across and 1 down.
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
