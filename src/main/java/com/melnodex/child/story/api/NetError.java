/*
 * Holds integer codes for network outcomes: zero for success and a distinct negative value for
 * each failure kind. It also holds one static slot for the last exception, which both helpers
 * format as text, giving an empty string when the slot is null.
 */
package com.melnodex.child.story.api;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetError {
	public static final int SUCCESS = 0;
	public static final int UNKNOWN = -1;
	public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
	public static final int NOT_FOUND_404 = -3;
	public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
	public static final int CANCEL = -5;
	public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
	public static final int HOST_NAME_RESOLVE_ERROR = -7;
	public static final int UNCOMPRESS_ERROR = -8;
	public static final int OPEN_CONN_ERROR = -9;
	public static final int CONNECT_ERROR = -10;
	/**
	 * One field shared by all callers; each assignment replaces the previous exception.
	 */
	public static Exception EXCEPTION;

	public static String getExceptionMessage() {
		if (null == EXCEPTION) {
			return "";
		}
		return EXCEPTION.toString();
	}

	public static String getExceptionStackTrace() {
		if (null != EXCEPTION) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			EXCEPTION.printStackTrace(pw);
			return "EXCEPTION=" + sw.toString();
		}
		return "";
	}
}
