/*
 * Shows a waiting screen whose GifView displays the home_wait drawable at 200 by 200.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.os.Bundle;

import com.galveno.meetyou.MyView.GifView;

public class HomeWaitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_wainting);
        GifView gifView = (GifView) findViewById(R.id.gifView);
        gifView.setShowDimension(200, 200);
        gifView.setGifImage(R.drawable.home_wait);
    }


}
