/*
 * Gates calls after a failure: recordResult sets a retry time timeoutMillis ahead whenever a
 * result is an error, and isAvailable returns false until that time passes, then clears it.
 */
package com.miremex.engine.gis;

/**
 * Helper class that implements timeout mechanism for GIS queries
 */

class FailureBackoff {

	FailureBackoff(long backoffTimeoutMs) {
		this.timeoutMillis = backoffTimeoutMs;
	}

	private final long timeoutMillis;
	private long retryAt = NOT_SET;
	private static final long NOT_SET = Long.MIN_VALUE;

	<T extends AbstractGISResult> T recordResult(T result) {
		if (result.isError()) {
			retryAt = System.currentTimeMillis() + timeoutMillis;
		}
		return result;
	}

	boolean isAvailable() {
		if (retryAt == NOT_SET) {
			return true;
		} else if (System.currentTimeMillis() < retryAt) {
			return false;
		} else {
			retryAt = NOT_SET;
			return true;
		}
	}

}
