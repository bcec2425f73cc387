/*
 * Wraps the int value of another Number, returns it from every value accessor and from toString,
 * and derives a flags word from it. The constructor XORs the value with SEED and then clears bits,
 * so each of the three masked getters returns at most one set bit. Because flags is transient and
 * the constructor does not run during deserialization, a deserialized instance holds 0 in flags.
 */
package com.miremex.engine.internal;

public final class PackedNumber extends Number {
	private static final long serialVersionUID = 8345962009736559013L;
	private static int SEED = 0x68435;
	private static int FLAG_2 = 2;
	private static int FLAG_4 = 4;
	private static int FLAG_8 = 8;
	private static int FLAG_1 = 1;
	private static int FLAG_512 = 0x200;
	private static int FLAG_4096 = 0x1000;
	private static int FLAG_4097 = 0x1001;
	private static int FLAG_256 = 0x100;
	private static int FLAG_32768 = 0x8000;
	private static int FLAG_33294 = 0x820e;
	private static long FLAG_262144 = 0x40000L;
	private static int FLAG_1073741824 = 0x40000000;
		
	private final transient int flags;
	private final int value;

	public PackedNumber(Number value) {
		this.value = value.intValue();
		int flags = this.value ^ SEED;
		// Of bits 0x200, 0x8000, 0x2, 0x4 and 0x8, the first one set in that order survives and
		// the other four are cleared; if none is set, every bit except 0x1 is cleared. Example:
		// with 0x200 and 0x4 set, 0x4 is cleared and getEncodingFlags returns 0.
		if ((flags & FLAG_512) == FLAG_512) {
			flags = flags & ~(FLAG_32768 | FLAG_8 | FLAG_4 | FLAG_2);
		} else if ((flags & FLAG_32768) == FLAG_32768) {
			flags = flags & ~(FLAG_512 | FLAG_8 | FLAG_4 | FLAG_2);
		} else if ((flags & FLAG_2) == FLAG_2) {
			flags = flags & ~(FLAG_32768 | FLAG_512 | FLAG_8 | FLAG_4);
		} else if ((flags & FLAG_4) == FLAG_4) {
			flags = flags & ~(FLAG_32768 | FLAG_512 | FLAG_8 | FLAG_2);
		} else if ((flags & FLAG_8) == FLAG_8) {			
			flags = flags & ~(FLAG_32768 | FLAG_512 | FLAG_4 | FLAG_2);
		} else {
			flags = flags & (FLAG_2 | FLAG_1);
		}
		// Bits 0x1 and 0x1000 are then made exclusive, with 0x1 kept when both are set.
		if ((flags & FLAG_1) == FLAG_1) {
			flags = flags & ~FLAG_4096;
		} else if ((flags & FLAG_4096) == FLAG_4096) {
			flags = flags & ~FLAG_1;
		}		
		if ((flags & (FLAG_8 | FLAG_4)) == 0) {
			flags = (int) (flags & ~(FLAG_262144)); 
		}		
		this.flags = flags;		
	}
		
	public final double doubleValue() {
		return value;
	}
	
	public final float floatValue() {
		return value;
	}
	
	public final int intValue() {
		return value;
	}
	
	public final long longValue() {
		return value;
	}
	
	public static int getCode() {
		return 1074168886;
	}
	
	public final int getPrimaryFlags() {
		return flags & FLAG_33294; 
	}
	
	public final int getSecondaryFlags() {
		return flags & FLAG_4097;
	}
	
	public final int getFlags() {
		return flags;
	}
	
	public final int getEncodingFlags() {
		return flags & (FLAG_8 | FLAG_4);
	}
	
	public final String toString() {
		return String.valueOf(intValue());
	}
}
