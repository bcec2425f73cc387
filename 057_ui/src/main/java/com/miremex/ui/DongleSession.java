/*
 * Runs a DongleAction on one Dongle inside the startup, open, close and cleanup sequence, and
 * closes the device only if the open succeeded.
 */
package com.miremex.ui;

public class DongleSession {

    private Dongle dongle;
    public static final byte[] appNameBytes = {65, 110, 121, 76,111,103,105,99};

    public static final String INVALID_PIN_MESSAGE = "Invalid pin";

    public DongleSession(Dongle dongle) {

        this.dongle = dongle;
    }



    /**
     * cleanup sits outside the finally block, so it runs only when the open, the action and the
     * close all finish without an exception.
     */
    public void runWithSession(DongleAction action) {
        boolean openned = false;
        dongle.startup();
        try {
            dongle.openDongle();
            openned = true;
            action.run(dongle);
        } finally {
            if(openned) {
                dongle.closeDongle();
            }
        }
        dongle.cleanup();
    }

    public Dongle getDongle() {
        return dongle;
    }
}
