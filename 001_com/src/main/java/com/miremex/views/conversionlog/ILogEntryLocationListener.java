package com.miremex.views.conversionlog;

import com.miremex.ui.LogEntry;

/**
 * Receives a log entry that was double-clicked alone and has an element.
 */
public interface ILogEntryLocationListener {
	
	/**
	 * The method is responsible for displaying the location
	 * of the log entry
	 * @param entry
	 */
	void locale(LogEntry entry);
}
