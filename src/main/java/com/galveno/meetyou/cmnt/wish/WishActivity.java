/*
 * Lists published wishes in a grid. initData finds the views and builds a WishAdapter over
 * wishList, then getData starts a worker thread that reads wish rows into a new list and posts it
 * to the handler. On the main thread, the handler copies the rows into wishList, refreshes the
 * adapter, and switches between the loading, empty and filled states. The list, the adapter and
 * the loading views must exist before getData runs, because the handler and getData both use them.
 */
package com.galveno.meetyou.cmnt.wish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.cmnt.recom.RecomActivity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.entity.WishEntity;
import com.galveno.meetyou.tools.CmdConstant;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class WishActivity extends Activity {

    WishHolder wishHolder;
    ArrayList<WishEntity> wishList;
    GridView gv_wish;
    WishAdapter wishAdapter;
    View Loading;
    View Nodata;
    Context context;

    /**
     * Message code for a finished query. Any other code leaves wishList unchanged.
     */
    private final int UPDATE = 101;
    private final String TAG = RecomActivity.class.getName();


    /**
     * Holds item views that getView looks up in the activity layout.
     */
    class WishHolder {
        ImageView iv_headprofile;
        TextView tv_publisher;
        TextView tv_content;
    }

    /**
     * 用Handler更新GridView的数据
     */

    Handler handler = new Handler() {

        // Runs on the main thread, where the activity and so this handler are created, so it may
        // touch views and the adapter's list.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE: {
                    ArrayList<WishEntity> list = (ArrayList<WishEntity>) msg.obj;
                    wishList.clear();
                    // wishList is the adapter's own list, so it is refilled in place rather than
                    // replaced.
                    wishList.addAll(list);
                    wishAdapter.notifyDataSetChanged();
                    break;
                }
            }
            Loading.setVisibility(View.GONE);
            if(wishList.size()<1){
                Nodata.setVisibility(View.VISIBLE);
            }else{
                Nodata.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmnt_wish);
        initData();

    }

    private void initData() {
        // Set before getView, which passes context to the WishAdapter.
        context = this;
        wishHolder = new WishHolder();
        getView();
        setView();
        getData();
    }

    private void getData() {
        // Any message hides this view again, also the one sent when the query throws.
        Loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                Looper.prepare();

                Log.i(TAG, "get data");
                DataClass dataClass = new DataClass();

                ArrayList<WishEntity> list = new ArrayList<WishEntity>();
                try {
                    // Runs the query named by CmdConstant.SELECT_WISH with a null second element.
                    // A throw here or while reading rows goes to the catch.
                    DataSet dSet = dataClass.GetSelectResult(new Object[] { CmdConstant.SELECT_WISH, null });
                    while (dSet.next()) {
                        WishEntity wishEntity = new WishEntity();
                        UserEntity publisher=new UserEntity();
                        // Each row gives one WishEntity whose publisher carries only the id and
                        // nickname columns.
                        publisher.setId(dSet.getString("wish_publisher"));
                        publisher.setNickname(dSet.getString("user_nickname"));
                        wishEntity.setPublisher(publisher);
                        wishEntity.setContent(dSet.getString("wish_content"));
                        wishEntity.setDatetime(dSet.getString("wish_date"));
                        list.add(wishEntity);
                        Log.i(TAG, "get data success");
                    }
                    Message msg = new Message();
                    msg.what = UPDATE;
                    // The worker fills a local list and hands it over whole, so it never touches
                    // wishList itself.
                    msg.obj = list;
                    handler.sendMessage(msg);
                    Log.i(TAG, "从数据库拉取活动列表成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Code 0 matches no case, so the handler keeps the earlier list. It shows the
                    // empty view only if that list is empty, as it is on first load.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public void OnClick_PickWish(View view) {

    }

    public void goBack(View view) {
        finish();
    }

    private void getView() {
        wishHolder.iv_headprofile = (ImageView) findViewById(R.id.iv_headProfile);
        wishHolder.tv_content = (TextView) findViewById(R.id.tv_content);
        wishHolder.tv_publisher = (TextView) findViewById(R.id.tv_publisher);
        gv_wish = (GridView) findViewById(R.id.gv_wish);
        Loading = findViewById(R.id.list_loading);
        Nodata = findViewById(R.id.list_nodata);
        // Created here and given to the adapter, so the handler's changes to it reach the grid.
        wishList = new ArrayList<WishEntity>();
        wishAdapter = new WishAdapter(context, wishList);
        gv_wish.setAdapter(wishAdapter);
    }

    private void setView() {

    }


}
