package com.miremex.codegen;

import com.miremex.objectmodel.elements.Model;

/**
 * Creates the source manager of a model when the model is initialized.
 */
public interface ISourceManagerFactory {

	ISourceManager newSourceManager(Model model);
}
