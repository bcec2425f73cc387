/*
 * Parses a Vensim model file inside a progress-reporting runnable. The constructor creates the
 * loader, run parses the file through it, and callers read the parsed result from getLoader once
 * run has finished.
 */
package com.miremex.actions.model;

import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.mdl.MDLLoader;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class MDLParseJob implements IRunnableWithProgress {
	private MDLLoader loader;
	private String filePath;
	
	public MDLParseJob(String filePath) {
		this.filePath = filePath;
		loader = MDLLoader.newInstance();
	}


	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			loader.parseVensimModel(filePath, monitor);
		} catch (SerializationException e) {
			// Serialization failures are wrapped so the runner can report them, and the monitor is
			// marked done even when parsing fails.
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}


	public MDLLoader getLoader() {
		return loader;
	}
}
