package com.miremex.codegen;

import com.miremex.objectmodel.elements.JavaClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates the Java sources of one model into its Eclipse project.
 */
public interface ISourceManager {

	/**
	 * The mode flags handed to the generators with every source they write.
	 */
	void setMode(long mode);

	/**
	 * Generates the sources of every agent type, experiment, options list and Java class of the
	 * model. The monitor may be null.
	 */
	void generateAllSources(IProgressMonitor monitor);

	void generateJavaClassSource(JavaClass javaClass);

	IProject getEclipseProject();

	/**
	 * The file the source of the class is generated into, in its package folder under the source
	 * folder (it may not exist yet).
	 */
	IFile getSourceFile(String className);

	/**
	 * The folder the compiled classes of the project go to.
	 */
	IFolder getOutputFolder();
}
