/*
 * Packs an array of LeaseInfo into consecutive 32-byte records and passes them to DongleWriter as
 * a data stream, together with the label of the lease info file. The array is also kept for
 * getLeases.
 */
package com.miremex.ui;

import com.miremex.internal.dongle.LeaseInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

public class LeaseInfoUpdater extends DongleWriter {

    public LeaseInfoUpdater(LeaseInfo[] leases) {
        //Pass the label and create the data input stream
        super(DongleFiles.toLabel(DongleFiles.LEASE_INFO_FILE), new DataInputStream(new ByteArrayInputStream(packLeases(leases))));
        // packLeases runs a second time here only to build the printed copy.
        byte[] bytes = packLeases(leases);
        System.out.println("Write lease info:" + Arrays.toString(bytes));
        this.leases = leases;
    }

    private static byte[] packLeases(LeaseInfo[] list) {
        // Allocate bytes based on the list size of lease Info
        byte[] result = new byte[(list.length!=0? list.length : 1) * 32];

        int start = 0;
        for (LeaseInfo l : list) {

            System.arraycopy(l.toBytes(), 0, result, start, 32);
            start += 32;
        }

        return result;
    }

    @Override
    public String describe() {
        return "Lease Info Updater";
    }

    private LeaseInfo[] leases;

    public LeaseInfo[] getLeases() {
        return leases;
    }

    public void setLeases(LeaseInfo[] leases) {
        this.leases = leases;
    }
}
