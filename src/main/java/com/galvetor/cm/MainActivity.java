/*
 * Hosts three fragments under tabs and shows one at a time. selectTab hides the current fragment,
 * shows the chosen one or adds it the first time, recolours every tab label and stores the index
 * in current. onCreate also records the screen size in static fields and starts an online config
 * update whose listener marks in the preferences that data arrived. The VIP notifications are
 * passed on only to fragments that already have a view.
 */
package com.galvetor.cm;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.galvetor.android.ui.UIBaseFragment;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.fragment.HomeFragment;
import com.galvetor.cm.fragment.SearchFragment;
import com.galvetor.cm.fragment.UserFragment;
import com.galvetor.cm.utils.SharePreferenceUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.OnlineConfigListener;

import org.json.JSONObject;

/**
 * 主界面：项目、搜索、我的 三个标签，一次只显示一个
 */
public class MainActivity extends AdViewActivity {

	public static int screenWidth;
	public static int screenHeight;

	private UIBaseFragment[] fragments;
	private TextView[] tabs;
	/**
	 * -1 means no tab is shown yet, so the first selectTab(0) has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		ui.setContentViewNoTitle(R.layout.activity_main);

		// 在线参数到达后记下，BmobUtils.getIsUseVip 才会读取
		OnlineConfigAgent.getInstance().setOnlineConfigListener(new OnlineConfigListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				SharePreferenceUtil.writeKeyValue(MainActivity.this, "KEY_umengOnlineReceived", "1");
			}
		});
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);

		fragments = new UIBaseFragment[] { new HomeFragment(), new SearchFragment(), new UserFragment() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home),
				(TextView) findViewById(R.id.tab_search), (TextView) findViewById(R.id.tab_user) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		// A click on the tab already shown does nothing, so it neither rebuilds the transaction
		// nor refreshes UserFragment again.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.main_content, fragments[index]);
		}
		ft.commit();
		// Runs the commit now instead of later, so a freshly added fragment has been set up before
		// refresh is called below.
		getSupportFragmentManager().executePendingTransactions();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.tab_selected : R.color.tab_normal));
		}
		current = index;
		if (fragments[index] instanceof UserFragment) {
			fragments[index].refresh();
		}
	}

	public void notifyOpenVipSuccess() {
		for (UIBaseFragment fragment : fragments) {
			// A fragment whose tab was never opened has no view yet and is skipped.
			if (fragment.getView() != null) {
				fragment.notifyOpenVipSuccess();
			}
		}
	}

	public void notifyOpenVipPayed() {
		for (UIBaseFragment fragment : fragments) {
			if (fragment.getView() != null) {
				fragment.notifyOpenVipPayed();
			}
		}
	}
}
