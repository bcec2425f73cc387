/*
 * Builds a base class and a subclass of it with the class wizard's factory and an interface with
 * the interface wizard. It checks their types, then compiles the three texts together in one javac
 * run.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;

/** The Java class and interface the new-class and new-interface wizards make compile together. */
class JavaClassWizardTest {

	@Test
	void aNewClassExtendingAnotherAndAnInterfaceCompile() {
		// Order is compiled in the same run as RushOrder, so the superclass name resolves.
		JavaClass base = JavaClassWizard.createJavaClass("Order", "", false);
		JavaClass order = JavaClassWizard.createJavaClass("RushOrder", "Order", true);
		JavaClass priced = JavaInterfaceWizard.createJavaInterface("Priced");
		assertEquals(JavaTypeEnum.JAVA_CLASS, order.getType());
		assertEquals(JavaTypeEnum.JAVA_INTERFACE, priced.getType());

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		List<JavaFileObject> sources = List.of(source(base), source(order), source(priced));
		// Class files go to the system temporary directory; with no listener, diagnostics go to
		// javac's default output, and call is true only if every source compiled.
		assertTrue(javac.getTask(null, null, null, List.of("-d", System.getProperty("java.io.tmpdir")), null, sources).call());
	}

	private static JavaFileObject source(JavaClass c) {
		// The URI file name is taken from the class name because javac expects a public top-level
		// type in a file of the same name.
		return new SimpleJavaFileObject(URI.create("string:///" + c.getName() + ".java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return c.getText();
			}
		};
	}
}
