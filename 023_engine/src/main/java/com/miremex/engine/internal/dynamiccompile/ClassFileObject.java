/*
 * Holds one compiled class's bytecode in memory. The compiler writes into the stream returned by
 * openOutputStream, and getBytes reads it back unless setBytes has stored other bytes.
 */
package com.miremex.engine.internal.dynamiccompile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

public class ClassFileObject extends SimpleJavaFileObject {

	private ByteArrayOutputStream output = new ByteArrayOutputStream();
	private String className;
	private byte[] bytes;

	public ClassFileObject(String className) throws URISyntaxException {
		super(new URI(className), JavaFileObject.Kind.CLASS);
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return output;
	}

	/**
	 * Bytes given to setBytes take precedence; otherwise a new copy of what the compiler wrote is
	 * returned.
	 */
	public byte[] getBytes() {
		if (bytes != null) {
			return bytes;
		}
		return output.toByteArray();
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
