/*
 * Holds one GIF frame's bitmap and its delay, with a link to the following frame.
 */
package com.galveno.meetyou.MyView;

import android.graphics.Bitmap;

public class GifFrame {	
	public int delay;//frame delay
	public Bitmap image;
	public GifFrame nextFrame = null;
	
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;		
	}
}
