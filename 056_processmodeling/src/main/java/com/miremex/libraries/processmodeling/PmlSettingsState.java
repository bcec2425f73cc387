package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * The run state the process model settings hand over when explicit settings replace the ones made
 * on demand.
 */
final class PmlSettingsState implements Serializable
{
	private static final long serialVersionUID = 1L;
}
