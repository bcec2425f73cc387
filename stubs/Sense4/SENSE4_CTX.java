// Stand-in for the Sense4 (SenseLock) dongle library: a device context. No device is ever found.
package Sense4;

/**
 * The context of one dongle found by {@link JavaSense4#S4Enum}; the platform decides its layout.
 */
public abstract class SENSE4_CTX {

	private final byte[] id = new byte[8];

	/** The device id (ATR) of the dongle this context stands for. */
	public byte[] getID() {
		return id.clone();
	}
}
