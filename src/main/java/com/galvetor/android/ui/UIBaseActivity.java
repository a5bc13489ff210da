package com.galvetor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvetor.android.animation.HScrollviewAnimation;
import com.galvetor.android.view.ObservableHoriScrollView;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain activities. Each one gets its UILayer in onCreate.
 */
public class UIBaseActivity extends Activity implements IActivity, View.OnClickListener {
    protected UILayer ui;
    protected ProgressDialogBuilder dialogBuilder;
    private boolean customedLayout = false;
    /**
     * The path bar of the levels opened (SubTaskActivity): item i stands for level i.
     */
    protected LinearLayout linearLayout;
    protected List<View> mBtnTabs = new ArrayList<View>();
    private ObservableHoriScrollView pathBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui = new UILayer(this);
    }

    @Override
    public void setCustomedLayout(boolean customed) {
        customedLayout = customed;
    }

    /**
     * Subclasses override this and call super.onClick first.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The UILayer sees every result first, so a chain of callback activities can unwind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ui.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initTitlePathView() {
        pathBar = (ObservableHoriScrollView) findViewById(R.id.path_bar);
        linearLayout = (LinearLayout) findViewById(R.id.path_items);
    }

    /**
     * Adds a level to the path bar; its tag is its level index and a click on it comes to onClick.
     */
    protected void addPathItem(String name) {
        TextView item = new TextView(this);
        item.setId(R.id.item_subtask_path);
        item.setText(mBtnTabs.isEmpty() ? name : " > " + name);
        item.setTag(mBtnTabs.size());
        item.setOnClickListener(this);
        linearLayout.addView(item);
        mBtnTabs.add(item);
        // 滚动到最新的一项
        pathBar.post(new Runnable() {
            @Override
            public void run() {
                int length = linearLayout.getWidth() - pathBar.getWidth() - pathBar.getScrollX();
                if (length > 0) {
                    new HScrollviewAnimation(pathBar, pathBar.getScrollX(), length).startAnimation(300);
                }
            }
        });
    }
}
