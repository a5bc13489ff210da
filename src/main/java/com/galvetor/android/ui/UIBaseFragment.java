package com.galvetor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galvetor.android.view.ProgressDialogBuilder;
import com.kyview.AdViewStream;
import com.kyview.interfaces.AdViewInterface;

/**
 * Base of the fragments. The fragment's UILayer works on its activity but starts requests through
 * the fragment, so their results come back here.
 */
public class UIBaseFragment extends Fragment implements AdViewInterface {
    protected String TAG = getClass().getSimpleName();
    protected UILayer ui;
    protected ProgressDialogBuilder dialogBuilder;
    protected AdViewStream adStream;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ui = new UILayer(activity);
        ui.chooseFragment(this);
    }

    /**
     * Reloads what the fragment shows. The activity calls it when the page is shown.
     */
    public void refresh() {
    }

    public void notifyOpenVipSuccess() {
    }

    public void notifyOpenVipPayed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ui.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickAd() {
    }

    @Override
    public void onDisplayAd() {
    }

    @Override
    public void onClosedAd() {
    }
}
