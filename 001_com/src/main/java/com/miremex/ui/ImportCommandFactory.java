package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

/**
 * The import of database tables into a model, as the import action and the new agent wizard make
 * it: the model's import context.
 */
public class ImportCommandFactory extends DatabaseImportContext {

    public ImportCommandFactory(Model model) {
        super(model);
    }
}
