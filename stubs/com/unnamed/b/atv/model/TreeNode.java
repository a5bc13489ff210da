// Stand-in for AndroidTreeView's tree node model.
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode {

	/** Set by the app once a node's deeper level has been loaded. */
	public boolean loaded;
	/** 0 for the root's children, one more each generation (the root itself is -1). */
	public int level;

	private final Object value;
	private TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private BaseNodeViewHolder viewHolder;
	private boolean expanded;
	private OnExpandListener onExpandListener;

	public static TreeNode root() {
		TreeNode root = new TreeNode(null);
		root.level = -1;
		return root;
	}

	public TreeNode(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
		this.viewHolder = viewHolder;
		if (viewHolder != null) {
			viewHolder.mNode = this;
		}
		return this;
	}

	public BaseNodeViewHolder getViewHolder() {
		return viewHolder;
	}

	public List<TreeNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setOnExpandListener(OnExpandListener onExpandListener) {
		this.onExpandListener = onExpandListener;
	}

	public OnExpandListener getOnExpandListener() {
		return onExpandListener;
	}

	/** Adds a child: sets its parent and the levels of its whole subtree. */
	public void addChild(TreeNode child) {
		child.parent = this;
		children.add(child);
		child.setLevels(level + 1);
	}

	/** Takes a child out of the list; the child keeps its parent reference. */
	public boolean deleteChild(TreeNode child) {
		return children.remove(child);
	}

	private void setLevels(int level) {
		this.level = level;
		for (TreeNode child : children) {
			child.setLevels(level + 1);
		}
	}

	public interface TreeNodeClickListener {
		boolean onClick(TreeNode node, Object value);
	}

	public interface TreeNodeLongClickListener {
		boolean onLongClick(TreeNode node, Object value);
	}

	public interface OnExpandListener {
		void onExpand();
	}

	/** Makes the view of one node; the tree shows it and toggles it. */
	public abstract static class BaseNodeViewHolder<E> {

		protected Context context;
		protected TreeNode mNode;
		private View mView;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		public abstract View createNodeView(TreeNode node, E value);

		@SuppressWarnings("unchecked")
		public View getView() {
			if (mView == null) {
				mView = createNodeView(mNode, (E) mNode.getValue());
			}
			return mView;
		}

		/** Called when the node expands (true) or collapses (false). */
		public void toggle(boolean active) {
		}
	}
}
