package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A text file.
 */
public class TextFile extends AbstractGraphicalElement implements OMTextFile {
    private TextFileTypeEnum type = TextFileTypeEnum.FILE;
    private FileModeEnum mode = FileModeEnum.READ;
    private String fileName;
    private String url;
    private String charsetName;
    private String separators;
    public TextFileTypeEnum getType() { return type; }
    public void setType(TextFileTypeEnum type) { this.type = type; }
    public FileModeEnum getMode() { return mode; }
    public void setMode(FileModeEnum mode) { this.mode = mode; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    /** @return the name of the file's character set, or null for the default one */
    public String getCharsetName() { return charsetName; }
    public void setCharsetName(String charsetName) { this.charsetName = charsetName; }
    /** @return the characters separating the values of a line */
    public String getSeparators() { return separators; }
    public void setSeparators(String separators) { this.separators = separators; }
}
