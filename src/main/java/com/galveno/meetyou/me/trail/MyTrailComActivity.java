/*
 * Shows one trail post (photo, publisher, content, location, time, and praise, poke and comment
 * counts) with its comments in a list that can be refreshed and paged, and lets the user comment
 * and vote. Each database call runs on a new worker thread. Results return to the UI thread as
 * messages to the shared handler, whose message code picks what is updated. onCreate binds views
 * in getView, then fills them from the intent's trail or, when the SEND_COMMEND extra is present,
 * also refetches the trail and fills them again. Votes change the labels at once and are rolled
 * back through the same handler if the write fails.
 */
package com.galveno.meetyou.me.trail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.MyView.DrawableCenterTextView;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.autolistview.widget.AutoListViewLess;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.ComEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.myinfo_headprofile;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;
import com.open.toast.CToast;

import java.util.ArrayList;

@SuppressLint("RtlHardcoded")
public class MyTrailComActivity extends Activity implements AutoListViewLess.OnRefreshListener,
        AutoListViewLess.OnLoadListener {

    /**
     * Handler code that applies a vote to the icons and counts through setPraisePhoto; msg.obj
     * carries the vote value -1, 0 or 1.
     */
    private final int SET_PREPHOTO = 100;
    /**
     * Handler code for a failed comment query; arg1 carries REFRESH or LOAD so the handler can end
     * the matching list state.
     */
    private final int LOADDEFILED = 101;
    /**
     * Handler code that appends a just-sent comment and raises the comment count label by one.
     */
    private final int ADDCOMMENT = 1001;
    /**
     * Passed as the third argument of CToast.makeText for the vote confirmation popup.
     */
    private final int SHOWTIME = 1500;
    /**
     * Handler code that reruns initViewContent once loadData has replaced trail with the fetched
     * post.
     */
    private final int INIT_DATA = 1400;
    /**
     * Page size set on the list only while a refresh result is applied; DEFAULT_SIZE is restored
     * right after.
     */
    private final int REFRESH_SIZE = 6;
    private final int DEFAULT_SIZE = 5;
    private static final String TAG = MyTrailComActivity.class
            .getSimpleName();
    /**
     * Intent extra key whose presence alone is checked; when present, onCreate refetches the trail
     * from the database.
     */
    public static final String SEND_COMMEND = "SEND_COMMEND";
    ImageView ivPhoto;
    TextView tvPublisher;
    TextView tvTrailContent;
    DrawableCenterTextView dctv_comment;
    DrawableCenterTextView dctv_praise;
    DrawableCenterTextView dctv_poke;
    EditText et_comcontent;
    TextView tv_send;
    TextView tv_location;
    TextView tv_time;
    /**
     * Popup anchor points in screen coordinates. They are recomputed on every touch of either vote
     * button and read later when the confirmation popup is shown.
     */
    Point poke;
    Point pra;
    /**
     * Rows behind the adapter; they are changed only inside the handler, so only on the UI thread.
     */
    private ArrayList<ComEntity> list;
    private ComAdapter adapter;
    private AutoListViewLess alv_comment;
    /**
     * True when the intent has the SEND_COMMEND extra; set in getView and read once in onCreate.
     */
    boolean isLoadData;
    String sql_check_pra;
    String sql_alter_pra;
    /**
     * The post shown. It comes from the intent in getView, loadData's worker thread replaces it,
     * setPraisePhoto updates its myPraise, and the vote threads read it.
     */
    TrailEntity trail;
    Context ctx;
    /**
     * Normal and selected vote icons; their bounds are set once in getView so setCompoundDrawables
     * can draw them.
     */
    Drawable drawablepraise;
    Drawable drawablepoke;
    Drawable drawablepraised;
    Drawable drawablepoked;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, "hander");
            switch (msg.what) {
                case REFRESH:
                    Log.i(TAG, "refresh");
                    // A refresh swaps in the first page of comments. The page size is 6 while the
                    // result size is recorded and goes back to 5 afterwards.
                    alv_comment.setPageSize(REFRESH_SIZE);
                    ArrayList<ComEntity> result = (ArrayList<ComEntity>) msg.obj;
                    alv_comment.onRefreshComplete();
                    // Clearing and refilling keeps the same list instance the adapter was built
                    // with, so notifyDataSetChanged sees the new rows.
                    list.clear();
                    list.addAll(result);
                    alv_comment.setResultSize(result.size());
                    adapter.notifyDataSetChanged();
                    alv_comment.setPageSize(DEFAULT_SIZE);
                    Log.i(TAG, "REFRESH ADD SUCCESS");
                    break;
                case LOAD:
                    // A load adds the next page after the rows already shown.
                    result = (ArrayList<ComEntity>) msg.obj;
                    Log.i(TAG, "LOAD");
                    alv_comment.onLoadComplete();
                    list.addAll(result);
                    alv_comment.setResultSize(result.size());
                    adapter.notifyDataSetChanged();
                    alv_comment.setPageSize(DEFAULT_SIZE);
                    Log.i(TAG, "LOAD ADD SUCCESS");
                    break;
                case SET_PREPHOTO:
                    Log.i(TAG, "SET PRAISE PHOTO");
                    setPraisePhoto((Integer) msg.obj);
                    break;
                // Returns early and skips the trailing log. The list keeps whatever rows it
                // already had, and the failed refresh or load (arg1) is completed.
                case LOADDEFILED:
                    Log.i(TAG, "FAIL");
                    Toast.makeText(ctx, getString(R.string.warning_internet),
                            Toast.LENGTH_SHORT).show();
                    if (msg.arg1 == REFRESH)
                        alv_comment.onRefreshComplete();
                    else
                        alv_comment.onLoadComplete();
                    return;
                case ADDCOMMENT:
                    Log.i(TAG, "add comment");
                    // When the label still shows the layout's text because the count was never
                    // written (count 0), parsing fails and comNum stays 0, so the label becomes
                    // "1".
                    int comNum = 0;
                    try {
                        comNum = Integer.parseInt(dctv_comment.getText()
                                .toString().trim());
                    } catch (NumberFormatException e) {
                    }
                    dctv_comment.setText(Integer.toString(comNum + 1));
                    // The one locally built comment is added at the end of the list, after the
                    // rows already loaded.
                    result = (ArrayList<ComEntity>) msg.obj;
                    Log.i(TAG, "LOAD");
                    alv_comment.onLoadComplete();
                    list.addAll(result);
                    alv_comment.setResultSize(result.size());
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, "LOAD ADD SUCCESS");
                    break;
                case INIT_DATA:
                    initViewContent();
                    break;
                default:
                    break;
            }
            Log.i(TAG, "praise compelete");
        }
    };
    /**
     * Paging cursor sent with the LOAD query. loadComment sets it to the id of the last comment
     * row read; it starts at "0", and loadData also overwrites it.
     */
    private String nextID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getView must run first: it reads the intent, sets isLoadData and creates the list and
        // adapter that the fill steps use.
        Log.i("trail commetn", "strat activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_trail_list_coment);
        getView();
        // With the extra, loadData first fills the views from the intent's trail, then fills them
        // again after the refetch arrives as INIT_DATA.
        if (isLoadData)
            loadData();
        else
            initViewContent();
    }

    private void getView() {
        // ctx is this activity and is used for resources, toasts and the popup.
        ctx = this;
        isLoadData = false;
        // 为点赞按钮设置背景
        drawablepraise = ctx.getResources().getDrawable(R.drawable.praise);
        // setCompoundDrawables draws a drawable within its bounds, so each icon gets bounds from
        // its minimum size here; with empty bounds the icon would not show.
        drawablepraise.setBounds(0, 0, drawablepraise.getMinimumWidth(),
                drawablepraise.getMinimumHeight());
        drawablepoke = ctx.getResources().getDrawable(R.drawable.poke);
        drawablepoke
                .setBounds(0, 0, drawablepoke.getMinimumWidth(), drawablepoke.getMinimumHeight());
        drawablepraised = ctx.getResources().getDrawable(R.drawable.praised);
        drawablepraised.setBounds(0, 0, drawablepraised.getMinimumWidth(),
                drawablepraised.getMinimumHeight());
        drawablepoked = ctx.getResources().getDrawable(R.drawable.poked);
        drawablepoked
                .setBounds(0, 0, drawablepoked.getMinimumWidth(), drawablepoked.getMinimumHeight());
        Intent intent = getIntent();
        // initViewContent dereferences trail, so this extra must hold a TrailEntity with a
        // publisher.
        trail = (TrailEntity) intent.getSerializableExtra("trailadapter");
        Log.d(TAG, "tral is null?" + (trail == null));
        if (intent.hasExtra(SEND_COMMEND))
            isLoadData = true;
        else
            isLoadData = false;
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        tvPublisher = (TextView) findViewById(R.id.tv_publisher);
        tvTrailContent = (TextView) findViewById(R.id.tv_content);
        dctv_comment = (DrawableCenterTextView) findViewById(R.id.tv_comment);
        dctv_praise = (DrawableCenterTextView) findViewById(R.id.tv_praise);
        dctv_poke = (DrawableCenterTextView) findViewById(R.id.tv_poke);
        et_comcontent = (EditText) findViewById(R.id.et_comment);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_time = (TextView) findViewById(R.id.tv_time);
        alv_comment = (AutoListViewLess) findViewById(R.id.alv_traildetail);
        // The adapter is built here over the empty list but attached to the list view only in
        // initViewContent.
        list = new ArrayList<ComEntity>();
        adapter = new ComAdapter(MyTrailComActivity.this, list);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewContent() {
        Log.i("com activity", "init view");
        // The trail's own photo is set first; a copy stored on the SD card under the trail id
        // replaces it when one exists.
        if (trail.getPhoto() != null)
            ivPhoto.setImageBitmap(trail.getPhoto());
        Bitmap bitmap = BitmapOperate.getTrailBmpFromSD(trail.getId());
        if (bitmap != null)
            ivPhoto.setImageBitmap(bitmap);
        Log.i("com activity", trail.getPublisher().getNickname());
        tvPublisher.setText(trail.getPublisher().getNickname());
        tvTrailContent.setText(trail.getContent());
        tv_location.setText(trail.getLocation());
        tv_time.setText(trail.getTime());
        Log.i("com activity", "init compelete");
        // myPraise is -1 for a poke, 1 for a praise and 0 for neither, so at most one of the two
        // buttons shows its selected icon.
        if (trail.getMyPraise() == -1) {
            dctv_poke.setCompoundDrawables(drawablepoked, null, null, null);
        } else {
            dctv_poke.setCompoundDrawables(drawablepoke, null, null, null);
        }
        if (trail.getMyPraise() == 1) {
            dctv_praise.setCompoundDrawables(drawablepraised, null, null, null);
        } else {
            dctv_praise.setCompoundDrawables(drawablepraise, null, null, null);
        }
        // Counts are written only when above zero; otherwise the label keeps its layout text,
        // which later parses fail on and treat as 0.
        if (trail.getCommentNum() > 0)
            dctv_comment.setText(Integer.toString(trail.getCommentNum()));
        Log.i("set view", "set poke number");
        if (trail.getPokeNum() > 0)
            dctv_poke.setText(Integer.toString(trail.getPokeNum()));
        if (trail.getPraiseNum() > 0)
            dctv_praise.setText(Integer.toString(trail.getPraiseNum()));
        // One listener class serves both buttons and tells them apart by view id.
        dctv_praise.setOnTouchListener(new praiseOnTouchListenner());
        dctv_poke.setOnTouchListener(new praiseOnTouchListenner());
        alv_comment.setAdapter(adapter);
        alv_comment.setOnRefreshListener(this);
        alv_comment.setOnLoadListener(this);
        alv_comment.setOnItemClickListener(new ALVItemCilckListener());
        Log.i(TAG, "START REFRESH");
        // Fills the comment list with the first page as soon as the views are set.
        loadComment(REFRESH);
        Log.i(TAG, "REFRESH COMPELETE");
        ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 开启这个活动
                Intent intent = new Intent(ctx, myinfo_headprofile.class);
                // The drawing cache is copied into a new bitmap before caching is turned off,
                // because turning it off releases the cached bitmap.
                ivPhoto.setDrawingCacheEnabled(true);
                Bitmap bmp = Bitmap.createBitmap(ivPhoto.getDrawingCache());
                ivPhoto.setDrawingCacheEnabled(false);
                // The photo goes to the profile viewer as a byte array in the "headprofile" extra.
                intent.putExtra("headprofile",
                        MyMethod.BmpToByte(bmp));
                Log.i(TAG, "START ACTIVITY");
                startActivity(intent);
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read and the field cleared on the UI thread before the worker
                // starts, so the worker never touches the view.
                final String comContent = et_comcontent.getText().toString();
                et_comcontent.setText("");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The toasts are shown on the UI thread, on both the success and the error
                        // path, so this thread ends when it is done.
                        Message msg = new Message();
                        // The same time string goes to the database row and to the local entity,
                        // so the shown row matches what was stored.
                        String time = Utils.getCurrentTime();
                        Object[] parm = new Object[]{MyInfo.me.getId(),
                                trail.getId(), time, comContent};
                        DataClass dataClass = new DataClass();
                        try {
                            Log.i(TAG, "EXCUTE SQL");
                            dataClass.ExecuteNonQuery(new Object[]{
                                    CmdConstant.SQL_INSERT_COM,
                                    ToArgsString.toString(parm)});
                            Log.i(TAG, "EXCUTE SQL COMPELETE");
                        } catch (Exception e) {
                            Log.i(TAG, "EXCUTE SQL FAIL");
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ctx, "评论异常", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast t = Toast.makeText(ctx, "评论+1", Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                            }
                        });
                        Log.i(TAG, "SHOW TOAST COMPELETE");
                        // 将数据加入listview显示
                        Log.i(TAG, "SET COMMENT NUMBER COMPELETE");
                        // A local comment is built from known values instead of a new query, so it
                        // has no comment id; nextID is left unchanged.
                        ArrayList<ComEntity> result = new ArrayList<>();
                        ActEntity actEntity = new ActEntity();
                        actEntity.setId(trail.getAct().getId());
                        TrailEntity trailEntity = new TrailEntity();
                        trailEntity.setId(trail.getId());
                        trailEntity.setAct(actEntity);
                        ComEntity comEntity = new ComEntity();
                        comEntity.setComUser(MyInfo.me);
                        comEntity.setTrail(trailEntity);
                        comEntity.setTime(time);
                        comEntity.setContent(comContent);
                        result.add(comEntity);
                        // ADDCOMMENT is sent only after the insert succeeded; the error path
                        // returns earlier.
                        msg.what = ADDCOMMENT;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Applies a vote to the icons and counts, comparing the new value with trail's current
     * myPraise. Example: praise label 3, myPraise 1, user pokes (-1): the poke label goes from 2
     * to 3 and praise goes from 3 to 2. It also rolls a vote back when called with the earlier
     * value.
     */
    private void setPraisePhoto(int isPraise) {
        Log.i("set praise", "start set");
        switch (isPraise) {
            case -1:
                Log.i("set praise", "poked");
                dctv_praise.setCompoundDrawables(drawablepraise, null, null,
                        null);
                dctv_poke
                        .setCompoundDrawables(drawablepoked, null, null, null);
                // Counts change only when the vote really changes; a repeated -1 just resets the
                // icons.
                if (trail.getMyPraise() != -1) {
                    int pokeNow = 0;
                    try {
                        // A label that still shows its layout text fails to parse and counts as 0,
                        // so the first poke writes "1".
                        pokeNow = Integer.parseInt(dctv_poke.getText().toString().trim());
                    } catch (Exception e) {

                    }
                    dctv_poke.setText(Integer.toString(pokeNow + 1));
                    if (trail.getMyPraise() == 1) {
                        int praiseNow = 0;
                        try {
                            praiseNow = Integer.parseInt(dctv_praise.getText().toString()
                                    .trim());
                        } catch (Exception e) {

                        }
                        // Example: praise label 1 minus 1 gives 0, so the label goes back to its
                        // word instead of showing "0".
                        if (praiseNow - 1 > 0)
                            dctv_praise.setText(Integer.toString(praiseNow - 1));
                        else
                            dctv_praise.setText("赞");
                    }
                }
                break;
            case 0:
                Log.i("set praise", "nothing");
                dctv_praise.setCompoundDrawables(drawablepraise, null, null,
                        null);
                dctv_poke
                        .setCompoundDrawables(drawablepoke, null, null, null);
                // 取消点赞
                if (trail.getMyPraise() != 0) {
                    // 原先的赞为赞
                    if (trail.getMyPraise() == 1) {
                        // Withdrawing a praise lowers the praise label, with the same reset to the
                        // word at zero.
                        int praiseNow = 0;
                        try {
                            praiseNow = Integer.parseInt(dctv_praise.getText().toString()
                                    .trim());
                        } catch (Exception e) {

                        }
                        if (praiseNow - 1 > 0)
                            dctv_praise.setText(Integer.toString(praiseNow - 1));
                        else
                            dctv_praise.setText("赞");
                    }
                    // 原先的为踩
                    if (trail.getMyPraise() == -1) {
                        // Withdrawing a poke lowers the poke label, with the same reset to the
                        // word at zero.
                        int pokeNow = 0;
                        try {
                            pokeNow = Integer.parseInt(dctv_poke.getText().toString()
                                    .trim());
                        } catch (Exception e) {

                        }
                        if (pokeNow - 1 > 0)
                            dctv_poke.setText(Integer.toString(pokeNow - 1));
                        else
                            dctv_poke.setText("踩");
                    }
                }
                break;
            case 1:
                Log.i("set praise", "praised");
                dctv_praise.setCompoundDrawables(drawablepraised, null, null,
                        null);
                dctv_poke
                        .setCompoundDrawables(drawablepoke, null, null, null);
                // A switch from poke to praise raises praise and lowers poke, the mirror of case
                // -1.
                if (trail.getMyPraise() != 1) {
                    int praiseNow = 0;
                    try {
                        praiseNow = Integer.parseInt(dctv_praise.getText().toString().trim());
                    } catch (Exception e) {

                    }
                    dctv_praise.setText(Integer.toString(praiseNow + 1));
                    if (trail.getMyPraise() == -1) {
                        int pokeNow = 0;
                        try {
                            pokeNow = Integer.parseInt(dctv_poke.getText().toString().trim());
                        } catch (Exception e) {

                        }
                        if (pokeNow - 1 > 0)
                            dctv_poke.setText(Integer.toString(pokeNow - 1));
                        else
                            dctv_poke.setText("踩");
                    }
                }
                break;
            default:
                break;
        }
        // This must come after the switch, because every branch above compares against the earlier
        // myPraise.
        trail.setMyPraise(isPraise);
        Log.i("set praise", "set compeleted");
    }

    /**
     * Reduces a vote to its sign, e.g. 5 gives 1, -3 gives -1 and 0 stays 0, so setPraise compares
     * only directions.
     */
    private int adjustPraise(int praise) {
        int result;
        if (praise > 0)
            result = 1;
        else if (praise < 0)
            result = -1;
        else
            result = 0;
        return result;
    }

    /**
     * Both serve as the query mode for loadComment and as the handler message code; on failure
     * LOADDEFILED carries them in arg1.
     */
    private static final int REFRESH = 0;
    private static final int LOAD = 1;

    /**
     * Runs the comment query on a worker thread. REFRESH reads the first page for the trail, and
     * LOAD reads the page after nextID. The rows go to the handler under the same code.
     */
    private void loadComment(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // One message serves both outcomes; only one of the two paths sends it.
                Message msg = handler.obtainMessage();
                DataClass dataClass = new DataClass();
                ArrayList<ComEntity> result = new ArrayList<ComEntity>();
                try {
                    DataSet dSet = null;
                    switch (what) {
                        case REFRESH:
                            dSet = dataClass.GetSelectResult(new Object[]{
                                    CmdConstant.COM_SQL_SELECT_TRAIL,
                                    ToArgsString.toString(new Object[]{Integer
                                            .valueOf(trail.getId())})});
                            break;
                        case LOAD:
                            dSet = dataClass.GetSelectResult(new Object[]{
                                    CmdConstant.COM_SQL_SELECT_TRAILNEXT,
                                    ToArgsString.toString(new Object[]{Integer
                                            .valueOf(trail.getId()),
                                            nextID})});
                            break;
                        default:
                            break;
                    }
                    // Each row is turned into a comment with its user, trail and activity ids;
                    // numeric columns arrive as strings and are parsed here.
                    while (dSet.next()) {
                        ComEntity comEntity = new ComEntity();
                        UserEntity userEntity = new UserEntity();
                        TrailEntity trailEntity = new TrailEntity();
                        ActEntity actEntity = new ActEntity();
                        actEntity.setId(Integer.parseInt(dSet.getString("trail_act_id")));
                        userEntity.setId(dSet.getString("user_id"));
                        userEntity.setNickname(dSet.getString("user_nickname"));
                        // The commenter's profile picture comes from the SD card by user id, not
                        // from the query.
                        Bitmap userBmp = BitmapOperate.getUserBmpFromSD(userEntity.getId());
                        userEntity.setProfile(userBmp);
                        trailEntity.setId(Integer.parseInt(dSet.getString("trail_id")));
                        trailEntity.setAct(actEntity);
                        comEntity.setComId(Integer.parseInt(dSet.getString("trailCom_id")));
                        comEntity.setComUser(userEntity);
                        comEntity.setTrail(trailEntity);
                        comEntity.setTime(dSet.getString("trailCom_time"));
                        comEntity.setContent(dSet.getString("trailCom_content"));
                        // Overwritten for each row, so after the loop it holds the id of the last
                        // row, which the next LOAD starts from.
                        nextID = Integer.toString(comEntity.getComId());
                        result.add(comEntity);
                    }
                    Log.i(TAG, nextID);
                    // The message code equals the mode, so the handler replaces rows on REFRESH
                    // and appends them on LOAD.
                    msg.what = what;
                    msg.obj = result;
                    handler.sendMessage(msg);
                    Log.i(TAG, "从数据库拉取活动列表成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = LOADDEFILED;
                    msg.arg1 = what; // REFRESH or LOAD, which the handler completes
                    handler.sendMessage(msg);
                    Log.i(TAG, "从数据库拉取活动列表失败");
                    return;
                }
            }
        }).start();
    }

    @Override
    public void onLoad() {
        // Called by the list when it wants the next page.
        loadComment(LOAD);
    }

    @Override
    public void onRefresh() {
        // Called by the list on pull to refresh; it reloads the first page.
        loadComment(REFRESH);
    }

    /**
     * Fills the views from the intent's trail at once, then fetches the post again with the
     * current user's vote and replaces trail.
     */
    private void loadData() {
        initViewContent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                DataClass dataClass = new DataClass();
                try {
                    DataSet dSet = dataClass.GetSelectResult(new Object[]{
                            CmdConstant.SQL_SELECT_TRAIL_TOP1,
                            ToArgsString.toString(new Object[]{Integer
                                    .valueOf(trail.getId()), MyInfo.me.getId()})});
                    // Only the first row is read; the query takes the trail id and the current
                    // user's id.
                    dSet.next();
                    TrailEntity trailEntity = new TrailEntity();
                    ActEntity actEntity = new ActEntity();
                    UserEntity publisher = new UserEntity();
                    publisher.setId(dSet.getString("user_id"));
                    publisher.setNickname(dSet.getString("user_nickname"));
                    actEntity.setId(dSet.getInt("act_id"));
                    actEntity.setTitle(dSet.getString("act_title"));
                    actEntity.setContent(dSet.getString("act_content"));
                    trailEntity.setId(dSet.getInt("trail_id"));
                    nextID = Integer.toString(trailEntity.getId());
                    trailEntity.setPublisher(publisher);
                    trailEntity.setTime(dSet.getString("trail_time"));
                    trailEntity.setAct(actEntity);
                    trailEntity.setLocation(dSet.getString("trail_location"));
                    trailEntity.setContent(dSet.getString("trail_content"));
                    trailEntity.setVisSta(dSet.getString("trail_visSta_id"));
                    Log.i("trail", "set praise num");
                    trailEntity.setPraiseNum(dSet.getInt("praiseNum"));
                    trailEntity.setPokeNum(dSet.getInt("pokeNum"));
                    trailEntity.setCommentNum(dSet.getInt("comNum"));
                    // myPraise is this user's vote on the post, which sets the icons and drives
                    // setPraisePhoto.
                    trailEntity.setMyPraise(dSet.getInt("myPraise"));
                    Log.i("trail", "set praise num compelete");
                    // trail is replaced before INIT_DATA is sent, so initViewContent on the UI
                    // thread reads the fetched post.
                    trail = trailEntity;
                    Message msg = new Message();
                    msg.what = INIT_DATA;
                    handler.sendMessage(msg);
                    Log.i(TAG, "从数据库拉取活动列表成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }).start();
    }

    class ALVItemCilckListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    }

    /**
     * Touch handling for the praise and poke buttons: each event moves the popup anchors, and a
     * finger lift casts the vote for the touched button.
     */
    class praiseOnTouchListenner implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Example: touch at (300, 1000) on a 120 by 40 view gives p = (280, 900). On praise,
            // pra is (280, 900) and poke is (400, 900); on poke, pra is (160, 900).
            Point p = new Point((int) event.getRawX(), (int) event.getRawY());
            p.y = (int) (p.y - v.getHeight() * 2.5);
            p.x = p.x - v.getWidth() / 6;
            pra = new Point(p);
            poke = new Point(p);
            switch (v.getId()) {
                case R.id.tv_praise:
                    poke.x += v.getWidth();
                    break;
                case R.id.tv_poke:
                    pra.x -= v.getWidth();
                    break;
                default:
                    break;
            }
            // Only ACTION_UP casts a vote; returning true for every event keeps the whole gesture
            // on this view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.tv_praise:
                            setPraise(1);
                            break;
                        case R.id.tv_poke:
                            setPraise(-1);
                            break;
                        default:
                            break;
                    }
                    return true;
                default:
                    break;
            }
            return true;
        }

        /**
         * Casts the vote on a worker thread: the labels change at once through the handler, then
         * the vote record is inserted, or altered when one exists, and a confirmation popup
         * follows.
         */
        private void setPraise(final int isPraise) {
            Log.i("trail adapter", "new thread");
            new Thread(new Runnable() {
                // The earlier vote is captured when the Runnable is built on the UI thread, before
                // any SET_PREPHOTO message changes trail.
                int prePraise = trail.getMyPraise();

                @SuppressLint("InflateParams")
                @Override
                public void run() {
                    final Message msg = new Message();
                    // Nothing happens when the direction is unchanged, e.g. tapping praise on a
                    // post already praised sends no message and writes nothing.
                    if (adjustPraise(isPraise) != adjustPraise(prePraise)) {
                        Log.i("trail adapter", "set photo");
                        // The labels change before the database write; a failure queues a second
                        // message on the same handler, which restores prePraise after this one.
                        msg.what = SET_PREPHOTO;
                        msg.obj = isPraise;
                        handler.sendMessage(msg);
                        Log.i("trailAdapoter", "get conn");
                        DataClass dataClass = new DataClass();
                        try {
                            // parm identifies the record for the existence check; parms also leads
                            // with the vote value for the insert or alter.
                            Object[] parm = {MyInfo.me.getId(),
                                    trail.getId()};
                            Object[] parms = {
                                    isPraise, MyInfo.me.getId(), trail.getId()};
                            int sql = CmdConstant.SQL_INSERT_PRA;
                            // an existing record is altered instead of inserted
                            if (dataClass.GetExist(new Object[]{
                                    CmdConstant.SQL_CHECK_PRA,
                                    ToArgsString.toString(parm)})) {
                                Log.i("sql", "sql alter");
                                sql = CmdConstant.SQL_ALTER_PRA;
                            }
                            dataClass.ExecuteNonQuery(new Object[]{sql,
                                    ToArgsString.toString(parms)});
                            Log.i("trail adapter", "praised");
                        } catch (Exception e) {
                            // a new Message: the one sent above may not be sent again
                            handler.obtainMessage(SET_PREPHOTO, prePraise).sendToTarget();
                            Log.i("trail adapter", "unknow error");
                            return; // no confirmation for a vote rolled back, as in TrailAdapter
                        }
                        Log.i("praise", "praise success");
                        // the popup is shown on the UI thread, and this thread ends
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The popup shows an inflated layout instead of text; the view for
                                // the cast vote replaces the first one below.
                                CToast t = CToast.makeText(ctx, "nothing", SHOWTIME);
                                LayoutInflater inflater = MyTrailComActivity.this
                                        .getLayoutInflater();
                                View layout = inflater.inflate(
                                        R.layout.info_trail_item_praise, null);
                                Point point;
                                // A praise uses the praise layout at pra, and anything else uses
                                // the poke layout at poke.
                                if (isPraise == 1) {
                                    Log.i("praise confirm", "epraise");
                                    layout = inflater.inflate(
                                            R.layout.info_trail_item_praise, null);
                                    point = pra;
                                } else {
                                    Log.i("praise confirm", "poke");
                                    layout = inflater.inflate(
                                            R.layout.info_trail_item_poke, null);
                                    point = poke;
                                }
                                // The popup is placed from the top left corner at the anchor
                                // computed on the last touch.
                                t.setGravity(Gravity.LEFT | Gravity.TOP, point.x, point.y);
                                t.setView(layout);
                                if (isPraise != 0) {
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

}
