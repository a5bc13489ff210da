package com.galvetor.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galvetor.android.view.ProgressDialogBuilder;

/**
 * Base of the activities that hold fragments. Each one gets its UILayer in onCreate.
 */
public class UIBaseFragmentActivity extends FragmentActivity implements IActivity, View.OnClickListener {
    protected UILayer ui;
    protected ProgressDialogBuilder dialogBuilder;
    private boolean customedLayout = false;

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
     * The UILayer sees every result first. A result it does not take goes to FragmentActivity,
     * which hands fragment-started requests (their request code carries the fragment in its high
     * bits) to that fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ui.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
