/*
 * Shows a two-image pager with dot indicators, then waits 1500 ms through mHandler. After the
 * delay it either opens MainActivity, when the application already has a current user, or runs an
 * AlphaAnimation on the button bar and indicator. The pager starts at a page far from zero so it
 * can be swiped both ways, and a page-change listener maps each page back to its dot with a
 * modulo. onClick handles both bottom buttons, and onDestroy drops any pending delayed message.
 */
package com.galvetor.cm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galvetor.android.adapter.ViewPagerAdapter;
import com.galvetor.android.animation.AlphaAnimation;
import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.ui.UIBaseActivity;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;

@SuppressWarnings("deprecation")
public class SplashActivity extends UIBaseActivity {
  
  /**
   * Message codes for mHandler: ToLogin reveals the login and register choices, and ToMain moves
   * straight to the main screen.
   */
  private static final int ToLogin = 1001;
  
  private static final int ToMain = 1002;

  private View bottom_layout;

  /** 顶部滑动内容广告条 */
  private ViewPager vp_content;

  /** 顶部滑动内容广告条小圆点指示器 */
  private ViewGroup indicator;

  private MyUser myUser;

  private Button primary_btn;

  private Button second_btn;

  @Override
  public void onBackPressed() {
    // Finishes directly instead of calling super.onBackPressed(), so the base class back handling
    // does not run.
    finish();
  }

  @Override
  protected void onDestroy() {
    // A splash left before its delay opens nothing afterwards.
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ui.setContentViewNoTitle(R.layout.activity_splash);

    bottom_layout = findViewById(R.id.bottom_btn);
    second_btn = (Button) findViewById(R.id.secondary_submit);
    primary_btn = (Button) findViewById(R.id.primary_submit);

    second_btn.setText("登陆");
    primary_btn.setText("注册");

    second_btn.setOnClickListener(this);
    primary_btn.setOnClickListener(this);

    vp_content = (ViewPager) findViewById(R.id.viewpager);
    indicator = (ViewGroup) findViewById(R.id.viewpager_indicator);

    // splash广告内容
    int[] res = { R.drawable.splash_img_1, R.drawable.splash_img_2 };
    ViewPagerAdapter adapter = new ViewPagerAdapter(this, true,
        res, null);

    vp_content.setAdapter(adapter);
    // 从中间位置开始，使左右都可循环滑动
    vp_content.setCurrentItem(Integer.MAX_VALUE / 2 / res.length * res.length);

    // 获取当前用户
    myUser = MyApplication.myApplication.getCurrentUser();
    if (myUser != null) {
      mHandler.sendEmptyMessageDelayed(ToMain, 1500);
    } else {
      mHandler.sendEmptyMessageDelayed(ToLogin, 1500);
    }
    // len must match the adapter's image count, because page % len indexes the indicator children
    // added here.
    init(res.length);

  }


  /**
   * 初始化指针动态布局和内容滑动广告条
   */
  private void init(final int len) {
    for (int i = 0; i < len; i++) { // 添加相对应的小圆点指针
      View view = View.inflate(this, R.layout.item_pointer, null);
      ImageView image = (ImageView) view.findViewById(R.id.item_pointer_image);
      if (i == 0) {
        image.setImageResource(R.drawable.pointer_checked);
      } else {
        image.setImageResource(R.drawable.pointer_unchecked);
      }

      indicator.addView(view);
    }

    // 设置小圆点
    vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // Starts at 0 to match the dot checked at creation and the starting page chosen in onCreate.
      int lastPosition = 0; // 记录滑动停止时上一个页面的位置

      @Override
      public void onPageSelected(final int page) {
        // For example, page 1073741823 with len 2 gives 1, the second dot.
        int position = page % len; // 获取position
        // 当前加载完毕的页面相对应的指针设为选择状态
        ImageView current = (ImageView) indicator.getChildAt(position)
            .findViewById(R.id.item_pointer_image);
        // 上一个页面相对应的指针设为未选择状态
        ImageView last = (ImageView) indicator.getChildAt(lastPosition)
            .findViewById(R.id.item_pointer_image);

        last.setImageResource(R.drawable.pointer_unchecked);
        current.setImageResource(R.drawable.pointer_checked);
        lastPosition = position;
      }

      @Override
      public void onPageScrolled(final int position, final float positionOffset,
          final int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(final int state) {
      }
    });
  }

  @SuppressLint("HandlerLeak") 
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what){
        case ToLogin:
          // Passes 1700 to the animation of the button bar and indicator; the user stays on this
          // screen to pick login or register.
          new AlphaAnimation(bottom_layout,indicator).startAnimation(1700);
          break;
        case ToMain:
          Intent intent = new Intent(SplashActivity.this, MainActivity.class);
          ui.startActivity(intent);
          // Finishing after starting MainActivity keeps Back from returning to the splash.
          finish();
          break;
      }
    };
  };

  @Override
  public void onClick(final View v) {
      super.onClick(v);
      switch (v.getId()) {
      case R.id.primary_submit:
        
        Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
        // The splash is not finished here, so backing out of registration returns to it.
        ui.startCallbackActivity(intent);
        
        break;

      case R.id.secondary_submit:
        
        intent = new Intent(SplashActivity.this, LoginActivity.class);
        ui.startCallbackActivity(intent);
        // Unlike register, login finishes the splash, so it is gone from the back stack.
        finish();
        break;

      default:
          break;
      }
  }


}
