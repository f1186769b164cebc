// Stand-in for JudgeDate of the date wheel library (com.widget.time), which no registry serves: checks date text.
package com.widget.time;

import java.text.SimpleDateFormat;

public class JudgeDate {
	/** true when the text parses with the (lenient) pattern; false for empty or null text. */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		try {
			new SimpleDateFormat(pattern).parse(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
