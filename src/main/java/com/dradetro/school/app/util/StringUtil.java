package com.dradetro.school.app.util;

public class StringUtil {

	/**
	 * Removes spaces, tabs, carriage returns and line feeds. Returns "" for null.
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[ \t\r\n]", "");
	}
}
