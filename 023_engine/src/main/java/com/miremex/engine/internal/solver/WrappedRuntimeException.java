/*
 * Carries a RuntimeException through code that catches Exception, passing message, stack trace,
 * printing and toString to the wrapped exception so it looks like the original. EulerNtn.integrate
 * unwraps it and rethrows the cause instead of turning it into an error code.
 */
package com.miremex.engine.internal.solver;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class WrappedRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 6382774127440240692L;

  public WrappedRuntimeException(RuntimeException e) {
    super(e);
  }

  public final RuntimeException unwrap() {
    return (RuntimeException) super.getCause();
  }

  @Override
  public final String getLocalizedMessage() {
    return super.getCause().getLocalizedMessage();
  }

  @Override
  public final String getMessage() {
    return super.getCause().getMessage();
  }

  @Override
  public final StackTraceElement[] getStackTrace() {
    return super.getCause().getStackTrace();
  }

  @Override
  public final void printStackTrace() {
    super.getCause().printStackTrace();
  }

  @Override
  public final void printStackTrace(PrintStream s) {
    super.getCause().printStackTrace(s);
  }

  @Override
  public final void printStackTrace(PrintWriter s) {
    super.getCause().printStackTrace(s);
  }

  @Override
  public final String toString() {
    return super.getCause().toString();
  }

  /**
   * Reports the wrapped exception as the cause, the same object unwrap returns.
   */
  @Override
  public final Throwable getCause() {
    return unwrap();
  }
}
