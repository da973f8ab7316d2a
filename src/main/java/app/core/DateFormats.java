/*
 * Shared formatting and parsing helpers: locale-aware date, collator and weekday constants, byte
 * sizes scaled to KB through TB, voltages and frequencies scaled for display, unit labels loaded
 * from resources, and lenient parsers that return null instead of throwing. The static formatters
 * and labels are process-wide state read by every caller. loadUnitLabels replaces the default
 * one-letter labels, so it must run before localized labels are expected.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import ccc71.nm.R;

import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormats {
    public static String[] split(String list) {
        return AppHelper.splitString(list, '|');
    }

	public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
	public static String dayUnitLabel = "d";
	public static String hourUnitLabel = "h";
	public static String minuteUnitLabel = "m";
	public static final Collator collator = Collator.getInstance(Locale.getDefault());
	/**
	 * Same Collator instance as collator, not a copy.
	 */
	public static final Collator stringComparator = collator;
	/**
	 * Monday-first ordering of Calendar day constants; weekDays below refers to this same array.
	 */
	public static final int[] dayOrder = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
	public static final int[] weekDays = dayOrder;
	/**
	 * Locale.US keeps these patterns' digits and AM/PM markers independent of the device locale.
	 */
	public static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US);
	public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("H:mm", Locale.US);
	public static final SimpleDateFormat hourMinuteAmPmFormat = new SimpleDateFormat("h:mm aa", Locale.US);

	static {
		new SimpleDateFormat("H:mm:ss", Locale.US);
		new SimpleDateFormat("h:mm:ss aa", Locale.US);
	}

	/**
	 * Default constructor
	 */
	public DateFormats() {


		super();
	}

	/**
	 * A unit of 0 picks one from size by strict greater-than against 1 TiB, 1 GiB and 1 MiB; 1, or
	 * any value not listed, prints KB. decimals sets the digits after the point in the pattern,
	 * e.g. unit 0, decimals 1, size 1536 selects unit 1 and gives 1536/1024 = "1.5KB".
	 */
	public static String formatSize(int unit, int decimals, long size) {
		if (unit == 0) {
			if (size > 1024 * 1024 * 1024 * 1024L) unit = 4;
			else if (size > 1024 * 1024 * 1024L) unit = 3;
			else if (size > 1024 * 1024) unit = 2;
			else unit = 1;
		}
		switch (unit) {
			case 4:
				return String.format(StringUtils2.joinParts("%.", decimals, "f"), (float) size / (1024f * 1024 * 1024 * 1024)) + "TB";
			case 3:
				return String.format(StringUtils2.joinParts("%.", decimals, "f"), (float) size / (1024f * 1024 * 1024)) + "GB";
			case 2:
				return String.format(StringUtils2.joinParts("%.", decimals, "f"), (float) size / (1024f * 1024)) + "MB";
			default:
				return String.format(StringUtils2.joinParts("%.", decimals, "f"), (float) size / (1024f)) + "KB";
		}
	}

	public static String formatSizeCoarse(long size) {
		if (size > 1024 * 1024 * 1024L)
			return String.format("%.2f", (float) size / ((float) 1024 * 1024 * 1024)) + "TB";
		else if (size > 1024 * 1024)
			return String.format("%.2f", (float) size / ((float) 1024 * 1024)) + "GB";
		else
			return String.format("%.2f", (float) size / ((float) 1024)) + "MB";
	}

	/**
	 * Builds "date time" from the medium locale date and a 24-hour or AM/PM time, and a null
	 * context counts as 24-hour. If a format call throws ArrayIndexOutOfBoundsException, that part
	 * is rendered from the current time instead of from date.
	 */
	public static String formatDateTime(final Context context, final Date date) {
		StringBuilder value = new StringBuilder();
		try {
			value.append(dateFormat.format(date));
		}
		catch (ArrayIndexOutOfBoundsException e) {
			value.append(dateFormat.format(new Date()));
		}
		value.append(" ");
		DateFormat formatHM, formatHMS;
		formatHM = hourMinuteFormat;
		formatHMS = hourMinuteAmPmFormat;
		try {
			if (context == null || android.text.format.DateFormat.is24HourFormat(context))
				value.append(formatHM.format(date));
			else
				value.append(formatHMS.format(date));
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Date now = new Date();
			if (context == null || android.text.format.DateFormat.is24HourFormat(context))
				value.append(formatHM.format(now));
			else
				value.append(formatHMS.format(now));
		}
		return value.toString();
	}

	public static String formatVoltage(int voltage) {
		// Zero means no reading. Inputs below 10000 are multiplied by 1000, and results under 1000
		// print as whole mV. Larger values are divided by 10 and printed with 0, 1 or 2 decimals
		// depending on trailing zeros, e.g. 12345 becomes 1234 and then "12.34mV".
		if (voltage == 0) return "n/a";
		if (voltage < 10000) voltage = voltage * 1000;
		if (voltage < 1000) return voltage + "mV";
		int value = voltage / 10;
		if (value % 100 == 0)
			return value / 100 + "mV";
		if (value % 10 == 0)
			return String.format("%.1f", (float) value / 100f) + "mV";
		return String.format("%.2f", (float) value / 100f) + "mV";
	}

	public static String formatFrequency(int frequency) {
		// Values above 1000 are divided by 1000, and anything then under 1000 prints as MHz.
		// Otherwise the value in tens is shown as GHz with trailing zeros dropped, e.g. 1500000
		// becomes 1500, then 150, giving "1.5GHz", and 2000000 gives "2GHz".
		if (frequency == 0) return "n/a";
		if (frequency > 1000) frequency = frequency / 1000;
		if (frequency < 1000) return frequency + "MHz";
		int value = frequency / 10;
		if (value % 100 == 0)
			return value / 100 + "GHz";
		if (value % 10 == 0)
			return String.format("%.1f", (float) value / 100f) + "GHz";
		return String.format("%.2f", (float) value / 100f) + "GHz";
	}

	public static String formatPercent(long value) {
		return value + "%";
	}

	public static void loadUnitLabels(Context context) {
		dayUnitLabel = context.getString(R.string.text_d);
		hourUnitLabel = context.getString(R.string.text_h);
		minuteUnitLabel = context.getString(R.string.text_m);
	}

	/**
	 * The id of the app's theme attribute of that name, null if there is none.
	 */
	public static Integer getAttributeId(String name) {
		try {
			// R.attr fields are static ints, so getInt(null) reads them; any reflection failure,
			// including an unknown name, yields null.
			return ccc71.nm.R.attr.class.getField(name).getInt(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static Boolean parseBoolean(String value) {
		try {
			return Boolean.parseBoolean(value);
		}
		catch (Exception e) {
			Log.w("3c.lib", "Failed to parse boolean: " + value, e);
			return null;
		}
	}

	public static Integer parseInteger(String value) {
		try {
			return Integer.parseInt(value);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static Integer[] parseIntegerArray(String value) {
		String[] temp = AppHelper.splitString(value, '+');
		Integer[] results = new Integer[temp.length];
		for (int i = 0; i < temp.length; i++) {
			// Empty pieces stay null in the array, as do pieces parseInteger rejects, so positions
			// line up with the '+'-separated input.
			if (!temp[i].isEmpty()) results[i] = parseInteger(temp[i]);
		}
		if (temp.length == 1 && temp[0] == null) return null;
		return results;
	}

	public static String[] splitPipes(String value) {
		ArrayList<String> list = new ArrayList<String>();
		int previous = 0;
		int current;
		// Splits on '|', dropping empty items and items that are a single space, e.g. "a||b| "
		// gives ["a","b"]. A null value throws NullPointerException at indexOf.
		while ((current = value.indexOf('|', previous)) != -1) {
			String item = value.substring(previous, current);
			if (!item.isEmpty() && !item.equals(" "))
				list.add(item);
			previous = current + 1;
		}
		String item = value.substring(previous);
		if (!item.isEmpty() && !item.equals(" "))
			list.add(item);
		String[] data = list.toArray(new String[0]);
		list.clear();
		return data;
	}
}
