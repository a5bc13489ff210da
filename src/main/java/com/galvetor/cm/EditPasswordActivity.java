/*
 * Changes the signed-in user's password and then sends the user back to sign in. The primary
 * button checks connectivity, requires all three fields through CheckEditTextValue.canContinue,
 * limits the new password length and requires both new entries to match. Only then does it call
 * BmobUser.updateCurrentUserPassword with the trimmed old and new values. On success the local
 * session is cleared and LoginActivity is opened; on failure a message with the server text and
 * code is shown and the form stays.
 */
package com.galvetor.cm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.utils.CheckEditTextValue;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.ToastUtil;

public class EditPasswordActivity extends UIBaseActivity {


    /**
     * Current password, new password and its repeat, checked in that order.
     */
    private EditText oldPw, newPw, confirmNewPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom primary button set up below is the only submit control on this screen.
        ui.setContentViewScrollWithBottomButton(R.layout.activity_editpassword);
        ui.setTitle("修改密码");
        ui.getBackBtn().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        oldPw = (EditText) findViewById(R.id.oldPassword);
        newPw = (EditText) findViewById(R.id.newPassword);
        confirmNewPw = (EditText) findViewById(R.id.newPassword_confirm);
        ui.getPrimaryBtn().setText("修改密码");
        ui.getPrimaryBtn().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkConnected(getApplicationContext()) == false) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_network),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The fields and the prompt strings are paired by position, so each field's prompt
                // sits at the same index in the second array.
                if (CheckEditTextValue.canContinue(EditPasswordActivity.this,
                        new EditText[]{oldPw, newPw, confirmNewPw}, new String[]{
                                "请输入原始密码", "请输入新密码", "请再次输入新密码"})) {
                    // The range is 6 to 18 characters inclusive. It counts the trimmed text, as
                    // that is what is sent.
                    String trimmedNewPw = newPw.getText().toString().trim();
                    if (trimmedNewPw.length() < 6 || trimmedNewPw.length() > 18) {
                        ToastUtil.show(EditPasswordActivity.this, "新密码必须为6-18位");
                    } else {
                        // A mismatch ends here, before any progress dialog or request.
                        if (!CheckEditTextValue.compareValues(newPw,
                                confirmNewPw)) {
                            ToastUtil.show(EditPasswordActivity.this,
                                    "两次输入的密码不一致");
                            return;
                        }
                        // Dismissed in both callbacks below, whichever way the request ends.
                        dialogBuilder = new ProgressDialogBuilder(EditPasswordActivity.this);
                        dialogBuilder.show();
                        BmobUser
                                .updateCurrentUserPassword(
                                        EditPasswordActivity.this, oldPw
                                                .getText().toString().trim(), newPw
                                                .getText().toString().trim(),
                                        new UpdateListener() {

                                            @Override
                                            public void onSuccess() {
                                                dialogBuilder.dismiss();
                                                // MyUser.logout runs before the sign-in screen
                                                // opens, in line with the message that the new
                                                // password can now be used to sign in.
                                                MyUser.logout(EditPasswordActivity.this);
                                                Intent intent = new Intent(
                                                        EditPasswordActivity.this,
                                                        LoginActivity.class);
                                                ui.startResponseActivity(intent);
                                                ToastUtil.show(
                                                        EditPasswordActivity.this,
                                                        "密码修改成功，可以用新密码进行登录啦");
                                            }

                                            @Override
                                            public void onFailure(
                                                    int code, String msg) {
                                                dialogBuilder.dismiss();
                                                // Example: a failure with msg "timeout" and code 1
                                                // shows 密码修改失败：timeout(1), and the entered fields
                                                // are kept for another try.
                                                ToastUtil.show(
                                                        EditPasswordActivity.this,
                                                        "密码修改失败：" + msg + "("
                                                                + code + ")");
                                            }
                                        });
                    }
                }
            }
        });
    }

}
