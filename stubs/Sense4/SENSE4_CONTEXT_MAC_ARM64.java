// Stand-in for the Sense4 (SenseLock) dongle library: the device context layout of one platform.
package Sense4;

public class SENSE4_CONTEXT_MAC_ARM64 extends SENSE4_CTX {
}
