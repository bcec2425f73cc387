/*
 * Records code places exactly as CodePlaceWriter does; the constructor only passes its arguments
 * on.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

/**
 * The code places of a run configuration's generated class.
 */
public class ModelPreambleWriter extends CodePlaceWriter {

	public ModelPreambleWriter(CodeGeneratorBase generator, StringBuffer buffer, List<ICodePlace> places,
			IModelGenerationContext context, OMModel model) {
		// Of these, the base keeps just the buffer, the place list and the generator's line
		// separator.
		super(generator, buffer, places, context, model);
	}
}
