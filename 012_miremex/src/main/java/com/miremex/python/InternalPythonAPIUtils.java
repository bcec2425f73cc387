/*
 * Static helpers behind the Python-facing model API. They format and log names and exceptions,
 * iterate with indexes, read and write named parameter values of embedded blocks, and map blocks
 * to their library family. They also measure markup bounds, classify block ports as in, out or
 * other, and resolve active object classes against the global workspace context. Most methods hold
 * no state and work only on the elements they are given. The tables here, for rate-to-time units,
 * package-to-library and port name sets, are fixed when the class loads. Name lookups use a
 * caller-supplied name-to-element map, and a missing name throws an exception that carries that
 * name.
 */
package com.miremex.python;

import com.miremex.engine.UtilitiesError;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.OMAbstractReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.ui.DebugLog;
import com.miremex.util.EnumMapper;
import com.miremex.util.Logger;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * This class should contain all the internal reusable logic for handling python facade
 */
public class InternalPythonAPIUtils {

    /**
     * The direction given to a block port by getDummyPortTypeByName and calcPortTypes. OTHER
     * covers ports classified as both directions, as neither, or that match no naming rule.
     */
    public enum PortType {
        IN,
        OUT,
        OTHER;
    }

    /**
     * The library family of a block, derived by getLibType from the package of the block's class
     * through PACKAGE_TO_LIB_TYPE.
     */
    public enum LibType {
        PML,
        MHL,
        PED,
        RAIL,
        ROAD,
        FLUID;
    }

    /**
     * A mapping callback that also receives the element's zero-based position, as supplied by
     * streamAndMapIndexed.
     */
    public interface IndexedElementFunction<T, R> {
        R apply(int index, T item);
    }

    /**
     * A per-element callback that also receives the zero-based position, as supplied by
     * forEachIndexed.
     */
    public interface IndexedElementConsumer<T> {
        void accept(int index, T item);
    }

    /**
     * If true, elements names will be printed with their hashes.
     * For debugging purposes only.
     */
    public static boolean DEBUG_PRINT_HASHES() {
        // The constant false means formatDebugAMEName never appends identity hashes.
        return false;
    }

    private InternalPythonAPIUtils() {}

    /**
     * Each row pairs a rate unit with the time unit of its period, so PER_HOUR corresponds to
     * HOUR.
     */
    public static final EnumMapper<TimeUnits> RATE_TO_TIME_UNITS = new EnumMapper<>(
            new Object[][] {
                    {RateUnits.PER_MILLISECOND, TimeUnits.MILLISECOND},
                    {RateUnits.PER_SECOND,      TimeUnits.SECOND},
                    {RateUnits.PER_MINUTE,      TimeUnits.MINUTE},
                    {RateUnits.PER_HOUR,        TimeUnits.HOUR},
                    {RateUnits.PER_DAY,         TimeUnits.DAY},
                    {RateUnits.PER_WEEK,        TimeUnits.WEEK},
                    {RateUnits.PER_MONTH,       TimeUnits.MONTH},
                    {RateUnits.PER_YEAR,        TimeUnits.YEAR}
            }
    );

    /**
     * The output is a header with the exception count, then one numbered line per exception. For
     * label "X" and two exceptions it is "X raised 2 exceptions, briefly:" followed by lines "1.
     * ..." and "2. ...", each on a new platform line. Numbering starts at 1 because forEachIndexed
     * counts from 0.
     */
    public static String formatExceptionsBriefly(List<Exception> exceptions, String label) {
        StringBuilder output = new StringBuilder(
                "%s raised %s exceptions, briefly:".formatted(label, exceptions.size())
        );
        forEachIndexed(exceptions,
            (index, exception) -> {
                output.append(
                    "%n    %d. %s".formatted(
                        index + 1,
                        formatException(exception)
                    )
                );
            }
        );
        return output.toString();
    }

    public static void logInfo(List<String> infos, String label) {
        // An empty list logs nothing. Otherwise a single info entry lists each item on its own
        // line, prefixed with a tab and a dash.
        if (infos.isEmpty()) {
            return;
        }
        Logger.info(
            "%s info log:%s",
            label,
            infos
                .stream()
                .map(info -> StringUtilities.NL + "\t- " + info)
                .collect(Collectors.joining())
        );
    }

    public static void logExceptions(List<Exception> exceptions, String label) {
        // An empty list logs nothing at all, not even the summary.
        if (exceptions.isEmpty()) {
            return;
        }
        // In verbose mode each exception is also logged on its own, with the exception object and
        // its zero-based index, before the summary.
        if (DebugLog.isVerbose()) {
            forEachIndexed(exceptions,
                (index, exception) -> {
                    Logger.log(
                        exception,
                        "%s [%s] model creation exception: %s",
                        label,
                        index,
                        formatException(exception)
                    );
                }
            );
        }
        // The summary is always logged for a non-empty list. Its inner label is fixed, so the text
        // reads "label: Operation raised N exceptions, briefly: ...".
        Logger.error(
            "%s: %s",
            label,
            formatExceptionsBriefly(exceptions, "Operation")
        );
    }

    /**
     * Positions start at 0 and rise by one per element, in the iterable's own order.
     */
    public static <T> void forEachIndexed(Iterable<T> iterable, IndexedElementConsumer<? super T> consumer) {
        int index = 0;
        for (T item : iterable) {
            consumer.accept(index++, item);
        }
    }

    public static <T, R> Stream<R> streamAndMapIndexed(List<T> l, IndexedElementFunction<? super T, ? extends R> mapper) {
        // The stream is lazy and fetches each element with get(i) when it is consumed, so the list
        // must keep its size until the stream has been used.
        return IntStream.range(0, l.size()).mapToObj(i -> mapper.apply(i, l.get(i)));
    }

    public static String notEmptyOrElse(String value, Supplier<String> fallback) {
        // A null or whitespace-only value is replaced, and the fallback supplier runs only in that
        // case.
        return value == null || value.isBlank() ? fallback.get() : value;
    }


    public static String formatName(OMAbstractModelElement ame){
        // A null element gives "<null>". An element with a blank name gives its runtime simple
        // class name in angle brackets, such as "<Foo>" for a nameless instance of class Foo.
        return ame == null ? "<null>"
                : notEmptyOrElse(ame.getName(), () -> "<" + ame.getClass().getSimpleName() + ">");
    }

    public static String formatDebugAMEName(Object object){
        String result;
        if(object instanceof OMAbstractModelElement ame) {
            result = ame.getName();
        } else {
            // A non-model object gets "NonAME_" followed by the class text from getClassSafe. The
            // name of a model element is used as it is, even if null.
            result = "NonAME_" + UtilitiesError.getClassSafe(object);
        }
        if(DEBUG_PRINT_HASHES()) {
            result = result + "#" + System.identityHashCode(object);
        }
        return result;
    }

    public static String getAMEName(IConnection conn){
        // The argument is cast to a model element, so a connection or connectable of any other
        // type throws ClassCastException.
        return ((OMAbstractModelElement) conn).getName();
    }

    public static String getAMEName(IConnectable conn){
        return ((OMAbstractModelElement) conn).getName();
    }

    public static String getOMItfcSimpleName(Class<? extends OMAbstractModelElement> eClass) {
        var name = eClass.getSimpleName();
        if(!name.startsWith("OM")) {
            // The simple name must start with "OM", otherwise a RuntimeException carrying the name
            // is thrown. For example, OMPort gives "Port".
            throw new RuntimeException(name);
        }
        return name.substring("OM".length());
    }

    public static String formatException(Exception exception) {
        // Falls back to toString when the message is null or blank, so a message-less exception
        // still shows its class name.
        return notEmptyOrElse(exception.getMessage(), exception::toString);
    }

    /* parameter values helpers */

    public static void setParameterValue(OMEmbeddedObject eo, String name, ICodeValue value) {
        // Only the first parameter with that name is updated. An unknown name changes nothing and
        // reports nothing.
        findParamValue(eo, name).ifPresent(pv -> pv.setValue(value));
    }

    public static void setCodeParameterValue(OMEmbeddedObject eo, String name, String value) {
        setParameterValue(eo, name, new CodeValue(value));
    }

    public static <T extends IUnitEnum> void setCodeUnitParameterValue(OMEmbeddedObject eo, String name, String value, T units) {
        setParameterValue(eo, name, new CodeUnitValue(value, units));
    }

    public static void setParameterValueToDefault(OMEmbeddedObject eo, String name) {
        // Stores null as the parameter's value, through the same name lookup as setParameterValue.
        setParameterValue(eo, name, null);
    }

    public static String getCodeParameterValue(OMEmbeddedObject eo, String name) {
        return getCodeParameterValue(eo, name, null);
    }

    public static String getCodeParameterValue(OMEmbeddedObject eo, String name, String defaultValue) {
        // Returns the default when the parameter is missing, its value is null, or the value's
        // code is null, because each null step leaves the Optional empty.
        return getParameterValue(eo, name)
                .map(ICodeValue::getCode)
                .orElse(defaultValue);
    }

    private static Optional<OMParamValue> findParamValue(OMEmbeddedObject eo, String name) {
        // Names are compared exactly and case-sensitively. If names repeat, the first in
        // getParamValues order wins.
        return eo.getParamValues().stream()
                .filter(pv -> pv.getParameter().getName().equals(name))
                .findFirst();
    }

    public static Optional<ICodeValue> getParameterValue(OMEmbeddedObject eo, String name) {
        return findParamValue(eo, name).map(OMParamValue::getValue);
    }

    public static <T extends Enum<?> & IUnitEnum> Optional<CodeUnitValue<T>> getParameterUnitValue(OMEmbeddedObject eo, String name) {
        // Values that are not CodeUnitValue give an empty result. The unit type T is an unchecked
        // cast, so the caller must ask for the enum the value really holds.
        return getParameterValue(eo, name)
                .filter(value -> value instanceof CodeUnitValue<?>)
                .map(value -> (CodeUnitValue<T>) value);
    }

    // Double value helpers

    public static Double getCodeParameterValueDouble(OMEmbeddedObject eo, String name) {
        return getCodeParameterValueDouble(eo, name, null);
    }

    public static Double getCodeParameterValueDouble(OMEmbeddedObject eo, String name, Double defaultValue) {
        // Missing, blank or non-numeric text returns the default. For example, "2.5" gives 2.5,
        // but an expression like "x*2" is not evaluated and gives the default.
        String value = getCodeParameterValue(eo, name);
        if (value == null || value.isBlank()) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }


    /* Lib type determination */

    private static final Map<String, LibType> PACKAGE_TO_LIB_TYPE;
    static {
        // The map is immutable, and its keys are full package names of block classes. A package
        // that is not listed maps to nothing.
        PACKAGE_TO_LIB_TYPE = Map.of(
                    "com.miremex.libraries.processmodeling", LibType.PML,

                    "com.miremex.libraries.material_handling", LibType.MHL,
                    "com.miremex.libraries.pedestrian", LibType.PED,
                    "com.miremex.libraries.rail", LibType.RAIL,

                    "com.miremex.libraries.road", LibType.ROAD,
                    "com.miremex.libraries.fluid", LibType.FLUID
                );
    }

    public static LibType getLibType(OMEmbeddedObject eo) {
        // Returns null for a block whose class package is not in PACKAGE_TO_LIB_TYPE.
        return PACKAGE_TO_LIB_TYPE.get(eo.getAocReference().getPackageReference().getFullName());
    }

    public static GPrecisionRectangle getBoundingRectangle(Iterable<? extends OMAbstractMarkup> marks){
        // Returns null for an empty input. Otherwise the box starts as a zero-size rectangle at
        // the first mark's position, which is always included, and each mark then widens it.
        GPrecisionRectangle result = null;
        for(Iterator<? extends OMAbstractMarkup> iterator = marks.iterator(); iterator.hasNext(); ) {
            OMAbstractMarkup mark = iterator.next();
            if (result == null) {
                result = new GPrecisionRectangle(mark.getX(), mark.getY(), 0.0D, 0.0D);
            }

            // a station is measured by the conveyor it belongs to
            if (mark instanceof ConveyorSimpleStation) {
                ConveyorSimpleStation css = (ConveyorSimpleStation)mark;
                // The parent is cast to Conveyor, so a station whose parent is anything else
                // throws ClassCastException.
                mark = (Conveyor)css.getParent();
            }

            // Rectangle nodes add their whole box.
            if (mark instanceof RectangleNode) {
                RectangleNode rn = (RectangleNode)mark;
                result.union(rn.getX(), rn.getY(), rn.getWidth(), rn.getHeight());
            } else if (mark instanceof Conveyor) {
                Conveyor c = (Conveyor)mark;
                // Conveyor points are shifted by the conveyor's own position before their bounds
                // are taken, and the shift is applied to getCopy's list. For example, a point (5,
                // 0) on a conveyor at (100, 40) becomes (105, 40).
                GPointList tmpList = c.getPointList().getCopy();

                for(int i = 0; i < tmpList.size(); ++i) {
                    GPoint p = tmpList.getPoint(i);
                    p.translate(c.getX(), c.getY());
                    tmpList.setPoint(p, i);
                }

                result.union(tmpList.getBounds());
            } else {
                // Any other markup adds only its anchor point, not its extent.
                result.union(mark.getX(), mark.getY());
            }
        }

        return result;
    }

    public static String getBlockType(final OMEmbeddedObject eo) {
        // The block type is the element name of the block's class reference.
        return eo.getAocReference().getElementName();
    }

    public static boolean isBlockOfType(final OMEmbeddedObject eo, String type) {
        // A null block returns false instead of throwing an exception.
        return eo != null && getBlockType(eo).equals(type);
    }

    public static Predicate<OMEmbeddedObject> isBlockOfType(String type) {
        // Predicate form, used for filtering streams of blocks by type.
        return eo -> isBlockOfType(eo, type);
    }

    public static OMAbstractModelElement findByName(final Map<String, OMAbstractModelElement> lookup, String name) {
        // A missing key and a key mapped to null both throw a RuntimeException that names the
        // element.
        return Optional.ofNullable(lookup.get(name))
                .orElseThrow(() -> new RuntimeException("Element '%s' not found".formatted(name)));
    }

    public static <T> T ensureParentOf(final Map<String, OMAbstractModelElement> lookup, String name, Class<T> type) {
        // The element must exist and have a parent of the given type. Otherwise the exception
        // names the actual parent class and the expected type.
        OMAbstractModelElement ame = findByName(lookup, name);
        var parent = ame.getParent();
        if(!type.isInstance(parent)) {
            throw new RuntimeException(
                    "Parent of '%s' is <%s>, expected <%s>".formatted(
                            name,
                            UtilitiesError.getClassSafe(parent),
                            type
                    )
            );
        }
        return type.cast(parent);
    }

    public static final Set<String> NON_MAIN_FLOW_PORTS = Set.of(
            "preparedUnits",
            "wrapUp"
    );

    /**
     * The keys are written as "BlockClassName.portName". They list input ports whose names do not
     * start with "in".
     */
    private static final Set<String> KNOWN_INPUT_PORTS = Set.of(
            "Seize.preparedUnits"
    );

    /**
     * Output ports whose names do not start with "out", in the same "BlockClassName.portName"
     * form.
     */
    private static final Set<String> KNOWN_OUTPUT_PORTS = Set.of(
            "PedWait.ccl",
            "Release.wrapUp"
    );

    /**
     * Ports with these names are left out of calcPortTypes' result entirely.
     */
    public static final Set<String> EXCLUDED_PORTS = Set.of(
            "ccl",
            "outRedirect",
            "preparedUnits",
            "wrapUp"
    );

    /**
     * The name prefix is checked before the known sets, and IN before OUT. "inFoo" is IN for any
     * block, ("Release", "wrapUp") is OUT through the known set, and ("Seize", "ccl") is OTHER.
     */
    public static PortType getDummyPortTypeByName(final String blockName, final String portName) {
        if (portName.startsWith("in") || KNOWN_INPUT_PORTS.contains(blockName + "." + portName)) {
            return PortType.IN;
        }
        if (portName.startsWith("out") || KNOWN_OUTPUT_PORTS.contains(blockName + "." + portName)) {
            return PortType.OUT;
        }
        return PortType.OTHER;
    }

    public static <T> Map<T, PortType> calcPortTypes(OMActiveObjectClass omaoc, Function<OMPort, T> keyMapper) {
        // A port is input-like if a generic parameter uses it as its type-in reference, or if its
        // name classifies as IN. Output-like works the same way with type-out references and OUT.
        var inPorts = getPorts(omaoc.getGenericParameters().stream().map(OMGenericParameter::getTypeInReference));
        var outPorts = getPorts(omaoc.getGenericParameters().stream().flatMap(p -> p.getTypeOutReferences().stream()));
        var dummyName = omaoc.getName();
        // Ignored ports and ports named in EXCLUDED_PORTS get no entry. The key function must give
        // distinct keys, because toMap throws IllegalStateException on a duplicate.
        return omaoc.getPorts().stream()
                .filter(ModelUtilities::notIgnored)
                .filter(p -> !EXCLUDED_PORTS.contains(p.getName()))
                .collect(Collectors.toMap(
                        keyMapper,
                        p -> {
                            var portName = p.getName();

                            var parameterizedIn = inPorts.contains(p) || getDummyPortTypeByName(dummyName, portName) == PortType.IN;
                            var parameterizedOut = outPorts.contains(p) || getDummyPortTypeByName(dummyName, portName) == PortType.OUT;

                            // A port that counts as both input and output, or as neither, is
                            // logged as a warning and mapped to OTHER.
                            if (parameterizedIn == parameterizedOut) {
                                DebugLog.warning(String.format("Block %s has a non-(in,out) port %s", dummyName, portName));
                                return PortType.OTHER;
                            }

                            return parameterizedIn ? PortType.IN : PortType.OUT;
                        }
                ));
    }

    private static Set<OMPort> getPorts(Stream<OMItemReference<?>> refs) {
        // Null references and references whose element is not a port are dropped. The result is a
        // set, so duplicates collapse.
        return refs
                .filter(Objects::nonNull)
                .map(OMAbstractReference::getElement)
                .filter(OMPort.class::isInstance)
                .map(OMPort.class::cast)
                .collect(Collectors.toSet());
    }

    public static <V> V getNonNull(final Map<String, V> map, final String key) {
        // A missing key or a null value throws NullPointerException with the key as its message.
        return Objects.requireNonNull(
                map.get(key),
                key
        );
    }

    public static <V1, V2> V2 getAndMapNonNull(final Map<String, V1> map, final Function<V1, V2> mapper, final String key) {
        // Both the looked-up value and the mapped result must be non-null, and each check reports
        // the key.
        return Objects.requireNonNull(
                mapper.apply(getNonNull(map, key)),
                key
        );
    }

    public static <T> T firstFrom(final Iterable<T> collection) {
        // An empty iterable throws NoSuchElementException. Otherwise the first element in
        // iteration order is returned.
        return collection.iterator().next();
    }

    public static Set<LibType> calculateUsedLibs(final Collection<OMEmbeddedObject> eos) {
        // The distinct library families of the given blocks, each found through getLibType.
        return eos.stream()
                .map(InternalPythonAPIUtils::getLibType)
                .collect(Collectors.toSet());
    }

    public static Map<String, OMEmbeddedObject> calculateEOByName(final Map<String, OMAbstractModelElement> lookup) {
        // Keeps only the entries whose element is an embedded object, under the same names.
        return lookup.entrySet().stream()
                .filter(e -> e.getValue() instanceof OMEmbeddedObject)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        e -> (OMEmbeddedObject) e.getValue()
                ));
    }

    public static String getEnumValueName(String value){
        // Keeps the text after the last dot, so "Kind.FAST" gives "FAST". Text without a dot is
        // returned unchanged.
        int index = value.lastIndexOf('.');
        if(index == -1){
            return value;
        }
        return value.substring(index + 1, value.length());
    }

    public static String getClassName(Class cls) {
        return formatClassName(cls.getSimpleName());
    }

    /**
     * "com.miremex.libraries.rail.Train" becomes "rail_Train".
     */
    public static String formatClassName(final String name) {
        // The library prefix is removed wherever it appears, then every remaining dot becomes an
        // underscore. A name outside that prefix, such as "a.b.C", becomes "a_b_C".
        return name
                .replace("com.miremex.libraries.", "")
                .replace(".", "_");
    }

    /* AOC resolution */

    public static OMActiveObjectClass resolveAOC(EmbeddedObject eo) {
        // The package reference is resolved first and its result discarded, then the class
        // reference is resolved in the same global context. The element is cast to
        // OMActiveObjectClass, so a reference to any other kind of class throws
        // ClassCastException.
        var refSupport = OMBasicWorkPreferences.getReferenceSupport();

        refSupport.doResolve(
                eo.getAocReference().getPackageReference(),
                MireMexWorkspace.getGlobalContext()
        );
        OMClassReference<?> resolvedAOCRef = (OMClassReference<?>) refSupport.doResolve(
                eo.getAocReference(),
                MireMexWorkspace.getGlobalContext()
        );
        OMActiveObjectClass resolvedAOC = (OMActiveObjectClass) resolvedAOCRef.getElement();
        if(resolvedAOC.getExtendsReference() != null) {
            OMClassReference<OMActiveObjectClass> extendsReference = (OMClassReference<OMActiveObjectClass>) refSupport.doResolve(
                    resolvedAOC.getExtendsReference(),
                    MireMexWorkspace.getGlobalContext()
            );
            // The resolved parent reference replaces the stored one. If it still fails to resolve,
            // it is set to null, so the class is treated as having no parent.
            resolvedAOC.setExtendsReference(extendsReference);
            // removing inheritance if parent AOC was broken
            if(!resolvedAOC.getExtendsReference().isResolved()) {
                resolvedAOC.setExtendsReference(null);
            }
        }

        // Parameters are resolved only after the extends reference has been settled, against the
        // same resolved class that is returned.
        eo.getParamsResolver().resolveParameters(resolvedAOC);

        return resolvedAOC;
    }

    public static Stream<OMActiveObjectClass> streamLibraryPaletteBlocks(Predicate<OMLibrary> filter) {
        // Internal module libraries are skipped before the caller's filter runs. Modern libraries
        // come first, and within each group libraries are ordered by Java package name.
        List<OMLibrary> paletteLibraries = MireMexWorkspace.getGlobalContext()
                .getLibraries()
                .stream()
                .filter(lib -> !ModelUtilities.INTERNAL_LIBRARY_MODULE_PACKAGES.contains(lib.getJavaPackageName()))
                .filter(filter)
                .sorted(Comparator
                        .comparingInt((OMLibrary lib) -> ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(lib.getJavaPackageName()) ? 0 : 1)
                        .thenComparing(Comparator.comparing(OMLibrary::getJavaPackageName))
                )
                .toList();

        // Only libraries that have a palette descriptor contribute. Every entry in a hidden
        // category is collected, but only OMAOCEntry items are kept.
        Set<OMAOCEntry> hiddenEntries = paletteLibraries.stream()
                .filter(lib -> lib.getPaletteDescriptor() != null)
                .flatMap(lib -> lib.getPaletteDescriptor().getCategories().entrySet().stream())
                .filter(categoryEntry -> ModelUtilitiesEx.isLibraryPaletteCategoryHidden(categoryEntry.getKey()))
                .flatMap(categoryEntry -> categoryEntry.getValue().stream())
                .filter(OMAOCEntry.class::isInstance)
                .map(OMAOCEntry.class::cast)
                .collect(Collectors.toSet());

        // Blocks come out in library order, then in each library's entry order. An entry is
        // dropped if it sits in a hidden category or is hidden on its own.
        return paletteLibraries.stream()
                .flatMap(lib -> lib.getAocEntries().stream())
                .filter(entry -> !hiddenEntries.contains(entry) && !ModelUtilitiesEx.isLibraryEntryHidden(entry))
                .map(OMAOCEntry::getActiveObjectClass);
    }

}
