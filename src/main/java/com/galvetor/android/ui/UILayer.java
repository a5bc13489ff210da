/*
 * Hosts a caller's layout inside one of several base layouts on an Activity, then binds that base
 * layout's title bar, bottom buttons and pull-to-refresh view into fields. The title and button
 * getters make their view visible before returning it, so those views keep the visibility the
 * layout gives them until a screen asks for them. The navigation helpers start activities with a
 * slide transition and route request codes through the chosen fragment when there is one.
 * onActivityResult passes callback results back up the chain of started activities until the
 * activity whose class name the result carries handles it. A Handler animates the title indicator
 * image in a loop.
 */
package com.galvetor.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.utils.Logger;
import com.galvetor.cm.utils.Tip;

/**
 * Title, tool and button fields are set only by the content-view variants that call
 * initCustomTitle and initBottomButton, so their getters and setTitle must run after one of those.
 */
public class UILayer {
    public static final String TAG = "UILayer";
    /**
     * Boolean extra read in onActivityResult: when true, the target activity hands the data back
     * to its own caller instead of starting it.
     */
    public static final String EXTRA_START_CALLBACK = "_extra_start_callback";
    /**
     * Canonical class name of the activity a callback result is addressed to; each activity on the
     * way back compares it with its own class.
     */
    public static final String EXTRA_ACTIVITY_NAME = "_extra_activity_name";
    /**
     * onActivityResult only handles results that arrive under this request code with result code
     * 1.
     */
    public static final int REQUEST_CODE_CALLBACK = 4000;
    public static final int REQUEST_CODE_CNAPS = 4002;
    public static final int REQUEST_CODE_USER_BASE = 4001;
    public static final int AddProjectRequest = 1;
    public static final int AddTaskRequest = 2;
    public static final int SubTaskRequest = 3;
    public static final int AddSubTaskRequest = 4;
    public static final int ShowEditTaskRequest = 5;

    private Activity activity;
    private Fragment fragment;
    private ImageView titleIndicator;
    private TextView titleTool_tv;
    private TextView titleText;
    private ImageView titleTool;
    private ImageView titleTool2;
    private View titleView;
    private View backButton;
    private Button primaryButton;
    private Button secondaryButton;
    private Handler handler;
    /**
     * Index of the next frame in loadingRes; it grows without bound and is wrapped with modulo
     * before each use.
     */
    private int loadingResLevel;
    private int[] loadingRes;
    /**
     * Kept so a new message replaces the text of the toast already shown instead of queuing
     * another toast.
     */
    private Toast lastToast;

    private SwipeRefreshLayout swipe;

    @SuppressLint("HandlerLeak")
    UILayer(Activity act) {
        activity = act;
        loadingRes = new int[]{R.drawable.device_ind_1,
                R.drawable.device_ind_3, R.drawable.device_ind_2,
                R.drawable.device_ind_3};
        // Message codes: 0 and 2 stop the loop and show a fixed image; 1 starts the loop; 4 is the
        // loop's own tick.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        removeMessages(4);
                        titleIndicator
                                .setImageResource(R.drawable.device_ind_0);
                        break;
                    case 2:
                        removeMessages(4);
                        titleIndicator
                                .setImageResource(R.drawable.device_ind_4);
                        break;
                    case 1:
                        // A pending 4 means the loop is already running, so starting a second one,
                        // which would double the frame rate, is skipped.
                        if (hasMessages(4)) {
                            break;
                        }
                    // Case 1 falls through to here on purpose when no loop is running.
                    case 4:
                        // Rescheduled before drawing, so the frame changes every 200 ms until a 0
                        // or 2 removes the pending tick.
                        sendEmptyMessageDelayed(4, 200);
                        // With four frames, level 4 becomes 0, so the images cycle 1, 3, 2, 3 and
                        // repeat.
                        loadingResLevel = loadingResLevel % loadingRes.length;
                        titleIndicator
                                .setImageResource(loadingRes[loadingResLevel]);
                        loadingResLevel++;
                        break;
                }
            }
        };
    }

    /**
     * When set, startActivity with a request code and startCallbackActivity start through this
     * fragment, so the result reaches the fragment.
     */
    void chooseFragment(Fragment f) {
        fragment = f;
    }

    /**
     * Leaves the title and button fields unset, so setTitle and the button and tool getters need
     * one of the other variants.
     */
    public void setContentViewNoTitle(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        activity.setContentView(R.layout.activity_uibase_notitle);
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);
    }

    public void setContentView(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        // Title and bottom buttons are looked up by id afterwards, so they must be initialised
        // after the new content is set.
        activity.setContentView(R.layout.activity_uibase);
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);

        initCustomTitle();
        initBottomButton();
    }


    /**
     * The container is not used as a parent; the view is searched for a refresh view, which
     * replaces the swipe field.
     */
    public View inflateFragmentView(int resId, ViewGroup container) {
        View view = View.inflate(activity, resId, null);
        initSwipRefreshView(view);
        return view;
    }

    public void setContentViewFrameWithBottomButton(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        activity.setContentView(R.layout.activity_uibase_frame_with_bottombtn);
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);

        initCustomTitle();
        initBottomButton();
    }

    public void setContentViewWithBottomButton(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        activity.setContentView(R.layout.activity_uibase_with_bottombtn);
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);

        initCustomTitle();
        initBottomButton();
    }

    public void setContentViewScrollWithBottomButton(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        activity.setContentView(R.layout.activity_uibase_scroll_with_bottombtn);
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);

        initCustomTitle();
        initBottomButton();
    }

    public void setContentViewPullRefreshWithBottomButton(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        activity.setContentView(R.layout.activity_uibase_pull_refresh_with_bottombtn);
        // In this variant the caller's layout goes into the refresh view itself, not into a
        // container.
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.pull_refresh_view);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);

        initCustomTitle();
        initBottomButton();
    }

    public void setContentViewScrollPullRefreshWithBottomButton(int layoutResID) {
        if (activity instanceof IActivity) {
            ((IActivity) activity).setCustomedLayout(true);
        }

        activity.setContentView(R.layout.activity_uibase_scroll_pull_refresh_with_bottombtn);
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, vg);

        initCustomTitle();
        initBottomButton();
    }

    /**
     * Makes the button visible on every call.
     */
    public Button getPrimaryBtn() {
        primaryButton.setVisibility(Button.VISIBLE);
        return primaryButton;
    }

    public Button getSecondaryBtn() {
        secondaryButton.setVisibility(Button.VISIBLE);
        return secondaryButton;
    }

    public View getBackBtn() {
        backButton.setVisibility(View.VISIBLE);
        return backButton;
    }

    /**
     * Null when the current layout has no pull_refresh_view.
     */
    public View getSwipeRefreshLayout() {
        return swipe;
    }

    public ImageView getToolView() {
        titleTool.setVisibility(View.VISIBLE);
        return titleTool;
    }

    public TextView getToolTextView() {
        titleTool_tv.setVisibility(View.VISIBLE);
        return titleTool_tv;
    }

    public ImageView getToolView2() {
        titleTool2.setVisibility(View.VISIBLE);
        return titleTool2;
    }

    /**
     * Does nothing if no view has focus, because the window token is taken from the focused view.
     */
    public void hideInputMethod() {
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns null when external storage is not mounted.
     */
    public String getSDPath() {
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitle(int resid) {
        titleText.setText(resid);
    }

    public void quitAnimation() {
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    public void enterAnimation() {
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
        enterAnimation();
    }

    public void startActivity(Intent intent, int requestCode) {
        // Goes through the fragment only if the host is a FragmentActivity and chooseFragment gave
        // a fragment; the transition runs on both paths.
        if (activity instanceof FragmentActivity && fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        enterAnimation();
    }

    public void startCallbackActivity(Intent intent) {
        // The intent needs an explicit component, because its class name is read for the log line.
        Logger.i(TAG, activity.getClass().getSimpleName() + " => " + intent.getComponent().getClassName());
        if (activity instanceof FragmentActivity && fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_CALLBACK);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_CALLBACK);
        }

        enterAnimation();
    }

    public void startResponseActivity(Intent intent) {
        // Result code 1 is the value onActivityResult requires before it forwards anything.
        activity.setResult(1, intent);
        activity.finish();
    }

    public void startResponseActivityFromAssignedActivity(Intent intent,
                                                          Class<? extends Activity> clazz) {
        activity.setResult(1, intent);
        // Tags the data with the target class so each activity on the way back can tell whether
        // the result is meant for it.
        intent.putExtra(EXTRA_ACTIVITY_NAME, clazz.getCanonicalName());
        activity.finish();
    }

    public void toast(String content) {
        if (lastToast == null) {
            // Built on the application context.
            lastToast = Toast.makeText(activity.getApplicationContext(),
                    content, Toast.LENGTH_SHORT);
        } else {
            lastToast.setText(content);
        }
        lastToast.show();
    }

    public View getTitleView() {
        return titleView;
    }

    private void initCustomTitle() {
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.titleContainer);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The title layout is inflated into titleContainer; the title views below are then looked
        // up in the whole activity.
        titleView = inflater.inflate(R.layout.title, vg);

        titleText = (TextView) activity.findViewById(R.id.title_text);
        // Starts with the activity's own title and fades it in.
        titleText.setText(activity.getTitle());
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        titleText.startAnimation(anim);

        backButton = activity.findViewById(R.id.title_action_back);

        titleIndicator = (ImageView) activity.findViewById(R.id.title_device_ind);

        titleTool = (ImageView) activity.findViewById(R.id.title_action_tool);
        titleTool2 = (ImageView) activity
                .findViewById(R.id.title_action_tool2);

        titleTool_tv = (TextView) activity
                .findViewById(R.id.title_action_tool_tv);

        // With null, the refresh view is looked up in the activity's content.
        initSwipRefreshView(null);
    }

    private void initSwipRefreshView(View view) {
        // A non-null view limits the search to that view.
        if (view != null) {
            swipe = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_view);
        } else {
            swipe = (SwipeRefreshLayout) activity.findViewById(R.id.pull_refresh_view);
        }

        // Colours are applied only when a refresh view was found.
        if (swipe != null) {
            swipe.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
        }
    }

    private void initBottomButton() {
        primaryButton = (Button) activity.findViewById(R.id.primary_submit);
        secondaryButton = (Button) activity.findViewById(R.id.secondary_submit);
    }

    /**
     * Returns true for every callback result with code 1 and data, even when handling throws.
     * Example: A starts B with startCallbackActivity, and B starts C the same way; C returns data
     * naming A. In B the names differ, so B finishes with the data as its own result; in A they
     * match, so A starts the data as a new activity, or passes it to its caller if
     * EXTRA_START_CALLBACK is set.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean deliver = false;
        Logger.i(TAG, "onActivityResult resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_CALLBACK && resultCode == 1 && data != null) {
            deliver = true;
            try {
                String activityName = data
                        .getStringExtra(EXTRA_ACTIVITY_NAME);
                if (activityName != null) {
                    // Class.forName throws when the name does not resolve, which leads to the
                    // catch below.
                    Class<? extends Activity> clazz = (Class<? extends Activity>) Class
                            .forName(activityName);

                    if (activity.getClass().getCanonicalName().equals(activityName)) {
                        Logger.i(TAG, "onActivityResult");
                        boolean needCallback = data.getBooleanExtra(
                                EXTRA_START_CALLBACK, false);
                        if (needCallback) {
                            // The name is removed so that the activity receiving this result next
                            // takes the missing-name branch and starts the data itself.
                            data.removeExtra(EXTRA_ACTIVITY_NAME);
                            startResponseActivity(data);
                        } else {
                            activity.finish();
                            startActivity(data);
                        }
                    } else {
                        startResponseActivityFromAssignedActivity(data, clazz);
                    }
                } else {
                    Tip.i(TAG, "onActivityResult null class name");

                    activity.finish();
                    startActivity(data);
                }
            } catch (Exception e) {
                // On any exception the data is started again as a new callback activity under
                // REQUEST_CODE_CALLBACK.
                startCallbackActivity(data);
            }
        }
        return deliver;
    }

    /**
     * Callback taking a cnaps string and a bank name.
     */
    public interface OnCNAPSResultListener {
        void onCNAPSResult(String cnaps, String bank);
    }
}
