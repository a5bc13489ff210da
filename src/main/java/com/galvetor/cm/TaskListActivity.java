/*
 * Lists the local tasks that match one of four filters chosen by the "type" extra, and opens
 * TaskDetailActivity for a tapped row. The rows are read from DBHelper in a background AsyncTask
 * and then handed to the adapter. notifyListView switches between the list and an empty message.
 * When a detail screen returns a saved task, its fields are copied into the row that was tapped,
 * found again through clicked_index.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kyview.AdViewStream;
import com.galvetor.android.adapter.CommonAdapter;
import com.galvetor.android.adapter.ViewHolder;
import com.galvetor.android.ui.UILayer;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.UserFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends AdViewActivity
{
	private int type;
	private TextView no_result_tv;
	private ListView listview;
	/**
	 * Filled once in the background; the adapter only shows it after onPostExecute.
	 */
	private List<Task> list_data = new ArrayList<Task>();
	private CommonAdapter<Task> adapter = null;
	/**
	 * Row index of the last tap, used to match the detail screen's result to its row.
	 */
	private int clicked_index = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ui.setContentView(R.layout.activity_tasklist);
		// type (UserFragment.JJ to JZBZ) picks both the title and the database query. Any other
		// value gives an untitled, always empty list.
		type = getIntent().getExtras().getInt("type");
		switch (type)
		{
		case UserFragment.JJ:
			ui.setTitle("标记紧急的任务");
			break;
		case UserFragment.FCJJ:
			ui.setTitle("标记非常紧急的任务");
			break;
		case UserFragment.JZJT:
			ui.setTitle("截止今天的任务");
			break;
		case UserFragment.JZBZ:
			ui.setTitle("截止本周的任务");
			break;
		default:
			break;
		}

		ui.getBackBtn().setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(final View v)
					{
						onBackPressed();
					}
				});

		no_result_tv = (TextView) findViewById(R.id.no_result_tv);

		listview = (ListView) findViewById(R.id.listview);

		// The adapter gets list_data only once it is loaded, as it is filled in the background.
		adapter = new CommonAdapter<Task>(this, new ArrayList<Task>(),
				R.layout.item_task_normallist)
		{
			@Override
			public void convert(final ViewHolder helper, final Task item)
			{
				// Each row shows only the task name.
				helper.setText(R.id.content, item.getT_name());
			}
		};

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				clicked_index = position;
				Task task = list_data.get(position);
				Intent intent = new Intent(TaskListActivity.this,
						TaskDetailActivity.class);
				intent.putExtra("task", task);
				ui.startActivity(intent, UILayer.ShowEditTaskRequest);
			}
		});

		new AsyncTask<String, String, String>()
		{
			@Override
			protected String doInBackground(final String... params)
			{
				// Only the query for type runs; an unknown type adds nothing, so the empty message
				// shows.
				switch (type)
				{
				case UserFragment.JJ:
					list_data.addAll(DBHelper
							.getInstance(TaskListActivity.this).getTasksJj());
					break;
				case UserFragment.FCJJ:
					list_data.addAll(DBHelper
							.getInstance(TaskListActivity.this).getTasksFcjj());
					break;
				case UserFragment.JZJT:
					list_data.addAll(DBHelper
							.getInstance(TaskListActivity.this).getTasksJzjt());
					break;
				case UserFragment.JZBZ:
					list_data.addAll(DBHelper
							.getInstance(TaskListActivity.this).getTasksJzbz());
					break;
				default:
					break;
				}

				return null;
			}

			@Override
			protected void onPostExecute(final String result)
			{
				// Back on the main thread, the adapter now shares list_data, so later changes to
				// its items appear after notifyListView.
				adapter.setDatas(list_data);
				notifyListView();
			}
		}.execute();

		CodeLayout();
	}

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

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// The result of TaskDetailActivity. The edited fields are copied into the existing row
		// object, so the adapter keeps the same instance. The row stays in the list
		// even if its new priority or dates no longer match this filter.
		case UILayer.ShowEditTaskRequest:
			// TaskDetailActivity sets a result only after a successful save; otherwise data is
			// null and the row is left alone.
			if (data != null && data.getExtras() != null)
			{
				Task task = (Task) data.getExtras().get("result");
				Task now = list_data.get(clicked_index);
				now.setEnd_date(task.getEnd_date());
				now.setStart_date(task.getStart_date());
				now.setT_content(task.getT_content());
				now.setT_name(task.getT_name());
				now.setPriority(task.getPriority());
				now.setStage(task.getStage());
				now.setNote(task.getNote());
				notifyListView();
			}
			break;
		}
	}

	/**
	 * Shows the empty message when list_data has no items, or the list otherwise, and then
	 * refreshes the adapter.
	 */
	protected void notifyListView()
	{
		if (list_data.size() > 0)
		{
			no_result_tv.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else
		{
			no_result_tv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
}
