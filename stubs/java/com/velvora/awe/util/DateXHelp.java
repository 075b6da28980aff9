/*
 * Stand-in for the platform (AWE): date texts.
 */
package com.velvora.awe.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateXHelp {

	/** Now, as "yyyy/MM/dd HH:mm:ss". */
	public static String getDateTimeString() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
