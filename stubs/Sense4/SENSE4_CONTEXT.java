// Stand-in for the Sense4 (SenseLock) dongle library: the device context of the newer binding, which
// the program creates itself and hands to S4Enum to be filled. No device is ever found.
package Sense4;

public class SENSE4_CONTEXT extends SENSE4_CTX {

	/** The device id (ATR) of the dongle this context stands for. */
	public byte[] bID = new byte[8];
}
