/*
 * Checks the membership purchase dialog of BmobUtils directly: the price shown for each month
 * count, that neither payment choice grants membership, and what happens to an order that is paid
 * but not recorded. BP.pay answers every payment through fail, so the last test reaches the paid
 * path by taking the payment listener out of BmobUtils and calling it by hand.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import c.b.PListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.bmobutils.BuyVipListener;
import com.galvetor.cm.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VipRulesTest extends AppTestBase {

	@Test
	public void thePriceOfEachTierShowsWithItsDiscount() throws Exception {
		registerAndLogin("priceuser", "price@qq.com");
		// An anonymous listener with no overrides is enough, since only the price text is checked.
		BmobUtils.getInstance().buyVipDialog(start(MainActivity.class, new Intent()), new BuyVipListener() {
		});
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		EditText months = (EditText) buy.findViewById(R.id.month_count);
		TextView tips = (TextView) buy.findViewById(R.id.money_tips);
		// Month count, price, discount at five per month: 6 costs 30 less 5, 12 costs 60 less 15,
		// 24 costs 120 less 35, and an empty count shows zero.
		String[][] tiers = { { "5", "25.0", "0" }, { "6", "25.0", "5" }, { "11", "50.0", "5" },
				{ "12", "45.0", "15" }, { "23", "100.0", "15" }, { "24", "85.0", "35" }, { "", "0.0", "0" } };
		for (String[] tier : tiers) {
			// The tips must follow the month text at once, with no button pressed.
			months.setText(tier[0]);
			assertEquals(tier[0], "费用：" + tier[1] + "元（已优惠：" + tier[2] + "元）", tips.getText().toString());
		}
	}

	@Test
	public void neitherPaymentWayGivesMembership() throws Exception {
		MyUser user = registerAndLogin("payuser", "pay@qq.com");
		MainActivity main = start(MainActivity.class, new Intent());
		final List<String> heard = new ArrayList<String>();
		// Each way of payment must end in one onFailed call and the 交易中断 toast, never onPayed or
		// onSuccess.
		for (int way : new int[] { R.id.alipay, R.id.wx }) {
			BmobUtils.getInstance().buyVipDialog(main, new BuyVipListener() {
				@Override
				public void onSuccess() {
					heard.add("success");
				}

				@Override
				public void onPayed() {
					heard.add("payed");
				}

				@Override
				public void onFailed(int type, String error) {
					heard.add("failed");
				}
			});
			AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) buy.findViewById(R.id.month_count)).setText("12");
			buy.findViewById(way).performClick();
			buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("交易中断", latestToast());
		}
		assertEquals(Arrays.asList("failed", "failed"), heard);
		MyUser cloud = cloudUser(user.getUsername());
		assertEquals(0, cloud.getVip());
		assertNull(cloud.getVip_end_date());
		assertNull(MyApplication.myApplication.getCurrentUser().getVip_end_date());
	}

	@Test
	public void aPaidOrderThatCannotBeRecordedIsKeptAndReported() throws Exception {
		registerAndLogin("paiduser", "paid@qq.com");
		MyApplication.myApplication.getCurrentUser().setVip_end_date("下个月");
		final List<String> heard = new ArrayList<String>();
		BmobUtils.getInstance().buyVipDialog(start(MainActivity.class, new Intent()), new BuyVipListener() {
			@Override
			public void onPayed() {
				heard.add("payed");
			}
		});
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) buy.findViewById(R.id.month_count)).setText("3");
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Here, and only in this test, the payment goes through.
		Field field = BmobUtils.class.getDeclaredField("listener");
		// BmobUtils keeps the PListener it handed to BP.pay in its field listener; calling orderId
		// and then succeed on it plays out a completed payment.
		field.setAccessible(true);
		PListener payment = (PListener) field.get(BmobUtils.getInstance());
		payment.orderId("order-42");
		payment.succeed();
		// The paid order must reach onPayed and keep its id under the user name plus -order_id,
		// while the cloud row stays without membership.
		waitFor("the paid order", () -> heard.contains("payed"));
		assertEquals("order-42", SharePreferenceUtil.readValueByKey(app, "paiduser-order_id"));
		assertEquals(0, cloudUser("paiduser").getVip());
	}
}
