/*
 * Shows a task tree one level at a time, starting with the children of the task passed in the
 * "task" extra and opening a task's children as a new level when its sub-task label is tapped.
 * Each loaded level's list and parent task are kept by level number in task_lists and
 * parent_tasks, while datas, clickedTask and index track the level on screen. fillData loads a
 * level from Bmob or from the local database, depending on HomeFragment.logined, and on completion
 * records it and adds a path entry. removeItems and the back key return to an earlier level. New
 * tasks from AddTaskActivity are appended to the current level, and leaving from the root returns
 * how many were added there.
 */
package com.galvetor.cm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.FindListener;

import com.galvetor.android.adapter.CommonAdapter;
import com.galvetor.android.adapter.ViewHolder;
import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.android.ui.UILayer;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;
import com.galvetor.cm.utils.Tip;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子任务编辑界面
 * 
 */
public class SubTaskActivity extends UIBaseActivity implements CommonAdapter.OnChildClickListener {

	public static final String TAG = "SubTaskActivity";
	private Task roottask;
	private List<Task> datas = new ArrayList<Task>();//某一层所有的子任务
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<Task>> task_lists = new HashMap<Integer, List<Task>>();//存放期间每一层所有的子任务
	/**
	 * Level 0 is the root; fillData raises it by one for each level opened, and removeItems lowers
	 * it again.
	 */
	private int index = 0;//task_lists中的集合下标
	private Task clickedTask = null;// 存储点击的子任务的数据，便于用于加入到路径条中
	private Map<Integer, Task> parent_tasks = new HashMap<Integer, Task>();//每一层的父任务，根层为null
	private ListView listView;
	private CommonAdapter<Task> adapter;
	/**
	 * Empty-state label, shown by fillData for a level with no tasks and hidden again by
	 * removeItems or onActivityResult.
	 */
	private TextView no_data;
	/**
	 * Counts tasks added while the root level is shown; onBackPressed at the root returns it as
	 * "addedCount".
	 */
	private int addedCount = 0;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui.setContentView(R.layout.activity_sub_task);
		// The root task must come in the "task" extra; fillData compares against its objectId to
		// tell the root level from deeper ones.
		roottask= (Task) getIntent().getExtras().get("task");
		// 标题处理
		initTitlePathView();
		// The level 0 path entry is added here, before any load; entries for deeper levels are
		// added by fillData once their level has loaded.
		addPathItem("root");
		initViews();
	}

	private void initViews(){
		no_data= (TextView) findViewById(R.id.no_data);
		//初始化列表
		listView= (ListView) findViewById(R.id.task_listview);
		// The adapter starts on the same list object as datas; later levels are swapped in with
		// setDatas instead of building a new adapter.
		adapter = new CommonAdapter<Task>(this, datas,
				R.layout.item_task_listview) {
			@Override
			public void convert(ViewHolder helper, Task item) {
				helper.setText(R.id.task_name, item.getT_name());
				helper.setText(R.id.subtask,
						"子任务（" + item.getSub_count() + "）");
				// Both the whole row and its sub-task label report to onClick(int, int), which
				// tells them apart by view id.
				helper.setChildViewOnClickListener(R.id.task_rl,
						SubTaskActivity.this);
				helper.setChildViewOnClickListener(R.id.subtask,
						SubTaskActivity.this);
			}
		};
		listView.setAdapter(adapter);
		//创建子任务的悬浮按钮
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.attachToListView(listView,new ScrollDirectionListener() {
			@Override
			public void onScrollDown() {
				Log.d("ListViewFragment", "onScrollDown()");
			}
			@Override
			public void onScrollUp() {
				Log.d("ListViewFragment", "onScrollUp()");
			}
		}, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("ListViewFragment", "onScrollStateChanged()");
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d("ListViewFragment", "onScroll()");
			}
		});
		fab.setOnClickListener(this);
		//设置listview
		fillData(roottask.getObjectId());
		
		// For the root id, fillData keeps datas and index as they are, so this stores the root
		// list at level 0 before the load finishes, and the callback later fills that same list.
		task_lists.put(index, datas);
	}

	private void fillData(final String objectId){
		Tip.i(TAG,"objectId == "+objectId);
		dialogBuilder= new ProgressDialogBuilder(this);
		dialogBuilder.show();
		// Any id other than the root's opens a new level: at index 0, tapping a child's label
		// makes index 1 with a fresh list, leaving level 0's list untouched in task_lists.
		if(!objectId.equals(roottask.getObjectId()))
		{
			datas=new ArrayList<Task>();
			index++;
		}
		// A logined value of 0 selects the Bmob query; any other value reads the local database.
		if(HomeFragment.logined==0){
			//查询网络连接bmob
			BmobUtils.getInstance().queryTaskAll(this, objectId, new FindListener<Task>() {
				@Override
				public void onError(int code, String err_msg) {
					Toast.makeText(SubTaskActivity.this, err_msg, Toast.LENGTH_LONG).show();
					// The level did not open, so the one still shown is current again.
					if(!objectId.equals(roottask.getObjectId())){
						// For example, a failure while opening level 2 moves index back to 1 and
						// restores that level's list and parent task.
						datas=task_lists.get(--index);
						clickedTask=parent_tasks.get(index);
					}
					dialogBuilder.dismiss();
				}
				@Override
				public void onSuccess(List<Task> lists) {
					for(Task task : lists){
						datas.add(task);
					}
					// Stored under the current index so removeItems can restore this level later;
					// when a level number is reused after going back, put replaces the old
					// entries.
					task_lists.put(index, datas);
					parent_tasks.put(index, clickedTask);

					// clickedTask is null at the root, whose path entry onCreate already added.
					if(clickedTask!=null){
						addPathItem(clickedTask.getT_name());
					}
					if(datas.size()==0){
						no_data.setVisibility(View.VISIBLE);			
					}
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
					dialogBuilder.dismiss();
				}
			});
		}else{
			//本地数据库操作
			final List<Task> tasks=DBHelper.getInstance(this).getTasksByParent(objectId);//父任务的id就是查到层级的父id
			// The child list is read on the calling thread; only the per-task sub-count lookups
			// run in doInBackground.
			new AsyncTask<String , String , String>(){
				@Override
				protected String doInBackground(String... params) {
					for(Task task : tasks){
						//目前只是显示子任务数量，所以这里先查询子任务数量
						int sub_count=DBHelper.getInstance(SubTaskActivity.this).getSubCount(task.getObjectId());
						task.setSub_count(sub_count);
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result){
					// Added here, on the UI thread, as the list may already be the adapter's.
					datas.addAll(tasks);
					task_lists.put(index, datas);
					parent_tasks.put(index, clickedTask);
					if(clickedTask!=null)
					{
						addPathItem(clickedTask.getT_name());
					}
					if(datas.size()==0){
						no_data.setVisibility(View.VISIBLE);			
					}
					adapter.setDatas(datas);
					// Setting the adapter again makes the ListView rebuild its rows from the new
					// list; the Bmob branch uses notifyDataSetChanged instead.
					listView.setAdapter(adapter);
					dialogBuilder.dismiss();
				}
			}.execute();
		}
	}

	//*************按钮点击和事件处理
	@Override
	public void onClick(int viewId, int position) {
		switch (viewId) {
			case R.id.task_rl:
				// A row tap only shows its position; nothing is opened.
				Toast.makeText(SubTaskActivity.this, position + "",Toast.LENGTH_LONG).show();
				break;
			case R.id.subtask:
				// position indexes the list of the level currently shown.
				clickedTask = datas.get(position);
				// fillData adds the path entry for clickedTask only after the level has loaded.
				fillData(clickedTask.getObjectId());
				break;
			default:break;
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab: {
				Intent intent=new Intent(this,AddTaskActivity.class);
				// A null clickedTask means the root level is shown, so the new task goes under
				// the root.
				if(clickedTask==null){
					intent.putExtra("parent", roottask);				
				}else{
					intent.putExtra("parent", clickedTask);
				}	
				// AddTaskRequest is the one handled in onActivityResult.
				ui.startActivity(intent,UILayer.AddTaskRequest);
				break;
			}	
			case R.id.item_subtask_path: {
				// Each path item's tag is read as the level number it leads back to.
				int index = (Integer) v.getTag();
				removeItems(index);
				break;
			}			
			default:
				break;
		}
		
	}

	/**
	 * Returns to level targetIndex by restoring its list and parent task, rebinding the adapter
	 * and then dropping every deeper level. The loop runs from the deepest level down: with index
	 * 3 and targetIndex 1 it removes positions 3 and then 2, so a removal never shifts a position
	 * still to be removed. When targetIndex equals index, the loop does nothing and only the
	 * rebind happens. parent_tasks entries are not removed; they are overwritten when a level with
	 * that number loads again.
	 */
	private void removeItems(int targetIndex) {
		datas = task_lists.get(targetIndex);
		clickedTask = parent_tasks.get(targetIndex);
		if (datas.size() > 0)
			no_data.setVisibility(View.GONE);
		adapter.setDatas(datas);
		listView.setAdapter(adapter);
		for (int i = index; i >= targetIndex + 1; i--) {
			task_lists.remove(i);
			linearLayout.removeViewAt(i);
			mBtnTabs.remove(i);
		}
		index = targetIndex;
	}

	@Override
	public void onBackPressed() {
		// Above the root, back goes up one level, for example from index 2 to 1, instead of
		// leaving the screen.
		if (index > 0) {
			removeItems(index - 1);
		} else {
			Intent data = new Intent();
			// The activity finishes only at the root, returning RESULT_OK with the count of tasks
			// added at the root level.
			data.putExtra("addedCount", addedCount);
			setResult(Activity.RESULT_OK, data);
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UILayer.AddTaskRequest:
			// Results with no Intent or no extras are ignored.
			if (data != null && data.getExtras() != null) {
				try {
					// At the root the new task is counted for the caller. Deeper down, clickedTask
					// is the same object as its row in the level above, so raising its sub count
					// shows 子任务（3） instead of 子任务（2） when that level is shown again.
					if(index==0)
						addedCount++;
					else
						clickedTask.setSub_count(clickedTask.getSub_count() + 1);
					// The "result" extra is cast to Task; any exception in this block is only
					// logged through Tip.e.
					datas.add((Task) data.getExtras().get("result"));
					no_data.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Tip.e(TAG, e.toString());
				}
			}
			break;
		}	
		
	}
}
