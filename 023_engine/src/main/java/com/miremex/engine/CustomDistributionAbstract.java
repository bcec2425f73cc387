package com.miremex.engine;

import java.io.Serializable;
import java.util.Random;

/**
 * Base of the custom distributions a model declares (continuous, discrete, of options): draws a
 * value with the given random number generator, or with the one set on it.
 */
public abstract class CustomDistributionAbstract<E> implements Serializable {
	private static final long serialVersionUID = 1L;

	private Random random;

	public abstract E get(Random random);

	/** Draws a value with the generator set by {@link #setRandom}. */
	public E get() {
		return get(random);
	}

	public void setRandom(Random random) {
		this.random = random;
	}
}
