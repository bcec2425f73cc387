package com.miremex.engine.connectivity;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * An Excel workbook (xls or xlsx) of the model, read into memory by {@link #readFile()} and
 * written back by {@link #writeFile()}. Sheets, rows and columns are numbered from 1.
 */
public class ExcelFile implements Serializable {

    private static final long serialVersionUID = -4416338929120155834L;

    private final transient Presentable owner;
    private final String resourceBase;
    private final String path;
    private final boolean saveInSnapshot;
    private transient Workbook workbook;

    /**
     * The model reads the file at start-up ({@link #readFile()}) when it asks for it.
     *
     * @param owner the agent or experiment owning the file, used to find the file among the model
     *        resources (may be <code>null</code>: the path is then used as given)
     * @param resourceBase the package path of the owner's resources
     * @param path the file path
     * @param saveInSnapshot if <code>true</code>, the data read (and changed) is saved in the model
     *        snapshot and restored with it; otherwise a restored file is to be read again
     */
    public ExcelFile(Presentable owner, String resourceBase, String path, boolean saveInSnapshot) {
        this.owner = owner;
        this.resourceBase = resourceBase;
        this.path = path;
        this.saveInSnapshot = saveInSnapshot;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] data = null;
        if (saveInSnapshot && workbook != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            workbook.write(bytes);
            data = bytes.toByteArray();
        }
        out.writeObject(data);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] data = (byte[]) in.readObject();
        if (data != null) {
            workbook = WorkbookFactory.create(new ByteArrayInputStream(data));
        }
    }

    /**
     * Reads the workbook from the file, replacing the data read before.
     */
    public void readFile() {
        File file = new File(path);
        try {
            if (file.exists() || owner == null) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    workbook = WorkbookFactory.create(in);
                }
                return;
            }
            // not accessible, try resolve as relative file in models resources
            Object resolved = EngineUtils.resolveFile(owner, resourceBase, path);
            if (resolved == null) {
                throw new IllegalArgumentException("File not found: " + path);
            }
            try (InputStream in = resolved instanceof URL ? ((URL) resolved).openStream()
                    : Files.newInputStream(((File) resolved).toPath())) {
                workbook = WorkbookFactory.create(in);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read Excel file " + path, e);
        }
    }

    /**
     * Writes the workbook to the file.
     */
    public void writeFile() {
        try (OutputStream out = new FileOutputStream(path)) {
            workbook().write(out);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write Excel file " + path, e);
        }
    }

    /**
     * @return the 1-based index of the sheet with the given name
     * @throws IllegalArgumentException if there is no such sheet
     */
    public int getSheetIndex(String sheetName) {
        int index = workbook().getSheetIndex(sheetName);
        if (index < 0) {
            throw new IllegalArgumentException("No sheet '" + sheetName + "' in " + path);
        }
        return index + 1;
    }

    /**
     * @return <code>true</code> if the cell exists and is not blank
     */
    public boolean cellExists(int sheetIndex, int rowIndex, int columnIndex) {
        Cell cell = findCell(sheetIndex, rowIndex, columnIndex);
        return cell != null && cell.getCellType() != CellType.BLANK;
    }

    /**
     * @return the text of the cell, a number formatted as Excel shows it
     */
    public String getCellStringValue(int sheetIndex, int rowIndex, int columnIndex) {
        Cell cell = cell(sheetIndex, rowIndex, columnIndex);
        if (cell.getCellType() == CellType.STRING) {
            return cell.getStringCellValue();
        }
        return new DataFormatter().formatCellValue(cell, workbook.getCreationHelper().createFormulaEvaluator());
    }

    /**
     * @return the numeric value of the cell (of a formula, its last computed value; of a text,
     *         the number it spells)
     */
    public double getCellNumericValue(int sheetIndex, int rowIndex, int columnIndex) {
        Cell cell = cell(sheetIndex, rowIndex, columnIndex);
        if (cell.getCellType() == CellType.STRING) {
            return Double.parseDouble(cell.getStringCellValue().trim());
        }
        return cell.getNumericCellValue();
    }

    /**
     * Sets a number into the cell, creating the sheet, row and cell as needed.
     */
    public void setCellValue(double value, int sheetIndex, int rowIndex, int columnIndex) {
        createCell(sheetIndex, rowIndex, columnIndex).setCellValue(value);
    }

    /**
     * Sets a text into the cell, creating the sheet, row and cell as needed.
     */
    public void setCellValue(String value, int sheetIndex, int rowIndex, int columnIndex) {
        createCell(sheetIndex, rowIndex, columnIndex).setCellValue(value);
    }

    private Workbook workbook() {
        if (workbook == null) {
            throw new IllegalStateException("Excel file " + path + " is not read: call readFile() first");
        }
        return workbook;
    }

    private Cell findCell(int sheetIndex, int rowIndex, int columnIndex) {
        Workbook wb = workbook();
        if (sheetIndex < 1 || sheetIndex > wb.getNumberOfSheets()) {
            return null;
        }
        Row row = wb.getSheetAt(sheetIndex - 1).getRow(rowIndex - 1);
        return row == null ? null : row.getCell(columnIndex - 1);
    }

    private Cell cell(int sheetIndex, int rowIndex, int columnIndex) {
        Cell cell = findCell(sheetIndex, rowIndex, columnIndex);
        if (cell == null) {
            throw new IllegalArgumentException("No cell [" + sheetIndex + ", " + rowIndex + ", " + columnIndex + "] in " + path);
        }
        return cell;
    }

    private Cell createCell(int sheetIndex, int rowIndex, int columnIndex) {
        Workbook wb = workbook();
        while (wb.getNumberOfSheets() < sheetIndex) {
            wb.createSheet();
        }
        Sheet sheet = wb.getSheetAt(sheetIndex - 1);
        Row row = sheet.getRow(rowIndex - 1);
        if (row == null) {
            row = sheet.createRow(rowIndex - 1);
        }
        Cell cell = row.getCell(columnIndex - 1);
        return cell != null ? cell : row.createCell(columnIndex - 1);
    }

    @Override
    public String toString() {
        return path;
    }
}
