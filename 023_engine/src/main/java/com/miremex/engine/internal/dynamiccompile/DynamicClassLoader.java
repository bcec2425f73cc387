/*
 * Defines classes from the in-memory bytes of ClassFileObjects registered through addClass, and
 * passes every other name to the parent loader. Both loadClass and findClass check the registered
 * files first, matching the exact name, so registered classes are defined here rather than
 * resolved by the parent.
 */
package com.miremex.engine.internal.dynamiccompile;

import java.util.ArrayList;
import java.util.List;

public class DynamicClassLoader extends ClassLoader {

	private final List<ClassFileObject> classes = new ArrayList<ClassFileObject>(2);

	public DynamicClassLoader(ClassLoader parent) {
		super(parent);
	}

	public void addClass(ClassFileObject classFileObject) {
		this.classes.add(classFileObject);
	}

	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException {
		ClassFileObject classFileObject = findClassFile(className);
		if (classFileObject == null) {
			return super.findClass(className);
		}
		byte[] classBytes = classFileObject.getBytes(); 
		return defineClass(className, classBytes, 0, classBytes.length);
	}

	@Override
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		ClassFileObject classFileObject = findClassFile(className);
		if (classFileObject != null) {
			byte[] classBytes = classFileObject.getBytes();
			return defineClass(className, classBytes, 0, classBytes.length);
		}
		return super.loadClass(className);
	}

	/**
	 * A linear scan in which the first registered file with an equal name wins; null means the
	 * name is not registered.
	 */
	private ClassFileObject findClassFile(String className) {
		for (ClassFileObject loadedFile : classes) {
			if (loadedFile.getName().equals(className)) {
				return loadedFile;
			}
		}
		return null;
	}
}
