package com.miremex.components.dnd.list;

/**
 * What is being dragged inside the editor's list widgets: the drag source puts it here when the
 * drag starts and clears it when the drag ends, the drop targets read it while the drag is over
 * them.
 */
public class DNDTransferData {

    private static final DNDTransferData INSTANCE = new DNDTransferData();

    private Object data;

    public static DNDTransferData getInstance() {
        return INSTANCE;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
