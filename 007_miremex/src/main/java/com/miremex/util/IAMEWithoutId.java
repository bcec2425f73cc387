package com.miremex.util;

/**
 * Marks model elements that get no id of their own in the saved model.
 */
public interface IAMEWithoutId {
}
