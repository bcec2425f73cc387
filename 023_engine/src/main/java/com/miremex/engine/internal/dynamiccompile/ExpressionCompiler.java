/*
 * Compiles one expression into an outer class and its inner performer at runtime. compile takes
 * source from ExpressionSourceGenerator and compiles it with a shared compiler. The output goes
 * into ClassFileObject buffers through ClassOutputFileManager, and both classes are loaded through
 * a new DynamicClassLoader on each call. When the signature has a caller class, the performer's
 * bytecode is patched first, so its references to the generated outer class point at the caller
 * class.
 */
package com.miremex.engine.internal.dynamiccompile;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.eclipse.jdt.internal.compiler.tool.EclipseCompiler;

import com.miremex.engine.internal.reflection.CallSignature;
import com.miremex.engine.internal.reflection.ModelImports;

public class ExpressionCompiler {

	/**
	 * Chosen once during class initialisation, so a missing compiler makes this class fail to
	 * initialise.
	 */
	private static final JavaCompiler COMPILER = findCompiler();
	private static final StandardJavaFileManager fileManager = COMPILER.getStandardFileManager(null, null, null);
	private static final Charset CHARSET = Charset.forName("UTF8");

	private static final byte DOLLAR_SIGN = '$';

	private static final List<String> COMPILER_OPTIONS = Arrays.asList(new String[] { "-Xlint:none" , "-nowarn" });

	private final ExpressionSourceGenerator sourceGenerator;

	public ExpressionCompiler(ModelImports context) {
		sourceGenerator = new ExpressionSourceGenerator(context);
	}

	/**
	 * Prefers an Eclipse compiler found through ServiceLoader and falls back to the platform's
	 * system compiler, which is null on runtimes without one.
	 */
	private static JavaCompiler findCompiler() {
		final ServiceLoader<JavaCompiler> loader = ServiceLoader.load(JavaCompiler.class);
		for (final Iterator<JavaCompiler> iterator = loader.iterator(); iterator.hasNext();) {
			final JavaCompiler compiler = iterator.next();
			if (compiler instanceof EclipseCompiler) {
				return compiler;
			}
		}
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler != null) {
			return compiler;
		}
		throw new IllegalStateException("Java compiler not found");
	}

	public Class<?>[] compile(CallSignature signature, String expression) throws ClassNotFoundException, URISyntaxException {
		ExpressionSourceGenerator.GeneratedSource generatedSource = sourceGenerator.generate(signature, expression);

		SourceFileObject sourceFileObject = new SourceFileObject(generatedSource.getFullName(), generatedSource.getSource());
		ClassFileObject targetClassFile = new ClassFileObject(generatedSource.getFullName());
		ClassFileObject performerFile = new ClassFileObject(generatedSource.getPerformerName());

		DynamicClassLoader loader = new DynamicClassLoader(ExpressionCompiler.class.getClassLoader());
		final ClassOutputFileManager manager = new ClassOutputFileManager(fileManager, loader, targetClassFile, performerFile);

		final JavaCompiler.CompilationTask task = COMPILER.getTask(null, manager, null, COMPILER_OPTIONS, null, Arrays.asList(new SourceFileObject[] { sourceFileObject }));
		if (!Boolean.TRUE.equals(task.call())) {
			throw new IllegalStateException("Cannot compile expression: " + expression);
		}
		// Must run before the loads below, because the loader reads the performer's bytes only
		// when it defines the class.
		if (signature.getCallerClass() != null) {
			rewriteClassName(performerFile, signature, generatedSource);
		}

		return new Class[]{ loader.loadClass(generatedSource.getFullName()), loader.loadClass(generatedSource.getPerformerName()) };
	}

	private void rewriteClassName(ClassFileObject performerFile, CallSignature signature, ExpressionSourceGenerator.GeneratedSource generatedSource) {

		final String from = generatedSource.getFullName();
		final String to   = signature.getCallerClass().getName();

		byte[] fromBytes = from.replace('.', '/').getBytes(CHARSET);
		byte[] toBytes   = to.replace('.', '/').getBytes(CHARSET);

		byte[] originalBytes = performerFile.getBytes();

		ByteBuffer buffer = ByteBuffer.allocate(originalBytes.length * 2);
		int size = replaceClassReferences(originalBytes, fromBytes, toBytes, buffer);

		performerFile.setBytes(Arrays.copyOf(buffer.array(), size));
	}

	/**
	 * Copies bytes into buf, replacing each occurrence of src that is not followed by '$' with
	 * dest, and returns the count written. For example, with src com/x/Expression_0_xjal (23
	 * bytes) and dest com/x/Agent (11 bytes), each match shortens the output by 12, and the length
	 * byte before it is lowered by 12.
	 */
	private static int replaceClassReferences(byte[] bytes, byte[] src, byte[] dest, ByteBuffer buf) {
		int copied = 0; // start of the bytes not yet copied to buf
		int p = 0;      // search position
		int n = 0;      // number of bytes written to buf
		while (true) {
			int i = indexOf(bytes, p, src);
			if (i < 0) {
				int len = bytes.length - copied;
				buf.put(bytes, copied, len);
				return n + len;
			}
			// A match followed by '$' names a nested class, such as the performer itself, so it is
			// kept and the search resumes after it.
			if (bytes[i + src.length] == DOLLAR_SIGN) {
				// Skip inner classes
				p = i + src.length;
				continue;
			}
			if (i > copied) {
				int len = i - copied;
				buf.put(bytes, copied, len);
				n += len;
			}
			adjustLengthByte(buf, n, dest.length - src.length);
			buf.put(dest, 0, dest.length);
			n += dest.length;
			p = i + src.length;
			copied = p;
		}
	}

	/**
	 * Looks back up to five bytes before the name for a class-file Utf8 entry header: tag 1, a
	 * zero high length byte, then the low length byte, which gets adj added. The gap allows
	 * descriptor prefixes such as 'L' before the name. A length of 256 or more has no zero high
	 * byte and ends in the exception.
	 */
	private static void adjustLengthByte(ByteBuffer buf, int n, int adj) {
		for (int i = 1; i <= 5; ++i) {
			if (buf.get(n - i - 1) == 0 && buf.get(n - i - 2) == 1) {
				buf.put(n - i, (byte) (buf.get(n - i) + adj));
				return;
			}
		}
		throw new RuntimeException("Unknown case");
	}

	/**
	 * A forward search from position i that returns the first start of subBytes, or -1 once fewer
	 * than subBytes.length bytes remain.
	 */
	private static int indexOf(byte[] bytes, int i, byte[] subBytes) {
		indexOf: for (; i <= bytes.length - subBytes.length; ++i) {
			for (int j = 0; j < subBytes.length; ++j) {
				if (subBytes[j] != bytes[i + j]) {
					continue indexOf;
				}
			}
			return i;
		}
		return -1;
	}
}
