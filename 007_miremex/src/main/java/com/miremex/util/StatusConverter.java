package com.miremex.util;

import org.eclipse.core.runtime.IStatus;

/**
 * Helper functions for converting from Eclipse's {@link org.eclipse.core.runtime.IStatus} to MireMex's Status wrapper.
 */
public class StatusConverter {
  private StatusConverter() {
  }

  /**
   * Severity-to-IStatus table used by toEclipse. It must stay in step with severityFromEclipse so
   * a round trip keeps the severity.
   */
  public static final EnumMapper<Integer> eclipseSeverityMapper = new EnumMapper<Integer>(new Object[][]{
                                                                                                          {Severity.OK,
                                                                                                              Integer.valueOf(IStatus.OK)},
                                                                                                          {Severity.INFO,
                                                                                                              Integer.valueOf(IStatus.INFO)},
                                                                                                          {Severity.WARNING,
                                                                                                              Integer.valueOf(IStatus.WARNING)},
                                                                                                          {Severity.ERROR,
                                                                                                              Integer.valueOf(IStatus.ERROR)},
                                                                                                          {Severity.CANCEL,
                                                                                                              Integer.valueOf(IStatus.CANCEL)}});

  /**
   * Only the five IStatus codes are accepted. Any other int, such as a combination of bits,
   * throws.
   */
  public static Severity severityFromEclipse(int severity) {
    switch (severity) {
      case IStatus.OK:
        return Severity.OK;
      case IStatus.INFO:
        return Severity.INFO;
      case IStatus.WARNING:
        return Severity.WARNING;
      case IStatus.ERROR:
        return Severity.ERROR;
      case IStatus.CANCEL:
        return Severity.CANCEL;
      default:
        throw new IllegalArgumentException("Unexpected value: " + severity);
    }
  }

  /**
   * @param eclipseStatus
   *          eclipse status to convert
   * @return AL status corresponding to eclipse status. Note that multistatus is currently not supported
   */
  public static Status fromEclipse(IStatus eclipseStatus) {
    // The children of a MultiStatus are dropped. Only its overall severity and message are kept.
    return new Status(severityFromEclipse(eclipseStatus.getSeverity()), eclipseStatus.getMessage());
  }

  /**
   * @param status
   *          the status we convert to eclipse  status
   * @return eclipse status corresponding to AL status. Note that this intentionally ignores multistatus
   */
  public static IStatus toEclipse(Status status) {

    // The plugin id is always "com.miremex.core". The mapped Integer is unboxed for the severity
    // argument.
    return new org.eclipse.core.runtime.Status(
        (Integer) eclipseSeverityMapper.get(status.getSeverity()),
        "com.miremex.core",
        status.getMessage());
  }
}
