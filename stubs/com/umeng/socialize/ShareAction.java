/*
 * Stand-in for the Umeng share SDK's ShareAction (no share apps are here): collects platform,
 * text, target URL and callback; share() hands the content to the share target, which here is
 * ShareAction.lastShared (read by tests), and reports onResult to the callback. The image is
 * taken and not kept, as nothing here shows it.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	/** Test-facing: the last content shared, or null. */
	public static volatile ShareAction lastShared;

	private SHARE_MEDIA platform;
	private String text;
	private String targetUrl;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		lastShared = this;
		if (callback != null) {
			callback.onResult(platform);
		}
	}

	/** Test-facing: the text shared. */
	public String getText() {
		return text;
	}

	/** Test-facing: the link shared. */
	public String getTargetUrl() {
		return targetUrl;
	}
}
