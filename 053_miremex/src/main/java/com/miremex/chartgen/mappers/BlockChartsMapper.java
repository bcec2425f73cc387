package com.miremex.chartgen.mappers;

import com.miremex.chartgen.ChartTemplateGenerator;
import com.miremex.chartgen.rules.ElementMappingRule;
import com.miremex.chartgen.rules.HasPortsWithEntriesRule;
import com.miremex.chartgen.tags.Tag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Mapper for elements with ports. Besides the method rules, it runs a separate set of port rules
 * that can add entries tags found through the ports' types.
 */
public class BlockChartsMapper extends ElementChartsMapper {

    /**
     * Rules used for port inspection
     */
    protected final List<ElementMappingRule<? extends Tag>> portRules;

    public BlockChartsMapper(String library, String element,
                             Collection<Method> methods, Collection<Field> ports,
                             ChartTemplateGenerator.ClassLoaderComponent loader) {

        super(library, element, methods, ports, loader);

        this.portRules = new ArrayList<>();

        // Port rules live apart from the method rules, so inspectMethodsForTags never applies them
        // and only inspectPortsForTags does.
        addRules(this.portRules, new HasPortsWithEntriesRule(this));
    }

    /**
     * Applies port rules to every port to figure out possible relevant candidates for tag matching
     *
     * @param ports list of all ports contained by element
     */
    protected void inspectPortsForTags(Collection<Field> ports) {
        ports.forEach(port -> {
            this.portRules.forEach(rule -> {
                // Every port is passed to every port rule, so one port may yield several tags.
                rule.apply(port).ifPresent(this.tagCandidates::add);
            });
        });
    }

    @Override
    protected void inspectForTags() {
        inspectMethodsForTags(this.methods);
        inspectPortsForTags(this.ports);
    }

}
