/*
 * Collects chart items for one kind of element and turns them into chart_template XML. Subclasses
 * and constructors seed items with default metrics and chart lists, and callers add extras with
 * addExtra. squashExtras can then fold everything into one item. prepareTemplate merges extras,
 * dedupes and sorts metrics, and resolves chart descriptions for an element name into
 * preparedItems, which parseXML and getPreparedTemplates read. So prepareTemplate must come after
 * all extras and any squash, and before parseXML.
 */
package com.miremex.chartgen.components;

import com.miremex.objectmodel.elements.graphical.analysis.charts.ChartType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom2.Element;

public class ChartTemplate {

/**
 * The flag is true, so build() returns empty and none of these header or content strings reach the
 * XML.
 */
static final Function<String, ChartDescriptionBuilder> BASIC_DESCR_BUILDER = (cname) -> new ChartDescriptionBuilder(true, "%s (" + cname + ")", "%s", "AUTO_FILLER");
static final List<Chart> NON_STATES; // <----- per metric
static final List<Chart> WITH_STATES; // <----- per metric
static final List<Chart> HIST; // <----- per metric

static final List<Chart> FULL_STATES; // <---- per countable template
static final List<Chart> FULL; // <---- per countable template

// Дефолтный набор для int countable 
static { 
    // Each list holds fresh Chart instances, and its order is the order of the chart elements
    // written out.
    NON_STATES = List.of(new Chart(ChartType.TIME_PLOT, BASIC_DESCR_BUILDER.apply(ChartType.TIME_PLOT.toString())),
                            new Chart(ChartType.STACK_CHART, BASIC_DESCR_BUILDER.apply(ChartType.STACK_CHART.toString())),
                            new Chart(ChartType.BAR_CHART, BASIC_DESCR_BUILDER.apply(ChartType.BAR_CHART.toString())),
                            new Chart(ChartType.TIME_STACK_CHART, BASIC_DESCR_BUILDER.apply(ChartType.TIME_STACK_CHART.toString()))
                            ) ;
    WITH_STATES = List.of(new Chart(ChartType.PIE_CHART, BASIC_DESCR_BUILDER.apply(ChartType.PIE_CHART.toString())),
                            new Chart(ChartType.TIME_PLOT, BASIC_DESCR_BUILDER.apply(ChartType.TIME_PLOT.toString())),
                            new Chart(ChartType.STACK_CHART, BASIC_DESCR_BUILDER.apply(ChartType.STACK_CHART.toString())),
                            new Chart(ChartType.BAR_CHART, BASIC_DESCR_BUILDER.apply(ChartType.BAR_CHART.toString())),
                            new Chart(ChartType.TIME_STACK_CHART, BASIC_DESCR_BUILDER.apply(ChartType.TIME_STACK_CHART.toString()))
            ); 
    HIST = List.of(new Chart(ChartType.HISTOGRAM, BASIC_DESCR_BUILDER.apply(ChartType.HISTOGRAM.toString())));

    // WITH_STATES plus the histogram: six charts, pie first, histogram last.
    FULL_STATES = Stream.of(WITH_STATES, HIST).flatMap(Collection::stream).toList();
    // NON_STATES plus the histogram: five charts, no pie chart.
    FULL = Stream.of(NON_STATES, HIST).flatMap(Collection::stream).toList();
    
}

public final List<ChartItem> items;  // <---- per countable template
public final List<ChartItem> extras;  // <---- per element (templates) 
protected final List<PreparedItem> preparedItems;  // <---- per countable element (xml)
{
    items = new ArrayList<>();
    extras = new ArrayList<>();
    preparedItems = new ArrayList<>();
}

public ChartTemplate() {}
/**
 * For "getQueueSize" this adds item "Queue Size" with one checked metric "queue size" whose
 * expression is "%s.getQueueSize()", charted by NON_STATES.
 */
public ChartTemplate(String method, String ... args) { // кастомный параметрический countable
    items.add(new ChartItem(extractMethodNamePascalCase(method), 
                            List.of(new ChartMetric(extractMethodName(method), new ChartMethodBuilder(method, args), Optional.empty(), true)),
                            NON_STATES));        
}
/**
 * Same single item, but charted by FULL_STATES when the flag is true and by FULL otherwise.
 */
public ChartTemplate(boolean fullWithStates, String method, String ... args) { // кастомный параметрический countable
    items.add(new ChartItem(extractMethodNamePascalCase(method), 
                            List.of(new ChartMetric(extractMethodName(method), new ChartMethodBuilder(method, args), Optional.empty(), true)),
                            fullWithStates ? FULL_STATES : FULL));        

}
public void addExtra(ChartItem extra) {
    extras.add(extra);
}

/**
 * All "Template" text is removed from the runtime class name: "StatesTemplate" gives "States",
 * "WIPTemplate" gives "WIP", and the base class gives "Chart".
 */
public String getName() {
    return this.getClass().getSimpleName().replace("Template", "");
}

/**
 * Each call adds the extras to items again and appends another prepared item for every item, so a
 * second call duplicates output.
 */
public ChartTemplate prepareTemplate(String elementName) {
    // Items left without metrics are dropped here and so produce no chart_template.
    items.addAll(extras); items.removeIf(it -> it.metrics().isEmpty());

    // Metrics are deduped by name and sorted by name; chart order is kept, and each chart's
    // description is filled with elementName.
    items.forEach(e -> preparedItems.add(new PreparedItem(e.name(), e.metrics().stream()
                                                                            .distinct()
                                                                            .sorted(Comparator.comparing(ChartMetric::name))
                                                                            .toList(), 
                                                          e.types().stream() 
                                                                    .map(ct -> ct.prepare(elementName))
                                                                    .toList())));
    return this;
}

public List<Element> parseXML() {
    return preparedItems.stream().map(PreparedItem::parseXML).toList();
}

/**
 * Splits camel case into lower-case words and drops a leading "get": "getAverageQueueSize" becomes
 * "average queue size".
 */
static String extractMethodName(String method) {
    // The lookbehind stops a split before the first character, and a split happens before every
    // capital, so "MTTR" becomes four one-letter words.
    String result = String.join(" ", method.split("(?<!^)(?=[A-Z])"))
            .toLowerCase();
    if(result.startsWith("get ")) {
        result = result.substring("get ".length());
    }
    return result;
}

final static Set<String> acronyms = Set.of("mttr", "mtbf");
final static Set<String> lowers = Set.of("of", "in", "for", "and", "as", "or", "to",
                                    "via", "by", "at", "a", "an", "the", "per");

/**
 * Capitalizes each word except the small connecting words, and upper-cases the two acronyms:
 * "timeInSystem" gives "Time in System", "getMttr" gives "MTTR".
 */
static String extractMethodNamePascalCase(String method) {
    return Arrays.stream(extractMethodName(method).split(" "))
        .map(s -> lowers.contains(s.toLowerCase()) ? s : acronyms.contains(s.toLowerCase()) ? s.toUpperCase() : String.valueOf(s.charAt(0)).toUpperCase() + s.substring(1))
               .collect(Collectors.joining(" "));
}

/**
 * The view is read-only, but it reflects any later prepareTemplate call.
 */
public final List<PreparedItem> getPreparedTemplates() {
    return Collections.unmodifiableList(preparedItems);
}

/**
 * Replaces every item and extra with one "Miscellaneous" item that holds all their metrics in
 * order, items first.
 */
public void squashExtras() {
    final var squashedMetrics = Stream.of(items, extras).flatMap(Collection::stream).map(ChartItem::metrics).flatMap(Collection::stream).toList();
    // The longest chart list wins: FULL (five charts) beats NON_STATES (four).
    final var squashedCharts = Stream.of(items, extras).flatMap(Collection::stream).map(ChartItem::types).max(Comparator.comparingInt(List::size));
    extras.clear(); items.clear();
    // With no metrics at all, both lists stay empty and nothing is prepared.
    if(squashedMetrics.isEmpty()) { return; }
    items.add(new ChartItem("Miscellaneous", squashedMetrics, squashedCharts.orElse(NON_STATES)));
}


}
