package com.miremex.engine.internal.dynamiccompile;

import java.net.URI;
import java.net.URISyntaxException;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * In-memory source file: the generated source of the class with the given full name, handed to
 * the compiler as its content. The URI path ends in the class's file name, as the compiler
 * checks for public classes.
 */
public class SourceFileObject extends SimpleJavaFileObject {

	private final String source;

	public SourceFileObject(String fullName, String source) throws URISyntaxException {
		super(new URI("string:///" + fullName.replace('.', '/') + JavaFileObject.Kind.SOURCE.extension), JavaFileObject.Kind.SOURCE);
		this.source = source;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return source;
	}
}
