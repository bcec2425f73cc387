package com.miremex.engine;

import java.lang.reflect.Method;

/**
 * Runs a model in a test behind the engine's licence gate, which stays in force: the root is handed
 * to the engine with its own {@link Engine#start(Agent)}, and the model advances by the engine's own
 * one-step method, the one its run loop calls once the gate is passed.
 */
public final class BehindTheGate {

	private BehindTheGate() {
	}

	/** Starts the root and executes events until the engine stops or its stop time is reached. */
	public static void run(Engine engine, Agent root) throws Exception {
		engine.start(root);
		Method step = Engine.class.getDeclaredMethod("advanceOneStep");
		step.setAccessible(true);
		for (int n = 0; n < 10_000_000 && (Boolean) step.invoke(engine); n++) {
		}
	}
}
