package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.CodePlaceFactory;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

/**
 * Records where the code of an element's property stands in a generated source: the text written
 * into the buffer between beginPlace and endPlace becomes a code place of that element and
 * property, with its offset and length in the buffer.
 */
public class CodePlaceWriter {

	private final StringBuffer buffer;
	private final List<ICodePlace> places;

	private OMAbstractModelElement element;
	private String propertyName;
	private int start;

	public CodePlaceWriter(CodeGeneratorBase generator, StringBuffer buffer, List<ICodePlace> places,
			IModelGenerationContext context, OMModel model) {
		this.buffer = buffer;
		this.places = places;
	}

	public void beginPlace(OMAbstractModelElement element, String propertyName) {
		this.element = element;
		this.propertyName = propertyName;
		this.start = buffer.length();
	}

	public void endPlace() {
		places.add(CodePlaceFactory.newCodePlace(element, propertyName, start, buffer.length() - start));
	}
}
