package com.miremex.ui;

import com.miremex.internal.dongle.UserFileIDs;

/**
 * The executable files on the dongle that the commands of this package run: the same files as
 * {@link UserFileIDs} names.
 */
public final class CommandCode {

	/** Opens a session and gives its id. */
	public static final byte[] SESSION_FILE = UserFileIDs.LOCKER_FILE_ID;

	/** Signs the session id followed by a message. */
	public static final byte[] SIGN = UserFileIDs.SIGNER_FILE_ID;

	/** Reads a block of a data file. */
	public static final byte[] EXECUTE = UserFileIDs.FILE_READER_FILE_ID;

	/** Writes a block of a data file. */
	public static final byte[] WRITE_DATA = UserFileIDs.FILE_WRITER_FILE_ID;

	private CommandCode() {
	}
}
