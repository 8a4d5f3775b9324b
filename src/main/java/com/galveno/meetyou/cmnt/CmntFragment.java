/*
 * Shows the community page's eight entries and opens a separate activity for each one.
 * onCreateView inflates cmnt_main and gives every entry its own myOnClickListener instance. All of
 * those instances run one shared switch on the clicked view's id.
 */
package com.galveno.meetyou.cmnt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galveno.meetyou.HomeWaitActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.cmnt.cal.CalActivity;
import com.galveno.meetyou.cmnt.change.ChangeActivity;
import com.galveno.meetyou.cmnt.chart.ChartActivty;
import com.galveno.meetyou.cmnt.help.HelpActivity;
import com.galveno.meetyou.cmnt.profess.ProfessActivity;
import com.galveno.meetyou.cmnt.recom.RecomActivity;
import com.galveno.meetyou.cmnt.talk.TalkActivity;
import com.galveno.meetyou.cmnt.wish.WishActivity;

public class CmntFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.cmnt_main, container, false);
		rootView.findViewById(R.id.main_one_1).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_2).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_3).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_4).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_5).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_6).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_7).setOnClickListener(new myOnClickListener());
		rootView.findViewById(R.id.main_one_8).setOnClickListener(new myOnClickListener());
		
		return rootView;
	}
	
	/**
	 * Maps each of the eight registered view ids to its target activity. Any other id falls
	 * through to HomeWaitActivity, but here this listener is attached only to those eight views.
	 */
	class myOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Log.i("OneFragment", "onclick");
			switch (v.getId()) {
			// Every case builds an explicit Intent from getActivity() at click time, so the
			// fragment must still be attached to its activity when the entry is tapped.
			case R.id.main_one_1:
				Intent it1 = new Intent(getActivity(), RecomActivity.class);
				startActivity(it1);
				break;
			case R.id.main_one_2:
				Intent it2 = new Intent(getActivity(), ChartActivty.class);
				startActivity(it2);
				break;
			case R.id.main_one_3:
				Intent it3 = new Intent(getActivity(), ProfessActivity.class);
				startActivity(it3);
				break;
			case R.id.main_one_4:
				Intent it4 = new Intent(getActivity(), TalkActivity.class);
				startActivity(it4);
				break;
			case R.id.main_one_5:
				Intent it5 = new Intent(getActivity(), HelpActivity.class);
				startActivity(it5);
				break;
			case R.id.main_one_6:
				Intent it6 = new Intent(getActivity(), ChangeActivity.class);
				startActivity(it6);
				break;
			case R.id.main_one_7:
				Intent it7 = new Intent(getActivity(), CalActivity.class);
				startActivity(it7);
				break;
			case R.id.main_one_8:
				Intent it8 = new Intent(getActivity(), WishActivity.class);
				startActivity(it8);
				break;
			default:
				Intent it9 = new Intent(getActivity(), HomeWaitActivity.class);
				startActivity(it9);
				break;
			}
			
		}
		
	}
	
	
}
