/*
 * Round-trips a LicenseContent carrying LData through LicenseContentConverter. getBytes turns it
 * into a byte record and getLicenseContent reads that record back. The first test checks the
 * record's length, where the modification flags sit in it, and that each field set comes back
 * unchanged. The second test checks that a licence with no expiry date reads back without one.
 */
package com.miremex.internal.dongle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

class LicenseContentConverterTest {

	@Test
	void aLicenceRecordReadsBackFromItsDongleBytes() {
		LData data = new LData();
		data.setOrderId("ORD-1042");
		data.setFirstName("Ada");
		data.setLastName("Lovelace");
		data.setCompanyName("Analytical Engines Ltd");
		// The flags combine by OR: 0x20 | 4 gives 0x24, the value checked both in the raw bytes
		// and after reading back.
		data.setModification(0x20L | 4L);
		data.setSupportEndDate(1_900_000_000_000L);
		LicenseContent licence = new LicenseContent();
		licence.setExtra(data);
		licence.setNotAfter(new Date(1_800_000_000_000L));

		byte[] record = LicenseContentConverter.getBytes(licence);

		assertEquals(2472, record.length);
		// modification flags in the third 8-byte slot, big-endian
		assertEquals(0x24L, DataSerializationHelper.getLong(Arrays.copyOfRange(record, 16, 24)));
		// Reading works from the bytes alone, so every field asserted below must have been carried
		// in the record.
		LicenseContent read = LicenseContentConverter.getLicenseContent(record);
		LData readData = (LData) read.getExtra();
		assertEquals(new Date(1_800_000_000_000L), read.getNotAfter());
		assertEquals("ORD-1042", readData.getOrderId());
		assertEquals("Ada", readData.getFirstName());
		// A middle name that was never set reads back as an empty string, not null.
		assertEquals("", readData.getMiddleName());
		assertEquals("Lovelace", readData.getLastName());
		assertEquals("Analytical Engines Ltd", readData.getCompanyName());
		assertEquals(0x24L, readData.getModification());
		assertEquals(1_900_000_000_000L, readData.getSupportEndDate());
	}

	@Test
	void aLicenceWithoutExpiryKeepsNone() {
		LicenseContent licence = new LicenseContent();
		licence.setExtra(new LData());

		LicenseContent read = LicenseContentConverter.getLicenseContent(LicenseContentConverter.getBytes(licence));

		// A missing expiry comes back as null rather than as some default date.
		assertNull(read.getNotAfter());
	}
}
