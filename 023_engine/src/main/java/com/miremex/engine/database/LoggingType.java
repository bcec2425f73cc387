/*
 * Lists the kinds of records that can be written to the model database, each switched on per
 * engine by its model properties.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;

/** Type of object that is being logged into the database. */
@MireMexInternalAPI
public enum LoggingType {

	LOGGING,
	LOGGING_AGENT_PARAMETERS,
	LOGGING_EVENTS,
	LOGGING_STATECHARTS,
	LOGGING_FLOWCHART_ENTRIES,
	LOGGING_FLOWCHART_PROCESS_STATES,
	LOGGING_RESOURCE_UNIT_STATES,
	LOGGING_RESOURCE_UTILIZATION,
	LOGGING_AGENT_MOVEMENT,
	LOGGING_AGENT_MESSAGES,
	LOGGING_TRACE,
	LOGGING_STATISTICS,

	LOGGING_DATASETS,
	LOGGING_HISTOGRAMS;

	public boolean isLoggingOn(Engine engine) {
		// A type is on only when the engine's configured set of logging types contains it.
		return engine.getModelProperties().getLoggingTypes(engine).contains(this);
	}
}
