package com.miremex.cloud.util;

import java.time.LocalDateTime;

public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * The local date and time now.
	 */
	public static LocalDateTime now() {
		return LocalDateTime.now();
	}
}
