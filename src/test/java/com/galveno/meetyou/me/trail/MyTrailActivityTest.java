package com.galveno.meetyou.me.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.TrailEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MyTrailActivityTest extends AppTestBase {

	/** u1 with one running activity (id 1); login, then the me tab. */
	static MainActivity meTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addUser("u1", "小明", "123456", "001");
		sql("INSERT INTO MY_Act (act_title, act_type, act_publisher, act_content, act_actSta) VALUES ('爬山', 1, 'u1', '周末爬山', '004')");
		MainActivity main = login("u1", "123456");
		// the 4th ImageView of main_ll (bt_creat stands between the 2nd and 3rd)
		((LinearLayout) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
		waitUntil(() -> main.findViewById(R.id.tv_trail) != null);
		return main;
	}

	static void addTrail(String user, String content, Bitmap photo) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		sql("INSERT INTO MY_Trail (trail_user_id, trail_time, trail_act_id, trail_photo, trail_content, trail_location, trail_visSta_id)"
				+ " VALUES (?, '2024-05-01 10:00:00', 1, ?, ?, '山顶', '003')", user, png.toByteArray(), content);
	}

	static MyTrailActivity myTrails() throws Exception {
		meTab().findViewById(R.id.tv_trail).performClick();
		MyTrailActivity trails = next(MyTrailActivity.class);
		ListView list = trails.findViewById(R.id.alv_trail);
		waitUntil(() -> list.getAdapter().getCount() > 2);
		return trails;
	}

	@Test
	public void myTrailsShowNewestFirstWithPhotosAndLoadMore() throws Exception {
		for (int i = 1; i <= 8; i++)
			addTrail("u1", "足迹" + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MyTrailActivity trails = myTrails();
		ListView list = trails.findViewById(R.id.alv_trail);
		assertEquals(6 + 2, list.getAdapter().getCount());
		TrailEntity first = (TrailEntity) list.getItemAtPosition(1);
		assertEquals("足迹8", first.getContent());
		assertEquals("小明", first.getPublisher().getNickname());
		assertEquals("爬山", first.getAct().getTitle());

		trails.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 8 + 2);
		assertEquals("足迹1", ((TrailEntity) list.getItemAtPosition(8)).getContent());

		File photo = new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_Trail/8.png");
		waitUntil(() -> photo.exists());
	}
}
