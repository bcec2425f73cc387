/*
 * Describes an agent or population of some agent type embedded in another type: a reference to
 * that type, the values given to its parameters, and many settings for how the agents are created,
 * placed and shown. Each setting is held as a plain field or as code text. Parameter values are
 * kept by name in an insertion-ordered map and lined up with the agent type's current parameters
 * only when getParamValues is called, so values of parameters the type no longer has stay stored.
 * The constructor gives every instance its own database initialization query with this object as
 * parent. The statistics are read from the container's children rather than kept in a field.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import org.javatuples.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.miremex.util.generic.GenericParamUtils;
import com.miremex.objectmodel.metadata.annotation.CodeField;

/**
 * An agent, or a population of agents, of some agent type embedded in another agent type or in an
 * experiment. It gives values to the parameters of its agent type; its statistics are its
 * children.
 */
public class EmbeddedObject extends AbstractContainerElement implements OMEmbeddedObject {

    /**
     * Not final: setAocReference can swap the agent type later. getObjectTypeName and
     * getParamValues read it on each call and fall back when it is null.
     */
    private OMClassReference<OMActiveObjectClass> aocReference;
    /** Values given to the parameters of the agent type, by parameter name. */
    private final Map<String, ParamValue> paramValuesByName = new LinkedHashMap<>();
    /**
     * Name-value entries kept apart from the map above; nothing in this class copies between the
     * two.
     */
    private List<OMParamNameValue> paramNameValues = new ArrayList<>();
    private List<OMGenericParameterSubstitute> genericParameterSubstitutes = new ArrayList<>();
    @Property(value = "Parameter To Database Column Mapping", section = "Main")
    private List<Pair<IReference, IReference>> mappingParameterToDatabaseColumn = new ArrayList<>();
    /**
     * No method in this class assigns this field, so it stays null unless it is set by other
     * means.
     */
    private OMInspectionWindow inspectionWindow;
    /**
     * This class extends a container element, not AbstractGraphicalElement, so it keeps its own
     * diagram position and label.
     */
    private double x;
    private double y;
    @CodeField
    @Property("Additional Code")
    private String additionalCode;
    /**
     * A new population is ArrayList-based by default.
     */
    private EmbeddedObjectCollectionType collectionType = EmbeddedObjectCollectionType.ARRAY_LIST_BASED;
    @CodeField
    @Property("Column Code")
    private ICodeValue columnCode;
    private String customModifierCode;
    @CodeField
    @Property("Environment Code")
    private String environmentCode;
    private boolean inEnvironment;
    /**
     * Agents start at their animation position. Nothing here clears or checks the code fields that
     * other location types use when this value changes.
     */
    private AgentInitialLocationEnum initialLocationType = AgentInitialLocationEnum.AT_ANIMATION_POSITION;
    @CodeField
    @Property("Initial Speed Code")
    private ICodeUnitValue<?, SpeedUnits> initialSpeedCode;
    private OMDatabaseTableQuery initializationDatabaseTableQuery;
    /**
     * The database setting defaults to one agent per record and keeps that value whichever
     * initialization type is chosen.
     */
    private InitializationDatabaseType initializationDatabaseType = InitializationDatabaseType.ONE_AGENT_PER_DATABASE_RECORD;
    /**
     * By default a specified number of agents is created.
     */
    private EmbeddedObjectInitializationType initializationType = EmbeddedObjectInitializationType.SPECIFIED_NUMBER;
    @CodeField
    @Property("Latitude Code")
    private ICodeValue latitudeCode;
    @CodeField
    @Property("Location Name Code")
    private ICodeValue locationNameCode;
    private boolean logging;
    @CodeField
    @Property("Longitude Code")
    private ICodeValue longitudeCode;
    @CodeField
    @Property("Node Code")
    private String nodeCode;
    /**
     * Declared as the interface type but read back through a cast; see getPresentation.
     */
    private OMEmbeddedObjectPresentation presentation;
    private IReference<OMAbstractDatabaseColumn> quantityColumn;
    private boolean replicatedFlag;
    @CodeField
    @Property("Replication Code")
    private ICodeValue replicationCode;
    @CodeField
    @Property("Route Provider Code")
    private String routeProviderCode;
    @CodeField
    @Property("Row Code")
    private ICodeValue rowCode;
    @CodeField
    @Property("X Code")
    private ICodeValue xCode;
    @CodeField
    @Property("Y Code")
    private ICodeValue yCode;
    @CodeField
    @Property("Z Code")
    private ICodeValue zCode;
    /**
     * These place the presentation, separate from x and y above, which place this object on the
     * diagram; each pair is read and written only by its own accessors.
     */
    private double presentationX;
    private double presentationY;
    private double presentationZ;
    private double presentationLatitude;
    private double presentationLongitude;
    private float presentationRotation;
    @CodeField
    @Property("Presentation Rotation Code")
    private String presentationRotationCode;

    /**
     * The reference is stored as given and may be null, which getObjectTypeName and getParamValues
     * handle. A new query is made for every instance and has this object set as its parent before
     * it is stored, so an embedded object never starts without an initialization query.
     */
    public EmbeddedObject(OMClassReference<OMActiveObjectClass> aocReference) {
        this.aocReference = aocReference;
        DatabaseTableQuery query = new DatabaseTableQuery();
        query.setParent(this);
        this.initializationDatabaseTableQuery = query;
    }

    @Override
    public ClassReference<OMActiveObjectClass> getAocReference() {
        // An unchecked cast to ClassReference: a reference of another OMClassReference
        // implementation throws ClassCastException here, while null comes back as null.
        return (ClassReference<OMActiveObjectClass>) aocReference;
    }

    @Override
    public void setAocReference(OMClassReference<OMActiveObjectClass> aocReference) {
        this.aocReference = aocReference;
    }

    /**
     * @return the name of the agent type of this embedded object
     */
    @Override
    public String getObjectTypeName() {
        // With no referenced agent type, for example after construction with null, the
        // superclass's type name is returned instead.
        return aocReference != null ? aocReference.getElementName() : super.getObjectTypeName();
    }

    /**
     * @return a value for each parameter of the agent type, in the order of the parameters: the
     *         value given, or a value holding null (the default) for a parameter given none. Values
     *         of parameters the agent type no longer has are kept but not listed.
     */
    @Override
    public List<OMParamValue> getParamValues() {
        // ParamValue.valuesOf lines the stored map up with the agent type's parameters, getting
        // null as the type when there is no reference. The result is copied into a new ArrayList,
        // so adding to or removing from the returned list does not change the stored values.
        return new ArrayList<>(ParamValue.valuesOf(this, aocReference != null ? aocReference.getElement() : null, paramValuesByName));
    }

    @Override
    public List<OMStatisticsItem> getStatistics() {
        // Not stored: each call filters the current children by type, so adding or removing an
        // OMStatisticsItem child changes the result at once.
        return getChildren(OMStatisticsItem.class);
    }

    /**
     * An embedded object made by the user is never synthetic.
     */
    @Override
    public boolean isSynthetic() {
        return false;
    }

    @Override
    public OMInspectionWindow getInspectionWindow() {
        return inspectionWindow;
    }

    /**
     * @return the table of the database initialization query; none is kept yet
     */
    @Override
    public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference() {
        return null;
    }

    /**
     * @return the table whose columns give parameter values; none is kept yet
     */
    @Override
    public IReference<OMAbstractDatabaseTable<?>> getDatabaseTableReferenceForMapping() {
        return null;
    }

    /**
     * Created once and final with no setter, so callers change sizes on the returned object, whose
     * sizes all start null.
     */
    private final DimensionProperties dimensionProperties = new DimensionProperties();

    /**
     * @return the physical size of the agents (sizes not given here are the agent type's)
     */
    @Override
    public OMDimensionProperties getDimensionProperties() {
        return dimensionProperties;
    }

    @Override
    public List<OMGenericParameterSubstitute> getGenericParameterSubstitutes() {
        return genericParameterSubstitutes;
    }

    @Override
    public void setGenericParameterSubstitutes(List<OMGenericParameterSubstitute> genericParameterSubstitutes) {
        // Stores the caller's list itself, not a copy, so later changes by the caller show up
        // here, and null is kept as null. setParamNameValues and
        // setMappingParameterToDatabaseColumn do the same.
        this.genericParameterSubstitutes = genericParameterSubstitutes;
    }

    @Override
    public List<OMParamNameValue> getParamNameValues() {
        return paramNameValues;
    }

    @Override
    public void setParamNameValues(List<OMParamNameValue> paramNameValues) {
        this.paramNameValues = paramNameValues;
    }

    @Override
    public List<Pair<IReference, IReference>> getMappingParameterToDatabaseColumn() {
        return mappingParameterToDatabaseColumn;
    }

    @Override
    public void setMappingParameterToDatabaseColumn(List<Pair<IReference, IReference>> mappingParameterToDatabaseColumn) {
        this.mappingParameterToDatabaseColumn = mappingParameterToDatabaseColumn;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public String getAdditionalCode() {
        return additionalCode;
    }

    @Override
    public void setAdditionalCode(String additionalCode) {
        this.additionalCode = additionalCode;
    }

    @Override
    public EmbeddedObjectCollectionType getCollectionType() {
        return collectionType;
    }

    @Override
    public void setCollectionType(EmbeddedObjectCollectionType collectionType) {
        this.collectionType = collectionType;
    }

    @Override
    public ICodeValue getColumnCode() {
        return columnCode;
    }

    @Override
    public void setColumnCode(ICodeValue columnCode) {
        this.columnCode = columnCode;
    }

    @Override
    public String getCustomModifierCode() {
        return customModifierCode;
    }

    @Override
    public void setCustomModifierCode(String customModifierCode) {
        this.customModifierCode = customModifierCode;
    }

    @Override
    public String getEnvironmentCode() {
        return environmentCode;
    }

    @Override
    public void setEnvironmentCode(String environmentCode) {
        this.environmentCode = environmentCode;
    }

    @Override
    public boolean isInEnvironment() {
        return inEnvironment;
    }

    @Override
    public void setInEnvironment(boolean inEnvironment) {
        this.inEnvironment = inEnvironment;
    }

    @Override
    public AgentInitialLocationEnum getInitialLocationType() {
        return initialLocationType;
    }

    @Override
    public void setInitialLocationType(AgentInitialLocationEnum initialLocationType) {
        this.initialLocationType = initialLocationType;
    }

    @Override
    public ICodeUnitValue<?, SpeedUnits> getInitialSpeedCode() {
        return initialSpeedCode;
    }

    @Override
    public void setInitialSpeedCode(ICodeUnitValue<?, SpeedUnits> initialSpeedCode) {
        this.initialSpeedCode = initialSpeedCode;
    }

    @Override
    public OMDatabaseTableQuery getInitializationDatabaseTableQuery() {
        return initializationDatabaseTableQuery;
    }

    @Override
    public void setInitializationDatabaseTableQuery(OMDatabaseTableQuery initializationDatabaseTableQuery) {
        // Replaces the query made in the constructor; unlike there, the new query is stored
        // without a setParent call.
        this.initializationDatabaseTableQuery = initializationDatabaseTableQuery;
    }

    @Override
    public InitializationDatabaseType getInitializationDatabaseType() {
        return initializationDatabaseType;
    }

    @Override
    public void setInitializationDatabaseType(InitializationDatabaseType initializationDatabaseType) {
        this.initializationDatabaseType = initializationDatabaseType;
    }

    @Override
    public EmbeddedObjectInitializationType getInitializationType() {
        return initializationType;
    }

    @Override
    public void setInitializationType(EmbeddedObjectInitializationType initializationType) {
        this.initializationType = initializationType;
    }

    @Override
    public ICodeValue getLatitudeCode() {
        return latitudeCode;
    }

    @Override
    public void setLatitudeCode(ICodeValue latitudeCode) {
        this.latitudeCode = latitudeCode;
    }

    @Override
    public ICodeValue getLocationNameCode() {
        return locationNameCode;
    }

    @Override
    public void setLocationNameCode(ICodeValue locationNameCode) {
        this.locationNameCode = locationNameCode;
    }

    @Override
    public boolean isLogging() {
        return logging;
    }

    @Override
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    @Override
    public ICodeValue getLongitudeCode() {
        return longitudeCode;
    }

    @Override
    public void setLongitudeCode(ICodeValue longitudeCode) {
        this.longitudeCode = longitudeCode;
    }

    @Override
    public String getNodeCode() {
        return nodeCode;
    }

    @Override
    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    @Override
    public EmbeddedObjectPresentation getPresentation() {
        // The field is typed as the interface, so this cast throws ClassCastException when another
        // OMEmbeddedObjectPresentation implementation was set; null comes back as null.
        // EmbeddedObjectPresentation.getOwner compares this result with == against itself, so it
        // needs the very instance that was stored.
        return (EmbeddedObjectPresentation) presentation;
    }

    @Override
    public void setPresentation(OMEmbeddedObjectPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public IReference<OMAbstractDatabaseColumn> getQuantityColumn() {
        return quantityColumn;
    }

    @Override
    public void setQuantityColumn(IReference<OMAbstractDatabaseColumn> quantityColumn) {
        this.quantityColumn = quantityColumn;
    }

    @Override
    public boolean isReplicatedFlag() {
        return replicatedFlag;
    }

    @Override
    public void setReplicatedFlag(boolean replicatedFlag) {
        this.replicatedFlag = replicatedFlag;
    }

    @Override
    public ICodeValue getReplicationCode() {
        return replicationCode;
    }

    @Override
    public void setReplicationCode(ICodeValue replicationCode) {
        this.replicationCode = replicationCode;
    }

    @Override
    public String getRouteProviderCode() {
        return routeProviderCode;
    }

    @Override
    public void setRouteProviderCode(String routeProviderCode) {
        this.routeProviderCode = routeProviderCode;
    }

    @Override
    public ICodeValue getRowCode() {
        return rowCode;
    }

    @Override
    public void setRowCode(ICodeValue rowCode) {
        this.rowCode = rowCode;
    }

    @Override
    public ICodeValue getXCode() {
        return xCode;
    }

    @Override
    public void setXCode(ICodeValue xCode) {
        this.xCode = xCode;
    }

    @Override
    public ICodeValue getYCode() {
        return yCode;
    }

    @Override
    public void setYCode(ICodeValue yCode) {
        this.yCode = yCode;
    }

    @Override
    public ICodeValue getZCode() {
        return zCode;
    }

    @Override
    public void setZCode(ICodeValue zCode) {
        this.zCode = zCode;
    }

    @Override
    public double getPresentationX() {
        return presentationX;
    }

    @Override
    public void setPresentationX(double presentationX) {
        this.presentationX = presentationX;
    }

    @Override
    public double getPresentationY() {
        return presentationY;
    }

    @Override
    public void setPresentationY(double presentationY) {
        this.presentationY = presentationY;
    }

    @Override
    public double getPresentationZ() {
        return presentationZ;
    }

    @Override
    public void setPresentationZ(double presentationZ) {
        this.presentationZ = presentationZ;
    }

    @Override
    public double getPresentationLatitude() {
        return presentationLatitude;
    }

    @Override
    public void setPresentationLatitude(double presentationLatitude) {
        this.presentationLatitude = presentationLatitude;
    }

    @Override
    public double getPresentationLongitude() {
        return presentationLongitude;
    }

    @Override
    public void setPresentationLongitude(double presentationLongitude) {
        this.presentationLongitude = presentationLongitude;
    }

    @Override
    public float getPresentationRotation() {
        return presentationRotation;
    }

    @Override
    public void setPresentationRotation(float presentationRotation) {
        this.presentationRotation = presentationRotation;
    }

    @Override
    public String getPresentationRotationCode() {
        return presentationRotationCode;
    }

    @Override
    public void setPresentationRotationCode(String presentationRotationCode) {
        this.presentationRotationCode = presentationRotationCode;
    }

    /**
     * Each object starts with a fresh Label, kept here because the superclass is not a graphical
     * element.
     */
    private OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }

    public void setLabel(OMLabel label) {
        this.label = label;
    }

    /** @return the agent type's name with the substitutes of its generic parameters, e.g. MyAgent&lt;Cat, Dog&gt; */
    public String getFullJavaTypeName() {
        return GenericParamUtils.getFullJavaTypeName(this);
    }
}
