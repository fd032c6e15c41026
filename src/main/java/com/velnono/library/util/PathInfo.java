/*
 * Builds relative directory paths under one root folder by joining name fields with "/".
 * createAllPath prefixes each with the external-storage path and creates the folders on a
 * background thread. Every getter composes from getRootPath, so changing GPSDCardPath moves all of
 * them, and the name fields are public and non-final, so reassigning one changes later results.
 * Callers join SDPATH and a getter to get an absolute path.
 */
package com.velnono.library.util;

import android.os.Environment;

import java.io.File;

/**
 * 所有路径信息
 */
public final class PathInfo {

	public static String GPSDCardPath = "GP"; // 根路径
	public static String FileSubPath = "File"; // 文件路径
	public static String NBSVoicePath = "Voice"; // 语音路径
	public static String ThumbSubPath = "Thumb"; // 图片缩略图存放路径
	public static String ImageSubPath = "Image"; // 图片路径
	public static String LogSubPath = "Log"; // 运行log路径
	public static String HeadSubPath = "Head"; // 存放头像的路径
	public static String FacePath = "Face"; // 人脸识别路径
	public static String TempPath = "Temp"; // 临时路径
	/**
	 * Read once when the class loads and ends with a separator, so a relative getter can be
	 * appended directly, giving e.g. <external>/GP/Voice/.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separator;

	public static String getRootPath() {
		return GPSDCardPath + "/";
	}

	/***** 文件路径 *****/
	public static String getWholeFileSubPath() {
		return getRootPath() + FileSubPath + "/";
	}

	/***** 缩略图路径 *****/
	public static String getWholeThumbSubPath() {
		return getRootPath() + ThumbSubPath + "/";
	}

	/***** 图片路径 *****/
	public static String getWholeImageSubPath() {
		return getRootPath() + ImageSubPath + "/";
	}

	/***** 用户头像路径 *****/
	public static String getWholeHeadSubPath() {
		// Nested under the image folder, giving "GP/Image/Head/".
		return getWholeImageSubPath() + HeadSubPath + "/";
	}

	/***** 人脸识别路径 *****/
	public static String getWholeFacePath() {
		return getRootPath() + FacePath + "/";
	}

	/***** 语音路径 *****/
	public static String getVoicePath() {
		return getRootPath() + NBSVoicePath + "/";
	}

	/***** 缓存文件路径 *****/
	public static String getNBSTempPath() {
		return getRootPath() + TempPath + "/";
	}

	/***** 日志路径 *****/
	public static String getLogPath() {
		return getRootPath() + LogSubPath + "/";
	}

	/**
	 * 在模块开始时把会用到的文件都创建，在线程中开始创建，避免进入模块线程中阻塞
	 */
	public static void createAllPath() {
		// Returns before the folders exist, so files written right after this call may find them
		// missing. Existing folders are skipped, mkdirs also creates missing parents, and its
		// result is ignored.
		new Thread(new Runnable() {

			@Override
			public void run() {
				File tmpVoiceFile = new File(SDPATH + getVoicePath());
				if (!tmpVoiceFile.exists()) {
					tmpVoiceFile.mkdirs();
				}
				File tmpFileFile = new File(SDPATH + getWholeFileSubPath());
				if (!tmpFileFile.exists()) {
					tmpFileFile.mkdirs();
				}
				File tmpImageFile = new File(SDPATH + getWholeImageSubPath());
				if (!tmpImageFile.exists()) {
					tmpImageFile.mkdirs();
				}
				File tmpUserHeadFile = new File(SDPATH
						+ getWholeHeadSubPath());
				if (!tmpUserHeadFile.exists()) {
					tmpUserHeadFile.mkdirs();
				}
				File tmpFaceFile = new File(SDPATH + getWholeFacePath());
				if (!tmpFaceFile.exists()) {
					tmpFaceFile.mkdirs();
				}
				File tempLogFile = new File(SDPATH + getLogPath());
				if (!tempLogFile.exists()) {
					tempLogFile.mkdirs();
				}
				File tempThumbFile = new File(SDPATH + getWholeThumbSubPath());
				if (!tempThumbFile.exists()) {
					tempThumbFile.mkdirs();
				}
				File tmpFile = new File(SDPATH + getNBSTempPath());
				if (!tmpFile.exists()) {
					tmpFile.mkdirs();
				}
			}
		}).start();
	}
}
