package com.miremex.chartgen.mappers;

import com.miremex.chartgen.ChartTemplateGenerator;
import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.constants.ElementMappingRulesConstants;
import com.miremex.chartgen.executors.DefaultEntriesExecutor;
import com.miremex.chartgen.executors.DefaultExecutor;
import com.miremex.chartgen.executors.DefaultStatesExecutor;
import com.miremex.chartgen.executors.DefaultUtilizationExecutor;
import com.miremex.chartgen.executors.DefaultWIPExecutor;
import com.miremex.chartgen.executors.TagExecutor;
import com.miremex.chartgen.rules.AgentsCanBeWIPRule;
import com.miremex.chartgen.rules.ElementMappingRule;
import com.miremex.chartgen.rules.HasStatesRule;
import com.miremex.chartgen.rules.HasUtilizationRule;
import com.miremex.chartgen.rules.MiscFilterRule;
import com.miremex.chartgen.tags.EntriesTag;
import com.miremex.chartgen.tags.MiscTag;
import com.miremex.chartgen.tags.StatesTag;
import com.miremex.chartgen.tags.Tag;
import com.miremex.chartgen.tags.UtilizationTag;
import com.miremex.chartgen.tags.WIPTag;
import com.miremex.chartgen.util.XLSData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom2.Element;

/**
 * Base mapper. It collects tag candidates from the element's members, groups them by tag kind into
 * one executor per kind, and turns those executors into chart templates.
 */
public abstract class ElementChartsMapper {

    /**
     * Name of element the instance of class represents
     */
    protected final String element;

    /**
     * Name of library the instance refers to
     */
    protected final String library;

    /**
     * List of all methods contained by element
     */
    protected final Collection<Method> methods;

    /**
     * List of all ports of element
     */
    protected final Collection<Field> ports;

    /**
     * Set of tags that we think could fit for using in making of chart templates
     */
    protected final Set<Tag> tagCandidates;

    /**
     * Class loader that is used to load classes used in methods of the element
     */
    protected final ChartTemplateGenerator.ClassLoaderComponent loader;

    /**
     * Rules used for analyzing Method
     */
    protected final List<ElementMappingRule<? extends Tag>> rules;

    public ElementChartsMapper(String library, String element,
                               Collection<Method> methods, Collection<Field> ports,
                               ChartTemplateGenerator.ClassLoaderComponent loader) {

        // A set, so a tag found more than once is kept only once, as far as the tag's equality
        // allows.
        this.tagCandidates = new HashSet<>();
        this.library = library;
        this.element = element;
        this.methods = methods;
        this.ports = ports;
        this.loader = loader;

        this.rules = new ArrayList<>();

        // Each method is offered to all of these rules in this order.
        addRules(this.rules, new HasUtilizationRule(this),
                 new HasStatesRule(this, loader),
                 new AgentsCanBeWIPRule(this));
    }

    protected final void addRules(List<ElementMappingRule<? extends Tag>> target,
                                  ElementMappingRule<?>... mappingRules) {
        target.addAll(Arrays.asList(mappingRules));
    }

    /**
     * Applies methods ruleset to every method to figure out possible relevant candidates for tag matching
     *
     * @param methods list of all methods contained by element
     */
    protected void inspectMethodsForTags(Collection<Method> methods) {
        // Names in the global stop list are dropped before any rule runs. Copying into a new set
        // lets matched methods be removed below without changing the caller's collection.
        Set<Method> candidates = new HashSet<>(
                methods.stream().
                        filter(x -> !ElementMappingRulesConstants.globalStopList.contains(x.getName())).
                        toList());

        // An explicit iterator is used so that a method claimed by a rule can be removed during
        // the loop. Only methods that no specific rule tagged reach the misc rule.
        for (Iterator<Method> iter = candidates.iterator(); iter.hasNext(); ) {
            Method method = iter.next();

            for (ElementMappingRule<? extends Tag> rule : this.rules) {
                rule.apply(method).ifPresent(tag -> {
                    this.tagCandidates.add(tag);
                    iter.remove();
                });
            }
        }

        // The misc rule runs last, over the leftovers only, with its own stop list.
        ElementMappingRule<MiscTag> miscFilterRule = new MiscFilterRule(this, ElementMappingRulesConstants.miscStopList);

        for (Method remain : candidates) {
            miscFilterRule.apply(remain).ifPresent(this.tagCandidates::add);
        }
    }

    /**
     * Method handles tags inspection of element
     */
    protected abstract void inspectForTags();

    /**
     * @param tagExecutionKit Collection of all executors-{@link TagExecutor} that are supposed to be used
     *                        during current mapping rounds
     * @return Collection of all chart-templates made during this mapping round
     */
    protected List<ChartTemplate> prepareTemplates(Set<TagExecutor> tagExecutionKit) {
        // Each executor builds the templates for this element. distinct drops templates that are
        // equal across executors. An empty kit gives an empty list.
        return tagExecutionKit.
                stream().
                map(TagExecutor::execute).
                map(x -> x.buildAllForElement(this.element)).
                flatMap(Collection::stream).
                distinct().
                toList();
    }

    /**
     * For each tag from set of mapped tags appropriate executor is being created
     * and added to returned set
     *
     * @return Set of executors
     */
    protected Set<TagExecutor> setupExecutors() {
        Set<EntriesTag> entriesTags = new HashSet<>();
        Set<UtilizationTag> utilTags = new HashSet<>();
        Set<WIPTag> wipTags = new HashSet<>();
        Set<StatesTag> statesTags = new HashSet<>();
        Set<MiscTag> miscTags = new HashSet<>();
        Set<Tag> junkTags = new HashSet<>();

        // Sort the tags we got to
        for (Tag tag : this.tagCandidates) {
            // A tag fitting several kinds goes to the first matching branch only.
            if (tag instanceof EntriesTag et) {
                entriesTags.add(et);
            } else if (tag instanceof UtilizationTag ut) {
                utilTags.add(ut);
            } else if (tag instanceof WIPTag wt) {
                wipTags.add(wt);
            } else if (tag instanceof StatesTag st) {
                statesTags.add(st);
            } else if (tag instanceof MiscTag mt) {
                miscTags.add(mt);
            } else {
                // No executor is made for these tags, so they never reach a template.
                junkTags.add(tag);
            }
        }

        Set<TagExecutor> executorKit = new HashSet<>();

        // Put executors by tags set
        if (!entriesTags.isEmpty()) {
            // Executors get read-only views of the grouped sets.
            executorKit.add(new DefaultEntriesExecutor(Collections.unmodifiableSet(entriesTags)));
        }
        if (!utilTags.isEmpty()) {
            executorKit.add(new DefaultUtilizationExecutor(Collections.unmodifiableSet(utilTags)));
        }
        if (!wipTags.isEmpty()) {
            executorKit.add(new DefaultWIPExecutor(Collections.unmodifiableSet(wipTags)));
        }
        if (!statesTags.isEmpty()) {
            executorKit.add(new DefaultStatesExecutor(Collections.unmodifiableSet(statesTags)));
        }
        if (!miscTags.isEmpty()) {
            executorKit.add(new DefaultExecutor(Collections.unmodifiableSet(miscTags)));
        }

        return Collections.unmodifiableSet(executorKit);
    }

    /**
     * Public-method that is supposed to be called to map mapper object to set of chart templates
     *
     * @return List of chart templates
     */
    public List<ChartTemplate> buildTemplates() {
        // This must run before setupExecutors, which reads tagCandidates. A second call inspects
        // again and adds to the same set.
        inspectForTags();

        return this.prepareTemplates(setupExecutors());
    }

    /**
     * Method for making final XML
     *
     * @param templates List of templates to put in said XML
     * @return XML-Element with all parsed among the fields list of templates
     */
    public Element getXML(List<ChartTemplate> templates) {
        // Children are sorted by their "name" attribute, so the output order does not depend on
        // set iteration order. A child without that attribute yields a null key, and the sort
        // throws NullPointerException.
        return new Element("chart_templates").
                addContent(templates.
                        stream().
                        map(ChartTemplate::parseXML).
                        flatMap(Collection::stream).
                        sorted(Comparator.comparing(left -> left.getAttributeValue("name"))).
                        toList());
    }

    /**
     * Method for making XLS-binding object for XLS creating module
     *
     * @param templates List of templates to put in said XLS data
     * @return XLS-DAO with all the data from its arguments
     */
    public XLSData getXLS(List<ChartTemplate> templates) {
        return new XLSData(this.library, this.element, templates);
    }

}
