// Stand-in for the Bmob cloud SDK, keeping the cloud's tables in process: a row of a cloud table.
package cn.bmob.v3;

import android.content.Context;

import java.io.Serializable;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * The table is the class's simple name (every BmobUser subclass shares one). The cloud works at call time
 * and answers later on the main thread. Subclasses may override the accessors below, so the cloud writes
 * these fields directly (cloudFields), never through the setters.
 */
public class BmobObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String objectId;
	private String createdAt;
	private String updatedAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** Stores a copy as a new row; this object gets its objectId, createdAt and updatedAt. */
	public void save(Context context, final SaveListener listener) {
		BmobCloud.insert(this);
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public void update(Context context, UpdateListener listener) {
		update(context, objectId, listener);
	}

	/** Copies this object's set (non-null) fields over the row objectId and stamps updatedAt. */
	public void update(Context context, final String objectId, final UpdateListener listener) {
		final boolean found = BmobCloud.update(context, this, objectId) != null;
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				if (found) {
					listener.onSuccess();
				} else {
					listener.onFailure(BmobCloud.CODE_NOT_FOUND, "object not found for " + objectId);
				}
			}
		});
	}

	public void delete(Context context, final DeleteListener listener) {
		final String id = objectId;
		final boolean found = BmobCloud.delete(this);
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				if (found) {
					listener.onSuccess();
				} else {
					listener.onFailure(BmobCloud.CODE_NOT_FOUND, "object not found for " + id);
				}
			}
		});
	}

	final String cloudId() {
		return objectId;
	}

	final String cloudCreatedAt() {
		return createdAt;
	}

	final void cloudFields(String objectId, String createdAt, String updatedAt) {
		this.objectId = objectId;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
	}
}
