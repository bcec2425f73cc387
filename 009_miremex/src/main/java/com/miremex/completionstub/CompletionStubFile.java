package com.miremex.completionstub;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

/**
 * Provides completion stub file structure and metadata.
 */
public interface CompletionStubFile {
	/**
	 * Returns restored model element hierarchy root for this file.
	 *
	 * @return restored model element hierarchy root for this file
	 */
	OMAbstractModelElement getCodeContainerElement();
	/**
	 * Returns path in destination sources directory of provided generated stub file.
	 *
	 * @return path in destination sources directory of provided generated stub file
	 */
	String getJavaFilePath();
	/**
	 * Returns code of provided generated stub file.
	 *
	 * @return code of provided generated stub file
	 */
	String getCode();
	/**
	 * Returns list of code places for provided generated stub file.
	 *
	 * @return list of places for provided generated stub file
	 */
	@Deprecated
	List<ICodePlace> getCodePlaces();
}
