package com.miremex.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import com.xj.miremex.application.RData;

/**
 * The bytes of a licence request, as the licence is read back: a serialized record.
 */
final class RDataSerializer {

	private RDataSerializer() {
	}

	static byte[] serialize(RData data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(data);
		}
		return bytes.toByteArray();
	}
}
