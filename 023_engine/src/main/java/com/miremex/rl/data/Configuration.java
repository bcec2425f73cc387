package com.miremex.rl.data;

import java.io.Serializable;

/**
 * Base of the configuration of an episode (a run) of a reinforcement-learning experiment; the
 * generated experiment adds one public field per value.
 */
public abstract class Configuration implements Serializable {
	private static final long serialVersionUID = 1L;
}
