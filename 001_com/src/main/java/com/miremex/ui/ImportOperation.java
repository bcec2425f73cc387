package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.imports.mdl.MDLLoader;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The new-model wizard of an imported system-dynamics (Vensim) file: the user names the model and
 * its folder, and the model is made from the file the loader has parsed.
 */
public class ImportOperation extends NewModelWizard2 {

	private final MDLLoader loader;

	private final String filePath;

	public ImportOperation(MDLLoader loader, MiremexWorkspace workspace, String filePath, String modelName) {
		super(workspace, modelName);
		this.loader = loader;
		this.filePath = filePath;
	}

	/** The model converted from the parsed file, named after the model file the user chose. */
	@Override
	protected Model createModel() {
		String modelFile = new File(getModelPath(), getModelName2() + ".alp").getPath(); //$NON-NLS-1$
		return (Model) loader.createMireMexModel(modelFile, filePath, new NullProgressMonitor());
	}
}
