/*
 * Supplies default hooks that write nothing or return null, and a helper that wraps text in double
 * quotes.
 */
package com.miremex.engine.internal;

public class BaseExporter
{
    protected void exportFlag( ValueWriter writer, boolean value )
    {
    };

    protected String exportValue( TextSource textSource ) throws Exception
    {
        return null;
    };

    protected static String quote( String value )
    {
        return new StringBuilder().append( '"' ).append( value ).append( '"' ).toString();
    }

}
