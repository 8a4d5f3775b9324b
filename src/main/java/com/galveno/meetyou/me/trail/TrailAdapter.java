/*
 * Binds a list of trail entries to list rows, each showing a picture, location, title, publisher,
 * content and praise, poke and comment counts, and lets the user praise or poke a trail, share it
 * or open its comments. getView reuses rows through the MyView holder, and setView rebinds every
 * field and listener, starting a background download when the picture is neither in the entity nor
 * on the SD card. Touches on the praise and poke buttons go through praiseOnTouchListenner, which
 * records the requested state in a ComStruct shared by both buttons and writes it to the database
 * on a worker thread. Worker threads never touch views: they send SET_PHOTO or SET_TRAIL_PIC
 * messages to handler, and setPraisePhoto then updates icons, visible counts and the entity
 * together.
 */
package com.galveno.meetyou.me.trail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.MyView.DrawableCenterTextView;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.myinfo_headprofile;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;
import com.open.toast.CToast;

import java.util.ArrayList;

public class TrailAdapter extends BaseAdapter {
    /**
     * The backing list, read by position on every call. The share button looks its entry up here
     * by position when clicked, not when bound.
     */
    public ArrayList<TrailEntity> coll;
    private static final String TAG = TrailAdapter.class.getSimpleName();
    private Context ctx;
    /**
     * Icons for the unset and set states of the praise and poke buttons. They are built once and
     * reused by every row.
     */
    Drawable drawablepraise;
    Drawable drawablepoke;
    Drawable drawablepraised;
    Drawable drawablepoked;

    /**
     * Duration passed to CToast for the confirmation shown after a successful write.
     */
    private final int SHOWTIME = 1500;
    /**
     * Message codes for handler. SET_PHOTO carries a ComStruct to redraw. SET_TRAIL_PIC carries a
     * downloaded picture's trail id in arg1 and the target ImageView in obj.
     */
    private final int SET_PHOTO = 100;
    private final int SET_TRAIL_PIC = 101;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * adapter. Both worker threads below post here, so views are only changed on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_PHOTO:
                    Log.i("trail adapter", "hander");
                    // The struct is read when the message is handled, not when it was sent, so the
                    // latest tap or a reverted write is what gets drawn.
                    ComStruct cs = (ComStruct) msg.obj;
                    Log.i("handler", msg.what + "   " + cs.isPraise);
                    setPraisePhoto(cs);
                    break;
                case SET_TRAIL_PIC:
                    int id = msg.arg1;
                    ImageView iv = (ImageView) msg.obj;
                    // 行已被复用去显示别的足迹时不动它
                    if (!Integer.valueOf(id).equals(iv.getTag(R.id.iv_trail_pic)))
                        break;
                    // The picture is read back from the SD card, where setPic saved it, rather
                    // than carried in the message. The tag is replaced too, so a photo tap opens
                    // the new picture.
                    Bitmap bmp = BitmapOperate.getTrailBmpFromSD(ctx, id);
                    iv.setImageBitmap(bmp);
                    iv.setTag(bmp);
                    break;
                default:
                    break;
            }
            Log.i("trail adapter", "praise compelete");
        }
    };

    public TrailAdapter(Context context, ArrayList<TrailEntity> coll) {
        ctx = context;
        this.coll = coll;

        // setCompoundDrawables draws each drawable at its own bounds, so each is sized here to its
        // minimum width and height. Without bounds the icon would take no space.
        drawablepraise = ctx.getResources().getDrawable(R.drawable.praise);
        drawablepraise.setBounds(0, 0, drawablepraise.getMinimumWidth(), drawablepraise.getMinimumHeight());//要设置图片的大小
        drawablepoke = ctx.getResources().getDrawable(R.drawable.poke);
        drawablepoke.setBounds(0, 0, drawablepoke.getMinimumWidth(), drawablepoke.getMinimumHeight());//要设置图片的大小
        drawablepraised = ctx.getResources().getDrawable(R.drawable.praised);
        drawablepraised.setBounds(0, 0, drawablepraised.getMinimumWidth(), drawablepraised.getMinimumHeight());//要设置图片的大小
        drawablepoked = ctx.getResources().getDrawable(R.drawable.poked);
        drawablepoked.setBounds(0, 0, drawablepoked.getMinimumWidth(), drawablepoked.getMinimumHeight());//要设置图片的大小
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
        // The position doubles as the id, so an entry's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView>>>>>>");
        final TrailEntity entity = coll.get(position);
        View v = null;
        MyView holder = null;
        Log.i(TAG, "GET VIEW compelete");
        // A new row wraps the inflated layout in a LinearLayout, finds its views once and keeps
        // them as the layout's tag. A recycled row takes its holder from the tag and is rebound,
        // which replaces every listener and text of the entry it showed before.
        if (convertView == null) {

            holder = new MyView();
            LinearLayout layout = new LinearLayout(ctx);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.info_trail_item_traillist, layout, true);
            v = layout;
            Log.i("getview", "start get view");
            // Views are looked up before setView binds them, and the holder is stored on the
            // layout so the next recycle finds it.
            getView(holder, layout);
            Log.i("getview", "start set view");
            setView(holder, entity, position);
            Log.i("getview", "set view compelete");
            layout.setTag(holder);
        } else {
            v = convertView;
            holder = (MyView) v.getTag();
            Log.i("else set view", "set view");
            setView(holder, entity, position);
        }
        return v;
    }

    /**
     * Sets up a one-key share of a trail: its activity title, its content after a fixed tag, and a
     * local picture path built from the trail id. It then opens the share panel over ctx.
     */
    private void showShare(TrailEntity trailEntity) {
        ShareSDK.initSDK(ctx);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.clover, ctx.getString(R.string.app_name));
        // title标题
        oks.setTitle(trailEntity.getAct().getTitle());
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://share.example/MYService/");
        // text是分享文本
        oks.setText("#悦见#" + trailEntity.getContent());
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/MeetYou/MY_Trail/" + trailEntity.getId() + ".png");
        // url是分享的链接
        oks.setUrl("http://share.example/MYService/");
        // site是分享此内容的网站名称
        oks.setSite(ctx.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://share.example/MYService/");
        // 启动分享GUI
        oks.show(ctx);
    }

    /**
     * Looks up each row view once by id. setView calls methods on every one of these fields, so
     * each lookup has to find its view in the row layout.
     */
    private void getView(MyView holder, LinearLayout layout) {
        holder.ivPhoto = (ImageView) layout.findViewById(R.id.iv_trail_pic);
        holder.tvLocation = (TextView) layout.findViewById(R.id.tv_location);
        holder.btnShare = (ImageView) layout.findViewById(R.id.trail_item_share);
        holder.tvCom = (DrawableCenterTextView) layout.findViewById(R.id.tv_comment);
        holder.tvContent = (TextView) layout.findViewById(R.id.tv_content);
        holder.tvPoke = (DrawableCenterTextView) layout.findViewById(R.id.tv_poke);
        holder.tvPraise = (DrawableCenterTextView) layout.findViewById(R.id.tv_praise);
        holder.tvPublisher = (TextView) layout.findViewById(R.id.tv_publisher);
        holder.tvTitle = (TextView) layout.findViewById(R.id.tv_title);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setView(MyView holder, final TrailEntity entity, final int position) {
        // The listener reads coll by position at click time rather than using the entity bound
        // here.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(coll.get(position));
            }
        });
        Log.e(TAG, entity.getContent() + " poke:" + entity.getPokeNum() + " praise:"
                + entity.getPraiseNum() + "mypraise:" + entity.getMyPraise());
        // A new listener on every bind. It reads the bitmap from the view's tag at click time, so
        // it follows whatever picture the tag holds then.
        holder.ivPhoto.setOnClickListener(new photoOnClickListenner());

        // A null location shows as empty text, so a recycled row does not keep the previous
        // entry's location.
        holder.tvLocation.setText(entity.getLocation() != null ? entity.getLocation() : "");
        // the trail this row shows, which SET_TRAIL_PIC checks before it sets a download
        holder.ivPhoto.setTag(R.id.iv_trail_pic, entity.getId());
        if (entity.getPhoto() != null) {
            holder.ivPhoto.setImageBitmap(entity.getPhoto());
            // The tag carries the shown bitmap for photoOnClickListenner. While a download runs it
            // is the default picture, and SET_TRAIL_PIC replaces it with the downloaded one.
            holder.ivPhoto.setTag(entity.getPhoto());
        } else {
            //由id从SD卡获取照片，没有则从网络下载
            Bitmap defaultBmp = BitmapOperate.getTrailBmpFromSD(entity.getId());
            // The download runs on another thread, so the second read below can still be null.
            // SET_TRAIL_PIC sets the image once the file is saved.
            if (defaultBmp == null) {
                setPic(holder.ivPhoto, entity.getId());
                defaultBmp = BitmapOperate.getTrailBmpFromSD(ctx, entity.getId());
            }
            // A null bitmap here clears the picture until SET_TRAIL_PIC sets the downloaded one.
            holder.ivPhoto.setImageBitmap(defaultBmp);

            holder.ivPhoto.setTag(defaultBmp);

        }

        // myPraise holds the user's own vote: -1 poked, 1 praised, anything else neither. Each
        // button gets its set or unset icon from it.
        if (entity.getMyPraise() == -1) {
            Log.d(TAG, "set poke checked ");
            holder.tvPoke.setCompoundDrawables(drawablepoked, null, null, null);

        } else {
            Log.d(TAG, "set poke un checked ");
            holder.tvPoke.setCompoundDrawables(drawablepoke, null, null, null);
        }
        if (entity.getMyPraise() == 1) {
            Log.d(TAG, "set praise checked ");
            holder.tvPraise.setCompoundDrawables(drawablepraised, null, null, null);
        } else {
            Log.d(TAG, "set praise un checked ");
            holder.tvPraise.setCompoundDrawables(drawablepraise, null, null, null);
        }
        // A count above zero is shown as a number, otherwise as the button label. setPraisePhoto
        // parses this text, and a label fails to parse and is taken as 0.
        if (entity.getCommentNum() > 0)
            holder.tvCom.setText(Integer.toString(entity.getCommentNum()));
        else
            holder.tvCom.setText("评论");
        Log.i("set view", "set poke number");
        if (entity.getPokeNum() > 0)
            holder.tvPoke.setText(Integer.toString(entity.getPokeNum()));
        else
            holder.tvPoke.setText("踩");
        if (entity.getPraiseNum() > 0)
            holder.tvPraise.setText(Integer.toString(entity.getPraiseNum()));
        else
            holder.tvPraise.setText("赞");


        holder.tvPublisher.setText(entity.getPublisher().getNickname());
        holder.tvTitle.setText(entity.getAct().getTitle());
        holder.tvContent.setText(entity.getContent());
        // isPraise (the state last asked for) and prePraise (the state last shown) both start at
        // the entity's own state. Both listeners below get this same instance.
        ComStruct cs = new ComStruct(holder.tvPraise, holder.tvPoke, entity.getMyPraise(), entity.getMyPraise(), position);
        cs.entity = entity;
        holder.tvPraise.setOnTouchListener(new praiseOnTouchListenner(entity.getId(), cs));
        holder.tvPoke.setOnTouchListener(new praiseOnTouchListenner(entity.getId(), cs));
        // Opens the comment screen, passing the bound entity as the "trailadapter" extra.
        holder.tvCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("trail adapter", "start comment");
                Intent intent = new Intent(ctx, MyTrailComActivity.class);
                intent.putExtra("trailadapter", entity);
                Log.i("trail adapter", "start to stratactivity");
                ctx.startActivity(intent);

                Log.i("trail adapter", "start comment compelete");
            }
        });
    }

    /**
     * Downloads the picture on a new thread and, once it arrives, saves it to the SD card and asks
     * handler to show it. A null download sends nothing, so the row keeps whatever picture it had.
     */
    private void setPic(final ImageView iv_photo, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Bitmap bmp = BitmapOperate.getTrailBmpFromNet(id);
                if (bmp != null) {
                    BitmapOperate.setTrailBmpToSD(id, bmp);

                    Message msg = new Message();
                    msg.what = SET_TRAIL_PIC;
                    msg.arg1 = id;
                    msg.obj = iv_photo;
                    handler.sendMessage(msg);

                }
            }
        }).start();
    }

    /**
     * Draws cs.isPraise on both buttons. Only when it differs from cs.prePraise does it move the
     * visible counts: the newly set button gains one and the previously set one loses one. For
     * example, going from praised (prePraise 1) to poked (isPraise -1), with praise showing 3 and
     * poke showing its label, poke parses as 0 and becomes 1, and praise becomes 2.
     */
    private void setPraisePhoto(ComStruct cs) {
        Log.i("set praise", "start set");
        switch (cs.isPraise) {

            case -1:
                Log.i("set praise", "poked");
                cs.tv_praise.setCompoundDrawables(drawablepraise, null, null, null);
                cs.tv_poke.setCompoundDrawables(drawablepoked, null, null, null);
                if (cs.prePraise != -1) {
                    int pokeNow = 0;
                    try {
                        // The label text fails to parse and leaves 0, so the first vote on a
                        // button shows 1.
                        pokeNow = Integer.parseInt(cs.tv_poke.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                    pokeNow++;
                    cs.tv_poke.setText(Integer.toString(pokeNow));
                    if (cs.prePraise == 1) {
                        int praiseNow = 0;
                        try {
                            praiseNow = Integer.parseInt(cs.tv_praise.getText().toString().trim());
                        } catch (Exception ex) {
                        }
                        praiseNow--;
                        // A count that falls to 0 or below shows the label again, the same way
                        // setView shows it.
                        if (praiseNow > 0)
                            cs.tv_praise.setText(Integer.toString(praiseNow));
                        else
                            cs.tv_praise.setText("赞");
                    }
                }
                break;
            // State 0 only takes away the previous vote. It raises no count.
            case 0:
                Log.i("set praise", "nothing");
                cs.tv_praise.setCompoundDrawables(drawablepraise, null, null, null);
                cs.tv_poke.setCompoundDrawables(drawablepoke, null, null, null);
                if (cs.prePraise != 0) {
                    if (cs.prePraise == 1) {
                        int praiseNow = 0;
                        try {
                            praiseNow = Integer.parseInt(cs.tv_praise.getText().toString().trim());
                        } catch (Exception ex) {
                        }
                        praiseNow--;
                        if (praiseNow > 0)
                            cs.tv_praise.setText(Integer.toString(praiseNow));
                        else
                            cs.tv_praise.setText("赞");
                    }
                    if (cs.prePraise == -1) {
                        int pokeNow = 0;
                        try {
                            pokeNow = Integer.parseInt(cs.tv_poke.getText().toString().trim());
                        } catch (Exception ex) {
                        }
                        pokeNow--;
                        if (pokeNow > 0)
                            cs.tv_poke.setText(Integer.toString(pokeNow));
                        else
                            cs.tv_poke.setText("踩");
                    }
                }
                break;
            case 1:

                Log.i("set praise", "praised");
                cs.tv_praise.setCompoundDrawables(drawablepraised, null, null, null);
                cs.tv_poke.setCompoundDrawables(drawablepoke, null, null, null);
                if (cs.prePraise != 1) {
                    int praiseNow = 0;
                    try {
                        praiseNow = Integer.parseInt(cs.tv_praise.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                    praiseNow++;
                    cs.tv_praise.setText(Integer.toString(praiseNow));
                    if (cs.prePraise == -1) {
                        int pokeNow = 0;
                        try {
                            pokeNow = Integer.parseInt(cs.tv_poke.getText().toString().trim());
                        } catch (Exception ex) {
                        }
                        pokeNow--;
                        if (pokeNow > 0)
                            cs.tv_poke.setText(Integer.toString(pokeNow));
                        else
                            cs.tv_poke.setText("踩");
                    }
                }
                break;
        }
        // 记入实体，行重绘（滚走再回来）时显示的仍是新的状态和计数
        cs.entity.setPraiseNum(cs.entity.getPraiseNum() + (cs.isPraise == 1 ? 1 : 0) - (cs.prePraise == 1 ? 1 : 0));
        // With prePraise 1, isPraise -1, praiseNum 3 and pokeNum 0, the line above gives praiseNum
        // 2 and this line gives pokeNum 1.
        cs.entity.setPokeNum(cs.entity.getPokeNum() + (cs.isPraise == -1 ? 1 : 0) - (cs.prePraise == -1 ? 1 : 0));
        cs.entity.setMyPraise(cs.isPraise);
        // prePraise now matches what is drawn. A later revert message therefore runs the change
        // backwards, and a second message for the same state changes nothing.
        cs.prePraise = cs.isPraise;
        Log.i("set praise", "set compeleted");
    }

    /**
     * Opens the picture screen with the bitmap held in the view's tag, converted to bytes. setView
     * and SET_TRAIL_PIC keep that tag in step with the picture shown.
     */
    class photoOnClickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ctx, myinfo_headprofile.class);
            intent.putExtra("headprofile", MyMethod.BmpToByte((Bitmap) v.getTag()));
            Log.i(TAG, "START ACTIVITY");
            ctx.startActivity(intent);
        }
    }

    /**
     * Row view holder, stored as the row's tag so a recycled row skips the view lookups.
     */
    class MyView {
        TextView tvTitle;
        TextView tvPublisher;
        TextView tvContent;
        DrawableCenterTextView tvPoke;
        DrawableCenterTextView tvPraise;
        DrawableCenterTextView tvCom;
        ImageView btnShare;
        TextView tvLocation;
        ImageView ivPhoto;
    }


    /**
     * Vote state of one bound row, shared by its praise and poke listeners. isPraise is the last
     * requested state and prePraise the last one drawn, each -1, 0 or 1. The two views and the
     * entity let handler update the row without looking it up again.
     */
    class ComStruct {
        public int isPraise;
        public int prePraise;
        public DrawableCenterTextView tv_praise;
        public DrawableCenterTextView tv_poke;
        int position;
        TrailEntity entity;                  // 本行的足迹

        public ComStruct(DrawableCenterTextView tpraise, DrawableCenterTextView tpoke, int isPra, int prePra, int pos) {
            isPraise = isPra;
            prePraise = prePra;
            tv_praise = tpraise;
            tv_poke = tpoke;
            position = pos;
        }

    }

    /**
     * Turns a finished touch on the praise or poke button into a vote and works out where the
     * confirmation toast appears.
     */
    class praiseOnTouchListenner implements View.OnTouchListener {
        int trail_id;
        ComStruct cs;
        /**
         * Screen points where the praise and poke toasts are placed, recomputed on every touch
         * event.
         */
        Point pra;
        Point poke;

        public praiseOnTouchListenner(int trail, ComStruct c) {
            trail_id = trail;
            cs = c;
            pra = new Point(0, 0);
            poke = new Point(0, 0);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both points start from the raw screen touch, moved up by two and a half button
            // heights and left by a sixth of the width. The other button's point is then one width
            // to the right (poke) or to the left (praise). For example, a touch at (300, 800) on a
            // praise button 120 wide and 40 high gives praise (280, 700) and poke (400, 700).
            Point p = new Point((int) event.getRawX(), (int) event.getRawY());
            p.y -= v.getHeight() * 2.5;
            p.x -= v.getWidth() / 6;
            pra = new Point(p);
            poke = new Point(p);

            switch (v.getId()) {
                case R.id.tv_praise:
                    poke.x += v.getWidth();
                    break;
                case R.id.tv_poke:
                    pra.x -= v.getWidth();
                default:
                    break;
            }

            // Only ACTION_UP votes. Returning true for every event consumes the whole gesture, so
            // the button gets no click of its own.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.tv_praise:
                            // The praise button always asks for 1 and the poke button for -1, so
                            // these listeners never request 0 themselves.
                            setPraise(1);
                            break;
                        case R.id.tv_poke:
                            setPraise(-1);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return true;
        }

        /**
         * Compares the requested state with the one last asked for and stores it, then writes it
         * on a new thread.
         */
        private void setPraise(final int praise) {
            Log.i("trail adapter", "new thread");
            // the state shown before this tap, put back if the write fails
            final int shown = cs.prePraise;
            // Both buttons share this ComStruct, so the new state is compared by sign against the
            // state last asked for, here on the UI thread: a second quick tap on the same button
            // neither counts nor writes again.
            final boolean changed = adjustPraise(praise) != adjustPraise(cs.isPraise);
            // Set before the thread starts, so the next tap compares against this request even if
            // the write has not finished. With isPraise 1, another praise tap is ignored, while a
            // poke tap counts.
            cs.isPraise = praise;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    // Only a real change updates the icons and writes the database. Tapping the
                    // button that is already active does nothing.
                    if (changed) {
                        Log.i("trail adapter", "set photo");
                        msg.what = SET_PHOTO;
                        msg.obj = cs;
                        // The icons and counts update before the database call, so the row reacts
                        // at once. If the call throws, the state shown before the tap is posted in
                        // a new message and the thread returns without the confirmation toast.
                        handler.sendMessage(msg);
                        Log.i("trailAdapoter", "get conn");
                        // A new DataClass for each vote. Its calls run on this worker thread, away
                        // from the UI thread.
                        DataClass dataClass=new DataClass();
                        {
                            // this tap's own state (1 or -1) is written, whatever a later tap put in cs
                            Log.i("tail adapter", "set praise");
                            try {
                                // parm keys the lookup by MyInfo.me's id and the trail id. parms
                                // puts this tap's vote in front of the same two values for the
                                // write.
                                Object[] parm = new Object[]{MyInfo.me.getId(), trail_id};
                                Object[] parms = new Object[]{praise, MyInfo.me.getId(), trail_id};

                                // 已有记录则更新，否则插入
                                int sql = CmdConstant.SQL_INSERT_PRA;
                                if (dataClass.GetExist(new Object[]{CmdConstant.SQL_CHECK_PRA,
                                        ToArgsString.toString(parm)}))
                                {
                                    Log.i("sql","sql alter");
                                    sql = CmdConstant.SQL_ALTER_PRA;
                                }
                                dataClass.ExecuteNonQuery(new Object[]{sql, ToArgsString.toString(parms)});
                                Log.i("trail adapter", "praised");
                            } catch (Exception e) {
                                // a new Message: the one sent above may not be sent again
                                cs.isPraise = shown;
                                handler.obtainMessage(SET_PHOTO, cs).sendToTarget();
                                Log.i("trail adapter", "unknow error");

                                return;
                            }
                        }
                        Log.i("praise", "praise success" + cs.isPraise);
                        // 提示在界面线程显示，本线程随即结束
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CToast t = CToast.makeText(ctx, "nothing", SHOWTIME);
                                LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
                                inflater.inflate(R.layout.info_trail_item_praise, null);
                                View layout;
                                Point point;
                                if (cs.isPraise == 1) {
                                    Log.i("praise confirm", "epraise");
                                    layout = inflater.inflate(R.layout.info_trail_item_praise, null);
                                    Log.i(TAG, pra.toString());
                                    point = pra;
                                } else {
                                    Log.i("praise confirm", "poke");
                                    layout = inflater.inflate(R.layout.info_trail_item_poke, null);
                                    Log.i(TAG, poke.toString());
                                    point = poke;
                                }
                                Log.w(TAG, "POINT" + point.toString());
                                t.setGravity(Gravity.TOP | Gravity.LEFT, point.x, point.y);
                                t.setView(layout);
                                if (cs.isPraise != 0) {
                                    Log.i("toast", "show");
                                    t.show();
                                }
                            }
                        });

                    }
                }
            }).start();
            Log.i("trail adapter", "praise compelete");

        }

    }

    /**
     * Reduces a vote to its sign: 5 gives 1, -3 gives -1 and 0 gives 0.
     */
    private int adjustPraise(int praise) {
        return praise > 0 ? 1 : (praise < 0 ? -1 : 0);
    }

}
