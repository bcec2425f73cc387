package com.miremex.codegen.bindings;

/**
 * Answers subtype checks between engine classes given by name, with the engine classes the code
 * generator is loaded with.
 */
public class CodegenToEngineAccess implements ICodegenToEngineAccess {

	/**
	 * @return whether the class is the base class or extends or implements it; false when either
	 *         can't be found
	 */
	@Override
	public boolean isClassInstanceOf(String className, String baseClassName) {
		ClassLoader loader = CodegenToEngineAccess.class.getClassLoader();
		try {
			return Class.forName(baseClassName, false, loader).isAssignableFrom(Class.forName(className, false, loader));
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
