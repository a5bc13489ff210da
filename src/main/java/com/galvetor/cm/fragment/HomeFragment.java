/*
 * Shows the current user's projects split into a starred grid and a normal list, and handles
 * refresh, add, edit, star toggling and delete. onCreateView wires both adapters to listview_data
 * and gridview_data and triggers onRefresh after the first layout pass. fillData loads projects
 * from the cloud on first login (logined == 0) or from the local DB otherwise, and
 * onSuccessFilldata splits them and, on first login, starts a task sync whose result reaches
 * tbHandler. A long press stores long_click_position plus the isAddStar/isDeleStar pair, which
 * onClick and onActivityResult later read to know which list that index points into.
 */
package com.galvetor.cm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.kyview.AdViewStream;
import com.galvetor.android.adapter.CommonAdapter;
import com.galvetor.android.adapter.ViewHolder;
import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.ui.UIBaseFragment;
import com.galvetor.android.view.GridViewForScrollView;
import com.galvetor.android.view.ListViewForScrollView;
import com.galvetor.android.view.MyCenterDialog;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.AddProjectActivity;
import com.galvetor.cm.EditProjectActivity;
import com.galvetor.cm.MainActivity;
import com.galvetor.cm.TasksActivity;
import com.galvetor.cm.bean.Dictionaries;
import com.galvetor.cm.bean.Params;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.bmobutils.BuyVipListener;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.utils.DateUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.Session;
import com.galvetor.cm.utils.SessionManager;
import com.galvetor.cm.utils.Tip;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主页
 *
 */
public class HomeFragment extends UIBaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Root view inflated in onCreateView; CodeLayout and the one-shot layout listener look up
	 * children through it.
	 */
	private View view;
	/**
	 * Index of the last long-pressed item; it points into listview_data when isAddStar is true and
	 * into gridview_data when isDeleStar is true.
	 */
	private int long_click_position;
	private ObservableScrollView scrollview;
	private GridViewForScrollView gridView;
	private ListViewForScrollView listView;
	private MyCenterDialog centerDialog;
	public final String TAG = "HomeFragment";
	protected LinearLayout layout;
	
	private CommonAdapter<Project> listAdapter;
	private CommonAdapter<Project> gridAdapter;
	
	public static final int EditProjectCode = 101;
	private List<Project> listview_data = new ArrayList<>();
	private List<Project> gridview_data = new ArrayList<>();
	
	/**
	 * After any long press exactly one of these two flags is true: isAddStar for the normal list,
	 * isDeleStar for the star grid.
	 */
	private boolean isAddStar = false;
	private boolean isDeleStar = false;
	private TextView star_project;
	private TextView my_project;
	/**
	 * Kept in a field so the asynchronous delete callbacks can still reach the project being
	 * removed.
	 */
	private Project del_project = null;
	/**
	 * Static, so every instance shares it; 0 sends fillData to the cloud, and tbHandler sets it to
	 * 1 once the first sync finishes.
	 */
	public static int logined = 0;
	/**
	 * Message codes that tbHandler reacts to: TBSuccess ends the first-login sync, TBSECONDSuccess
	 * reloads the lists from the local DB.
	 */
	public static final int TBSuccess = 1001;
	public static final int TBSECONDSuccess = 1002;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.fragment_home, null);
		
		/**加载后回调执行*/
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Removing the listener first makes the refresh run once, after the first
						// layout, instead of on every later layout pass.
						view.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						onRefresh();
					}
				});
		scrollview = (ObservableScrollView) view.findViewById(R.id.scrollview);
		star_project = (TextView) view.findViewById(R.id.star_project);
		my_project = (TextView) view.findViewById(R.id.my_project);
		listView = (ListViewForScrollView) view
				.findViewById(R.id.normal_projects);
		listAdapter = new CommonAdapter<Project>(getActivity(),
				listview_data, R.layout.item_project_listvew) {
			@Override
			public void convert(ViewHolder helper, Project item) {
				helper.setText(R.id.name, item.getP_name());
				// The normal list hides right_icon, while the grid adapter below leaves it as the
				// layout defines it.
				helper.setVisibility(R.id.right_icon, View.GONE);
			}
		};
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				long_click_position = position;
				isAddStar = true ;
				isDeleStar = false ;
				// One dialog is built lazily and shared by both long-press handlers; only the star
				// button's label differs between them.
				if(centerDialog == null){
					centerDialog = new MyCenterDialog(getActivity(), R.layout.dialog_project_operate);
					centerDialog.setViewOnClickListener(R.id.edit, HomeFragment.this);
					centerDialog.setViewOnClickListener(R.id.star_project, HomeFragment.this);
					centerDialog.setViewOnClickListener(R.id.delete_project, HomeFragment.this);
				}
				centerDialog.setTextViewContent(R.id.edit, "编辑");
				centerDialog.setTextViewContent(R.id.star_project, "星标项目");
				centerDialog.setTextViewContent(R.id.delete_project, "删除");
				centerDialog.show();
				return true;
			}
		});
		gridView = (GridViewForScrollView) view.findViewById(R.id.star_projects);
		gridView.setOnItemClickListener(this);
		gridAdapter = new CommonAdapter<Project>(getActivity(), gridview_data,
				R.layout.item_project_listvew) {
			@Override
			public void convert(final ViewHolder helper, final Project item) {
				helper.setText(R.id.name, item.getP_name());
			}
		};
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				long_click_position = position ;
				isAddStar = false ;
				isDeleStar = true ;
				if(centerDialog == null){
					centerDialog = new MyCenterDialog(getActivity(), R.layout.dialog_project_operate);
					centerDialog.setViewOnClickListener(R.id.edit, HomeFragment.this);
					centerDialog.setViewOnClickListener(R.id.star_project, HomeFragment.this);
					centerDialog.setViewOnClickListener(R.id.delete_project, HomeFragment.this);
				}
				centerDialog.setTextViewContent(R.id.edit, "编辑");
				centerDialog.setTextViewContent(R.id.star_project, "取消星标");
				centerDialog.setTextViewContent(R.id.delete_project, "删除");
				centerDialog.show();
				return true;
			}
		});
		setVisbleList();
		setVisbleGrid();
		
		Tip.e(TAG, "onCreateView");
		
		// A missing Params row for the current user counts as a first login. This runs before the
		// first layout, so logined is already set when the deferred onRefresh reaches fillData.
		Params params = DBHelper.getInstance(getActivity()).getParams(MyApplication.myApplication.getCurrentUser().getObjectId());
		if(params == null){
			logined = 0 ;
		}else{
			logined = params.getLogined();
		}
		
		final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.attachToScrollView(scrollview);
		fab.setOnClickListener(this);
		return view;
	}
	/**
     * 代码加载
     */
    public void CodeLayout() {
        // Any previous ad stream is closed before the container is emptied and a fresh stream is
        // added.
        layout = (LinearLayout) view.findViewById(R.id.adLayout);
        if (layout != null) {
            if (adStream != null)
                adStream.setClosed(true);
            layout.removeAllViews();
            adStream = new AdViewStream(getActivity(), "YOUR_ADVIEW_APP_KEY");
            adStream.setAdViewInterface(this);
            layout.addView(adStream);
            layout.invalidate();
        }
    }
	@Override
	public void onResume() {
		super.onResume();
		// A project created in AddProjectActivity arrives through a session keyed by its TAG; the
		// session is destroyed afterwards so the project is added once. A project of any other
		// type is dropped, but the session is still destroyed.
		Session session = SessionManager
				.getSession(AddProjectActivity.TAG);
		if (session != null) {
			Project project = (Project) session.get("project");
			if (project.getType() == Project.Type_NormalProject) {
				listview_data.add(project);
				notifyList();
			} else if (project.getType() == Project.Type_StarProject) {
				gridview_data.add(project);
				notifyGrid();
			}
			session.destroy();
		}
	}
	
	/**
	 * isAddStar true means the item came from the normal list, so it is starred; otherwise the
	 * grid item is unstarred.
	 */
	private void starOnClickMethord(boolean isAddStar){
		if(isAddStar){
			addStar();
		}else{
			deleteStar();
		}
	}
	
	/**
	 * Deletes every local task of the project in the cloud on a background thread, then deletes
	 * the project only if all of them succeeded. isStar picks which list long_click_position
	 * indexes.
	 */
	private void deleteOnClickMethod(final boolean isStar){
		dialogBuilder = new ProgressDialogBuilder(getActivity());
		dialogBuilder.show();
		if(isStar){
			del_project = gridview_data.get(long_click_position);
		}else{
			del_project = listview_data.get(long_click_position);
		}
		final String project_id = del_project.getObjectId();
		final List<Task> tasks = DBHelper.getInstance(getActivity()).getTasksByProject(project_id);
		new AsyncTask<String, String, String>(){
			// Starts true and is flipped by any failed task, while the loop still tries the rest.
			// Example: with 3 tasks where the second fails, the third is still attempted,
			// all_success ends false and the project is kept.
			boolean all_success  = true ;
			@Override
			protected String doInBackground(String... params) {
				for(Task task: tasks){
					boolean success = BmobUtils.getInstance().syncDeleteTask(getActivity(), task);
					if(!success){
						//有任务删除失败
						all_success = false ;
					}	
				}
				return null;
			}
			
			// Runs on the UI thread, so the lists and the dialog can be touched here.
			protected void onPostExecute(String result) {
				if(all_success){
					//云端删除该项目
					del_project.delete(getActivity(), new DeleteListener() {
						
						@Override
						public void onSuccess() {
							// The local row and the list entry are removed only after the cloud
							// delete succeeds, so a failure leaves the local state unchanged.
							DBHelper.getInstance(getActivity()).deleteProject(del_project);
							if(isStar){
								gridview_data.remove(long_click_position);
								notifyGrid();
							}else{
								listview_data.remove(long_click_position);
								notifyList();
							}
							dialogBuilder.dismiss();
						}
						
						@Override
						public void onFailure(int code, String msg) {
							dialogBuilder.dismiss();
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
						}
					});
					
				}else{
					dialogBuilder.dismiss();
					Toast.makeText(getActivity(), "删除过程出现问题，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
		
	}
	
	private void addStar(){
		// The type is set before the cloud update and put back in onFailure, so the item stays in
		// the normal list unless the update succeeds.
		final Project project = listview_data.get(long_click_position);
		project.setType(Project.Type_StarProject);
		BmobUtils.getInstance().updateProject(getActivity(), project, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				gridview_data.add(project);
				// project was captured above, so removing by index after adding it to the grid
				// does not lose the object.
				listview_data.remove(long_click_position);
        		notifyGrid();
        		notifyList();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				project.setType(Project.Type_NormalProject);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void deleteStar(){
		// Mirror of addStar: the grid item is set to normal, moved to the list on success and
		// switched back to starred on failure.
		final Project project = gridview_data.get(long_click_position);
		project.setType(Project.Type_NormalProject);
		BmobUtils.getInstance().updateProject(getActivity(), project, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				listview_data.add(project);
				gridview_data.remove(long_click_position);
				notifyGrid();
				notifyList();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				project.setType(Project.Type_StarProject);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
						.show();
			}
		});
	}
	
	private void fillData() {
		dialogBuilder = new ProgressDialogBuilder(getActivity());
		dialogBuilder.show();
		// First login queries the cloud. An empty result first saves a default project and then
		// continues with it; if that save fails, it continues with the empty list.
		if(logined == 0){  //说明是第一次登陆
			BmobUtils.getInstance().queryProject(getActivity(), new FindListener<Project>() {

				@Override
				public void onSuccess(final List<Project> object) {
					gridview_data.clear();
					listview_data.clear();
					Tip.i(TAG, "查询成功：共" + object.size() + "条数据。");
					if(object.size() <= 0){
						final Project project = new Project();
						BmobUtils.getInstance().addSimpleProject(getActivity(), project, MyApplication.myApplication.getCurrentUser().getObjectId(), new SaveListener() {
							@Override
							public void onSuccess() {
								object.add(project);
								onSuccessFilldata(object);
								
							}
							
							@Override
							public void onFailure(int code, String msg) {
								// An empty list takes the else branch of onSuccessFilldata, so the
								// progress dialog is still dismissed.
								onSuccessFilldata(object);
							}
						});
					}else{
						onSuccessFilldata(object);
					}
				}

				@Override
				public void onError(int code, String msg) {
					Tip.i(TAG, "查询失败：" + msg);
					dialogBuilder.dismiss();
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}else{
			// After the first login only the local DB is read, with no network call.
			onSuccessFilldata(DBHelper.getInstance(getActivity()).getProjectsByUserid(MyApplication.myApplication.getCurrentUser().getObjectId()));
		}
		
	}
	
	/**
	 * Refills the lists from object. Type 2 goes to the star grid; type 1 and every other type go
	 * to the normal list.
	 */
	private void onSuccessFilldata(final List<Project> object){
		gridview_data.clear();
		listview_data.clear();
		for (Project project : object) {
			if(project.getType() == Project.Type_StarProject){
				gridview_data.add(project);
			}else if(project.getType() == Project.Type_NormalProject){
				listview_data.add(project);
			}else{
				listview_data.add(project);
			}
		}
		
		// On first login with projects, tasks are fetched and handed with the projects to tongbu.
		// The progress dialog stays open until tbHandler gets TBSuccess, or the task query fails.
		if(logined == 0 && object.size() > 0){
			Tip.i(TAG, "logined = 0");
			BmobUtils.getInstance().queryTaskByUserid(getActivity(), MyApplication.myApplication.getCurrentUser().getObjectId(), new FindListener<Task>() {
				
				@Override
				public void onSuccess(List<Task> obj) {
					// tongbu receives tbHandler; the dialog is dismissed and logined is set only
					// when TBSuccess arrives there.
					DBHelper.getInstance(getActivity()).tongbu(object, obj, tbHandler);
				}
				
				@Override
				public void onError(int code, String msg) {
					// The lists still show the projects already split above; logined stays 0, so
					// the next refresh queries the cloud again.
					notifyList();
					notifyGrid();
					dialogBuilder.dismiss();
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			});
			
		}else{
			
			notifyList();
			notifyGrid();
			dialogBuilder.dismiss();
		}
	}

	/**
	 * The grid and its header are hidden together whenever the grid has no items, and the list
	 * below works the same way.
	 */
	private void setVisbleGrid(){
		if(gridview_data.size() == 0){
			gridView.setVisibility(View.GONE);
			star_project.setVisibility(View.GONE);
		}else{
			gridView.setVisibility(View.VISIBLE);
			star_project.setVisibility(View.VISIBLE);
		}
	}
	private void setVisbleList(){
		if(listview_data.size() == 0){
			listView.setVisibility(View.GONE);
			my_project.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			my_project.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Every change in list size goes through these helpers so the headers follow each list's
	 * emptiness.
	 */
	private void notifyGrid(){
		gridAdapter.notifyDataSetChanged();
		setVisbleGrid();
	}
	
	private void notifyList(){
		listAdapter.notifyDataSetChanged();
		setVisbleList();
	}
	
	@Override
	public void onRefresh() {
		fillData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked view's id decides whether position indexes the grid or the list data.
		switch (parent.getId()) {
		case R.id.star_projects:
			Intent intent = new Intent(getActivity(), TasksActivity.class);
			intent.putExtra("project", gridview_data.get(position));
			ui.startActivity(intent);
			break;
		case R.id.normal_projects:
			Intent intent2 = new Intent(getActivity(), TasksActivity.class);
			intent2.putExtra("project", listview_data.get(position));
			ui.startActivity(intent2);
			break;
		default:

			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only name and content change and the list sizes stay the same, so each adapter is
		// notified directly without a visibility update. isAddStar true means the edited item came
		// from the normal list.
		case EditProjectCode:
			if (resultCode == Activity.RESULT_OK) {
				String p_name = data.getExtras().getString("p_name");
				String p_content = data.getExtras().getString("p_content");
				if(isAddStar){
					listview_data.get(long_click_position).setP_name(p_name);
					listview_data.get(long_click_position).setP_content(p_content);
					listAdapter.notifyDataSetChanged();
				}else{
					gridview_data.get(long_click_position).setP_name(p_name);
					gridview_data.get(long_click_position).setP_content(p_content);
					gridAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:

			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler tbHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TBSuccess:
				notifyList();
				notifyGrid();
				// Stored in the local params row as well, so the next fillData reads from the
				// local DB instead of the cloud.
				logined = 1;
				DBHelper.getInstance(getActivity()).setParamsFlags(MyApplication.myApplication.getCurrentUser().getObjectId(), logined, 1);
				dialogBuilder.dismiss();
				break;
			case TBSECONDSuccess:
				// Rebuilds both lists from the local DB through onSuccessFilldata, which also
				// dismisses the dialog unless logined is 0 and projects exist.
				List<Project> object = DBHelper.getInstance(getActivity()).getProjectsByUserid(MyApplication.myApplication.getCurrentUser().getObjectId());
				onSuccessFilldata(object);
				ui.toast("同步数据成功");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fab:
			// The count comes from the local DB; with 0 or 1 projects the add screen opens without
			// any VIP check.
			List<Project> projects = DBHelper.getInstance(getActivity()).getProjectsByUserid(MyApplication.myApplication.getCurrentUser().getObjectId());
			if(projects.size()>=2){
				
				// With no network the user gets a toast and the switch is left without opening the
				// add screen.
				if(!NetWorkUtil.isNetworkConnected(getActivity())){
					Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
					break;
				}
				BmobUtils.getInstance().getIsUseVip(getActivity(), new FindListener<Dictionaries>() {
					
					@Override
					public void onSuccess(List<Dictionaries> dictionaries) {
						// Only the first dictionary row is read, and its flag is stored in
						// MyApplication.isUseVip.
						MyApplication.isUseVip = dictionaries.get(0).isUseVip();
						// Adding is blocked only when VIP is enforced and compareTwo of the user's
						// VIP end date and today's date, formatted with MANDATE, returns -1; any
						// other result opens AddProjectActivity.
						if(MyApplication.isUseVip && DateUtils.compareTwo(MyApplication.myApplication.getCurrentUser().getVip_end_date(),DateUtils.MANDATE.format(new Date()))==-1){
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage("您好，您未开通会员，只能创建最多2个项目！");

							builder.setTitle("提示");

							builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
		                        	dialog.dismiss();
		                        	// Successful and paid outcomes are passed on by casting the
		                        	// host activity to MainActivity; a cancellation shows a toast.
		                        	BmobUtils.getInstance().buyVipDialog(getActivity(), new BuyVipListener() {
		                        		@Override
		                        		public void onSuccess() {
		                        			((MainActivity)getActivity()).notifyOpenVipSuccess();
		                        		}

		                        		@Override
		                        		public void unknow() {
		                        		}

		                        		@Override
		                        		public void onPayed() {
		                        			((MainActivity)getActivity()).notifyOpenVipPayed();
		                        		}

		                        		@Override
		                        		public void orderId(String orderId) {
		                        		}

		                        		@Override
		                        		public void onFailed(int type, String error) {
		                        		}

		                        		@Override
		                        		public void cancle() {
		                        			Toast.makeText(getActivity(), "取消", Toast.LENGTH_LONG).show();
		                        		}
		                        	});
								}
							});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});

							AlertDialog dialog = builder.create();
							// Touching outside does not close the dialog, so the user has to pick
							// one of the two buttons.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}else{
							Intent intent = new Intent(getActivity(), AddProjectActivity.class);
							ui.startActivity(intent);
						}
						
					}
					
					@Override
					public void onError(int code, String msg) {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					}
				});
					
			}else{
				Intent intent = new Intent(getActivity(), AddProjectActivity.class);
				ui.startActivity(intent);
			}
			break;
		case R.id.edit:
			Intent intent_edit = new Intent(getActivity(), EditProjectActivity.class);
			// isAddStar picks the list the long-pressed item came from; the result returns to
			// onActivityResult under EditProjectCode.
			if(isAddStar){
				intent_edit.putExtra("project", listview_data.get(long_click_position));
			}else{
				intent_edit.putExtra("project", gridview_data.get(long_click_position));
			}
			startActivityForResult(intent_edit, HomeFragment.EditProjectCode);
			centerDialog.dismiss(false);
			break;
		case R.id.star_project:
			starOnClickMethord(isAddStar);
			centerDialog.dismiss(false);
			break;
		case R.id.delete_project:
			// isDeleStar true makes deleteOnClickMethod take the project from the star grid.
			deleteOnClickMethod(isDeleStar);
			centerDialog.dismiss(false);
			break;
		default:
			break;
		}
		
	}
}
