/*
 * An immutable holder for one user id. It counts as valid only when that id is neither null nor
 * zero-length.
 */
package com.dalsalia.mahjongneimeng.qihoo.utils;

import android.text.TextUtils;

/**
 * The signed-in 360 user; valid once it has an id.
 */
public class QihooUserInfo {
	private final String id;

	public QihooUserInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * A blank id such as " " still passes, since only null and length 0 fail.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}
}
