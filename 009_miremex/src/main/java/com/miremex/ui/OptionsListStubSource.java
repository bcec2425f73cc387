package com.miremex.ui;

import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.util.function.Function;

/**
 * Stub creator for Options Lists Element
 */
public class OptionsListStubSource implements StubProvider<OMOptionsList> {
	@Override
	public CodeWriter<OMOptionsList> createGenerator() {
		// Appends the shared formatter's output as is; the default filter accepts every element.
		return new FilteredStubWriter<OMOptionsList>(nameFunction);
	}
	// the formatter instance is created once and shared
	private static final Function<OMOptionsList, String> nameFunction = new OptionsListEnumGenerator()::generateEnumSource;		
}
