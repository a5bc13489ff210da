/*
 * Collects the fields of a new task, validates them and saves it through BmobUtils.addTask, then
 * returns the saved Task to the caller. onCreate reads the "parent" and "project" extras and wires
 * the back and done buttons; initView then binds the form and CodeLayout places the ad stream. Row
 * clicks and the choices made in the stage and priority dialogs all land in the one onClick
 * switch. That switch stores the chosen level as an Integer tag on the stage or priority row and
 * puts its label in the matching TextView. The done button reads those tags and texts back into a
 * Task and shows a progress dialog; on success it sets RESULT_OK with the task under "result" and
 * finishes.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.kyview.AdViewStream;
import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.view.MyCenterDialog;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.DateUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.Tip;
import com.galvetor.cm.utils.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddTaskActivity extends AdViewActivity implements OnClickListener {


    private EditText task_name, task_content;
    /**
     * The stage and priority rows double as storage: each row's view tag holds the chosen level as
     * an Integer from 1 to 3, which is read back when the task is built.
     */
    private View note, start_date, end_date, stage, priority;
    private TextView end_date_textview, note_textview,
            start_date_textview, stage_textview, priority_textview;
    private MyCenterDialog stageDialog, priorityDialog;
    /**
     * Each picker is built on first use and then reused; the end picker's initial date is reset on
     * every open, the start picker's is not.
     */
    private SlideDateTimePicker start_date_picker, end_date_picker;

    /**
     * Source of the new task's parent_id, taken from the "parent" extra.
     */
    private BmobObject parent;

    /**
     * Source of the new task's project_id, taken from the "project" extra.
     */
    private Project project;
    private ImageView toolView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ui.setContentView(R.layout.activity_addtask);
        // Both extras are expected here, since getExtras() is dereferenced directly and both
        // object ids are read when the task is saved.
        parent = (BmobObject) getIntent().getExtras().get("parent");
        project = (Project) getIntent().getExtras().get("project");
        ui.getBackBtn().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });
        toolView = ui.getToolView();
        toolView.setImageResource(R.drawable.ic_done_blue);
        toolView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Connectivity is checked before any field, so an offline save shows only the
                // network message.
                if (NetWorkUtil.isNetworkConnected(getApplicationContext()) == false) {
                    ToastUtil.show(getApplicationContext(),
                            getResources().getString(R.string.no_network), false);
                    return;
                }
                if (TextUtils.isEmpty(task_name.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入任务名称", true);
                } else {
                    String sDate = start_date_textview.getText().toString().trim();
                    String eDate = end_date_textview.getText().toString().trim();
                    // Both dates must hold a picked value; an empty text or the placeholder "未设置"
                    // stops the save with a prompt to choose both times.
                    if (sDate.equals("") || eDate.equals("") || sDate.equals("未设置")
                            || eDate.equals("未设置")) {
                        ToastUtil.show(getApplicationContext(), "请选择开始时间和结束时间", true);
                    } else {
                        final Task task = new Task();
                        task.setT_name(task_name.getText().toString().trim());
                        task.setT_content(task_content.getText().toString().trim());
                        // initView set both tags to 1, so the unboxing has a value even if the
                        // user never opened the stage or priority dialog.
                        task.setStage((Integer) stage.getTag());
                        task.setPriority((Integer) priority.getTag());
                        task.setNote(note_textview.getText().toString().trim());
                        task.setParent_id(parent.getObjectId());
                        task.setUser_id(MyApplication.myApplication.getCurrentUser().getObjectId());
                        // A new task starts with no subtasks.
                        task.setSub_count(0);
                        task.setEnd_date(end_date_textview.getText().toString().trim());
                        task.setStart_date(start_date_textview.getText().toString().trim());
                        task.setProject_id(project.getObjectId());
                        // The progress dialog is dismissed in both callbacks, so it closes
                        // whichever way the request ends.
                        dialogBuilder = new ProgressDialogBuilder(AddTaskActivity.this);
                        dialogBuilder.show();
                        BmobUtils.getInstance().addTask(AddTaskActivity.this, task, new SaveListener() {


                            @Override
                            public void onSuccess() {

                                Intent intent = new Intent();
                                // The whole Task goes back to the caller, which can show it
                                // without reloading.
                                intent.putExtra("result", task);
                                ui.toast("添加成功");
                                setResult(RESULT_OK, intent);
                                dialogBuilder.dismiss();
                                finish();
                            }

                            // On failure the form is kept as it is, so the user can retry after
                            // the server message is shown.
                            @Override
                            public void onFailure(int code, String msg) {
                                dialogBuilder.dismiss();
                                ui.toast(msg);
                            }
                        });
                    }
                }

            }
        });
        ui.setTitle("新任务");
        // initView must run before any click reaches onClick or the done button, because it sets
        // the default tags and fills the view fields both of them use.
        initView();
        CodeLayout();//广告
    }

    public void CodeLayout() {
        // layout and adStream are inherited from AdViewActivity; if the layout has no adLayout, no
        // ad is placed.
        layout = (LinearLayout) findViewById(R.id.adLayout);
        if (layout != null) {
            // 清除已有的广告
            if (adStream != null) {
                // The old stream is closed before its container is emptied, so calling this again
                // leaves a single live ad view.
                adStream.setClosed(true);
            }
            layout.removeAllViews();
            // 创建一个AdStream实例
            adStream = new AdViewStream(this, "YOUR_ADVIEW_SDK_KEY");
            // 把当前的Activity传入
            adStream.setAdViewInterface(this);
            // 把它加进布局里面
            layout.addView(adStream);
            layout.invalidate();

        }
    }

    private void initView() {

        task_name = (EditText) findViewById(R.id.task_name);
        task_content = (EditText) findViewById(R.id.task_content);
        end_date = findViewById(R.id.end_date);
        end_date.setOnClickListener(this);
        start_date = findViewById(R.id.start_date);
        start_date.setOnClickListener(this);
        stage = findViewById(R.id.stage);
        // Stage and priority default to level 1, the first option in each dialog.
        stage.setTag(1);
        stage.setOnClickListener(this);
        priority = findViewById(R.id.priority);
        priority.setTag(1);
        priority.setOnClickListener(this);
        note = findViewById(R.id.note);
        note.setOnClickListener(this);
        end_date_textview = (TextView) findViewById(R.id.end_date_textview);
        start_date_textview = (TextView) findViewById(R.id.start_date_textview);
        stage_textview = (TextView) findViewById(R.id.stage_textview);
        priority_textview = (TextView) findViewById(R.id.priority_textview);
        note_textview = (TextView) findViewById(R.id.note_textview);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // RemarksActivity, opened from the note row, returns the note under "remark".
            case RemarksActivity.AddRemarks:
                // Without result data, the current note text is left unchanged.
                if (data != null) {
                    String note = data.getExtras().getString("remark");
                    note_textview.setText(note);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception from the branches below is logged under the tag "UIBaseFragmentActivity"
        // and the click is dropped, for example a start date text that the date format cannot
        // parse.
        try {
            switch (v.getId()) {

                case R.id.start_date:

                    if (start_date_picker == null) {
                        // setInitialDate(new Date()) runs only here, so later opens start from the
                        // time the picker was first built, not from the current time.
                        start_date_picker = new SlideDateTimePicker.Builder(
                                getSupportFragmentManager())
                                .setListener(new SlideDateTimeListener() {
                                    @Override
                                    public void onDateTimeSet(Date date) {

                                        // The picked date is kept only as text in
                                        // DateUtils.MANDATETIME format; both the save and the end
                                        // picker read it back from the TextView.
                                        String datestr = DateUtils.MANDATETIME.format(date);
                                        start_date_textview.setText(datestr);
                                    }

                                    @Override
                                    public void onDateTimeCancel() {

                                    }
                                }).setInitialDate(new Date()).setIs24HourTime(true)
                                .build();

                    }
                    start_date_picker.show();
                    break;
                case R.id.end_date:

                    // The end picker takes its starting point from the start date, so it refuses
                    // to open while the start text still shows "未设置".
                    if (start_date_textview.getText().toString().equals("未设置")) {
                        ui.toast("请先选择开始时间");
                        return;
                    }

                    if (end_date_picker == null) {
                        end_date_picker = new SlideDateTimePicker.Builder(
                                getSupportFragmentManager())
                                .setListener(new SlideDateTimeListener() {
                                    @Override
                                    public void onDateTimeSet(Date date) {

                                        String datestr = DateUtils.MANDATETIME.format(date);
                                        end_date_textview.setText(datestr);
                                    }

                                    @Override
                                    public void onDateTimeCancel() {

                                    }
                                }).setIs24HourTime(true).build();

                    }


                    // 获取结束时间的默认显示
                    Calendar calendar = new GregorianCalendar();
                    // Example: a start of 31 January 09:00 parses back, adding one to DAY_OF_MONTH
                    // rolls it to 1 February 09:00, and the end picker opens there.
                    Date date = DateUtils.MANDATETIME.parse(start_date_textview.getText().toString().trim());
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);// 把日期往后增加一天
                    date = calendar.getTime();
                    end_date_picker.setInitialDate(date);
                    end_date_picker.show();
                    break;
                case R.id.stage:
                    // A fresh dialog is built on each open so the check mark follows the current
                    // tag: 1 marks dcl, 2 marks jxz and 3 marks ywc.
                    stageDialog = new MyCenterDialog(this,
                            R.layout.dialog_task_stage, R.style.Menu_Dialog_Animation);
                    switch ((int) stage.getTag()) {
                        case 1:
                            stageDialog.setDrawableRight(R.id.dcl, R.drawable.ic_action_done);
                            break;
                        case 2:
                            stageDialog.setDrawableRight(R.id.jxz, R.drawable.ic_action_done);
                            break;
                        case 3:
                            stageDialog.setDrawableRight(R.id.ywc, R.drawable.ic_action_done);
                            break;
                        default:
                            break;
                    }
                    // The option views use this activity as their listener, so a choice comes back
                    // through this same switch under its own id.
                    stageDialog.setViewOnClickListener(R.id.dcl, this);
                    stageDialog.setViewOnClickListener(R.id.jxz, this);
                    stageDialog.setViewOnClickListener(R.id.ywc, this);
                    stageDialog.show();
                    break;
                case R.id.priority:
                    // Same pattern as the stage dialog, with 1, 2 and 3 mapped to putong, jinji
                    // and fcjinji.
                    priorityDialog = new MyCenterDialog(this,
                            R.layout.dialog_task_priority, R.style.Menu_Dialog_Animation);
                    switch ((int) priority.getTag()) {
                        case 1:
                            priorityDialog.setDrawableRight(R.id.putong, R.drawable.ic_action_done);
                            break;
                        case 2:
                            priorityDialog.setDrawableRight(R.id.jinji, R.drawable.ic_action_done);
                            break;
                        case 3:
                            priorityDialog.setDrawableRight(R.id.fcjinji, R.drawable.ic_action_done);
                            break;
                        default:
                            break;
                    }
                    priorityDialog.setViewOnClickListener(R.id.putong, this);
                    priorityDialog.setViewOnClickListener(R.id.jinji, this);
                    priorityDialog.setViewOnClickListener(R.id.fcjinji, this);
                    priorityDialog.show();
                    break;
                case R.id.note:
                    // The current note is passed under "note_value" so the remarks screen can
                    // start from it; its reply arrives in onActivityResult.
                    Intent intent = new Intent(AddTaskActivity.this,
                            RemarksActivity.class);
                    intent.putExtra("note_value", note_textview.getText()
                            .toString());
                    ui.startActivity(intent, RemarksActivity.AddRemarks);
                    break;
                // Each option sets the label, stores its level in the row's tag and closes the
                // dialog; the tag is the value the saved task receives.
                case R.id.putong:
                    priority_textview.setText("普通");
                    priority.setTag(1);
                    priorityDialog.dismiss(true);
                    break;
                case R.id.jinji:
                    priority_textview.setText("紧急");
                    priority.setTag(2);
                    priorityDialog.dismiss(true);
                    break;
                case R.id.fcjinji:
                    priority_textview.setText("非常紧急");
                    priority.setTag(3);
                    priorityDialog.dismiss(true);
                    break;
                case R.id.dcl:
                    stage_textview.setText("待处理");
                    stage.setTag(1);
                    stageDialog.dismiss(true);
                    break;
                case R.id.jxz:
                    stage_textview.setText("进行中");
                    stage.setTag(2);
                    stageDialog.dismiss(true);
                    break;
                case R.id.ywc:
                    stage_textview.setText("已完成");
                    stageDialog.dismiss(true);
                    stage.setTag(3);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Tip.e("UIBaseFragmentActivity", e.toString());
        }
    }
}
