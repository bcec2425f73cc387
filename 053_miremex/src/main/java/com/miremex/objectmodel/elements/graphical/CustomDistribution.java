/*
 * Holds the definition of a user-defined distribution as settable fields. These are its type
 * (continuous by default), how it is defined (a frequency table by default), an options list with
 * one value per option, a database query for each kind of definition, and inline points or
 * samples. The getters return the stored lists themselves, so callers edit values, sample and
 * option values in place. Only setOptionValues replaces a list, and it copies into a new one. No
 * field is checked against the definition type, so queries and lists that the chosen type does not
 * use keep whatever they hold.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;

/**
 * A probability distribution the user defines: by a table, by samples, or over the options of an
 * options list (each option with its value).
 */
public class CustomDistribution extends AbstractGraphicalElement implements OMCustomDistribution {

    private boolean staticModificator;
    /**
     * With the defaults, the distribution is continuous and defined by a frequency table, while
     * the options list and every query start null.
     */
    private CustomDistributionTypeEnum type = CustomDistributionTypeEnum.CONTINUOUS;
    private CustomDistributionDefinitionTypeEnum definitionType = CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE;
    private OMOptionsList optionsList;
    /**
     * Typed as the concrete class so each entry offers setValue; setOptionValues casts into it.
     */
    private List<CustomDistributionOptionValue> optionValues = new ArrayList<>();
    private boolean integerValues;
    private OMDatabaseTableQuery frequencyQuery;
    private OMDatabaseTableQuery sampleQuery;
    private OMDatabaseTableQuery rangesQuery;
    private OMDatabaseTableQuery optionQuery;

    @Override public boolean isStaticModificator() { return staticModificator; }
    @Override public void setStaticModificator(boolean staticModificator) { this.staticModificator = staticModificator; }
    @Override public CustomDistributionTypeEnum getType() { return type; }
    public void setType(CustomDistributionTypeEnum type) { this.type = type; }
    @Override public CustomDistributionDefinitionTypeEnum getDefinitionType() { return definitionType; }
    public void setDefinitionType(CustomDistributionDefinitionTypeEnum definitionType) { this.definitionType = definitionType; }
    @Override public OMOptionsList getOptionsList() { return optionsList; }
    public void setOptionsList(OMOptionsList optionsList) { this.optionsList = optionsList; }
    /** @return the value of each option; shown to the user as "Custom Distribution Option Values" (OMCustomDistributionBeanInfo) */
    @Override public List<CustomDistributionOptionValue> getOptionValues() { return optionValues; }
    /** Keeps the option values (each one a {@link CustomDistributionOptionValue}) in a list of its own. */
    public void setOptionValues(List<OMCustomDistributionOptionValue> optionValues) {
        // A new list on each call, so the caller's list is not shared and later changes to it do
        // not show here.
        this.optionValues = new ArrayList<>();
        for (OMCustomDistributionOptionValue value : optionValues) {
            // An element that is not a CustomDistributionOptionValue throws ClassCastException. By
            // then the old list is already replaced, so the field holds only the elements copied
            // before it. A null list throws NullPointerException at the loop, after the field was
            // set to an empty list.
            this.optionValues.add((CustomDistributionOptionValue) value);
        }
    }
    @Override public boolean isIntegerValues() { return integerValues; }
    public void setIntegerValues(boolean integerValues) { this.integerValues = integerValues; }
    @Override public OMDatabaseTableQuery getFrequencyQuery() { return frequencyQuery; }
    public void setFrequencyQuery(OMDatabaseTableQuery frequencyQuery) { this.frequencyQuery = frequencyQuery; }
    @Override public OMDatabaseTableQuery getSampleQuery() { return sampleQuery; }
    public void setSampleQuery(OMDatabaseTableQuery sampleQuery) { this.sampleQuery = sampleQuery; }
    @Override public OMDatabaseTableQuery getRangesQuery() { return rangesQuery; }
    public void setRangesQuery(OMDatabaseTableQuery rangesQuery) { this.rangesQuery = rangesQuery; }
    @Override public OMDatabaseTableQuery getOptionQuery() { return optionQuery; }
    public void setOptionQuery(OMDatabaseTableQuery optionQuery) { this.optionQuery = optionQuery; }
    private boolean loadFromDatabase;
    /**
     * Interpolation between table points starts as linear.
     */
    private InterpolationMethodEnum interpolationMethod = InterpolationMethodEnum.LINEAR;
    /**
     * Final and created here, so values and sample are never null and have no setters; callers
     * fill or clear them through the getters.
     */
    private final List<TableFunctionValue> values = new ArrayList<>();
    private final List<Double> sample = new ArrayList<>();
    public boolean isLoadFromDatabase() { return loadFromDatabase; }
    public void setLoadFromDatabase(boolean loadFromDatabase) { this.loadFromDatabase = loadFromDatabase; }
    public InterpolationMethodEnum getInterpolationMethod() { return interpolationMethod; }
    public void setInterpolationMethod(InterpolationMethodEnum interpolationMethod) { this.interpolationMethod = interpolationMethod; }
    /** @return the points (argument, value) of a histogram or density definition */
    public List<TableFunctionValue> getValues() { return values; }
    /** @return the observed values of a sample definition */
    public List<Double> getSample() { return sample; }
}
