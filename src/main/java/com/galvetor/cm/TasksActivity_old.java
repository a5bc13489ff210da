/*
 * Shows one project's tasks under a header image, with a title bar that fades in as the page
 * scrolls. onCreate sizes the header, reads the Project from the intent, and wires a scroll
 * listener plus a one-shot layout measurement. initViews then builds the adapter over datas, and
 * fillData loads the tasks from the Bmob service or from the local DBHelper, depending on
 * HomeFragment.logined. Row taps open the task detail or subtask screens, and the floating button
 * opens the add-task screen. Results from the add-task and subtask screens are written back into
 * datas and the adapter is refreshed. The fade math depends on height and offset, which only the
 * first global layout pass sets.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.FindListener;

import com.galvetor.android.adapter.CommonAdapter;
import com.galvetor.android.adapter.ViewHolder;
import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.android.ui.UILayer;
import com.galvetor.android.view.ListViewForScrollView;
import com.galvetor.android.view.ObservableScrollView;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;
import com.galvetor.cm.utils.Tip;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class TasksActivity_old extends UIBaseActivity implements CommonAdapter.OnChildClickListener,View.OnClickListener {
	private static final String TAG = "TasksActivity";
	private ObservableScrollView scrollView;
	/**
	 * Reusable buffers filled by getLocationOnScreen; index 1 holds the on-screen Y.
	 */
	private int[] image_location=new int[2];
	private int[] title_location=new int[2];
	/**
	 * True while the back and settings icons show the non-_w drawables, so the swap runs once per
	 * threshold crossing instead of on every scroll event.
	 */
	private boolean isSetBlack;
	private boolean isFirstLoad;
	private ImageView title_image,back_ic,setting_ic;
	private View title;
	/**
	 * height is the header image height minus the title height, the scroll span over which the
	 * title fades in; offset is the header's initial screen Y. Both stay 0 until the first layout
	 * pass.
	 */
	private int height,offset;//图片和小标题的滚动距离
	private Project project;
	private List<Task> datas;
	private TextView project_name;
	private TextView project_content;
	private ListViewForScrollView listView;
	private CommonAdapter<Task> adapter;
	/**
	 * Row index of the last subtask tap, read back when the SubTaskRequest result arrives; it is
	 * -1 until a row is tapped.
	 */
	private int clickedPosition=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetBlack=false;
		isFirstLoad=true;
		height=0;
		offset=0;
		datas=new ArrayList<Task>();
		ui.setContentViewNoTitle(R.layout.activity_tasks);
		title_image=(ImageView) findViewById(R.id.title_image);
		back_ic=(ImageView) findViewById(R.id.back_ic);
		setting_ic=(ImageView) findViewById(R.id.setting_ic);
		ViewGroup.LayoutParams lp=title_image.getLayoutParams();
		// The header height is 40% of the screen width, e.g. a 1080 px wide screen gives 432 px.
		lp.height=(int)(MainActivity.screenWidth*0.4);
		title_image.setLayoutParams(lp);
		// The launching intent must carry a Project extra under "project"; its objectId keys the
		// task query.
		project=(Project) getIntent().getExtras().get("project");
		scrollView=(ObservableScrollView) findViewById(R.id.scrollview);
		scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int nowx, int nowy, int oldx, int oldy) {
				title_image.getLocationOnScreen(image_location);
				int x=image_location[0];
				int y=image_location[1];
				Tip.i(TAG, "x:=="+x+"y:=="+y);
				Tip.i(TAG, "height:=="+height);
				Tip.i(TAG, "offset:=="+offset);
				// Fraction of the fade span already scrolled, since offset minus the current Y is
				// how far the image has moved up. E.g. with height 300 and the image 150 px above
				// its start, this gives 0.5 and a half-visible title; at 300 px or more it reaches
				// 1.0.
				float percent=(float)(offset-y)/height;
				// The icons swap only at full reveal; below that the _w drawables are restored.
				if(percent>=1.0f){
					if(!isSetBlack){
						back_ic.setImageResource(R.drawable.ic_action_back);
						setting_ic.setImageResource(R.drawable.ic_settings);
						isSetBlack=true;
					}
				}else{
					if(isSetBlack){
						back_ic.setImageResource(R.drawable.ic_action_back_w);
						setting_ic.setImageResource(R.drawable.ic_settings_w);
						isSetBlack=false;
					}
				}
				title.setAlpha(percent);
			}
		});
		title=findViewById(R.id.title);
		// The title starts fully transparent and is revealed only by the scroll listener.
		title.setAlpha(0);
		title.getLocationOnScreen(title_location);
		findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Global layout fires repeatedly, so the flag makes height and offset come only
				// from the first measured pass, before any scroll has moved the header.
				if(isFirstLoad){
					Tip.i(TAG, "title.getMeasuredHeight:==" + title.getMeasuredHeight());
					Tip.i(TAG, "title.getMeasuredHeight:==" + title_image.getMeasuredHeight());
					height=title_image.getMeasuredHeight()-title.getMeasuredHeight();
					title_image.getLocationOnScreen(image_location);
					offset=image_location[1];
					isFirstLoad=false;
				}
			}
		});
		initViews();
	}

	private void initViews() {
		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);  
		fab.attachToScrollView(scrollView);  		
		fab.setOnClickListener(this);
		listView=(ListViewForScrollView) findViewById(R.id.task_listview);
		// Each row shows the task name and its sub_count. Both the row container and the subtask
		// label report taps to onClick(int, int) with the row position.
		adapter=new CommonAdapter<Task>(this,datas,R.layout.item_task_listview){
			@Override
			public void convert(ViewHolder helper, Task item) {
				helper.setText(R.id.task_name, item.getT_name());
				helper.setText(R.id.subtask, "子任务（"+item.getSub_count()+"）");
				helper.setChildViewOnClickListener(R.id.task_rl, TasksActivity_old.this);
				helper.setChildViewOnClickListener(R.id.subtask, TasksActivity_old.this);
			}};
		listView.setAdapter(adapter);
		// The adapter is attached before loading so the load callbacks can refresh it.
		fillData();
		project_name=(TextView) findViewById(R.id.project_name);
		project_name.setText(project.getP_name());
		project_content=(TextView) findViewById(R.id.project_content);
		project_content.setText(project.getP_content());
	}

	private void fillData() {
		// The dialog is dismissed by the load callbacks, including the network error path.
		dialogBuilder = new ProgressDialogBuilder(this);
		dialogBuilder.show();

		// A value of 0 loads from the Bmob service and 1 loads from the local database; any other
		// value starts no load.
		if(HomeFragment.logined==0){//网络环境下
			BmobUtils.getInstance().queryTaskAll(this, project.getObjectId(), new FindListener<Task>() {

				@Override
				public void onError(int errorCode, String msg) {
					Toast.makeText(TasksActivity_old.this, msg,Toast.LENGTH_LONG).show();
					dialogBuilder.dismiss();
				}

				@Override
				public void onSuccess(List<Task> tasks) {
					// Fetched tasks are appended, so any tasks already in datas are kept.
					for(Task task:tasks){
						datas.add(task);
					}
					adapter.notifyDataSetChanged();
					dialogBuilder.dismiss();
					// Once the rows are in place, focus moves to the header image.
					title_image.setFocusable(true);
					title_image.setFocusableInTouchMode(true);
					title_image.requestFocus();
				}
			});
		}else if(HomeFragment.logined==1){//离线
			// The task list is read on the UI thread; only the per-task subtask counts are
			// computed in the background.
			final List<Task> tasks=DBHelper.getInstance(this).getTasksByParent(project.getObjectId());
			new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					for(Task task:tasks){
						// Each task's sub_count is filled from the local database before the tasks
						// reach datas.
						int sub_count=DBHelper.getInstance(TasksActivity_old.this).getSubCount(task.getObjectId());
						task.setSub_count(sub_count);
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// Added here, on the UI thread, as datas is the adapter's list.
					datas.addAll(tasks);
					adapter.notifyDataSetChanged();
					dialogBuilder.dismiss();
					title_image.setFocusable(true);
					title_image.setFocusableInTouchMode(true);
					title_image.requestFocus();
				}
				
			}.execute();
		}
	}

	/**
	 * Row clicks come from the adapter's child listeners. position indexes datas.
	 */
	@Override
	public void onClick(int viewId, int position) {
		switch (viewId) {
		case R.id.task_rl:
			//show task detail
			Toast.makeText(this, position+"",Toast.LENGTH_LONG).show();
			// The tapped Task, taken from datas at that position, goes to the detail screen under
			// "task".
			Intent intent=new Intent(TasksActivity_old.this, TaskDetailActivity.class);
			intent.putExtra("task", datas.get(position));
			ui.startActivity(intent);
			break;
		case R.id.subtask:
			//跳转子任务列表
			Intent intent2=new Intent(TasksActivity_old.this, SubTaskActivity.class);
			intent2.putExtra("task", datas.get(position));
			// This remembers the row, so the SubTaskRequest result updates that task's count.
			clickedPosition=position;
			ui.startActivity(intent2,UILayer.SubTaskRequest);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The floating button opens AddTaskActivity, passing the current project as "parent".
		case R.id.fab:
			//add task
			Intent intent=new Intent(TasksActivity_old.this,AddTaskActivity.class);
			intent.putExtra("parent", project);
			// AddTaskRequest makes onActivityResult append the returned task.
			ui.startActivity(intent,UILayer.AddTaskRequest);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UILayer.AddTaskRequest:
			// A Task returned under "result" is appended to the end of the list; a null intent or
			// missing extras change nothing.
			if(data!=null&&data.getExtras()!=null){
				datas.add((Task) data.getExtras().get("result"));
				adapter.notifyDataSetChanged();
			}
			break;
		case UILayer.SubTaskRequest:
			if(data!=null&&data.getExtras()!=null){
				// getInt gives 0 when the key is absent, which leaves the count unchanged. E.g. a
				// row showing 3 subtasks with addedCount 2 becomes 5.
				int addedCount=data.getExtras().getInt("addedCount");
				if(addedCount>0){
					Task task=datas.get(clickedPosition);
					task.setSub_count(task.getSub_count()+addedCount);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

}
