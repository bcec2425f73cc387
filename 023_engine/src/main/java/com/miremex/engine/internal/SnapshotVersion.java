package com.miremex.engine.internal;

/**
 * Version of the snapshot format: a snapshot is read by an engine of the same major version
 * and a minor version not older than its own.
 */
public final class SnapshotVersion {

	/**
	 * Set for snapshots that hold the root agent ahead of the engine's own fields, as this
	 * engine writes them.
	 */
	public static final int LEGACY_FLAG = 0x1;

	public static final SnapshotVersion CURRENT = new SnapshotVersion(1, 0);

	private final int major;
	private final int minor;

	public SnapshotVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int major() {
		return major;
	}

	public int minor() {
		return minor;
	}

	/**
	 * Returns true if the snapshot of this version carries the flag.
	 */
	public boolean hasFlag(int flag) {
		int flags = major >= 1 ? LEGACY_FLAG : 0;
		return (flags & flag) == flag;
	}

	/**
	 * Returns true if an engine of this version reads snapshots of the given one.
	 */
	public boolean isSupported(SnapshotVersion version) {
		return version.major == major && version.minor <= minor;
	}

	/**
	 * Returns true if this version is newer than the given one.
	 */
	public boolean isNewer(SnapshotVersion version) {
		return major > version.major || major == version.major && minor > version.minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
