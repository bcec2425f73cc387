/*
 * Each wrapper catches any Exception from the wrapped code and hands it to throwAsUnchecked.
 * Because of erasure, the exception then leaves unchanged without being declared. A caller can't
 * catch the checked type by name around such a call, since the compiler sees none thrown, so it
 * has to catch Exception.
 */
package com.miremex.util;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Lets lambdas that throw checked exceptions be used where the java.util.function interfaces are
 * expected: the checked exception is rethrown as it is, undeclared.
 */
public final class ExceptionUtil {

	private ExceptionUtil() {
	}

	@FunctionalInterface
	public interface ConsumerWithExceptions<T, E extends Exception> {
		void accept(T t) throws E;
	}

	@FunctionalInterface
	public interface BiConsumerWithExceptions<T, U, E extends Exception> {
		void accept(T t, U u) throws E;
	}

	@FunctionalInterface
	public interface FunctionWithExceptions<T, R, E extends Exception> {
		R apply(T t) throws E;
	}

	@FunctionalInterface
	public interface SupplierWithExceptions<T, E extends Exception> {
		T get() throws E;
	}

	@FunctionalInterface
	public interface RunnableWithExceptions<E extends Exception> {
		void run() throws E;
	}

	public static <T, E extends Exception> Consumer<T> rethrowConsumer(ConsumerWithExceptions<T, E> consumer) {
		return t -> {
			try {
				consumer.accept(t);
			} catch (Exception e) {
				// Runtime exceptions are caught here too and rethrown unchanged.
				throwAsUnchecked(e);
			}
		};
	}

	public static <T, U, E extends Exception> BiConsumer<T, U> rethrowBiConsumer(BiConsumerWithExceptions<T, U, E> consumer) {
		return (t, u) -> {
			try {
				consumer.accept(t, u);
			} catch (Exception e) {
				throwAsUnchecked(e);
			}
		};
	}

	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionWithExceptions<T, R, E> function) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				throwAsUnchecked(e);
				// This line is never reached, because throwAsUnchecked always throws. The return
				// is needed only because the compiler can't see that.
				return null;
			}
		};
	}

	public static <R, E extends Exception> R uncheck(SupplierWithExceptions<R, E> supplier) {
		try {
			return supplier.get();
		} catch (Exception e) {
			throwAsUnchecked(e);
			return null;
		}
	}

	public static <E extends Exception> void uncheck(RunnableWithExceptions<E> runnable) {
		try {
			runnable.run();
		} catch (Exception e) {
			throwAsUnchecked(e);
		}
	}

	public static <T, R, E extends Exception> R uncheck(FunctionWithExceptions<T, R, E> function, T t) {
		try {
			return function.apply(t);
		} catch (Exception e) {
			throwAsUnchecked(e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void throwAsUnchecked(Exception exception) throws E {
		// The cast to E is erased and never checked, so no ClassCastException occurs. At the call
		// sites E is inferred as RuntimeException, which is why the callers need no throws clause.
		throw (E) exception;
	}
}
