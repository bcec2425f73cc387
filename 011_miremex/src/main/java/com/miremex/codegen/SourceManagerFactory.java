package com.miremex.codegen;

import com.miremex.objectmodel.elements.Model;

/**
 * SourceManagerFactory creates source managers which manage the sources of the model passed.
 * 
 */
public class SourceManagerFactory implements ISourceManagerFactory {
	/** Passed to each created source manager. */
	private final long sourceId;

	/**
	 * Constructor
	 * 
	 * @param id the value passed to each created source manager
	 */
	public SourceManagerFactory(long id) {
		this.sourceId = id;
	}

	@Override
	public ISourceManager newSourceManager(Model model) {
		// Every manager made by this factory gets the same sourceId that was given to the
		// constructor.
		return new SourceManager(model, sourceId);
	}
}
