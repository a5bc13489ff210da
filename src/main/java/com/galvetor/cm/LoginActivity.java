/*
 * Signs the user in. The form is filled from the saved username, and from the saved password only
 * when the remember box was left checked. A login click checks the network and then the fields,
 * shows a progress dialog and calls BmobUtils.login; success opens MainActivity and closes this
 * screen. The other two links open registration and password reset. The logo hides and reappears
 * as the root layout reports the keyboard opening and closing.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvetor.android.animation.LoginScrollAnimation;
import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.android.view.ListenerChangeLayout;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.CheckEditTextValue;
import com.galvetor.cm.utils.NetWorkUtil;

/**
 * 登录界面
 */
public class LoginActivity extends UIBaseActivity {

	private EditText usernameET;
	private EditText passwordET;
	private CheckBox rememberCB;
	private ImageView logo;
	private float logoH, logoW, logoMarginTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui.setContentViewNoTitle(R.layout.activity_login);

		usernameET = (EditText) findViewById(R.id.username);
		passwordET = (EditText) findViewById(R.id.password);
		rememberCB = (CheckBox) findViewById(R.id.remember_password);
		MyApplication app = MyApplication.myApplication;
		usernameET.setText(app.getUsername());
		rememberCB.setChecked(app.isRememberPW());
		if (app.isRememberPW()) {
			passwordET.setText(app.getPassword());
		}

		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.to_register).setOnClickListener(this);
		findViewById(R.id.to_reset_password).setOnClickListener(this);

		// 键盘弹出时隐藏logo，收起时恢复
		logo = (ImageView) findViewById(R.id.logo);
		// The logo's size and top margin are read once here and never written again, so every
		// LoginScrollAnimation gets the layout's values, not ones left by an earlier animation.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
		logoH = lp.height;
		logoW = lp.width;
		logoMarginTop = lp.topMargin;
		((ListenerChangeLayout) findViewById(R.id.login_root))
				.setOnSizeChangeListener(new ListenerChangeLayout.OnSizeChangeListener() {
					@Override
					public void changeListener(boolean show) {
						// The animation runs only when show matches the logo's visibility: show
						// true with a visible logo, or false with a hidden one. The other two
						// cases are ignored, so a repeated callback with the same state starts
						// nothing.
						if (show == (logo.getVisibility() == View.VISIBLE)) {
							new LoginScrollAnimation(logo, logoH, logoW, logoMarginTop, show)
									.startAnimation(300);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.to_register:
			ui.startCallbackActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.to_reset_password:
			ui.startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Both checks return before the progress dialog is made, so a failed check leaves no
		// dialog to dismiss.
		if (!CheckEditTextValue.canContinue(this, new EditText[] { usernameET, passwordET },
				new String[] { "请输入用户名", "请输入密码" })) {
			return;
		}
		dialogBuilder = new ProgressDialogBuilder(this);
		dialogBuilder.setMessage("正在登陆……");
		dialogBuilder.show();
		BmobUtils.getInstance().login(this, usernameET.getText().toString().trim(),
				passwordET.getText().toString().trim(), rememberCB.isChecked(),
				new BmobUtils.LoginListener() {
					@Override
					public void onSuccess() {
						dialogBuilder.dismiss();
						ui.startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// finish takes the login screen off the back stack, so pressing back in
						// MainActivity does not return here.
						finish();
					}

					@Override
					public void onFailure(int code, String msg) {
						// BmobUtils已提示失败原因
						dialogBuilder.dismiss();
					}
				});
	}
}
