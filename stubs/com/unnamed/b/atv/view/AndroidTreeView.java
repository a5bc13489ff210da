// Stand-in for AndroidTreeView's view: a vertically (and optionally sideways) scrolling tree of node views.
package com.unnamed.b.atv.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.melnykov.fab.ObservableScrollView;
import com.unnamed.b.atv.model.TreeNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidTreeView {

	private final Context context;
	private final TreeNode root;
	private int width, height;
	private boolean useAnimation;
	private boolean use2dScroll;
	private int containerStyle;
	private TreeNode.TreeNodeClickListener nodeClickListener;
	private TreeNode.TreeNodeLongClickListener nodeLongClickListener;
	private ObservableScrollView scrollView;
	/** The shown container of each node's children (the root's is the content layout). */
	private final Map<TreeNode, LinearLayout> childContainers = new HashMap<TreeNode, LinearLayout>();

	public AndroidTreeView(Context context, TreeNode root) {
		this.context = context;
		this.root = root;
	}

	public void setWidthAndHeight(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The flag is stored but never read. Expanding and collapsing switch visibility at once, where
	 * the library animates them.
	 */
	public void setDefaultAnimation(boolean useAnimation) {
		this.useAnimation = useAnimation;
	}

	public void setUse2dScroll(boolean use2dScroll) {
		this.use2dScroll = use2dScroll;
	}

	public void setDefaultContainerStyle(int styleRes) {
		this.containerStyle = styleRes;
	}

	public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
		this.nodeClickListener = listener;
	}

	public void setDefaultNodeLongClickListener(TreeNode.TreeNodeLongClickListener listener) {
		this.nodeLongClickListener = listener;
	}

	public View getView() {
		if (scrollView == null) {
			// The library uses a plain ScrollView. An ObservableScrollView is used here instead,
			// so callers can hang scroll-aware views on it.
			scrollView = new ObservableScrollView(context);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setMinimumWidth(width);
			content.setMinimumHeight(height);
			// Sideways scrolling comes from a HorizontalScrollView nested in the vertical one, in
			// place of the library's two-way scroll view. A drag therefore moves along one axis at
			// a time.
			if (use2dScroll) {
				HorizontalScrollView horizontal = new HorizontalScrollView(context);
				horizontal.addView(content, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				scrollView.addView(horizontal, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				scrollView.addView(content, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			childContainers.put(root, content);
			for (TreeNode child : root.getChildren()) {
				content.addView(buildNodeView(child));
			}
		}
		return scrollView;
	}

	public void addNode(TreeNode parent, TreeNode node) {
		parent.addChild(node);
		LinearLayout container = childContainers.get(parent);
		if (container != null) {
			container.addView(buildNodeView(node));
		}
	}

	public void removeNode(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent != null) {
			parent.deleteChild(node);
		}
		LinearLayout container = childContainers.get(node);
		if (container != null) {
			ViewGroup wrapper = (ViewGroup) container.getParent();
			if (wrapper.getParent() != null) {
				((ViewGroup) wrapper.getParent()).removeView(wrapper);
			}
			forget(node);
		}
	}

	/** The expanded nodes, each as its path of child indexes ("0:2"), joined by ";". */
	public String getSaveState() {
		StringBuilder sb = new StringBuilder();
		collectExpanded(root, "", sb);
		return sb.toString();
	}

	public void restoreState(String state) {
		for (String path : state.split(";")) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			TreeNode node = root;
			for (String index : path.split(":")) {
				int i = Integer.parseInt(index);
				List<TreeNode> children = node.getChildren();
				if (i >= children.size()) {
					node = null;
					break;
				}
				node = children.get(i);
			}
			if (node != null && !node.isExpanded()) {
				toggleNode(node);
			}
		}
	}

	private void collectExpanded(TreeNode node, String path, StringBuilder sb) {
		List<TreeNode> children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			TreeNode child = children.get(i);
			String childPath = path.length() == 0 ? String.valueOf(i) : path + ":" + i;
			if (child.isExpanded()) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(childPath);
			}
			collectExpanded(child, childPath, sb);
		}
	}

	/** One node: its holder's view and, below it, its children's container (hidden until expanded). */
	private View buildNodeView(final TreeNode node) {
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View nodeView = node.getViewHolder().getView();
		if (nodeView.getParent() != null) {
			((ViewGroup) nodeView.getParent()).removeView(nodeView);
		}
		// The node toggles before the click listener runs, so the listener already sees the new
		// expanded state. The library calls the listener first and toggles afterwards.
		nodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleNode(node);
				if (nodeClickListener != null) {
					nodeClickListener.onClick(node, node.getValue());
				}
			}
		});
		nodeView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (nodeLongClickListener != null) {
					return nodeLongClickListener.onLongClick(node, node.getValue());
				}
				return false;
			}
		});
		wrapper.addView(nodeView);

		LinearLayout container;
		if (containerStyle != 0) {
			container = new LinearLayout(context, null, 0, containerStyle);
		} else {
			container = new LinearLayout(context);
			int indent = (int) (20 * context.getResources().getDisplayMetrics().density);
			container.setPadding(indent, 0, 0, 0);
		}
		container.setOrientation(LinearLayout.VERTICAL);
		container.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
		wrapper.addView(container, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		childContainers.put(node, container);
		for (TreeNode child : node.getChildren()) {
			container.addView(buildNodeView(child));
		}
		return wrapper;
	}

	private void toggleNode(TreeNode node) {
		boolean expand = !node.isExpanded();
		node.setExpanded(expand);
		LinearLayout container = childContainers.get(node);
		if (container != null) {
			container.setVisibility(expand ? View.VISIBLE : View.GONE);
		}
		if (node.getViewHolder() != null) {
			node.getViewHolder().toggle(expand);
		}
		if (expand && node.getOnExpandListener() != null) {
			node.getOnExpandListener().onExpand();
		}
	}

	private void forget(TreeNode node) {
		childContainers.remove(node);
		for (TreeNode child : node.getChildren()) {
			forget(child);
		}
	}
}
