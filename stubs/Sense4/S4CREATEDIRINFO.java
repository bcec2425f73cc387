// Stand-in for the Sense4 (SenseLock) dongle library: the settings of a directory to create.
package Sense4;

public class S4CREATEDIRINFO {

	public int dwS4CreateDirInfoSize;

	public byte[] szAtr;
}
