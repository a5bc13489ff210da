package com.galvetor.android.ui;

import android.app.Application;
import android.text.TextUtils;

import cn.bmob.v3.BmobUser;

import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.utils.SharePreferenceUtil;

import java.util.UUID;

/**
 * Holds the signed-in user and the saved login details for the whole app.
 */
public class MyApplication extends Application {
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REMEMBER_PW = "isRememberPW";

    public static MyApplication myApplication;
    public static boolean isUseVip = false;

    /**
     * Made once on first start and kept in the preferences, so it stays the same for this device.
     */
    public String deviceID;

    private MyUser currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        deviceID = SharePreferenceUtil.readValueByKey(this, KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = UUID.randomUUID().toString();
            SharePreferenceUtil.writeKeyValue(this, KEY_DEVICE_ID, deviceID);
        }
    }

    /**
     * With no cached user, the user of the cloud session is loaded, so a restarted app still finds
     * the signed-in user. Null when nobody is signed in.
     */
    public MyUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = BmobUser.getCurrentUser(this, MyUser.class);
        }
        return currentUser;
    }

    public void setCurrentUser(MyUser user) {
        currentUser = user;
    }

    /**
     * Reloads the current user from the cloud session into the cache.
     */
    public MyUser getBmobCurrentUser() {
        currentUser = BmobUser.getCurrentUser(this, MyUser.class);
        return currentUser;
    }

    public void setUsername(String username) {
        SharePreferenceUtil.writeKeyValue(this, KEY_USERNAME, username);
    }

    public String getUsername() {
        return SharePreferenceUtil.readValueByKey(this, KEY_USERNAME);
    }

    /**
     * Always kept, because syncing logs in again with it. The login form shows it only when
     * isRememberPW() is true.
     */
    public void setPassword(String password) {
        SharePreferenceUtil.writeKeyValue(this, KEY_PASSWORD, password);
    }

    public String getPassword() {
        return SharePreferenceUtil.readValueByKey(this, KEY_PASSWORD);
    }

    public void setIsRememberPW(boolean isRememberPW) {
        SharePreferenceUtil.writeKeyValue(this, KEY_REMEMBER_PW, String.valueOf(isRememberPW));
    }

    public boolean isRememberPW() {
        return "true".equals(SharePreferenceUtil.readValueByKey(this, KEY_REMEMBER_PW));
    }
}
