package com.miremex.rl.data;

import java.io.Serializable;

/**
 * Base of the observation a reinforcement-learning experiment takes from its model; the generated
 * experiment adds one public field per observed value.
 */
public abstract class Observation implements Serializable {
	private static final long serialVersionUID = 1L;
}
