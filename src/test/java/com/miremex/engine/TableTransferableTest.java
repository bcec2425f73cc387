package com.miremex.engine;

import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TableTransferableTest {

    /** The table editor's copy (typed by the columns' JDBC types) is read back by its paste. */
    @Test
    void typedSpreadsheetIsReadBack() throws Exception {
        Timestamp time = Timestamp.valueOf("2024-03-01 10:15:30");
        List<List<Object>> rows = List.of(
                Arrays.asList(7, "a<b & c", time, true),
                Arrays.asList(2.5, null, null, false));
        TableTransferable copy = new TableTransferable(rows, List.of(Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP, Types.BOOLEAN));
        byte[] xml = ((InputStream) copy.getTransferData(TableTransferable.xmlDataFlavor)).readAllBytes();

        List<List<Pair<Integer, Object>>> pasted = TableTransferable.getExcelData(xml);
        assertEquals(2, pasted.size());
        List<Pair<Integer, Object>> first = pasted.get(0);
        assertEquals(Types.DOUBLE, first.get(0).getFirst());
        assertEquals(7.0, first.get(0).getSecond());
        assertEquals("a<b & c", first.get(1).getSecond());
        assertEquals(Types.TIMESTAMP, first.get(2).getFirst());
        assertEquals(time, first.get(2).getSecond());
        assertEquals(true, first.get(3).getSecond());
        // the empty cells are skipped by index and read as null
        List<Pair<Integer, Object>> second = pasted.get(1);
        assertNull(second.get(1));
        assertNull(second.get(2));
        assertEquals(Types.BOOLEAN, second.get(3).getFirst());
        assertEquals(false, second.get(3).getSecond());

        assertNull(TableTransferable.getExcelData("plain text".getBytes()));
    }

    /** A copy without column types writes an empty cell for a null one; it reads back as null. */
    @Test
    void untypedSpreadsheetWithEmptyCellIsReadBack() throws Exception {
        TableTransferable copy = new TableTransferable(List.of(Arrays.asList("a", null, 2.5)));
        byte[] xml = ((InputStream) copy.getTransferData(TableTransferable.xmlDataFlavor)).readAllBytes();

        List<Pair<Integer, Object>> row = TableTransferable.getExcelData(xml).get(0);
        assertEquals("a", row.get(0).getSecond());
        assertNull(row.get(1));
        assertEquals(2.5, row.get(2).getSecond());
    }

    /** Date and time columns are copied as full date-times, so the paste reads them back. */
    @Test
    void dateAndTimeColumnsAreReadBack() throws Exception {
        java.sql.Date date = java.sql.Date.valueOf("2024-03-01");
        java.sql.Time time = java.sql.Time.valueOf("10:15:30");
        TableTransferable copy = new TableTransferable(List.of(Arrays.asList(date, time)), List.of(Types.DATE, Types.TIME));
        byte[] xml = ((InputStream) copy.getTransferData(TableTransferable.xmlDataFlavor)).readAllBytes();

        List<List<Pair<Integer, Object>>> pasted = TableTransferable.getExcelData(xml);
        assertNotNull(pasted, new String(xml));
        assertEquals(new Timestamp(date.getTime()), pasted.get(0).get(0).getSecond());
        assertEquals(new Timestamp(time.getTime()), pasted.get(0).get(1).getSecond());
    }

    /** Clipboard XML that declares an external entity is not read: the entity's file never reaches a cell. */
    @Test
    void externalEntityIsNotResolved() throws Exception {
        java.nio.file.Path secret = java.nio.file.Files.createTempFile("entity", ".txt");
        java.nio.file.Files.writeString(secret, "file text");
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE Workbook [<!ENTITY e SYSTEM \"" + secret.toUri() + "\">]>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">"
                + "<Worksheet><Table><Row><Cell><Data ss:Type=\"String\">&e;</Data></Cell></Row></Table></Worksheet></Workbook>";

        List<List<Pair<Integer, Object>>> pasted = TableTransferable.getExcelData(xml.getBytes());
        assertFalse(String.valueOf(pasted).contains("file text"), String.valueOf(pasted));
    }
}
