/*
 * Checked exception that carries the LData record involved in a failure, along with the usual
 * message and cause.
 */
package com.miremex.ui;

import com.xj.miremex.application.LData;

public class LDataException extends Exception {
    private LData data;
    private String message;
    
    public LDataException(LData data) {
        super();
        setData(data);
    }

    public LDataException(LData data, String message) {
        super(message);
        setData(data);
    }

    public LDataException(LData data, Throwable cause) {
        super(cause);
        setData(data);
    }

    public LDataException(LData data, String message, Throwable cause) {
        super(message, cause);
        setData(data);
    }


    /**
     * Only this constructor fills the separate message field read by getMessageText(); it leaves
     * getMessage() and getData() null, while the other constructors leave getMessageText() null.
     */
    public LDataException(String message) {
        super();
        this.message = message;
    }

    protected void setData(LData data) {
        this.data = data;
    }
    
    public LData getData() {
        return data;
    }

    public String getMessageText() {
        return message;
    }
}
