package com.galveno.meetyou.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose left drawable and text are centred together as one block.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The block is laid out from the left and moved to the centre in onDraw.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		float body = getPaint().measureText(getText().toString());
		if (left != null) {
			body += left.getBounds().width() + getCompoundDrawablePadding();
		}
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - body;
		canvas.save();
		canvas.translate(Math.max(free, 0) / 2, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
