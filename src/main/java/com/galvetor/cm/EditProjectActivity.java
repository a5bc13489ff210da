/*
 * Edits the name and description of one Project passed in the "project" extra and saves them
 * through BmobUtils.updateProject. onCreate fills both fields from that project. The done button
 * then checks connectivity, requires a non-empty trimmed name and refuses to save when both
 * trimmed values equal the stored ones. On success it returns the new p_name and p_content with
 * RESULT_OK and goes back; on failure it shows a retry message and keeps the form. CodeLayout
 * places the ad stream on each call.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.bmob.v3.listener.UpdateListener;

import com.kyview.AdViewStream;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.Tip;
import com.galvetor.cm.utils.ToastUtil;

public class EditProjectActivity extends AdViewActivity implements OnClickListener {
    /**
     * Trimmed values from the latest save attempt; they are compared with the project and then
     * written into it.
     */
    private String p_name, p_content;
    public final static String TAG = "EditProjectActivity";
    private EditText project_name_edit, project_content_edit;
    private Project project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui.setContentView(R.layout.activity_editproject);
        ui.setTitle("编辑");
        ui.getBackBtn().setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extra is required, because its values fill the form right away.
        project = (Project) getIntent().getExtras().get("project");
        project_name_edit = (EditText) findViewById(R.id.project_name);
        project_name_edit.setText(project.getP_name());
        project_content_edit = (EditText) findViewById(R.id.project_content);
        project_content_edit.setText(project.getP_content());

        ui.getToolView().setImageResource(R.drawable.ic_done_blue);
        ui.getToolView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetWorkUtil.isNetworkConnected(getApplicationContext()) == false) {
                    ToastUtil
                            .show(getApplicationContext(), getResources().getString(R.string.no_network), false);
                    return;
                }
                if (TextUtils.isEmpty(project_name_edit.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入项目名称", true);
                } else {
                    p_name = project_name_edit.getText().toString().trim();
                    p_content = project_content_edit.getText().toString().trim();
                    // The comparison uses trimmed text, so adding only trailing spaces, as in
                    // changing "Plan" to "Plan  ", counts as no change.
                    if (p_name.equals(project.getP_name()) && p_content.equals(project.getP_content())) {
                        ToastUtil.show(getApplicationContext(), "您并没有做修改", true);
                    } else {
                        try {
                            // The local project is changed before the request; a failed update puts
                            // the old values back, so saving again still sends the change.
                            final String old_name = project.getP_name(), old_content = project.getP_content();
                            project.setP_name(p_name);
                            project.setP_content(p_content);
                            BmobUtils.getInstance().updateProject(EditProjectActivity.this,
                                    project, new UpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            ToastUtil.show(getApplicationContext(), "修改成功", true);
                                            Intent intent = new Intent();
                                            // The values come from the updated project, so the
                                            // caller gets the trimmed new text rather than the raw
                                            // field contents.
                                            intent.putExtra("p_name", project.getP_name());
                                            intent.putExtra("p_content", project.getP_content());
                                            setResult(RESULT_OK, intent);
                                            // setResult runs first, so closing the screen here
                                            // hands RESULT_OK and both extras to the caller.
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            project.setP_name(old_name);
                                            project.setP_content(old_content);
                                            ToastUtil.show(getApplicationContext(), "失败请重试", true);
                                        }
                                    });
                        } catch (Exception e) {
                            // An exception thrown while starting the request is logged under TAG,
                            // and the form stays open.
                            Tip.e(TAG, e.toString());
                        }
                    }
                }

            }
        });
        CodeLayout();
    }

    public void CodeLayout() {
        // layout and adStream are inherited; nothing is placed when the layout has no adLayout.
        layout = (LinearLayout) findViewById(R.id.adLayout);
        if (layout != null) {
            // 清除已有的广告
            if (adStream != null) {
                // The previous stream is closed before the container is emptied, so repeated calls
                // keep a single live ad.
                adStream.setClosed(true);
            }
            layout.removeAllViews();
            // 创建一个AdStream实例
            adStream = new AdViewStream(this, "YOUR_ADVIEW_SDK_KEY");
            // 把当前的Activity传入
            adStream.setAdViewInterface(this);
            // 把它加进布局里面
            layout.addView(adStream);
            layout.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
