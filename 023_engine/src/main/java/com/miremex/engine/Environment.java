package com.miremex.engine;

/**
 * The environment element of older models. Its role passed to the environment extensions of
 * agents ({@link ExtEnvironmentInteractive}); it remains only as the type the generated drawing
 * of such an element names.
 */
@Deprecated
public final class Environment {

	private Environment() {
	}
}
