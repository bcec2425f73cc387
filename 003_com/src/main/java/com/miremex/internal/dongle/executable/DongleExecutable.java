/*
 * An operation run against a Dongle, plus a name to identify it.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;

public interface DongleExecutable {
    void execute(Dongle dongle) throws DongleException;
    String getName();
}
