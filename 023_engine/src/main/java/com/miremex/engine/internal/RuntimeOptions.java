package com.miremex.engine.internal;

/**
 * The run-time options word of an engine: an encoded number that the generated experiment
 * passes to the engine. The flags are the word decoded with the fixed mask. The licence level,
 * features, key, count, mode and platform come only from a licence, which this build does not
 * carry: they are always 0.
 */
public class RuntimeOptions extends Number {

	private static final long serialVersionUID = 4190312398527468351L;

	/**
	 * The mask the word is encoded with.
	 */
	private static final int MASK = 0x68435;

	private final int value;

	public RuntimeOptions(int value) {
		this.value = value;
	}

	/**
	 * The encoded word of the default options: no flags.
	 */
	public static int defaultValue() {
		return MASK;
	}

	public int getFlags() {
		return value ^ MASK;
	}

	public int getLevel() {
		return 0;
	}

	public int getFeatures() {
		return 0;
	}

	public int getExtraFlags() {
		return 0;
	}

	public int getKey() {
		return 0;
	}

	public int getCount() {
		return 0;
	}

	public int getMode() {
		return 0;
	}

	public int getPlatform() {
		return 0;
	}

	@Override
	public int intValue() {
		return value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}
}
