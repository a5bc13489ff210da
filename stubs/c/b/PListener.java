// Stand-in for the Bmob payment SDK's payment result listener.
package c.b;

public abstract class PListener {

	public abstract void orderId(String orderId);

	public abstract void succeed();

	public abstract void fail(int code, String message);

	public abstract void unknow();
}
