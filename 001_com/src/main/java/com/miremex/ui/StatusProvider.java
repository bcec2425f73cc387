/*
 * Contract for objects that report their current IStatus.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;

public interface StatusProvider {
    IStatus getStatus();
}
