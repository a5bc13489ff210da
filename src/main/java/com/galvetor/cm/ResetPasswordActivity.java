/*
 * Runs a two-step password recovery driven by the step counter and the primary button. In step 1
 * the entered username is looked up through BmobUtils. A match stores that account's email in
 * emailStr, hides the username field, shows the email field and advances step. In step 2 the typed
 * email must equal the stored one before MyUser.resetPasswordByEmail asks the server to send a
 * reset mail. Each remote call opens a progress dialog that its callbacks dismiss.
 */
package com.galvetor.cm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;

import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.android.view.ConfirmDialog;
import com.galvetor.android.view.EmailAutoCompleteTextView;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.ToastUtil;

import java.util.List;

public class ResetPasswordActivity extends UIBaseActivity {

  private EditText username_et;

  private EmailAutoCompleteTextView email_et;
  
  private TextView tips;

  /**
   * Filled only by a successful step-1 lookup; until then it holds an empty string.
   */
  private String emailStr = "";
  
  /**
   * Starts at 1 and is raised once per successful lookup; any value above 1 sends the button to
   * the email step.
   */
  private int step = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ui.setContentViewScrollWithBottomButton(R.layout.activity_resetpassword);

    ui.setTitle("找回密码");

    ui.getBackBtn().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    
    tips = (TextView)findViewById(R.id.tips);

    username_et = (EditText) findViewById(R.id.username);
    email_et = (EmailAutoCompleteTextView) findViewById(R.id.email);

    ui.getPrimaryBtn().setText("下一步");
    ui.getPrimaryBtn().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
          Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.no_network), Toast.LENGTH_LONG)
              .show();
        } else {
          //如果在第二步，则发送重置密码邮件
          if(step >  1){
            String email = email_et.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
              ToastUtil.show(ResetPasswordActivity.this, "请输入邮箱");
              return;
            }
            if(!email.equals(emailStr)){
              ToastUtil.show(ResetPasswordActivity.this, "您输入的邮箱与您注册时的不一致");
              return;
            }
            dialogBuilder = new ProgressDialogBuilder(ResetPasswordActivity.this);
            dialogBuilder.show();
            MyUser.resetPasswordByEmail(ResetPasswordActivity.this, emailStr,new ResetPasswordByEmailListener() {
              
              @Override
              public void onSuccess() {
                dialogBuilder.dismiss();
                ConfirmDialog confirmDialog = new ConfirmDialog("恭喜",
                    ResetPasswordActivity.this, null, false);
                // Shows the stored emailStr rather than the typed text, though the check above has
                // made them equal.
                confirmDialog.setMessage("重置密码请求成功，请到"+emailStr+"邮箱进行密码重置操作");
                confirmDialog.show();
              }
              
              @Override
              public void onFailure(int code, String e) {
                dialogBuilder.dismiss();
                ConfirmDialog confirmDialog = new ConfirmDialog("恭喜",
                    ResetPasswordActivity.this, null, false);
                confirmDialog.setMessage("重置密码失败:"+e);
                confirmDialog.show();
              }
            });
          }else{
            dialogBuilder = new ProgressDialogBuilder(ResetPasswordActivity.this);
            dialogBuilder.show();
            // The trimmed username is sent even if it is empty; the query result decides whether
            // the user can move on.
            BmobUtils.getInstance().queryMyUserEmail(
                ResetPasswordActivity.this,
                username_et.getText().toString().trim(), new FindListener<MyUser>(){

                  @Override
                  public void onSuccess(List<MyUser> data) {
                    dialogBuilder.dismiss();
                    
                      if(data.size() <= 0){
                        ToastUtil.show(ResetPasswordActivity.this, "用户名不存在");
                      }else{
                        // Only the first returned record is used, so if several records come back,
                        // the first one's email becomes the one to match.
                        emailStr = data.get(0).getEmail();
                        tips.setText("请输入注册时的邮箱");
                        username_et.setVisibility(View.GONE);
                        email_et.setVisibility(View.VISIBLE);
                        // Incremented last, after the UI has switched, so the next click on the
                        // same button runs the email branch.
                        step++;
                      }
                  }

                  @Override
                  public void onError(int code,
                      String msg) {
                    dialogBuilder.dismiss();
                    // The step is not advanced on error, so pressing the button again repeats the
                    // username lookup.
                    ToastUtil.show(ResetPasswordActivity.this, "服务器错误，稍候重试");
                  }                     
                }
                  );
          }
        }
      }
    });
  }
}
