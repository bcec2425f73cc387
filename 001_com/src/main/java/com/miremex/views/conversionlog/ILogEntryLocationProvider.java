package com.miremex.views.conversionlog;

/**
 * Tells its listeners which log entry the user wants to see in the model.
 */
public interface ILogEntryLocationProvider {

	void addLogEntryLocationListener(ILogEntryLocationListener listener);

	void removeLogEntryLocationListener(ILogEntryLocationListener listener);
}
