/*
 * Reads the lease info file from the dongle, up to 10240 bytes, through DongleFileReader and
 * parses it into LeaseInfo records.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.LeaseInfo;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

import java.util.Arrays;

public class LeaseInfoReader extends DongleFileReader {

	public static int MAX_DATA_SIZE = 10240;
	
	public LeaseInfoReader() {
		super(UserFileIDs.fileId2Int(UserFileIDs.LEASE_INFO_FILE_ID), MAX_DATA_SIZE);
	}

	@Override
	public String getName() {
		return new ObfuscatedString(new long[]{
				1804947642985902849L, -6382478198342723543L, 
				-4158417377008980309L, 7185521991806809878L}).toString();
	}

	public LeaseInfo[] getLeaseInfo() {
		// Prints the first 512 bytes to standard output, padded with zeros if the data is shorter,
		// before parsing the same data.
		System.out.println("Read lease info: " + Arrays.toString(Arrays.copyOf(getData(), 512)));
		return LeaseInfo.parseBytes(getData());
	}
}
