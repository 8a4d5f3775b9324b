/*
 * Shows a list of comments, each row with the commenter's avatar, nickname, time and text. getView
 * builds a row the first time, keeps its child views in a ComView stored as the row's tag, and
 * recycled rows reuse that holder. Avatars come from the SD-card cache when present. Otherwise the
 * row shows a default picture while a background thread downloads the image, saves it to the card
 * and posts it to handler. The handler applies a circular version only if the ImageView's tag
 * still equals the commenter id that started the download.
 */
package com.galveno.meetyou.me.trail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.MyView.CircleImageView;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ComEntity;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.ImageBroder;

import java.util.ArrayList;
import java.util.Properties;

/**
 * @description 评论列表适配器
 */
public class ComAdapter extends BaseAdapter{

    private static final String TAG = ComAdapter.class.getSimpleName();
    /**
     * Message code that marks a finished avatar download for handler.
     */
    private final int SET_PHOTO = 101;
    /**
     * Kept by reference as given, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ComEntity> coll;                       //评论数据集合
    Context ctx;

    public ComAdapter(Context context, ArrayList<ComEntity> coll) {
        super();
        this.ctx = context;
        this.coll = coll;
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when comments are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComEntity entity = coll.get(position);
        ComView comView;
        Log.i(TAG, "GET VIEW compelete");
        // A fresh row: inflate the layout and look up its child views once; recycled rows skip
        // both.
        if (convertView == null) {
            comView = new ComView();
            LinearLayout ll = new LinearLayout(ctx);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 将ListView每一项的UI文件转换成View对象
            // With attachToRoot true the layout is added into ll, so ll itself becomes the row
            // view and carries the holder tag.
            inflater.inflate(R.layout.info_trail_item_comment, ll, true);
            Log.i("getview", "start get view");
            // This calls the private overload that fills the holder, not the adapter's getView.
            getView(comView, ll);
            Log.i("getview", "start set view");
            setView(comView, entity);
            Log.i("getview", "set view compelete");
            ll.setTag(comView); // 给adapterView的tag属性设置数据，在回收利用convertView的时候就不需要重新创建ComView对象
            convertView = ll;
        }
        else {
            comView = (ComView) convertView.getTag(); // 获得adapterView的tag属性的数据
            Log.i("else set view", "set view");
            setView(comView, entity);
        }
        return convertView;
    }

    /**
     * Fills the holder from the inflated row; setView needs these four fields set before it runs.
     */
    private void getView(ComView comView, LinearLayout ll) {
        comView.iv_comHeadProfile = (CircleImageView) ll.findViewById(R.id.trail_comment_head);
        comView.tv_comNickname = (TextView) ll.findViewById(R.id.tv_com_nickname);
        comView.tv_comTime = (TextView) ll.findViewById(R.id.tv_com_time);
        comView.tv_comContent = (TextView) ll.findViewById(R.id.tv_com_content);
    }

    private void setView(final ComView comView, final ComEntity entity) {
        // Looks up the cached avatar by commenter id; null means it still has to be downloaded.
        Bitmap userBmp = BitmapOperate.getUserBmpFromSD(entity.getComUser().getId());
        // 头像下载完时据此判断行是否已换了评论者
        comView.iv_comHeadProfile.setTag(entity.getComUser().getId());
        if (userBmp == null) {
            // 下载期间显示默认头像，而非复用行上一个人的
            comView.iv_comHeadProfile.setImageResource(R.drawable.default_headprofile);
            // Each bind of an uncached commenter starts its own thread, so scrolling back to the
            // row before a download finishes starts another.
            setUserPic(comView.iv_comHeadProfile, entity.getComUser().getId());
        } else
            comView.iv_comHeadProfile.setImageBitmap(userBmp);
        comView.tv_comNickname.setText(entity.getComUser().getNickname());
        comView.tv_comTime.setText(entity.getTime());
        comView.tv_comContent.setText(entity.getContent());
    }

    /**
     * View holder stored as the row's tag, so child views are not searched again on recycle.
     */
    class ComView {
        CircleImageView iv_comHeadProfile;                        //评论列表item头像ImageView
        TextView tv_comNickname;                           //评论列表item昵称TextView
        TextView tv_comTime;                               //评论列表item时间TextView
        TextView tv_comContent;                            //评论列表item详情TextView
    }

    /**
     * Runs the download off the calling thread. Message.obj holds only one object, so the view,
     * bitmap and id travel together in a Properties.
     */
    private void setUserPic(final ImageView iv, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Bitmap bmp = BitmapOperate.getUserBmpFromNet(id);
                // When the download yields null, no message is sent and the row keeps the default
                // picture.
                if (bmp != null) {
                    // Saved to the card first, so the next bind of this commenter finds it through
                    // getUserBmpFromSD and skips the network.
                    BitmapOperate.setUserBmpToSD(id, bmp);
                    Message msg = new Message();
                    Properties properties = new Properties();
                    properties.put("view", iv);
                    properties.put("data", bmp);
                    properties.put("id", id);
                    msg.what = SET_PHOTO;
                    msg.obj = properties;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * handleMessage runs on the looper of the thread that created the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_PHOTO:
                    Log.i(TAG, "hander set photo");
                    Properties properties = (Properties) msg.obj;
                    ImageView iv = (ImageView) properties.get("view");
                    Bitmap bmp = (Bitmap) properties.get("data");
                    Log.i(TAG, "get properities successful");
                    // the row now shows another commenter
                    if (!properties.get("id").equals(iv.getTag()))
                        break;
                    iv.setImageBitmap(bmp);
                    // This replaces the plain bitmap set just above with the result of
                    // ImageBroder.createCircleImage, given the bitmap and its width.
                    iv.setImageBitmap(ImageBroder.createCircleImage(bmp, bmp.getWidth()));
                default:break;
            }
        }
    };

}
