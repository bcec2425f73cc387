package com.miremex.engine;

/**
 * To whom a message sent by an agent is delivered.
 */
public enum MessageDeliveryType {
	/** All agents of the environment. */
	ALL,
	/** All agents connected to the sender. */
	ALL_CONNECTED,
	/** All neighbors of the sender in discrete space. */
	ALL_NEIGHBORS,
	/** A random agent of the environment. */
	RANDOM,
	/** A random agent connected to the sender. */
	RANDOM_CONNECTED,
	/** A random neighbor of the sender in discrete space. */
	RANDOM_NEIGHBOR
}
