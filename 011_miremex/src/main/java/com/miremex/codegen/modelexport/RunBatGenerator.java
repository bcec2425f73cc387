/*
 * Produces run-script text by creating a RunScriptGenerator with the file type's line separator
 * and passing it the four arguments unchanged.
 */
package com.miremex.codegen.modelexport;

import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.RunScriptGenerator;

/**
 * Implements {@link IRunBatGenerator} by delegating to {@link RunScriptGenerator}.
 * 
 */
public class RunBatGenerator implements IRunBatGenerator {

	@Override
	public String generate(ExportType scriptType, FileType fileType, ExportConstants.ExportModeItem info,
			IExperiment experiment) {
		// A generator is created per call, so each script gets its own type's separator, e.g. \r\n
		// for WINDOWS_BAT.
		return RunScriptGenerator.create(fileType.getLineSeparator()).generate(scriptType, fileType, info, experiment);
	}
}
