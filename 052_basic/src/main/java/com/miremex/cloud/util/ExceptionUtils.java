package com.miremex.cloud.util;

import java.util.function.Consumer;

/**
 * Functional types whose methods may throw checked exceptions, and helpers to call them.
 */
public final class ExceptionUtils {

  @FunctionalInterface
  public interface ConsumerWithExceptions<T> {
    void accept(T t) throws Exception;
  }

  @FunctionalInterface
  public interface FunctionWithExceptions<T, R> {
    R apply(T t) throws Exception;
  }

  @FunctionalInterface
  public interface SupplierWithExceptions<T> {
    T get() throws Exception;
  }

  /**
   * Wraps the consumer so that its checked exceptions are rethrown unchecked (as they are).
   */
  public static <T> Consumer<T> rethrowConsumer(ConsumerWithExceptions<T> consumer) {
    return t -> {
      try {
        consumer.accept(t);
      } catch (Exception e) {
        throwAsUnchecked(e);
      }
    };
  }

  /**
   * Calls the supplier; on any exception passes it to the error handler (when given) and returns errorResult.
   */
  public static <T> T callSafely(SupplierWithExceptions<T> supplier, T errorResult, Consumer<Throwable> errorHandler) {
    try {
      return supplier.get();
    } catch (Throwable e) {
      if (errorHandler != null) {
        errorHandler.accept(e);
      }
      return errorResult;
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> void throwAsUnchecked(Exception exception) throws E {
    throw (E) exception;
  }

  private ExceptionUtils() {
  }
}
