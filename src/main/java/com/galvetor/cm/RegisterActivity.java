/*
 * Collects a username, password, password confirmation and email, checks them locally, then
 * registers a new user through BmobUtils. Once the cloud save succeeds, it logs the same
 * credentials in and opens MainActivity. The submit button checks network connectivity first and
 * only then calls testSignUp, whose checks run in a fixed order and stop at the first failure with
 * a toast. The shared dialogBuilder progress dialog stays open across both remote calls and is
 * dismissed by whichever callback ends the chain.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.android.view.EmailAutoCompleteTextView;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class RegisterActivity extends UIBaseActivity {

	// 用户名Et
	private EditText usernameET;
	// 密码Et
	private EditText passwordET;
	// 确认密码Et
	private EditText password_confirmET;

	// 邮箱Et，自动匹配邮箱后缀
	private EmailAutoCompleteTextView emailET;

	// 提交按钮
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout sits in a scrolling container with the base class's bottom primary button,
		// which is reused below as the submit button.
		ui.setContentViewScrollWithBottomButton(R.layout.activity_register);

		ui.setTitle("用户注册");

		ui.getBackBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		next = ui.getPrimaryBtn();

		next.setText("提交");
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_network),
							Toast.LENGTH_LONG).show();
				} else {
					testSignUp();
				}
			}
		});

		initView();
	}

	/**
	 * 获取输入框等
	 */
	private void initView() {

		usernameET = (EditText) findViewById(R.id.username);
		passwordET = (EditText) findViewById(R.id.password);
		password_confirmET = (EditText) findViewById(R.id.password_confirm);
		emailET = (EmailAutoCompleteTextView) findViewById(R.id.email);

	}

	// 点击提交按钮发送用户注册请求
	private void testSignUp() {
		try {
			final String username = usernameET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();
			String emailStr = emailET.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastUtil.show(RegisterActivity.this, "请输入用户名");
				return;
			}
			// Length is measured after trimming, so "  abc12  " counts as 5 characters and is
			// rejected; both bounds are inclusive, so lengths 6 and 18 pass.
			if (username.length() < 6 || username.length() > 18) {
				ToastUtil.show(RegisterActivity.this, "用户名必须为6-18位");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(RegisterActivity.this, "请输入密码");
				return;
			}
			if (password.length() < 6 || password.length() > 18) {
				ToastUtil.show(RegisterActivity.this, "密码必须为6-18位");
				return;
			}
			// Compares the untrimmed text of both fields, so surrounding spaces must be typed
			// identically in each, even though the password sent is the trimmed one.
			if (!TextUtils.equals(password_confirmET.getText().toString(),
					passwordET.getText().toString())) {
				ToastUtil.show(RegisterActivity.this, "亲,两次输入的密码不一致");
				return;
			}
			if (TextUtils.isEmpty(emailStr)) {
				ToastUtil.show(RegisterActivity.this, "请输入邮箱");
				return;
			} else {
				// One way to match each name, so a long one without '@' fails at once.
				String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(emailStr);
				boolean isMatched = matcher.matches();
				if (!isMatched) {
					ToastUtil.show(RegisterActivity.this, "邮箱格式不合法");
					return;
				}
			}

			// Shown only after every check passes, and kept open through the register call and
			// then the login call.
			dialogBuilder = new ProgressDialogBuilder(RegisterActivity.this);
			dialogBuilder.setMessage("用户注册……");
			dialogBuilder.show();
			MyUser myUser = new MyUser();
			// A new account starts with both score fields at zero and is tied to the device ID
			// held by the application object.
			myUser.setSignin_score(0);
			myUser.setTotal_score(0);
			myUser.setDeviceID(MyApplication.myApplication.deviceID);
			if (!TextUtils.isEmpty(emailStr)) {
				myUser.setUsername(username);
				myUser.setPassword(password);
				myUser.setEmail(emailStr);
			} else {
				myUser.setUsername(username);
				myUser.setPassword(password);
			}
			// 注册到云端数据库
			BmobUtils.getInstance().register(RegisterActivity.this, myUser,
					new SaveListener() {
						@Override
						public void onSuccess() {
							dialogBuilder.setMessage("正在登陆……");
							// Logs in with the same trimmed username and password that were just
							// registered, so the user reaches the main screen without a separate
							// login step.
							BmobUtils.getInstance().login(
									RegisterActivity.this, username, password,
									true, new BmobUtils.LoginListener() {

										@Override
										public void onSuccess() {
											Intent intent = new Intent(
													RegisterActivity.this,
													MainActivity.class);
											ui.startResponseActivity(intent);
											dialogBuilder.dismiss();
											// Finishing removes the registration screen from the
											// back stack, so Back from MainActivity does not
											// return here.
											finish();
										}

										@Override
										public void onFailure(int code,
												String msg) {
											dialogBuilder.dismiss();
											ToastUtil.show(
													RegisterActivity.this, msg);
										}
									});
						}

						@Override
						public void onFailure(int code, String msg) {

							dialogBuilder.dismiss();
							// The error text from the server callback is shown as-is, and the form
							// stays filled so the user can correct it and resubmit.
							ToastUtil.show(RegisterActivity.this, msg);

						}
					});

		} catch (Exception e) {
			dialogBuilder.dismiss();

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the base class exit animation after the default back handling has run.
		ui.quitAnimation();
	}
}
