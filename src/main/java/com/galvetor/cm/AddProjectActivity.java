/*
 * Creates a project. Touching the type field opens a popup that sets the type, and the toolbar's
 * done button validates and saves. Saving needs a network connection and a non-empty trimmed name.
 * It builds a Project owned by the current user with sub_count 0 and submits it through BmobUtils.
 * On success the project is put into a new session named TAG and the screen goes back. onCreate
 * also calls CodeLayout to place a banner ad in adLayout.
 */
package com.galvetor.cm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import cn.bmob.v3.listener.SaveListener;

import com.kyview.AdViewStream;
import com.galvetor.android.ui.MyApplication;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.Session;
import com.galvetor.cm.utils.SessionManager;
import com.galvetor.cm.utils.Tip;
import com.galvetor.cm.utils.ToastUtil;

public class AddProjectActivity extends AdViewActivity implements View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "AddProjectActivity";
    private EditText project_type_edit, project_name_edit, project_content_edit;
    /**
     * Defaults to a normal project and changes only through the type popup.
     */
    private int project_type = Project.Type_NormalProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui.setContentView(R.layout.activity_addproject);
        ui.setTitle("新建");

        ui.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        project_type_edit = (EditText) findViewById(R.id.project_type);
        project_name_edit = (EditText) findViewById(R.id.project_name);
        project_content_edit = (EditText) findViewById(R.id.project_content);
        // The type field opens a menu on touch instead of relying on typing alone.
        project_type_edit.setOnTouchListener(this);

        ui.getToolView().setImageResource(R.drawable.ic_done_blue);
        ui.getToolView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before the name, so with no connection only the network
                // message appears. The name is trimmed, so "  " counts as empty.
                if (NetWorkUtil.isNetworkConnected(getApplicationContext()) == false) {
                    ToastUtil.show(getApplicationContext(), getResources().getString(R.string.no_network), false);
                } else if (TextUtils.isEmpty(project_name_edit.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入项目名称", true);
                } else {
                    // Any exception while building or submitting is only logged through Tip.e; the
                    // user sees no toast in that case.
                    try {
                        final Project project = new Project();
                        project.setP_name(project_name_edit.getText().toString().trim());
                        project.setP_content(project_content_edit.getText().toString().trim());
                        project.setType(project_type);
                        // The project is tied to the current user's object id.
                        project.setUser_id(MyApplication.myApplication.getCurrentUser().getObjectId());
                        // A new project starts with sub_count 0.
                        project.setSub_count(0);
                        BmobUtils.getInstance().addProject(AddProjectActivity.this, project, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show(getApplicationContext(), "创建成功", true);
                                // The saved project goes into a new session named TAG under the
                                // key "project", with 3000 passed as the second argument, just
                                // before leaving the screen.
                                Session session = SessionManager.newSession(TAG, 3000);
                                session.put("project", project);
                                onBackPressed();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                // On failure the screen stays open with its input, so the user can
                                // tap done again.
                                ToastUtil.show(getApplicationContext(), "失败请重试", true);
                            }
                        });
                    } catch (Exception e) {
                        Tip.e(TAG, e.toString());
                    }
                }
            }
        });
        // Runs after the form is wired, so the banner is placed once the layout is set.
        CodeLayout();
    }

    public void CodeLayout() {
        // If the layout has no adLayout view, no banner is created.
        layout = (LinearLayout) findViewById(R.id.adLayout);//代码控制布局
        if (layout != null) {
            // Any earlier stream is closed and the container emptied before a new one is added, so
            // repeated calls leave a single banner.
            if (adStream != null) {
                adStream.setClosed(true);
            }
            layout.removeAllViews();
            adStream = new AdViewStream(this, APPID);
            adStream.setAdViewInterface(this);
            layout.addView(adStream);
            layout.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        // No view id is matched here.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_UP opens one popup per tap rather than on each down or move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.project_type:
                    PopupMenu popupMenu = new PopupMenu(this, project_type_edit);
                    getMenuInflater().inflate(R.menu.select_project_type, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_normal_project:
                                    project_type = Project.Type_NormalProject;
                                    // The field shows a label; the stored type is the separate
                                    // project_type value.
                                    project_type_edit.setText("普通项目");
                                    break;
                                case R.id.action_star_project:
                                    project_type = Project.Type_StarProject;
                                    project_type_edit.setText("星标项目");
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                    break;

                default:
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // normally.
        return false;
    }
}
