/*
 * Wraps the Bmob cloud SDK for accounts, daily sign-in, paid membership, and project and task
 * sync, mirroring each successful server write into the local DBHelper store. One shared singleton
 * holds the purchase state (pay type, price, month count, order id, payment listener).
 * buyVipDialog fills that state, and the payment callbacks later hand it to openVip. Most methods
 * are asynchronous: they start an SDK call and pass its outcome to the caller's listener.
 * Exceptions thrown while the call is being set up are mostly only logged, so in that case the
 * caller's listener never fires.
 */
package com.galvetor.cm.bmobutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.view.ConfirmDialog;
import com.galvetor.android.view.ProgressDialogBuilder;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.Dictionaries;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Params;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.utils.DateUtils;
import com.galvetor.cm.utils.SharePreferenceUtil;
import com.galvetor.cm.utils.Tip;
import com.galvetor.cm.utils.ToastUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Bmob封装
 */
public class BmobUtils {
	private static final String TAG = "BmobUtils";
	/**
	 * Created lazily by getInstance and cleared by onDestroy, so the next getInstance call starts
	 * with all purchase fields reset.
	 */
	private static BmobUtils bmobUtils = null;
	/**
	 * Set by sign_in and read inside its update callback to refresh the application's cached user.
	 */
	MyUser myUser = null;
	protected ProgressDialogBuilder dialogBuilder;
	private final int alipay = 0;
	private final int wxpay = 1;
	/**
	 * Holds either alipay or wxpay; buyVipDialog's radio group switches it and the positive button
	 * reads it.
	 */
	private int pay_type = 0;
	/**
	 * Price computed by the month-count watcher in buyVipDialog and passed to every payment call.
	 */
	double money = 0;
	int count_month = 0;
	/**
	 * Filled by the payment listener's orderId callback; openVip stores it on the user and, if the
	 * server update fails, saves it locally under "<username>-order_id".
	 */
	private String order_id = "";
	PListener listener;
	/**
	 * Three-state flag for syncDeleteTask: 0 while waiting, 1 on success, -1 on failure.
	 */
	private int isDeleteResult = 0;
	private Dictionaries dictionaries = null;

	public BmobUtils() {

	}

	/**
	 * 获取Bmob
	 */
	public static BmobUtils getInstance() {
		// Not synchronized: two threads calling this at once on first use could each create an
		// instance.
		if (bmobUtils == null) {
			bmobUtils = new BmobUtils();
		}
		return bmobUtils;
	}

	/**
	 * 注册用户
	 */
	public void register(final Context context, final MyUser myUser,
			final SaveListener listener) {
		try {
			myUser.signUp(context, new SaveListener() {
				@Override
				public void onSuccess() {
					// Ensures a local Params row exists for the new user: one is added when none
					// exists or when the stored row has registered flag 0.
					Params params = DBHelper.getInstance(context)
							.getParams(myUser.getObjectId());
					if (params == null) {
						DBHelper.getInstance(context).addParams(myUser);
					} else {
						if (params.getRegisted() == 0) {
							DBHelper.getInstance(context).addParams(myUser);
						}
					}
					// Fire-and-forget: the sample project is saved with a do-nothing listener, and
					// the caller is told of success without waiting for that save.
					addSimpleProject(context, null, myUser.getObjectId(),
							new SaveListener() {

								@Override
								public void onSuccess() {
								}

								@Override
								public void onFailure(int code, String msg) {

								}
							});
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					String s = "注册失败";
					// Maps SDK codes to user messages: 202 means the username is taken, 203 means
					// the email is taken, and any other code gets the generic failure text.
					if (code == 202) {
						s = "此用户名已被注册";
					} else if (code == 203) {
						s = "此邮箱已被注册";
					}
					listener.onFailure(code, s);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 登录接口
	 */
	public void login(final Context context, final String username,
			final String password, final boolean isRememberPW,
			final LoginListener loginListener) {
		try {
			final MyUser user = new MyUser();
			user.setUsername(username);
			user.setPassword(password);
			user.login(context, new SaveListener() {
				@Override
				public void onSuccess() {
					// 更新信息
					getMyApplication().getBmobCurrentUser();

					Params params = DBHelper.getInstance(context).getParams(
							user.getObjectId());
					if (params == null) {
						DBHelper.getInstance(context).addParams(
								getMyApplication().getCurrentUser());
					}
					ToastUtil.show(context, "恭喜登录成功");
					getMyApplication().setUsername(username);
					getMyApplication().setPassword(password);
					getMyApplication().setIsRememberPW(isRememberPW);
					loginListener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					// Code 101 is shown as a wrong username or password; any other code shows the
					// raw message and code. The caller's listener is told in both cases.
					if (code == 101) {
						ToastUtil.show(context, "用户名或密码错误");
					} else {
						ToastUtil.show(context, "登录失败:" + msg + "错误码：" + code);
					}

					loginListener.onFailure(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 登录接口
	 */
	public void login(final Context context, final String username,
			final String password, final LoginListener loginListener) {
		try {
			final MyUser user = new MyUser();
			user.setUsername(username);
			user.setPassword(password);
			user.login(context, new SaveListener() {
				@Override
				public void onSuccess() {
					// Same flow as the overload above, but it shows no toasts and does not store
					// the remember-password flag.
					getMyApplication().getBmobCurrentUser();
					Params params = DBHelper.getInstance(context).getParams(
							user.getObjectId());
					if (params == null) {
						DBHelper.getInstance(context).addParams(
								getMyApplication().getCurrentUser());
					}
					getMyApplication().setPassword(password);
					getMyApplication().setUsername(username);
					loginListener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					loginListener.onFailure(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 更新设备id
	 * 
	 * @param context
	 * @param myUser
	 * @param listener
	 */
	public void updateDeviceID(final Context context, final MyUser myUser,
			final UpdateListener listener) {
		try {
			// The device id is set on the passed user before the update; the application's cached
			// user is changed only after the server accepts it.
			myUser.setDeviceID(MyApplication.myApplication.deviceID);
			myUser.update(context, new UpdateListener() {

				@Override
				public void onSuccess() {
					Tip.i(TAG, "更新imei成功");
					MyApplication.myApplication.getCurrentUser().setDeviceID(
							MyApplication.myApplication.deviceID);
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
				}

			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 登陆的时候查询用户
	 * 
	 * @param context
	 * @param username
	 * @param listener
	 */
	public void queryMyUserEmail(final Context context, String username,
			final FindListener<MyUser> listener) {
		BmobQuery<MyUser> query = new BmobQuery<MyUser>();
		// Exact match on username, so the list is empty when no such user exists; results go
		// straight to the caller.
		query.addWhereEqualTo("username", username);
		query.findObjects(context, new FindListener<MyUser>() {

			@Override
			public void onError(int code, String msg) {
				listener.onError(code, msg);
			}

			@Override
			public void onSuccess(List<MyUser> users) {
				listener.onSuccess(users);
			}
		});
	}

	/**
	 * 签到
	 * 
	 * @param context
	 * @param listener
	 */
	public void sign_in(final Context context, final UpdateListener listener) {
		// Reads the cached user; a score getter that throws leaves that value at 0.
		myUser = getCurrentUser();
		int total_score = 0;
		try {
			total_score = myUser.getTotal_score();
		} catch (Exception e) {
		}
		int score = 0;
		try {
			score = myUser.getSignin_score();
		} catch (Exception e) {
		}
		String time = myUser.getSignin_time();
		String nowStr = DateUtils.MANDATE.format(new Date());
		// Scoring: the first sign-in gives 30. A sign-in one day after the last adds 10, capped at
		// 50, so consecutive days give 30, 40, 50, 50. A longer gap resets to 30. A day difference
		// below 1 is treated as a repeat and reported through onFailure with code 0 and no server
		// call.
		if (TextUtils.isEmpty(time)) {
			score = 30;
		} else {
			int result = DateUtils.minusTwo(nowStr, time);
			if (result == 1) {
				if (score < 50) {
					score = score + 10;
				} else {
					score = 50;
				}
			} else if (result < 1) {
				Toast.makeText(context, "您今天已经签到过了，亲", Toast.LENGTH_LONG)
						.show();
				listener.onFailure(0, "您今天已经签到过了，亲");
				return;
			} else {
				score = 30;
			}
		}
		// The day's score is added to the running total, e.g. a total of 100 on a third
		// consecutive day becomes 150.
		total_score = total_score + score;
		time = nowStr;
		myUser.setSignin_score(score);
		myUser.setSignin_time(time);
		myUser.setTotal_score(total_score);
		myUser.update(context, new UpdateListener() {

			@Override
			public void onSuccess() {
				// The cached user is replaced only after the server accepts the new scores.
				MyApplication.myApplication.setCurrentUser(myUser);
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	private MyUser getCurrentUser() {
		return MyApplication.myApplication.getCurrentUser();
	}

	public void addSimpleProject(final Context context,
			final Project project, final String objectId,
			final SaveListener listener) {
		try {
			// The passed project, if any, is reused, but its name, description, owner and type are
			// always overwritten with the sample values.
			final Project simpleProject = project == null ? new Project() : project;
			simpleProject.setP_name("示例项目");
			simpleProject.setP_content("描述");
			simpleProject.setUser_id(objectId);
			simpleProject.setType(Project.Type_NormalProject);
			simpleProject.save(context, new SaveListener() {

				@Override
				public void onSuccess() {
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 开通会员
	 * 
	 * @param context
	 * @param myUser
	 * @param listener
	 * @param count_month
	 */
	public void openVip(final Context context, final MyUser myUser,
			final UpdateListener listener, final int count_month) {
		try {
			Date date;
			// Membership is extended from the current end date if one is stored, otherwise from
			// now. An end date three months away plus a 12-month purchase gives an end date
			// fifteen months away.
			if (!TextUtils.isEmpty(myUser.getVip_end_date())) {
				date = DateUtils.MANDATE.parse(myUser.getVip_end_date());
			} else {
				date = new Date();
			}
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(date);
			rightNow.add(Calendar.MONTH, count_month);

			myUser.setVip(1);
			// Uses the order_id field, so the payment listener's orderId callback must have run
			// before this for the order to be recorded on the user.
			myUser.setVip_order_id(order_id);
			myUser.setVip_end_date(DateUtils.MANDATE
					.format(rightNow.getTime()));
			myUser.update(context, new UpdateListener() {

				@Override
				public void onSuccess() {
					listener.onSuccess();
					MyApplication.myApplication.setCurrentUser(myUser);
					ConfirmDialog confirmDialog = new ConfirmDialog("提交成功",
							context, null, false);
					confirmDialog.setMessage("会员截止日期："
							+ "\n"
							+ MyApplication.myApplication.getCurrentUser()
									.getVip_end_date());
					confirmDialog.show();
				}

				@Override
				public void onFailure(int code, String msg) {

					// On a failed update after payment, the order id is kept in shared preferences
					// and a dialog shows it, so the purchase can be reconciled by hand.
					if (!TextUtils.isEmpty(order_id)) {
						SharePreferenceUtil.writeKeyValue(context,
								myUser.getUsername() + "-order_id", order_id);
						ConfirmDialog confirmDialog = new ConfirmDialog("订单提交失败",
								context, null, false);
						confirmDialog
								.setMessage("由于网络原因，您有新订单没有提交成功，但是已付款，所以请即时联系客服人员帮您处理，客服QQ群：100000000\n订单号："
										+ order_id);
						confirmDialog.show();
					}

					listener.onFailure(code, msg);
				}

			});
		} catch (Exception e) {
			// A parse or setup exception also keeps the order id, then reports failure with code
			// 0.
			if (!TextUtils.isEmpty(order_id)) {
				SharePreferenceUtil.writeKeyValue(context,
						myUser.getUsername() + "-order_id", order_id);
			}
			listener.onFailure(0, e.toString());
		}
	}

	/**
	 * 我要买会员
	 * 
	 * @param context
	 * @param buylistener
	 */
	public void buyVipDialog(final Activity context,
			final BuyVipListener buylistener) {
		// Resets the singleton's purchase state so values from an earlier dialog do not carry
		// over.
		pay_type = alipay;
		money = 0;
		count_month = 0;
		LayoutInflater inflater = context.getLayoutInflater();

		final View buy_vip_layout = inflater.inflate(R.layout.dialog_buy_vip,
				null);

		final TextView money_tips = (TextView) buy_vip_layout
				.findViewById(R.id.money_tips);
		EditText month_count = (EditText) buy_vip_layout
				.findViewById(R.id.month_count);
		month_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				try {
					// Non-numeric or empty text makes the count 0, so the price becomes 0.
					count_month = Integer.parseInt(s.toString());
				} catch (Exception e) {
					count_month = 0;
				}
				int youhui = 0;
				// Price is 5 per month minus a tiered discount: 0 below 6 months, 5 for 6–11, 15
				// for 12–23, and 35 for 24 or more. For example, 12 months costs 60 − 15 = 45.
				if (count_month < 6) {
					money = (double) count_month * 5;
				} else if (count_month >= 6 && count_month < 12) {
					youhui = 5;
					money = (double) count_month * 5 - youhui;
				} else if (count_month >= 12 && count_month < 24) {
					youhui = 15;
					money = (double) count_month * 5 - youhui;
				} else if (count_month >= 24) {
					youhui = 35;
					money = (double) count_month * 5 - youhui;
				}
				money_tips.setText("费用：" + money + "元（已优惠：" + youhui + "元）");
			}
		});
		pay_type = alipay;
		RadioGroup typeRedio = (RadioGroup) buy_vip_layout
				.findViewById(R.id.pay_type);
		typeRedio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.alipay:
							pay_type = alipay;
							break;
						case R.id.wx:
							pay_type = wxpay;
							break;
						default:
							break;
						}
					}
				});

		new AlertDialog.Builder(context)
				.setView(buy_vip_layout)
				.setTitle("开通会员")
				.setPositiveButton("开通", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is kept in a field so the fallback button in fail() can
						// pass the same instance to a second payment attempt.
						listener = new PListener() {
							@Override
							public void orderId(String orderId) {
								order_id = orderId;
							}

							@Override
							public void succeed() {
								// After payment succeeds, membership is extended by the month
								// count from the dialog. If that server update fails, the buyer is
								// told through onPayed, which separates "paid but not recorded"
								// from a payment failure.
								BmobUtils.getInstance().openVip(context,
										MyApplication.myApplication
												.getCurrentUser(),
										new UpdateListener() {

											@Override
											public void onSuccess() {
												buylistener.onSuccess();
											}

											@Override
											public void onFailure(int code,
													String msg) {
												buylistener.onPayed();
											}
										}, count_month);
							}

							@Override
							public void fail(final int code, String msg) {
								// For code -3, a choice dialog offers to install the bundled
								// plugin or to pay again with the boolean flag true, as the alipay
								// branch does. The toast and onFailed below still run in this
								// case.
								if (code == -3) {
									new AlertDialog.Builder(context)
											.setMessage(
													"监测到你尚未安装支付插件,无法进行微信支付,请选择安装插件(已打包在本地,无流量消耗)还是用支付宝支付")
											.setPositiveButton(
													"安装",
													new OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															installBmobPayPlugin(
																	context,
																	"BmobPayPlugin.apk");
														}
													})
											.setNegativeButton(
													"支付宝支付",
													new OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															BP.pay(context,
																	"开通会员",
																	getCurrentUser()
																			.getUsername(),
																	money, true,
																	listener);
														}
													}).create().show();
								}
								Toast.makeText(context, "交易中断",
										Toast.LENGTH_LONG).show();
								buylistener.onFailed(code, msg);
							}

							@Override
							public void unknow() {
								Toast.makeText(context, "unknow error",
										Toast.LENGTH_LONG).show();
								buylistener.unknow();
							}
						};
						// The boolean flag passed to the payment call is true for alipay and false
						// for wxpay; the same listener is used for both.
						switch (pay_type) {
						case alipay: // 支付宝支付
							BP.pay(context, "开通会员", getCurrentUser()
									.getUsername(), money, true, listener);
							break;
						case wxpay: // 微信支付
							BP.pay(context, "开通会员", getCurrentUser()
									.getUsername(), money, false, listener);
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						buylistener.cancle();
					}
				}).show();
	}

	/**
	 * 安装插件
	 * 
	 * @param fileName
	 */
	void installBmobPayPlugin(Context context, String fileName) {
		try {
			// 复制到应用私有目录，只让安装程序读取，别的应用无法替换
			File file = new File(context.getFilesDir(), fileName);
			// The asset is copied in 1 KB chunks into the app's files directory, overwriting any
			// earlier copy.
			file.createNewFile();
			try (InputStream is = context.getAssets().open(fileName);
					FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}
			file.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context here may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加项目
	 * 
	 * @param context
	 * @param project
	 * @param listener
	 */
	public void addProject(final Context context, final Project project,
			final SaveListener listener) {
		try {
			project.save(context, new SaveListener() {

				@Override
				public void onSuccess() {
					// The local copy is written only after the server save succeeds, so failed
					// saves leave the local store unchanged.
					DBHelper.getInstance(context).addProject(project);
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, "创建失败" + msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 更新项目
	 * 
	 * @param context
	 * @param project
	 * @param listener
	 */
	public void updateProject(final Context context, final Project project,
			final UpdateListener listener) {
		try {
			// The progress dialog is dismissed in both callbacks, after the caller's listener has
			// run.
			final ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(
					context);
			dialogBuilder.show();
			project.update(context, project.getObjectId(), new UpdateListener() {

				@Override
				public void onSuccess() {
					DBHelper.getInstance(context).updateProject(project);
					listener.onSuccess();
					dialogBuilder.dismiss();
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
					dialogBuilder.dismiss();
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 根据同步时间来查询项目 保存至本地
	 * 
	 * @param context
	 * @param listener
	 */
	public void queryProjectByDate(final Context context,
			final FindListener<Project> listener) {
		try {
			Params params = DBHelper.getInstance(context).getParams(
					MyApplication.myApplication.getCurrentUser().getObjectId());
			// Only projects created strictly after the locally stored project sync time are
			// fetched, newest first. Results go only to the listener. If the Params row is missing
			// or the time fails to parse with MANDATETIME, the exception is logged and the
			// listener is not called.
			String date = params.getP_tongbuAt();
			BmobQuery<Project> query = new BmobQuery<Project>();
			query.addWhereEqualTo("user_id", MyApplication.myApplication
					.getCurrentUser().getObjectId());
			query.addWhereGreaterThan("createdAt", new BmobDate(
					DateUtils.MANDATETIME.parse(date)));
			query.order("-createdAt");
			query.findObjects(context, new FindListener<Project>() {

				@Override
				public void onSuccess(List<Project> projects) {
					listener.onSuccess(projects);
				}

				@Override
				public void onError(int code, String msg) {
					listener.onError(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 同步删除任务
	 * 
	 * @param context
	 * @param task
	 */
	public boolean syncDeleteTask(final Context context, final Task task) {
		// The flag is reset first so a result left from an earlier call is not returned.
		isDeleteResult = 0;
		task.delete(context, new DeleteListener() {

			@Override
			public void onSuccess() {
				DBHelper.getInstance(context).deleteTask(task);
				isDeleteResult = 1;
			}

			@Override
			public void onFailure(int code, String msg) {
				isDeleteResult = -1;
			}
		});
		// Blocks the calling thread, checking every 100 ms, until a delete callback sets the flag.
		// It returns true after the server delete and the local delete succeed, and false on
		// failure.
		while (isDeleteResult == 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isDeleteResult == 1) {
				return true;
			} else if (isDeleteResult == -1) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 查询该用户所有的项目
	 * 
	 * @param context
	 * @param listener
	 */
	public void queryProject(final Context context,
			final FindListener<Project> listener) {
		try {
			// Fetches every project owned by the current user, newest first, with no sync-time
			// filter.
			BmobQuery<Project> query = new BmobQuery<Project>();
			query.addWhereEqualTo("user_id", MyApplication.myApplication
					.getCurrentUser().getObjectId());
			query.order("-createdAt");
			query.findObjects(context, new FindListener<Project>() {

				@Override
				public void onSuccess(List<Project> projects) {
					listener.onSuccess(projects);
				}

				@Override
				public void onError(int code, String msg) {
					listener.onError(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 找到一个字典
	 * 
	 * @param context
	 * @param listener
	 */
	public void getIsUseVip(final Context context,
			final FindListener<Dictionaries> listener) {
		try {
			// The online setting is read only after the preference key "KEY_umengOnlineReceived"
			// has been stored. Until then, a toast is shown and the listener is not called.
			if (TextUtils.isEmpty(SharePreferenceUtil.readValueByKey(context,
					"KEY_umengOnlineReceived"))) {
				ToastUtil.show(context, "抱歉，网络不给力，请稍候重试");
			} else {
				String value = OnlineConfigAgent.getInstance().getConfigParams(
						context, "isUseVip");
				// A value of 0 or 1 is returned as a one-element list whose useVip is false or
				// true. Any other number shows a toast without calling the listener. Non-numeric
				// text throws, and the listener gets onError with code 0.
				int flag = Integer.parseInt(value);
				if (flag == 0) {
					List<Dictionaries> dictionariesList = new ArrayList<Dictionaries>();
					Dictionaries dictionaries = new Dictionaries();
					dictionaries.setUseVip(false);
					dictionariesList.add(dictionaries);
					listener.onSuccess(dictionariesList);
				} else if (flag == 1) {
					List<Dictionaries> dictionariesList = new ArrayList<Dictionaries>();
					Dictionaries dictionaries = new Dictionaries();
					dictionaries.setUseVip(true);
					dictionariesList.add(dictionaries);
					listener.onSuccess(dictionariesList);
				} else {
					Toast.makeText(context, "获取失败，请检查网络", Toast.LENGTH_LONG)
							.show();
				}
			}
		} catch (Exception e) {
			listener.onError(0, "出错了，亲，请稍候重试");
		}
	}

	/**
	 * 根据同步时间来查询任务
	 * 
	 * @param context
	 * @param listener
	 */
	public void queryTaskByDate(final Context context, String userId,
			final FindListener<Task> listener) {
		try {
			// Same filtering as queryProjectByDate, but it uses the task sync time from the Params
			// row of the given user id.
			Params params = DBHelper.getInstance(context).getParams(userId);
			String date = params.getT_tongbuAt();
			BmobQuery<Task> query = new BmobQuery<Task>();
			query.addWhereEqualTo("user_id", userId);
			query.addWhereGreaterThan("createdAt", new BmobDate(
					DateUtils.MANDATETIME.parse(date)));
			query.order("-createdAt");
			query.findObjects(context, new FindListener<Task>() {

				@Override
				public void onError(int code, String msg) {
					listener.onError(code, msg);
				}

				@Override
				public void onSuccess(List<Task> tasks) {
					listener.onSuccess(tasks);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 根据user_id来查询全部任务
	 * 
	 * @param context
	 * @param listener
	 */
	public void queryTaskByUserid(final Context context, String userId,
			final FindListener<Task> listener) {
		try {
			BmobQuery<Task> query = new BmobQuery<Task>();
			// Returns all tasks of the user, newest first, with no sync-time filter.
			query.order("-createdAt");
			query.addWhereEqualTo("user_id", userId);
			query.findObjects(context, new FindListener<Task>() {

				@Override
				public void onError(int code, String msg) {
					listener.onError(code, msg);
				}

				@Override
				public void onSuccess(List<Task> tasks) {
					listener.onSuccess(tasks);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 查询所有
	 * 
	 * @param context
	 * @param parentId
	 * @param listener
	 */
	public void queryTaskAll(final Context context, String parentId,
			final FindListener<Task> listener) {
		try {
			BmobQuery<Task> query = new BmobQuery<Task>();
			// Matches on parent_id only and sets no sort order, so results come back in the
			// server's default order.
			query.addWhereEqualTo("parent_id", parentId);
			query.findObjects(context, new FindListener<Task>() {
				@Override
				public void onSuccess(List<Task> tasks) {
					listener.onSuccess(tasks);
				}

				@Override
				public void onError(int code, String msg) {
					listener.onError(code, msg);
				}

			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 添加任务
	 * 
	 * @param context
	 * @param task
	 * @param listener
	 */
	public void addTask(final Context context, final Task task,
			final SaveListener listener) {
		try {
			task.save(context, new SaveListener() {

				@Override
				public void onSuccess() {
					DBHelper.getInstance(context).addTask(task);
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					// The SDK message is replaced by a fixed text, and the local copy is written
					// only after the server save succeeds.
					listener.onFailure(code, "添加失败");
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 删除任务
	 * 
	 * @param context
	 * @param task
	 * @param listener
	 */
	public void deleteTask(final Context context, final Task task,
			final DeleteListener listener) {
		try {
			task.delete(context, new DeleteListener() {

				@Override
				public void onSuccess() {
					// The local row is removed only after the server delete succeeds.
					DBHelper.getInstance(context).deleteTask(task);
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * 更新任务
	 * 
	 * @param context
	 * @param task
	 * @param listener
	 */
	public void updateTask(final Context context, final Task task,
			final UpdateListener listener) {
		try {
			task.update(context, new UpdateListener() {

				@Override
				public void onSuccess() {
					// The local row is updated only after the server accepts the change.
					DBHelper.getInstance(context).updateTask(task);
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
				}
			});
		} catch (Exception e) {
			Tip.e(TAG, e.toString());
		}
	}

	/**
	 * Callback for both login overloads; onFailure receives the raw SDK code and message.
	 */
	public static interface LoginListener {
		public void onSuccess();

		public void onFailure(int code, String msg);
	}

	private MyApplication getMyApplication() {
		return MyApplication.myApplication;
	}

	/**
	 * Drops the singleton so the next getInstance call returns a fresh instance with default
	 * purchase state.
	 */
	public void onDestroy() {
		dictionaries = null;
		bmobUtils = null;
	}
}
