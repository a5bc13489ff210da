/*
 * Base activity for ad screens. onCreate sets the ad library's global options (HTML5 support,
 * closable banners and interstitials, update mode, auto-fill banner size, 300x250 pixel preset)
 * and creates an interstitial manager for APPID. This activity is registered as the interstitial
 * listener. adStream stays null until a subclass builds a banner stream, as
 * AddProjectActivity.CodeLayout does. The banner close callback asks the user to confirm before
 * closing the stream.
 */
package com.galvetor.cm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.kyview.AdViewStream;
import com.kyview.AdViewTargeting;
import com.kyview.interfaces.AdInstlInterface;
import com.kyview.interfaces.AdViewInterface;
import com.kyview.screen.interstitial.AdInstlManager;
import com.galvetor.android.ui.UIBaseFragmentActivity;

/**
 * 广告类
 */
public class AdViewActivity extends UIBaseFragmentActivity implements
        AdViewInterface, AdInstlInterface {

    public static final String APPID = "YOUR_ADVIEW_APP_ID";
    /**
     * Created in onCreate, so requestAd and showAd are only usable after super.onCreate has run.
     */
    AdInstlManager adInstlManager;
    protected LinearLayout layout;
    /**
     * The close dialog's buttons call setClosed on this stream, so a subclass must assign it
     * before a close event can arrive.
     */
    protected AdViewStream adStream = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 移动端是否支持Html5 打开方式
        AdViewTargeting.setHtml5Switcher(
                this,
                AdViewTargeting.Html5Switcher.SUPPORT);

        // 横幅轮播式广告 是否可关闭
        AdViewTargeting
                .setBannerSwitcherMode(AdViewTargeting.BannerSwitcher.CANCLOSED);

		/*
         * 设置广告轮播更新模式 AdViewTargeting.UpdateMode.EVERYTIME = 广告平台默认的轮播模式
		 * AdViewTargeting.UpdateMode.PERISTIME = 跟随后台设置的轮播模式
		 */
        AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);

		/*
         * 服务器返回广告指定的Ad size 默认使用服务器返回的 ad size ，除非设置
		 * AdViewTargeting.AdSize.BANNER_AUTO_FILL 自动扩宽广告
		 */
        AdViewTargeting.setAdSize(AdViewTargeting.AdSize.BANNER_AUTO_FILL);

        // 插屏广告是否可关闭
        AdViewTargeting
                .setInstlSwitcherMode(AdViewTargeting.InstlSwitcher.CANCLOSED);

        // 设置广告预设宽度与高度，单位：像素（pixel）
        AdViewTargeting.setAdWidthHeight(300, 250);

        // 设置广告颜色 预设使用：背景颜色 ，字体颜色，动画样式
        AdViewTargeting.setAdChinaView(0);
        // 插屏广告
        adInstlManager = new AdInstlManager(this, APPID);
        // Routes interstitial events to this activity's AdInstlInterface methods.
        adInstlManager.setAdInstlInterface(this);
    }

    @Override
    public void onClickAd() {
        Log.i("AdBannerActivity", "onClickAd");
    }

    @Override
    public void onClosedAd() {
        // Disabling cancel on outside touch forces a button choice. Cancel calls setClosed(false)
        // to keep the banner, and confirm calls setClosed(true).
        new AlertDialog.Builder(this)
                .setTitle("确定要关闭广告？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        adStream.setClosed(false);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        adStream.setClosed(true);
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Fetches an interstitial; showAd then displays it.
     */
    public void requestAd() {
        adInstlManager.requestAd();
    }

    public void showAd() {
        //插屏广告需要调用此方法手动打开
        adInstlManager.showInstal(this);
    }

    @Override
    public void onDisplayAd() {
        Log.i("AdBannerActivity", "onDisplayAd");
    }

    /**
     * Receipt, failure and dismissal events are accepted with no action taken.
     */
    @Override
    public void onReceivedAd(int adIndex, View view) {

    }

    @Override
    public void onReceivedAdFailed(String message) {

    }

    @Override
    public void onAdDismiss() {

    }
}
