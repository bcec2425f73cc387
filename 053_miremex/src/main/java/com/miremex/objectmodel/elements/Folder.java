package com.miremex.objectmodel.elements;

/**
 * A folder of the model tree under the model: it gathers elements that name it as their folder
 * ({@link IFolderElement}); they stay children of the model.
 */
public class Folder extends AbstractModelElement {
}
