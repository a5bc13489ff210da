/*
 * Shows the about screen: the bottom primary button forces an update check through the update
 * agent, and a text view shows the installed versionName.
 */
package com.galvetor.cm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.cloud_memoratanbum.R;
import com.umeng.update.UmengUpdateAgent;

public class AboutActivity extends UIBaseActivity {

	private TextView version_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui.setContentViewFrameWithBottomButton(R.layout.activity_about);
		Button button = ui.getPrimaryBtn();
		button.setText("检查更新");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.setUpdateUIStyle(0);
				UmengUpdateAgent.forceUpdate(AboutActivity.this);
			}
		});
		version_text = (TextView) findViewById(R.id.version_text);
		PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 asks only for basic package data, which includes versionName.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version label is built as the fixed prefix followed by versionName.
        String versionstr = packInfo.versionName;
        version_text.setText("当前版本："+versionstr);
	}
}
