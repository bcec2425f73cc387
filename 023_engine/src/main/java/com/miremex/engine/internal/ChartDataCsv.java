/*
 * Writes an experiment's charts and their data items to a semicolon-separated text file, and reads
 * such a file back into the same experiment. Saving finds the experiment's chart and exporter
 * fields by reflection. Each chart becomes a header row naming its items, then a color or
 * appearance block, then its data; exporters that no chart used follow under their field names.
 * Loading walks the file in the same order, matches headers and names to fields, creates missing
 * items from the shape of the data that follows, and adds them back to the charts. The number,
 * color and quoted-cell helpers serve both directions, so written text parses back.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Experiment;
import com.miremex.engine.Utilities;
import com.miremex.engine.analysis.BarChart;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart1D;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.ChartItem;
import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.Histogram;
import com.miremex.engine.analysis.Histogram2D;
import com.miremex.engine.analysis.Histogram2DData;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.HistogramSimpleData;
import com.miremex.engine.analysis.HistogramSmartData;
import com.miremex.engine.analysis.PieChart;
import com.miremex.engine.analysis.Plot;
import com.miremex.engine.analysis.StackChart;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.analysis.TimeColorChart;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.engine.presentation.ProgressConsumer;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The only state is the static formats and special-value texts set in the static block, so every
 * method can be called without an instance.
 */
public class ChartDataCsv {
    /**
     * Text written for NaN, and matched whole when parsing; set in the static block.
     */
    private static final String nanText;
    /**
     * Texts for the two infinities; formatDouble writes them, and parseDouble accepts them only
     * after both number formats have failed.
     */
    private static final String positiveInfinityText;
    private static final String negativeInfinityText;
    /**
     * Fixed-point format with up to three fraction digits, so 12345.6789 is written as 12345.679.
     * Created without a locale, it takes its symbols from the default locale, so a comma decimal
     * separator can appear; it does not clash with the ';' cell separator.
     */
    private static final DecimalFormat plainFormat;
    /**
     * Scientific format with up to three mantissa fraction digits: 12345678901 becomes 1.235E10
     * and 0.0005 becomes 5E-4.
     */
    private static final DecimalFormat scientificFormat;
    /**
     * Cell separator of every row this class writes; the loader splits on it and allows whitespace
     * around it.
     */
    public static final char separatorChar = ';';
    public static final String separator = ";";

    public ChartDataCsv() {
    }

    /**
     * Chooses the text for a double: the special texts for the infinities and NaN, the plain
     * format for zero and for magnitudes from 0.001 up to 9.999999999E9, and the scientific format
     * otherwise.
     */
    public static String formatDouble(double value) {
        if (value == Double.NEGATIVE_INFINITY) {
            return negativeInfinityText;
        } else if (value == Double.POSITIVE_INFINITY) {
            return positiveInfinityText;
        } else if (Double.isNaN(value)) {
            return nanText;
        } else {
            // Example: 0.0 and 42.5 go plain ("0", "42.5"), while 0.0005 and 2.0E10 go scientific.
            // The value == 0.0 test keeps zero out of the below-0.001 case.
            return !(Math.abs(value) > 9.999999999E9) && (!(Math.abs(value) < 0.001) || value == 0.0) ? plainFormat.format(value) : scientificFormat.format(value);
        }
    }

    /**
     * Reverses formatDouble by trying the plain format, then the scientific one, then the three
     * special texts, and throws a checked exception naming the text when none of them applies.
     */
    public static double parseDouble(String number) throws Exception {
        try {
            // DecimalFormat.parse reads from the start of the string and throws ParseException
            // when no number begins there, which moves control on to the next attempt.
            return plainFormat.parse(number).doubleValue();
        } catch (Exception plainError) {
            try {
                return scientificFormat.parse(number).doubleValue();
            } catch (Exception scientificError) {
                // The special texts are compared whole and case-sensitively, so they must match
                // exactly what formatDouble writes.
                if (negativeInfinityText.equals(number)) {
                    return Double.NEGATIVE_INFINITY;
                } else if (positiveInfinityText.equals(number)) {
                    return Double.POSITIVE_INFINITY;
                } else if (nanText.equals(number)) {
                    return Double.NaN;
                } else {
                    throw new Exception(String.format(UiMessages.invalidNumberFormat, number));
                }
            }
        }
    }

    /**
     * Quoted form of the color for a single cell, for example "#FF336699" for an opaque color.
     */
    public static String formatColor(Color color) {
        return encodeColor(color, true);
    }

    /**
     * Writes the 32-bit ARGB value in upper-case hex after a '#'. Integer.toHexString drops
     * leading zeros, so a color with alpha below 0x10 gets fewer than eight digits; parseColor
     * still reads it because it parses the whole number.
     */
    private static String encodeColor(Color color, boolean quoted) {
        return (quoted ? "\"" : "") + "#" + Integer.toHexString(color.getRGB()).toUpperCase(Locale.ENGLISH) + (quoted ? "\"" : "");
    }

    /**
     * Accepts a color with or without surrounding quotes and with or without the '#', and builds
     * it with the alpha taken from the high byte.
     */
    public static Color parseColor(String str) throws Exception {
        String code = unquote(str);
        if (code.startsWith("#")) {
            code = code.substring(1);
        }

        // Parsed as a long because eight hex digits with alpha 0x80 or above exceed int range; a
        // non-hex text makes Long.parseLong throw NumberFormatException.
        long rgb = Long.parseLong(code, 16);
        // Folds values above Integer.MAX_VALUE back to the signed int with the same bits: FF336699
        // is 4281558681, and minus 2^32 that gives -13408615.
        rgb = rgb > Integer.MAX_VALUE ? rgb - 4294967296L : rgb;
        return new Color((int)rgb, true);
    }

    /**
     * Writes every chart field of the experiment, then every exporter field not yet written, to
     * the target file. Progress is reported as the share of exporters already written. The file is
     * closed even when writing fails.
     */
    public static void saveCharts(Experiment<?> simExperiment, File targetFile, ProgressConsumer progressConsumer) throws Exception {
        // Refuses to run when the engine's VMethods level is 0; the thrown exception keeps only
        // the outermost stack frame.
        if (((EngineVMethods)simExperiment.getEngine().getVMethods()).getLevel() == 0) {
            RuntimeException ex = new RuntimeException(UiMessages.accessDenied);
            StackTraceElement[] stackTrace = ex.getStackTrace();
            ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
            throw ex;
        }
        // The whole export runs under the experiment's write mutex; loadCharts takes this same
        // mutex after the read one.
        synchronized(simExperiment.getMutexWrite_xjal()) {
            PrintWriter singleWriter = new PrintWriter(targetFile);
            // Exporters write their own data through this wrapper, while this method writes
            // headers straight to singleWriter; both end up in the same file.
            PrintFieldWriter vWriter = new PrintFieldWriter(singleWriter);

            try {
                // getDeclaredFields returns only the fields declared by the experiment's own
                // class, not inherited ones.
                Field[] fields = simExperiment.getClass().getDeclaredFields();
                // Maps each non-null exporter to its field name; the names label chart items in
                // headers and head the leftover items at the end.
                Map<BaseExporter, String> exportItems = new HashMap<>();
                // Exporters not yet written. Charts remove their items as they write them, and
                // whatever remains is written after the charts; its size also drives the progress
                // value.
                Set<BaseExporter> counted = new HashSet<>();
                // Sorted by field name, so charts are written in alphabetical order whatever order
                // reflection returns.
                SortedMap<String, Chart> sortedCharts = new TreeMap<>();

                for (Field field : fields) {
                    if (BaseExporter.class.isAssignableFrom(field.getType())) {
                        // Access is opened only for the read and restored in finally, so a field
                        // that was inaccessible stays that way even if get throws.
                        boolean accessible = field.isAccessible();
                        if (!accessible) {
                            field.setAccessible(true);
                        }

                        try {
                            BaseExporter exporter = (BaseExporter)field.get(simExperiment);
                            if (exporter != null) {
                                exportItems.put(exporter, field.getName());
                                counted.add(exporter);
                            }
                        } finally {
                            if (!accessible) {
                                field.setAccessible(false);
                            }
                        }
                    }

                    // Tested separately from the exporter check, so a field type that is both a
                    // chart and an exporter is recorded in both maps.
                    if (Chart.class.isAssignableFrom(field.getType())) {
                        boolean chartAccessible = field.isAccessible();
                        if (!chartAccessible) {
                            field.setAccessible(true);
                        }

                        try {
                            String fieldName = field.getName();
                            Chart chart = (Chart)field.get(simExperiment);
                            if (chart != null) {
                                sortedCharts.put(fieldName, chart);
                            }
                        } finally {
                            if (!chartAccessible) {
                                field.setAccessible(false);
                            }
                        }
                    }
                }

                // Only charts assignable to one of these types are written; any other chart field
                // produces no output at all.
                Collection<Class<?>> chartTypes = chartTypeNames().keySet();
                for (Map.Entry<String, Chart> chartEntry : sortedCharts.entrySet()) {
                    String chartName = chartEntry.getKey();
                    Chart chart = chartEntry.getValue();
                    Class<?> chartType = null;
                    Class<?> chartClass = chart.getClass();
                    // The first matching type in the map's iteration order names the chart in the
                    // header.
                    for (Class<?> type : chartTypes) {
                        if (type.isAssignableFrom(chartClass)) {
                            chartType = type;
                            break;
                        }
                    }

                    if (chartType != null) {
                        // Header row: "name:Type";"Item";"item0";"item1";... The colon is what the
                        // loader uses to tell a chart header from a single item's field name.
                        singleWriter.print('"');
                        singleWriter.print(chartName);
                        singleWriter.print(':');
                        singleWriter.print(chartType.getSimpleName());
                        singleWriter.print("\";\"Item");

                        for (int i = 0; i < chart.getCount(); ++i) {
                            String itemName = exportItems.get(chart.get(i));
                            if (itemName == null) {
                                // Items that have no exporter field get a made-up name; for
                                // example, the third item of chart sales becomes _sales_item_2. On
                                // load no field matches that name, so a new item of the chart's
                                // item type is created.
                                itemName = '_' + chartName + "_item_" + i;
                            }

                            singleWriter.print("\";\"");
                            singleWriter.print(itemName);
                        }

                        singleWriter.println('"');
                        // A chart without items is just its header and a blank line; after a
                        // two-cell header the loader reads exactly one line.
                        if (chart.getCount() == 0) {
                            singleWriter.println();
                            continue;
                        }

                        // Second block: Chart1D, Histogram2D and TimeStackChart get one color row,
                        // TimeColorChart gets nothing, and every other chart gets one row per
                        // appearance property.
                        if (chart instanceof Chart1D) {
                            Chart1D chart1D = (Chart1D)chart;
                            // The color row starts with an empty cell so its columns line up with
                            // the header: ;"Color";"#FF...". The loader checks that both rows have
                            // the same cell count.
                            singleWriter.print(";\"Color");

                            for (int i = 0; i < chart.getCount(); ++i) {
                                singleWriter.print("\";\"");
                                singleWriter.print(encodeColor(chart1D.getColor(i), false));
                            }

                            singleWriter.println('"');
                        } else if (!(chart instanceof TimeColorChart)) {
                            if (chart instanceof Histogram2D) {
                                Histogram2D histogram2D = (Histogram2D)chart;
                                singleWriter.print(";\"Color");

                                for (int i = 0; i < chart.getCount(); ++i) {
                                    singleWriter.print("\";\"");
                                    singleWriter.print(encodeColor(histogram2D.getColor(i), false));
                                }

                                singleWriter.println('"');
                            } else if (chart instanceof TimeStackChart) {
                                TimeStackChart timeStackChart = (TimeStackChart)chart;
                                singleWriter.print(";\"Color");

                                for (int i = 0; i < chart.getCount(); ++i) {
                                    singleWriter.print("\";\"");
                                    singleWriter.print(encodeColor(timeStackChart.getColor(i), false));
                                }

                                singleWriter.println('"');
                            } else {
                                // One sorted property map per item, filled from each item's
                                // appearance; a chart that is neither Chart2DPlot nor Histogram
                                // leaves them empty and writes no rows.
                                SortedMap<String, String>[] appearanceMaps = new SortedMap[chart.getCount()];

                                for (int i = 0; i < chart.getCount(); ++i) {
                                    appearanceMaps[i] = new TreeMap<>();
                                }

                                if (chart instanceof Chart2DPlot) {
                                    Chart2DPlot plot = (Chart2DPlot)chart;

                                    for (int i = 0; i < chart.getCount(); ++i) {
                                        plot.getAppearance(i).writeProperties(appearanceMaps[i]);
                                    }
                                } else if (chart instanceof Histogram) {
                                    Histogram histogram = (Histogram)chart;

                                    for (int i = 0; i < chart.getCount(); ++i) {
                                        histogram.getAppearance(i).writeProperties(appearanceMaps[i]);
                                    }
                                }

                                if (appearanceMaps.length > 0) {
                                    // one row per appearance property, one column per item
                                    for (String mapKey : appearanceMaps[0].keySet()) {
                                        // Each row has the form ;"key";v0;v1 with unquoted values;
                                        // the keys come from the first item's map and are looked
                                        // up in every item's map.
                                        singleWriter.print(";\"");
                                        singleWriter.print(mapKey);
                                        singleWriter.print('"');

                                        for (int m = 0; m < appearanceMaps.length; ++m) {
                                            singleWriter.print(";");
                                            singleWriter.print(appearanceMaps[m].get(mapKey));
                                        }

                                        singleWriter.println();
                                    }
                                }
                            }
                        }

                        // The blank line ends the color or appearance block; the loader's
                        // appearance reading stops at it, and its color branch reads past it.
                        singleWriter.println();
                        // Time plots are written as one merged table instead of one block per
                        // item.
                        if (chart instanceof TimePlot) {
                            proceedTimePlot(singleWriter, progressConsumer, chart, exportItems, counted);
                            continue;
                        }

                        // Bar, pie and stack charts write one "title";value line per item, then a
                        // blank line.
                        if (chart instanceof Chart1D) {
                            for (int i = 0; i < chart.getCount(); ++i) {
                                DataItem item = (DataItem)chart.get(i);
                                singleWriter.print('"');
                                singleWriter.print(chart.getTitle(i));
                                singleWriter.print("\";");
                                singleWriter.println(formatDouble(item.getValue()));
                                if (progressConsumer != null && !exportItems.isEmpty()) {
                                    // Progress counts the exporters already written: with 4
                                    // exporters and 1 still in counted, the value is 100 - 25 =
                                    // 75. Multiplying as long avoids int overflow, and the isEmpty
                                    // check avoids dividing by zero.
                                    progressConsumer.setProgress(100 - (int)(counted.size() * 100L / exportItems.size()));
                                }

                                // Removing the item keeps it from being written again among the
                                // leftover exporters.
                                counted.remove(item);
                            }

                            singleWriter.println();
                            continue;
                        }

                        // Other charts write each item's title on its own line, followed by the
                        // item's own data, which loadCharts later reads back through exportValue.
                        for (int i = 0; i < chart.getCount(); ++i) {
                            ChartItem item = chart.get(i);
                            singleWriter.print('"');
                            singleWriter.print(chart.getTitle(i));
                            singleWriter.println('"');
                            item.exportFlag(vWriter, true);
                            counted.remove(item);
                            if (progressConsumer != null && !exportItems.isEmpty()) {
                                progressConsumer.setProgress(100 - (int)(counted.size() * 100L / exportItems.size()));
                            }
                        }
                    }
                }

                // items that belong to no chart are written after the charts, sorted by field name
                SortedMap<String, BaseExporter> remainingItems = new TreeMap<>();
                // Collected into a map sorted by field name, so the leftover items are written in
                // alphabetical order.
                for (BaseExporter exporter : counted) {
                    String itemName = exportItems.get(exporter);
                    if (itemName == null) {
                        continue;
                    }
                    remainingItems.put(itemName, exporter);
                }

                for (Map.Entry<String, BaseExporter> itemEntry : remainingItems.entrySet()) {
                    // The name line is written without quotes or a colon, which is how loadCharts
                    // recognises a single item; the exporter's data follows it.
                    singleWriter.println(itemEntry.getKey());
                    BaseExporter exporter = itemEntry.getValue();
                    exporter.exportFlag(vWriter, true);
                    counted.remove(exporter);
                    if (progressConsumer != null && !exportItems.isEmpty()) {
                        progressConsumer.setProgress(100 - (int)(counted.size() * 100L / exportItems.size()));
                    }
                }

            } finally {
                // Closing in finally releases the file even when an exporter throws; the exception
                // still reaches the caller.
                singleWriter.close();
            }
        }
    }

    /**
     * Writes the data sets of a time plot as a table over the merged x values.
     * The first block of columns holds interpolated values, the second one (present only
     * if some value had to be interpolated or is missing) holds the exact values only.
     */
    private static void proceedTimePlot(PrintWriter singleWriter, ProgressConsumer progressConsumer, Chart chart, Map<BaseExporter, String> exportItems, Set<BaseExporter> counted) {
        // Rows of the merged table: x in cell 0, then one value per data set in chart order.
        List<double[]> rows = new ArrayList<>();
        // Per-row flags. The list stays null while every data set has an exact value at every x,
        // and whether it is null decides if the second column block is written.
        List<Boolean[]> rowFlags = null;
        DataSet[] dataSets = new DataSet[chart.getCount()];

        // Each data set is marked as written up front, since the whole table is only printed once
        // all rows are built.
        for (int i = 0; i < chart.getCount(); ++i) {
            DataSet dataSet = (DataSet)chart.get(i);
            dataSets[i] = dataSet;
            counted.remove(dataSet);
            if (progressConsumer != null && !exportItems.isEmpty()) {
                progressConsumer.setProgress(100 - (int)(counted.size() * 100L / exportItems.size()));
            }
        }

        // Index of the last point taken from each data set; -1 means none has been taken yet.
        int[] positions = new int[dataSets.length];
        Arrays.fill(positions, -1);
        double x = Double.POSITIVE_INFINITY;

        // Each pass produces the row for the smallest next x over all data sets, merging data sets
        // with equal x into one row. Example: A=(0,0),(2,4) and B=(1,10) give rows at x 0, 1 and
        // 2.
        while (true) {
            double[] row = new double[dataSets.length + 1];
            Boolean[] flags = null;
            boolean found = false;

            for (int i = 0; i < dataSets.length; ++i) {
                DataSet dataSet = dataSets[i];
                // The !found test takes the first candidate whatever its x, so the starting
                // infinity only matters until one is found.
                if (dataSet.size() > 0 && positions[i] + 1 < dataSet.size()
                        && (!found || dataSet.getX(positions[i] + 1) < x)) {
                    x = dataSet.getX(positions[i] + 1);
                    found = true;
                }
            }

            // No data set has points left: print the title row, then all rows, then a blank line,
            // which the loader treats as the end of the table.
            if (!found) {
                for (int i = 0; i < chart.getCount(); ++i) {
                    String title = chart.getTitle(i);
                    singleWriter.print(';');
                    singleWriter.print('"');
                    singleWriter.print(title);
                    singleWriter.print('"');
                }

                // Titles are repeated once more for the exact-value block.
                if (rowFlags != null) {
                    for (int i = 0; i < chart.getCount(); ++i) {
                        String title = chart.getTitle(i);
                        singleWriter.print(';');
                        singleWriter.print('"');
                        singleWriter.print(title);
                        singleWriter.print('"');
                    }
                }

                singleWriter.println();

                for (int r = 0; r < rows.size(); ++r) {
                    double[] values = rows.get(r);
                    singleWriter.print(formatDouble(values[0]));
                    // Rows added before the first flagged row hold null entries, and rows after
                    // the last flagged row lie past the list's end; both cases mean every value in
                    // the row is exact.
                    Boolean[] valueFlags = rowFlags != null && r < rowFlags.size() ? rowFlags.get(r) : null;

                    for (int c = 1; c < values.length; ++c) {
                        singleWriter.print(';');
                        // The first block prints exact and interpolated values and leaves the cell
                        // empty where the data set has no value.
                        if (valueFlags == null || valueFlags[c - 1] != null) {
                            singleWriter.print(formatDouble(values[c]));
                        }
                    }

                    if (rowFlags != null) {
                        for (int c = 1; c < values.length; ++c) {
                            singleWriter.print(';');
                            // The second block prints only exact values. In the example, the x=1
                            // row reads 1;2;10;;10: A is interpolated to 2 in the first block and
                            // left empty in the second.
                            if (valueFlags == null || Boolean.FALSE.equals(valueFlags[c - 1])) {
                                singleWriter.print(formatDouble(values[c]));
                            }
                        }
                    }

                    singleWriter.println();
                }

                singleWriter.println();
                return;
            }

            // Advances every data set whose next point lies exactly at x, so equal x values across
            // data sets share one row.
            for (int i = 0; i < dataSets.length; ++i) {
                DataSet dataSet = dataSets[i];
                if (positions[i] + 1 < dataSet.size() && dataSet.getX(positions[i] + 1) == x) {
                    ++positions[i];
                }
            }

            row[0] = x;

            // flag: FALSE - exact value, TRUE - interpolated value, null - no value
            for (int i = 0; i < dataSets.length; ++i) {
                DataSet dataSet = dataSets[i];
                int position = positions[i];
                // Before its first point a data set has no value at x. The flags array is created
                // on first need with every entry FALSE, and this entry is set to null.
                if (position < 0) {
                    if (flags == null) {
                        flags = new Boolean[dataSets.length];
                        Arrays.fill(flags, Boolean.FALSE);
                    }

                    flags[i] = null;
                } else if (dataSet.getX(position) == x) {
                    row[i + 1] = dataSet.getY(position);
                } else if (position < dataSet.size() - 1) {
                    if (flags == null) {
                        flags = new Boolean[dataSets.length];
                        Arrays.fill(flags, Boolean.FALSE);
                    }

                    flags[i] = Boolean.TRUE;
                    double dx = dataSet.getX(position + 1) - dataSet.getX(position);
                    double dy = dataSet.getY(position + 1) - dataSet.getY(position);
                    row[i + 1] = dataSet.getY(position) + (x - dataSet.getX(position)) * dy / dx;
                } else {
                    if (flags == null) {
                        flags = new Boolean[dataSets.length];
                        Arrays.fill(flags, Boolean.FALSE);
                    }

                    flags[i] = null;
                }
            }

            if (flags != null) {
                if (rowFlags == null) {
                    rowFlags = new ArrayList<>();
                }

                // Pads with nulls so that rowFlags index r lines up with rows index r.
                while (rowFlags.size() < rows.size()) {
                    rowFlags.add(null);
                }

                rowFlags.add(flags);
            }

            rows.add(row);
        }
    }

    /**
     * Reads a file written by saveCharts back into the experiment. Chart fields are cleared and
     * refilled, and item fields are either reused or set to new objects. Progress is the share of
     * exporter fields loaded. Any failure is rethrown as one exception giving the reader's line
     * count.
     */
    public static void loadCharts(Experiment<?> sExperiment, File sourceFile, ProgressConsumer progressConsumer) throws Exception {
        // The same level check as in saveCharts.
        if (((EngineVMethods)sExperiment.getEngine().getVMethods()).getLevel() == 0) {
            RuntimeException ex = new RuntimeException(UiMessages.accessDenied);
            StackTraceElement[] stackTrace = ex.getStackTrace();
            ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
            throw ex;
        }
        // Takes the read mutex, then the write mutex, and holds both while fields are replaced.
        synchronized(sExperiment.getMutexRead_xjal()) {
            synchronized(sExperiment.getMutexWrite_xjal()) {
                RememberingLineReader reader = new RememberingLineReader(new FileReader(sourceFile));

                try {
                    // Only Chart and BaseExporter fields are indexed by name, and exporterCount is
                    // the denominator for progress.
                    Field[] fields = sExperiment.getClass().getDeclaredFields();
                    // Items already loaded, keyed by the name used in the file, so an item shared
                    // by several charts, or also listed on its own, is created and filled only
                    // once.
                    Map<String, BaseExporter> loadedItems = new HashMap<>();
                    int exporterCount = 0;
                    Map<String, Field> fieldsByName = new HashMap<>();

                    for (Field field : fields) {
                        Class<?> type = field.getType();
                        boolean isExporter = BaseExporter.class.isAssignableFrom(type);
                        if (Chart.class.isAssignableFrom(type) || isExporter) {
                            fieldsByName.put(field.getName(), field);
                        }

                        if (isExporter) {
                            ++exporterCount;
                        }
                    }

                    String line = null;
                    // Splits on ';' with any whitespace around it; without a limit, trailing empty
                    // cells are dropped.
                    Pattern separatorPattern = Pattern.compile("\\s*\\;\\s*");
                    Map<Class<?>, String> chartTypes = chartTypeNames();
                    // The item class to create for each chart type when an item has no field or
                    // its field holds null.
                    Map<Class<?>, Class<?>> itemTypes = new HashMap<>();
                    itemTypes.put(BarChart.class, DataItem.class);
                    itemTypes.put(PieChart.class, DataItem.class);
                    itemTypes.put(StackChart.class, DataItem.class);
                    itemTypes.put(Plot.class, DataSet.class);
                    itemTypes.put(TimePlot.class, DataSet.class);
                    itemTypes.put(TimeColorChart.class, DataSet.class);
                    itemTypes.put(TimeStackChart.class, DataSet.class);
                    itemTypes.put(Histogram.class, HistogramData.class);
                    itemTypes.put(Histogram2D.class, Histogram2DData.class);
                chartLoop:
                    while (true) {
                        // line is null when the previous section was fully consumed; for a single
                        // item, exportValue hands back a line that was already read.
                        if (line == null) {
                            // Skips blank lines between sections; reaching end of file here is the
                            // normal way out.
                            do {
                                line = reader.read();
                                if (line == null) {
                                    loadedItems.clear();
                                    break chartLoop;
                                }
                            } while (line.length() == 0);
                        }

                        // A colon marks a chart header; any other line is the field name of a
                        // single item.
                        if (line.indexOf(':') >= 0) {
                            // chart header: "name:Type";"Item";"item1";"item2";...
                            String[] cells = separatorPattern.split(line);
                            line = null;

                            for (int i = 0; i < cells.length; ++i) {
                                cells[i] = unquote(cells[i]);
                            }

                            // If the colon is in some later cell rather than the first, the line
                            // is skipped.
                            int colonIndex = cells[0].indexOf(':');
                            if (colonIndex < 0) {
                                continue;
                            }

                            String chartName = cells[0].substring(0, colonIndex);
                            Field chartField = fieldsByName.get(chartName);
                            // A field with that name whose type is not Chart is treated as absent.
                            if (chartField != null && !Chart.class.isAssignableFrom(chartField.getType())) {
                                chartField = null;
                            }

                            boolean madeAccessible = chartField != null && !chartField.isAccessible();
                            if (madeAccessible) {
                                chartField.setAccessible(true);
                            }

                            Chart chart;
                            try {
                                chart = chartField != null ? (Chart)chartField.get(sExperiment) : null;
                            } finally {
                                if (madeAccessible) {
                                    chartField.setAccessible(false);
                                }
                            }

                            // The type checked against the file is the chart object's class, or
                            // the declared field type when the field holds null.
                            Class<?> actualType = chart != null ? chart.getClass() : chartField != null ? chartField.getType() : null;
                            // With no chart, the section is still read in full so the sections
                            // after it stay aligned, and its items are still loaded into their
                            // fields.
                            if (chart == null) {
                                Utilities.traceln(String.format(UiMessages.chartFieldNotFound, chartName));
                            } else {
                                // Existing items are removed so the chart ends up holding exactly
                                // the file's items.
                                chart.removeAll();
                            }

                            // Looks up the class by the simple name that saveCharts wrote; an
                            // unknown name stops the load.
                            Class<?> chartType = null;
                            String typeName = cells[0].substring(colonIndex + 1);
                            for (Map.Entry<Class<?>, String> typeEntry : chartTypes.entrySet()) {
                                if (typeName.equals(typeEntry.getValue())) {
                                    chartType = typeEntry.getKey();
                                    break;
                                }
                            }

                            if (chartType == null) {
                                throw new Exception(UiMessages.unknownChartType);
                            }

                            Class<?> itemType = itemTypes.get(chartType);
                            // The first listed type that the actual class fits must be the one the
                            // file names; for example, a BarChart field cannot take a section
                            // written as PieChart.
                            if (actualType != null) {
                                for (Class<?> type : chartTypes.keySet()) {
                                    if (type.isAssignableFrom(actualType)) {
                                        if (!type.equals(chartType)) {
                                            throw new Exception(String.format(UiMessages.chartTypeMismatch, type.getSimpleName(), chartType.getSimpleName()));
                                        }
                                        break;
                                    }
                                }
                            }

                            if (cells.length < 2) {
                                throw new Exception(UiMessages.missingItemColumns);
                            }

                            // Header with no items: only the blank line after it remains to be
                            // consumed.
                            if (cells.length == 2) {
                                if (reader.read() == null) {
                                    throw unexpectedEndException();
                                }
                                continue;
                            }

                            // per item: a color or an appearance
                            Object[] itemParams = new Object[cells.length - 2];
                            if (Chart1D.class.isAssignableFrom(chartType) || Histogram2D.class.isAssignableFrom(chartType) || TimeStackChart.class.isAssignableFrom(chartType)) {
                                String[] colorCells = separatorPattern.split(reader.read());
                                // The color row must have as many cells as the header and "Color"
                                // in its second cell; its first cell is the empty one.
                                if (colorCells.length != cells.length || !"Color".equals(unquote(colorCells[1]))) {
                                    throw new Exception(UiMessages.invalidColorRow);
                                }

                                for (int i = 0; i < itemParams.length; ++i) {
                                    itemParams[i] = parseColor(colorCells[i + 2]);
                                }

                                // Consumes the blank line that ends the color block.
                                if (reader.read() == null) {
                                    throw unexpectedEndException();
                                }
                            } else if (!TimeColorChart.class.isAssignableFrom(chartType)) {
                                // Each item first collects its properties as strings in a sorted
                                // map.
                                for (int i = 0; i < itemParams.length; ++i) {
                                    itemParams[i] = new TreeMap<String, String>();
                                }

                                while (true) {
                                    String propertyLine = reader.read();
                                    if (propertyLine == null) {
                                        throw unexpectedEndException();
                                    }

                                    // A blank line ends the properties; each map is then applied
                                    // to a new appearance built from the fixed defaults given
                                    // here.
                                    if (propertyLine.length() == 0) {
                                        for (int i = 0; i < itemParams.length; ++i) {
                                            PropertiesHolder appearance = null;
                                            if (Chart2DPlot.class.isAssignableFrom(chartType)) {
                                                appearance = new Chart2DPlot.Appearance(Color.BLACK, true, Chart.INTERPOLATION_LINEAR, 1.0D, Chart.POINT_NONE);
                                            } else if (Histogram.class.isAssignableFrom(chartType)) {
                                                appearance = new Histogram.Appearance(Color.GREEN, Color.RED, Color.BLUE, Color.BLACK, 1.0F, Color.MAGENTA);
                                            }

                                            appearance.readProperties((Map)itemParams[i]);
                                            itemParams[i] = appearance;
                                        }
                                        break;
                                    }

                                    String[] propertyCells = separatorPattern.split(propertyLine);
                                    // Each property row needs one value per item and a non-empty
                                    // key not seen before. Duplicates are found through the first
                                    // item's map, which receives the same keys as every other map.
                                    if (propertyCells.length != cells.length || propertyCells[1].length() == 0 || ((Map<String, String>)itemParams[0]).containsKey(unquote(propertyCells[1]))) {
                                        throw new Exception(UiMessages.invalidAppearanceRow);
                                    }

                                    String propertyKey = unquote(propertyCells[1]);

                                    for (int i = 0; i < itemParams.length; ++i) {
                                        ((Map<String, String>)itemParams[i]).put(propertyKey, unquote(propertyCells[i + 2]));
                                    }
                                }
                            } else {
                                // TimeColorChart has no parameter block, only the blank line.
                                if (reader.read() == null) {
                                    throw unexpectedEndException();
                                }
                            }

                            // Bar, pie and stack charts: one "title";value line per item, split at
                            // the first ';', then a blank line.
                            if (Chart1D.class.isAssignableFrom(chartType)) {
                                Chart1D chart1D = (Chart1D)chart;

                                for (int i = 0; i < itemParams.length; ++i) {
                                    String itemLine = reader.read();
                                    if (itemLine == null) {
                                        throw unexpectedEndException();
                                    }

                                    int separatorIndex = itemLine.indexOf(';');
                                    if (separatorIndex < 0) {
                                        throw new Exception(UiMessages.missingValueSeparator);
                                    }

                                    if (chart1D != null) {
                                        // The item is resolved and given its value only when the
                                        // chart exists; otherwise the line is just consumed.
                                        DataItem item = (DataItem)resolveItem(sExperiment, cells[i + 2], itemType, reader, loadedItems, fieldsByName);
                                        item.setValue(parseDouble(itemLine.substring(separatorIndex + 1)));
                                        chart1D.addDataItem(item, unquote(itemLine.substring(0, separatorIndex)), (Color)itemParams[i]);
                                        if (progressConsumer != null && exporterCount > 0) {
                                            progressConsumer.setProgress((int)(loadedItems.size() * 100L / exporterCount));
                                        }
                                    }
                                }

                                if (reader.read() == null) {
                                    throw unexpectedEndException();
                                }
                                continue;
                            }

                            // Time plots: a single table covering all data sets, as written by
                            // proceedTimePlot.
                            if (TimePlot.class.isAssignableFrom(chartType)) {
                                TimePlot timePlot = (TimePlot)chart;
                                String headerLine = reader.read();
                                if (headerLine == null) {
                                    throw unexpectedEndException();
                                }

                                String[] headerCells = separatorPattern.split(headerLine);
                                // The title row must hold at least one title per data set after
                                // its empty first cell; titles are taken from the first block.
                                if (headerCells.length < itemParams.length + 1) {
                                    throw new Exception(String.format(UiMessages.tooFewColumns, itemParams.length + 1));
                                }

                                String[] titles = new String[itemParams.length];
                                for (int i = 0; i < titles.length; ++i) {
                                    titles[i] = unquote(headerCells[i + 1]);
                                }

                                // column 0 holds x values, the others the y values of each data set
                                List<String>[] columns = new List[itemParams.length + 1];
                                for (int i = 0; i < columns.length; ++i) {
                                    columns[i] = new ArrayList<>();
                                }

                                // Counts the non-empty exact cells per data set; the count is the
                                // capacity of any data set that has to be created.
                                int[] valueCounts = new int[itemParams.length];
                                Arrays.fill(valueCounts, 0);
                                while (true) {
                                    String rowLine = reader.read();
                                    if (rowLine == null) {
                                        throw unexpectedEndException();
                                    }

                                    // The blank line ends the table. Only now are the data sets
                                    // resolved and filled, because their capacities are known at
                                    // this point.
                                    if (rowLine.length() == 0) {
                                        for (int i = 0; i < itemParams.length; ++i) {
                                            String itemName = cells[i + 2];
                                            DataSet dataSet = (DataSet)loadedItems.get(itemName);
                                            if (dataSet == null) {
                                                Field itemField = fieldsByName.get(itemName);
                                                if (itemField != null && !DataSet.class.isAssignableFrom(itemField.getType())) {
                                                    itemField = null;
                                                }

                                                // Without a chart and without a matching field there
                                                // is nowhere to put the data, so it is dropped.
                                                if (chart != null || itemField != null) {
                                                    boolean itemMadeAccessible = itemField != null && !itemField.isAccessible();
                                                    if (itemMadeAccessible) {
                                                        itemField.setAccessible(true);
                                                    }

                                                    try {
                                                        if (itemField != null) {
                                                            dataSet = (DataSet)itemField.get(sExperiment);
                                                        }

                                                        if (dataSet == null) {
                                                            dataSet = new DataSet(valueCounts[i]);
                                                            if (itemField != null) {
                                                                itemField.set(sExperiment, dataSet);
                                                            }
                                                        }
                                                    } finally {
                                                        if (itemMadeAccessible) {
                                                            itemField.setAccessible(false);
                                                        }
                                                    }
                                                }
                                            }

                                            if (dataSet != null) {
                                                // put returning null means this is the data set's
                                                // first load, so it is reset and filled. A data set
                                                // already loaded by an earlier section keeps its
                                                // points and is only added to this chart.
                                                if (loadedItems.put(itemName, dataSet) == null) {
                                                    dataSet.reset();
                                                    List<String> xValues = columns[0];
                                                    List<String> yValues = columns[i + 1];
                                                    for (int j = 0; j < yValues.size(); ++j) {
                                                        // An empty cell means the data set has no exact
                                                        // point at that x, so it is skipped.
                                                        if (yValues.get(j).length() > 0) {
                                                            dataSet.add(parseDouble(xValues.get(j)), parseDouble(yValues.get(j)));
                                                        }
                                                    }
                                                }

                                                if (timePlot != null) {
                                                    timePlot.addDataSet(dataSet, titles[i], (Chart2DPlot.Appearance)itemParams[i]);
                                                }
                                            }
                                        }

                                        if (progressConsumer != null && exporterCount > 0) {
                                            progressConsumer.setProgress((int)(loadedItems.size() * 100L / exporterCount));
                                        }
                                        // line is still null, so the outer loop goes on to read
                                        // the next non-blank line.
                                        continue chartLoop;
                                    }

                                    // The limit -1 keeps trailing empty cells, so every row keeps
                                    // its full column count.
                                    String[] rowCells = separatorPattern.split(rowLine, -1);
                                    if (rowCells.length < columns.length) {
                                        throw new Exception(String.format(UiMessages.tooFewColumns, columns.length));
                                    }

                                    columns[0].add(rowCells[0]);
                                    // the last columns of a row hold the exact values
                                    int offset = rowCells.length - columns.length;
                                    for (int j = 1; j < columns.length; ++j) {
                                        String cell = rowCells[j + offset];
                                        if (cell.length() > 0) {
                                            ++valueCounts[j - 1];
                                        }
                                        columns[j].add(cell);
                                    }
                                }
                            }

                            // Remaining chart types: each item is a title line, with blank lines
                            // skipped, followed by data the item reads itself.
                            for (int i = 0; i < itemParams.length; ++i) {
                                String titleLine;
                                do {
                                    titleLine = reader.read();
                                } while (titleLine != null && titleLine.length() == 0);

                                String title = unquote(titleLine);
                                // unquote passes null through, so end of file shows up here.
                                if (title == null) {
                                    throw unexpectedEndException();
                                }

                                BaseExporter item = resolveItem(sExperiment, cells[i + 2], itemType, reader, loadedItems, fieldsByName);
                                // exportValue reads the item's data from the reader; an item made
                                // by createItem finds the reader rewound to where detection began.
                                item.exportValue(reader);
                                if (chart instanceof Chart1D) {
                                    Chart1D chart1D = (Chart1D)chart;
                                    if (!(item instanceof DataItem)) {
                                        Utilities.traceln(String.format(UiMessages.notDataItem, String.valueOf(item)));
                                        continue;
                                    }
                                    chart1D.addDataItem((DataItem)item, title, Color.blue);
                                } else if (chart instanceof Histogram) {
                                    Histogram histogram = (Histogram)chart;
                                    if (item instanceof HistogramData) {
                                        histogram.addHistogram((HistogramData)item, title, (Histogram.Appearance)itemParams[i]);
                                    } else {
                                        Utilities.traceln(String.format(UiMessages.notHistogramData, String.valueOf(item)));
                                    }
                                } else if (chart instanceof Histogram2D) {
                                    Histogram2D histogram2D = (Histogram2D)chart;
                                    if (!(item instanceof Histogram2DData)) {
                                        Utilities.traceln(String.format(UiMessages.notHistogram2DData, String.valueOf(item)));
                                        continue;
                                    }
                                    histogram2D.addHistogram2D((Histogram2DData)item, title, (Color)itemParams[i]);
                                } else {
                                    if (!(item instanceof DataSet)) {
                                        Utilities.traceln(String.format(UiMessages.notDataSet, String.valueOf(item)));
                                        continue;
                                    }

                                    // A Plot gets its appearance, a TimeStackChart its color, and
                                    // a TimeColorChart no parameter.
                                    DataSet dataSet = (DataSet)item;
                                    if (chart instanceof Chart2DPlot) {
                                        ((Chart2DPlot)chart).addDataSet(dataSet, title, (Chart2DPlot.Appearance)itemParams[i]);
                                    } else if (chart instanceof TimeColorChart) {
                                        ((TimeColorChart)chart).addDataSet(dataSet, title);
                                    } else if (chart instanceof TimeStackChart) {
                                        ((TimeStackChart)chart).addDataSet(dataSet, title, (Color)itemParams[i]);
                                    }
                                }

                                if (progressConsumer != null && exporterCount > 0) {
                                    progressConsumer.setProgress((int)(loadedItems.size() * 100L / exporterCount));
                                }
                            }
                            continue;
                        }

                        // a single item written under its field name
                        String fieldName = unquote(line);
                        line = null;
                        Field field = fieldsByName.get(fieldName);
                        // An unknown name is only traced, and the loop moves on.
                        if (field == null) {
                            Utilities.traceln(String.format(UiMessages.fieldNotFound, fieldName));
                            continue;
                        }

                        boolean fieldMadeAccessible = !field.isAccessible();
                        if (fieldMadeAccessible) {
                            field.setAccessible(true);
                        }

                        BaseExporter item;
                        try {
                            Object value = field.get(sExperiment);
                            // A field that already holds an exporter is refilled in place;
                            // otherwise an item is created from the declared type and stored in
                            // the field.
                            if (value instanceof BaseExporter) {
                                item = (BaseExporter)value;
                            } else {
                                item = createItem(reader, field.getType());
                                field.set(sExperiment, item);
                            }
                        } finally {
                            if (fieldMadeAccessible) {
                                field.setAccessible(false);
                            }
                        }

                        // exportValue returns the line it stopped on, which becomes the next line
                        // to examine instead of a freshly read one.
                        line = item.exportValue(reader);
                        loadedItems.put(fieldName, item);
                        if (progressConsumer != null && exporterCount > 0) {
                            progressConsumer.setProgress((int)(loadedItems.size() * 100L / exporterCount));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reports how many lines were read. A null-pointer message is prefixed with
                    // the exception text, and a number-format message with a fixed prefix.
                    throw new Exception(String.format(UiMessages.loadError, reader.count(), (e instanceof NullPointerException ? e.toString() + " " : (e instanceof NumberFormatException ? UiMessages.numberFormatPrefix : "")) + e.getMessage()));
                } finally {
                    // Closing in finally releases the file on every path.
                    reader.close();
                }
            }
        }
    }

    /**
     * Finds the item for a name taken from the file: first in the loaded map, then in the
     * experiment field of that name, and finally by creating one, which is also stored in the
     * field when there is one. The result is cached under the name, so later sections receive the
     * same object.
     */
    private static BaseExporter resolveItem(Experiment<?> sExperiment, String instanceClass, Class<?> dataType, RememberingLineReader reader, Map<String, BaseExporter> typeMap, Map<String, Field> fieldMap) throws Exception {
        BaseExporter item = typeMap.get(instanceClass);
        if (item == null) {
            Field field = fieldMap.get(instanceClass);
            if (field != null && !BaseExporter.class.isAssignableFrom(field.getType())) {
                field = null;
            }

            boolean madeAccessible = field != null && !field.isAccessible();
            if (madeAccessible) {
                field.setAccessible(true);
            }

            try {
                if (field != null) {
                    item = (BaseExporter)field.get(sExperiment);
                }

                if (item == null) {
                    // The declared field type, when there is a field, is what the data in the file
                    // is checked against; otherwise the chart's item type is used.
                    item = createItem(reader, field != null ? field.getType() : dataType);
                    if (field != null) {
                        field.set(sExperiment, item);
                    }
                }
            } finally {
                if (madeAccessible) {
                    field.setAccessible(false);
                }
            }

            typeMap.put(instanceClass, item);
        }

        return item;
    }

    /**
     * Maps each supported chart class to the name used in file headers. Each name equals the
     * class's simple name, which is what saveCharts writes. A new map is built on every call.
     */
    private static Map<Class<?>, String> chartTypeNames() {
        Map<Class<?>, String> names = new HashMap<>();
        names.put(BarChart.class, "BarChart");
        names.put(PieChart.class, "PieChart");
        names.put(StackChart.class, "StackChart");
        names.put(Plot.class, "Plot");
        names.put(TimePlot.class, "TimePlot");
        names.put(TimeColorChart.class, "TimeColorChart");
        names.put(TimeStackChart.class, "TimeStackChart");
        names.put(Histogram.class, "Histogram");
        names.put(Histogram2D.class, "Histogram2D");
        return names;
    }

    /**
     * Returned rather than thrown, so callers write throw unexpectedEndException().
     */
    public static Exception unexpectedEndException() {
        return new Exception(UiMessages.unexpectedEnd);
    }

    /**
     * Creates an item of the given type (or of the type detected from the data that follows).
     * The reader position is restored afterwards, so the item can read its data itself.
     */
    private static BaseExporter createItem(RememberingLineReader reader, Class<?> dataType) throws Exception {
        // A data item needs no look at the data, so the reader is left untouched.
        if (DataItem.class.isAssignableFrom(dataType)) {
            return new DataItem();
        }
        try {
            // Marks the position so that the finally block can rewind to it after detection has
            // read ahead.
            reader.remember();
            String line = reader.read();
            if (line == null) {
                throw unexpectedEndException();
            }

            // Statistics start with a "Count" row; the sixth line after it tells continuous data,
            // which has an "Integral" row there, from discrete data.
            if (checkFlagsAgree(dataType != null, dataType != null && (StatisticsDiscrete.class.isAssignableFrom(dataType) || StatisticsContinuous.class.isAssignableFrom(dataType)), line.startsWith("\"Count\";"))) {
                for (int i = 0; i < 6; ++i) {
                    line = reader.read();
                    if (line == null) {
                        throw unexpectedEndException();
                    }
                }

                if (line.startsWith("\"Integral\";")) {
                    return new StatisticsContinuous();
                }
                return new StatisticsDiscrete();
            }

            // A data set starts with an "x";"y" header; its points are counted up to the blank
            // line to size the new data set.
            if (checkFlagsAgree(dataType != null, dataType != null && DataSet.class.isAssignableFrom(dataType), line.startsWith("\"x\";\"y\""))) {
                int pCount = 0;

                while (true) {
                    String pointLine = reader.read();
                    if (pointLine == null) {
                        throw unexpectedEndException();
                    }

                    if (pointLine.length() == 0) {
                        return new DataSet(pCount);
                    }

                    ++pCount;
                }
            }

            // Histogram data starts with the values-range row. Fixed builds simple data with a
            // fixed range, and any other value builds smart data with an initial interval width.
            if (checkFlagsAgree(dataType != null, dataType != null && HistogramData.class.isAssignableFrom(dataType), line.startsWith("\"Values Range\";"))) {
                Pattern separatorPattern = Pattern.compile("\\s*\\;\\s*");
                boolean fixedRange = "Fixed".equals(readStringField("\"Values Range\";", line));
                int nIntervals = readIntField("\"Number Of Intervals\";", reader.read());
                boolean percents = "Enabled".equalsIgnoreCase(readStringField("\"Percentiles\";", reader.read()));
                // Percent bounds default to 0.1 unless the percentiles row says Enabled, in which
                // case two more rows supply them.
                double lowPercent = 0.1D;
                double highPercent = 0.1D;
                if (percents) {
                    lowPercent = readDoubleField("\"Low Percent\";", reader.read());
                    highPercent = readDoubleField("\"High Percent\";", reader.read());
                }

                try {
                    if (fixedRange) {
                        // Skips nine lines of fixed layout; in the line after them, more than
                        // three columns marks extra columns.
                        for (int i = 9; i > 0; --i) {
                            if (reader.read() == null) {
                                throw unexpectedEndException();
                            }
                        }

                        boolean extraColumns = separatorPattern.split(reader.read()).length > 3;
                        String lastRow = reader.read();
                        // The minimum is the first cell of the first interval row, and the maximum
                        // is the second cell of the last row, found when the blank line is
                        // reached.
                        double minRange = parseDouble(lastRow.substring(0, lastRow.indexOf(';')));

                        while (true) {
                            String nextRow = reader.read();
                            if (nextRow.length() == 0) {
                                int startIndex = lastRow.indexOf(';') + 1;
                                double maxRange = parseDouble(lastRow.substring(startIndex, lastRow.indexOf(';', startIndex)));
                                return new HistogramSimpleData(nIntervals, minRange, maxRange, extraColumns, percents, lowPercent, highPercent);
                            }
                            lastRow = nextRow;
                        }
                    }

                    double intervalWidth = readDoubleField("\"Initial Interval Width\";", reader.read());
                    for (int i = 9; i > 0; --i) {
                        if (reader.read() == null) {
                            throw unexpectedEndException();
                        }
                    }

                    boolean extraColumns = separatorPattern.split(reader.read()).length > 3;
                    return new HistogramSmartData(nIntervals, intervalWidth, extraColumns, percents, lowPercent, highPercent);
                } catch (NullPointerException e) {
                    throw unexpectedEndException();
                } catch (IndexOutOfBoundsException e) {
                    throw new Exception(UiMessages.invalidHistogramData);
                }
            }

            // 2D histogram data starts with an "Envelopes" row. The x range comes from the next
            // two lines, and the y range from the first and last data rows.
            if (checkFlagsAgree(dataType != null, dataType != null && Histogram2DData.class.isAssignableFrom(dataType), line.startsWith("\"Envelopes\";"))) {
                Pattern separatorPattern = Pattern.compile("\\s*\\;\\s*");

                try {
                    String[] headerCells = separatorPattern.split(reader.read());
                    // The header's first two cells are not intervals, so a 12-cell line means 10
                    // intervals.
                    int nIntervals = headerCells.length - 2;
                    double xFirst = parseDouble(headerCells[2]);
                    String xLine = reader.read();
                    double xLast = parseDouble(xLine.substring(xLine.lastIndexOf(';') + 1));
                    String lastRow = reader.read();
                    double yFirst = parseDouble(lastRow.substring(0, lastRow.indexOf(';')));
                    int yCount = 0;

                    while (true) {
                        String nextRow = reader.read();
                        if (nextRow.length() == 0) {
                            --yCount;
                            int startIndex = lastRow.indexOf(';') + 1;
                            double yLast = parseDouble(lastRow.substring(startIndex, lastRow.indexOf(';', startIndex)));
                            return new Histogram2DData(nIntervals, xFirst, xLast, yCount, yLast, yFirst, null);
                        }
                        lastRow = nextRow;
                        ++yCount;
                    }
                } catch (NullPointerException e) {
                    throw unexpectedEndException();
                } catch (IndexOutOfBoundsException e) {
                    throw new Exception(UiMessages.invalidHistogram2DData);
                }
            }

            // None of the known markers matched the first line.
            throw new Exception(UiMessages.unknownItemFormat);
        } finally {
            // Always rewinds to the remembered position, even after an exception, so the new item
            // reads its data from the start.
            reader.stopRemembering(true);
        }
    }

    /**
     * With a known type, the type's kind and the line's marker must agree, and the result is that
     * shared answer; for example, a DataSet field meeting a "Count" line throws a mismatch. With
     * no type, isDetected is false, so the marker alone decides.
     */
    private static boolean checkFlagsAgree(boolean typeDetected, boolean isDetected, boolean givenValue) throws Exception {
        if (typeDetected) {
            if (isDetected != givenValue) {
                throw new Exception(UiMessages.itemTypeMismatch);
            } else {
                return isDetected;
            }
        } else {
            return isDetected || givenValue;
        }
    }

    /**
     * The error message shows the prefix without its trailing separator, so the prefix "Count";
     * appears as "Count".
     */
    public static void checkPrefix(String prefix, String line) throws Exception {
        if (!line.startsWith(prefix)) {
            throw new Exception(String.format(UiMessages.missingPrefix, prefix.substring(0, prefix.length() - separator.length()), line));
        }
    }

    /**
     * Same pattern as the other field readers: a null line means the file ended; otherwise the
     * prefix must match and the rest is parsed.
     */
    public static double readDoubleField(String prefix, String line) throws Exception {
        if (line == null) {
            throw unexpectedEndException();
        } else {
            checkPrefix(prefix, line);
            return parseDouble(line.substring(prefix.length()));
        }
    }

    public static int readIntField(String prefix, String line) throws Exception {
        if (line == null) {
            throw unexpectedEndException();
        } else {
            checkPrefix(prefix, line);
            // Integer.parseInt ignores the locale and throws NumberFormatException on any extra
            // text.
            return Integer.parseInt(line.substring(prefix.length()));
        }
    }

    public static String readStringField(String prefix, String line) throws Exception {
        if (line == null) {
            throw unexpectedEndException();
        } else {
            checkPrefix(prefix, line);
            // A quoted value is returned without its quotes, so "Values Range";"Fixed" gives
            // Fixed; an unquoted remainder is returned as it is.
            return line.length() >= prefix.length() + 2 && line.charAt(prefix.length()) == '"' && line.charAt(line.length() - 1) == '"' ? line.substring(prefix.length() + 1, line.length() - 1) : line.substring(prefix.length());
        }
    }

    /**
     * Removes exactly one pair of surrounding quotes and nothing else; a lone quote character or a
     * null is returned unchanged.
     */
    public static String unquote(String value) {
        if (value == null) {
            return null;
        } else {
            return value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"' ? value.substring(1, value.length() - 1) : value;
        }
    }

    static {
        // The special-value texts are built once here, before either number format is used.
        nanText = (new StringLiteralCodec(new long[]{-650002318969434771L, 6795532736629019446L, 5713458393130149172L})).toString();
        positiveInfinityText = (new StringLiteralCodec(new long[]{6414994533837566960L, -5641261843473505660L, -4819932179531500151L})).toString();
        negativeInfinityText = (new StringLiteralCodec(new long[]{-4987143087773996912L, -7258755648677308910L, -1098367311652628239L})).toString();
        // The pattern's grouping comma is switched off, so large numbers are written without
        // thousands separators.
        plainFormat = new DecimalFormat("#,##0.###");
        plainFormat.setGroupingUsed(false);
        scientificFormat = new DecimalFormat("0.###E0");
        scientificFormat.setGroupingUsed(false);
    }
}
