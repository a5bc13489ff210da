// Stand-in for the Bmob cloud SDK (keeps the cloud's tables in process): result of a query.
package cn.bmob.v3.listener;

import java.util.List;

/**
 * Callers subclass it anonymously (new FindListener<Project>() {...}), so the query reads its table from
 * the type argument.
 */
public abstract class FindListener<T> {

	public abstract void onSuccess(List<T> list);

	public abstract void onError(int code, String msg);
}
