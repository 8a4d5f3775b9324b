/*
 * Shows a fixed grid of six goods images, each over a background that cycles by position. onCreate
 * inflates the layout and binds a ChangeAdapter to the list it later fills. It then fills that
 * list synchronously on the main thread.
 */
package com.galveno.meetyou.cmnt.change;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galveno.meetyou.R;

import java.util.ArrayList;

public class ChangeActivity extends Activity {
	
	protected static final String TAG =  ChangeActivity.class.getSimpleName();
	ChangeAdapter adapter;
	GridView gView;
	/**
	 * The adapter keeps this same list object, so it must be changed in place and never
	 * reassigned.
	 */
	ArrayList<Drawable> list = new ArrayList<Drawable>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		setContentView(R.layout.cmnt_change);
		gView = (GridView) findViewById(R.id.cmnt_gv_change);
		adapter = new ChangeAdapter(this, list);
		gView.setAdapter(adapter);
		LoadData();
	}

	private void LoadData(){
		ArrayList<Drawable> result = new ArrayList<Drawable>();
		result.add(getResources().getDrawable(R.drawable.change_goods0));
		result.add(getResources().getDrawable(R.drawable.change_goods1));
		result.add(getResources().getDrawable(R.drawable.change_goods2));
		result.add(getResources().getDrawable(R.drawable.change_goods3));
		result.add(getResources().getDrawable(R.drawable.change_goods4));
		result.add(getResources().getDrawable(R.drawable.change_goods5));
		// Clearing first makes a repeat call replace the images rather than append;
		// notifyDataSetChanged then redraws the grid.
		list.clear();
		list.addAll(result);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Closes this screen; the View parameter gives it the signature of a click handler.
	 */
	public void goBack(View v){
		finish();
	}

}
