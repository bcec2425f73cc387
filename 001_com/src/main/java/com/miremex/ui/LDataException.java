/*
 * Checked exception that carries an LData value; each constructor forwards message and cause to
 * Exception, then stores the value through the overridable setData, and getData returns it.
 */
package com.miremex.ui;

import com.xj.miremex.application.LData;

public class LDataException extends Exception
{
    LData data;
    
    public LDataException(LData d)
    {
        super();
        setData(d);
    }
    
    public LDataException(LData d, String message)
    {
        super(message);
        setData(d);
    }
    
    public LDataException(LData d, Throwable cause)
    {
        super(cause);
        setData(d);
    }
    
    public LDataException(LData d, String message, Throwable cause)
    {
        super(message, cause);
        setData(d);
    }
    
    protected void setData(LData d)
    {
        data = d;
    }
    
    public LData getData()
    {
        return data;
    }
}
