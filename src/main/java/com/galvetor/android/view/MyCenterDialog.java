/*
 * Wraps a Dialog styled center_dialog around a layout chosen by resource id, sized to 85% of
 * MainActivity.screenWidth and as tall as its content. Callers reach the inflated views by child
 * id through setViewOnClickListener, setTextViewContent and setDrawableRight. Passing true to
 * dismiss makes the dismiss callback release the dialog. After that, show and dismiss do nothing,
 * while the view setters still act on the layout.
 */
package com.galvetor.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.MainActivity;
import com.galvetor.cm.utils.Tip;

/**
 * 自定义居中对话框
 */
public class MyCenterDialog implements DialogInterface.OnDismissListener {
	private static final String TAG = "MyCenterDialog";
	private View view;
	private Dialog dialog;
	private Context context;
	private boolean isRelease = false;

	@SuppressLint("InflateParams")
	public MyCenterDialog(Activity activity, int res_id) {
		// A style of -1 means no window animation is set.
		this(activity, res_id, -1);
	}

	@SuppressLint("InflateParams")
	public MyCenterDialog(Activity activity, int res_id, int style) {
		Tip.i(TAG, "Dialog on create");
		context = activity;
		view = LayoutInflater.from(activity).inflate(res_id, null);
		dialog = new Dialog(activity, R.style.center_dialog);
		dialog.setContentView(view);
		dialog.setOnDismissListener(this);
		Window window = dialog.getWindow();
		// 动画
		if (style != -1)
			window.setWindowAnimations(style);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: a screenWidth of 1080 gives 918 pixels, and the cast drops any fraction.
		lp.width = (int) (MainActivity.screenWidth * 0.85);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	public void setViewOnClickListener(int res_id, View.OnClickListener onClickListener) {
		view.findViewById(res_id).setOnClickListener(onClickListener);
	}
	
	public void setTextViewContent(int res_id, String str){
		((TextView)view.findViewById(res_id)).setText(str);
	}
	
	public void setDrawableRight(int res_id, int image_id){
		Drawable myImage = context.getResources().getDrawable(image_id); 
       //这一步必须要做,否则不会显示. 
		myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight()); 
		((TextView)view.findViewById(res_id)).setCompoundDrawables(null, null, myImage, null); 
	}
	
	
	public void show() {
		if (null != dialog)
			dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Tip.i(TAG, "Dialog on dismiss");
		// isRelease is set only by dismiss(boolean). A dismissal from the back key or an outside
		// touch uses whatever value the last dismiss call left, which is false if dismiss was
		// never called.
		if (isRelease) {
			release();
		}
	}

	public void dismiss(boolean isRelease) {
		this.isRelease = isRelease;
		if (null != dialog)
			dialog.dismiss();
	}

	/**
	 * Nulling dialog is what turns show and dismiss into no-ops afterwards. A dialog that is still
	 * showing is dismissed first.
	 */
	public void release() {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
	
	public interface OnClickListener{
		void starOnClick();
		void deleteOnClick();
	}
}
