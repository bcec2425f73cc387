package com.miremex.ui;

/**
 * An output of each run of a new experiment: the data element named {@code name} collects the value of
 * {@code expression} after every run.
 */
public record ExperimentItem(String name, String expression) {
}
