/*
 * Turns a timestamp string into an Italian relative label, trying a space-separated format and
 * then a T-separated one, and returns an empty string when neither parses.
 */
package com.callaren.hdblog.util;

import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

	public static DateTimeFormatter fmt = DateTimeFormat
			.forPattern("yyyy-MM-dd HH:mm:ss");
	public static DateTimeFormatter youtubeTime = DateTimeFormat
			.forPattern("yyyy-MM-dd'T'HH:mm:ss");

	public static String getDateString(String date) {
		DateTime dateTime;
		try {
			dateTime = fmt.parseDateTime(date);
		} catch (Exception e) {
			Log.e("NewsPortal", "Errore while parsing date string: " + date
					+ " / e: " + e.getMessage());
			try {
				dateTime = youtubeTime.parseDateTime(date);
			} catch (Exception e2) {
				e2.printStackTrace();
				return "";
			}
		}

		DateTime now = new DateTime();
		int diffMinutes = Minutes.minutesBetween(dateTime, now).getMinutes();
		String testo = "";
		// Differences of one minute or less, including negative ones for future times, give
		// Proprio ora; 30 minutes gives 30 minuti fa.
		if (diffMinutes <= 59) {
			if (diffMinutes > 1 && diffMinutes <= 59)
				testo = diffMinutes + " minuti fa";
			else
				testo = "Proprio ora";
		} else
			// da un'ora a piu'
			if (diffMinutes >= 60) {
				// Whole hours truncate: 90 minutes gives 1 and Un'ora fa, 5 hours 40 gives 5 ore
				// fa, and 24 hours or more switch to day, month name and 12-hour time.
				int diffHours = Hours.hoursBetween(dateTime, now).getHours();
				if (diffHours <= 23) {
					if (diffHours != 1)
						testo = diffHours + " ore fa";
					else
						testo = "Un'ora fa";
				} else
					testo = dateTime.toString("d MMMM h:mm");
			}
		return testo;
	}
}
