package com.miremex.libraries.pedestrian;

import com.miremex.engine.Engine;
import com.miremex.engine.internal.RuntimeOptions;

/**
 * The edition check of the pedestrian library: at startup and before each step of the settings
 * block, the library may run only as far as the engine's licence allows. The answer comes from
 * the engine's run-time options (its licence level and edition flags). Without a licence (level
 * 0) the library is not available. The limits a limited edition sets (block counts, simulation
 * time) are not known here, so such an edition is refused too. The texts are the library's
 * {@link Messages.ModelCheckError} messages, looked up only when an error is shown.
 */
final class Exec {

	static final Exec executor = new Exec();

	private Exec() {
	}

	void startup(StartupConfiguration configuration) throws ExecException {
		check(configuration);
	}

	void step(StartupConfiguration configuration) throws ExecException {
		check(configuration);
	}

	private static void check(StartupConfiguration configuration) throws ExecException {
		PedSettings settings = configuration.getSettings();
		Engine engine = settings == null ? null : settings.getEngine();
		RuntimeOptions options = engine == null ? null : engine.getRuntimeOptions();
		if (options == null || options.getLevel() == 0 || options.getFlags() != 0) {
			throw new ExecException(Messages.ModelCheckError.ERROR_NOT_AVAILABLE);
		}
	}

	/** The refusal as the model's error; its text is the cause's, looked up when it is shown */
	static RuntimeException wrap(ExecException e) {
		return (RuntimeException) new IllegalStateException().initCause(e);
	}

	/**
	 * A refusal of the check, naming the library's message for it.
	 */
	static final class ExecException extends Exception {

		private static final long serialVersionUID = 1L;

		private final Messages.ModelCheckError error;

		ExecException(Messages.ModelCheckError error) {
			this.error = error;
		}

		Messages.ModelCheckError getError() {
			return error;
		}

		@Override
		public String getMessage() {
			return error.getMessage();
		}
	}
}
