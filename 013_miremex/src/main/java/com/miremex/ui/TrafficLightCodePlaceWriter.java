/*
 * Writes a traffic light's code places with CodePlaceWriter's behaviour unchanged; only the
 * constructor is declared.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

/**
 * The code places of a traffic light's generated class.
 */
public class TrafficLightCodePlaceWriter extends CodePlaceWriter {

	/**
	 * Takes a list of exactly ICodePlace, narrower than the base's List<? super ICodePlace>.
	 */
	public TrafficLightCodePlaceWriter(CodeGeneratorBase generator, StringBuffer buffer, List<ICodePlace> places,
			IModelGenerationContext context, OMModel model) {
		super(generator, buffer, places, context, model);
	}
}
