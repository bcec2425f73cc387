/*
 * Wraps an integer, keeping the raw value for the Number conversions and toString. At construction
 * it also derives a second, decoded set of flags: the value is XORed with CODE, at most one of six
 * mutually exclusive flags is kept, at most one of bits 1 and 4096 is kept, and bit 0x40000 is
 * dropped unless bit 4 or 8 remains. The accessors flags, maskedFlags and bit4 read only that
 * decoded set.
 */
package com.miremex.engine.internal;

/**
 * 
 * Represents an integer bit mask.
 * 
 *
 */
public final class BitFlags extends Number
{
	private static final long serialVersionUID=8345962009736559013L;
	public static final int CODE=0x00068435;
	
	@Deprecated
	public static final int LEGACY_FLAG_2=2;
	
	public static final int FLAG_4=4;
	
	@Deprecated
	public static final int LEGACY_FLAG_8=8;
	
	@Deprecated
	public static final int LEGACY_FLAG_1=1;
	
	@Deprecated
	public static final int LEGACY_FLAG_512=0x200;
	
	public static final int FLAG_32=0x20;
	
	public static final int FLAG_4096=0x1000;
	
	public static final long FLAG_128=0x80;
	
	public static final int FLAG_256=0x100;
	
	public static final int FLAG_32768=0x8000;
	
	public static final int FLAG_33326=0x822E;
	
	public static final long FLAG_262144=0x40000L;
	
	public static final int FLAG_1073741824=0x40000000;

	/**
	 * Decoded flags, computed once in the constructor; the raw input is held separately in value.
	 */
	private final transient int maskedBits;
	
	public BitFlags(Number flags) {
		value=flags.intValue();
		
		int m=value^CODE;
		
		// Of the mutually exclusive flags only the first one found is kept
		final int mask;
		// Priority order is 512, 32768, 2, 4, 8, then 32. Example: decoded bits 0x206 match 512
		// first, so bits 4 and 2 are cleared and 0x200 remains.
		if ((m&LEGACY_FLAG_512)==LEGACY_FLAG_512)
			mask=~(FLAG_32768|FLAG_32|LEGACY_FLAG_8|FLAG_4|LEGACY_FLAG_2);
		else if ((m & FLAG_32768) == FLAG_32768)
			mask=~(LEGACY_FLAG_512|FLAG_32|LEGACY_FLAG_8|FLAG_4|LEGACY_FLAG_2);
		else if ((m & LEGACY_FLAG_2) == LEGACY_FLAG_2)
			mask=~(FLAG_32768|LEGACY_FLAG_512|FLAG_32|LEGACY_FLAG_8|FLAG_4);
		else if ((m&FLAG_4)==FLAG_4)
			mask=~(FLAG_32768|LEGACY_FLAG_512|FLAG_32|LEGACY_FLAG_8|LEGACY_FLAG_2);
		else if ((m&LEGACY_FLAG_8)==LEGACY_FLAG_8)
			mask=~(FLAG_32768|LEGACY_FLAG_512|FLAG_32|FLAG_4|LEGACY_FLAG_2);
		else if ((m&FLAG_32)==FLAG_32)
			mask=~(FLAG_32768|LEGACY_FLAG_512|LEGACY_FLAG_8|FLAG_4|LEGACY_FLAG_2);
		else
			mask=FLAG_32|LEGACY_FLAG_1;
		
		// When none of the six flags is set, the mask keeps only bits 32 and 1, and bit 32 is
		// known to be clear here, so at most bit 1 survives.
		m&=mask;
		// Bits 1 and 4096 also exclude each other, and bit 1 wins when both are set.
		if ((m & LEGACY_FLAG_1) == LEGACY_FLAG_1)
			m&=~FLAG_4096;
		else if ((m & FLAG_4096) == FLAG_4096)
			m&=~LEGACY_FLAG_1;
			
		// FLAG_262144 is a long, so this expression is computed as a long and cast back. With
		// 0x200 from the example, neither bit 4 nor bit 8 is set, so bit 0x40000 is cleared.
		maskedBits=(m & (FLAG_4|LEGACY_FLAG_8)) == 0L ? (int)(m & ~FLAG_262144) : m;
	}
	
	/**
	 * Returns the fixed signature value.
	 */
	public static int signature(){
		return 1074168886;
	}
	
	private final int value;
	@Override
	public final double doubleValue() {
		return value;
	}
	@Override
	public final float floatValue() {
		return value;
	}
	@Override
	public final int intValue() {
		return value;
	}
	@Override
	public final long longValue() {
		return value;
	}
	
	/**
	 * Gets the decoded flags restricted to {@link #FLAG_33326}.
	 */
	public final int maskedFlags(){
		return maskedBits & FLAG_33326;
	}

	/**
	 * Gets all decoded flags.
	 */
	public final int flags(){
		return maskedBits;
	}
	
	/**
	 * Gets the {@link #FLAG_4} bit of the decoded flags.
	 */
	public final int bit4(){
		return maskedBits & FLAG_4;
	}
	
	/**
	 * Gets <code>String.valueOf(intValue())</code>
	 */
	@Override
	public String toString(){
		return String.valueOf(intValue());
	}
}
