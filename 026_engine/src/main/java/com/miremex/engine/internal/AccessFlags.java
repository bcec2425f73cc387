/*
 * Turns a numeric id into a cleaned-up set of flag bits. The constructor XORs the id with
 * MAGIC_NUMBER and keeps at most one of the mode flags grouped in FLAG_33326. It then lets FLAG_1
 * win over FLAG_4096 and drops FLAG_262144 unless FLAG_4 or FLAG_8 survived. The Number methods
 * and toString expose only the raw id, while the get methods return masked views of the derived
 * flags.
 */
package com.miremex.engine.internal;

public final class AccessFlags extends Number
{

    private static final long serialVersionUID = 8345962009736559013L;
    public static final int MAGIC_NUMBER = 427061;
    @Deprecated
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    @Deprecated
    public static final int FLAG_8 = 8;
    @Deprecated
    public static final int FLAG_1 = 1;
    @Deprecated
    public static final int FLAG_512 = 512;
    public static final int FLAG_32 = 32;
    @Deprecated
    public static final int FLAG_4096 = 4096;
    @Deprecated
    public static final int FLAG_4097 = 4097;
    public static final int FLAG_256 = 256;
    public static final int FLAG_32768 = 32768;
    /**
     * Union of the mode flags 32768, 512, 32, 8, 4 and 2.
     */
    public static final int FLAG_33326 = 33326;
    public static final long FLAG_262144 = 262144L;
    public static final int FLAG_1073741824 = 1073741824;
    private final int id;
    /**
     * Transient, so only id is serialized; a deserialized instance keeps the default 0 here.
     */
    private final transient int flags;

    public AccessFlags(Number id)
    {
        this.id = id.intValue();
        int mask = this.id ^ MAGIC_NUMBER;
        // the first mode flag found clears all the other mode flags
        if ((mask & FLAG_512) == FLAG_512)
        {
            // Clears every other mode flag and leaves non-mode bits alone; e.g. mask 514 (512|2)
            // becomes 512.
            mask = mask & (~(FLAG_33326 & ~FLAG_512));
        }
        else if ((mask & FLAG_32768) == FLAG_32768)
        {
            mask = mask & (~(FLAG_33326 & ~FLAG_32768));
        }
        else if ((mask & FLAG_2) == FLAG_2)
        {
            mask = mask & (~(FLAG_33326 & ~FLAG_2));
        }
        else if ((mask & FLAG_4) == FLAG_4)
        {
            mask = mask & (~(FLAG_33326 & ~FLAG_4));
        }
        else if ((mask & FLAG_8) == FLAG_8)
        {
            mask = mask & (~(FLAG_33326 & ~FLAG_8));
        }
        else if ((mask & FLAG_32) == FLAG_32)
        {
            mask = mask & (~(FLAG_33326 & ~FLAG_32));
        }
        else
        {
            // Reached only with no mode flag set, so FLAG_32 is already zero here and at most
            // FLAG_1 survives.
            mask = mask & (FLAG_32 | FLAG_1);
        }

        // FLAG_1 takes precedence: with both 1 and 4096 set, only 1 remains.
        if ((mask & FLAG_1) == FLAG_1)
        {
            mask = mask & (~FLAG_4096);
        }
        else if ((mask & FLAG_4096) == FLAG_4096)
        {
            mask = mask & (~FLAG_1);
        }
        if ((mask & (FLAG_8 | FLAG_4)) == 0)
        {
            // The mask is widened to long for the AND and cast back; FLAG_262144 fits in an int,
            // so no other bit is lost.
            mask = (int)(mask & (~FLAG_262144));
        }
        this.flags = mask;
    }

    @Override
    public final double doubleValue()
    {
        return id;
    }

    @Override
    public final float floatValue()
    {
        return id;
    }

    @Override
    public final int intValue()
    {
        return id;
    }

    @Override
    public final long longValue()
    {
        return id;
    }

    public static int getDefaultMask()
    {
        return 1074168886;
    }
    
    public final int getMaskedFlags()
    {
        return flags & FLAG_33326;
    }
    
    public final int getExtendedFlags()
    {
        return flags & FLAG_4097;
    }
    
    public final int getFlags()
    {
        return flags;
    }
    
    public final int getStandardFlag()
    {
        return (int)(flags & FLAG_4);
    }
    
    @Override
    public String toString() {
        return String.valueOf(intValue());
    }
    
}
