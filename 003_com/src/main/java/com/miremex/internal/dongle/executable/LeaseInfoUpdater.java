/*
 * Writes a LeaseInfo array to the dongle's lease info file by serializing it to bytes and passing
 * them as a stream to DongleFileWriter.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.LeaseInfo;
import com.miremex.internal.dongle.UserFileIDs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

public class LeaseInfoUpdater extends DongleFileWriter {
	
	private LeaseInfo[] newLeaseStatus;
	
	public LeaseInfoUpdater(LeaseInfo[] newLeaseStatus) {
		super(UserFileIDs.fileId2Int(UserFileIDs.LEASE_INFO_FILE_ID), 
				new DataInputStream(new ByteArrayInputStream(
						getBytesOfArray(newLeaseStatus))));
		// The bytes are built a second time here only so they can be printed to standard output.
		byte[] b = getBytesOfArray(newLeaseStatus);
		System.out.println("Write lease info:" + Arrays.toString(b));
		this.newLeaseStatus = newLeaseStatus;
	}
	
	/**
	 * Packs the first 32 bytes of each record back to back, so 3 records give 96 bytes; an empty
	 * array still gives one 32-byte block of zeros.
	 */
	private static byte[] getBytesOfArray(LeaseInfo[] newLeaseStatus) {
		int length = newLeaseStatus.length == 0 ? 1 : newLeaseStatus.length;
		byte[] result = new byte[length * 32];
		int offset = 0;
		for (LeaseInfo li : newLeaseStatus) {
			System.arraycopy(li.toBytes(), 0, result, offset, 32);
			offset += 32;
		}
		return result;
	}

	@Override
	public String getName() {
		return "Lease Info Updater";
	}
	
	public LeaseInfo[] getNewLeaseStatus() {
		return newLeaseStatus;
	}
	
	/**
	 * Changes only the stored field; the bytes already handed to the writer in the constructor
	 * stay as they were.
	 */
	public void setNewLeaseStatus(LeaseInfo[] newLeaseStatus) {
		this.newLeaseStatus = newLeaseStatus;
	}
}
