/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA: the share targets the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN, WEIXIN_CIRCLE
}
