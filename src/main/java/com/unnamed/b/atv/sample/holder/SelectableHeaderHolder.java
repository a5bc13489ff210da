/*
 * Builds a tree node's row from an inflated layout and shows the held Task's name, not the node
 * value. It keeps the text and arrow views, so callers can later change the label or show and hide
 * the arrow.
 */
package com.unnamed.b.atv.sample.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Task;
import com.unnamed.b.atv.model.TreeNode;

/**
 * A task's node in the tree: its name and an arrow that shows when it has sub-tasks.
 */
public class SelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

	private Task task;
	private TextView tvValue;
	private TextView arrowView;

	public SelectableHeaderHolder(Context context, Task task) {
		super(context);
		this.task = task;
	}

	@Override
	public View createNodeView(TreeNode node, IconTreeItemHolder.IconTreeItem value) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_selectable_header, null, false);
		tvValue = (TextView) view.findViewById(R.id.node_value);
		tvValue.setText(task.getT_name());
		arrowView = (TextView) view.findViewById(R.id.arrow_icon);
		return view;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * getView is called only for its side effect: it builds the row through createNodeView if
	 * needed, so tvValue is set before use. setArrowViewVisbility does the same for arrowView.
	 */
	public void setText(String text) {
		getView();
		tvValue.setText(text);
	}

	public void setArrowViewVisbility(int visibility) {
		getView();
		arrowView.setVisibility(visibility);
	}
}
