/*
 * Bit flags describing license modifications. Each constant is a distinct power of two, so flags
 * combine with OR and are tested with AND. 128 and bits 21 to 29 are not assigned.
 * PRIVATE_CLOUD_PRO uses a long shift, because int 1 << 31 is negative and would sign-extend to
 * set all high bits.
 */
package com.miremex.internal.application;

public interface LicenseModificationConstants {

	@Deprecated
	final long EVALUATION = 1;
	@Deprecated
	final long EDITION_ADVANCED = 2;
	final long EDITION_PROFESSIONAL = 4;
	@Deprecated
	final long EDITION_DEVELOPER = 8;
	final long EDITION_RUNTIME = 16;
	final long PLE = 32;
	final long SUBSCRIPTION = 64;
	final long OPTQUEST = 256;
	@Deprecated
	final long EDUCATIONAL = 512;
	@Deprecated
	final long STUDENT = 1024;
	@Deprecated
	final long HOME = 2048;
	@Deprecated
	final long DISTRIBUTOR = 4096;
	final long RESERVED = 1 << 13;
	@Deprecated
	final long OEM = 1 << 14;
	final long UNIVERSITY_RESEARCH = 1 << 15;
	@Deprecated
	final long JAR_LOCK = 1 << 16;
	final long EDITION_TEAM = 1 << 17;
	
	final long OPTQUEST_RUNTIME = 1 << 18;
	final long MIREMEX_8_MASK = 1 << 19;
	final long ANYLOGISTIX = 1 << 20;
	final long PRIVATE_CLOUD_LITE = 1 << 30;
	final long PRIVATE_CLOUD_PRO = 1L << 31;
	
}
