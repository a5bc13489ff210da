/*
 * Searches the local database for projects and tasks that match the text typed into a search box,
 * and shows the hits in two separate lists, each with its own tab label. A text watcher reruns
 * both queries after every edit. It refills the two backing lists in place and then notifies both
 * adapters, while two helpers switch each list and its label on or off together. Tapping a row
 * opens the task detail screen or the project's task list, with the tapped object passed as an
 * extra.
 */
package com.galvetor.cm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvetor.android.adapter.CommonAdapter;
import com.galvetor.android.adapter.ViewHolder;
import com.galvetor.android.ui.UIBaseFragment;
import com.galvetor.android.ui.UILayer;
import com.galvetor.android.view.ListViewForScrollView;
import com.galvetor.android.view.SearchView;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.TaskDetailActivity;
import com.galvetor.cm.TasksActivity;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.utils.Tip;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends UIBaseFragment implements AdapterView.OnItemClickListener{
	
	private SearchView searchView;
	private View view;
	/**
	 * tips is shown while the box is empty; no_result only when a non-empty keyword matched
	 * neither projects nor tasks.
	 */
	private View no_result,tips;
	private TextView tab_project,tab_task;
	private ListViewForScrollView taskListView;
	private ListViewForScrollView projectListView;
	private CommonAdapter<Task> tasksAdapter;
	private CommonAdapter<Project> projectsAdapter;
	/**
	 * These are the same list instances given to the adapters in onCreateView; the watcher only
	 * clears and refills them, never reassigns them.
	 */
	private List<Project> project_data=new ArrayList<Project>();
	private List<Task> task_data=new ArrayList<Task>();
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null parent means the root's XML layout params are not applied.
		view=inflater.inflate(R.layout.fragment, null);
		searchView=(SearchView) view.findViewById(R.id.searchview);
		tips=view.findViewById(R.id.tips);
		no_result=view.findViewById(R.id.no_result);
		searchView.addTextChangedListener(textWatcher);
		tab_project=(TextView) view.findViewById(R.id.search_project);
		tab_task=(TextView) view.findViewById(R.id.search_task);
		taskListView=(ListViewForScrollView) view.findViewById(R.id.task_listview);
		taskListView.setOnItemClickListener(this);
		// Task rows show only the task name, bound to R.id.content.
		tasksAdapter=new CommonAdapter<Task>(getActivity(), task_data,R.layout.item_task_normallist) {
			@Override
			public void convert(ViewHolder helper, Task item) {
				helper.setText(R.id.content, item.getT_name());
			}
		};
		taskListView.setAdapter(tasksAdapter);
		projectListView=(ListViewForScrollView) view.findViewById(R.id.project_listview);
		projectListView.setOnItemClickListener(this);
		projectsAdapter=new CommonAdapter<Project>(getActivity(), project_data, R.layout.item_project_listvew) {
			@Override
			public void convert(ViewHolder helper, Project item) {
				helper.setText(R.id.name, item.getP_name());
				// The right-hand icon is hidden on every project row in the search results.
				helper.setVisibility(R.id.right_icon, View.GONE);
			}
		};
		projectListView.setAdapter(projectsAdapter);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		tv=(TextView) view.findViewById(R.id.tv);
		Tip.e(TAG, "onCreateView");
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	TextView tv;
	// Re-runs the local search on every edit and toggles the result sections
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Both lists are emptied first so results for the previous keyword never mix with the
			// new ones, including when the box has just been cleared.
			project_data.clear();
			task_data.clear();
			// The emptiness test uses the raw text, while the queries below use the trimmed text.
			if(TextUtils.isEmpty(s.toString())){
				setProjectsVisibility(View.GONE);
				setTasksVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				no_result.setVisibility(View.GONE);
			}else {
				project_data.addAll(DBHelper.getInstance(getActivity()).getProjectsByKeyWord(s.toString().trim()));
				task_data.addAll(DBHelper.getInstance(getActivity()).getTasksByKeyWord(s.toString().trim()));
				// Each section is shown only when it has hits. For example, a keyword matching 2
				// projects and 0 tasks shows the project tab and list, hides the task tab and
				// list, and hides both tips and no_result.
				if(project_data.size()>0){
					setProjectsVisibility(View.VISIBLE);
				}else{
					setProjectsVisibility(View.GONE);
				}
				if(task_data.size()>0){
					setTasksVisibility(View.VISIBLE);
				}else{
					setTasksVisibility(View.GONE);
				}
				if(project_data.size()<=0&&task_data.size()<=0){
					tips.setVisibility(View.GONE);
					no_result.setVisibility(View.VISIBLE);
				}else{
					tips.setVisibility(View.GONE);
					no_result.setVisibility(View.GONE);
				}
			}
			// Both adapters are notified on every path, so the cleared lists also disappear from
			// the screen when the text becomes empty.
			tasksAdapter.notifyDataSetChanged();
			projectsAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * The tab label and its list always change visibility together; focusable is set to true
	 * whichever visibility is passed.
	 */
	private void setTasksVisibility(int visibility){
		tab_task.setVisibility(visibility);
		taskListView.setVisibility(visibility);
		taskListView.setFocusable(true);
	}
	
	private void setProjectsVisibility(int visibility){
		tab_project.setVisibility(visibility);
		projectListView.setVisibility(visibility);
		projectListView.setFocusable(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The listener is shared, so the parent's id tells the two lists apart, and position
		// indexes the list that backs the tapped view.
		switch (parent.getId()) {
		case R.id.task_listview:
			Intent intent=new Intent(getActivity(), TaskDetailActivity.class);
			intent.putExtra("task", task_data.get(position));
			// Opening a task passes ShowEditTaskRequest as the request code; opening a project
			// passes no request code.
			ui.startActivity(intent, UILayer.ShowEditTaskRequest);
			break;
		case R.id.project_listview:
			Intent intent1=new Intent(getActivity(), TasksActivity.class);
			intent1.putExtra("project", project_data.get(position));
			ui.startActivity(intent1);
			break;
		}
		
	}
	
	
}
