/*
 * Part of the stub school server (SchoolServer), a stand-in for the school's server used by the runs and
 * tests: a minimal PDF writer for the documents it serves (circulars, replies, leave records, meeting
 * files). It writes plain PDF 1.4 text pages in Helvetica; characters outside Latin-1 become '?'.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class PdfWriter {

	private static final int LINE_CHARS = 80;
	private static final int PAGE_LINES = 48;

	private PdfWriter() {
	}

	/**
	 * A PDF with one A4 page for each entry of pages (a list of text lines). Long lines are wrapped,
	 * and a page with more lines than fit goes on over further pages.
	 */
	static byte[] write(List<List<String>> pages) {
		List<List<String>> sheets = new ArrayList<>();
		for (List<String> page : pages) {
			List<String> lines = new ArrayList<>();
			for (String line : page) {
				lines.addAll(wrap(line));
			}
			for (int i = 0; i < lines.size() || i == 0; i += PAGE_LINES) {
				sheets.add(lines.subList(i, Math.min(lines.size(), i + PAGE_LINES)));
			}
		}
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < sheets.size(); i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + sheets.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < sheets.size(); i++) {
			StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
			for (String line : sheets.get(i)) {
				text.append('(').append(escape(line)).append(") Tj T*\n");
			}
			text.append("ET\n");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		put(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			put(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			table.append(String.format("%010d 00000 n \n", offset));
		}
		table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		put(out, table.toString());
		return out.toByteArray();
	}

	/** The line split at spaces into pieces of at most LINE_CHARS characters. */
	private static List<String> wrap(String line) {
		List<String> lines = new ArrayList<>();
		String rest = line == null ? "" : line;
		while (rest.length() > LINE_CHARS) {
			int cut = rest.lastIndexOf(' ', LINE_CHARS);
			if (cut <= 0) {
				cut = LINE_CHARS;
			}
			lines.add(rest.substring(0, cut));
			rest = rest.substring(cut).trim();
		}
		lines.add(rest);
		return lines;
	}

	/** Text for a PDF string: Latin-1 only, with \, ( and ) escaped. */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') {
				sb.append('\\').append(c);
			} else if (c < 32 || c > 255) {
				sb.append('?');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void put(ByteArrayOutputStream out, String s) {
		out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
