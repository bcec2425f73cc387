/*
 * Round-trips a licence through LicenseSerializer's fixed-size record: each LData field has its
 * own slot, so a long string is cut, an unset string comes back empty, and an unset end date comes
 * back null.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenseSerializerTest {

	@Test
	void theDongleRecordGivesBackTheLicenseeFieldByField() {
		LData data = new LData();
		data.setOrderId("A-17");
		data.setFirstName("x".repeat(150));
		data.setCompanyName("Analytical Engines");
		data.setSupportEndDate(1_700_000_000_000L);
		data.setModification(0x8000L);
		LicenseContent content = new LicenseContent();
		content.setExtra(data);

		byte[] record = LicenseSerializer.serialize(content);
		// Three 8-byte slots, four 100-byte slots, two 512-byte slots and one 1024-byte slot: 24 +
		// 400 + 1024 + 1024 = 2472 bytes, whatever the field contents.
		assertEquals(3 * 8 + 4 * 100 + 2 * 512 + 1024, record.length);

		LicenseContent read = LicenseSerializer.deserialize(record);
		LData back = (LData) read.getExtra();
		assertEquals("A-17", back.getOrderId());
		assertEquals("x".repeat(100), back.getFirstName()); // cut at the end of its slot
		assertEquals("", back.getMiddleName());
		assertEquals("Analytical Engines", back.getCompanyName());
		assertEquals(1_700_000_000_000L, back.getSupportEndDate());
		assertEquals(0x8000L, back.getModification());
		assertNull(read.getNotAfter()); // no end date is stored as 0

		// A set end date must survive the round trip to the millisecond.
		content.setNotAfter(new Date(1_800_000_000_000L));
		assertEquals(new Date(1_800_000_000_000L), LicenseSerializer.deserialize(LicenseSerializer.serialize(content)).getNotAfter());
	}
}
