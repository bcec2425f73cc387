package com.miremex.ui;

/**
 * The newer editors' name of the {@link ExperimentListener}: told when an experiment starts and
 * stops.
 */
public interface if_ extends ExperimentListener {
}
