/*
 * A concrete curve of markup segments that raises plain RuntimeExceptions, built from either a
 * plain or a formatted message, and leaves recalculation and freezing empty; initialize simply
 * defers to the base class.
 */
package com.miremex.engine.markup;

public class Curve<T extends AbstractMarkupSegment> extends AbstractCurve<T>
{
    private static final long serialVersionUID = -5906910948330977244L;

    @Override
    RuntimeException createException(String message)
    {
        return new RuntimeException(message);
    }

    @Override
    RuntimeException createException(String formatStr, Object...args)
    {
        return new RuntimeException(String.format(formatStr, args));
    }

    @Override
    void recalculate()
    {

    }

    @Override
    // NO_API
    void freeze()
    {

    }

    /** @undocumented */
    //NO_API
    @Override
    public void initialize()
    {
        super.initialize();
    }
}
