package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PackedString;

/**
 * Creates the platform-specific command visitors. A single factory instance is registered.
 */
public abstract class CommandFactory {
	
	/**
	 * Once true, no attempt is made to load the default driver class again.
	 */
	private static boolean initialized = false;
	
	private static CommandFactory instance = null; 
	
	/**
	 * Registers the factory if none is registered yet.
	 */
	public static synchronized void register(CommandFactory driver) {
		if (instance == null) {
			instance = driver;
			initialized = true;
		}
	}
	
	/**
	 * Whether a factory is available, loading the default one if needed.
	 */
	public static synchronized boolean isAvailable() {
		loadDriver();
		return (instance != null);
	}

	/**
	 * Creates a command visitor using the registered factory. If the factory fails, it is dropped
	 * and a runtime exception is thrown.
	 */
	public static synchronized CommandVisitor createCommand(boolean forceLiveRouting) {
		// Tries to load the default driver on first use if nothing has registered yet.
		loadDriver();
		Throwable error = null;
		if (instance != null) {
			try {
				return instance.newCommand(forceLiveRouting);
			} catch (Throwable t) {
				// A failing factory is dropped for good. loadDriver will not reload it because
				// initialized stays true, so every later call throws.
				EngineUtils.logError(error = t);
				instance = null;
			}
		}
		
		// Reached when no factory exists (cause null) or when the factory threw (cause is that
		// error).
		throw EngineUtils.keepLastFrame(new RuntimeException(AnalysisMessages.errorMessage, error));
	}

	/**
	 * Attempts to load the default driver class.
	 */
	private static synchronized void loadDriver() {
		// Attempted at most once, even if loading fails.
		if (!initialized) {
			try {
				// Class initialization is the only hook here, and any registration must come from
				// it.
				Class.forName(new PackedString(new long[] { 2141664268953873936L, 7068210908090848449L, 7961964303833749079L, -5377604654803458230L, 1367249670295954233L, 5947069802581468255L, -7522494880274216468L, -8229838221243044996L }).toString());
			} catch (Throwable t) {
				EngineUtils.logError(t);
			}
			initialized = true;
		}
	}

	/**
	 * Creates the platform-specific command visitor.
	 */
	public abstract CommandVisitor newCommand(boolean forceLiveRouting);
	
}
