/*
 * Drives a hardware dongle through a shared native interface. It locates a device by its ID, opens
 * and closes it, verifies and changes PINs, executes and writes files, and reads the serial
 * number. getDongle enumerates devices and picks a context, and most instance methods then pass
 * that context to the single static JavaSense4 object. Most native return codes go through
 * wrapError, which turns any non-success code into a DongleException showing the code in hex.
 */
package com.miremex.internal.dongle;

import Sense4.JavaSense4;
import Sense4.S4CREATEDIRINFO;
import Sense4.SENSE4_CONTEXT_MAC_ARM64;
import Sense4.SENSE4_CONTEXT_MAC_X64;
import Sense4.SENSE4_CONTEXT_WIN;
import Sense4.SENSE4_CTX;

import com.miremex.internal.util.LicensingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Dongle {
	/**
	 * Root directory path: a backslash followed by a terminating zero byte.
	 */
	private final static byte[] ROOT_DIR = new byte[] { '\\', 0 };

	/**
	 * Byte size of one native context on this platform. findContext divides the enumeration size
	 * by it to get the device count.
	 */
	private final static int SENSE_FOR_CONTEXT_SIZE = LicensingUtils.isWindows() ? 92 : 120;

	private static final String ERROR_CODE_FORMAT = "Error code: 0x%H.";
	private static final int BUFFER_SIZE = 250;
	/**
	 * One native wrapper shared by all instances. startUp and cleanUp act on it without any
	 * context.
	 */
	private static JavaSense4 sense4 = new JavaSense4();
	private SENSE4_CTX context;

	public Dongle(SENSE4_CTX context) {
		this.context = context;
	}

	public void startUp() throws DongleException {
		wrapError(sense4.S4Startup(), "Startup failed. Error code: 0x%H.");
	}

	public void open() throws DongleException {
		wrapError(sense4.S4Open(context), "Failed to open dongle. Error code: 0x%H.");
	}
	
	public static Dongle getDongle(byte[] ATR) throws DongleException {
		SENSE4_CTX context = findContext(ATR);
		return new Dongle(context);
	}

	/**
	 * Picks the platform-specific context class. Windows is checked first, then the Mac processor
	 * value 1617 or 1415. Any other platform throws.
	 */
	private static SENSE4_CTX createContextFactory() {
		if(LicensingUtils.isWindows()) {
			return new SENSE4_CONTEXT_WIN();
		} else if (LicensingUtils.getMacProcessor() == 1617) {
			return new SENSE4_CONTEXT_MAC_ARM64();
		} else if (LicensingUtils.getMacProcessor() == 1415) {
			return new SENSE4_CONTEXT_MAC_X64();
		}
		throw new RuntimeException("Internal error: Unsupported OS for dongle");
	}
	
	/**
	 * The first S4Enum call passes no list and only asks for the needed byte size, so an
	 * insufficient-buffer result is accepted here as well as success. For example, on Windows a
	 * size of 184 gives 2 contexts. A null ATR returns the first enumerated context; otherwise the
	 * context whose ID equals ATR is returned.
	 */
	private static SENSE4_CTX findContext(byte[] ATR) throws DongleException {
		int[] size = { 0 };
		int ret = sense4.S4Enum(null, size);
		if (ret != JavaSense4.S4_SUCCESS && ret != JavaSense4.S4_INSUFFICIENT_BUFFER) {
			wrapError(ret, "No senselock device present. Error code: 0x%H.");
		}
		if (size[0] == 0) {
			throw new DongleException("No senselock device present (size = 0)");
		}
		SENSE4_CTX[] contextList = new SENSE4_CTX[size[0] / SENSE_FOR_CONTEXT_SIZE];
		for (int i = 0; i < contextList.length; i++) {
			contextList[i] = createContextFactory();
		}
		wrapError(sense4.S4Enum(contextList, size), "Enum failed.Error code: 0x%H.");
		for (SENSE4_CTX context : contextList) {
			if(ATR == null) return context;
			if (Arrays.equals(context.getID(), ATR)) {
				return context;
			}
		}
		throw new DongleException("Required dongle was not found.");
	}

	/**
	 * %H prints the Integer's hash code, which is its value, in upper-case hex. So ret 255 gives
	 * "Error code: 0xFF.".
	 */
	private static void wrapError(int ret, String errorFormat) throws DongleException {
		if (ret != JavaSense4.S4_SUCCESS) {
			throw new DongleException(String.format(errorFormat, ret));
		}
	}

	/**
	 * The PIN bytes use the platform default charset, and the length passed is always 8.
	 */
	public void verifyUserPIN(String userPin) throws DongleException {
		wrapError(sense4.S4VerifyPin(context, userPin.getBytes(), 8, JavaSense4.S4_USER_PIN),
				"Verification of user PIN failed. Error code: 0x%H.");
	}

	/**
	 * Output goes into a fixed 250-byte buffer, and only the count the device reports is copied
	 * into the result.
	 */
	public byte[] execute(byte[] fileId, byte[] input) throws DongleException {
		int[] lpBytesReturned = { 0 };
		byte[] output = new byte[BUFFER_SIZE];
		wrapError(
				sense4.S4ExecuteEx(context, fileId, JavaSense4.S4_VM_EXE, input, input.length, output, output.length,
						lpBytesReturned), "Failed to execute file. Error code: 0x%H.");
		byte[] result = new byte[lpBytesReturned[0]];
		System.arraycopy(output, 0, result, 0, lpBytesReturned[0]);
		return result;
	}

	public void cleanUp() throws DongleException {
		wrapError(sense4.S4Cleanup(), "Cleanup failed. Error code: 0x%H.");
	}

	public void close() throws DongleException {
		wrapError(sense4.S4Close(context), "Failed to close dongle. Error code: 0x%H.");
	}
	
	public void reset() throws DongleException{
		wrapError(sense4.S4Control(context, JavaSense4.S4_RESET_DEVICE, null, 0, null, 0, null), "Failed to reset dongle. Error code: 0x%H.");
	}

	/**
	 * Encodes the PIN as US-ASCII with a fixed length of 24. Failures are reported through
	 * countAttempts rather than wrapError.
	 */
	public void verifyDeveloperPIN(String developerPin) throws DongleException {
		String encoding = "US-ASCII";
		try {
			byte[] pin = developerPin.getBytes(encoding);
			int ret = sense4.S4VerifyPin(context, pin, 24, JavaSense4.S4_DEV_PIN);
			countAttempts(ret);
		} catch (UnsupportedEncodingException e) {
			throw new DongleException(String.format("Unknown encoding: \"%s\"", encoding));
		}
	}

	/**
	 * Any failure to enter the root directory counts as empty. A success leaves the context in the
	 * root directory.
	 */
	public boolean isEmpty() {
		return sense4.S4ChangeDir(context, ROOT_DIR) != JavaSense4.S4_SUCCESS;
	}

	/**
	 * Worked example: a code whose low hex digit is 2 gives 2 + 1 = 3 attempts reported.
	 */
	private void countAttempts(int ret) throws DongleException {
		if (ret != JavaSense4.S4_SUCCESS) {
			// the low nibble of the error code holds the number of remaining attempts minus one
			int attempts = ret % 16 + 1;
			throw new DongleException("Verification of the developer PIN failed. There are " + attempts
					+ " attempts left");
		}
	}

	public void changeDir(byte[] path) throws DongleException {
		wrapError(sense4.S4ChangeDir(context, path), "Failed to change directory. Error code: 0x%H.");
	}

	public void changeDirToRoot() throws DongleException {
		changeDir(ROOT_DIR);
	}

	public void eraseCurrentDir() throws DongleException {
		wrapError(sense4.S4EraseDir(context, null), "Failed to eraze directory. Error code: 0x%H.");
	}

	/**
	 * The directory-info structure is given a size of 12 and carries the ATR into the new root
	 * directory.
	 */
	public void createRoot(byte[] ATR) throws DongleException {
		S4CREATEDIRINFO s4_CreateDirInfo = new S4CREATEDIRINFO();
		s4_CreateDirInfo.dwS4CreateDirInfoSize = 12;
		s4_CreateDirInfo.szAtr = ATR;
		wrapError(sense4.S4CreateDirEx(context, ROOT_DIR, 0, JavaSense4.S4_CREATE_ROOT_DIR, s4_CreateDirInfo),
				"Failed to create root directory. Error code: 0x%H.");
	}

	/**
	 * The ATR is passed with a fixed length of 8 as the new device ID.
	 */
	public void createDeviceId(byte[] ATR) throws DongleException {
		wrapError(sense4.S4Control(context, JavaSense4.S4_SET_DEVICE_ID, ATR, 8, null, 0, null),
				"Failed to create device id. Error code: 0x%H.");
	}

	public void writeFile(File file, byte[] fileId, byte fileType) throws DongleException {
		int contentsize = (int) file.length();
		byte[] content;
		try {
			FileInputStream is = new FileInputStream(file);
			content = new byte[contentsize];
			is.read(content, 0, contentsize);
			is.close();
		} catch (Exception e) {
			throw new DongleException("Error reading file: " + file.getAbsolutePath());
		}
		writeBytes(content, fileId, fileType);
	}

	/**
	 * The buffer is the larger of the file length and fileSize. A 100-byte file with fileSize 256
	 * gives 256 bytes, with bytes 100 to 255 left as zero.
	 */
	public void writeFile(File file, byte[] fileId, byte fileType, int fileSize) throws DongleException {
		int contentsize = (((int) file.length()) > fileSize) ? (int) file.length() : fileSize;
		byte[] content;
		try {
			FileInputStream is = new FileInputStream(file);
			content = new byte[contentsize];
			is.read(content, 0, contentsize);
			is.close();
		} catch (Exception e) {
			throw new DongleException("Error reading file: " + file.getAbsolutePath());
		}
		writeBytes(content, fileId, fileType);
	}

	/**
	 * Updates an existing file from offset 0, with the file type fixed at 9.
	 */
	public void writeDataBytes(byte[] data, byte[] fileId) throws DongleException {
		int[] lpBytesReturned = { 0 };
		wrapError(sense4.S4WriteFile(context, fileId, 0, data, data.length, 0, lpBytesReturned,
				JavaSense4.S4_UPDATE_FILE, (byte) 9), "Failed to write file. Error code: 0x%H.");
	}

	/**
	 * The file type sets the size allocated on the device: 6 gives 256, 7 gives 704, and 8 or 9
	 * give the data length. Any other type is rejected before the native call.
	 */
	public void writeBytes(byte[] data, byte[] fileId, byte fileType) throws DongleException {
		int[] lpBytesReturned = { 0 };
		int filesize;
		switch (fileType) {
		case 6:
			filesize = 256;
			break;
		case 7:
			filesize = 704;
			break;
		case 8:
		case 9:
			filesize = data.length;
			break;
		default:
			throw new DongleException("Unknown file type.");

		}
		int errorCode = sense4.S4WriteFile(context, fileId, 0, data, data.length, filesize, lpBytesReturned,
				JavaSense4.S4_CREATE_NEW, fileType);
		wrapError(errorCode, "Failed to write file. Error code: 0x%H.");
	}

	/**
	 * Reports only whether a context was supplied. The device itself is not queried.
	 */
	public boolean isInserted() {
		return context != null;
	}

	public void control(int ctlCode) throws DongleException {
		wrapError(
				sense4.S4Control(context, ctlCode, new byte[0], 0, new byte[0], 0, new int[1]),
				"Failed to pass control. Error code: 0x%H.");
	}

	/**
	 * Both PINs use the platform default charset with a fixed length of 24. Unlike the other
	 * messages, this error text has no code placeholder.
	 */
	public void changeDeveloperPIN(String oldPassword, String newPassword) throws DongleException {
		wrapError(sense4.S4ChangePin(context, oldPassword.getBytes(), 24, newPassword.getBytes(), 24, JavaSense4.S4_DEV_PIN),
				"Changing developer PIN failed");
	}

	/**
	 * This method isn't thread safe.
	 */
	public String getSerialNumber() throws DongleException {
		return getHexString(getSN());
	}
	
	/**
	 * Opens the device itself and closes it in finally, even when the read fails. Returns the
	 * 8-byte serial.
	 */
	public byte[] getSN() throws DongleException{
		byte[] outBuf = new byte[8];
		int[] ret = new int[1];
		open();
		try{
			wrapError(
					sense4.S4Control(context, JavaSense4.S4_GET_SERIAL_NUMBER, new byte[0], 0, outBuf, outBuf.length, ret),
					"Failed to get dongle S/N. Error code: 0x%H.");
		}finally{
			close();
		}
		return outBuf;
	}

	/**
	 * Adding 0x100 forces three hex digits, and substring(1) keeps the last two, zero-padded. For
	 * example, 0x0A becomes 0x10A, then "10A", then "0A".
	 */
	private String getHexString(byte[] b) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			result.append(Integer.toString((b[i] & 0xff) + 0x100, 16).toUpperCase().substring(1));
		}
		return result.toString();
	}
}
