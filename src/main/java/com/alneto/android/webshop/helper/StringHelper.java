package com.alneto.android.webshop.helper;

public class StringHelper {
	// accepts "%@" placeholders as well as "%s"
	public static String mkFormatedString(String format, Object... args) {
		// "%@" becomes "%s" before formatting, so "%@ of %@" with 3 and 5 gives "3 of 5".
		return String.format(format.replace("%@", "%s"), args);
	}
}
