/*
 * Shows the picture passed as a byte array in the starting intent's "headprofile" extra, decoded
 * with MyMethod.ByteToBmp, and closes when the image is tapped.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.tools.MyMethod;

public class myinfo_headprofile extends Activity {
	ImageView iv_photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_myinfo_headprofile);
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		// getExtras() returns null when the intent has no extras, so this screen has to be started
		// with the "headprofile" byte array.
		byte[] byte1=getIntent().getExtras().getByteArray("headprofile");
		Bitmap bmp=MyMethod.ByteToBmp(byte1);
		iv_photo.setImageBitmap(bmp);
		iv_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
