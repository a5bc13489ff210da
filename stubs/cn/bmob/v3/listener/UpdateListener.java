// Stand-in for the Bmob cloud SDK (keeps the cloud's tables in process): result of an update.
package cn.bmob.v3.listener;

public abstract class UpdateListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
