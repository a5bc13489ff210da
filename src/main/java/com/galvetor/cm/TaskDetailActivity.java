/*
 * Shows one Task taken from the "task" extra and lets the user edit it and save it back through
 * BmobUtils.updateTask. Two layouts swap places: a read-only one of TextViews and an editing one
 * with EditTexts for name and content. Dates, stage, priority and note change through pickers,
 * dialogs and RemarksActivity without opening the editors. Stage and priority are kept as integer
 * tags 1 to 3 on their row views, and edits stay only in the views until save copies them into
 * task. The flags isEditting and isEditted drive the toolbar's edit, done and cancel buttons.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.kyview.AdViewStream;
import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.view.MyCenterDialog;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.DateUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.Tip;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TaskDetailActivity extends AdViewActivity
{
	private View end_date, start_date, stage, priority, note;
	private TextView end_date_textview, start_date_textview, stage_textview,
			priority_textview, note_textview;
	private SlideDateTimePicker end_date_picker, start_date_picker;
	private MyCenterDialog stageDialog, priorityDialog;
	private TextView task_name, task_content;
	private EditText task_name_et, task_content_et;
	private ImageView toolView, toolView2;
	private View editting_layout, showing_layout;
	/**
	 * True while the toolbar shows done and cancel; it can be true with the editors still hidden,
	 * after a change made through a picker or dialog.
	 */
	private boolean isEditting = false;
	/**
	 * Set by any change since the last initData: typing, a picked date, or a stage, priority or
	 * note choice. Save only sends a request when it is true.
	 */
	private boolean isEditted = false;
	private Task task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ui.setContentView(R.layout.activity_taskdetail);
		// Needs the "task" extra; without it initData fails on the null task.
		task = (Task) getIntent().getExtras().get("task");

		ui.setTitle("任务详情");

		ui.getBackBtn().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		toolView = ui.getToolView();

		toolView.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_action_edit));
		// Starts as the edit button; the title_action_tool case in onClick uses isEditting to
		// decide between entering edit mode and saving.
		toolView.setOnClickListener(this);

		toolView2 = ui.getToolView2();
		toolView2.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_cross));
		// The cancel cross stays hidden until edit mode begins.
		toolView2.setVisibility(View.GONE);
		toolView2.setOnClickListener(this);

		initView();

		initData();

		// The watchers are attached after initData, so filling the editors from task does not
		// count as an edit.
		task_name_et.addTextChangedListener(myTextWatcher);
		task_content_et.addTextChangedListener(myTextWatcher);

		CodeLayout();
	}

	private void initView()
	{
		editting_layout = findViewById(R.id.editting);
		showing_layout = findViewById(R.id.showing);

		task_name = (TextView) findViewById(R.id.task_name);
		task_name.setOnClickListener(this);
		task_content = (TextView) findViewById(R.id.task_content);
		task_content.setOnClickListener(this);

		task_name_et = (EditText) findViewById(R.id.task_name_et);
		task_content_et = (EditText) findViewById(R.id.task_content_et);

		end_date = findViewById(R.id.end_date);
		start_date = findViewById(R.id.start_date);
		end_date.setOnClickListener(this);
		start_date.setOnClickListener(this);

		stage = findViewById(R.id.stage);
		// Default tag, replaced by the task's own value in initData; the click handlers and save
		// cast it back to int.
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

	/**
	 * Marks the task as edited on any change in either editor, including the setText calls made by
	 * later initData runs.
	 */
	private TextWatcher myTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			isEditted = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Closes any previous ad stream before filling adLayout with a new one; if the layout has no
	 * adLayout, nothing happens.
	 */
	public void CodeLayout()
	{
		// 使用代码方式来动态增加布局
		layout = (LinearLayout) findViewById(R.id.adLayout);
		if (layout != null)
		{
			if (adStream != null)
			{
				adStream.setClosed(true);
			}

			layout.removeAllViews();
			adStream = new AdViewStream(this, "YOUR_ADVIEW_SDK_KEY");
			adStream.setAdViewInterface(this);

			layout.addView(adStream);// 添加广告条
			layout.invalidate();// 更新广告条
		}

	}

	/**
	 * Copies task into both layouts and every row, so it serves both for first display and for
	 * throwing away unsaved changes.
	 */
	private void initData()
	{

		task_name.setText(task.getT_name());
		task_content.setText(task.getT_content());

		task_name_et.setText(task.getT_name());
		task_content_et.setText(task.getT_content());
		stage.setTag(task.getStage());
		setStageText();

		priority.setTag(task.getPriority());
		setPriority();

		note_textview.setText(task.getNote());
		end_date_textview.setText(task.getEnd_date());
		start_date_textview.setText(task.getStart_date());
		// Reset last, because the setText calls on the editors above fire myTextWatcher and would
		// otherwise leave isEditted true.
		isEditted = false;
	}

	/**
	 * Maps tag 1, 2 or 3 to its label; any other value keeps the text already shown.
	 */
	private void setPriority()
	{
		switch ((int) priority.getTag())
		{
		case 1:
			priority_textview.setText("普通");
			break;
		case 2:
			priority_textview.setText("紧急");
			break;
		case 3:
			priority_textview.setText("非常紧急");
			break;
		default:
			break;
		}
	}

	/**
	 * Maps tag 1, 2 or 3 to its label; any other value keeps the text already shown.
	 */
	private void setStageText()
	{
		switch ((int) stage.getTag())
		{
		case 1:
			stage_textview.setText("待处理");
			break;
		case 2:
			stage_textview.setText("进行中");
			break;
		case 3:
			stage_textview.setText("已完成");
			break;
		default:
			break;
		}
	}

	/**
	 * Handles every click on this screen, including the option rows inside the stage and priority
	 * dialogs, which route back here. Any exception, such as one from parsing a date text, is
	 * caught and logged, and the rest of that branch is skipped.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
			case R.id.task_name:
				// Tapping the name or the content opens the full editors.
				setToEditting(true);
				break;
			case R.id.task_content:
				setToEditting(true);
				break;
			case R.id.start_date:
				// Built once and reused, so its listener stays attached across shows.
				if (start_date_picker == null)
				{
					start_date_picker = new SlideDateTimePicker.Builder(
							getSupportFragmentManager())
							.setListener(new SlideDateTimeListener()
							{

								@Override
								public void onDateTimeSet(Date date)
								{
									String datestr = DateUtils.MANDATETIME
											.format(date);
									start_date_textview.setText(datestr);
									isEditted = true;
									// Outside edit mode, a picked date only switches the toolbar
									// to done and cancel. The read-only layout stays in view, and
									// the change can then be saved or dropped.
									if (!isEditting)
									{
										setToEditting(false);
									}
								}

								@Override
								public void onDateTimeCancel()
								{
								}

							}).setIs24HourTime(true).build();
				}
				// Each show starts at the current time, not at the start date already shown.
				start_date_picker.setInitialDate(new Date());
				start_date_picker.show();
				break;
			case R.id.end_date:
				// "开始时间" is the placeholder text, and a task saved without dates shows none.
				// Without an end date, the end picker's default is derived from the start date, so
				// one must be chosen first.
				if (start_date_textview.getText().toString()
						.equals("开始时间")
						|| (start_date_textview.getText().toString().trim()
								.equals("") && end_date_textview.getText()
								.toString().trim().equals("")))
				{
					ui.toast("请先选择开始时间");
					break;
				}
				if (end_date_picker == null)
				{
					end_date_picker = new SlideDateTimePicker.Builder(
							getSupportFragmentManager())
							.setListener(new SlideDateTimeListener()
							{

								@Override
								public void onDateTimeSet(Date date)
								{
									String datestr = DateUtils.MANDATETIME
											.format(date);
									end_date_textview.setText(datestr);
									isEditted = true;
									if (!isEditting)
									{
										setToEditting(false);
									}
								}

								@Override
								public void onDateTimeCancel()
								{
								}

							}).setIs24HourTime(true).build();
				}
				// A fallback only: it is replaced below by the start date plus one day when no end
				// date is set, or else by the end date shown.
				end_date_picker.setInitialDate(new Date());
				if (end_date_textview.getText().toString()
						.trim().equals("结束时间")
						|| end_date_textview.getText().toString()
								.trim().equals(""))
				{
					Calendar calendar = new GregorianCalendar();
					// For a start text of 09:30 on some day, the picker opens at 09:30 on the next
					// day; calendar.add carries over month and year ends.
					Date date = DateUtils.MANDATETIME
							.parse(start_date_textview.getText()
									.toString().trim());
					calendar.setTime(date);

					calendar.add(Calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
					date = calendar.getTime(); // 这个时间就是日期往后推一天的结果
					end_date_picker.setInitialDate(date);
				} else
				{
					end_date_picker.setInitialDate(DateUtils.MANDATETIME
							.parse(end_date_textview.getText()
									.toString().trim()));
				}

				end_date_picker.show();
				break;
			case R.id.stage:
				// A new dialog is built on each tap, so its check mark matches the current tag.
				stageDialog = new MyCenterDialog(this,
						R.layout.dialog_task_stage,
						R.style.Menu_Dialog_Animation);
				// Puts a check icon on the option that matches the current tag; an unknown tag
				// marks none.
				switch ((int) stage.getTag())
				{
				case 1:
					stageDialog.setDrawableRight(R.id.dcl,
							R.drawable.ic_action_done);
					break;
				case 2:
					stageDialog.setDrawableRight(R.id.jxz,
							R.drawable.ic_action_done);
					break;
				case 3:
					stageDialog.setDrawableRight(R.id.ywc,
							R.drawable.ic_action_done);
					break;
				default:
					break;
				}

				// The options call back into this onClick and are handled by the dcl, jxz and ywc
				// cases below.
				stageDialog.setViewOnClickListener(R.id.dcl, this);
				stageDialog.setViewOnClickListener(R.id.jxz, this);
				stageDialog.setViewOnClickListener(R.id.ywc, this);
				stageDialog.show();
				break;
			case R.id.priority:
				priorityDialog = new MyCenterDialog(this,
						R.layout.dialog_task_priority,
						R.style.Menu_Dialog_Animation);
				switch ((int) priority.getTag())
				{
				case 1:
					priorityDialog.setDrawableRight(R.id.putong,
							R.drawable.ic_action_done);
					break;
				case 2:
					priorityDialog.setDrawableRight(R.id.jinji,
							R.drawable.ic_action_done);
					break;
				case 3:
					priorityDialog.setDrawableRight(R.id.fcjinji,
							R.drawable.ic_action_done);
					break;
				default:
					break;
				}

				// Handled by the putong, jinji and fcjinji cases below.
				priorityDialog.setViewOnClickListener(R.id.putong, this);
				priorityDialog.setViewOnClickListener(R.id.jinji, this);
				priorityDialog.setViewOnClickListener(R.id.fcjinji, this);
				priorityDialog.show();
				break;
			case R.id.note:
				// The current note goes to RemarksActivity; its result comes back in
				// onActivityResult under AddRemarks.
				Intent intent = new Intent(this, RemarksActivity.class);
				intent.putExtra("note_value", note_textview.getText()
						.toString());
				ui.startActivity(intent, RemarksActivity.AddRemarks);
				break;
			// Each option sets label and tag together: save reads the tag, while the label is only
			// for display.
			case R.id.putong:
				isEditted = true;
				priority_textview.setText("普通");
				priority.setTag(1);
				priorityDialog.dismiss(true);
				if (!isEditting)
				{
					setToEditting(false);
				}
				break;
			case R.id.jinji:
				isEditted = true;
				priority_textview.setText("紧急");
				priority.setTag(2);
				priorityDialog.dismiss(true);
				if (!isEditting)
				{
					setToEditting(false);
				}
				break;
			case R.id.fcjinji:
				isEditted = true;
				priority_textview.setText("非常紧急");
				priority.setTag(3);
				priorityDialog.dismiss(true);
				if (!isEditting)
				{
					setToEditting(false);
				}
				break;
			case R.id.dcl:
				isEditted = true;
				stage_textview.setText("待处理");
				stage.setTag(1);
				stageDialog.dismiss(true);
				if (!isEditting)
				{
					setToEditting(false);
				}
				break;
			case R.id.jxz:
				isEditted = true;
				stage_textview.setText("进行中");
				stage.setTag(2);
				stageDialog.dismiss(true);
				if (!isEditting)
				{
					setToEditting(false);
				}
				break;
			case R.id.ywc:
				isEditted = true;
				stage_textview.setText("已完成");
				stage.setTag(3);
				stageDialog.dismiss(true);
				if (!isEditting)
				{
					setToEditting(false);
				}
				break;
			// Cancel reloads every view from task, discarding the typed name and content, the picked
			// dates and the stage, priority and note selections.
			case R.id.title_action_tool2:
				if (isEditting)
				{
					initData();
					setToNoEditting();
				}
				break;
			case R.id.title_action_tool:
				// The same button enters edit mode when idle and saves when editing.
				if (!isEditting)
				{
					setToEditting(true);
				} else
				{
					if (isEditted)
					{
						// When offline, nothing is sent; edit mode and the unsaved values stay as
						// they are.
						if (!NetWorkUtil.isNetworkConnected(getApplicationContext()))
						{

							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.no_network),
									Toast.LENGTH_LONG).show();
							break;
						}

						dialogBuilder = new ProgressDialogBuilder(this);

						dialogBuilder.show();
						// Name and content are trimmed; every other field is read back from the
						// views and tags, so task holds the new values before the request is made.
						String name = task_name_et.getText()
								.toString().trim();
						String content = task_content_et.getText()
								.toString().trim();

						task.setT_name(name);
						task.setT_content(content);
						task.setStage((int) stage.getTag());
						task.setPriority((int) priority.getTag());
						task.setNote(note_textview.getText().toString()
								.trim());
						// Every save sets the owner to the signed-in user and the sub count to 0.
						task.setUser_id(MyApplication.myApplication
								.getCurrentUser().getObjectId());
						task.setSub_count(0);
						task.setEnd_date(end_date_textview.getText()
								.toString().trim());
						task.setStart_date(start_date_textview.getText()
								.toString().trim());

						BmobUtils.getInstance().updateTask(this, task,
								new UpdateListener()
								{
									@Override
									public void onSuccess()
									{
										// The updated task goes back to the caller as "result",
										// where TaskListActivity copies its fields into the tapped
										// row. initData then reloads the views and clears
										// isEditted.
										Intent intent = new Intent();
										intent.putExtra("result", task);
										setResult(RESULT_OK, intent);
										dialogBuilder.dismiss();
										ui.toast("保存成功");
										initData();
										setToNoEditting();
									}

									@Override
									public void onFailure(int code, String msg)
									{
										// Only the progress dialog closes; the values already
										// copied into task remain in it.
										dialogBuilder.dismiss();
										ui.toast("保存失败");
									}
								});
						
						// The screen leaves edit mode as soon as the request is sent, while the
						// progress dialog stays up until a callback closes it.
						setToNoEditting();
					} else
					{
						ui.toast("您没有修改任何内容");
					}
				}
				break;
			}
		} catch (Exception e)
		{
			Tip.e("UIBaseFragmentActivity", e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// The result of RemarksActivity. resultCode isn't checked, so any
		// returned data replaces the note. The editors stay hidden and only the toolbar switches.
		case RemarksActivity.AddRemarks:
			if (data != null)
			{
				String note = data.getExtras().getString("remark");
				note_textview.setText(note);
				isEditted = true;
				setToEditting(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With all true, the name and content editors open as well. With false, only the toolbar
	 * switches to done and cancel; this is used after changes made through pickers, dialogs or the
	 * note screen.
	 */
	private void setToEditting(boolean all)
	{
		isEditting = true;
		if (all)
		{
			editting_layout.setVisibility(View.VISIBLE);
			showing_layout.setVisibility(View.GONE);
		}
		toolView.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_done_blue));
		toolView2.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to read-only display without reloading values, so callers that discard changes call
	 * initData first.
	 */
	private void setToNoEditting()
	{
		isEditting = false;
		editting_layout.setVisibility(View.GONE);
		showing_layout.setVisibility(View.VISIBLE);
		toolView2.setVisibility(View.GONE);
		toolView.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_action_edit));
	}
}
