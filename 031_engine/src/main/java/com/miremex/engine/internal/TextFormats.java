/*
 * Shared formatting objects: a line separator, per-thread number and date formats, and English day
 * and month names. DecimalFormat and DateFormat keep mutable state, so each ThreadLocal builds a
 * fresh instance on a thread's first get() through initialValue. Number formats use English
 * symbols, giving '.' decimals and ',' grouping whatever the locale.
 */
package com.miremex.engine.internal;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextFormats {
	
	public final static String lineSeparator = System.getProperty("line.separator");
	
	public final static DecimalFormatSymbols englishSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
	public final static ThreadLocal<DecimalFormat> decimalFormat = new ThreadLocal<DecimalFormat>() {
		
		protected DecimalFormat createDecimalFormat () {
			// Example: 1234.5678 prints as "1,234.568".
			return new DecimalFormat("#,##0.###", englishSymbols);
		}
		
		@Override
		protected DecimalFormat initialValue () {
			return createDecimalFormat();
		}

	};

	public final static ThreadLocal<DecimalFormat> scientificFormat = new ThreadLocal<DecimalFormat>() {
		protected DecimalFormat createScientificFormat() {
			// Example: 15000 prints as "1.5E4".
			return new DecimalFormat("0.###E0", englishSymbols);
		}

		@Override
		protected DecimalFormat initialValue() {
			return createScientificFormat();
		}
	};

	public final static ThreadLocal<DecimalFormat> integerFormat = new ThreadLocal<DecimalFormat>() {
		
		protected DecimalFormat createIntegerFormat () {
			// Example: 1234.6 prints as "1,235".
			return new DecimalFormat("#,##0", englishSymbols);
		}
		
		@Override
		protected DecimalFormat initialValue () {
			return createIntegerFormat();
		}

	};

	/**
	 * Default date format
	 */
	public static ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>( ) {

		protected DateFormat createDateFormat() {
			// Uses the resolved locale as read at a thread's first get(); a later locale change
			// does not reach formats already built.
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, LocaleResolver.currentLocale());
		}

		@Override
		protected DateFormat initialValue() {
			return createDateFormat();
		}
	};	

	public static String[] weekdayNames;
	
	public static String[] shortWeekdayNames;

	public static String[] monthNames;
	
	public static String[] shortMonthNames;

	//English weekday and month names
	static {
		// The arrays follow Calendar field numbering, so weekday names start at index 1.
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.ENGLISH);
		weekdayNames = dfs.getWeekdays();
		shortWeekdayNames = dfs.getShortWeekdays();
		monthNames = dfs.getMonths();
		shortMonthNames = dfs.getShortMonths();
	}
}
