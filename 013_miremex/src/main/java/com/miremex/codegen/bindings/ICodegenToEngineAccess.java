/*
 * Lets code generation test one class name against a base class name.
 */
package com.miremex.codegen.bindings;

public interface ICodegenToEngineAccess {

	boolean isClassInstanceOf(String className, String baseClassName);

}
