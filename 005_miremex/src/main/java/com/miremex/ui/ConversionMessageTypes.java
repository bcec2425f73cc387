package com.miremex.ui;

/**
 * Kinds of the messages model converters send.
 */
public enum ConversionMessageTypes {
	WARNING
}
