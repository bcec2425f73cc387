/*
 * Reads the network key file from the dongle, up to 256 bytes, through DongleFileReader and parses
 * the data into NetworkLicenseInfo entries.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.NetworkLicenseInfo;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

public class NetworkLicenseReader extends DongleFileReader {

	public static int MAX_DATA_SIZE = 256;
	
	public NetworkLicenseReader() {
		super(UserFileIDs.fileId2Int(UserFileIDs.NETWORK_KEY_FILE_ID), MAX_DATA_SIZE);
	}

	@Override
	public String getName() {
		return new ObfuscatedString(new long[]{
				1804947642985902849L, -6382478198342723543L, 
				-4158417377008980309L, 7185521991806809878L}).toString();
	}

	/**
	 * Parses the data the superclass holds at the time of the call.
	 */
	public NetworkLicenseInfo[] getNetworkInformation() {
		return NetworkLicenseInfo.parseBytes(getData());
	}
}
