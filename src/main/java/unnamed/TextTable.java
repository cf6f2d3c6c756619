/*
 * Decodes the bytes as UTF-8, or in the platform charset if that throws, and keys each line's text
 * after its first '=' by the trimmed integer before it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * One language's strings by id, read from UTF-8 lines of the form id=text.
 */
public final class TextTable {
	private Hashtable strings = new Hashtable();

	TextTable(byte[] data) {
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(data);
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			int eq = line.indexOf('=');
			// Lines without '=' or starting with it are skipped; a repeated id keeps the later
			// text, and a non-numeric id throws NumberFormatException.
			if (eq > 0)
				strings.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
			start = end + 1;
		}
	}

	/**
	 * Returns null for an id the table does not hold.
	 */
	public final String getString(int id) {
		return (String) strings.get(new Integer(id));
	}

	/**
	 * Rebuilds the buffer only when from occurs; matches are taken left to right without overlap,
	 * so "aaa" with "aa" replaced by "b" gives "ba".
	 */
	public static void replaceAll(StringBuffer sb, String from, String to) {
		String s = sb.toString();
		int at = s.indexOf(from);
		if (at < 0)
			return;
		StringBuffer out = new StringBuffer();
		int start = 0;
		while (at >= 0) {
			out.append(s.substring(start, at)).append(to);
			start = at + from.length();
			at = s.indexOf(from, start);
		}
		out.append(s.substring(start));
		sb.setLength(0);
		sb.append(out.toString());
	}
}
