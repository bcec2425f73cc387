package com.miremex.rl.data;

import java.io.Serializable;

/**
 * Base of the action a learning agent gives the model; the generated experiment adds one public
 * field per value.
 */
public abstract class Action implements Serializable {
	private static final long serialVersionUID = 1L;
}
