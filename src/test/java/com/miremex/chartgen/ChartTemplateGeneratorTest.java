/*
 * Builds, in a temporary folder, a jar holding only the Delay class and runs
 * ChartTemplateGenerator over it as the library "plm". With XML output on, plm/charts/Delay.xml
 * must hold an "Entries" template whose expression has a %s placeholder. In both tests the
 * workbook com.miremex.chartgen/ChartTemplates.xlsx must exist, and the first test also needs a
 * row naming Delay in its third column. The generator is closed by try-with-resources before any
 * output is read.
 */
package com.miremex.chartgen;

import com.miremex.libraries.processmodeling.Delay;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The chart template generator reads the blocks of a library jar and writes, for each block, its chart templates
 * as XML (a template per group of metrics, e.g. the agents that passed its ports) and as rows of one XLSX sheet.
 */
class ChartTemplateGeneratorTest {

    /** A library jar, lib/plm.jar, holding the Delay block, and the folder the workbook goes to */
    private static void writeLibraryJar(Path src) throws Exception {
        // The entry is the class name with slashes plus ".class", the usual jar layout for a
        // class.
        String entry = Delay.class.getName().replace('.', '/') + ".class";
        Files.createDirectories(src.resolve("lib"));
        // The workbook is later read from this folder, which is created here beforehand.
        Files.createDirectories(src.resolve("com.miremex.chartgen"));
        try (OutputStream out = Files.newOutputStream(src.resolve("lib/plm.jar"));
             JarOutputStream jar = new JarOutputStream(out);
             InputStream in = Delay.class.getClassLoader().getResourceAsStream(entry)) {
            jar.putNextEntry(new JarEntry(entry));
            in.transferTo(jar);
            jar.closeEntry();
        }
    }

    @Test
    void writesTheChartTemplatesOfALibraryBlock(@TempDir Path src) throws Exception {
        writeLibraryJar(src);

        // Arguments are the root folder, the chart folder name and two flags; the second test
        // passes null and false for the first two of these and gets no XML.
        try (ChartTemplateGenerator generator = new ChartTemplateGenerator(src, "charts", true, true)) {
            generator.run(List.of(new ChartTemplateGenerator.ALLibrary("ProcessModelingLibrary", "plm", "lib/plm.jar")));
        }

        String xml = Files.readString(src.resolve("plm/charts/Delay.xml"));
        assertTrue(xml.contains("<chart_template name=\"Entries\">") && xml.contains("%s.in.count()"), xml);
        try (XSSFWorkbook workbook = new XSSFWorkbook(src.resolve("com.miremex.chartgen/ChartTemplates.xlsx").toFile())) {
            Sheet sheet = workbook.getSheetAt(0);
            boolean delayRow = false;
            // Every row is scanned since the Delay row's position is not fixed; rows without a
            // third cell are skipped by the null check.
            for (Row row : sheet) {
                delayRow |= row.getCell(2) != null && "Delay".equals(row.getCell(2).getStringCellValue());
            }
            assertTrue(delayRow, "the sheet lists the block");
        }
    }

    @Test
    void withoutXmlOutputWritesOnlyTheWorkbook(@TempDir Path src) throws Exception {
        writeLibraryJar(src);

        try (ChartTemplateGenerator generator = new ChartTemplateGenerator(src, null, false, true)) {
            generator.run(List.of(new ChartTemplateGenerator.ALLibrary("ProcessModelingLibrary", "plm", "lib/plm.jar")));
        }

        assertTrue(Files.exists(src.resolve("com.miremex.chartgen/ChartTemplates.xlsx")), "the workbook is written");
        // No plm folder at all shows that no XML was written anywhere.
        assertFalse(Files.exists(src.resolve("plm")), "no chart folder is made");
    }
}
