package com.dradetro.school.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET downloads. Call these off the main thread.
 */
public class Downloader {

	/**
	 * Writes the body of a GET on url into file. Returns true when the server answered 200 and
	 * the whole body was written; false for a null url, another status (the file is then left as
	 * it was) or an I/O failure.
	 */
	public static boolean DownloadFile(String url, File file) {
		if (url == null) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SLog.e("DownloadFile " + url + ": " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			SLog.e("DownloadFile " + url + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Like DownloadFile, but the body goes to a temporary file beside file and replaces it only
	 * when complete, so a failed download keeps the copy saved earlier.
	 */
	public static boolean DownloadFile2(String url, File file) {
		File temp = new File(file.getPath() + ".tmp");
		if (DownloadFile(url, temp)) {
			return temp.renameTo(file);
		}
		temp.delete();
		return false;
	}

	/**
	 * Fetches an image with a GET and decodes it. Returns null for a null url, a status other than
	 * 200, a body that is not an image, or an I/O failure.
	 */
	public static Bitmap getUrlBitmap(String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SLog.e("getUrlBitmap " + url + ": " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			SLog.e("getUrlBitmap " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
