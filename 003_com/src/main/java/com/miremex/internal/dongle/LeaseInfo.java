package com.miremex.internal.dongle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One lease kept in the dongle's lease file: a slot of {@value #SIZE} bytes. The file holds the
 * slots one after another; the first empty (all-zero) slot, or the end of the data, ends the list.
 */
public class LeaseInfo {

	public static final int SIZE = 32;

	private final byte[] bytes;

	public LeaseInfo(byte[] bytes) {
		this.bytes = Arrays.copyOf(bytes, SIZE);
	}

	public byte[] toBytes() {
		return bytes.clone();
	}

	public static LeaseInfo[] parseBytes(byte[] data) {
		List<LeaseInfo> result = new ArrayList<>();
		for (int start = 0; start + SIZE <= data.length; start += SIZE) {
			byte[] slot = Arrays.copyOfRange(data, start, start + SIZE);
			if (Arrays.equals(slot, new byte[SIZE])) {
				break;
			}
			result.add(new LeaseInfo(slot));
		}
		return result.toArray(new LeaseInfo[0]);
	}
}
