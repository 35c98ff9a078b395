/*
 * Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service no registry serves.
 * No one is signed in to a platform unless a test's own call gives it a user
 * (authorizeAs): until then showUser and followFriend answer onCancel. share reports
 * back to the listener as done, as the platform's app would after sending.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private HashMap<String, Object> userInfo;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Signs a user in to this platform; only a test calls it. */
	public void authorizeAs(String userId, HashMap<String, Object> info) {
		db.userId = userId;
		userInfo = info;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		answer(ACTION_USER_INFOR);
	}

	public void followFriend(String account) {
		answer(ACTION_FOLLOWING_USER);
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	private void answer(int action) {
		if (listener == null) {
			return;
		}
		if (userInfo == null) {
			listener.onCancel(this, action);
		} else {
			listener.onComplete(this, action, new HashMap<String, Object>(userInfo));
		}
	}

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImageData(android.graphics.Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
