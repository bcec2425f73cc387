/*
 * Writes the stub for a text file as the shared engine class description from CodegenHelpers
 * alone, adding nothing of its own.
 */
package com.miremex.ui;

import static com.miremex.ui.CodegenHelpers.engineClassDescriptor;

import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;

/**
 * Template for generating text file stub source.
 */
public class TextFileStubSource implements StubProvider<OMTextFile> {
	@Override
	public CodeWriter<OMTextFile> createGenerator() {
		return engineClassDescriptor();
	}
}
