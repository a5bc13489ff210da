// Stand-in for the Bmob cloud SDK (keeps the cloud's tables in process): result of save, sign-up and login.
package cn.bmob.v3.listener;

public abstract class SaveListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
