// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.dataAccess.shape;

import javax.swing.table.AbstractTableModel;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The attribute table of a shapefile (dBase III file): one row per shape. Character fields
 * become trimmed strings, numeric fields Double (null when blank), logical fields Boolean,
 * other fields their text. A ".cpg" file beside it names the charset (default ISO-8859-1).
 */
public class DbfTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final List<String> columns = new ArrayList<>();
    private final List<List<Object>> rows = new ArrayList<>();

    public DbfTableModel(URL dbf) throws IOException {
        Charset cs = StandardCharsets.ISO_8859_1;
        try (InputStream in = new URL(dbf, dbf.getPath().replaceAll("\\.[^./]*$", ".cpg")).openStream()) {
            cs = Charset.forName(new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim());
        } catch (Exception e) {
            // no usable .cpg: keep the default
        }
        byte[] b;
        try (InputStream in = dbf.openStream()) {
            b = in.readAllBytes();
        }
        int nRecords = le32(b, 4);
        int headerLength = le16(b, 8);
        int recordLength = le16(b, 10);
        List<Character> types = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        for (int off = 32; off + 32 <= headerLength && b[off] != 0x0D; off += 32) {
            int nameEnd = off;
            while (nameEnd < off + 11 && b[nameEnd] != 0) nameEnd++;
            columns.add(new String(b, off, nameEnd - off, cs).trim());
            types.add((char) b[off + 11]);
            widths.add(b[off + 16] & 0xff);
        }
        for (int r = 0; r < nRecords; r++) {
            int off = headerLength + r * recordLength;
            if (off + recordLength > b.length) break;
            List<Object> row = new ArrayList<>(columns.size());
            int pos = off + 1; // deletion flag
            for (int c = 0; c < columns.size(); c++) {
                int w = widths.get(c);
                String text = new String(b, pos, w, cs).trim();
                pos += w;
                row.add(value(types.get(c), text));
            }
            rows.add(row);
        }
    }

    private static Object value(char type, String text) {
        switch (type) {
            case 'N':
            case 'F':
                try {
                    return text.isEmpty() ? null : Double.valueOf(text);
                } catch (NumberFormatException e) {
                    return null;
                }
            case 'L':
                return text.isEmpty() || text.equals("?") ? null : "YyTt".indexOf(text.charAt(0)) >= 0;
            default:
                return text;
        }
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row).get(column);
    }

    /** The values of one row, in column order. */
    public List<Object> getRecord(int row) {
        return rows.get(row);
    }
}
