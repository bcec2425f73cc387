// Stand-in for the Sense4 (SenseLock) dongle library: the settings of opening a device.
package Sense4;

public class S4OPENINFO {

	public int dwS4OpenInfoSize;

	public int dwShareMode;
}
