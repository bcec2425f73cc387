package com.miremex.ui;

/**
 * A result of a new experiment, traced under {@code label} when the experiment ends.
 */
public record ResultEntry(String label, String expression) {
}
