package com.miremex.completionstub;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

/**
 * Generates completion stubs from specified model.
 */
public interface CompletionStubGenerator {
	/**
	 * Generates completion stubs for provided model.
	 *
	 * @param model model to generate completion stub for
	 * @return list of generated completion stub files
	 */
	List<CompletionStubFile> generateFiles(OMModel model);
	/**
	 * Invalidates cache for provided model element.
	 *
	 * @param element model element to invalidate cache for
	 */
	void invalidateElementCache(OMAbstractModelElement element);
	/**
	 * Invalidates whole cache.
	 */
	void invalidateWholeCache();
}
