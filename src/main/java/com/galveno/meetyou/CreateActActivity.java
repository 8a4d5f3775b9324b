/*
 * Builds the form for publishing a new activity. Picking a category in the top row inflates that
 * category's form into the container, and findFragmentView then rebinds every field reference to
 * the new form. Pickers, choice dialogs and child activities fill in the form's labels. The child
 * activities report back through onActivityResult under request codes 0 (work divisions), 1
 * (teacher) and 2 (location). The publish button validates the form and appends a default work
 * division sized to maxNum. A background thread then inserts the activity and its divisions, and
 * posts a status code to the handler, which either finishes the screen or undoes the appended
 * division.
 */
package com.galveno.meetyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.entity.WorkDivEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;
import com.galveno.meetyou.widget.DateTimePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

// 创建活动 主活动

public class CreateActActivity extends Activity {

    protected static final String TAG = CreateActActivity.class.getSimpleName();
    /**
     * 创建活动类别
     */
    LinearLayout category;

    /**
     * 创建活动动态内容
     */
    FrameLayout container;

    /**
     * 记录创建活动的类别
     */
    View currIndex;

    /**
     * 编辑框
     */
    EditText edTitle;
    /**
     * These references are reassigned by findFragmentView on every category switch. Any of them is
     * null when the current category's layout lacks that id, so checkInput and loadData test them
     * before reading.
     */
    TextView tvObject;
    TextView tvLocation;
    TextView tvDestination;
    TextView tvFee;
    TextView tvVehicle;
    TextView tvStartTime;
    TextView tvEndTime;
    TextView tvNum;
    MultiAutoCompleteTextView edContent;
    CheckBox cboxWork;
    CheckBox cboxGps;

    /**
     * 工作分配设置
     */
    Button btnPost;

    /**
     * 当前用户编号
     */
    String userId = MyInfo.me.getId();

    /**
     * 发布按钮
     */
    Button btnPublic;

    /**
     * 消息状态
     */
    private final int INSERTSUCCESS = 0;
    private final int INSERTDEFEATED = 1;
    private final int WORKDIVDEFEATED = 2;

    // 记录最大和最小限定人数
    protected int minNum = 1;
    /**
     * 1 and 100 are the values restored whenever the count is set back to unlimited, and both
     * travel with the insert as strings.
     */
    protected int maxNum = 100;

    // 分工列表
    ArrayList<WorkDivEntity> workDivs = new ArrayList<>();

    // 老师
    UserEntity teacher = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_main);
        // 进入时隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // findView must run first because setListener reads category and container.
        findView();
        setListener();
    }



    /**
     * 查找组件
     */
    private void findView() {
        category = (LinearLayout) findViewById(R.id.act_category);
        container = (FrameLayout) findViewById(R.id.container);

    }

    /**
     * 组件设置监听器
     */
    private void setListener() {
        // Each child of the category row is cast to LinearLayout, and its child at index 1 is used
        // as the text label throughout this class.
        LinearLayout[] types = new LinearLayout[category.getChildCount()];
        for (int i = 0; i < category.getChildCount(); i++) {
            types[i] = (LinearLayout) category.getChildAt(i);
            types[i].setOnClickListener(new TypeOnclickListener());
        }

        // 初始显示
        currIndex = types[0];
        // The first category starts selected, with its label in the theme color.
        currIndex.setSelected(true);
        TextView textView = (TextView) ((LinearLayout) currIndex).getChildAt(1);
        textView.setTextColor(getResources().getColor(R.color.mainTheme));
        // The lookup starts from the window's root view rather than the container, so the widgets
        // are bound from the whole initial layout.
        findFragmentView(currIndex.getRootView());
    }

    /**
     * 类别选择监听器
     */
    class TypeOnclickListener implements View.OnClickListener {

        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            // Tapping the category that is already selected does nothing, so its form and typed
            // input are kept.
            if (!v.isSelected()) {
                v.setSelected(true);
                TextView textView = (TextView) ((LinearLayout) v).getChildAt(1);
                textView.setTextColor(getResources().getColor(R.color.mainTheme));
                // The previous category is deselected and its label reset to black before
                // currIndex moves to the tapped view.
                currIndex.setSelected(false);
                ((TextView) ((LinearLayout) currIndex).getChildAt(1))
                        .setTextColor(Color.BLACK);
                currIndex = v;
                // Clearing the container discards the old form and its input; the new layout is
                // inflated without a parent and added afterwards.
                container.removeAllViews();
                LayoutInflater flater = LayoutInflater
                        .from(CreateActActivity.this);
                View view = null;
                // The layout is chosen by the tapped item's id. An id outside these five leaves
                // view null.
                switch (v.getId()) {
                    case R.id.act_cate_activity:
                        view = flater.inflate(R.layout.act_create_active, null);
                        break;
                    case R.id.act_cate_study:
                        view = flater.inflate(R.layout.act_create_study, null);
                        break;
                    case R.id.act_cate_back:
                        view = flater.inflate(R.layout.act_create_return, null);
                        break;
                    case R.id.act_cate_amus:
                        view = flater.inflate(R.layout.act_create_amus, null);
                        break;
                    case R.id.act_cate_other:
                        view = flater.inflate(R.layout.act_create_other, null);
                        break;
                    default:
                        break;
                }
                container.addView(view);
                // The field references now point into the freshly inflated form, and the publish
                // and checkbox listeners are attached to it.
                findFragmentView(view);
            }
        }
    }

    /**
     * 按钮设置监听器
     *
     * @param v
     */
    public void onClick(View v) {
        // Handles taps on the form's rows by their view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.act_create_actStartTime:
                // The picker starts at the current time. Its result is formatted with
                // Utils.getStringDate, and checkInput later parses that text back with
                // Utils.getDate.
                final DateTimePickerDialog datadialog1 = new DateTimePickerDialog(
                        this, System.currentTimeMillis());
                datadialog1
                        .setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

                            @Override
                            public void OnDateTimeSet(AlertDialog dialog, long date) {
                                tvStartTime.setText(Utils.getStringDate(date));
                            }
                        });
                datadialog1.show();
                break;
            case R.id.act_create_actEndTime:
                final DateTimePickerDialog datadialog2 = new DateTimePickerDialog(
                        this, System.currentTimeMillis());
                datadialog2
                        .setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                            @Override
                            public void OnDateTimeSet(AlertDialog dialog, long date) {
                                tvEndTime.setText(Utils.getStringDate(date));
                            }
                        });
                datadialog2.show();

                break;
            case R.id.act_create_object:
                // Offers three fixed audience choices and shows the picked one in tvObject.
                MyMethod
                        .showViewDialog(
                                this,
                                new String[]{"限妹纸", "限男生", "男女不限"},
                                tvObject);
                break;
            case R.id.act_create_num:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(
                        R.layout.act_create_num_setting, null);
                final EditText numMin = (EditText) layout
                        .findViewById(R.id.act_create_num_min);
                final EditText numMax = (EditText) layout
                        .findViewById(R.id.act_create_num_max);
                Button numNull = (Button) layout
                        .findViewById(R.id.act_create_num_null);
                builder.setTitle("人数设置");
                builder.setView(layout);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both bounds are needed for a range. If either box is empty, the
                                // count falls back to 1..100 and shows "不限". For example, min 2
                                // and max 10 give minNum 2, maxNum 10 and the label "10人", because
                                // only the maximum is displayed.
                                if (numMin.getText().toString().isEmpty() || numMax.getText().toString().isEmpty()) {
                                    minNum = 1;
                                    maxNum = 100;
                                    tvNum.setText("不限");
                                } else {
                                    minNum = Integer.parseInt(numMin.getText()
                                            .toString());
                                    maxNum = Integer.parseInt(numMax.getText()
                                            .toString());
                                    tvNum.setText(maxNum + "人");
                                }
                            }
                        });
                builder.setNegativeButton("取消", null);
                // The dialog returned by show() is kept so that the custom unlimited button can
                // close it after resetting the bounds.
                final AlertDialog dialog = builder.show();
                numNull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        minNum = 1;
                        maxNum = 100;
                        tvNum.setText("不限");
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.act_create_location:
                Intent intent = new Intent(this, PoiListActivity.class);
                // The current category's label selects the place-type filter sent to
                // PoiListActivity as "$"-separated keywords. Other categories send no "type"
                // extra.
                TextView textView = (TextView) ((LinearLayout) currIndex).getChildAt(1);
                String key = textView.getText().toString();
                switch (key) {
                    case "其他":
                        intent.putExtra("type", "全部");
                        break;
                    case "娱乐":
                        intent.putExtra("type", "美食$娱乐$餐厅$酒吧$KTV");
                        break;
                    case "学习":
                        intent.putExtra("type", "图书馆$咖啡");
                        break;
                    default:
                        break;
                }

                // Request code 2 routes the chosen address back into tvLocation in
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.act_create_fee:
                MyMethod.showViewDialog(this, new String[]{"我请客", "AA", "求请客"}, tvFee);
                break;
            case R.id.act_create_destination:
                // The input box is prefilled with the current destination and fully selected, so
                // typing replaces it.
                final EditText input1 = new EditText(this);
                input1.setText(tvDestination.getText().toString());
                input1.selectAll();
                new AlertDialog.Builder(this)
                        .setTitle("填写目的地")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(input1)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        tvDestination.setText(input1.getText().toString());
                                    }

                                }).setNegativeButton("取消", null).show();
                break;
            case R.id.act_create_vehicle:
                MyMethod.showViewDialog(this, new String[]{"飞机", "火车/动车", "大巴", "其他"}, tvVehicle);
                break;
            default:
                break;
        }
    }

    private boolean checkInput() {
        // The checks run in order and stop at the first failure, which shows one toast and returns
        // false. Each label's placeholder text ("未设置", "不限/设置") means the value was never set.
        // edTitle and edContent are read without a null check, so every category form is expected
        // to contain them.
        if (edTitle.getText().toString().trim().equals("")) {
            displayToast("未填写活动主题");
            return false;
        } else if (tvLocation != null
                && tvLocation.getText().toString().trim().equals("未设置")) {
            displayToast("未填写活动地点");
            return false;
        } else if (tvStartTime != null
                && tvStartTime.getText().toString().trim().equals("未设置")) {
            displayToast("未填写开始时间");
            return false;
        } else if (tvEndTime != null
                && tvEndTime.getText().toString().trim().equals("未设置")) {
            displayToast("未填写结束时间");
            return false;
        } else if (tvNum != null
                && tvNum.getText().toString().trim().equals("不限/设置")) {
            displayToast("未设置人数");
            return false;
        } else if (edContent.getText().toString().trim().equals("")) {
            displayToast("未填写活动详情");
            return false;
        } else {
            // A start or end time earlier than now is rejected, and so is an end time earlier
            // than the start time.
            Date curDate = new Date(System.currentTimeMillis());
            // The start and end texts are parsed back into dates for comparison against the moment
            // of validation.
            if (tvStartTime != null) {
                Date StartTime = Utils.getDate(tvStartTime
                        .getText().toString());
                if (StartTime.getTime() - curDate.getTime() < 0) {
                    displayToast("活动时间不能早于当前时间");
                    return false;
                }
            }
            if (tvEndTime != null) {
                Date DeadLine = Utils.getDate(tvEndTime
                        .getText().toString());
                if (DeadLine.getTime() - curDate.getTime() < 0) {
                    displayToast("活动结束时间不能早于当前时间");
                    return false;
                }
                if (tvStartTime != null && DeadLine.before(Utils.getDate(tvStartTime
                        .getText().toString()))) {
                    displayToast("活动结束时间不能早于开始时间");
                    return false;
                }
            }
        }
        return true;
    }

    private void displayToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 发布按钮监听类
     */
    class PublicOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A failed validation leaves workDivs untouched. On success, a default division is
            // appended before loading.
            if (checkInput()) {
                WorkDivEntity work = new WorkDivEntity();
                work.setName(getString(R.string.default_workDiv));
                // The default division's size is the current maximum head count, for example 100
                // when the count is unlimited.
                work.setCount(maxNum);
                workDivs.add(work);
                loadData();
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    /* 记录进度对话框 */
    ProgressDialog pd;

    /**
     * A single ProgressDialog is created on first use and then reused with its title and message
     * replaced.
     */
    private void showDiag(String title, String msg) {
        if (pd == null) {
            pd = ProgressDialog.show(this, title, msg);
        } else {
            pd.setTitle(title);
            pd.setMessage(msg);
            pd.show();
        }
    }

    private void missDiog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void findFragmentView(View view) {
        // findViewById yields null for ids the given layout lacks, which is how optional fields
        // end up null for some categories.
        this.edTitle = (EditText) view.findViewById(R.id.create_act_actTitle);
        this.tvObject = (TextView) view.findViewById(R.id.act_create_lab_object);
        this.tvLocation = (TextView) view.findViewById(R.id.act_create_lab_location);
        this.tvDestination = (TextView) view.findViewById(R.id.act_create_lab_destination);
        this.tvFee = (TextView) view.findViewById(R.id.act_create_lab_fee);
        this.tvVehicle = (TextView) view.findViewById(R.id.act_create_lab_vehicle);
        this.tvStartTime = (TextView) view.findViewById(R.id.act_create_lab_actStartTime);
        this.tvEndTime = (TextView) view.findViewById(R.id.act_create_lab_actEndTime);
        this.tvNum = (TextView) view.findViewById(R.id.act_create_lab_num);
        this.edContent = (MultiAutoCompleteTextView) view.findViewById(R.id.create_act_actContent);
        this.cboxWork = (CheckBox) view.findViewById(R.id.create_act_isSettingPost);
        this.cboxGps = (CheckBox) view.findViewById(R.id.create_act_openGPS);
        this.btnPost = (Button) view.findViewById(R.id.create_act_btnPostSet);
        // 发布按钮
        this.btnPublic = (Button) view.findViewById(R.id.create_act_btnPublic);

        // Listeners are attached after binding because they capture the newly found widgets.
        fragMentSetListener();
    }

    private void fragMentSetListener() {
        // 发布监听
        this.btnPublic.setOnClickListener(new PublicOnClickListener());
        // 是否可以工作分配
        if (cboxWork != null) {
            cboxWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The work-division button is usable only while the box is checked. Checking
                    // the box opens the division editor straight away through callOnClick.
                    btnPost.setEnabled(isChecked);
                    if (isChecked) {
                        btnPost.callOnClick();
                    }
                }
            });

            // This listener is registered only when the form has the work-division checkbox. The
            // current list is passed along so the editor starts from it.
            btnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CreateActActivity.this,
                            WorkDivSetActivity.class);
                    intent.putExtra("workDivs", workDivs);
                    startActivityForResult(intent, 0);
                }
            });
        }
        if (cboxGps != null) {
            cboxGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking GPS opens SelectTeacherActivity with the current teacher under
                    // request code 1.
                    if (isChecked) {
                        Intent intent = new Intent(CreateActActivity.this, SelectTeacherActivity.class);
                        intent.putExtra("teacher", teacher);
                        startActivityForResult(intent, 1);
                    } else {
                        // Unchecking drops the teacher, so loadData falls back to the insert
                        // command without a teacher id.
                        teacher = null;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not consulted. If data is null, the NullPointerException is caught and the
        // previous list is kept.
        if (requestCode == 0) {
            try {
                workDivs = (ArrayList<WorkDivEntity>) data.getSerializableExtra("workDivs");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Requests 1 and 2 apply their extras only when the result carries an intent.
        if (requestCode == 1 && data != null) {
            teacher = (UserEntity) data.getSerializableExtra("teacher");
        }
        if (requestCode == 2 && data != null) {
            // Sets the location label from the "address" extra.
            tvLocation.setText(data.getStringExtra("address"));
        }
    }

    private void loadData() {
        showDiag("请稍等...", "发布中...");
        // The database calls run off the main thread, and the outcome reaches the UI only through
        // handler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = new Message();
                DataClass dataClass = new DataClass();
                try {
                    Log.i(TAG, "正在连接数据库");
                    // 执行数据库操作
                    String type_ = ((TextView) ((LinearLayout) currIndex).getChildAt(1))
                            .getText().toString();
                    // Fields missing from the current form are replaced by defaults. An absent
                    // audience becomes "男女不限", an absent start time becomes the current time, and
                    // other absent fields become the literal text "null".
                    String title_ = edTitle.getText().toString();
                    String object_ = tvObject == null ? "男女不限" : tvObject
                            .getText().toString();
                    String location_ = tvLocation == null ? "null" : tvLocation
                            .getText().toString();
                    String destination_ = tvDestination == null ? "null"
                            : tvDestination.getText().toString();
                    String fee_ = tvFee == null ? "null" : tvFee.getText()
                            .toString();
                    String vehicle_ = tvVehicle == null ? "null" : tvVehicle
                            .getText().toString();
                    String startutc = tvStartTime == null ? Utils.getCurrentTime() : tvStartTime
                            .getText().toString();
                    String endutc = tvEndTime == null ? "null" : tvEndTime
                            .getText().toString();
                    String remark_ = edContent == null ? "null" : edContent
                            .getText().toString();

                    String temp = "";
                    int sql;
                    // 选择了老师时，额外提交老师编号
                    if (teacher == null) {
                        Log.i("create", "null");
                        // The argument order here is fixed and must match what INSERT_INTO_MY_ACT2
                        // expects. The teacher branch appends the teacher's id as a fourteenth
                        // element and uses INSERT_INTO_MY_ACT instead.
                        String[] array = {title_, type_, userId,
                                object_, location_,
                                destination_, fee_, vehicle_,
                                startutc, endutc,
                                minNum + "", maxNum + "",
                                remark_};
                        temp = ToArgsString.toString(array);
                        sql = CmdConstant.INSERT_INTO_MY_ACT2;
                    } else {
                        Log.i("create", "not null");
                        String[] array1 = {title_, type_, userId,
                                object_, location_,
                                destination_, fee_, vehicle_,
                                startutc, endutc,
                                minNum + "", maxNum + "",
                                remark_, teacher.getId()};
                        temp = ToArgsString.toString(array1);
                        sql = CmdConstant.INSERT_INTO_MY_ACT;
                    }
                    // Any exception thrown by this insert skips setWorkDiv and reports
                    // INSERTDEFEATED.
                    dataClass.ExecuteNonQuery(new Object[]{sql, temp});

                    // Divisions are written only after the activity row exists, because setWorkDiv
                    // looks up the new activity's id.
                    if (setWorkDiv()) {
                        msg.what = INSERTSUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = WORKDIVDEFEATED;
                        handler.sendMessage(msg);
                        Log.i(TAG, "分工创建失败！");
                    }
                } catch (Exception e) {
                    // This status makes the handler drop the default division appended by the
                    // publish click.
                    msg.what = INSERTDEFEATED;
                    handler.sendMessage(msg);
                    Log.i(TAG, "创建活动失败！");
                    e.printStackTrace();
                } finally {
                    // The progress dialog is dismissed whether the work succeeded or failed.
                    missDiog();
                }
            }
        }).start();
    }

    private boolean setWorkDiv() {
        DataClass dataClass = new DataClass();
        try {
            // 活动编号
            String[] arr2 = {userId};
            // Fetches the id of this user's newly created activity as a String. That id prefixes
            // every division id and is also stored as each division's parent.
            String actID = (String) dataClass.ExecuteScalar(new Object[]{CmdConstant.SELECT_NEWACTID_FROM_MYACT,
                    ToArgsString.toString(arr2), String.class.getName()});

            // 尝试遍历分工列表，逐个插入数据库
            int i = 1;
            DecimalFormat df = new DecimalFormat("000");// 三位数的编号格式定义
            for (WorkDivEntity w : workDivs) {
                // Division ids are the activity id followed by a three-digit counter starting at
                // 1. An id "57" gives "57001", "57002" and so on, and a thousandth division would
                // get "571000". The row arguments are id, name, count and activity id, in that
                // order.
                String[] arr3 = {actID + df.format(i), w.getName(),
                        w.getCount() + "", actID};
                dataClass.ExecuteNonQuery(new Object[]{CmdConstant.INSERT_INTO_MY_WORKDIV, ToArgsString.toString(arr3)});
                i++;
            }
            // Returns true only when every insert completed. If one throws, the divisions inserted
            // before it stay in the database and false is returned.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * can safely show toasts and change workDivs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INSERTSUCCESS:
                    displayToast("活动创建成功，系统会尽快为您审核");
                    // Success closes the form.
                    finish();
                    break;
                case INSERTDEFEATED:
                    displayToast("活动创建失败");
                    // The default division is appended again on the next publish tap.
                    workDivs.remove(workDivs.size() - 1);
                    break;
                case WORKDIVDEFEATED:
                    displayToast("分工设置失败");
                    // Both failure paths remove the last element, which is the default division
                    // added by PublicOnClickListener.
                    workDivs.remove(workDivs.size() - 1);
                    break;
            }
        }

    };
}
