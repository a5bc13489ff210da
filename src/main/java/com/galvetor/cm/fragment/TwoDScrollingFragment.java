/*
 * Shows a project's tasks as an expandable tree with two-dimensional scrolling. The project comes
 * from the fragment arguments. Depending on HomeFragment.logined, it loads the top-level tasks
 * from the remote Bmob backend or builds the tree from the local database, where deeper levels are
 * added only when a node is first expanded. A long press records the pressed node in onClickedNode
 * and opens a menu to view, add a sub-task or delete. The view and add actions start activities
 * whose results in onActivityResult insert or update nodes at that same node. Arrow updates and
 * lazy expansion go through the handler's messages.
 */
package com.galvetor.cm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.galvetor.android.ui.UIBaseFragment;
import com.galvetor.android.ui.UILayer;
import com.galvetor.android.view.ConfirmDialog;
import com.galvetor.android.view.MyCenterDialog;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.AddTaskActivity;
import com.galvetor.cm.MainActivity;
import com.galvetor.cm.TaskDetailActivity;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.SharePreferenceUtil;
import com.galvetor.cm.utils.Tip;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.sample.holder.IconTreeItemHolder;
import com.unnamed.b.atv.sample.holder.SelectableHeaderHolder;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

@SuppressLint("NewApi") 
public class TwoDScrollingFragment extends UIBaseFragment  implements View.OnClickListener{

    private TextView nodata_tv;
    private TreeNode root = TreeNode.root();
    private Project project;
    private MyCenterDialog centerDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Set on every long press and read later by the menu actions, the delete callback and
     * onActivityResult, so it must still point at the node the menu was opened for.
     */
    private TreeNode onClickedNode;
    private AndroidTreeView tView;
    /**
     * Message codes understood by the handler below.
     */
    private final int NotifySetArrowVisibility=1001,OnExpandNode=1002,NotifySetArrowGone=1003;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_selectable_nodes, null, false);
        nodata_tv=(TextView) rootView.findViewById(R.id.nodata);
        ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.container);
        project=(Project) getArguments().get("project");
        tView = new AndroidTreeView(getActivity(), root);
        tView.setWidthAndHeight(MainActivity.screenWidth, MainActivity.screenHeight);
        tView.setDefaultAnimation(false);
        // Two-dimensional scrolling lets deep, wide trees scroll sideways as well as vertically.
        tView.setUse2dScroll(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultNodeLongClickListener(new TreeNode.TreeNodeLongClickListener() {
			@Override
			public boolean onLongClick(TreeNode node, Object value) {
			    // The dialog is built once and reused; its three buttons route back to this
			    // fragment's onClick.
			    onClickedNode=node;
			    if(centerDialog==null){
			    	centerDialog=new MyCenterDialog(getActivity(), R.layout.dialog_task_operate, R.style.Menu_Dialog_Animation);
			    	centerDialog.setViewOnClickListener(R.id.show_detail, TwoDScrollingFragment.this);
			    	centerDialog.setViewOnClickListener(R.id.add_sub, TwoDScrollingFragment.this);
			    	centerDialog.setViewOnClickListener(R.id.delete_task, TwoDScrollingFragment.this);
		    	}
			    centerDialog.show();
			    // Remember that the user has discovered the long-click menu
			    SharePreferenceUtil.writeKeyValue(getActivity(), longClicked, "1");
				return true;
			}
		});
        tView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
			@Override
			public boolean onClick(TreeNode node, Object value) {
				// Hint about the long-click menu until it has been used once
				String isLongClicked=SharePreferenceUtil.readValueByKey(getActivity(), longClicked);
				if(TextUtils.isEmpty(isLongClicked)){
					Toast.makeText(getActivity(), "长按可进行操作", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
        // The tree's view is used as an ObservableScrollView so the floating button can attach to
        // it below.
        final ObservableScrollView scrollView = (ObservableScrollView) tView.getView();
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        containerView.addView(scrollView);
        // The saved tree state is restored only after fillData. On the local-database path the
        // nodes it refers to therefore already exist; on the remote path nodes arrive later, in
        // the callback.
        fillData(root,project.getObjectId());

        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                tView.restoreState(state);
            }
        }
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToScrollView(scrollView);
        fab.setOnClickListener(this);
        return rootView;
    }
 
    private void fillData(final TreeNode node,String objectId) {
    	// Only the values 0 and 1 load anything. Value 0 fetches every task of the project from
    	// the backend under a progress dialog and attaches them all directly under the given node
    	// with no sub-levels. Value 1 reads the local database.
    	if(HomeFragment.logined==0){
			dialogBuilder=new ProgressDialogBuilder(getActivity());
			dialogBuilder.show();
			BmobUtils.getInstance().queryTaskAll(getActivity(), objectId, new FindListener<Task>() {
				@Override
				public void onSuccess(List<Task> tasks) {
					if(tasks.size()<=0){
						nodata_tv.setVisibility(View.VISIBLE);
					}
					for(final Task task:tasks){
						TreeNode file = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_news, "lll")).setViewHolder(new SelectableHeaderHolder(getActivity(),task));
						tView.addNode(node, file);
					}
					dialogBuilder.dismiss();
				}
				@Override
				public void onError(int code, String msg) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					dialogBuilder.dismiss();
				}
			});
    	}else if(HomeFragment.logined==1){
    		// Locally, two levels are built at once: each direct child of objectId becomes a node,
    		// and that task's own children become its sub-nodes.
    		List<Task> tasks=DBHelper.getInstance(getActivity()).getTasksByParent(objectId);
    		if(tasks.size()<=0){
				nodata_tv.setVisibility(View.VISIBLE);
			}
			for(final Task task:tasks){
				final TreeNode file = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_news, "lll")).setViewHolder(new SelectableHeaderHolder(getActivity(),task));
				tView.addNode(node, file);
				List<Task> sub_tasks=DBHelper.getInstance(getActivity()).getTasksByParent(task.getObjectId());
				for(Task sub_task:sub_tasks){
					TreeNode sub_file = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_news, "lll")).setViewHolder(new SelectableHeaderHolder(getActivity(),sub_task));
					tView.addNode(file, sub_file);
				}
				// Deeper levels are loaded lazily when the node is first expanded
				file.setOnExpandListener(new TreeNode.OnExpandListener() {
					@Override
					public void onExpand() {
						// loaded stays false until the handler has expanded this node once, so
						// repeated expands do not add the same grandchildren again.
						if(file.loaded==false){
							handler.obtainMessage(OnExpandNode, file).sendToTarget();
						}
					}
				});
				// Sent for every top-level node; the handler shows the arrow only when the node
				// received sub-nodes just above. For example, a task with 2 sub-tasks gets an
				// arrow, and one with none does not.
				handler.obtainMessage(NotifySetArrowVisibility, file).sendToTarget();
			}
    	}
    }

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NotifySetArrowVisibility:
				final TreeNode file= (TreeNode)msg.obj;
				// A node with no children keeps whatever arrow state its holder starts with.
				if(file.getChildren().size()>0){
					((SelectableHeaderHolder) file.getViewHolder()).setArrowViewVisbility(View.VISIBLE);
				}
				break;
			case NotifySetArrowGone:
				TreeNode file1= (TreeNode)msg.obj;
				((SelectableHeaderHolder) file1.getViewHolder()).setArrowViewVisbility(View.INVISIBLE);
				break;
			case OnExpandNode:
				// Load the grandchildren of the expanded node from the local database
				TreeNode f= (TreeNode)msg.obj;
				// For each child of the expanded node, its own children are read from the database
				// and attached. That child gets a lazy-expand listener and an arrow message only
				// when it has at least one child; setting the listener again for each grandchild
				// replaces it with an identical one.
				for(final TreeNode node:f.getChildren()){
					List<Task> tasks=DBHelper.getInstance(getActivity()).getTasksByParent(((SelectableHeaderHolder) node.getViewHolder()).getTask().getObjectId());
					for(Task task:tasks){
						TreeNode taskFile = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_news, "lll")).setViewHolder(new SelectableHeaderHolder(getActivity(),task));
						Tip.e(TAG, node.level+"++++++++++++++");
						tView.addNode(node, taskFile);
						node.setOnExpandListener(new TreeNode.OnExpandListener() {
							@Override
							public void onExpand() {
								if(node.loaded==false){
									Tip.i(TAG,"onExpand=====================");
									handler.obtainMessage(OnExpandNode, node).sendToTarget();
								}
							}
						});
						handler.obtainMessage(NotifySetArrowVisibility, node).sendToTarget();
					}
				}
				// Marks the node after all its children have been filled, so its expand listener
				// stops posting OnExpandNode.
				f.loaded=true;
				break;
			}
		}
	};
	
	/**
	 * Preference key. Its value is written as "1" on the first long press, and the tap hint is
	 * shown only while it is still empty.
	 */
	private String longClicked="LongClicked";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tree's expansion state is kept under "tState", the key onCreateView reads back.
        outState.putString("tState", tView.getSaveState());
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fab:
			// Adding a top-level task needs a network connection; without one only a toast is
			// shown.
			if(!NetWorkUtil.isNetworkConnected(getActivity())){
				Toast.makeText(getActivity(),
						getResources().getString(R.string.no_network),
						Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent=new Intent(getActivity(), AddTaskActivity.class);
			// A root-level task uses the project as both its parent and its project. Its result is
			// added under the root.
			intent.putExtra("parent", project);
			intent.putExtra("project", project);
			ui.startActivity(intent, UILayer.AddTaskRequest);
			break;
		case R.id.show_detail:
			// Each menu action closes the dialog and then works on onClickedNode, the node that
			// was long-pressed.
			centerDialog.dismiss(false);
			Intent intent1=new Intent(getActivity(), TaskDetailActivity.class);
			intent1.putExtra("task",((SelectableHeaderHolder) onClickedNode.getViewHolder()).getTask());
			// The task is sent with ShowEditTaskRequest, so the edited task returned in
			// onActivityResult updates this same node.
			ui.startActivity(intent1,UILayer.ShowEditTaskRequest);
			break;
		case R.id.add_sub:
			centerDialog.dismiss(false);
			Intent intent2=new Intent(getActivity(), AddTaskActivity.class);
			intent2.putExtra("parent", ((SelectableHeaderHolder) onClickedNode.getViewHolder()).getTask());
			intent2.putExtra("project", project);
			// The result is added under onClickedNode.
			ui.startActivity(intent2,UILayer.AddSubTaskRequest);
			break;
		case R.id.delete_task:
			centerDialog.dismiss(false);
			final Task task = ((SelectableHeaderHolder) onClickedNode.getViewHolder()).getTask();
			// Tasks that still have sub-tasks cannot be deleted directly
			if(onClickedNode.getChildren().size()>0){
				confirmDialog=new ConfirmDialog(getActivity(), null, false);
				confirmDialog.setMessage("亲，由于此任务含有子任务，为了您数据的安全，不支持这样直接删除，您需要先删除它的子任务才行，感谢您的理解。");
				confirmDialog.show();
			}else{
				confirmDialog=new ConfirmDialog(getActivity(), new ConfirmDialog.OnClickListener() {
					@Override
					public void onConfirm() {
						dialogBuilder = new ProgressDialogBuilder(getActivity());
						dialogBuilder.setMessage("正在删除……");
						dialogBuilder.show();
						BmobUtils.getInstance().deleteTask(getActivity(), task, new DeleteListener() {
							@Override
							public void onSuccess() {
								// The node is removed from the tree only after the backend reports
								// success; on failure the tree is left unchanged.
								tView.removeNode(onClickedNode);
								Tip.i(TAG, onClickedNode.getParent().getChildren().size()+"-----------");
								// When the removed node was the last child of its parent, the
								// parent's arrow is hidden. Nodes at level 0 skip this.
								if(onClickedNode.getParent().getChildren().size()<=0&&onClickedNode.level>0){
									handler.obtainMessage(NotifySetArrowGone, onClickedNode.getParent()).sendToTarget();
								}
								ui.toast("删除成功");
								dialogBuilder.dismiss();
							}
							@Override
							public void onFailure(int code, String msg) {
								ui.toast("删除失败");
								dialogBuilder.dismiss();
							}
						});}

					@Override
					public void onCancle() {

					}
				},true);
				confirmDialog.setMessage("确定删除吗？");
				confirmDialog.show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras ;
		// The request codes match those passed to ui.startActivity.
		switch (requestCode) {
		case UILayer.AddTaskRequest:
			if(data!=null){
				// Each result case needs both a non-null intent and extras carrying a Task under
				// "result"; otherwise the tree is left as is.
				extras=data.getExtras();
				if(extras!=null){
					final Task task=(Task) extras.get("result");
					TreeNode file = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_news, "lll")).setViewHolder(new SelectableHeaderHolder(getActivity(),task));
					// A new top-level task goes under the root, and the no-data text is hidden
					// because the tree now has at least one task.
					tView.addNode(root, file);
					nodata_tv.setVisibility(View.GONE);
				}
			}
			break;
		case UILayer.AddSubTaskRequest:
			if(data!=null){
				extras=data.getExtras();
				if(extras!=null){
					final Task task=(Task) extras.get("result");
					TreeNode file = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_news, "lll")).setViewHolder(new SelectableHeaderHolder(getActivity(),task));
					tView.addNode(onClickedNode, file);
					// After a sub-task is added, the parent's arrow is re-evaluated; it now has at
					// least one child, so the arrow is shown.
					handler.obtainMessage(NotifySetArrowVisibility, onClickedNode).sendToTarget();
				}
			}
			break;
		case UILayer.ShowEditTaskRequest:
			if(data!=null){
				extras=data.getExtras();
				if(extras!=null){
					// Both the holder's task object and its displayed name are replaced, so later
					// menu actions on this node use the edited task.
					Task task=(Task) extras.get("result");
					((SelectableHeaderHolder) onClickedNode.getViewHolder()).setTask(task);
					((SelectableHeaderHolder) onClickedNode.getViewHolder()).setText(task.getT_name());
				}
			}
			break;
		}
	}
}
