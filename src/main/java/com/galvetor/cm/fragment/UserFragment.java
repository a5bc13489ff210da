/*
 * A user profile screen shows the account name, email, four task counts, sign-in points and
 * membership state, and handles the taps on its rows. onViewCreated binds the views and works out
 * the membership flags from the current user and a stored order id; refresh then fills counts from
 * the local DBHelper on a background thread and updates the views on the main thread. Taps lead to
 * sign-in, task lists, membership purchase, sync, settings or logout. Sync chains several
 * BmobUtils calls, and only its last step reports back through tbHandler, which closes the shared
 * progress dialog.
 */
package com.galvetor.cm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.ui.UIBaseFragment;
import com.galvetor.android.view.ConfirmDialog;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.AboutActivity;
import com.galvetor.cm.EditPasswordActivity;
import com.galvetor.cm.LoginActivity;
import com.galvetor.cm.MainActivity;
import com.galvetor.cm.TaskListActivity;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.bmobutils.BuyVipListener;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.utils.DateUtils;
import com.galvetor.cm.utils.NetWorkUtil;
import com.galvetor.cm.utils.SharePreferenceUtil;
import com.galvetor.cm.utils.Tip;

import java.util.Date;
import java.util.List;

public class UserFragment extends UIBaseFragment implements View.OnClickListener{
	
	/**
	 * Codes sent as the "type" extra to TaskListActivity, one for each count row tapped in
	 * onClick.
	 */
	public static final int JJ = 0;
	public static final int FCJJ = 1;
	public static final int JZJT = 2;
	public static final int JZBZ = 3;
	private TextView user_name;
	private TextView email;
	private TextView jj_count;
	private TextView fcjj_count;
	private TextView jzjt_count;
	private TextView jzbz_count;
	private TextView signin;
	private TextView signin_score;
	private TextView vip_info;
	private View view;
	private View about;
	private View editPassword;
	private View update_data;
	private View jj;
	private View fcjj;
	private View jzjt;
	private View jzbz;
	private View logout;
	private View buy_vip;
	
	/**
	 * isVip and order_error decide which dialog the buy_vip row opens; order_error wins whenever
	 * both are set.
	 */
	private boolean isVip = false;
	private boolean order_error = false;
	/**
	 * Message code that tbHandler treats as the end of a successful sync.
	 */
	private static final int TBSECONDSuccess = 1002;
	private String order_id="";
	private final int alipay = 0;
	private final int wxpay = 1;
	private int pay_type = 0;
	double money = 0.0;
	int count_month = 0;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so the root layout's own layout params are not applied.
		view = inflater.inflate(R.layout.fragment_user, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Tip.e(TAG, "onCreateView");
		user_name = (TextView) view.findViewById(R.id.user_name);
		email = (TextView) view.findViewById(R.id.email);
		jj_count = (TextView) view.findViewById(R.id.jj_count);
		fcjj_count = (TextView) view.findViewById(R.id.fcjj_count);
		jzjt_count = (TextView) view.findViewById(R.id.jzjt_count);
		jzbz_count = (TextView) view.findViewById(R.id.jzbz_count);
		signin = (TextView) view.findViewById(R.id.signin);
		signin_score =  (TextView) view.findViewById(R.id.signin_score);
		vip_info =  (TextView) view.findViewById(R.id.vip_info);
		signin_score.setEnabled(false);
		signin.setOnClickListener(this);
		about = view.findViewById(R.id.about);
		editPassword = view.findViewById(R.id.editpassword);
		update_data = view.findViewById(R.id.update_data);
		jj = view.findViewById(R.id.jj);
		fcjj = view.findViewById(R.id.fcjj);
		jzjt = view.findViewById(R.id.jzjt);
		jzbz = view.findViewById(R.id.jzbz);
		buy_vip = view.findViewById(R.id.buy_vip);
		logout = view.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		about.setOnClickListener(this);
		editPassword.setOnClickListener(this);
		update_data.setOnClickListener(this);
		jj.setOnClickListener(this);
		fcjj.setOnClickListener(this);
		jzjt.setOnClickListener(this);
		jzbz.setOnClickListener(this);
		buy_vip.setOnClickListener(this);
		dialogBuilder = new ProgressDialogBuilder(getActivity());
		
		// The order id is kept in preferences under a key built from the username plus
		// "-order_id", so each account on the device has its own entry.
		order_id = SharePreferenceUtil.readValueByKey(getActivity(),MyApplication.myApplication.getCurrentUser().getUsername()+"-order_id");
		// An empty or missing stored id leaves order_error false; a stored id that differs from
		// the order id on the user record flags the account as paid but not recorded.
		if(!TextUtils.isEmpty(order_id)){
			if(!order_id.equals(MyApplication.myApplication.getCurrentUser().getVip_order_id())){
				order_error = true;
			}else {
				order_id = SharePreferenceUtil.readValueByKey(getActivity(),MyApplication.myApplication.getCurrentUser().getUsername()+"-order_id");
				order_error = false;
			}
		}
		// Only a result of -1 clears isVip; any other result, 0 included, counts as a member.
		int result = DateUtils.compareTwo(MyApplication.myApplication.getCurrentUser().getVip_end_date(), DateUtils.MANDATE.format(new Date()));
		if(result == -1){
			isVip = false;
		}else {
			isVip = true;
			vip_info.setText("已开通会员");
		}
		
		// Set after the membership text, so the error text replaces it when both apply.
		if(order_error)vip_info.setText("用户状态异常　点击查看详情");
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Applies the same state change as the success callback in buyVip.
	 */
	@Override
	public void notifyOpenVipSuccess() {
		isVip = true;
		vip_info.setText("已开通会员");
	}
	
	/**
	 * Mirrors onPayed in buyVip: the payment went through but the order is not confirmed, so the
	 * stored id is reloaded for the error dialog.
	 */
	@Override
	public void notifyOpenVipPayed() {
		order_error = true;
		order_id = SharePreferenceUtil.readValueByKey(getActivity(),MyApplication.myApplication.getCurrentUser().getUsername()+"-order_id");
		vip_info.setText("用户状态异常　点击查看详情");
	}

	@Override
	public void refresh() {
		Tip.e(TAG, "onRefresh");
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// The four counts are stored in fields because doInBackground and onPostExecute
				// share no other state.
				DBHelper dbHelper = DBHelper.getInstance(getActivity());
				jzbz_num = dbHelper.getTaskJzbzCount();
				jzjt_num = dbHelper.getTaskJzjtCount();
				jj_num = dbHelper.getTaskJjCount();
				fcjj_num = dbHelper.getTaskFcjjCount();
				return null;
			}

			// Runs on the main thread, so it is the only step here that touches views.
			protected void onPostExecute(String result) {
				MyUser myUser = MyApplication.myApplication.getCurrentUser();
				user_name.setText(myUser.getUsername());
				email.setText(myUser.getEmail());
				
				jzbz_count.setText("（" + jzbz_num + "）");
				jzjt_count.setText("（" + jzjt_num + "）");
				jj_count.setText("（" + jj_num + "）");
				fcjj_count.setText("（" + fcjj_num + "）");
				
				signin_score.setText("积分:"+getCurrentUser().getTotal_score());
				String time = myUser.getSignin_time();
				String nowStr = DateUtils.MANDATE.format(new Date());
				// A result below 1 (the last sign-in was today) marks the user as already signed
				// in. This code only ever disables the button and never re-enables it.
				if(DateUtils.minusTwo(nowStr, time) < 1){
					signin.setText("已签到");
					signin.setEnabled(false);
				}
			};
		}.execute();
	}

	/**
	 * Filled on the worker thread in refresh and read back in its onPostExecute.
	 */
	private ConfirmDialog confirmDialog;
	private int jj_num = 0;
	private int fcjj_num = 0;
	private int jzjt_num = 0;
	private int jzbz_num = 0;
	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The progress dialog stays up until one of the two callbacks below closes it.
		case R.id.signin:
			dialogBuilder.setMessage("正在签到……");
			dialogBuilder.show();
			((MainActivity)getActivity()).requestAd();
			BmobUtils.getInstance().sign_in(getActivity(), new UpdateListener() {
				
				@Override
				public void onSuccess() {
					dialogBuilder.dismiss();
					confirmDialog = new ConfirmDialog("签到成功", getActivity(), new ConfirmDialog.OnClickListener() {
						
						@Override
						public void onConfirm() {
							((MainActivity)getActivity()).showAd();
						}
						
						@Override
						public void onCancle() {
							((MainActivity)getActivity()).showAd();
						}
					}, false);
					// The score comes from the current user after the sign-in call. Below 50 the
					// message also promises score plus 10 for tomorrow (30 shows 40); at 50 or
					// more only today's score is shown.
					int score = getCurrentUser().getSignin_score();
					if(score < 50){
						confirmDialog.setMessage("恭喜您，今天获得积分" + score + "\n\n" + "明天签到将获积分" + (score + 10));
					}else
						confirmDialog.setMessage("恭喜您，今天获得积分" + score);

					confirmDialog.show();
					signin_score.setText("积分:"+getCurrentUser().getTotal_score());
					signin.setText("已签到");
					// Disabling the button here matches refresh, so a second sign-in cannot be
					// started from this screen.
					signin.setEnabled(false);
				}
				
				@Override
				public void onFailure(int code, String msg) {
					dialogBuilder.dismiss();
					ui.toast("签到失败：" + msg);
				}
			});
			break;
		case R.id.jzjt:
			intent = new Intent(getActivity(), TaskListActivity.class);
			intent.putExtra("type", JZJT);
			ui.startActivity(intent);
			break;
		case R.id.jzbz:
			intent = new Intent(getActivity(), TaskListActivity.class);
			intent.putExtra("type", JZBZ);
			ui.startActivity(intent);
			break;
		case R.id.jj:
			intent = new Intent(getActivity(), TaskListActivity.class);
			intent.putExtra("type", JJ);
			ui.startActivity(intent);
			break;
		case R.id.fcjj:
			intent = new Intent(getActivity(), TaskListActivity.class);
			intent.putExtra("type", FCJJ);
			ui.startActivity(intent);
			break;
			
		case R.id.buy_vip:
			// A paid but unconfirmed order blocks any new purchase and only shows the stored order
			// id.
			if(order_error){
				ConfirmDialog confirmDialog = new ConfirmDialog("订单异常", getActivity(), null,false);
				confirmDialog.setMessage("由于网络原因，您有新订单没有提交成功，但是已付款，所以请即时联系客服人员帮您处理，客服QQ群：100000001"+"\n订单号："+order_id);
				confirmDialog.show();
				break;
			}
			// Members get a renewal dialog instead; the network is checked only if they confirm.
			if(isVip){
				ConfirmDialog confirmDialog = new ConfirmDialog("会员用户", getActivity(), new ConfirmDialog.OnClickListener() {
					
					@Override
					public void onConfirm() {
						if(!NetWorkUtil.isNetworkConnected(getActivity())){
							Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
						}else{
							buyVip();
						}
					}
					
					@Override
					public void onCancle() {
					}
				},"续费","返回", true);
				confirmDialog.setMessage("会员截止日期：\n"+MyApplication.myApplication.getCurrentUser().getVip_end_date());
				confirmDialog.show();
				break;
			}
			// Neither flag is set, so the purchase starts at once, but only when a network
			// connection is present.
			if(!NetWorkUtil.isNetworkConnected(getActivity())){
				Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
				break;
			}
			buyVip();
			break;
			
		case R.id.update_data:
			if(!NetWorkUtil.isNetworkConnected(getActivity())){
				Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
				break;
			}
			// With no stored password the sync is skipped without any message.
			String username = MyApplication.myApplication.getUsername();
			String pw = MyApplication.myApplication.getPassword();
			if(pw != null && !pw.equals("")){
				update_data(username, pw);
			}
			break;
		case R.id.about:
			intent = new Intent(getActivity(), AboutActivity.class);
			ui.startActivity(intent);
			break;
		case R.id.editpassword:
			intent = new Intent(getActivity(), EditPasswordActivity.class);
			ui.startCallbackActivity(intent);
			break;
		case R.id.logout:
			MyUser.logout(getActivity());
			intent = new Intent(getActivity(), LoginActivity.class);
			ui.startActivity(intent);
			// Finishing the host activity keeps Back from returning to the logged-out screen.
			getActivity().finish();
			break;
		}
	}
	
	/**
	 * Opens the purchase dialog through BmobUtils; only success and paid-but-unconfirmed change
	 * this screen, and the other outcomes are ignored.
	 */
	private void buyVip() {
		BmobUtils.getInstance().buyVipDialog(getActivity(),  new BuyVipListener() {
			
			@Override
			public void onSuccess() {
				isVip = true;
				vip_info.setText("已开通会员");
			}
			@Override
			public void onFailed(int code, String msg) {
				
			}
			@Override
			public void unknow() {
				
			}
			@Override
			public void onPayed() {
				order_error = true;
				order_id = SharePreferenceUtil.readValueByKey(getActivity(),MyApplication.myApplication.getCurrentUser().getUsername()+"-order_id");
				vip_info.setText("用户状态异常　点击查看详情");
			}
			@Override
			public void cancle() {
				
			}
			@Override
			public void orderId(String order_id) {
			}
		});
	}
	
	/**
	 * Read fresh on each call, so values written by the sign-in call are the ones shown.
	 */
	private MyUser getCurrentUser(){
		return MyApplication.myApplication.getCurrentUser();
	};
	
	/**
	 * Logs in again, then syncs only when the user record's device id differs from this device's
	 * id. The order is fixed: projects, then tasks for the user, then the device id is written
	 * back, and only then are both lists passed to the local database.
	 */
	private void update_data(final String username,String pw){
		// Replaces the builder made in onViewCreated, so later sign-ins reuse this one.
		dialogBuilder = new ProgressDialogBuilder(getActivity());
		dialogBuilder.show();
		BmobUtils.getInstance().login(getActivity(), username, pw,
				new BmobUtils.LoginListener() {
					@Override
					public void onSuccess() {
						if(!MyApplication.myApplication.getCurrentUser().getDeviceID().equals(MyApplication.myApplication.deviceID)){
							BmobUtils.getInstance().queryProject(getActivity(), new FindListener<Project>() {
								@Override
								public void onSuccess(final List<Project> projects) {
									BmobUtils.getInstance().queryTaskByUserid(getActivity(), MyApplication.myApplication.getCurrentUser().getObjectId(), new FindListener<Task>() {
										
										@Override
										public void onSuccess(final List<Task> tasks) {
											BmobUtils.getInstance().updateDeviceID(getActivity(), MyApplication.myApplication.getCurrentUser(), new UpdateListener() {
												@Override
												public void onSuccess() {
													// The dialog is not closed here; tbHandler closes it
													// when the database reports success.
													DBHelper.getInstance(getActivity()).tongbuSecond(projects, tasks, tbHandler);
												}

												@Override
												public void onFailure(int code, String msg) {
													dialogBuilder.dismiss();
													ui.toast("同步失败,请重试");
												}
											});
										}
										@Override
										public void onError(int code, String msg) {
											dialogBuilder.dismiss();
											ui.toast("同步失败,请重试");
										}
									});
								}
								public void onError(int code, String msg) {
									dialogBuilder.dismiss();
									ui.toast("同步失败,请重试");
								}
							});
						}else{
							// Same device id means the local data is taken as current, so no
							// queries are made.
							dialogBuilder.dismiss();
							ui.toast("已是最新数据，无需同步");
						}
					}

					@Override
					public void onFailure(int errcode, String msg) {
						ui.toast("同步失败,请重试");
						dialogBuilder.dismiss();
					}
				});

	}
	
	@SuppressLint("HandlerLeak")
	private Handler tbHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TBSECONDSuccess:
				dialogBuilder.dismiss();
				ui.toast("同步数据成功");
				break;
			// Any other code leaves the progress dialog open.
			default:
				break;
			}
		};
	};
};
