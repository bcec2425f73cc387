/*
 * Sends compiler output to class files registered in memory beforehand, and gives the compiler a
 * class loader that already knows them. Each ClassFileObject passed to the constructor is
 * registered both here and in the loader, so bytes the compiler writes become loadable without
 * touching disk. Output for a class name not registered beforehand gets null.
 */
package com.miremex.engine.internal.dynamiccompile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

public class ClassOutputFileManager extends ForwardingJavaFileManager<JavaFileManager> {
	
	private final List<ClassFileObject> generatedClasses;

	private final DynamicClassLoader loader;
	
	protected ClassOutputFileManager(JavaFileManager fileManager, DynamicClassLoader loader, ClassFileObject ... classFileObjects) {
		super(fileManager);
		this.loader = loader;
		generatedClasses = new ArrayList<ClassFileObject>(classFileObjects.length);
		for (ClassFileObject clo : classFileObjects) {
			registerClass(clo);
		}
	}

	@Override
	public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) throws IOException {
		return findByClassName(className);
	}

	@Override
	public ClassLoader getClassLoader(Location location) {
		return loader;
	}
	
	private ClassFileObject findByClassName(String className) {
		// The compiler may pass slash-separated names; converting slashes to dots makes them
		// comparable with the dotted names the file objects were created with.
		className = className.replace('/', '.');
		for (ClassFileObject fileObject : generatedClasses) {
			if (fileObject.getName().equals(className)) {
				return fileObject;
			}
		}
		return null;
	}
	
	private void registerClass(ClassFileObject classFileObject) {
		loader.addClass(classFileObject);
		generatedClasses.add(classFileObject);
	}

}
