/*
 * Scans library jars and a markup class hierarchy by reflection, keeps each qualifying class's
 * numeric public methods and port fields, and turns them into chart templates written as
 * per-element XML files, one Excel sheet, or both. The constructor stores output settings in
 * static fields that the nested records read, builds a URLClassLoader over the jar sources, and
 * loads the engine's agent, port, annotation and time-unit classes through it. run hands each
 * source to a thread pool, where runSync chains Result steps for every element: read members,
 * filter them, pick a mapper, build templates, write them with each enabled strategy. Every
 * outcome goes to ChartLogger, whose single log thread serializes console output and saves the
 * workbook last. Calls are expected in the order construct, run or runSources, then close.
 */
package com.miremex.chartgen;

import com.miremex.chartgen.components.ChartMetric;
import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.components.PreparedItem;
import com.miremex.chartgen.constants.ChartTemplateGeneratorConstants;
import com.miremex.chartgen.mappers.BlockChartsMapper;
import com.miremex.chartgen.mappers.ElementChartsMapper;
import com.miremex.chartgen.mappers.MarkupChartsMapper;
import com.miremex.chartgen.util.XLSData;
import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.TimeUnits;
import com.miremex.util.CommonFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom2.Comment;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ConfigurationBuilder;

/**
 * Implements AutoCloseable so that close, called after run, can stop both executors, release the
 * class loader and workbook, and delete the stop-list files.
 */
public final class ChartTemplateGenerator implements AutoCloseable {
    /* Log Results Writing */
    static final List<SuccessChartGen> generatorResult =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Cached pool that gets one task per source from runAsync, so sources run in parallel while
     * the elements of one source are handled one after another.
     */
    private final ExecutorService executor;
    /**
     * Single thread that runs every print and the final workbook save, so messages from parallel
     * workers come out whole and in the order they were submitted.
     */
    private final ExecutorService logThread;
    private final ChartLogger logger;
    /**
     * Holds the URL class loader and the engine classes loaded through it; every assignability,
     * annotation and type check below compares against these Class objects.
     */
    private final ClassLoaderComponent loader;
    /**
     * Stays null when XLS output is off; close only touches it when writeToXLS is set.
     */
    private final Workbook excelOutput;
    private final XLSChartWriter xlsChartWriter;

    /**
     * Configured only inside this constructor; afterwards each worker thread calls build on it
     * once per element.
     */
    private final ChartTemplateWriterBuilder writerBuilder;
    private final Predicate<Method> internalMethodFilters;
    private final Predicate<Field> internalPortFilters;

    /**
     * Static settings written by the constructor and read by default and record methods of the
     * nested types; a second generator instance overwrites them for all instances.
     */
    private static Path srcDir;
    private static String outputFolderName;
    private static File xlsOutput;
    private static boolean writeToXML;
    private static boolean writeToXLS;

    public ChartTemplateGenerator(Path sourceDirectory,
                                  String outputChartFolderName,
                                  boolean generateXML,
                                  boolean generateXLS) {

        srcDir = sourceDirectory;
        writeToXML = generateXML;
        writeToXLS = generateXLS;

        writerBuilder = new ChartTemplateWriterBuilder();
        executor = Executors.newCachedThreadPool();
        logThread = Executors.newSingleThreadExecutor();
        logger = new ChartLogger(logThread);

        // outputFolderName is assigned only when XML output is on; clearChartTemplatesPath checks
        // writeToXML before it resolves a path with it.
        if (writeToXML) {
            outputFolderName = outputChartFolderName;
            writerBuilder.withXML();
        }

        // The same XLSChartWriter goes to the builder, which appends rows per element, and to the
        // logger, which saves the workbook file once all workers are done.
        if (writeToXLS) {
            xlsOutput = srcDir
                    .resolve("com.miremex.chartgen/ChartTemplates.xlsx")
                    .toFile();
            excelOutput = new XSSFWorkbook();
            xlsChartWriter = new XLSChartWriter(excelOutput);

            writerBuilder.withXLS(xlsChartWriter);
            logger.withXLS(xlsChartWriter);
        } else {
            excelOutput = null;
            xlsChartWriter = null;
        }

        // Only ALLibrary and ALExternal sources contribute a jar URL; the markup engine source
        // adds none of its own, and its markup root is looked up through this same loader.
        final URLClassLoader urlLoader = new URLClassLoader(
                sources.stream()
                        .flatMap(this::loadSourcesToClassloader)
                        .toArray(URL[]::new)
        );
        try {
            // The unchecked casts only set the compile-time type; the classes come from urlLoader,
            // and a name that cannot be found aborts construction with a RuntimeException.
            @SuppressWarnings("unchecked") final Class<Agent> agentClazz = (Class<Agent>)
                    urlLoader.loadClass(ChartTemplateGeneratorConstants.AGENT_CLASS_NAME);
            @SuppressWarnings("unchecked") final Class<FlowchartMappedPort> portClazz = (Class<FlowchartMappedPort>)
                    urlLoader.loadClass(ChartTemplateGeneratorConstants.PORT_CLASS_NAME);
            @SuppressWarnings("unchecked") final Class<MireMexInternalAPI> internalAnnotationClazz = (Class<MireMexInternalAPI>)
                    urlLoader.loadClass(ChartTemplateGeneratorConstants.INTERNAL_API_ANNOTATION_NAME);
            @SuppressWarnings("unchecked") final Class<TimeUnits> timeUnitsEnumClazz = (Class<TimeUnits>)
                    urlLoader.loadClass(ChartTemplateGeneratorConstants.TIME_UNITS_ENUM_NAME);

            // Built once here and captured by every ExtractedData, so the same rules apply to all
            // sources.
            internalMethodFilters = getInternalMethodFilters(internalAnnotationClazz, timeUnitsEnumClazz);
            internalPortFilters = getInternalPortFilters(portClazz);

            loader = new ClassLoaderComponent(urlLoader, agentClazz, internalAnnotationClazz, timeUnitsEnumClazz, portClazz);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set.of throws on duplicate entries when the class initializes and gives no fixed iteration
     * order, so run clears and submits sources in an unspecified order. ALExternal entries have an
     * empty module and yield no elements; they only add their jars to the class loader.
     */
    public static final Collection<ALReflectionSource> sources =
            Set.of(new ALMarkupEngine(
                            "com.miremex.engine", "com.miremex.engine.markup.AbstractMarkup"
                    ),
                    new ALExternal(
                            "", "com.miremex.engine/lib/development/com.miremex.engine.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.engine/lib/development/com.miremex.engine.database.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.engine/lib/development/com.miremex.engine.datautil.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.engine/lib/development/com.miremex.engine.editorapi.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.third_party_libraries/lib/querydsl-core-5.1.0.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.third_party_libraries/lib/querydsl-sql-5.1.0.jar"
                    ),
                    new ALLibrary(
                            "ProcessModelingLibrary", "com.miremex.process_modeling_library",
                            "com.miremex.process_modeling_library/lib/ProcessModelingLibrary.jar"
                    ),
                    new ALLibrary(
                            "MaterialHandlingLibrary", "com.miremex.material_handling_library",
                            "com.miremex.material_handling_library/lib/MaterialHandlingLibrary.jar"
                    ),
                    new ALLibrary(
                            "PedestrianLibrary", "com.miremex.pedestrian_library",
                            "com.miremex.pedestrian_library/lib/PedestrianLibrary.jar"
                    ),
                    new ALLibrary(
                            "RailLibrary", "com.miremex.rail_library",
                            "com.miremex.rail_library/lib/RailLibrary.jar"
                    ),
                    new ALLibrary(
                            "RoadTrafficLibrary", "com.miremex.road_traffic_library",
                            "com.miremex.road_traffic_library/lib/RoadTrafficLibrary.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.libraries.modules/lib/Core/Core.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.libraries.modules/lib/LevelSystem/LevelSystem.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.libraries.modules/lib/MarkupDescriptors/MarkupDescriptors.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.libraries.modules/lib/NavigationMesh/NavigationMesh.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.libraries.modules/lib/RackSystemModule/RackSystemModule.jar"
                    ),
                    new ALExternal(
                            "", "com.miremex.gis/lib/gis/openmap.jar"
                    )
            );

    /**
     * Holds either an error (Err) or a value (Ok). map and flatMap act only on Ok, mapErr and
     * onErr only on Err, which lets runSync chain steps that stop at the first failure.
     */
    public sealed interface Result<E, T> {
        <R> Result<E, R> map(Function<? super T, ? extends R> mapper);

        <R> Result<R, T> mapErr(Function<? super E, ? extends R> mapper);

        <R> Result<E, R> flatMap(Function<? super T, ? extends Result<E, R>> mapper);

        T orElse(T fallback);

        T orElseGet(Function<? super E, ? extends T> fallback);

        /**
         * Returns void, so it ends a chain; onErr returns the result so that onOk can follow it.
         */
        void onOk(Consumer<? super T> callback);

        Result<E, T> onErr(Consumer<? super E> callback);

        /**
         * Reducer used by ChartTemplateWriter.writeAll. An error on the left wins, then one on the
         * right; two Ok values merge into one that keeps the left element and sums the amounts,
         * e.g. XML Ok with 5 and XLS Ok with 0 give Ok with 5.
         */
        static <E extends Exception, R> Result<FailedChartGen<E, R>, SuccessChartGen>
        mergeChartGens(Result<FailedChartGen<E, R>, SuccessChartGen> left,
                       Result<FailedChartGen<E, R>, SuccessChartGen> right) {
            if (left instanceof Err<FailedChartGen<E, R>, SuccessChartGen>(var err))
                return new Err<>(err);
            if (right instanceof Err<FailedChartGen<E, R>, SuccessChartGen>(var errRight))
                return new Err<>(errRight);
            if (left instanceof Ok<FailedChartGen<E, R>, SuccessChartGen>(var lOk)
                    && right instanceof Ok<FailedChartGen<E, R>, SuccessChartGen>(var rOk)) {
                return new Ok<>(new SuccessChartGen(
                        lOk.element, lOk.amount() + rOk.amount()
                ));
            }
            return new Err<>(new FailedChartGen<E, R>(
                    null, Optional.empty(), null
            ));
        }
    }

    /**
     * cast hands back this same instance under another error type, which is sound because an Ok
     * stores no error value.
     */
    public record Ok<E, T>(T value) implements Result<E, T> {
        @SuppressWarnings("unchecked")
        public <R> Result<R, T> cast() {
            return (Result<R, T>) this;
        }

        @Override
        public <R> Result<R, T> mapErr(final Function<? super E, ? extends R> mapper) {
            return cast();
        }

        @Override
        public <R> Result<E, R> map(Function<? super T, ? extends R> f) {
            return new Ok<>(f.apply(value));
        }

        @Override
        public <R> Result<E, R> flatMap(final Function<? super T, ? extends Result<E, R>> f) {
            return f.apply(value);
        }

        @Override
        public T orElse(final T data) {
            return this.value;
        }

        @Override
        public T orElseGet(final Function<? super E, ? extends T> f) {
            return this.value;
        }

        @Override
        public void onOk(Consumer<? super T> callback) {
            callback.accept(value);
        }

        @Override
        public Result<E, T> onErr(Consumer<? super E> callback) {
            return this;
        }
    }

    /**
     * cast hands back this same instance under another value type, which is sound because an Err
     * stores no value.
     */
    public record Err<E, T>(E error) implements Result<E, T> {
        @SuppressWarnings("unchecked")
        public <R> Result<E, R> cast() {
            return (Result<E, R>) this;
        }

        @Override
        public <R> Result<E, R> map(Function<? super T, ? extends R> f) {
            return this.cast();
        }

        @Override
        public <R> Result<R, T> mapErr(Function<? super E, ? extends R> f) {
            return new Err<>(f.apply(error));
        }

        @Override
        public <R> Result<E, R> flatMap(final Function<? super T, ? extends Result<E, R>> f) {
            return cast();
        }

        @Override
        public T orElse(final T data) {
            return data;
        }

        @Override
        public T orElseGet(final Function<? super E, ? extends T> f) {
            // The fallback is computed from the stored error, unlike orElse, which takes a ready
            // value.
            return f.apply(error);
        }

        @Override
        public void onOk(Consumer<? super T> callback) {}

        @Override
        public Result<E, T> onErr(Consumer<? super E> callback) {
            callback.accept(error);

            return this;
        }
    }

    /**
     * Bundles the loader with the four engine classes loaded through it; passed down to sources,
     * element stages and mappers.
     */
    public record ClassLoaderComponent(URLClassLoader urlLoader,
                                       Class<Agent> agentClazz,
                                       Class<MireMexInternalAPI> internalAPIClazz,
                                       Class<TimeUnits> timeUnitsClazz,
                                       Class<FlowchartMappedPort> portClazz) {
    }

    /**
     * One place elements are scanned from. loadSourcesToClassloader checks these kinds to decide
     * which ones add a jar to the class loader.
     */
    public sealed interface ALReflectionSource
            permits
            ALLibrary,
            ALMarkupEngine,
            ALExternal {

        String module();

        Stream<ALRawElement> extractRawElements(ClassLoaderComponent loader);

        /**
         * Resolves srcDir/module/outputFolderName, e.g. module "com.miremex.rail_library" with
         * folder name "charts" gives srcDir/com.miremex.rail_library/charts.
         */
        default Path getChartTemplatesPath() {
            return srcDir.resolve(module()).resolve(outputFolderName);
        }

        /**
         * Deletes and recreates the output folder, so XML from an earlier run is gone and
         * writeXMLToFile finds an existing directory. Skipped for empty modules and when XML
         * output is off; an IOException escapes run as a RuntimeException.
         */
        default void clearChartTemplatesPath() {
            if (module().isEmpty() || !writeToXML) return;

            final Path chartTemplatesPath = getChartTemplatesPath();
            try {
                CommonFileUtils.deleteDirectory(chartTemplatesPath);
                Files.createDirectories(chartTemplatesPath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * One candidate class plus the source it came from; each variant decides which class supplies
     * its methods and whether fields are read at all.
     */
    public sealed interface ALRawElement
            permits
            ALMarkupDescripted,
            ALMarkup,
            ALBlock {
        String elementName();

        Class<?> element();

        ALReflectionSource source();

        Set<Method> extractMethods();

        Set<Field> extractFields();

        /**
         * getMethod finds only public methods, inherited ones included. When getLibraryDescriptor
         * exists, its declared return type becomes the descriptor whose methods are mined instead
         * of the markup's own; without it the class falls back to ALMarkup.
         */
        static ALRawElement ofMarkup(Class<?> clazz, ALMarkupEngine source) {
            try {
                return new ALMarkupDescripted(
                        clazz.getSimpleName(), clazz, source,
                        clazz.getMethod("getLibraryDescriptor").getReturnType()
                );
            } catch (NoSuchMethodException e) {
                return new ALMarkup(
                        clazz.getSimpleName(), clazz, source
                );
            }
        }

        static ALRawElement ofBlock(Class<?> clazz, ALLibrary source) {
            return new ALBlock(
                    clazz.getSimpleName(), clazz, source
            );
        }
    }


    /**
     * getMethods and getFields return public members, inherited ones included. This is the only
     * variant that returns fields, so ports are mined for blocks alone.
     */
    public record ALBlock(String elementName,
                          Class<?> element,
                          ALLibrary source) implements ALRawElement {
        @Override
        public Set<Method> extractMethods() {
            return Arrays.stream(element.getMethods()).collect(Collectors.toSet());
        }

        @Override
        public Set<Field> extractFields() {
            return Arrays.stream(element.getFields()).collect(Collectors.toSet());
        }
    }

    /**
     * Methods come from the descriptor class, not from the markup class itself; no fields are
     * collected.
     */
    public record ALMarkupDescripted(String elementName,
                                     Class<?> element,
                                     ALMarkupEngine source,
                                     Class<?> descriptor) implements ALRawElement {
        @Override
        public Set<Method> extractMethods() {
            return Arrays.stream(descriptor.getMethods()).collect(Collectors.toSet());
        }

        @Override
        public Set<Field> extractFields() {
            return Collections.emptySet();
        }
    }

    public record ALMarkup(String elementName,
                           Class<?> element,
                           ALMarkupEngine source) implements ALRawElement {
        @Override
        public Set<Method> extractMethods() {
            return Arrays.stream(element.getMethods()).collect(Collectors.toSet());
        }

        @Override
        public Set<Field> extractFields() {
            return Collections.emptySet();
        }
    }


    /**
     * libLabel is handed to BlockChartsMapper, module names the output folder, and libJarPath,
     * relative to srcDir, is both listed for classes and added to the class loader.
     */
    public record ALLibrary(String libLabel,
                            String module,
                            String libJarPath
    ) implements ALReflectionSource {
        /**
         * Keeps a class only when it is concrete, its name does not start with "abstract", it
         * lacks the internal-API annotation and it is assignable to the agent class. A class that
         * cannot be resolved is printed and skipped.
         */
        private Stream<ALRawElement> loadRawElement(final ClassLoaderComponent loader,
                                                    final String fullClassName) {
            try {
                final Class<?> clazz = loader.urlLoader().loadClass(fullClassName);

                if (isApplicableClass(clazz, loader.internalAPIClazz())
                        && loader.agentClazz().isAssignableFrom(clazz)) {
                    return Stream.of(ALRawElement.ofBlock(clazz, this));
                } else {
                    return Stream.empty();
                }
            } catch (ClassNotFoundException e) {
                System.err.printf("Cannot resolve class %s%n", fullClassName);
                return Stream.empty();
            }
        }

        @Override
        public Stream<ALRawElement> extractRawElements(final ChartTemplateGenerator.ClassLoaderComponent loader) {
            // An empty module yields no elements, so no jar is opened.
            if (this.module.isEmpty()) {
                return Stream.empty();
            }

            // toList runs the whole pipeline while the JarFile is still open; a lazy stream over
            // its entries would be read only after try-with-resources had closed the jar.
            try (final JarFile libraryJar = new JarFile(srcDir.resolve(libJarPath).toString())) {
                // E.g. entry "com/x/Source.class" passes the file-name check, becomes
                // "com.x.Source", is loaded through urlLoader and becomes an ALBlock if the class
                // qualifies.
                final Collection<ALRawElement> extractedElements = libraryJar.stream()
                        .map(ZipEntry::getName)
                        .filter(ChartTemplateGenerator::isApplicableFileName)
                        .map(ChartTemplateGenerator::getFullClassName)
                        .flatMap(fullClassName -> loadRawElement(loader, fullClassName))
                        .toList();
                return extractedElements.stream();
            } catch (IOException e) {
                System.err.printf("Cannot resolve path %s%n", libJarPath);
                return Stream.empty();
            }
        }

        Path getJarPath() {
            return srcDir.resolve(libJarPath);
        }
    }


    /**
     * Elements are the subclasses of markupRoot found by a classpath scan rather than by listing a
     * jar.
     */
    public record ALMarkupEngine(String module,
                                 String markupRoot
    ) implements ALReflectionSource {
        @Override
        public Stream<ALRawElement> extractRawElements(ClassLoaderComponent loader) {
            try {
                return findSubClasses(markupRoot, loader).stream()
                        .map(clazz -> ALRawElement.ofMarkup(clazz, this));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return Stream.empty();
            }
        }
    }


    /**
     * Contributes its jar to the class loader only; it never yields elements.
     */
    public record ALExternal(String module,
                             String libJarPath
    ) implements ALReflectionSource {

        @Override
        public Stream<ALRawElement> extractRawElements(ClassLoaderComponent loader) {
            return Stream.empty();
        }

        Path getJarPath() {
            return srcDir.resolve(libJarPath);
        }
    }


    /**
     * Common accessor for the pipeline stage records, each of which carries the element it
     * concerns.
     */
    interface ALElementData {
        ALRawElement element();
    }


    /**
     * Appends rows to one sheet; the counters hold the next free row and the running element and
     * template numbers across all writes.
     */
    static final class XLSChartWriter {
        /**
         * Static, so it serializes writes coming from every worker thread, across instances as
         * well.
         */
        private static final Lock lock = new ReentrantLock();
        private int lastRow = 0;
        private int elementNumber = 1;
        private int templateNumber = 1;
        private final Workbook workbook;
        private final Sheet sheet;

        XLSChartWriter(final Workbook workbook) {
            this.workbook = workbook;
            this.sheet = workbook.createSheet("Generated Chart Templates");

            writeHeader();
        }

        /**
         * Fills row 0 with the eight column titles that the rows from write line up under.
         */
        void writeHeader() {
            Row headRow = sheet.createRow(lastRow++);

            headRow.createCell(0).setCellValue("AL Library");
            headRow.createCell(1).setCellValue("El Number");
            headRow.createCell(2).setCellValue("AL Element");
            headRow.createCell(3).setCellValue("Templ Number");
            headRow.createCell(4).setCellValue("Template");
            headRow.createCell(5).setCellValue("Metrics");
            headRow.createCell(6).setCellValue("Methods");
            headRow.createCell(7).setCellValue("Descr");
        }

        /**
         * Layout per element: one row in columns 0-2, then per template a row in columns 3-4, with
         * one row per metric in columns 5-7 below it. E.g. 2 templates of 3 metrics each take 1 +
         * 2 + 6 = 9 rows. Returns amount 0, so XLS output adds nothing to chart totals.
         */
        Result<FailedChartGen<IOException, Element>, SuccessChartGen>
        write(XLSData data, ALRawElement element) {
            lock.lock();
            Row headRow = sheet.createRow(lastRow++);
            headRow.createCell(0).setCellValue(data.library());
            headRow.createCell(1).setCellValue(elementNumber++);
            headRow.createCell(2).setCellValue(data.element());

            final List<PreparedItem> preparedItems = data.getPreparedItems();
            for (PreparedItem item : preparedItems) {
                headRow = sheet.createRow(lastRow++);
                headRow.createCell(3).setCellValue(templateNumber++);
                headRow.createCell(4).setCellValue(item.name());

                for (ChartMetric metric : item.metrics()) {
                    headRow = sheet.createRow(lastRow++);
                    headRow.createCell(5).setCellValue(metric.name());
                    headRow.createCell(6).setCellValue(metric.value().method());
                    // A metric without a description gets the placeholder text "API_AUTOFILL".
                    headRow.createCell(7).setCellValue(metric.description().orElse(
                            "API_AUTOFILL"
                    ));
                }
            }
            lock.unlock();
            return new Ok<>(new SuccessChartGen(element, 0));
        }

        /**
         * Saves the whole workbook, replacing any existing file; ChartLogger calls it once after
         * all workers are done. Any failure, IOException included, leaves as a RuntimeException.
         */
        void writeXLSToFile() throws IOException {
            if (xlsOutput.exists()) {
                xlsOutput.delete();
            }

            try (final FileOutputStream fileOutputStream = new FileOutputStream(xlsOutput)) {
                workbook.write(fileOutputStream);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }


    /**
     * The element, its filtered members and its chosen mapper. mineForCharts builds the templates
     * once, and each strategy then converts them with parseXML or parseXLS; a null from the mapper
     * becomes an empty Optional, which the strategies turn into an Err.
     */
    record TargetData(
            ALRawElement element,
            Collection<Method> methods,
            Collection<Field> ports,
            ElementChartsMapper mapper
    ) implements ALElementData {

        List<ChartTemplate> mineForCharts() {
            return mapper.buildTemplates();
        }

        Path getChartTemplatesPath() {
            return element.source()
                    .getChartTemplatesPath();
        }

        Optional<Element> parseXML(final List<ChartTemplate> templates) {
            return Optional.ofNullable(mapper.getXML(templates));
        }

        Optional<XLSData> parseXLS(final List<ChartTemplate> templates) {
            return Optional.ofNullable(mapper.getXLS(templates));
        }
    }


    record FilteredData(
            ALRawElement element,
            Collection<Method> methods,
            Collection<Field> ports,
            ClassLoaderComponent loader
    ) implements ALElementData {

        Result<FailedChartGen<NoSuchElementException, ALRawElement>, TargetData>
        prepare() {
            // Blocks get BlockChartsMapper with their library label. Both markup variants get
            // MarkupChartsMapper with the markup root and differ only in which class their methods
            // were taken from earlier.
            if (this.element instanceof ALBlock block) {
                return new Ok<>(new TargetData(
                        this.element, methods, ports,
                        new BlockChartsMapper(block.source().libLabel(), this.element.elementName(), methods, ports, loader)
                ));
            } else if (this.element instanceof ALMarkup markup) {
                return new Ok<>(new TargetData(
                        this.element, methods, ports,
                        new MarkupChartsMapper(markup.source().markupRoot(), this.element.elementName(), methods, ports, loader)
                ));
            } else if (this.element instanceof ALMarkupDescripted markupWithDescriptor) {
                return new Ok<>(new TargetData(
                        this.element, methods, ports,
                        new MarkupChartsMapper(markupWithDescriptor.source().markupRoot(), this.element.elementName(), methods, ports, loader)
                ));
            } else {
                return new Err<>(new FailedChartGen<NoSuchElementException, ALRawElement>(
                        element, Optional.of(element),
                        new NoSuchElementException("No matched mappers for chart mining")
                ));
            }
        }
    }


    /**
     * First stage after scanning: raw members plus the filters and loader needed for the next
     * steps.
     */
    record ExtractedData(ALRawElement element,
                         Collection<Method> methods,
                         Collection<Field> ports,
                         ClassLoaderComponent loader,
                         Predicate<Method> internalMethodFilters,
                         Predicate<Field> internalPortFilters
    ) implements ALElementData {

        /**
         * NoClassDefFoundError is caught because reflecting over members can need classes named in
         * their signatures that the loader cannot find; it becomes an Err, so one broken class
         * does not stop its source. Having neither methods nor fields is also an Err.
         */
        static Result<FailedChartGen<NoSuchElementException, ALRawElement>, ExtractedData>
        loadFromSource(ALRawElement element,
                       ClassLoaderComponent loader,
                       Predicate<Method> internalMethodFilters,
                       Predicate<Field> internalPortFilters) {
            try {
                final Set<Method> methods = element.extractMethods();
                final Set<Field> ports = element.extractFields();
                return methods.isEmpty() && ports.isEmpty() ?
                        new Err<>(new FailedChartGen<>(
                                element, Optional.of(element), new NoSuchElementException("No source methods or ports")
                        ))
                        : new Ok<>(new ExtractedData(element, methods, ports, loader, internalMethodFilters, internalPortFilters));
            } catch (NoClassDefFoundError e) {
                return new Err<>(new FailedChartGen<>(
                        element, Optional.of(element), new NoSuchElementException(e)
                ));
            }
        }

        /**
         * Removes in place every member the predicates reject, then copies the survivors into
         * unmodifiable sets. E.g. 12 methods, no fields, 9 rejected gives FilteredData with 3
         * methods; if all are rejected, the result is an Err.
         */
        Result<FailedChartGen<NoSuchElementException, ALRawElement>, FilteredData>
        filterReflection(final Predicate<Method> methodFilters, final Predicate<Field> portFilters) {
            this.methods.removeIf(methodFilters.negate());
            this.ports.removeIf(portFilters.negate());

            return methods.isEmpty() && ports.isEmpty() ?
                    new Err<>(new FailedChartGen<>(
                            element, Optional.of(element), new NoSuchElementException("No available methods or ports after initial filtration")
                    ))
                    : new Ok<>(new FilteredData(
                    element, methods.stream().collect(Collectors.toUnmodifiableSet()), ports.stream().collect(Collectors.toUnmodifiableSet()), loader
            ));
        }

        /**
         * Uses the filters captured at load time; runSync calls it through a method reference.
         */
        Result<FailedChartGen<NoSuchElementException, ALRawElement>, FilteredData> filterReflection() {
            return filterReflection(internalMethodFilters, internalPortFilters);
        }
    }


    /**
     * amount is what the totals in logResults add up: the XML root's content size, or 0 for XLS
     * rows.
     */
    public record SuccessChartGen(
            ALRawElement element,
            int amount
    ) {
        @Override
        public String toString() {
            return String.format("ChartGen SUCCEED for element '%s' with %d total charts", element.elementName(), amount);
        }
    }


    /**
     * data optionally carries the item being processed when the failure happened, such as the raw
     * element or the XML root.
     */
    public record FailedChartGen<E extends Exception, R>(
            ALRawElement element,
            Optional<R> data,
            E e) {
        @Override
        public String toString() {
            return String.format("ERROR LOG: ChartGen FAILED for element '%s' with message: %s", element.elementName(), e.getMessage());
        }
    }


    /**
     * One output format; every strategy of a writer receives the same template list.
     */
    interface WritingStrategy {
        Result<FailedChartGen<IOException, Element>, SuccessChartGen>
        write(List<ChartTemplate> templates);
    }


    /**
     * An empty template list writes no file and reports 0 charts.
     */
    record XMLSourceWritingStrategy
            (XMLOutputter xmlOutputter, TargetData tdata) implements WritingStrategy {

        @Override
        public Result<FailedChartGen<IOException, org.jdom2.Element>, SuccessChartGen>
        write(final List<ChartTemplate> templates) {
            if (!templates.isEmpty()) {
                return tdata.parseXML(templates)
                        .flatMap(xml -> Optional.of(
                                writeXMLToFile(xmlOutputter, tdata.getChartTemplatesPath(), tdata.element, xml)
                        ))
                        .orElse(new Err<>(new FailedChartGen<IOException, Element>(
                                tdata.element, Optional.empty(), new IOException("XML Parsing failure")
                        )));
            }
            return new Ok<>(new SuccessChartGen(tdata.element, 0));
        }
    }


    /**
     * Optional.map wraps the writer's result; missing XLS data becomes an Err.
     */
    record XLSTesterWritingStrategy
            (XLSChartWriter writer, TargetData tdata) implements WritingStrategy {

        @Override
        public Result<FailedChartGen<IOException, Element>, SuccessChartGen>
        write(final List<ChartTemplate> templates) {
            if (!templates.isEmpty()) {
                return tdata.parseXLS(templates)
                        .map(xlsdata -> writer.write(xlsdata, tdata.element()))
                        .orElse(new Err<>(new FailedChartGen<IOException, Element>(
                                tdata.element, Optional.empty(), new IOException("XLS Parsing failure")
                        )));
            }
            return new Ok<>(new SuccessChartGen(tdata.element, 0));
        }
    }

    /**
     * Strategy classes go into a LinkedHashSet, so repeated withXML or withXLS calls add one entry
     * each and build keeps insertion order (XML before XLS, as the constructor calls them). Each
     * build creates fresh strategy objects bound to that one element.
     */
    final class ChartTemplateWriterBuilder {
        private Set<Class<? extends WritingStrategy>> strategies = new LinkedHashSet<>();
        private XLSChartWriter xlsChartWriter;

        public ChartTemplateWriter build(TargetData tdata) {
            return new ChartTemplateWriter(
                    strategies.stream()
                            .flatMap(st -> prepareStrategies(st, tdata))
                            .toArray(WritingStrategy[]::new)
            );
        }

        public ChartTemplateWriterBuilder withXML() {
            strategies.add(XMLSourceWritingStrategy.class);
            return this;
        }

        public ChartTemplateWriterBuilder withXLS(XLSChartWriter xlsChartWriter) {
            strategies.add(XLSTesterWritingStrategy.class);
            this.xlsChartWriter = xlsChartWriter;
            return this;
        }

        private Stream<WritingStrategy> prepareStrategies(final Class<? extends WritingStrategy> strategy,
                                                          final TargetData tdata) {
            // Each XML strategy gets its own pretty-printing XMLOutputter.
            if (strategy == XMLSourceWritingStrategy.class) {
                return Stream.of(new XMLSourceWritingStrategy(new XMLOutputter(Format.getPrettyFormat()), tdata));
            }
            if (strategy == XLSTesterWritingStrategy.class) {
                return Stream.of(new XLSTesterWritingStrategy(xlsChartWriter, tdata));
            }

            return Stream.empty();
        }
    }


    /**
     * Runs every configured strategy on one element's templates and folds their results into a
     * single one.
     */
    record ChartTemplateWriter(WritingStrategy... strategies) {
        Result<FailedChartGen<IOException, Element>, SuccessChartGen>
        writeAll(final List<ChartTemplate> templates) {
            // reduce consumes every element, so each strategy writes even after an earlier one
            // failed; the merged result reports the first error. With no strategies the result is
            // an Err.
            return Arrays.stream(strategies)
                    .map(writingStrategy -> writingStrategy.write(templates))
                    .reduce(Result::mergeChartGens)
                    .orElse(new Err<>(new FailedChartGen<>(
                            null, Optional.empty(), new IOException("ChartTemplateWriter writeAll has wrong (maybe empty) strategies' pool")
                    )));
        }
    }


    /**
     * Routes outcomes to the single log thread and collects successes for the per-source totals.
     */
    static final class ChartLogger {
        private final ExecutorService logThread;
        private Optional<XLSChartWriter> xlsWriter;

        public ChartLogger(ExecutorService logThread) {
            this.logThread = logThread;
            this.xlsWriter = Optional.empty();
        }

        public ChartLogger withXLS(XLSChartWriter xlsWriter) {
            this.xlsWriter = Optional.of(xlsWriter);
            return this;
        }

        /**
         * The bound admits the NoSuchElementException errors produced by the extraction stages;
         * printing happens on the log thread.
         */
        public <E extends RuntimeException, R> void handleExtractionErr(FailedChartGen<E, R> fail){
            logThread.submit(() -> System.err.println(fail));
        }

        public <E extends IOException, R> void handleWritingErr(FailedChartGen<E, R> fail) {
            logThread.submit(() -> System.err.println(fail));
        }

        /**
         * Records the success in the static synchronized generatorResult, which is shared by all
         * workers and all instances, before queuing the message; logResults later reads these
         * records.
         */
        public void success(SuccessChartGen success) {
            generatorResult.add(success);
            logThread.submit(() -> System.out.println(success));
        }

        /**
         * Call only after the workers have finished, since it reads generatorResult directly.
         * Amounts are summed per source, e.g. two elements of one source with 3 and 4 charts print
         * one line with 7; the workbook save is queued behind these lines.
         */
        public void logResults() {
            logThread.submit(() -> {
                System.out.println();
            });
            generatorResult.stream()
                    .collect(Collectors.toMap(
                            el -> el.element.source(),
                            SuccessChartGen::amount,
                            Integer::sum
                    ))
                    .forEach((source, amount) -> logThread.submit(() ->
                            System.out.printf("From source '%s' there are %d total charts have been written%n", source.module(), amount)));

            xlsWriter.ifPresent(this::logResults);
        }

        /**
         * The save runs on the log thread; a RuntimeException is printed here, because an
         * exception leaving a submitted task would only be stored in its Future.
         */
        private void logResults(XLSChartWriter writer) {
            logThread.submit(() -> {
                try {
                    logXLS(writer);
                    System.out.printf("The XLS file with generated charts has been written into '%s'%n", xlsOutput.getAbsolutePath());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        }

        private void logXLS(final XLSChartWriter writer) {
            try {
                writer.writeXLSToFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Prints on the caller's thread, not the log thread; close calls it as its last step.
         */
        public void logFinish() {
            System.out.println("==== Chart Generator work is FINISHED ====");
        }
    }


    /**
     * Writes elementName.xml into the source's chart folder, which must already exist
     * (clearChartTemplatesPath creates it). The reported amount is the number of content nodes
     * directly under the root.
     */
    static Result<FailedChartGen<IOException, Element>, SuccessChartGen>
    writeXMLToFile(final XMLOutputter xmlOutputter,
                   final Path path,
                   final ALRawElement element,
                   final Element data) {
        try (final FileOutputStream fileOutputStream = new FileOutputStream(
                path.resolve(element.elementName() + ".xml").toString()
        )) {
            // The comment is set as the document content first and setRootElement then adds data,
            // so the file starts with the comment before the root element.
            xmlOutputter.output(
                    new Document()
                            .setContent(new Comment(
                                    "This file was automatically generated by " +
                                            "com.miremex.application.ChartTemplateGeneratorApplication"
                            ))
                            .setRootElement(data),
                    fileOutputStream);
            return new Ok<>(new SuccessChartGen(element, data.getContentSize()));
        } catch (IOException e) {
            return new Err<>(new FailedChartGen<IOException, Element>(
                    element, Optional.of(data), e
            ));
        }
    }

    /* Strips the trailing ".class" and turns the jar entry path into a class name */
    private static String getFullClassName(final String className) {
        // E.g. "com/miremex/rail/Train.class" becomes "com.miremex.rail.Train"; 6 is the length of
        // ".class".
        return className.substring(0, className.length() - 6).replace('/', '.');
    }

    /**
     * Keeps non-static fields whose declared type is exactly the port class; fields typed as a
     * subclass fail the == check.
     */
    static Predicate<Field> getInternalPortFilters(final Class<FlowchartMappedPort> portClazz) {
        return port -> !Modifier.isStatic(port.getModifiers()) && port.getType() == portClazz;
    }

    /**
     * E.g. a public double getCount() with no parameters passes if double is in NUMERIC_TYPES; the
     * same method taking a TimeUnits argument fails, and so does one taking a String, which is not
     * an enum.
     */
    static Predicate<Method> getInternalMethodFilters(final Class<MireMexInternalAPI> internalApiClazz,
                                                      final Class<TimeUnits> timeUnitsClazz) {
        return method -> Modifier.isPublic(method.getModifiers()) &&
                method.getAnnotation(internalApiClazz) == null &&
                !method.getName().startsWith("_") &&
                !method.getName().endsWith("xjal") &&
                ChartTemplateGeneratorConstants.NUMERIC_TYPES.contains(method.getReturnType()) &&
                (method.getParameterCount() == 0 ||
                        (method.getParameterCount() == 1 &&
                                method.getParameters()[0].getType().isEnum() &&
                                method.getParameters()[0].getType() != timeUnitsClazz));
    }

    /**
     * E.g. "a/b/Train.class" is kept, while "a/b/Train$1.class" (nested or anonymous) and
     * "a/b/TrainDescriptor.class" are dropped.
     */
    private static boolean isApplicableFileName(final String name) {
        return name.endsWith(".class") &&
                !name.contains("$") &&
                !name.endsWith("_xjal.class") &&
                !name.toLowerCase().endsWith("descriptor.class");
    }

    /**
     * Both the name prefix check and the abstract modifier check apply, so a concrete class named
     * "AbstractX" is also dropped.
     */
    private static boolean isApplicableClass(Class<?> clazz, Class<MireMexInternalAPI> annotationClazz) {
        return !clazz.getSimpleName().toLowerCase().startsWith("abstract") &&
                !Modifier.isAbstract(clazz.getModifiers()) &&
                clazz.getAnnotation(annotationClazz) == null;
    }

    /**
     * One file URL per jar-backed source and none for the markup engine; a MalformedURLException
     * aborts construction.
     */
    private Stream<URL> loadSourcesToClassloader(final ALReflectionSource source) {
        try {
            if (source instanceof ALLibrary lib) {
                return Stream.of(new URL("file:" + lib.getJarPath()));
            } else if (source instanceof ALExternal ext) {
                return Stream.of(new URL("file:" + ext.getJarPath()));
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        return Stream.empty();
    }

    /**
     * ClassNotFoundException from loading the root is rethrown as a RuntimeException, so callers
     * do not receive the declared checked exception from this path.
     */
    private static Set<Class<?>> findSubClasses(String className, ClassLoaderComponent loader) throws ClassNotFoundException {
        // The scan is limited to the root class's package, for example
        // "com.miremex.engine.markup" for the markup root. getSubTypesOf returns indirect
        // subtypes too; the abstract root itself is then dropped by isApplicableClass.
        final String packageName = className.substring(0, className.lastIndexOf("."));
        try {
            final Class<?> clazz = loader.urlLoader().loadClass(className);
            final Reflections reflections = new Reflections(new ConfigurationBuilder()
                    .addUrls(loader.urlLoader().getURLs())
                    .addClassLoaders(loader.urlLoader())
                    .setScanners(Scanners.SubTypes)
                    .forPackage(packageName, loader.urlLoader()));
            return reflections.getSubTypesOf(clazz)
                    .stream()
                    .filter(c -> isApplicableClass(c, loader.internalAPIClazz()))
                    .collect(Collectors.toSet());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns at once; run learns that the work is done only through the executor shutdown and
     * awaitTermination.
     */
    void runAsync(ChartTemplateGenerator.ALReflectionSource source) {
        executor.submit(() -> runSync(source));
    }

    /**
     * Each raw element passes load, filter and prepare; the first Err is logged and the element
     * skipped. Only a prepared element is mined and written, and its writing outcome is logged as
     * an error or a success.
     */
    void runSync(final ChartTemplateGenerator.ALReflectionSource source) {
        source.extractRawElements(loader)
                .forEach(rawElement ->
                        ExtractedData.loadFromSource(
                                rawElement, loader,
                                internalMethodFilters, internalPortFilters)
                                .flatMap(ExtractedData::filterReflection)
                                .flatMap(FilteredData::prepare)
                                .onErr(logger::handleExtractionErr)
                                .onOk(tdata ->
                                    writerBuilder.build(tdata)
                                            .writeAll(tdata.mineForCharts())
                                            .onErr(logger::handleWritingErr)
                                            .onOk(logger::success)
                                )
                );
    }

    /**
     * Sources are processed concurrently, and run blocks until the workers and then the log thread
     * have finished.
     */
    public void run(Collection<ALReflectionSource> sources) {
        try {
            for (ALReflectionSource source : sources) {
                // Clearing happens on the calling thread before submission, so a source's folder
                // exists before its worker writes into it.
                source.clearChartTemplatesPath();
                runAsync(source);
            }
            executor.shutdown();
            // Long.MAX_VALUE nanoseconds amounts to waiting until every source task has finished.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);

            // Runs only after all workers are done, so generatorResult holds every success.
            logger.logResults();

            // Waiting here ensures that all queued messages and the workbook save are done before
            // run returns.
            logThread.shutdown();
            logThread.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // On interruption the remaining workers are cancelled and the thread's interrupt flag
            // is set again for the caller.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    /**
     * Runs over the static sources list.
     */
    public void runSources() {
        run(sources);
    }

    /**
     * Each stopList entry is a format pattern filled with outputFolderName and resolved under
     * srcDir; files found there are deleted.
     */
    private void clearStopList() {
        for (String item: ChartTemplateGeneratorConstants.stopList) {
            final File file = srcDir.resolve(
                    String.format(item, outputFolderName)).toFile();
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * After a normal run both executors have already terminated, so shutdownNow only matters after
     * an interrupted run. Closing the URL class loader releases its jars; the workbook exists only
     * when XLS output is on.
     */
    @Override
    public void close() throws Exception {
        logThread.shutdownNow();
        executor.shutdownNow();

        this.loader.urlLoader()
                .close();

        if (writeToXLS) {
            excelOutput.close();
        }
        clearStopList();
        logger.logFinish();
    }
}
