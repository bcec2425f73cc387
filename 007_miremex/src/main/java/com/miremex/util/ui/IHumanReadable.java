package com.miremex.util.ui;

/**
 * A value with a text to show users.
 */
public interface IHumanReadable {

	String getText();
}
