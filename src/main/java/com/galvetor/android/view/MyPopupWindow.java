/*
 * Wraps a focusable PopupWindow that drops down below an anchor view and closes when touched
 * outside. setView must come before show to give the popup content. show must come before
 * backgroundAlpha, which tints and fades the anchor that show records.
 */
package com.galvetor.android.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galvetor.cloud_memoratanbum.R;

public class MyPopupWindow implements PopupWindow.OnDismissListener {

	private Activity activity;
	private PopupWindow mWindow;
	private View root;

	public MyPopupWindow(Activity mContext) {
		activity = mContext;
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(true);
		// 设置背景
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击弹窗外隐藏自身
		mWindow.setOutsideTouchable(true);
	}

	public void setView(int layoutID, ViewGroup group) {
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// With a non-null group, inflate attaches the layout to group and returns group itself,
		// which then becomes the popup content.
		View mRoot = mInflater.inflate(layoutID, group);

		mWindow.setContentView(mRoot);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setOnDismissListener(this);

		// The animation style is applied to the activity's window, not to mWindow.
		activity.getWindow().setWindowAnimations(R.style.MD_WindowAnimation);
	}

	public void show(View mAnchor) {
		this.root = mAnchor;
		// 指定宽到anchor的宽
		mWindow.setWidth(mAnchor.getWidth());
		mWindow.showAsDropDown(mAnchor);
	}

	public void backgroundAlpha(float bgAlpha) {
		// 指定灰色背景和alpha
		root.setBackgroundColor(activity.getResources().getColor(R.color.grey));
		root.setAlpha(bgAlpha);
	}

	@Override
	public void onDismiss() {
	}
}
