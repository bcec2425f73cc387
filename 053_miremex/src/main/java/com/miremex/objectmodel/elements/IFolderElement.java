package com.miremex.objectmodel.elements;

/**
 * A model element the user can put into a folder of the model tree (property "FOLDER").
 */
public interface IFolderElement {

    Folder getFolder();

    void setFolder(Folder folder);
}
