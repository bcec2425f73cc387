package com.miremex.ui;

import com.miremex.internal.dongle.UserFileIDs;

/**
 * The files on the dongle that the newer dongle steps use: the same files as {@link UserFileIDs} names.
 */
public final class DongleFiles {

	/** Opens a session and gives its id. */
	public static final byte[] SESSION_FILE = UserFileIDs.LOCKER_FILE_ID;

	/** Gives the licence data. */
	public static final byte[] LDATA_FILE = UserFileIDs.READER_FILE_ID;

	/** Holds the leases of the licence. */
	public static final byte[] LEASE_INFO_FILE = UserFileIDs.LEASE_INFO_FILE_ID;

	private DongleFiles() {
	}

	/** The number of a data file as the writing step takes it. */
	public static int toLabel(byte[] file) {
		return UserFileIDs.fileId2Int(file);
	}
}
