package com.miremex.engine.internal.dynamiccompile;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.engine.internal.reflection.MethodInvoker;

import org.junit.jupiter.api.Test;

class ExpressionCompilerTest {

	/** Code that does not compile ends in an exception the caller can catch, not in loading an empty class. */
	@Test
	void codeThatDoesNotCompileThrowsAnException() {
		assertThrows(IllegalStateException.class, () -> MethodInvoker.getInstance().invokeTyped(null, "1 +", Object.class));
	}
}
