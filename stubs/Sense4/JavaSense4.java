// Stand-in for the Sense4 (SenseLock) dongle library, the vendor's JNI binding to a USB dongle.
// This machine has no dongle: enumeration finds no device, and every call on a device fails with
// S4_DEVICE_UNSUPPORTED (no such device), so each licence read from a dongle fails as it would
// without one plugged in.
package Sense4;

public class JavaSense4 {

	public static final int S4_SUCCESS = 0;
	public static final int S4_INSUFFICIENT_BUFFER = 0x05;
	public static final int S4_DEVICE_UNSUPPORTED = 0x13;

	public static final int S4_USER_PIN = 1;
	public static final int S4_DEV_PIN = 2;

	public static final int S4_VM_EXE = 0x00;
	public static final int S4_CREATE_NEW = 0xA5;
	public static final int S4_UPDATE_FILE = 0xA6;
	public static final int S4_CREATE_ROOT_DIR = 0xA7;
	public static final int S4_SHARE_MODE = 0x01;

	public static final int S4_RESET_DEVICE = 0x01;
	public static final int S4_SET_DEVICE_ID = 0x0C;
	public static final int S4_GET_SERIAL_NUMBER = 0x0D;

	public int S4Startup() {
		return S4_SUCCESS;
	}

	public int S4Cleanup() {
		return S4_SUCCESS;
	}

	/**
	 * Lists the dongles present: writes the bytes their contexts take to {@code size[0]}. None is
	 * present, so that is 0 and no context is filled.
	 */
	public int S4Enum(SENSE4_CTX[] contexts, int[] size) {
		size[0] = 0;
		return S4_SUCCESS;
	}

	public int S4Open(SENSE4_CTX context) {
		return noDevice();
	}

	public int S4Close(SENSE4_CTX context) {
		return noDevice();
	}

	public int S4Control(SENSE4_CTX context, int controlCode, byte[] in, int inLength, byte[] out,
			int outLength, int[] bytesReturned) {
		return noDevice();
	}

	public int S4VerifyPin(SENSE4_CTX context, byte[] pin, int pinLength, int pinType) {
		return noDevice();
	}

	public int S4ChangePin(SENSE4_CTX context, byte[] oldPin, int oldPinLength, byte[] newPin,
			int newPinLength, int pinType) {
		return noDevice();
	}

	public int S4ChangeDir(SENSE4_CTX context, byte[] path) {
		return noDevice();
	}

	public int S4EraseDir(SENSE4_CTX context, byte[] path) {
		return noDevice();
	}

	public int S4CreateDirEx(SENSE4_CTX context, byte[] dirId, int dirSize, int flags,
			S4CREATEDIRINFO info) {
		return noDevice();
	}

	public int S4WriteFile(SENSE4_CTX context, byte[] fileId, int offset, byte[] data, int length,
			int fileSize, int[] bytesWritten, int flags, byte fileType) {
		return noDevice();
	}

	public int S4ExecuteEx(SENSE4_CTX context, byte[] fileId, int flags, byte[] in, int inLength,
			byte[] out, int outLength, int[] bytesReturned) {
		return noDevice();
	}

	private int noDevice() {
		return S4_DEVICE_UNSUPPORTED;
	}
}
