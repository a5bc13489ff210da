/*
 * Shows one project, passed as the "project" extra, with its name and content above a
 * TwoDScrollingFragment that gets the same project in its arguments. A click on the fab view opens
 * AddTaskActivity to add a task under this project.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.galvetor.android.adapter.CommonAdapter;
import com.galvetor.android.ui.UIBaseFragmentActivity;
import com.galvetor.android.ui.UILayer;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.fragment.TwoDScrollingFragment;

public class TasksActivity extends UIBaseFragmentActivity implements
		CommonAdapter.OnChildClickListener, View.OnClickListener
{

	public static final String TAG = "TasksActivity";
	private Project project;
	private TextView project_name, project_content;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ui.setContentView(R.layout.activity_tasks);

		ui.getBackBtn().setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(final View v)
					{
						onBackPressed();
					}
				});
		ui.setTitle("任务列表");

		// Needs the "project" extra; initViews reads its name and content, so a missing project
		// fails there.
		project = (Project) getIntent().getExtras().get("project");

		TwoDScrollingFragment fragment = new TwoDScrollingFragment();
		FragmentManager manager = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("project", project);
		// Arguments are set before commit, so they go with the fragment, even when the system
		// recreates it.
		fragment.setArguments(bundle);
		// replace removes any fragment already in the container before adding this one.
		manager.beginTransaction().replace(R.id.continer, fragment).commit();

		initViews();
	}

	private void initViews()
	{
		project_name = (TextView) findViewById(R.id.project_name);
		project_name.setText(project.getP_name());
		project_content = (TextView) findViewById(R.id.project_content);
		project_content.setText(project.getP_content());
	}

	@Override
	public void onClick(final int viewId, final int position)
	{

	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		// Opens AddTaskActivity with this project as "parent".
		case R.id.fab:
			Intent intent = new Intent(this, AddTaskActivity.class);
			intent.putExtra("parent", project);
			ui.startActivity(intent, UILayer.AddTaskRequest);
			break;
		}

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case UILayer.AddTaskRequest:
			if (data != null)
			{
				data.getExtras();
			}
			break;
		case UILayer.SubTaskRequest:
			if (data != null && data.getExtras() != null)
			{
				data.getExtras().getInt("addedCount");
			}
			break;
		default:
			break;
		}
	}
}
