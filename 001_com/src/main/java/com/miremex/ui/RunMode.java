package com.miremex.ui;

/**
 * How an experiment is run besides the plain run: under the profiler, where the user watches and
 * works the model, or to render its 3D scene (all of it or a part), unattended.
 */
public enum RunMode {
	PROFILE(true),
	RENDER_FULL(false),
	RENDER_PARTIAL(false);

	private final boolean interactive;

	RunMode(boolean interactive) {
		this.interactive = interactive;
	}

	/** Whether the user works the running model (its console gets the model's hyperlinks). */
	public boolean isInteractive() {
		return interactive;
	}
}
