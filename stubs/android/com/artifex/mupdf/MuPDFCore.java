// Plain stand-in for the (unserved) MuPDF native renderer: opens a PDF file and counts its pages.
package com.artifex.mupdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open PDF document. It reads the file's objects but renders nothing.
 */
public class MuPDFCore {
	/** A page object's "/Type /Page", not the page tree's "/Type /Pages". */
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final int pageCount;

	/**
	 * Opens the file at path. Throws when it cannot be read or is not a PDF (no "%PDF-" header).
	 */
	public MuPDFCore(String path) throws Exception {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			in.close();
		}
		String text = new String(data, "ISO-8859-1");
		if (!text.startsWith("%PDF-")) {
			throw new IOException("Not a PDF file: " + path);
		}
		int count = 0;
		Matcher m = PAGE_OBJECT.matcher(text);
		while (m.find()) {
			count++;
		}
		pageCount = count;
	}

	public int countPages() {
		return pageCount;
	}
}
