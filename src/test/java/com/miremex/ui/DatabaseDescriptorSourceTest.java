/*
 * Generates the DBDescriptor class for a model's database and compiles it in memory together with
 * a query class for the table. It then loads both from a temp folder and calls the descriptor
 * against an in-memory HSQLDB database. One test fills a table and expects exportTableDataOnFinish
 * to write it to an Excel workbook. The other writes a workbook and expects
 * importTableDataOnStartup to copy its rows into the table. Both tests go through the same compile
 * step, which puts the query class's source beside the descriptor's.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The database descriptor generated for a model's database compiles against the engine (beside the table's query
 * class), names the table's query instance, and at the end of a run exports the table to the Excel file the
 * model sets: the file gets a sheet created from the table's columns and its rows.
 */
class DatabaseDescriptorSourceTest {

    /** The query class of the table, as the build writes it beside the descriptor. */
    private static final String QUERY_CLASS = String.join("\n",
            "package depot.tables_al;",
            "public class Qorders extends com.querydsl.sql.RelationalPathBase<Qorders> {",
            "  public static final Qorders INSTANCE = new Qorders(\"orders\");",
            "  public Qorders(String variable) { super(Qorders.class, variable, \"PUBLIC\", \"orders\"); }",
            "}");

    @Test
    void descriptorExportsTheTableToExcel(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Depot");
        model.setJavaPackageName("depot");
        // The classes later loaded as depot.DBDescriptor and depot.tables_al.Qorders follow the
        // model's Java package, depot.
        MireMexDatabase database = (MireMexDatabase) model.getDatabase();
        DatabaseTable orders = new DatabaseTable();
        orders.setName("orders");
        // Each pair is a column name and its SQL type; item, the second column, is what cell 1 of
        // the sheet is checked against.
        for (String[] c : new String[][] { { "id", "INTEGER" }, { "item", "VARCHAR(40)" } }) {
            DatabaseColumn column = new DatabaseColumn();
            column.setName(c[0]);
            column.setType(new DatabaseColumnTypeSQL(c[1]));
            orders.addModelElement(column);
        }
        database.addModelElement(orders);
        // The nano time makes the name unique per run. The name is relative, so the test reads the
        // workbook back from the working directory, not from the temp folder.
        String fileName = "DatabaseDescriptorSourceTest-" + System.nanoTime() + ".xlsx";
        Resource excel = new Resource();
        excel.setPath(fileName);
        database.setExportExcelResourceRef(new ResourceReference(excel));
        database.setAutoExport(true);
        // orders is the only table listed for export.
        List<IReference<OMAbstractDatabaseTable<?>>> exported = new ArrayList<>();
        exported.add(new ClassReference<>(orders));
        database.setExportedTablesReferences(exported);

        String source = new DatabaseDescriptorGenerator().generateDescriptorSource(database, new ArrayList<ICodePlace>(), null);
        // Both sources compile into out in one task, so the descriptor's reference to the query
        // class resolves.
        compile(out, source);

        File file = new File(fileName);
        // Each test opens its own named in-memory HSQLDB database, so one test's CREATE TABLE
        // never meets the table the other made in the same JVM; SA with an empty password is
        // HSQLDB's default user.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader());
             Connection internal = DriverManager.getConnection("jdbc:hsqldb:mem:ddsTest", "SA", "");
             Statement s = internal.createStatement()) {
            Class<?> descriptor = loader.loadClass("depot.DBDescriptor");
            // The descriptor's static field orders must be the very INSTANCE object of Qorders,
            // not an equal copy.
            assertSame(loader.loadClass("depot.tables_al.Qorders").getField("INSTANCE").get(null), descriptor.getField("orders").get(null));
            // The table exists only in the in-memory database and holds one row, (7, 'crate'),
            // which the export reads through the passed connection.
            s.executeUpdate("CREATE TABLE orders (id INTEGER, item VARCHAR(40))");
            s.executeUpdate("INSERT INTO orders VALUES (7, 'crate')");
            // The export is an instance method, so the descriptor is built through its no-argument
            // constructor first.
            descriptor.getMethod("exportTableDataOnFinish", Connection.class).invoke(descriptor.getConstructor().newInstance(), internal);
            // Row 0 holds the column names and row 1 the first data row, so cell 1 gives item,
            // then crate. The workbook is closed by its own try before finally deletes the file.
            try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                Sheet sheet = workbook.getSheet("orders");
                assertEquals("item", sheet.getRow(0).getCell(1).getStringCellValue());
                assertEquals("crate", sheet.getRow(1).getCell(1).getStringCellValue());
            }
        } finally {
            // Runs whether or not the assertions pass, so no workbook is left in the working
            // directory.
            file.delete();
        }
    }

    /**
     * A table imported from an Excel file with auto-import set is imported again when the model starts: the
     * descriptor copies the sheet's rows into the model's table.
     */
    @Test
    void descriptorImportsAnAutoImportedTableAtStartup(@TempDir Path out) throws Exception {
        // The workbook lives in the temp folder beside the compiled classes; its sheet Levels has
        // a header row (item, qty) and one data row (crate, 3).
        Path excel = out.resolve("levels.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); java.io.OutputStream os = java.nio.file.Files.newOutputStream(excel)) {
            Sheet sheet = workbook.createSheet("Levels");
            sheet.createRow(0).createCell(0).setCellValue("item");
            sheet.getRow(0).createCell(1).setCellValue("qty");
            sheet.createRow(1).createCell(0).setCellValue("crate");
            // The number is stored as a numeric cell, which the table's DOUBLE column reads back
            // as 3.0.
            sheet.getRow(1).createCell(1).setCellValue(3);
            workbook.write(os);
        }
        Model model = new Model();
        model.setJavaPackageName("depot");
        MireMexDatabase database = (MireMexDatabase) model.getDatabase();
        DatabaseTable orders = new DatabaseTable();
        orders.setName("orders");
        database.addModelElement(orders);
        // A connectivity Database element names the Excel file that the import reads from.
        com.miremex.objectmodel.elements.graphical.connectivity.Database source = new com.miremex.objectmodel.elements.graphical.connectivity.Database();
        source.setFileName(excel.toString());
        // Names the sheet written above, given as a quoted string.
        database.getImportSettings().add(new com.miremex.objectmodel.elements.database.ImportSettings(
                new ClassReference<>("depot", "orders"), source, "\"Levels\"", true));

        String generated = new DatabaseDescriptorGenerator().generateDescriptorSource(database, new ArrayList<ICodePlace>(), null);
        compile(out, generated);

        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader());
             Connection internal = DriverManager.getConnection("jdbc:hsqldb:mem:ddsImport", "SA", "");
             Statement s = internal.createStatement()) {
            // The table is created before the import runs, with its columns in the sheet's order.
            s.executeUpdate("CREATE TABLE orders (item VARCHAR(40), qty DOUBLE)");
            Class<?> descriptor = loader.loadClass("depot.DBDescriptor");
            descriptor.getMethod("importTableDataOnStartup", Connection.class).invoke(descriptor.getConstructor().newInstance(), internal);
            try (java.sql.ResultSet rows = s.executeQuery("SELECT item, qty FROM orders")) {
                // The generated source goes into the message so that a failure shows what was
                // generated.
                assertTrue(rows.next(), generated);
                assertEquals("crate", rows.getString(1));
                assertEquals(3.0, rows.getDouble(2));
            }
        }
    }

    /**
     * Compiles the descriptor and the query class in one task into out, using the test JVM's class
     * path and no annotation processing; a failure reports the diagnostics and the descriptor's
     * source.
     */
    private static void compile(Path out, String source) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
            assertTrue(compiler.getTask(null, files, diagnostics, options, null,
                    List.of(file("depot/DBDescriptor", source), file("depot/tables_al/Qorders", QUERY_CLASS))).call(),
                    diagnostics.getDiagnostics() + "\n" + source);
        }
    }

    /**
     * Wraps text as an in-memory source file whose URI path, such as depot/DBDescriptor.java,
     * matches the package and class name, as javac expects of a public class.
     */
    private static JavaFileObject file(String path, String text) {
        return new SimpleJavaFileObject(URI.create("string:///" + path + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
    }
}
