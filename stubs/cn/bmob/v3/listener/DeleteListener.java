// Stand-in for the Bmob cloud SDK (keeps the cloud's tables in process): result of a delete.
package cn.bmob.v3.listener;

public abstract class DeleteListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
