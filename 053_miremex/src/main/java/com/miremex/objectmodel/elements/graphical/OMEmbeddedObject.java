/*
 * Declares an embedded object that refers to an OMActiveObjectClass through a class reference. It
 * can be replicated into a collection and initialized from code or from a database table.
 * Placement is given by code values for x, y, z, latitude, longitude and location name, while
 * presentation coordinates are stored as numbers and rotation as both a float and a code string.
 * Database initialization combines a table query, an initialization type, a quantity column and a
 * list of pairs that map one reference to another.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.units.SpeedUnits;

import java.util.Collection;
import java.util.List;

import org.javatuples.Pair;

/**
 * EmbeddedObject.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMEmbeddedObject extends NotEngineClass, IAgentInstanceContext, IContainer, ICustomModifierCode, IParameterized, IElementWithInspectionWindow, OMAbstractGraphicalElement, IReplicatable, IItemReferencable {

    String getAdditionalCode();

    void setAdditionalCode(String additionalCode);

    /**
     * The instantiated class is held by reference rather than as a direct object, with a matching
     * setter.
     */
    OMClassReference<OMActiveObjectClass> getAocReference();

    void setAocReference(OMClassReference<OMActiveObjectClass> aocReference);

    Collection<? extends OMAbstractModelElement> getChildren();

    IClassReferencable getClassReferencableParent();

    /**
     * Collection type, replicated flag and replication code are separate settings, each with its
     * own setter.
     */
    EmbeddedObjectCollectionType getCollectionType();

    void setCollectionType(EmbeddedObjectCollectionType collectionType);

    ICodeValue getColumnCode();

    void setColumnCode(ICodeValue columnCode);

    /**
     * Overrides an inherited declaration; the reference can target any OMAbstractDatabaseTable
     * subtype.
     */
    @Override
    IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference();

    String getCustomModifierCode();

    @Override
    void setCustomModifierCode(String customModifierCode);

    /**
     * A second table reference, used for mapping, with no setter; the interface does not say how
     * it relates to getContextDatabaseTableReference.
     */
    IReference<OMAbstractDatabaseTable<?>> getDatabaseTableReferenceForMapping();

    OMDimensionProperties getDimensionProperties();

    /**
     * Deprecated together with its setter.
     */
    @Deprecated
    String getEnvironmentCode();

    @Deprecated
    void setEnvironmentCode(String environmentCode);

    List<OMGenericParameterSubstitute> getGenericParameterSubstitutes();

    void setGenericParameterSubstitutes(List<OMGenericParameterSubstitute> genericParameterSubstitutes);

    boolean isInEnvironment();

    void setInEnvironment(boolean inEnvironment);

    AgentInitialLocationEnum getInitialLocationType();

    void setInitialLocationType(AgentInitialLocationEnum initialLocationType);

    /**
     * The unit type is fixed to SpeedUnits, while the first type parameter is left open.
     */
    ICodeUnitValue<?, SpeedUnits> getInitialSpeedCode();

    void setInitialSpeedCode(ICodeUnitValue<?, SpeedUnits> initialSpeedCode);

    /**
     * The query, the database type and the initialization type each have their own setter, and the
     * interface does not enforce any combination of them.
     */
    OMDatabaseTableQuery getInitializationDatabaseTableQuery();

    void setInitializationDatabaseTableQuery(OMDatabaseTableQuery initializationDatabaseTableQuery);

    InitializationDatabaseType getInitializationDatabaseType();

    void setInitializationDatabaseType(InitializationDatabaseType initializationDatabaseType);

    EmbeddedObjectInitializationType getInitializationType();

    void setInitializationType(EmbeddedObjectInitializationType initializationType);

    ICodeValue getLatitudeCode();

    void setLatitudeCode(ICodeValue latitudeCode);

    ICodeValue getLocationNameCode();

    void setLocationNameCode(ICodeValue locationNameCode);

    boolean isLogging();

    void setLogging(boolean logging);

    ICodeValue getLongitudeCode();

    void setLongitudeCode(ICodeValue longitudeCode);

    /**
     * Both sides of each pair are raw IReference values, so the compiler checks the target type at
     * neither end; the caller must keep them consistent.
     */
    List<Pair<IReference, IReference>> getMappingParameterToDatabaseColumn();

    void setMappingParameterToDatabaseColumn(List<Pair<IReference, IReference>> mappingParameterToDatabaseColumn);

    String getNodeCode();

    void setNodeCode(String nodeCode);

    List<OMParamNameValue> getParamNameValues();

    void setParamNameValues(List<OMParamNameValue> paramNameValues);

    /**
     * Marked COMPLEX_MANAGEMENT and given no setter, unlike getParamNameValues, which has one.
     */
    @PeerReference(PeerReference.Type.COMPLEX_MANAGEMENT)
    List<OMParamValue> getParamValues();

    OMEmbeddedObjectPresentation getPresentation();

    void setPresentation(OMEmbeddedObjectPresentation presentation);

    /**
     * May reference any OMAbstractDatabaseColumn subtype.
     */
    IReference<OMAbstractDatabaseColumn> getQuantityColumn();

    void setQuantityColumn(IReference<OMAbstractDatabaseColumn> quantityColumn);

    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);

    String getRouteProviderCode();

    void setRouteProviderCode(String routeProviderCode);

    ICodeValue getRowCode();

    void setRowCode(ICodeValue rowCode);

    /**
     * Statistics come as a List with no setter declared.
     */
    List<OMStatisticsItem> getStatistics();

    /**
     * Read-only here; no setter is declared.
     */
    boolean isSynthetic();

    ICodeValue getXCode();

    void setXCode(ICodeValue xCode);

    ICodeValue getYCode();

    void setYCode(ICodeValue yCode);

    ICodeValue getZCode();

    void setZCode(ICodeValue zCode);

    /**
     * Presentation coordinates are numbers, while placement uses the code values above; both forms
     * exist side by side.
     */
    double getPresentationX();

    void setPresentationX(double presentationX);

    double getPresentationY();

    void setPresentationY(double presentationY);

    double getPresentationZ();

    void setPresentationZ(double presentationZ);

    double getPresentationLatitude();

    void setPresentationLatitude(double presentationLatitude);

    double getPresentationLongitude();

    void setPresentationLongitude(double presentationLongitude);

    /**
     * Rotation is a float, narrower than the double coordinates, and is paired with a separate
     * rotation code String.
     */
    float getPresentationRotation();

    void setPresentationRotation(float presentationRotation);

    String getPresentationRotationCode();

    void setPresentationRotationCode(String presentationRotationCode);

    /**
     * Redeclares the accessor inherited from IElementWithInspectionWindow with the same return
     * type.
     */
    OMInspectionWindow getInspectionWindow();
}
