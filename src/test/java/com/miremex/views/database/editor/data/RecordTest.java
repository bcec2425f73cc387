/*
 * Checks that Record.setValue converts each value to the Java type of its column's JDBC type
 * before storing it, reading the results back through getValue.
 */
package com.miremex.views.database.editor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.miremex.database.util.DatabaseJDBCType;

class RecordTest {

	@Test
	void valuesAreStoredAsTheColumnTypesJavaType() {
		// the table editor puts typed-in text and pasted cells into a record through setValue
		Record record = new Record(new Object[4]);
		// The text " 42 " for an INTEGER column is expected back as the Integer 42, so surrounding
		// blanks must not stop the parse.
		record.setValue(0, " 42 ", DatabaseJDBCType.INTEGER);
		record.setValue(1, 2.5, DatabaseJDBCType.BIGINT);
		record.setValue(2, "2024-01-02 03:04:05", DatabaseJDBCType.TIMESTAMP);
		record.setValue(3, null, DatabaseJDBCType.VARCHAR);

		assertEquals(42, record.getValue(0));
		// The double 2.5 given to a BIGINT column comes back as the Long 2: the fraction is
		// dropped and the boxed type must match for assertEquals to pass.
		assertEquals(2L, record.getValue(1));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), record.getValue(2));
		// A null value stays null instead of being converted.
		assertNull(record.getValue(3));
	}
}
