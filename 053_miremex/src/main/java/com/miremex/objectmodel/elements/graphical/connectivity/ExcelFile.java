package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An Excel file the model reads and writes.
 */
public class ExcelFile extends AbstractGraphicalElement implements OMExcelFile {
    private String fileName;
    private boolean loadOnStartup;
    private boolean saveOnDispose;
    private boolean saveInSnapshot;
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    /** @return whether the file is read when the model starts */
    public boolean isLoadOnStartup() { return loadOnStartup; }
    public void setLoadOnStartup(boolean loadOnStartup) { this.loadOnStartup = loadOnStartup; }
    /** @return whether the file is written when the model is destroyed */
    public boolean isSaveOnDispose() { return saveOnDispose; }
    public void setSaveOnDispose(boolean saveOnDispose) { this.saveOnDispose = saveOnDispose; }
    public boolean isSaveInSnapshot() { return saveInSnapshot; }
    public void setSaveInSnapshot(boolean saveInSnapshot) { this.saveInSnapshot = saveInSnapshot; }
}
