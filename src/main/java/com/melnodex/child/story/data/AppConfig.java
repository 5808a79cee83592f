/*
 * Process-wide mutable static flags, a file counter and the last push action and payload, all
 * shared by every caller without synchronization.
 */
package com.melnodex.child.story.data;

import org.json.JSONObject;

/**
 * 应用相关的状态信息
 */
public class AppConfig {

	public static class RequestCodes {
		public static final int REQUEST_IMAGE_CAPTURE = 123;
	}

	public static int SUB_FILE_COUNT = 0;
	public static boolean PLAY_MOBILE_TIP = false;
	public static boolean PLAY_MOBILE_CONFIRM = false;
	public static boolean DOWNLOAD_MOBILE_TIP = false;

	/**
	 * Empty until assigned, and PushJson stays null until assigned.
	 */
	public static String PushAction = "";
	public static JSONObject PushJson = null;
}
