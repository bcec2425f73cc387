/*
 * Static helpers that code generation calls to turn object-model elements into pieces of generated
 * Java source: literals, color and unit constants, names of generated fields, type names, array
 * initializers and factory calls. Alongside the text builders sit predicates that decide which
 * elements take part in a build, so that excluded, ignored, hidden or invisible elements are
 * skipped. Geometry routines compute centroids, flow arrows, window bounds, lane connectors and
 * GIS segments, and tree walks gather network elements, embedders and recurring events. Each
 * method reads the model and either returns a value or appends to a caller's Appendable. The only
 * state shared between calls is a lazily compiled pattern, a concurrent per-class cache of render
 * checks, a per-thread SHA-1 id generator and lookup tables fixed in the static initializer. That
 * initializer fails class loading unless the storage cell definition enum has exactly two values,
 * because the two cell methods switch over it.
 */
package com.miremex.ui;

import com.miremex.DependencyInjector;
import com.miremex.codegen.CodeValueGenerator;
import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.bindings.ICodegenToDatabaseAccess;
import com.miremex.codegen.bindings.ICodegenToEngineAccess;
import com.miremex.codegen.markup.CodePlaceFactory;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.elements.GISMarkupSegmentDescriptor;
import com.miremex.engine.elements.GISMarkupSegmentLineDescriptor;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.GISGeneralizationUtils;
import com.miremex.internal.util.EncodedString;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OMConstraint;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IMethod;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectCollectionType;
import com.miremex.objectmodel.elements.graphical.IRouteProvider;
import com.miremex.objectmodel.elements.graphical.ITextColorable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMBreak;
import com.miremex.objectmodel.elements.graphical.action.OMCode;
import com.miremex.objectmodel.elements.graphical.action.OMDecision;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMReturn;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IBars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IDatasetExpressions;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ITimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMBarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMPieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeWindowsMovementTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMDataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMStatistics;
import com.miremex.objectmodel.elements.graphical.connections.ConnectionsManager;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMFileChooser;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.INetworkElement;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.shapes.IColorable;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.IElement3D;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ISurfaceEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMArc;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMRoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMCurve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.units.AngleUnits;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.RotationSpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.objectmodel.elements.util.VariableLinkUtils;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.objectmodel.support.OMClassFilter;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.util.CloneSupport;
import com.miremex.util.CodeGenMethod;
import com.miremex.util.EnumMapper;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.Logger;
import com.miremex.util.generic.GenericParamUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;

/**
 * Holds only static members; the private constructor keeps it from being instantiated. The nested
 * classes at the end hold the id generator, the event recurrence adapters and the lazily resolved
 * service bindings.
 */
public class ModelCodegenUtils {
   public static final boolean DEBUG = false;
   /**
    * Text that appendArrayInitializer inserts before each element name. It is read once, at class
    * load, from the system property whose key the EncodedString holds.
    */
   public static final String SEPARATOR = System.getProperty(new EncodedString(new long[]{-6129682569223820590L, -7354182668235726746L, 2851951661950460423L}).toString());
   public static final String selfKeyword = "self";
   public static final int defaultLimit = 100;
   @Deprecated
   public static final long FLAG_BIT_0 = 1L;
   @Deprecated
   public static final long FLAG_BIT_1 = 2L;
   public static final long FLAG_BIT_2 = 4L;
   @Deprecated
   public static final long FLAG_BIT_3 = 8L;
   public static final long FLAG_BIT_8 = 256L;
   @Deprecated
   public static final long FLAG_BIT_9 = 512L;
   @Deprecated
   public static final long FLAG_BIT_10 = 1024L;
   @Deprecated
   public static final long FLAG_BIT_11 = 2048L;
   @Deprecated
   public static final long FLAG_BIT_12 = 4096L;
   public static final double ANGLE_CONSTANT = 1000.0D;
   public static final double defaultMultiplier = 10.0D;
   /**
    * Keys are ordered by the name PropertyConstants.getCompiledExperimentUIProp gives them, with a
    * missing name counted as the empty string, so such keys sort first. A TreeSet takes compare ==
    * 0 as equality: two keys that map to the same name, or that both have no name, count as one
    * entry, and only the first one added is kept.
    */
   public static final SortedSet<String> sortedUiProperties = new TreeSet<>(new Comparator<String>() {
      private int compareProperties(String a, String b) {
         String aName = PropertyConstants.getCompiledExperimentUIProp(a);
         String bName = PropertyConstants.getCompiledExperimentUIProp(b);
         if (aName == null) {
            aName = "";
         }

         if (bName == null) {
            bName = "";
         }

         return aName.compareTo(bName);
      }

      @Override
      public int compare(String o1, String o2) {
         return this.compareProperties(o1, o2);
      }
   });
   public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
   private static Pattern qualifiedNamePattern;
   /**
    * Looked up by the exact runtime class in getShapeClassName and getShapeClassNameWithHolder,
    * ahead of the general engine lookup. The lift and spur port wrappers built by
    * collectNetworkElements both map to the same engine shape class name. A subclass of either
    * wrapper does not match.
    */
   private static final Map<Class<?>, String> shapeClassNames = Map.of(SpurConnectionPort.class, "NetworkPort", LiftPort.class, "NetworkPort");
   public static final String SHAPE_CONTROL_TYPE_DOUBLE = "ShapeControl.TYPE_DOUBLE";
   public static final String SHAPE_CONTROL_TYPE_INT = "ShapeControl.TYPE_INT";
   public static final String SHAPE_CONTROL_TYPE_STRING = "ShapeControl.TYPE_STRING";
   /**
    * Modulus for the running product of nested element ids in computeElementHash; each factor
    * there is first reduced into the range 1..modulus-1.
    */
   private static final long hashModulus = 3037000493L;
   /**
    * One generator per thread, created on the first get(), so threads that compute element hashes
    * at the same time never share the MessageDigest or the one-entry cache inside it.
    */
   public static ThreadLocal<HashIdGenerator> hashGenerators = new ThreadLocal<HashIdGenerator>() {
      protected HashIdGenerator create() {
         return new HashIdGenerator();
      }

      @Override
      protected HashIdGenerator initialValue() {
         return this.create();
      }
   };
   /**
    * Relative slack, set in the static block and applied by getNumberOfCellsValue before flooring,
    * so that a width meant to be an exact multiple of the cell width still yields the full count
    * despite rounding in the division.
    */
   private static double tolerance;
   private static final String attractorsPositionChoice = "POSITION_CHOICE_BY_ATTRACTORS";
   /**
    * Caches the result of isLevelElementClass per element class for isRuntimeRenderable. Entries
    * never expire, and the concurrent map lets generation threads share the cache.
    */
   private static Map<Class<? extends OMAbstractAnimationLayerElement>, Boolean> layerElementVisibilityCache;
   /**
    * Standard unit per unit type, used by getStandardUnit; only the time, angle and rotation speed
    * types have an entry.
    */
   private static final Map<UnitType, IUnitEnum> standardUnits;
   /**
    * Maps each storage type to a function of the storage that yields the pallet rack constant
    * name; getRackCode reads it.
    */
   private static final EnumMapper<Function<OMStorage, String>> palletRackCodes;
   public static final String defaultColorName = "black";
   /**
    * Operator text for each constraint type, used by getConstraintText.
    */
   private static final EnumMapper<String> constraintOperatorSymbols;

   static {
      // getCellWidthValue and getNumberOfCellsValue switch over this enum's two cases. If a value
      // is added, class loading fails here instead of those methods reaching their default branch
      // during generation.
      if (StorageCellsDefinitionTypeEnum.values().length != 2) {
         throw new RuntimeException("Please update codegen methods");
      }
      tolerance = 1.0E-6D;
      layerElementVisibilityCache = new ConcurrentHashMap<>();
      // A raw EnumMap filled with three entries and then wrapped read-only; a lookup of any other
      // unit type yields null.
      Map tmpMap = new EnumMap(UnitType.class);
      tmpMap.put(UnitType.TIME, TimeUnits.SECOND);
      tmpMap.put(UnitType.ANGLE, AngleUnits.RADIAN);
      tmpMap.put(UnitType.ROTATION_SPEED, RotationSpeedUnits.RAD_PER_SECOND);
      standardUnits = Collections.unmodifiableMap(tmpMap);
      // Only the single-aisle rack depends on the storage: its constant follows what isAisleBelow
      // reports. The other two types give a fixed name.
      palletRackCodes = new EnumMapper(new Object[][]{{StorageTypeEnum.oneAisle, (Function<OMStorage, String>) (v) -> {
         return v.isAisleBelow() ? "PALLET_RACK_SINGLE_AISLE_RIGHT" : "PALLET_RACK_SINGLE_AISLE_LEFT";
      }}, {StorageTypeEnum.twoAisles, (Function<OMStorage, String>) (v) -> {
         return "PALLET_RACK_TWO_AISLES";
      }}, {StorageTypeEnum.twoStorages, (Function<OMStorage, String>) (v) -> {
         return "PALLET_RACK_TWO_PALLET_RACKS";
      }}});
      constraintOperatorSymbols = new EnumMapper(new Object[][]{{ConstraintTypeEnum.LESS_OR_EQUAL, "<="}, {ConstraintTypeEnum.EQUALS, "="}, {ConstraintTypeEnum.MORE_OR_EQUAL, ">="}});
   }

   private ModelCodegenUtils() {
   }

   /**
    * Compiled on the first call and reused afterwards. The pattern matches a dotted chain of Java
    * identifiers and allows whitespace around each dot, so both "java.util.List" and "a . b" match
    * in full.
    */
   public static Pattern getQualifiedNamePattern() {
      if (qualifiedNamePattern == null) {
         qualifiedNamePattern = Pattern.compile("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(?:\\s*\\.\\s*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*");
      }

      return qualifiedNamePattern;
   }

   /**
    * The simple name of the class generated for the experiment (or run configuration), its own
    * name; the imports skip an import whose simple name is the same.
    */
   public static String getExperimentPrefix(OMAbstractModelElement experiment) {
      return experiment.getName();
   }

   /**
    * A nested generator measures its code places from the start of its own text; once that text
    * is appended at offset, the places it added (from index from on) are moved by offset.
    */
   public static void shiftMarkerPositions(List markers, int from, int offset) {
      // Each place is replaced by a new one from CodePlaceFactory with the same element, property
      // and length, so the list must be mutable. Places before index from are left as they are.
      // Example: a place at offset 5 shifted by 120 moves to offset 125.
      for(int i = from; i < markers.size(); ++i) {
         ICodePlace p = (ICodePlace)markers.get(i);
         markers.set(i, CodePlaceFactory.newCodePlace(p.getElement(), p.getPropertyName(), p.getOffset() + offset, p.getLength()));
      }
   }

   /**
    * Joins the names in list order with ", " and no trailing separator, so elements a, b and c
    * give "a, b, c". An empty list gives the empty string.
    */
   public static String joinElementNames(List<? extends OMAbstractModelElement> elements) {
      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < elements.size(); ++i) {
         sb.append(elements.get(i).getName());
         if (i + 1 < elements.size()) {
            sb.append(", ");
         }
      }

      return sb.toString();
   }

   /**
    * Joins the same way as joinElementNames but reads each reference's element name, so references
    * to x and y give "x, y".
    */
   public static String joinReferenceNames(List<? extends IReference<? extends IReferencable>> references) {
      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < references.size(); ++i) {
         sb.append(references.get(i).getElementName());
         if (i + 1 < references.size()) {
            sb.append(", ");
         }
      }

      return sb.toString();
   }

   /**
    * Returns null for anything that is not a model element, null included.
    */
   public static String getElementNameOrNull(Object reference) {
      return reference instanceof OMAbstractModelElement ? ((OMAbstractModelElement)reference).getName() : null;
   }

   /**
    * True as soon as one element is not excluded from the build. A null or empty collection, or
    * one where every element is excluded, gives false.
    */
   public static boolean hasIncludedElement(Collection<? extends OMAbstractModelElement> list) {
      if (list == null) {
         return false;
      } else {
         Iterator iterator = list.iterator();

         OMAbstractModelElement element;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            element = (OMAbstractModelElement)iterator.next();
         } while(element.isExcludeFromBuild());

         return true;
      }
   }

   public static boolean isIncludedInBuild(OMAbstractModelElement element) {
      return element != null && !element.isExcludeFromBuild();
   }

   /**
    * True when at least one element is both included in the build and public; a null or empty
    * collection gives false.
    */
   public static boolean hasPublicRuntimeElement(Collection<? extends OMAbstractGraphicalElement> l) {
      if (l == null) {
         return false;
      } else {
         Iterator iterator = l.iterator();

         OMAbstractGraphicalElement e;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            e = (OMAbstractGraphicalElement)iterator.next();
         } while(e.isExcludeFromBuild() || !e.isPublicFlag());

         return true;
      }
   }

   /**
    * Returns a new list with the elements that isVisibleInPresentation accepts, in their original
    * order; the exclude-from-build flag is not checked here. A null collection gives null.
    */
   public static <T extends OMAbstractModelElement> Collection<T> filterIncludedElements(Collection<T> elements) {
      return elements == null ? null : elements.stream().filter(ModelCodegenUtils::isVisibleInPresentation).collect(Collectors.toList());
   }

   /**
    * Only an embedded object presentation can be rejected, and only when ModelUtilities reports it
    * invisible; every other element counts as visible.
    */
   public static boolean isVisibleInPresentation(OMAbstractModelElement el) {
      if (el instanceof OMEmbeddedObjectPresentation && !ModelUtilities.isPresentationVisible((OMEmbeddedObjectPresentation)el)) {
         return false;
      }

      return true;
   }

   /**
    * Returns a new list holding, in order, the elements flagged to show at run time; a null list
    * gives null.
    */
   public static <T extends OMAbstractGraphicalElement> List<T> filterShowAtRuntime(List<T> l) {
      if (l == null) {
         return null;
      } else {
         List<T> ret = new ArrayList<>(l.size());

         for (T e : l) {
            if (e.isShowAtRuntime()) {
               ret.add(e);
            }
         }

         return ret;
      }
   }

   @Deprecated
   public static String getShapeVariableName(OMAbstractGraphicalElement el) {
      // The scale gets the "_Shape" suffix from getShapeName, while an embedded object gets a name
      // built from its own name. Example: an embedded object named truck gives "__truckshape", and
      // a rectangle named box gives "_box".
      String name = getShapeName(el);
      if (el instanceof OMEmbeddedObject) {
         name = "_" + el.getName() + "shape";
      }

      return "_" + name;
   }

   /**
    * Checks the exact-class table first, so the port wrappers resolve without the general engine
    * class lookup. A null element skips the table and goes straight to CommonCodegenUtils.
    */
   public static String getShapeClassName(Object elem) {
      if (elem != null) {
         String r = shapeClassNames.get(elem.getClass());
         if (r != null) {
            return r;
         }
      }

      return CommonCodegenUtils.getEngineShapeClassForOMElement(elem);
   }

   /**
    * Same two-step lookup as getShapeClassName, except that the holder is passed on to
    * CommonCodegenUtils.
    */
   public static String getShapeClassNameWithHolder(OMAbstractGraphicalElement elem, IGenericParamHolder<OMEmbeddedObject> holder) {
      if (elem != null) {
         String r = shapeClassNames.get(elem.getClass());
         if (r != null) {
            return r;
         }
      }

      return CommonCodegenUtils.getEngineShapeClassForOMElement(elem, holder);
   }

   /**
    * The checks run top to bottom and the first match wins, so where one listed class extends
    * another, the more specific check has to stay above it. A type that is not listed, or null,
    * gives null.
    */
   public static String getShapeConstant(OMAbstractGraphicalElement elem) {
      if (elem instanceof OMLine) {
         return "SHAPE_LINE";
      } else if (elem instanceof OMCurve) {
         return "SHAPE_CURVE";
      } else if (elem instanceof OMPolyline) {
         return "SHAPE_POLYLINE";
      } else if (elem instanceof OMOval) {
         return "SHAPE_OVAL";
      } else if (elem instanceof OMRoundRectangle) {
         return "SHAPE_ROUNDED_RECTANGLE";
      } else if (elem instanceof OMRectangle) {
         return "SHAPE_RECTANGLE";
      } else if (elem instanceof OMArc) {
         return "SHAPE_ARC";
      } else if (elem instanceof OMGroup) {
         return "SHAPE_GROUP";
      } else if (elem instanceof OMButton) {
         return "SHAPE_BUTTON";
      } else if (elem instanceof OMCheckBox) {
         return "SHAPE_CHECKBOX";
      } else if (elem instanceof OMRadioButtons) {
         return "SHAPE_RADIOBUTTONS";
      } else if (elem instanceof OMSlider) {
         return "SHAPE_SLIDER";
      } else if (elem instanceof OMEditBox) {
         return "SHAPE_TEXTFIELD";
      } else if (elem instanceof OMComboBox) {
         return "SHAPE_COMBOBOX";
      } else if (elem instanceof OMListBox) {
         return "SHAPE_LISTBOX";
      } else if (elem instanceof OMFileChooser) {
         return "SHAPE_FILECHOOSER";
      } else if (elem instanceof OMProgressBar) {
         return "SHAPE_PROGRESSBAR";
      } else if (elem instanceof OMImage) {
         return "SHAPE_IMAGE";
      } else if (elem instanceof OMCADDrawing) {
         return "SHAPE_CAD";
      } else if (elem instanceof OMEmbeddedObjectPresentation) {
         return "SHAPE_EMBEDDED_OBJECT";
      } else if (elem instanceof OMText) {
         return "SHAPE_TEXT";
      } else if (elem instanceof OMStackChart) {
         return "SHAPE_CHART_STACK";
      } else if (elem instanceof OMPieChart) {
         return "SHAPE_CHART_PIE";
      } else if (elem instanceof OMBarChart) {
         return "SHAPE_CHART_BAR";
      } else if (elem instanceof OMPlot) {
         return "SHAPE_CHART_PLOT";
      } else if (elem instanceof OMTimePlot) {
         return "SHAPE_CHART_TIME_PLOT";
      } else if (elem instanceof OMTimeStackChart) {
         return "SHAPE_CHART_TIME_STACK";
      } else if (elem instanceof OMTimeColorChart) {
         return "SHAPE_CHART_TIME_COLOR";
      } else if (elem instanceof OMHistogram) {
         return "SHAPE_CHART_HISTOGRAM";
      } else {
         return elem instanceof OMHistogram2D ? "SHAPE_CHART_HISTOGRAM2D" : null;
      }
   }

   /**
    * Each string goes through prepareUserTextForCodegen, is put in quotes and is followed by a
    * comma and a space, the last one included. So the strings a and b give "a", "b", ending in a
    * comma and a space. An empty array gives the empty string, and null gives null.
    */
   public static String quoteStringArray(String[] strings) {
      if (strings == null) {
         return null;
      } else {
         StringBuilder sb = new StringBuilder();

         for (String str : strings) {
            sb.append('"');
            sb.append(ModelUtilities.prepareUserTextForCodegen(str));
            sb.append("\", ");
         }

         return sb.toString();
      }
   }

   /**
    * NaN and the infinities have no literal form, so they become the Float constants. Any other
    * value is its toString text followed by f: 1.5f gives "1.5f" and 1e10f gives "1.0E10f".
    */
   public static String floatLiteral(float value) {
      if (Float.isNaN(value)) {
         return "Float.NaN";
      } else if (value == Float.POSITIVE_INFINITY) {
         return "Float.POSITIVE_INFINITY";
      } else {
         return value == Float.NEGATIVE_INFINITY ? "Float.NEGATIVE_INFINITY" : value + "f";
      }
   }

   /**
    * @return the length in meters as a literal of generated code
    */
   public static String doubleLiteral(IUnitValue<Double, LengthUnits> length) {
      // Converts the length to meters with UnitUtilities and formats it through
      // doubleLiteral(double), so a NaN length still becomes the named constant.
      return doubleLiteral(UnitUtilities.convertTo(length.getUnit(), length.getValue(), LengthUnits.METER));
   }

   /**
    * The double form of floatLiteral: NaN and the infinities become the named constants, any other
    * value its toString text, e.g. 0.25 gives "0.25".
    */
   public static String doubleLiteral(double value) {
      if (Double.isNaN(value)) {
         return "Double.NaN";
      } else if (value == Double.POSITIVE_INFINITY) {
         return "Double.POSITIVE_INFINITY";
      } else {
         return value == Double.NEGATIVE_INFINITY ? "Double.NEGATIVE_INFINITY" : String.valueOf(value);
      }
   }

   /**
    * An explicit color code wins. Otherwise a set color is referred to by a name built from the
    * shape variable name and colorName, so element box with colorName fillColor gives
    * "_box_fillColor". With neither set, the assertion fires when assertions are on, and the text
    * "null" is returned when they are off.
    */
   public static <T extends OMAbstractGraphicalElement> String resolveColorReference(Integer color, String colorCode, T el, String colorName) {
      if (colorCode != null) {
         return colorCode;
      }

      if (color != null) {
         return getShapeVariableName(el) + "_" + colorName;
      }

      assert false;

      return "null";
   }

   /**
    * A color that getColorName can name is written by that name; any other becomes a constructor
    * call with the value in upper-case hex, so 305419896 gives "new Color( 0x12345678, true )". A
    * null color never reaches the hex branch, because getColorName returns the text null for it.
    */
   public static String getColorCode(Class<? extends OMAbstractModelElement> cl, String param, Integer color) {
      String code = getColorName(cl, param, color);
      return code != null ? code : "new Color( 0x" + Integer.toHexString(color).toUpperCase() + ", true )";
   }

   /**
    * The reverse of getColorCode: null whenever the color has a name, a null color included since
    * getColorName gives the text null for it; otherwise the same constructor text.
    */
   public static String getUnnamedColorCode(Class<? extends OMAbstractModelElement> cl, String param, Integer color) {
      String code = getColorName(cl, param, color);
      return code != null ? null : "new Color( 0x" + Integer.toHexString(color).toUpperCase() + ", true )";
   }

   /**
    * Moves each of the three low bytes (r, g and b in the code) halfway toward 255 using integer
    * division, and keeps the top byte. Example: 0xFF204060 gives 0xFF8F9FAF, since (32+255)/2 =
    * 143, (64+255)/2 = 159 and (96+255)/2 = 175. Null stays null.
    */
   public static Integer lightenColor(Integer color) {
      if (color == null) {
         return null;
      } else {
         int c = color;
         int r = c >> 16 & 255;
         int g = c >> 8 & 255;
         int b = c & 255;
         int newr = (r + 255) / 2;

         return (b + 255) / 2 | (g + 255) / 2 << 8 | newr << 16 | c & ~0xffffff;
      }
   }

   /**
    * The suffix for an unnamed color is the parameter name with spaces turned into underscores, so
    * element box with param "Fill Color" and an unnamed color gives "_box_Fill_Color".
    */
   public static String getColorCodeFor(OMAbstractModelElement element, String param, Integer color) {
      return getNamedColorCode(element, param, color, spacesToUnderscores(param));
   }

   public static String spacesToUnderscores(String param) {
      return param.replace(' ', '_');
   }

   /**
    * A named color is written by its name; any other color becomes "_" + the element name + "_" +
    * suffix.
    */
   public static String getNamedColorCode(OMAbstractModelElement element, String param, Integer color, String suffix) {
      String name = getColorName(element.getClass(), param, color);
      return name != null ? name : "_" + element.getName() + "_" + suffix;
   }

   public static void findConnectablePoint(IConnectable connectable, GPoint connectionPoint) {
      ConnectionGeometry.findConnectablePoint(connectable, connectionPoint);
   }

   /**
    * Keeps only the dimension references, in order, and returns them as a read-only list. An empty
    * input gives the shared empty list, and a null list throws.
    */
   public static List<OMDimensionReference> filterDimensionReferences(List<ISliceItemReference<?>> indicies) {
      if (indicies.isEmpty()) {
         return Collections.emptyList();
      } else {
         List ret = new ArrayList(indicies.size());
         Iterator iterator = indicies.iterator();

         while(iterator.hasNext()) {
            ISliceItemReference ref = (ISliceItemReference)iterator.next();
            if (ref instanceof OMDimensionReference) {
               ret.add((OMDimensionReference)ref);
            }
         }

         return Collections.unmodifiableList(ret);
      }
   }

   /**
    * The parent must be a chart that holds dataset expressions and must contain expr; otherwise an
    * IllegalStateException is thrown. Example: the expression at index 2 of chart c gives
    * "_c_expression2_dataSet_xjal".
    */
   public static String getDatasetVariableName(ColoredExpression expr) {
      OMAbstractModelElement parent = expr.getParent();
      if (!(parent instanceof IDatasetExpressions)) {
         throw new IllegalStateException(String.format("Internal error! invalid chart %s for expression2 [%s]", parent.getName(), expr.getExpression2()));
      } else {
         IDatasetExpressions chart = (IDatasetExpressions)parent;
         int n = chart.indexOf(expr);
         if (n < 0) {
            throw new IllegalStateException(String.format("Internal error! chart %s doesn't contain expression2 [%s]", parent.getName(), expr.getExpression2()));
         } else {
            return "_" + parent.getName() + "_expression" + n + "_dataSet_xjal";
         }
      }
   }

   /**
    * Multiplies the sizes of the referenced dimensions. A range dimension counts its parsed range,
    * a sub-dimension counts its super-dimension item references, and any other dimension counts
    * its items; dimensions of 3 and 4 items give 12. A null or unresolved reference is logged and
    * contributes a factor of 1, and a variable with no dimensions gives 1.
    */
   public static int getFlattenedSize(OMDynamicVariable variable) {
      int n = 1;
      Iterator iterator = variable.getDimensionReferences().iterator();

      while(iterator.hasNext()) {
         OMDimensionReference ref = (OMDimensionReference)iterator.next();
         if (ref != null && ref.isResolved()) {
            OMDimension dimension = (OMDimension)ref.getElement();
            if (dimension.getType() == DimensionTypeEnum.range) {
               n *= CommonCodegenUtils.getParsedRangeSize(dimension);
            } else {
               n *= dimension.isSubDimension() ? dimension.getSuperDimensionItemReferenceCount() : dimension.getItemCount();
            }
         } else {
            Logger.error("Utils.getFlattenedSize(): Variable dimension reference is null or unresolved: %s", new Object[]{ref});
         }
      }

      return n;
   }

   /**
    * True when some entry is a dimension reference pointing to dimension. Item references are
    * ignored, and an empty list gives false.
    */
   public static boolean referencesDimension(List<ISliceItemReference<?>> indicies, OMDimension dimension) {
      Iterator iterator = indicies.iterator();

      ISliceItemReference ref;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         ref = (ISliceItemReference)iterator.next();
      } while(!(ref instanceof OMDimensionReference) || !((OMDimensionReference)ref).referencesTo(dimension));

      return true;
   }

   /**
    * Custom ports are rejected with an IllegalArgumentException. Otherwise the incoming or
    * outgoing message type is formatted by StringUtilities.formatTypeOrObject.
    */
   public static String getMessageTypeString(OMPort port, boolean incoming) {
      if (port.isCustomPort()) {
         throw new IllegalArgumentException("Custom port is not supported");
      } else {
         return StringUtilities.formatTypeOrObject(incoming ? port.getIncomingMessageType() : port.getOutgoingMessageType());
      }
   }

   /**
    * When the label is shown, the label is the element name in double quotes, so queue gives
    * "queue"; otherwise the text null.
    */
   public static String getLabelCode(OMAbstractGraphicalElement el) {
      return !el.isShowLabel() ? "null" : "\"" + el.getName() + "\"";
   }

   /**
    * Dimensions and their items always report "HyperArrays". Any other element reports its
    * container's name, or null when it has no container.
    */
   public static String getContainerNameOrHyperArrays(OMAbstractModelElement element) {
      if (!(element instanceof OMDimension) && !(element instanceof OMDimensionItem)) {
         OMAbstractContainerElement container = ModelUtilities.getContainer(element);
         return container != null ? container.getName() : null;
      } else {
         return "HyperArrays";
      }
   }

   /**
    * The linked variable's type picks the constant: double, int, or String in either spelling.
    * Without a usable link the control's default applies: double for sliders, String for combo and
    * edit boxes. Example: a slider linked to an int gives TYPE_INT, while one linked to a boolean
    * falls back to TYPE_DOUBLE because getLinkedVariableType rejects that pairing. Any other
    * control, such as radio buttons or a check box, throws.
    */
   public static String getControlValueType(IVariableLinkable control) {
      String type = getLinkedVariableType(control);
      String valueType = null;
      if ("double".equals(type)) {
         valueType = "ShapeControl.TYPE_DOUBLE";
      } else if ("int".equals(type)) {
         valueType = "ShapeControl.TYPE_INT";
      } else if ("String".equals(type) || "java.lang.String".equals(type)) {
         valueType = "ShapeControl.TYPE_STRING";
      }

      String defaultType;
      if (control instanceof OMSlider) {
         defaultType = "ShapeControl.TYPE_DOUBLE";
         return valueType != null ? valueType : defaultType;
      } else if (!(control instanceof OMComboBox) && !(control instanceof OMEditBox)) {
         throw new IllegalStateException(String.format("Internal error: unsupported control class (%s) for value-type specification", UtilitiesError.getClassSafe(control)));
      } else {
         defaultType = "ShapeControl.TYPE_STRING";
         return valueType != null ? valueType : defaultType;
      }
   }

   /**
    * Reads the type only from a resolved link, trims it, and cuts it at the first '[' unless that
    * is the first character, so "int[3]" becomes "int". The type is returned only when the control
    * can hold it: double for slider, edit and combo box; int for those and radio buttons; String
    * for edit, combo and list box; boolean for a check box. Every other case gives null.
    */
   public static String getLinkedVariableType(IVariableLinkable control) {
      String type = null;
      if (control.isLinkTo()) {
         OMVariableReference link = control.getLink();
         if (link != null && link.isResolved()) {
            type = VariableLinkUtils.getVariableType(link.getVariable());
         }
      }

      if (type != null) {
         type = type.trim();
         int bracketIndex = type.indexOf(91);
         if (bracketIndex > 0) {
            type = type.substring(0, bracketIndex).trim();
         }

         if ("double".equals(type) && (control instanceof OMSlider || control instanceof OMEditBox || control instanceof OMComboBox) || "int".equals(type) && (control instanceof OMSlider || control instanceof OMRadioButtons || control instanceof OMEditBox || control instanceof OMComboBox) || ("String".equals(type) || "java.lang.String".equals(type)) && (control instanceof OMEditBox || control instanceof OMComboBox || control instanceof OMListBox) || "boolean".equals(type) && control instanceof OMCheckBox) {
            return type;
         }
      }

      return null;
   }

   /**
    * For a hyper-array variable, returns the text between the first '[' and the last ']', keeping
    * inner whitespace, so "cost[CITY, YEAR]" gives "CITY, YEAR". Returns null if the variable is
    * not a hyper array or the brackets are missing or out of order.
    */
   public static String getHyperArrayIndex(OMVariable referencedVariable, String hyperArrayName) {
      if (!VariableLinkUtils.isVariableHyperArray(referencedVariable)) {
         return null;
      } else {
         int from = hyperArrayName.indexOf(91);
         int to = hyperArrayName.lastIndexOf(93);
         return from >= 0 && to > from ? hyperArrayName.substring(from + 1, to) : null;
      }
   }

   /**
    * The object, the map and a resolved class reference are all required, or an
    * IllegalArgumentException is thrown. The map receives the generic substitutions of the class
    * and its superclasses. Then each value that is itself a key is replaced once by that key's
    * value, so T mapped to E with E mapped to String leaves T mapped to String. Only one step is
    * taken, so longer chains depend on iteration order. The returned pattern matches any key as a
    * whole word.
    */
   public static Pattern buildParameterPattern(OMEmbeddedObject object, Map<String, String> types) {
      if (object != null && types != null && object.getAocReference().isResolved()) {
         OMActiveObjectClass aoc = (OMActiveObjectClass)object.getAocReference().getElement();
         String genericValues = GenericParamUtils.getGenericParameterSubstitutesString(object);
         collectGenericSubstitutions(types, aoc, genericValues);

         for (Map.Entry<String, String> entry : types.entrySet()) {
            String mappedType = types.get(entry.getValue());
            if (mappedType != null) {
               entry.setValue(mappedType);
            }
         }

         return buildWordPattern(types.keySet());
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Recurses to the topmost superclass first, so ancestors write their entries before
    * descendants. Superclasses get no substitute values (null); only the class passed in by
    * buildParameterPattern gets the object's actual generic values. A non-generic class, or a
    * generic one with no parameters, adds nothing itself.
    */
   private static void collectGenericSubstitutions(Map<String, String> types, OMActiveObjectClass aoc2, String genericValues) {
      OMActiveObjectClass superClass = ModelUtilities.getSuperClass(aoc2);
      if (superClass != null) {
         collectGenericSubstitutions(types, superClass, (String)null);
      }

      if (aoc2.isGeneric() && !aoc2.getGenericParameters().isEmpty()) {
         String genericString = aoc2.getGenericParametersString().trim();
         GenericParamUtils.getGenericSubstitutedTypes(genericString, genericValues, types);
      }

   }

   /**
    * Joins the quoted names into one alternation and surrounds it with lookarounds that forbid a
    * word character on either side, so the name T matches in "List<T>" but not inside "Type".
    * Pattern.quote keeps dots and other regex characters literal. An empty set yields an empty
    * alternation.
    */
   private static Pattern buildWordPattern(Set<String> names) {
      StringBuilder sb = new StringBuilder("(?<!\\w)(?:");
      Iterator<String> iterator = names.iterator();

      while(iterator.hasNext()) {
         sb.append(Pattern.quote(iterator.next()));
         if (iterator.hasNext()) {
            sb.append("|");
         }
      }

      sb.append(")(?!\\w)");
      return Pattern.compile(sb.toString());
   }

   /**
    * Collects shapes anywhere under the owner's layer elements, inside groups and levels too, in
    * depth-first order, and returns them as a read-only list. getControls and getCharts collect
    * the same way, by a different type.
    */
   public static List<OMAbstractShape> getShapes(OMAbstractContainerElement owner) {
      return collectLayerElementsOfType(owner, OMAbstractShape.class);
   }

   public static List<com.miremex.objectmodel.elements.graphical.controls.Control> getControls(OMAbstractContainerElement owner) {
      return collectLayerElementsOfType(owner, com.miremex.objectmodel.elements.graphical.controls.Control.class);
   }

   public static List<com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart> getCharts(OMAbstractContainerElement owner) {
      return collectLayerElementsOfType(owner, com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart.class);
   }

   /**
    * @return the charts of the owner that keep a data set of each of their expressions
    */
   public static List<OMAbstractChart> getDatasetCharts(OMAbstractContainerElement owner) {
      List<OMAbstractChart> ret = new ArrayList<>();
      for (OMAbstractChart chart : getCharts(owner)) {
         if (chart instanceof IDatasetExpressions) {
            ret.add(chart);
         }
      }
      return ret;
   }

   /**
    * Converts the value into the time unit set on the model, using the engine's unit classes.
    */
   public static double getTimeValueInModelUnits(IUnitValue<Double, TimeUnits> time, OMModel om) {
      return convertTimeValue(time, om.getModelTimeUnit().toObjectModelTimeUnits());
   }

   /**
    * Maps both units to their engine counterparts and lets the engine unit do the arithmetic.
    */
   public static double convertTimeValue(IUnitValue<Double, TimeUnits> time, TimeUnits to) {
      return EngineConstantEnums.getEngineUnits(time.getUnit()).convertTo(time.getValue(), EngineConstantEnums.getEngineUnits(to));
   }

   /**
    * The walk starts from the owner's animation layer elements, and the filled list is wrapped
    * read-only.
    */
   private static <T> List<T> collectLayerElementsOfType(OMAbstractContainerElement owner, Class<T> type) {
      List<T> ret = new ArrayList<>();
      collectElementsRecursively(ret, owner.getAnimationLayerElements(), type);
      return Collections.unmodifiableList(ret);
   }

   /**
    * Ignored elements are skipped together with all their contents. A level is never collected
    * itself, only its children. A group's children are collected before the group itself is
    * tested, so for a group g holding a and b the order is a, b, g.
    */
   private static <T> void collectElementsRecursively(List<T> list, Collection<? extends OMAbstractModelElement> elements, Class<T> type) {
      for (OMAbstractModelElement element : elements) {
         if (ModelUtilities.isIgnored(element, false)) {
            continue;
         }

         if (element instanceof OMLevel) {
            collectElementsRecursively(list, ((OMLevel)element).getChildren(), type);
            continue;
         }

         if (element instanceof OMGroup) {
            collectElementsRecursively(list, ((OMGroup)element).getChildren(), type);
         }

         if (type.isInstance(element)) {
            list.add((T)element);
         }
      }
   }

   public static boolean isConnectableExcluded(IConnectable connectable) {
      return isExcludedFromBuild((Object)connectable);
   }

   public static boolean isElementExcluded(OMAbstractModelElement element) {
      return element.isExcludeFromBuild();
   }

   /**
    * Model elements answer from their own flag. An embedded reference counts as excluded when it
    * is unresolved, when its embedded object is excluded, or when the item it points to is
    * excluded by this same test. Anything else, null included, counts as included.
    */
   public static boolean isExcludedFromBuild(Object connectable) {
      if (connectable instanceof OMAbstractModelElement) {
         return isElementExcluded((OMAbstractModelElement)connectable);
      } else {
         if (connectable instanceof OMEmbeddedConnectableReference) {
            OMEmbeddedConnectableReference ref = (OMEmbeddedConnectableReference)connectable;
            if (!ref.isResolved()) {
               return true;
            }

            if (!ref.getEmbeddedObject().isExcludeFromBuild() && !isConnectableExcluded((IConnectable)ref.getItem())) {
               return false;
            }

            return true;
         }

         return false;
      }
   }

   /**
    * Only a parameter descriptor marked as input qualifies; any other descriptor, or null, gives
    * false.
    */
   public static boolean isExternalInput(ValueDescriptor output) {
      if (output instanceof ParameterDescriptor && ((ParameterDescriptor)output).isInput()) {
         return true;
      }

      return false;
   }

   /**
    * Divides by 100.0 so the fraction is kept: 25 gives 0.25, where integer division would give 0.
    */
   public static double percentToFraction(int percent) {
      return percent / 100.0D;
   }

   /**
    * A connection is drawn only when it is itself shown at run time and both of its ends pass
    * isConnectableVisible.
    */
   public static <T extends OMAbstractGraphicalElement & IConnection> boolean isVisibleConnection(T el) {
      return el.isShowAtRuntime() && isConnectableVisible(((IConnection)el).getSource()) && isConnectableVisible(((IConnection)el).getTarget());
   }

   /**
    * A plain graphical end must be included and shown. An end inside an embedded object needs a
    * resolved reference, an embedded object that is included and shown, and a graphical item that
    * is itself included and shown. Any other kind of end counts as not visible.
    */
   private static boolean isConnectableVisible(IConnectable connectable) {
      if (connectable instanceof OMAbstractGraphicalElement) {
         OMAbstractGraphicalElement el = (OMAbstractGraphicalElement)connectable;
         return !el.isExcludeFromBuild() && el.isShowAtRuntime();
      } else if (connectable instanceof OMEmbeddedConnectableReference) {
         OMEmbeddedConnectableReference ref = (OMEmbeddedConnectableReference)connectable;
         if (ref.isResolved() && !ref.getEmbeddedObject().isExcludeFromBuild() && ref.getEmbeddedObject().isShowAtRuntime() && ref.getItem() instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement item = (OMAbstractGraphicalElement)ref.getItem();
            return !item.isExcludeFromBuild() && item.isShowAtRuntime();
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * A connector is generated when at least one of its ends is a variable, either directly or as
    * the item of an embedded-object reference.
    */
   public static boolean isConnectorIncluded(OMConnector connector) {
      return isVariableConnectable(connector.getSource()) || isVariableConnectable(connector.getTarget());
   }

   private static boolean isVariableConnectable(IConnectable connectable) {
      return connectable instanceof OMVariable || connectable instanceof OMEmbeddedConnectableReference && ((OMEmbeddedConnectableReference)connectable).getItem() instanceof OMVariable;
   }

   /**
    * Charts without bars give false. The UP and DOWN directions return true, LEFT and RIGHT return
    * false, and any other direction throws.
    */
   public static boolean isHorizontalBarChart(OMAbstractChart chart) {
      if (!(chart instanceof IBars)) {
         return false;
      } else {
         DirectionEnum direction = ((IBars)chart).getBars().getDirection();
         switch(direction) {
         case UP:
         case DOWN:
            return true;
         case RIGHT:
         case LEFT:
            return false;
         default:
            throw new IllegalArgumentException("Unknown bars type");
         }
      }
   }

   /**
    * Ignored variables are dropped first through ModelUtilities.filterIgnored. The list it returns
    * is then reordered in place with remove and add, so it must be mutable. A list of zero or one
    * variables is returned as filtered.
    */
   public static <T extends OMPlainVariable> List<T> sortedPlainVariables(Collection<T> vars) {
      List varList = ModelUtilities.filterIgnored(vars);
      if (varList.size() > 1) {
         // VariableComparator only orders two variables of which one names the other, which is no
         // total order a sort can rely on: each place takes the first variable left that comes
         // after none of the others left (or stays as it is when each is after another).
         VariableComparator comparator = new VariableComparator();
         // Example with [x, y] where x comes after y: at i = 0, x fails because comparing it with
         // y is positive; y passes, provided the comparator reports it as not after x, so y moves
         // to the front and the result is [y, x]. The search takes cubic time in the number of
         // variables.
         for (int i = 0; i < varList.size(); ++i) {
            for (int j = i; j < varList.size(); ++j) {
               boolean first = true;
               for (int k = i; first && k < varList.size(); ++k) {
                  first = comparator.compare(varList.get(j), varList.get(k)) <= 0;
               }
               if (first) {
                  // Removing j before inserting at i keeps the indices valid, because j ≥ i. The
                  // variable found moves to place i and the others shift right by one.
                  varList.add(i, varList.remove(j));
                  break;
               }
            }
         }
      }

      return varList;
   }

   public static GPrecisionPoint getLayoutPosition(OMActiveObjectClass aoc) {
      return AgentLayoutUtils.getLayoutPosition(aoc);
   }

   /**
    * Every character becomes a char literal through appendCharLiteral, so the string a'b gives new
    * char[] { 'a', '\'', 'b' }. A null or empty string gives the text null, not an empty array.
    */
   public static String charArrayLiteral(String value) {
      if (value != null && value.length() != 0) {
         StringBuilder bld = new StringBuilder("new char[] { ");

         for(int i = 0; i < value.length(); ++i) {
            appendCharLiteral(value.charAt(i), bld);
            if (i + 1 < value.length()) {
               bld.append(", ");
            }
         }

         bld.append(" }");
         return bld.toString();
      } else {
         return "null";
      }
   }

   /**
    * Produces the same text as charArrayLiteral, taken from a char array; null or a length of zero
    * gives null.
    */
   public static String toCharArrayCode(char[] v) {
      if (v != null && v.length != 0) {
         StringBuilder bld = new StringBuilder("new char[] { ");

         for(int i = 0; i < v.length; ++i) {
            appendCharLiteral(v[i], bld);
            if (i + 1 < v.length) {
               bld.append(", ");
            }
         }

         bld.append(" }");
         return bld.toString();
      } else {
         return "null";
      }
   }

   /**
    * A quote or backslash gets a backslash and then falls through to default, which writes the
    * character itself; newline and tab become \n and \t. Every other character, other control
    * characters included, is written as it is.
    */
   private static void appendCharLiteral(char c, StringBuilder bld) {
      bld.append('\'');
      switch(c) {
      case '\'':
      case '\\':
         bld.append('\\');
      default:
         bld.append(c);
         break;
      case '\n':
         bld.append('\\').append('n');
         break;
      case '\t':
         bld.append('\\').append('t');
      }

      bld.append('\'');
   }

   public static String getCodeValueText(ICodeValue value) {
      return CodeValueGenerator.getCode(value);
   }

   /**
    * Wraps non-empty text in double quotes without escaping, so abc gives "abc"; null or empty
    * text gives the text null.
    */
   public static String quoteOrNull(String s) {
      return s != null && s.length() != 0 ? "\"" + s + "\"" : "null";
   }

   /**
    * Each SUPPORTED_SQL_SERVER_DRIVERS row pairs a driver class name with code text, and the code
    * of a matching row is returned as it is. Any other class name is returned as a quoted string
    * literal after prepareUserTextForCodegen.
    */
   public static String getJdbcDriverName(OMDatabase database) {
      String jdbcDriverClassName = database.getJdbcDriverClassName();

      for (String[] driverInfo : ModelUtilities.SUPPORTED_SQL_SERVER_DRIVERS) {
         if (driverInfo[0].equals(jdbcDriverClassName)) {
            return driverInfo[1];
         }
      }

      return "\"" + ModelUtilities.prepareUserTextForCodegen(jdbcDriverClassName) + "\"";
   }

   /**
    * The first pass records the names of every included parameter, fixed ones too, so generated
    * names never collide with them. Only included non-fixed parameters get entries, in the name
    * order given by BY_NAME. A name already taken, compared in lower case, is replaced by _name_n,
    * with n counting up past any existing parameter name. Example: Rate and rate, with Rate sorted
    * first, give Rate and _rate_0.
    */
   public static Map<OMParameter, String> getUniqueParameterNames(OMOptimizationExperiment exp) {
      Set names = new HashSet();
      Iterator iterator = exp.getParameterValuesStore().getParametersAndValues().keySet().iterator();

      while(iterator.hasNext()) {
         OMParameter p = (OMParameter)iterator.next();
         if (!p.isExcludeFromBuild()) {
            names.add(p.getName());
         }
      }

      List includedParameters = new ArrayList();
      iterator = exp.getParameterValuesStore().getParametersAndValues().entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         OMParameter p = (OMParameter)entry.getKey();
         if (!p.isExcludeFromBuild() && ((OMOptimizationExperimentParamValue)entry.getValue()).getType() != OptimizationParamTypeEnum.FIXED) {
            includedParameters.add(p);
         }
      }

      Collections.sort(includedParameters, ModelUtilities.BY_NAME);
      Map ret = new LinkedHashMap();
      Set usedNames = new HashSet();
      Iterator paramIterator = includedParameters.iterator();

      while(paramIterator.hasNext()) {
         OMParameter param = (OMParameter)paramIterator.next();
         String name = param.getName();

         int n = 0;
         // add returns false for a lower-case name that is already taken, so the loop retries
         // until it finds an unused candidate. n keeps its value, so a second clash continues from
         // the next number.
         while(!usedNames.add(name.toLowerCase())) {
            do {
               name = "_" + param.getName() + "_" + n;
               ++n;
            } while(names.contains(name));
         }

         ret.put(param, name);
      }

      return ret;
   }

   /**
    * Package a.b.c gives "/a/b/c/", and the default package (empty name) gives "/".
    */
   public static String getPackagePath(OMAbstractContainerElement aoc) {
      String packag = aoc.getModel().getJavaPackageName();
      return packag.length() > 0 ? "/" + packag.replace('.', '/') + "/" : "/";
   }

   /**
    * Combines the element id (adjusted by the ids of nested elements) with a hash of the
    * owning class name, interleaving their bits.
    */
   public static long computeElementHash(OMAbstractModelElement element, int hashAdjustment) {
      long oldHash = getElementId(element);
      // Walks every descendant depth-first with an explicit stack of iterators. A child with
      // children pushes the current iterator, and its own children are visited next, whether or
      // not the child itself is counted below.
      if (element instanceof IContainer) {
         Stack iteratorStack = new Stack();
         Iterator iterator = ((IContainer)element).getChildren().iterator();
         long elementCount = 1L;

         while(true) {
            if (!iterator.hasNext()) {
               if (iteratorStack.isEmpty()) {
                  // With no counted descendant, elementCount is still 1, so the element's own id
                  // is kept. Example: id 10 with counted children of ids 2 and 3 gives
                  // elementCount 6 and oldHash 10 + 6 - 1 = 15.
                  oldHash += elementCount - 1L;
                  break;
               }

               iterator = (Iterator)iteratorStack.pop();
            } else {
               OMAbstractModelElement subElement = (OMAbstractModelElement)iterator.next();
               if (subElement instanceof IContainer) {
                  Collection children = ((IContainer)subElement).getChildren();
                  if (!children.isEmpty()) {
                     iteratorStack.push(iterator);
                     iterator = children.iterator();
                  }
               }

               // Only structural elements enter the product. Functions, connectors, statechart
               // branches, final states and initial pointers, action-chart blocks and local
               // variables are skipped. Expressions are skipped too, except data items and custom
               // expressions whose text contains delay.
               if (!(subElement instanceof OMFunction) && !(subElement instanceof OMConnector) && !(subElement instanceof OMBranch) && !(subElement instanceof OMFinalState) && !ModelUtilities.isInitialStatePointer(subElement) && !(subElement instanceof OMActionChart) && !(subElement instanceof OMCode) && !(subElement instanceof OMDecision) && !(subElement instanceof OMLocalVariable) && !(subElement instanceof OMAbstractLoop) && !(subElement instanceof OMReturn) && !(subElement instanceof OMBreak) && (!(subElement instanceof OMExpression) || subElement instanceof OMDataItem || subElement instanceof OMCustomExpression && ((OMCustomExpression)subElement).getExpression().contains("delay"))) {
                  long hash;
                  // Reduces the id into 0..modulus-1, adding the modulus while the remainder is
                  // negative (Java's % keeps the sign of the id). It then maps 0 to 1, so no
                  // factor can zero the product.
                  for(hash = getElementId(subElement) % 3037000493L; hash < 0L; hash += 3037000493L) {
                  }

                  if (hash == 0L) {
                     hash = 1L;
                  }

                  elementCount = elementCount * hash % 3037000493L;
               }
            }
         }
      }

      // Hashes the package plus the class name of the element's container. The container must
      // exist, because its model is dereferenced.
      HashIdGenerator generator = hashGenerators.get();
      OMAbstractContainerElement container = ModelUtilities.getContainer(element);
      long pckgHash = generator.computeId(container.getModel().getJavaPackageName() + "." + container.getName(), hashAdjustment);
      // When the sum came out as zero, the name's hashCode is tried next, and then the container's
      // id.
      if (oldHash == 0L) {
         oldHash = element.getName() != null ? (long)element.getName().hashCode() : 0L;
         if (oldHash == 0L) {
            oldHash = getElementId((OMAbstractModelElement)container);
         }
      }

      // The two masks are bitwise complements of each other, so each bit of the result comes from
      // exactly one of the two hashes.
      return oldHash & 6148914691236517205L | pckgHash & -6148914691236517206L;
   }

   private static long getElementId(OMAbstractModelElement element) {
      return element.getId();
   }

   /**
    * The types are checked in order, so where one data class extends another, the more specific
    * must stay first. Statistics pick a discrete or continuous class from isDiscrete. Any other
    * type, or null, throws with its class (or null) as the message.
    */
   public static String getDataElementClassName(OMAbstractDataElement el) {
      if (el instanceof OMDataSet) {
         return "BasicDataSet";
      } else if (el instanceof OMHistogram2DData) {
         return "Histogram2DData";
      } else if (el instanceof OMHistogramData) {
         return "HistogramData";
      } else if (el instanceof OMStatistics) {
         OMStatistics stats = (OMStatistics)el;
         return stats.isDiscrete() ? "StatisticsDiscrete" : "StatisticsContinuous";
      } else {
         throw new IllegalArgumentException(String.valueOf(el != null ? el.getClass() : null));
      }
   }

   /**
    * Only a root that holds a 3D window can be compatible; its elements are then scanned with
    * lights checked at the top level.
    */
   public static boolean isWindow3DCompatible(OMAbstractContainerElement root, Collection<? extends OMAbstractGraphicalElement> elements) {
      if (!ModelUtilities.containsWindow3D(root)) {
         return false;
      } else {
         return checkWindow3DContent(elements, true);
      }
   }

   /**
    * Any included 3D light makes the result false. When checkLights is false, as in the nested
    * calls, non-public elements are skipped as well. For each embedded object presentation with a
    * resolved class, that class's lights and presentations, found through groups, are checked
    * recursively in the same way; an unresolved class is passed over.
    */
   private static boolean checkWindow3DContent(Collection<? extends OMAbstractGraphicalElement> elements, boolean checkLights) {
      for (OMAbstractGraphicalElement element : elements) {
         if (element.isExcludeFromBuild() || !checkLights && !element.isPublicFlag()) {
            continue;
         }

         if (element instanceof OMLight3D) {
            return false;
         }

         if (element instanceof OMEmbeddedObjectPresentation) {
            OMEmbeddedObjectPresentation presentation = (OMEmbeddedObjectPresentation)element;
            OMClassReference ref = presentation.getOwner().getAocReference();
            if (ref.isResolved()) {
               OMActiveObjectClass aoc = (OMActiveObjectClass)ref.getElement();
               boolean newCheckLight = checkWindow3DContent(ObjModelUtils.findElements(aoc, OMLight3D.class, OMGroup.class), false);
               boolean presentations = checkWindow3DContent(ObjModelUtils.findElements(aoc, OMEmbeddedObjectPresentation.class, OMGroup.class), false);
               if (!newCheckLight || !presentations) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * The cast truncates toward zero, so a centroid of (12.9, -3.7) gives the point (12, -3).
    */
   public static Point getCenterOfAnimation(OMActiveObjectClass objectClass) {
      Point2D.Double center = computeCentroid(new Iterable[]{objectClass.getAnimationLayerElements()});
      return new Point((int)center.x, (int)center.y);
   }

   /**
    * Counts the elements that are included, 3D-capable or markup aggregators, shown in 3D and not
    * cameras. Each counted element adds its own position (except aggregators) plus an offset for
    * its shape, and the sum is divided by the count. With nothing counted the result is (0, 0).
    */
   private static Point2D.Double computeCentroid(Iterable<? extends OMAbstractGraphicalElement>... elements) {
      Point2D.Double center = new Point2D.Double();
      int count = 0;

      for (Iterable<? extends OMAbstractGraphicalElement> eList : elements) {
         for (OMAbstractGraphicalElement e : eList) {
            if (!e.isExcludeFromBuild() && (e instanceof IElement3D || e instanceof MarkupAggregator) && ModelUtilities.isShowIn3D(e) && !(e instanceof OMCamera3D)) {
               ++count;
               if (!(e instanceof MarkupAggregator)) {
                  center.x += e.getX();
                  center.y += e.getY();
               }

               if (e instanceof IPolylineModel) {
                  GPointList pointList = (GPointList)((IPolylineModel)e).getPointList();
                  GPoint eCenter;
                  // For control-point shapes the offset is the mean of every third point, at
                  // indices 0, 3, 6 and so on, so a list of 7 points averages points 0 and 3.
                  // Other polylines use the center of their bounds.
                  if (e instanceof IControlPoints) {
                     GPrecisionPoint pointSum = new GPrecisionPoint();
                     int pointCount = pointList.size() / 3;
                     if (pointCount > 0) {
                        for(int i = 0; i < pointCount; ++i) {
                           pointSum.translate(pointList.getPoint(i * 3));
                        }

                        pointSum.scale(1.0D / pointCount);
                     }

                     eCenter = pointSum;
                  } else {
                     eCenter = pointList.getBounds().getCenter();
                  }

                  center.x += eCenter.preciseX();
                  center.y += eCenter.preciseY();
                  continue;
               }

               if (e instanceof OMLine) {
                  OMLine line = (OMLine)e;
                  // A line adds its midpoint: its origin plus half its extent.
                  center.x += line.getDX() / 2.0D;
                  center.y += line.getDY() / 2.0D;
                  continue;
               }

               // Rectangle-like elements add half their size, rotated by their rotation in
               // degrees. Groups and aggregators instead use the centroid of their own children as
               // the offset.
               if (e instanceof OMGroup || e instanceof MarkupAggregator || e instanceof OMRectangle || e instanceof OMAbstractRectangleMarkup || e instanceof OMRectangleWall || e instanceof OMAbstractImage) {
                  double w;
                  double h;
                  double ang;
                  if (e instanceof OMGroup) {
                     OMGroup group = (OMGroup)e;
                     Point2D.Double groupCenter = computeCentroid(new Iterable[]{group.getAnimationLayerElements()});
                     w = groupCenter.x;
                     h = groupCenter.y;
                     ang = group.getRotation();
                  } else if (e instanceof MarkupAggregator) {
                     IOrderableContainer c = (IOrderableContainer)e;
                     Point2D.Double aggregatorCenter = computeCentroid(new Iterable[]{c.getAnimationLayerElements()});
                     w = aggregatorCenter.x;
                     h = aggregatorCenter.y;
                     ang = 0.0D;
                  } else if (e instanceof OMRectangle) {
                     OMRectangle shape = (OMRectangle)e;
                     w = shape.getWidth() / 2.0D;
                     h = shape.getHeight() / 2.0D;
                     ang = shape.getRotation();
                  } else if (e instanceof OMAbstractRectangleMarkup) {
                     OMAbstractRectangleMarkup markup = (OMAbstractRectangleMarkup)e;
                     w = markup.getWidth() / 2.0D;
                     h = markup.getHeight() / 2.0D;
                     ang = markup.getRotation();
                  } else if (e instanceof OMRectangleWall) {
                     OMRectangleWall rw = (OMRectangleWall)e;
                     w = rw.getWidth() / 2.0D;
                     h = rw.getHeight() / 2.0D;
                     ang = rw.getRotation();
                  } else {
                     OMAbstractImage image = (OMAbstractImage)e;
                     w = image.getWidth() / 2.0D;
                     h = image.getHeight() / 2.0D;
                     ang = image.getRotation();
                  }

                  // Rotates (w, h) about the element's origin. Example: a 40 by 20 rectangle at
                  // (100, 50) adds (120, 60) when unrotated. At 90 degrees, w = 20 and h = 10
                  // become (-10, 20), so it adds (90, 70).
                  if (ang != 0.0D) {
                     ang = Math.toRadians(ang);
                     double sin = Math.sin(ang);
                     double cos = Math.cos(ang);
                     double wRot = w * cos - h * sin;
                     double hRot = h * cos + w * sin;
                     w = wRot;
                     h = hRot;
                  }

                  center.x += w;
                  center.y += h;
               }
            }
         }
      }

      if (count != 0) {
         center.x /= (double)count;
         center.y /= (double)count;
      }

      return center;
   }

   /**
    * Fills bounds, or a new rectangle when bounds is null, and returns it.
    */
   public static Rectangle2D.Double getWindowBounds(OMWindow3D win, Rectangle2D.Double bounds) {
      if (bounds == null) {
         bounds = new Rectangle2D.Double();
      }

      double x = win.getX();
      double y = win.getY();

      // Climbs from the window's group to the outermost one. At each group it rotates the
      // accumulated point by the group's rotation in degrees and then adds the group's position.
      // Example: a window at (10, 0) in a group at (100, 100) rotated 90 degrees ends at (100,
      // 110).
      for(OMGroup group = win.getGroup(); group != null; group = group.getGroup()) {
         if (group.isExcludeFromBuild()) {
            // An excluded ancestor marks the window as absent by setting width and height to -1; x
            // and y keep whatever values bounds had.
            bounds.height = -1.0D;
            bounds.width = -1.0D;
            return bounds;
         }

         double ang = group.getRotation();
         if (ang != 0.0D) {
            ang = Math.toRadians(ang);
            double sin = Math.sin(ang);
            double cos = Math.cos(ang);
            double xRot = x * cos - y * sin;
            double yRot = y * cos + x * sin;
            x = xRot;
            y = yRot;
         }

         x += group.getX();
         y += group.getY();
      }

      // The position is truncated to whole units; the size is not.
      bounds.x = (double)((int)x);
      bounds.y = (double)((int)y);
      bounds.width = win.getWidth();
      bounds.height = win.getHeight();
      return bounds;
   }

   /**
    * Week schedules always give the week constant. Calendar and time-unit schedules write the
    * repeat time as a whole multiple of their interval when it divides evenly: 172800000 ms with a
    * one-day interval gives 2L times that interval's constant. Otherwise the raw milliseconds are
    * written with an L suffix.
    */
   public static String getRepeatTimeCode(OMSchedule schedule) {
      long repeatTime = schedule.getRepeatTime();
      switch(schedule.getRepresentationType()) {
      case week:
         return "TIME_UNIT_WEEK";
      case calendar:
         long intervalMillis = ScheduleUtils.getRepeatIntervalMilliseconds(schedule.getRepeatTimeInterval());
         if (repeatTime % intervalMillis == 0L) {
            return repeatTime / intervalMillis + "L * " + getEngineConstant(schedule.getRepeatTimeInterval());
         }
         break;
      case timeUnits:
         if (repeatTime % schedule.getTimeUnitsInterval().getMilliseconds() == 0L) {
            return repeatTime / schedule.getTimeUnitsInterval().getMilliseconds() + "L * " + getEngineConstant(schedule.getTimeUnitsInterval());
         }
         break;
      default:
         break;
      }

      return repeatTime + "L";
   }

   /**
    * Gives the interval constant that matches getRepeatTimeCode; any representation type other
    * than the three cases throws.
    */
   public static String getRepeatTimeIntervalCode(OMSchedule schedule) {
      switch(schedule.getRepresentationType()) {
      case week:
         return "TIME_UNIT_WEEK";
      case calendar:
         return getEngineConstant(schedule.getRepeatTimeInterval());
      case timeUnits:
         return getEngineConstant(schedule.getTimeUnitsInterval());
      default:
         throw new IllegalStateException(String.format("Unsupported representation type: %s", schedule.getRepresentationType()));
      }
   }

   /**
    * Only applies when snapping is enabled. Calendar schedules get code for the snap date, and
    * time-unit schedules get the snap value in milliseconds, so 2 units of 3600000 ms give
    * 7200000L. All other cases give null.
    */
   public static String getSnapToCode(OMSchedule s) {
      if (s.isSnapTo()) {
         switch(s.getRepresentationType()) {
         case calendar:
            return CommonCodegenUtils.getToDateInMillisCode(s.getSnapToValue());
         case timeUnits:
            return s.getSnapToValue() * s.getSnapToTimeUnits().getMilliseconds() + "L";
         default:
            break;
         }
      }

      return "null";
   }

   /**
    * Only week schedules and calendar schedules that repeat by weeks are adjusted. A Monday start
    * leaves time unchanged. A Sunday start adds one day (86400000 ms), after first going back a
    * week (604800000 ms) when time lies in the last day of its week. So 2 days gives 3 days, and
    * 6.5 days gives -0.5 + 1 = 0.5 days.
    */
   public static long adjustToFirstDayOfWeek(long time, OMSchedule s) {
      if (s.getRepresentationType() != RepresentationTypeEnum.week && (s.getRepresentationType() != RepresentationTypeEnum.calendar || s.getRepeatTimeInterval() != RepeatTimeIntervalEnum.weeks)) {
         return time;
      } else {
         switch(s.getFirstDayOfWeek()) {
         case monday:
            return time;
         case sunday:
            if (isWeekBoundary(time, s.getRepresentationType())) {
               time -= 604800000L;
            }

            time += 86400000L;
            return time;
         default:
            throw new IllegalArgumentException(String.format("Unsupported DOW: %s", s.getFirstDayOfWeek()));
         }
      }
   }

   /**
    * True when the remainder modulo a week is at least six days. A remainder of 0 fails that test,
    * so for week schedules a time of exactly one week is added as a boundary explicitly.
    */
   private static boolean isWeekBoundary(long time, RepresentationTypeEnum rte) {
      boolean ret = 604800000L - time % 604800000L <= 86400000L;
      if (rte == RepresentationTypeEnum.week) {
         ret |= time == 604800000L;
      }

      return ret;
   }

   /**
    * Sets cal to the time, clears the time of day in cal's own time zone and returns that
    * midnight; cal is left holding it.
    */
   public static long truncateToDayStart(long yjFirstTime, Calendar cal) {
      cal.setTimeInMillis(yjFirstTime);
      clearTimeOfDay(cal);
      return cal.getTimeInMillis();
   }

   /**
    * Returns the midnight that starts the day after the given time's day, in cal's time zone; cal
    * is modified.
    */
   public static long getNextDayStart(long yjFirstTime, Calendar cal) {
      cal.setTimeInMillis(yjFirstTime);
      clearTimeOfDay(cal);
      // This adds one calendar day, which need not be 24 hours across a time-zone change.
      cal.add(Calendar.DATE, 1);
      return cal.getTimeInMillis();
   }

   /**
    * Clears HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. The date part is left as is.
    */
   private static void clearTimeOfDay(Calendar cal) {
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
   }

   /**
    * Needs at least two points, and the valve index must have a neighbor on each side. Builds
    * absolute coordinates: the first point moves along the first segment out past the source's
    * bounds, the last point moves back from the target's bounds, and the points in between are
    * offset by the flow's position.
    */
   public static PointData computeFlowGeometry(OMFlow flow) {
      PointData ret = new PointData();
      OMPointList list = flow.getPointList();
      int count = list.size();
      ret.xValues = new double[count];
      ret.yValues = new double[count];
      GPoint p = new GPoint();
      GPoint p1 = new GPoint();
      ConnectionGeometry.getPoint(flow, p, 0, list);
      ConnectionGeometry.getPoint(flow, p1, 1, list);
      double angle = Math.atan2(p1.y - p.y, p1.preciseX() - p.preciseX());
      // The extra gap at the source grows with how diagonal the first segment is: 4 for a
      // horizontal or vertical segment, up to 4 + 0.5 × 8 = 8 at 45 degrees.
      double minDist = 4.0D + Math.abs(Math.sin(angle) * Math.cos(angle)) * 8.0D;
      double bounds = 0.0D;
      if (flow.getSource() != null) {
         bounds = ConnectionGeometry.getDistanceToBounds(flow.getSource(), (float)Math.toDegrees(angle));
         bounds += minDist;
      }

      ret.xValues[0] = flow.getX() + p.preciseX() + bounds * Math.cos(angle);
      ret.yValues[0] = flow.getY() + p.preciseY() + bounds * Math.sin(angle);
      ConnectionGeometry.getPoint(flow, p, count - 2, list);
      ConnectionGeometry.getPoint(flow, p1, count - 1, list);
      angle = Math.atan2(p1.y - p.y, p1.preciseX() - p.preciseX());
      bounds = 0.0D;
      if (flow.getTarget() != null) {
         bounds = ConnectionGeometry.getDistanceToBounds(flow.getTarget(), (float)Math.toDegrees(angle));
         // The target side always uses a fixed extra gap of 4.
         bounds += 4.0D;
      }

      ret.xValues[count - 1] = flow.getX() + p1.preciseX() - bounds * Math.cos(angle);
      ret.yValues[count - 1] = flow.getY() + p1.preciseY() - bounds * Math.sin(angle);
      int last = count - 2;

      for(int i = 1; i <= last; ++i) {
         ConnectionGeometry.getPoint(flow, p, i, list);
         ret.xValues[i] = p.preciseX() + flow.getX();
         ret.yValues[i] = p.y + flow.getY();
      }

      // minValue and maxValue receive the valve point's x and y, and scale receives the angle of
      // the line through the valve's two neighbors.
      int n = flow.getValveIndex();
      ret.minValue = ret.xValues[n];
      ret.maxValue = ret.yValues[n];
      ret.scale = (float)Math.atan2(ret.yValues[n + 1] - ret.yValues[n - 1], ret.xValues[n + 1] - ret.xValues[n - 1]);
      // Pulls the last point 15 units back toward the point before it. Example: a previous point
      // at (0, 0) and a last point at (30, 40) give dx = -30, dy = -40, length 50 and factor 0.3,
      // so the last point becomes (21, 28).
      double dx = ret.xValues[count - 2] - ret.xValues[count - 1];
      double dy = ret.yValues[count - 2] - ret.yValues[count - 1];
      double scale = 15.0D / Math.hypot(dx, dy);
      ret.xValues[count - 1] += dx * scale;
      ret.yValues[count - 1] += dy * scale;
      return ret;
   }

   /**
    * @return the engine class of the population collection (AgentArrayList, AgentLinkedHashSet)
    */
   public static String getCollectionTypeName(EmbeddedObjectCollectionType type) {
      return getEngineConstant(type);
   }

   /**
    * Gives the collection class followed by its type arguments, so ArrayList with element class
    * Double gives "ArrayList<Double>".
    */
   public static String getCollectionTypeName(OMCollectionVariable variable) {
      StringBuilder bld = new StringBuilder(variable.getCollectionClass());
      appendCollectionTypeParameters(bld, variable);
      return bld.toString();
   }

   /**
    * Nothing is appended when there is no element class. A class in
    * COLLECTION_VARIABLE_MAP_CLASSES gets a second type argument, which is Object when no value
    * class is set. An IOException from the Appendable is rethrown unchecked.
    */
   public static void appendCollectionTypeParameters(Appendable bld, OMCollectionVariable variable) {
      if (variable.getElementClass() == null) {
         return;
      } else {
         try {
            bld.append('<');
            bld.append(variable.getElementClass());
            if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(variable.getCollectionClass())) {
               bld.append(", ").append(variable.getValueElementClass() != null ? variable.getValueElementClass() : "Object");
            }

            bld.append('>');
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
   }

   /**
    * Cameras and lights never count as hidden, even when they are not shown at run time.
    */
   public static boolean isHiddenAtRuntime(OMAbstractGraphicalElement e) {
      return !e.isShowAtRuntime() && !(e instanceof OMCamera3D) && !(e instanceof OMLight3D);
   }

   /**
    * Each data element type has its own draw method; any other type throws an
    * IllegalArgumentException.
    */
   public static String getDrawMethodName(OMAbstractDataElement el) {
      if (el instanceof OMDataSet) {
         return "drawDataset";
      } else if (el instanceof OMStatistics) {
         return "drawStatistics";
      } else if (el instanceof OMHistogramData) {
         return "drawHistogramData";
      } else if (el instanceof OMHistogram2DData) {
         return "drawHistogram2DData";
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Writes value in big-endian order into dest[start..start+3], so 0x01020304 gives the bytes 01,
    * 02, 03, 04.
    */
   public static void writeInt(int value, byte[] dest, int start) {
      dest[start] = (byte)(value >>> 24);
      ++start;
      dest[start] = (byte)(value >>> 16);
      ++start;
      dest[start] = (byte)(value >>> 8);
      ++start;
      dest[start] = (byte)value;
   }

   public static int readInt(byte[] b, int off) {
      // The top byte needs no mask: shifting left by 24 pushes its sign-extension bits out of the
      // int.
      int ch4 = b[off] << 24;
      int ch3 = (b[++off] & 255) << 16;
      int ch2 = (b[++off] & 255) << 8;
      int ch1 = b[++off] & 255;
      return ch4 | ch3 | ch2 | ch1;
   }

   public static long readLong(byte[] b, int pos) {
      // Masking each half to 32 bits stops a negative low int from filling the upper word with
      // ones. The result reverses writeLong.
      return ((long)readInt(b, pos) & 4294967295L) << 32 | (long)readInt(b, pos + 4) & 4294967295L;
   }

   public static void writeLong(long value, byte[] dest, int start) {
      writeInt((int)(value >>> 32), dest, start);
      writeInt((int)(value & 4294967295L), dest, start + 4);
   }

   public static boolean hasVisibleAnimation(OMActiveObjectClass aoc) {
      // A class forced to animate always counts. Otherwise some level must hold an element that is
      // included, public and not an embedded icon.
      if (aoc.isForceAnimationInSpace()) {
         return true;
      } else {
         return aoc.getLevels().stream().flatMap((level) -> {
            return level.getAnimationLayerElements().stream();
         }).anyMatch((e) -> {
            return !e.isExcludeFromBuild() && e.isPublicFlag() && !e.isEmbeddedIcon();
         });
      }
   }

   /**
    * True only for a class that makes a default view area while no superclass up the chain does,
    * so the topmost class with the flag owns it.
    */
   public static boolean isDefaultViewAreaOwner(OMAbstractContainerElement container) {
      if (!(container instanceof OMActiveObjectClass)) {
         return false;
      } else {
         OMActiveObjectClass aoc = (OMActiveObjectClass)container;
         if (!aoc.isMakeDefaultViewArea()) {
            return false;
         } else {
            for(aoc = ModelUtilities.getSuperClass(aoc); aoc != null; aoc = ModelUtilities.getSuperClass(aoc)) {
               if (aoc.isMakeDefaultViewArea()) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   public static List<OMParameter> getNonMethodParameters(OMActiveObjectClass elementClass) {
      return streamNonMethodParameters(elementClass).collect(Collectors.toList());
   }

   /**
    * Superclass parameters come first, recursively from the root down, followed by the class's
    * own. Excluded and method-type parameters are dropped at each level.
    */
   public static Stream<OMParameter> streamNonMethodParameters(OMActiveObjectClass elementClass) {
      Stream<OMParameter> localStream = elementClass.getParameters().stream().map(OMParameter.class::cast).filter((p) -> {
         return !p.isExcludeFromBuild() && !ModelUtilities.isMethod(p);
      });
      OMActiveObjectClass superClass = ModelUtilities.getSuperClass(elementClass);
      return superClass == null ? localStream : Stream.concat(streamNonMethodParameters(superClass), localStream);
   }

   public static String replaceSpacesWithCommas(String value) {
      // The fast path checks only the space character, so text with tabs or newlines but no space
      // comes back unchanged. Otherwise every run of whitespace becomes one comma, so "1 2\t 3"
      // gives "1,2,3".
      if (value.indexOf(32) < 0) {
         return value;
      } else {
         return value.replaceAll("\\s+", ",");
      }
   }

   /**
    * Only agent classes have network elements; any other container gives an empty list.
    */
   public static List<OMAbstractGraphicalElement> getNetworkElements(OMAbstractContainerElement container) {
      if (!(container instanceof OMActiveObjectClass)) {
         return Collections.emptyList();
      } else {
         List ret = new ArrayList();
         OMActiveObjectClass aoc = (OMActiveObjectClass)container;
         collectNetworkElements(ret, aoc.getAnimationLayerElements());
         return ret;
      }
   }

   /**
    * Collects, in walk order, network-related markup and attractors, network ports that have
    * connections, and one port wrapper per lift or spur connection. Excluded elements are skipped
    * together with their contents.
    */
   private static void collectNetworkElements(List ret, Collection elements) {
      Iterator iterator = elements.iterator();

      while(iterator.hasNext()) {
         OMAbstractModelElement element = (OMAbstractModelElement)iterator.next();
         if (element.isExcludeFromBuild()) {
            continue;
         }

         if (element instanceof MarkupAggregator || element instanceof OMAbstractAreaMarkup || element instanceof OMServices || element instanceof OMEscalatorGroup || element instanceof OMOverheadCrane) {
            IContainer container = (IContainer)element;
            // Road network children are sorted so that roads and other elements come first,
            // junctions after them and traffic lights last. The sort is stable, so each group
            // keeps its original order.
            if (element instanceof OMRoadNetwork) {
               List children = new ArrayList(container.getChildren());
               children.sort(new Comparator() {
                  private int getWeight(Object e) {
                     int weight = 0;
                     if (e instanceof OMRoadJunction) {
                        weight = 1;
                     } else if (e instanceof OMTrafficLight) {
                        weight = 2;
                     }

                     return weight;
                  }

                  @Override
                  public int compare(Object o1, Object o2) {
                     return Integer.compare(this.getWeight(o1), this.getWeight(o2));
                  }
               });
               collectNetworkElements(ret, children);
            } else {
               collectNetworkElements(ret, container.getChildren());
            }
         }

         if (element instanceof OMGISMap) {
            OMGISMap map = (OMGISMap)element;
            collectNetworkElements(ret, map.getChildren());
         }

         // Container-like markup is recursed into before the element itself is added, so its
         // children come before it. Tracks, roads, junctions and conveyors are added before their
         // children.
         if (element instanceof OMNetworkPort) {
            OMNetworkPort port = (OMNetworkPort)element;
            if (!port.getConnections().isEmpty()) {
               ret.add((OMNetworkPort)element);
            }
         } else if (element instanceof OMAbstractMarkup || element instanceof OMAttractor) {
            ret.add((OMAbstractGraphicalElement)element);
         }

         if (element instanceof OMRailTrack || element instanceof OMRoad || element instanceof OMRoadJunction || element instanceof OMConveyor) {
            collectNetworkElements(ret, ((IContainer)element).getChildren());
         }

         if (element instanceof OMLift) {
            OMLift lift = (OMLift)element;
            LiftConnectionHelper helper = new LiftConnectionHelper(lift);
            Iterator connectionIterator = lift.getConnections().iterator();

            while(connectionIterator.hasNext()) {
               IConnection connection = (IConnection)connectionIterator.next();
               // LiftConnectionHelper tells which port of the lift each connection uses; the
               // wrapper keeps the lift, the connection and the port.
               int port = helper.getPort(connection);
               ret.add(new LiftPort(lift, connection, port));
            }
         }

         if (element instanceof OMConveyorSpur) {
            OMConveyorSpur spur = (OMConveyorSpur)element;
            Iterator connectionIterator = spur.getConnections().iterator();

            while(connectionIterator.hasNext()) {
               IConnection connection = (IConnection)connectionIterator.next();
               ret.add(new SpurConnectionPort(spur, connection));
            }
         }
      }
   }

   /**
    * Returns the road networks that are direct children of an agent class; any other container
    * gives an empty collection.
    */
   public static Collection<com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork> getRoadNetworks(OMAbstractContainerElement container) {
      return container instanceof com.miremex.objectmodel.elements.ActiveObjectClass ? ((com.miremex.objectmodel.elements.ActiveObjectClass)container).getChildren(com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork.class) : Collections.emptyList();
   }

   /**
    * Returns the GIS networks of the class's GIS map, or none when there is no map or the
    * container is not a class.
    */
   public static Collection<OMGISNetwork> getGISNetworks(OMAbstractContainerElement container) {
      OMGISMap gisMap = container instanceof OMActiveObjectClass ? ModelUtilities.getGISMap(container) : null;
      return gisMap != null ? gisMap.getGISNetworks() : Collections.emptyList();
   }

   /**
    * With a cell count, the width is divided by that count; with a cell width, that width is
    * returned as it is.
    */
   public static double getCellWidthValue(OMStorage storage) {
      switch(storage.getCellsDefinitionType()) {
      case NUMBER_OF_CELLS:
         return storage.getWidth() / storage.getNumberOfCells();
      case CELL_WIDTH:
         return storage.getCellWidth();
      default:
         throw new UnsupportedOperationException();
      }
   }

   /**
    * With a cell width, the count is floor(width / cellWidth × (1 + 1e-6)). Example: width 3.0 and
    * cell width 0.1 divide to 29.999999999999996, which floors to 29 without the slack and to 30
    * with it.
    */
   public static int getNumberOfCellsValue(OMStorage storage) {
      switch(storage.getCellsDefinitionType()) {
      case NUMBER_OF_CELLS:
         return storage.getNumberOfCells();
      case CELL_WIDTH:
         return (int)Math.floor(storage.getWidth() / storage.getCellWidth() * (1.0D + tolerance));
      default:
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Only the container's top-level layer elements are scanned, not the inside of groups. The
    * runtime scale, when shown, is appended last.
    */
   public static Iterable<com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement> getAnimationElementsWithScale(OMAbstractContainerElement elementParent) {
      List elements = new ArrayList(1000);
      collectVisibleElements(elements, elementParent.getAnimationLayerElements());
      if (hasRuntimeScale(elementParent)) {
         elements.add(((OMActiveObjectClass)elementParent).getScale());
      }

      return elements;
   }

   /**
    * Skips excluded elements, embedded icons, network ports without connections and presentations
    * that ModelUtilities reports invisible; the rest are added in order.
    */
   private static void collectVisibleElements(List result, Collection elements) {
      Iterator iterator = elements.iterator();

      while(true) {
         OMAbstractGraphicalElement e;
         do {
            do {
               do {
                  do {
                     if (!iterator.hasNext()) {
                        return;
                     }

                     e = (OMAbstractGraphicalElement)iterator.next();
                  } while(e.isExcludeFromBuild());
               } while(ModelUtilities.isEmbeddedIcon(e));
            } while(e instanceof OMNetworkPort && ((OMNetworkPort)e).getConnections().isEmpty());
         } while(e instanceof OMEmbeddedObjectPresentation && !ModelUtilities.isPresentationVisible((OMEmbeddedObjectPresentation)e));

         result.add(e);
      }
   }

   /**
    * A set line material wins over the color. Otherwise the color is coded under the parameter
    * name "Line Color".
    */
   public static String getLineColorCode(ILineColorable colorable) {
      return colorable instanceof ILineMaterialEnabled && ((ILineMaterialEnabled)colorable).getLineMaterial() != null ? getEngineConstant(((ILineMaterialEnabled)colorable).getLineMaterial()) : getColorCodeFor((OMAbstractModelElement)colorable, "Line Color", colorable.getLineColor());
   }

   /**
    * Applies the same rule as getLineColorCode, using the parameter name, color and material
    * passed in.
    */
   public static String getLineColorCodeWithSurface(OMAbstractModelElement e, String param, Integer lineColor, ISurfaceEnum lineMaterial) {
      return lineMaterial != null ? getEngineConstant((Enum<?>)lineMaterial) : getColorCodeFor(e, param, lineColor);
   }

   /**
    * Like getLineColorCodeWithSurface, but an unnamed color is referred to with the given suffix
    * instead of one derived from param.
    */
   public static String getLineColorCodeWithSurfaceName(OMAbstractModelElement e, String param, Integer lineColor, ISurfaceEnum lineMaterial, String colorName) {
      return lineMaterial != null ? getEngineConstant((Enum<?>)lineMaterial) : getNamedColorCode(e, param, lineColor, colorName);
   }

   /**
    * With neither a wall color nor a wall material set, the default elevator wall color is used.
    * Otherwise the call goes through getLineColorCode, which reads the element's line material and
    * line color.
    */
   public static String getWallColorCode(OMElevator element) {
      return element.getWallColor() == null && element.getWallMaterial() == null ? getColorCodeFor(element, "Wall Color", ModelDefaultValues.DEFAULT_ELEVATOR_WALL_COLOR) : getLineColorCode(element);
   }

   /**
    * The platform follows the same scheme, going through getFillColorCode when a platform color or
    * material is set.
    */
   public static String getPlatformColorCode(OMElevator element) {
      return element.getPlatformColor() == null && element.getPlatformMaterial() == null ? getColorCodeFor(element, "Platform Color", ModelDefaultValues.DEFAULT_ELEVATOR_PLATFORM_COLOR) : getFillColorCode(element);
   }

   /**
    * A fill material is written as its constant, unless the element is a polyline whose 3D fill is
    * suppressed, which gives null; a set color on such a polyline also gives null. Otherwise the
    * color is coded under "Fill Color", and a null color yields the text null.
    */
   public static String getFillColorCode(IFillableStatic e) {
      if (e instanceof IFillMaterialEnabled && ((IFillMaterialEnabled)e).getFillMaterial() != null) {
         return !isPolylineFillSuppressed(e) ? getEngineConstant(((IFillMaterialEnabled)e).getFillMaterial()) : "null";
      } else {
         return e.getFillColor() != null && isPolylineFillSuppressed(e) ? "null" : getColorCodeFor((OMAbstractModelElement)e, "Fill Color", e.getFillColor());
      }
   }

   /**
    * Fill is suppressed only for polylines that are shown in 3D and that ModelUtilities says
    * cannot be filled.
    */
   private static boolean isPolylineFillSuppressed(IFillableStatic material) {
      if (material instanceof OMPolyline) {
         OMPolyline polyline = (OMPolyline)material;
         return ModelUtilities.isShowIn3D(polyline) && !ModelUtilities.checkPolylineMayBeFilled(polyline);
      } else {
         return false;
      }
   }

   public static String getTextColorCode(ITextColorable colorable) {
      return getColorCodeFor((OMAbstractModelElement)colorable, "Text Color", colorable.getTextColor());
   }

   public static String getColorCode(IColorable paramValue) {
      return getColorCodeFor((OMAbstractModelElement)paramValue, "Color", paramValue.getColor());
   }

   /**
    * Gives null whenever getLineColorCode would not need a Color constructor: when a line material
    * is set, or when the color has a name.
    */
   public static String getUnnamedLineColorCode(ILineColorable colorable) {
      return colorable instanceof ILineMaterialEnabled && ((ILineMaterialEnabled)colorable).getLineMaterial() != null ? null : getUnnamedColorCode(((OMAbstractModelElement)colorable).getClass(), "Line Color", colorable.getLineColor());
   }

   /**
    * Gives null for a set fill material, for 3D windows, for named colors and for suppressed
    * polyline fills; otherwise the Color constructor text.
    */
   public static String getUnnamedFillColorCode(IFillableStatic e) {
      if (e instanceof IFillMaterialEnabled && ((IFillMaterialEnabled)e).getFillMaterial() != null) {
         return null;
      } else if (e instanceof OMWindow3D) {
         return null;
      } else {
         String code = getUnnamedColorCode(((OMAbstractModelElement)e).getClass(), "Fill Color", e.getFillColor());
         if (code != null && isPolylineFillSuppressed(e)) {
            code = null;
         }

         return code;
      }
   }

   public static String getUnnamedTextColorCode(ITextColorable colorable) {
      return getUnnamedColorCode(((OMAbstractModelElement)colorable).getClass(), "Text Color", colorable.getTextColor());
   }

   public static String getUnnamedColorCode(IColorable paramValue) {
      return getUnnamedColorCode(((OMAbstractModelElement)paramValue).getClass(), "Color", paramValue.getColor());
   }

   @Deprecated
   public static boolean isVoidFunction(OMFunction function) {
      // A function counts as void when its modifier says so or when it has no return type text
      // (null or blank).
      return function.getReturnModificator() != ReturnModificatorEnum.VOID && function.getReturnType() != null && function.getReturnType().trim().length() != 0 ? false : true;
   }

   /**
    * With any modifier other than VOID, the declared type text is returned unchanged, and it may
    * be null or blank.
    */
   public static String getReturnTypeName(IMethod method) {
      return method.getReturnModificator() == ReturnModificatorEnum.VOID ? "void" : method.getReturnType();
   }

   /**
    * Count statistics are integers; every other statistics type is double.
    */
   public static String getStatisticsType(OMStatisticsItem item) {
      return item.getType() == StatisticsTypeEnum.count ? "int" : "double";
   }

   /**
    * A scale under a parent ruler takes the ruler's ratio. Otherwise the explicit scale, or the
    * length divided by the model length, is divided by the unit's length in meters. Example: a
    * length of 100 over a model length of 20, in a unit of 1 meter, gives 5. An unknown scale type
    * is logged and gives 10.
    */
   public static double computeScaleRatio(OMScale scale) {
      OMScale ruler = ScaleUtilities.getParentRuler(scale);
      if (ruler != null) {
         return computeScaleRatio(ruler);
      } else {
         double lengthUnits = UnitUtilities.getLengthInMeters(scale.getLengthUnits());
         switch(scale.getScaleType()) {
         case EXPLICITLY_DEFINED:
            return scale.getScale() / lengthUnits;
         case BASED_ON_LENGTH:
            return scale.getLength() / scale.getModelLength() / lengthUnits;
         default:
            Logger.log(new UnsupportedOperationException(String.valueOf(scale.getScaleType())));
            return 10.0D;
         }
      }
   }

   /**
    * A scale counts only when it is present and included and the class's space is not GIS.
    */
   public static boolean hasScale(OMActiveObjectClass container) {
      OMScale scale = container.getScale();
      return scale != null && !scale.isExcludeFromBuild() && ModelUtilities.getSpaceType(container) != SpaceTypeEnum.GIS;
   }

   /**
    * Adds the show-at-runtime flag to the hasScale test; containers that are not classes never
    * have a runtime scale.
    */
   public static boolean hasRuntimeScale(OMAbstractContainerElement container) {
      if (container instanceof OMActiveObjectClass) {
         OMActiveObjectClass aoc = (OMActiveObjectClass)container;
         return hasScale(aoc) && aoc.getScale().isShowAtRuntime();
      } else {
         return false;
      }
   }

   /**
    * The scale's shape takes a "_Shape" suffix, so a scale named scale gives "scale_Shape"; other
    * elements keep their name.
    */
   public static String getShapeName(OMAbstractGraphicalElement element) {
      return element instanceof OMScale ? element.getName() + "_Shape" : element.getName();
   }

   /**
    * Cuts the text at the first '<', so "Map<String, Integer>" gives "Map"; text without a '<'
    * comes back unchanged.
    */
   public static String stripGenericArguments(String typeName) {
      int genericArgIndex = typeName.indexOf(60);
      return genericArgIndex >= 0 ? typeName.substring(0, genericArgIndex) : typeName;
   }

   /**
    * Without an override, the text null is written.
    */
   public static String getQueueChoicePolicyCode(OMAbstractServiceUnit unit) {
      return unit.isOverrideQueueChoicePolicy() ? getEngineConstant(unit.getQueueChoicePolicy()) : "null";
   }

   /**
    * Builds a constructor call from the slope's x and y. Depending on the slope type, these are
    * followed either by two angles converted from degrees to radians, or by the three offsets dx,
    * dy and dz.
    */
   public static String getSlopeCode(ISloped v) {
      OMSlope slope = v.getSlope();
      StringBuilder bld = new StringBuilder("new ");
      bld.append(EngineClassNames.getEngineClassSimpleName(slope));
      bld.append("( ");
      bld.append(slope.getX()).append(", ").append(slope.getY()).append(", ");
      switch(slope.getType()) {
      case angle:
         bld.append(Math.toRadians(slope.getAngleZ())).append(", ").append(Math.toRadians(slope.getAngleX()));
         break;
      case dz:
         bld.append(slope.getDX()).append(", ").append(slope.getDY()).append(", ").append(slope.getDZ());
         break;
      default:
         break;
      }

      bld.append(" )");
      return bld.toString();
   }

   /**
    * Charts that are not directly inside an agent class always move with their data; inside a
    * class, the chart's own setting applies.
    */
   public static TimeWindowsMovementTypeEnum getTimeWindowsMovement(ITimeChart chart) {
      OMAbstractModelElement chartParent = ModelUtilities.getContainer((OMAbstractModelElement)chart);
      if (!(chartParent instanceof OMActiveObjectClass)) {
         return TimeWindowsMovementTypeEnum.MOVEMENT_WITH_DATA;
      } else {
         return chart.getTimeWindowsMovementType();
      }
   }

   /**
    * Maps each embedded class to the classes that embed it, keeping first-seen order. Only
    * included classes, and objects with a resolved reference into this same model, count.
    */
   private static Map<OMActiveObjectClass, Set<OMActiveObjectClass>> buildEmbeddingMap(OMModel m) {
      Map ret = new LinkedHashMap();
      Iterator iterator = m.getActiveObjectClasses().iterator();

      while(iterator.hasNext()) {
         OMActiveObjectClass embedder = (OMActiveObjectClass)iterator.next();
         if (!embedder.isExcludeFromBuild()) {
            Iterator objectIterator = embedder.getEmbeddedObjects().iterator();

            while(objectIterator.hasNext()) {
               OMEmbeddedObject eo = (OMEmbeddedObject)objectIterator.next();
               OMClassReference ref = eo.getAocReference();
               if (!eo.isExcludeFromBuild() && ref.isResolved() && ref.getPackageElement() == m) {
                  OMActiveObjectClass embeddee = (OMActiveObjectClass)ref.getElement();
                  if (!embeddee.isExcludeFromBuild()) {
                     Set embeddingSet = (Set)ret.get(embeddee);
                     if (embeddingSet == null) {
                        embeddingSet = new LinkedHashSet();
                        ret.put(embeddee, embeddingSet);
                     }

                     embeddingSet.add(embedder);
                  }
               }
            }
         }
      }

      return ret;
   }

   /**
    * Maps every class that embeds edgeAOC, directly or through other classes, to the direct
    * embedders of edgeAOC it is reached through; a direct embedder also holds a null marker.
    * Example: if A embeds B and B embeds edgeAOC, the result is B to {null} and A to {B}; if A
    * also embeds edgeAOC directly, A maps to {null, B}. With no embedders the map is empty.
    */
   public static Map<OMActiveObjectClass, Set<OMActiveObjectClass>> getTransitiveEmbedders(OMActiveObjectClass edgeAOC) {
      Map embeddingMap = buildEmbeddingMap(edgeAOC.getModel());
      Map transitiveEmbedders = new LinkedHashMap();
      Set embedders = (Set)embeddingMap.get(edgeAOC);
      if (embedders != null) {
         Iterator iterator = embedders.iterator();

         while(iterator.hasNext()) {
            OMActiveObjectClass intermediary = (OMActiveObjectClass)iterator.next();
            Set nullSet = new LinkedHashSet();
            nullSet.add(null);
            transitiveEmbedders.put(intermediary, nullSet);
         }

         iterator = embedders.iterator();

         while(iterator.hasNext()) {
            OMActiveObjectClass intermediary = (OMActiveObjectClass)iterator.next();
            propagateEmbedders(intermediary, intermediary, embeddingMap, transitiveEmbedders);
         }

         return transitiveEmbedders;
      } else {
         return transitiveEmbedders;
      }
   }

   /**
    * Adds newEmbedder to the set of each class that embeds curEmbeddee and recurses upward, so
    * every indirect embedder records which direct embedder leads to it.
    */
   private static void propagateEmbedders(OMActiveObjectClass curEmbeddee, OMActiveObjectClass newEmbedder, Map<OMActiveObjectClass, Set<OMActiveObjectClass>> embeddingMap, Map<OMActiveObjectClass, Set<OMActiveObjectClass>> transitiveEmbedders) {
      Set embedders = embeddingMap.get(curEmbeddee);
      if (embedders != null) {
         Iterator iterator = embedders.iterator();

         while(iterator.hasNext()) {
            OMActiveObjectClass embedder = (OMActiveObjectClass)iterator.next();
            Set newEmbedders = transitiveEmbedders.get(embedder);
            if (newEmbedders == null) {
               newEmbedders = new LinkedHashSet();
               transitiveEmbedders.put(embedder, newEmbedders);
            }

            newEmbedders.add(newEmbedder);
            propagateEmbedders(embedder, newEmbedder, embeddingMap, transitiveEmbedders);
         }
      }

   }

   /**
    * Keeps one link per included target class. A second link to the same class is logged as an
    * error and replaces the first, while the class keeps its first-seen position.
    */
   public static Collection<OMContainerLink> getContainerLinkTargets(OMActiveObjectClass root) {
      Map dest2link = new LinkedHashMap();
      Iterator iterator = root.getContainerLinks().iterator();

      while(iterator.hasNext()) {
         OMContainerLink link = (OMContainerLink)iterator.next();
         if (!link.isExcludeFromBuild() && link.getAocReference().isResolved()) {
            OMActiveObjectClass dest = (OMActiveObjectClass)link.getAocReference().getElement();
            if (!dest.isExcludeFromBuild() && dest2link.put(dest, link) != null) {
               Logger.error("Double container link: %s -> %s", new Object[]{root.getName(), dest.getName()});
            }
         }
      }

      return dest2link.values();
   }

   /**
    * For a bidirectional pair, normally only one side is generated. A collection side beats a
    * single-link side; between sides of the same type, the one with the greater id wins, and equal
    * ids let both pass. One-way links and links without a peer are always generated unless
    * excluded.
    */
   public static boolean shouldGenerateAgentLink(OMAgentLink link) {
      if (link.isExcludeFromBuild()) {
         return false;
      } else if (!link.isBidirectional()) {
         return true;
      } else {
         OMAgentLink peer = link.getBidirectionalPeer();
         if (peer == null) {
            return true;
         } else if (link.getType() == AgentLinkTypeEnum.COLLECTION_OF_LINKS && peer.getType() == AgentLinkTypeEnum.SINGLE_LINK) {
            return true;
         } else if (link.getType() == AgentLinkTypeEnum.SINGLE_LINK && peer.getType() == AgentLinkTypeEnum.COLLECTION_OF_LINKS) {
            return false;
         } else {
            return link.getId() >= peer.getId();
         }
      }
   }

   /**
    * True when the link has on-receive code, or when it points to at least one resolved and
    * included statechart entry point.
    */
   public static boolean referencesEntryPoint(OMAgentLink link, CodeGeneratorBase gen) {
      if (gen.hasCode(link.getOnReceive())) {
         return true;
      } else {
         Iterator iterator = link.getStatechartRefs().iterator();

         OMItemReference ref;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            ref = (OMItemReference)iterator.next();
         } while(!ref.isResolved() || ((OMEntryPoint)ref.getElement()).isExcludeFromBuild());

         return true;
      }
   }

   /**
    * Any attractor selects the attractor-based choice. Otherwise the layout constant is used:
    * network elements use their own layout and all others use random.
    */
   public static String getAttractorChoicePolicy(OMAbstractAreaMarkup area) {
      AttractorsLayoutEnum layout = area instanceof INetworkElement ? area.getAttractorsLayout() : AttractorsLayoutEnum.random;
      return !area.getAttractors().isEmpty() ? "POSITION_CHOICE_BY_ATTRACTORS" : getEngineConstant(layout);
   }

   /**
    * When the class extends another class, its agent link is left out here and getOwnAgentLink
    * returns null; otherwise getOwnAgentLink returns that link. Excluded links are always dropped.
    */
   public static Collection<OMAgentLink> getOwnAgentLinks(OMActiveObjectClass element) {
      OMAgentLink parentLink = ModelUtilities.isAOCExtendsAOC(element) ? element.getAgentLink() : null;
      return (Collection)element.getAgentLinks().stream().filter((l) -> {
         return !l.isExcludeFromBuild() && l != parentLink;
      }).collect(Collectors.toList());
   }

   public static OMAgentLink getOwnAgentLink(OMActiveObjectClass element) {
      return ModelUtilities.isAOCExtendsAOC(element) ? null : element.getAgentLink();
   }

   /**
    * Splits parameter values by whether their parameter is a method; values whose parameter is
    * excluded are dropped.
    */
   @CodeGenMethod
   public static Collection<OMParamValue> getParamValuesByKind(OMEmbeddedObject eo, boolean forMethods) {
      return (Collection)eo.getParamValues().stream().filter((e) -> {
         return !e.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod(e.getParameter()) == forMethods;
      }).collect(Collectors.toList());
   }

   /**
    * Gives " * hour()" and the like for the listed units, ready to multiply a window length; any
    * other unit adds nothing.
    */
   public static String getTimeWindowUnitSuffix(ITimeChart chart) {
      String startSuffix;
      switch(chart.getTimeWindowUnits()) {
      case SECOND:
         startSuffix = "second()";
         break;
      case MINUTE:
         startSuffix = "minute()";
         break;
      case HOUR:
         startSuffix = "hour()";
         break;
      case DAY:
         startSuffix = "day()";
         break;
      case WEEK:
         startSuffix = "week()";
         break;
      case MONTH:
         startSuffix = "month()";
         break;
      case YEAR:
         startSuffix = "year()";
         break;
      default:
         startSuffix = null;
         break;
      }

      return startSuffix != null ? " * " + startSuffix : "";
   }

   /**
    * A link named link1 gives "_link1_commonAnimationSettings_xjal".
    */
   public static String getAnimationSettingsName(OMAgentLink link) {
      return "_" + link.getName() + "_commonAnimationSettings_xjal";
   }

   public static String getDrawModeCode(OMAbstractAnimationLayerElement element) {
      return getEngineConstant(ModelUtilities.getDrawMode(element));
   }

   public static String getParentTrackName(OMRailStopline stopLine) {
      OMAbstractModelElement parent = stopLine.getParent();
      return parent instanceof OMRailTrack ? parent.getName() : null;
   }

   /**
    * Only discrete distributions defined by options are checked. They need an options list, and
    * every option value must have an option set. An empty value list passes, and every other kind
    * of distribution is valid.
    */
   public static boolean hasValidOptions(OMCustomDistribution customDistribution) {
      if (customDistribution.getType() == CustomDistributionTypeEnum.DISCRETE && customDistribution.getDefinitionType() == CustomDistributionDefinitionTypeEnum.OPTIONS) {
         if (customDistribution.getOptionsList() == null) {
            return false;
         } else {
            Iterator iterator = customDistribution.getOptionValues().iterator();

            OMCustomDistributionOptionValue ov;
            do {
               if (!iterator.hasNext()) {
                  return true;
               }

               ov = (OMCustomDistributionOptionValue)iterator.next();
            } while(ov.getOption() != null);

            return false;
         }
      } else {
         return true;
      }
   }

   public static String getDiscreteOrDoubleType(OMCustomDistribution d) {
      return d.getType() == CustomDistributionTypeEnum.DISCRETE && d.getDefinitionType() == CustomDistributionDefinitionTypeEnum.OPTIONS ? d.getOptionsList().getName() : "double";
   }

   /**
    * Continuous distributions with integer values give int. Discrete ones defined by options use
    * the options list's name as their type. Everything else is double.
    */
   public static String getValueType(OMCustomDistribution d) {
      if (d.getType() == CustomDistributionTypeEnum.CONTINUOUS && d.isIntegerValues()) {
         return "int";
      } else {
         return d.getType() == CustomDistributionTypeEnum.DISCRETE && d.getDefinitionType() == CustomDistributionDefinitionTypeEnum.OPTIONS ? d.getOptionsList().getName() : "double";
      }
   }

   /**
    * Line-type paths use the line width as it stands; any other path type converts its width to
    * meters.
    */
   public static double getPathWidth(OMPath p) {
      switch(p.getPathType()) {
      case dashedLine:
      case line:
         return p.getLineWidth();
      default:
         IUnitValue value = p.getWidth();
         double widthNumeric = (Double)value.getValue();
         LengthUnits widthUnit = (LengthUnits)value.getUnit();
         return UnitUtilities.convertTo(widthUnit, widthNumeric, LengthUnits.METER);
      }
   }

   /**
    * Each included element goes on its own line, after SEPARATOR and six spaces, with commas
    * between elements. The list opens either a new array or a concatenateArrays call on the super
    * method's result. Example: with no super call, type Shape and elements a and b, the text is
    * "new Shape[] { " + SEPARATOR + "      a," + SEPARATOR + "      b }".
    */
   public static void appendArrayInitializer(Appendable out, String type, String superMethod, boolean defineMethodInSuper, Collection<? extends OMAbstractAnimationLayerElement> elements) {
      try {
         out.append(defineMethodInSuper ? "concatenateArrays( super." + superMethod + "(), " : "new " + type + "[] { ");
         boolean first = true;

         for (OMAbstractModelElement elem : elements) {
            if (!elem.isExcludeFromBuild()) {
               if (!first) {
                  out.append(',');
               }

               out.append(SEPARATOR).append("      ").append(elem.getName());
               first = false;
            }
         }

         out.append(defineMethodInSuper ? " )" : " }");
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /**
    * Elements for which the OMClassFilter built from subtypeFilter tests true are rejected, and
    * this test is combined with predicate. With neither a filter nor a predicate, every element is
    * accepted.
    */
   public static void appendElementNames(Appendable out, IContainer container, boolean recursive, boolean first, boolean last, Predicate<OMAbstractModelElement> predicate, Class<? extends OMAbstractModelElement>... subtypeFilter) {
      if (subtypeFilter != null && subtypeFilter.length != 0) {
         OMClassFilter filter = new OMClassFilter((Class[])subtypeFilter);
         Predicate<OMAbstractModelElement> typeFilter = (t) -> !filter.test(t.getClass());
         if (predicate != null) {
            predicate = typeFilter.and(predicate);
         } else {
            predicate = typeFilter;
         }
      }

      if (predicate == null) {
         predicate = (e) -> {
            return true;
         };
      }

      appendElementNamesRecursive(out, container, recursive, first, last, predicate);
   }

   /**
    * Writes ", " before a name when this call has already written a name or when first is set, and
    * writes a trailing ", " when last is set and something was written. A matching container's
    * descendants follow it directly with first set, so a group g holding a and b, followed by c,
    * gives "g, a, b, c". Excluded elements, and the descendants of rejected ones, are skipped.
    */
   private static void appendElementNamesRecursive(Appendable out, IContainer container, boolean recursive, boolean first, boolean last, Predicate<OMAbstractModelElement> predicate) {
      try {
         boolean separatorNeeded = false;
         Iterator iterator = container.getChildren().iterator();

         while(true) {
            while(true) {
               OMAbstractModelElement element;
               do {
                  if (!iterator.hasNext()) {
                     if (last && separatorNeeded) {
                        out.append(", ");
                     }

                     return;
                  }

                  element = (OMAbstractModelElement)iterator.next();
               } while(element.isExcludeFromBuild());

               if (predicate.test(element)) {
                  if (separatorNeeded || first) {
                     out.append(", ");
                  }

                  out.append(element.getName());
                  separatorNeeded = true;
                  if (recursive && element instanceof IContainer) {
                     appendElementNamesRecursive(out, (IContainer)element, recursive, true, false, predicate);
                  }
               }
            }
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /**
    * Appends the included names with ", " between them, preceded by ", " when separatorNeeded is
    * set and followed by one when suffixNeeded is set. With nothing included, out is cut back to
    * its starting length, leading separator included. Example: out "x", elements a and b,
    * separator on and suffix off give "x, a, b".
    */
   public static void appendNamesTo(StringBuffer out, Iterable<?> elements, boolean separatorNeeded, boolean suffixNeeded) {
      int startLength = out.length();
      if (separatorNeeded) {
         out.append(", ");
      }

      boolean notEmpty = false;
      Iterator iterator = elements.iterator();

      while(iterator.hasNext()) {
         OMAbstractModelElement element = (OMAbstractModelElement)iterator.next();
         if (!isElementExcluded(element)) {
            out.append(element.getName()).append(", ");
            notEmpty = true;
         }
      }

      if (!notEmpty) {
         out.setLength(startLength);
      } else if (!suffixNeeded) {
         out.setLength(out.length() - 2);
      }

   }

   /**
    * Only timeout-triggered events are accepted; any other trigger type raises an AssertionError.
    * The event name serves both as the generated name and as the description.
    */
   private static RecurringEventInfo createTimeoutEvent(OMEvent event) {
      if (event.getTriggerType() != EventTriggerTypeEnum.timeout) {
         throw new AssertionError(event.getTriggerType());
      } else {
         return new RecurringEventInfo(event, event.getName(), false, event.getName(), event.getMode(), event.getTimeout(), event.getTimeoutEventProperties(), false);
      }
   }

   /**
    * Auto-update events are cyclic and take their timing from the element's update properties; the
    * name follows the pattern _<name>_autoUpdateEvent_xjal.
    */
   private static RecurringEventInfo createAutoUpdateEvent(IDataUpdatingElement el) {
      return new RecurringEventInfo((OMAbstractModelElement)el, "_" + el.getName() + "_autoUpdateEvent_xjal", true, el.getName() + " auto update event", EventTimeoutModeEnum.cyclic, null, el.getUpdateTimeProperties(), false);
   }

   /**
    * Output update events fire once, with timing read from the output through
    * OutputRecurrenceProperties.
    */
   private static RecurringEventInfo createOutputUpdateEvent(OMOutput output) {
      return new RecurringEventInfo(output, "_" + output.getName() + "_updateEvent_xjal", true, output.getName() + " update event", EventTimeoutModeEnum.occuresOnce, null, new OutputRecurrenceProperties(output), true);
   }

   private static RecurringEventInfo createDatasetsUpdateEvent(OMActiveObjectClass aoc) {
      return new RecurringEventInfo(aoc, "_autoCreatedDS_xjal", true, "Auto-created DataSets auto update event", EventTimeoutModeEnum.cyclic, null, aoc.getDatasetsUpdateTimeProperties(), false);
   }

   /**
    * Schedule action events fire once, with timing supplied by ScheduleRecurrenceProperties.
    */
   private static RecurringEventInfo createScheduleActionEvent(OMSchedule s) {
      return new RecurringEventInfo(s, "_" + s.getName() + "_Action_xjal", true, s.getName() + " action", EventTimeoutModeEnum.occuresOnce, null, new ScheduleRecurrenceProperties(s), true);
   }

   /**
    * Builds the list in a fixed order: timeout events, then auto-update events of data elements,
    * then the auto-created dataset event when requested, then schedules that have action code, and
    * finally outputs.
    */
   public static List<RecurringEventInfo> getEventDescriptors(OMActiveObjectClass aoc, Collection<IDataUpdatingElement> autoUpdDataElements, boolean hasAutoCreatedDatasets, CodeGeneratorBase gen) {
      List ret = new ArrayList();
      Iterator iterator = aoc.getEvents().iterator();

      while(iterator.hasNext()) {
         OMEvent event = (OMEvent)iterator.next();
         if (!event.isExcludeFromBuild() && event.getTriggerType() == EventTriggerTypeEnum.timeout) {
            ret.add(createTimeoutEvent(event));
         }
      }

      iterator = autoUpdDataElements.iterator();

      while(iterator.hasNext()) {
         ret.add(createAutoUpdateEvent((IDataUpdatingElement)iterator.next()));
      }

      if (hasAutoCreatedDatasets) {
         ret.add(createDatasetsUpdateEvent(aoc));
      }

      iterator = aoc.getSchedules().iterator();

      while(iterator.hasNext()) {
         OMSchedule s = (OMSchedule)iterator.next();
         if (!s.isExcludeFromBuild() && gen.hasCodeValue(s.getAction())) {
            ret.add(createScheduleActionEvent(s));
         }
      }

      iterator = aoc.getOutputs().iterator();

      while(iterator.hasNext()) {
         OMOutput out = (OMOutput)iterator.next();
         if (out.isExcludeFromBuild()) {
            continue;
         }

         // Outputs computed at model time need non-empty time code, outputs computed at a calendar
         // date always qualify, and every other computation moment is skipped.
         switch(out.getComputationMoment()) {
         case AT_MODEL_TIME:
            if (gen.isEmptyValue(out.getComputationTimeCode())) {
               continue;
            }
            break;
         case AT_CALENDAR_DATE:
            break;
         default:
            continue;
         }

         ret.add(createOutputUpdateEvent(out));
      }

      return ret;
   }

   /**
    * A custom provider's code is used verbatim. Otherwise a route-not-found call is appended to
    * the generated provider only when it should show the error dialog and is not the straight-line
    * provider.
    */
   public static String getRouteProviderCode(IRouteProvider routeProvider) {
      OMRouteProviderProperties properties = routeProvider.getRouteProviderProperties();
      if (properties.isCustomRouteProvider()) {
         return properties.getCustomRouteProviderCode();
      } else {
         String code = createRouteProviderCode(routeProvider);
         if (properties.getRouteNotFound() == RouteNotFoundEnum.SHOW_ERROR_DIALOG && properties.getRouteProviderType() != RouteProviderTypeEnum.STRAIGHT) {
            code = code + ".setRouteNotFoundBehavior(" + getEngineConstant(properties.getRouteNotFound()) + ")";
         }

         return code;
      }
   }

   /**
    * The web-service and file-based providers become constructor calls with routing, transport or
    * algorithm constants and the GIS precision; the file name goes through
    * prepareUserTextForCodegen. The straight type is a fixed constant, and an unknown type throws
    * IncompatibleClassChangeError.
    */
   private static String createRouteProviderCode(IRouteProvider routeProvider) {
      OMRouteProviderProperties properties = routeProvider.getRouteProviderProperties();
      int precision = getRouteProviderPrecision(routeProvider);
      switch(properties.getRouteProviderType()) {
      case WEB_SERVICE:
         return String.format("new MireMexOnlineRouteProvider(%s, %s, %s)", getEngineConstant(properties.getRoutingMethod()), getEngineConstant(properties.getTransportType()), precision);
      case FILE_BASED:
         return String.format("new GraphHopperRouteProvider(\"%s\", \"%s\", %s, %s)", ModelUtilities.prepareUserTextForCodegen(properties.getRouteGraphFileName()), getEngineConstant(properties.getPathfindingAlgorithm()), getEngineConstant(properties.getRoutingMethod()), precision);
      case STRAIGHT:
         return "ShapeGISMap.STRAIGHT";
      default:
         throw new IncompatibleClassChangeError();
      }
   }

   /**
    * GIS maps use their generalization precision, a standalone route provider uses 0, and any
    * other kind throws.
    */
   private static int getRouteProviderPrecision(IRouteProvider routeProvider) {
      if (routeProvider instanceof OMGISMap) {
         return getGISPrecision((OMGISMap)routeProvider);
      } else if (routeProvider instanceof OMRouteProvider) {
         return 0;
      } else {
         throw new UnsupportedOperationException("Unsupported route provider: " + routeProvider);
      }
   }

   /**
    * Returns five collections in a fixed order, each paired with the accessor name and engine type
    * to generate: networks (plain and GIS joined), levels, railyards, road networks and conveyor
    * networks. Ignored elements are filtered out, and containers that are not classes give an
    * empty list.
    */
   public static List<MarkupCollection<?>> getNetworkReferences(OMAbstractContainerElement container) {
      if (!(container instanceof OMActiveObjectClass)) {
         return Collections.emptyList();
      } else {
         List ret = new ArrayList();
         OMActiveObjectClass aoc = (OMActiveObjectClass)container;
         ret.add(new MarkupCollection(ModelUtilities.filterIgnored(JointCollection.join(new Collection[]{aoc.getNetworks(), getGISNetworks(aoc)})), "getNetworks", "INetwork"));
         ret.add(new MarkupCollection(ModelUtilities.filterIgnored(aoc.getLevels()), "getLevels", EngineClassNames.getExactEngineClassName(Level.class)));
         ret.add(new MarkupCollection(ModelUtilities.filterIgnored(aoc.getRailyards()), "getRailwayNetworks", EngineClassNames.getExactEngineClassName(Railyard.class)));
         ret.add(new MarkupCollection(ModelUtilities.filterIgnored(aoc.getRoadNetworks()), "getRoadNetworks", EngineClassNames.getExactEngineClassName(RoadNetwork.class)));
         ret.add(new MarkupCollection(ModelUtilities.filterIgnored(aoc.getConveyorNetworks()), "getConveyorNetworks", EngineClassNames.getExactEngineClassName(ConveyorNetwork.class)));
         return ret;
      }
   }

   /**
    * The cheaper per-element tests run first and short-circuit. The per-class engine check then
    * runs once per element class, and its result is cached.
    */
   public static boolean isRuntimeRenderable(OMAbstractAnimationLayerElement element) {
      return ModelUtilities.isNotIgnored(element) && !ModelUtilities.isEmbeddedIcon(element) && isVisibleInPresentation((OMAbstractModelElement)element) && layerElementVisibilityCache.computeIfAbsent(element.getClass(), ModelCodegenUtils::isLevelElementClass);
   }

   /**
    * True when any engine class that the element class may map to is a LevelElement in the engine.
    */
   private static boolean isLevelElementClass(Class<? extends OMAbstractAnimationLayerElement> cls) {
      return EngineClassNames.getPossibleEngineClasses(cls).stream().anyMatch((clsName) -> {
         return CodegenAccess.engineAccess.isClassInstanceOf(clsName, "com.miremex.engine.markup.LevelElement");
      });
   }

   public static double computeGisArea(double[] points) {
      return BasicGISUtils.getGISRegionArea(points);
   }

   public static boolean isDatabaseUsed(OMModel m) {
      return CodegenAccess.databaseAccess.isDatabaseUsed(m);
   }

   public static String getGenericTypeNames(List<OMGenericParameter> params) {
      StringBuilder sb = new StringBuilder();
      Iterator iterator = params.iterator();

      while(iterator.hasNext()) {
         OMGenericParameter param = (OMGenericParameter)iterator.next();
         sb.append(ModelUtilities.getGenericTypeName(param));
         if (iterator.hasNext()) {
            sb.append(", ");
         }
      }

      return sb.toString();
   }

   public static String joinGenericValues(List<OMGenericParameter> params) {
      return StringUtilities.join(params, (p) -> {
         return p.getValue().getCode();
      }, ", ");
   }

   public static boolean isGenericClass(OMActiveObjectClass aoc) {
      return aoc.isGeneric();
   }

   /**
    * points holds coordinate pairs in a flat array. segmentBreaks receives the indices of the
    * original points that simplification keeps. Descriptor k joins simplified points k and k+1,
    * and its length is the sum of GIS distances along the original points between breaks k and
    * k+1. Example: breaks 0, 3 and 5 give two descriptors, the first measured over original
    * segments 0-1, 1-2 and 2-3.
    */
   public static GISMarkupSegmentDescriptor[] getGISSegmentDescriptors(double[] points, int precision) {
      List segmentBreaks = new ArrayList();
      double[] simplifiedPoints = simplifyPointList(points, precision, segmentBreaks);
      int nbrBreaks = segmentBreaks.size();
      GISMarkupSegmentDescriptor[] segmentDescriptors = new GISMarkupSegmentDescriptor[nbrBreaks - 1];

      for(int i = 1; i < nbrBreaks; ++i) {
         int segStart = (Integer)segmentBreaks.get(i - 1);
         int segEnd = (Integer)segmentBreaks.get(i);
         double len = 0.0D;

         for(int j = segStart; j < segEnd; ++j) {
            len += BasicGISUtils.getDistanceGIS(points[j * 2], points[j * 2 + 1], points[j * 2 + 2], points[j * 2 + 3]);
         }

         segmentDescriptors[i - 1] = new GISMarkupSegmentLineDescriptor(simplifiedPoints[(i - 1) * 2], simplifiedPoints[(i - 1) * 2 + 1], simplifiedPoints[i * 2], simplifiedPoints[i * 2 + 1], len);
      }

      return segmentDescriptors;
   }

   /**
    * Simplifies a copy, so the caller's array is left unchanged.
    */
   public static double[] simplifyPointList(double[] points, int precision, List<Integer> segmentBreaks) {
      return GISGeneralizationUtils.getSimplifiedPointList(Arrays.copyOf(points, points.length), precision, segmentBreaks);
   }

   /**
    * Writes the length in meters as a number. If a NumberFormatException is thrown, it writes code
    * that converts at run time instead, in the form <unit constant>.convertTo( value, METER ).
    */
   public static String getLengthValueCode(IUnitValue<Double, LengthUnits> lengthParameter) {
      try {
         double value = (Double)lengthParameter.getValue();
         return String.valueOf(UnitUtilities.convertTo((LengthUnits)lengthParameter.getUnit(), value, LengthUnits.METER));
      } catch (NumberFormatException e) {
         return EngineConstantEnums.getEngineConstant((Enum)lengthParameter.getUnit()) + ".convertTo( " + lengthParameter.getValue() + ", METER )";
      }
   }

   public static String convertLengthToMeters(double length, LengthUnits units) {
      return String.valueOf(UnitUtilities.convertTo(units, length, LengthUnits.METER));
   }

   /**
    * Each database type becomes a call to the matching DatabaseDescriptorFactory method, with the
    * user-entered fields placed inside string literals after prepareUserTextForCodegen. A file
    * database resolves its file at run time through Utilities.findExistingFile. An unknown type
    * throws an IllegalStateException.
    */
   public static String getDatabaseDescriptorCode(OMDatabase db) {
      switch(db.getDatabaseType()) {
      case EXCEL_ACCESS:
         return "DatabaseDescriptorFactory.createFileDescriptor( Utilities.findExistingFile(\"" + ModelUtilities.prepareUserTextForCodegen(db.getFileName()) + "\"), null, \"" + ModelUtilities.prepareUserTextForCodegen(db.getPassword()) + "\")";
      case MS_SQL_SERVER:
         return "DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.MSSQL,\"" + ModelUtilities.prepareUserTextForCodegen(db.getHost()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getDatabaseName()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getLogin()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getPassword()) + "\")";
      case POSTGRESQL:
         return "DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.POSTGRESQL,\"" + ModelUtilities.prepareUserTextForCodegen(db.getHost()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getDatabaseName()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getLogin()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getPassword()) + "\")";
      case ORACLE:
         return "DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.ORACLE,\"" + ModelUtilities.prepareUserTextForCodegen(db.getHost()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getDatabaseName()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getLogin()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getPassword()) + "\")";
      case MARIADB:
         return "DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.MARIADB,\"" + ModelUtilities.prepareUserTextForCodegen(db.getHost()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getDatabaseName()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getLogin()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getPassword()) + "\")";
      case OTHER:
         return "DatabaseDescriptorFactory.createCustomDescriptor(\"" + ModelUtilities.prepareUserTextForCodegen(db.getJdbcDriverClassName()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getConnectionURL()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getLogin()) + "\", \"" + ModelUtilities.prepareUserTextForCodegen(db.getPassword()) + "\")";
      default:
         throw new IllegalStateException();
      }
   }

   /**
    * Source and target must be roads, and the parent must be a road junction. The copy joins the
    * same roads and lanes and takes the original's curve. Each three-point segment then gets a z
    * relative to the source end: 0 for the first segment, the full rise for the last and half of
    * it for those between. Example: ends at heights 2 and 8 with three segments give z 2 on the
    * connector and 0, 3 and 6 on the segments. A single segment takes the full rise.
    */
   public static OMLaneConnector createElevatedLaneConnector(OMLaneConnector connector) {
      OMRoad sourceRoad = (OMRoad)connector.getSource();
      OMRoad targetRoad = (OMRoad)connector.getTarget();
      RoadJunction parent = (RoadJunction)connector.getParent();
      RoadEnd source = new RoadEnd(sourceRoad, parent);
      RoadEnd target = new RoadEnd(targetRoad, parent);
      OMLaneConnector connectorCopy = RoadUtilities.createLaneConnector(parent, source, target, connector.getSourceLane(), connector.getTargetLane());
      copyLaneConnectorGeometry(connector, connectorCopy);
      OMPointList pointList = connectorCopy.getPointList();
      GPointList3D newPoints = new GPointList3D();
      double z0 = source.getZ();
      double dz = target.getZ() - z0;
      int segCount = pointList.size() / 3;
      GPrecisionPoint pt = new GPrecisionPoint();

      for(int i = 0; i < segCount; ++i) {
         double newZ;
         if (i == segCount - 1) {
            newZ = dz;
         } else if (i == 0) {
            newZ = 0.0D;
         } else {
            newZ = dz / 2.0D;
         }

         for(int j = 0; j < 3; ++j) {
            pointList.get(pt, 3 * i + j);
            newPoints.add(new GVector3DImpl(pt.preciseX(), pt.preciseY(), newZ));
         }
      }

      connectorCopy.setZ(z0);
      connectorCopy.setPointList((OMPointList)newPoints);
      return connectorCopy;
   }

   /**
    * Brings both point lists into one frame using their transforms. It then overwrites points 0
    * and 2, and the points at size-3 and size-2, of the source copy with the target's, so the
    * curve keeps the source's middle but takes the target's ends. The result becomes target's
    * point list, and target moves to the first point.
    */
   private static void copyLaneConnectorGeometry(OMLaneConnector source, OMLaneConnector target) {
      OMPointList sourcePoints = source.getPointList().getCopy();
      OMPointList targetPoints = target.getPointList().getCopy();
      PointListTransforms.apply(targetPoints, PointListTransforms.getTransform(target));
      PointListTransforms.apply(sourcePoints, PointListTransforms.getTransform(source));
      sourcePoints.setPoint(targetPoints.get(0), 0);
      sourcePoints.setPoint(targetPoints.get(2), 2);
      sourcePoints.setPoint(targetPoints.get(targetPoints.size() - 3), sourcePoints.size() - 3);
      sourcePoints.setPoint(targetPoints.get(targetPoints.size() - 2), sourcePoints.size() - 2);
      OMPoint sourceStart = sourcePoints.get(0);
      GPointList list = CurveConverter.toPointList(sourcePoints);
      target.setX(sourceStart.preciseX());
      target.setY(sourceStart.preciseY());
      target.setPointList((OMPointList)list);
   }

   /**
    * Incoming paths and conveyors pair their name with END, and outgoing ones pair it with BEGIN.
    * Incoming pairs come first, and excluded connections are dropped.
    */
   public static List<Pair<String, String>> getConnectionPairs(IConnectable source) {
      return (List)Stream.concat(source.getIncomingConnections().stream().filter((conn) -> {
         return (conn instanceof OMPath || conn instanceof OMConveyor) && !((OMAbstractModelElement)conn).isExcludeFromBuild();
      }).map((connection) -> {
         return new Pair(((OMAbstractModelElement)connection).getName(), "END");
      }), source.getOutgoingConnections().stream().filter((conn) -> {
         return (conn instanceof OMPath || conn instanceof OMConveyor) && !((OMAbstractModelElement)conn).isExcludeFromBuild();
      }).map((connection) -> {
         return new Pair(((OMAbstractModelElement)connection).getName(), "BEGIN");
      })).collect(Collectors.toList());
   }

   /**
    * Only a junction directly inside a road network can show lane connectors, and then the
    * network's setting decides.
    */
   public static boolean shouldShowLaneConnectors(OMRoadJunction junction) {
      return junction.getParent() instanceof OMRoadNetwork ? ((OMRoadNetwork)junction.getParent()).isShowLaneConnectors() : false;
   }

   /**
    * Each condition is cloned, so the new query value shares no condition object with the table
    * query.
    */
   public static OMDatabaseQueryCodeValue createSelectQueryCodeValue(OMDatabaseTableQuery tq) {
      DatabaseQueryCodeValue ret = new DatabaseQueryCodeValue();
      ret.setTableReference(tq.getTableReference());
      tq.getConditions().forEach((c) -> {
         ret.addCondition((OMDatabaseQueryCondition)CloneSupport.clone(c));
      });
      ret.setType(QueryType.SELECT_RECORDS);
      return ret;
   }

   /**
    * Replaces every character that cannot be part of a Java identifier with '_', so "a-b c" gives
    * "a_b_c". A string that needs no change is returned as the same instance.
    */
   public static String sanitizeIdentifier(String str) {
      StringBuilder result = new StringBuilder(str);
      boolean changed = false;

      for(int i = 0; i < result.length(); ++i) {
         if (!Character.isJavaIdentifierPart(result.charAt(i))) {
            result.setCharAt(i, '_');
            changed = true;
         }
      }

      return changed ? result.toString() : str;
   }

   /**
    * A null unit, or a unit type that has no standard unit, throws a NullPointerException with a
    * message. Any time unit gives SECOND.
    */
   public static IUnitEnum getStandardUnit(IUnitEnum currUnit) {
      return Objects.requireNonNull(standardUnits.get(Objects.requireNonNull(currUnit, "unit is null").getType()), "no standard unit for " + currUnit);
   }

   /**
    * Looks up the rack function for the type and applies it to the storage.
    */
   public static String getRackCode(StorageTypeEnum type, OMStorage s) {
      return (String)((Function)palletRackCodes.get(type)).apply(s);
   }

   public static String getEngineConstant(Enum<?> v) {
      return EngineConstantEnums.getEngineConstant(v);
   }

   /** @return the engine's class of the units of that kind, e.g. SpeedUnits for VELOCITY */
   public static String getUnitTypeName(UnitType type) {
      return EngineConstantEnums.getEngineConstant(type);
   }

   public static String getEngineUnitConstant(IUnitEnum v) {
      return EngineConstantEnums.getEngineConstant((Enum)v);
   }

   public static float getObject3DScaleFloat(OMObject3D elem) {
      return (float)ScaleUtilities.getObject3DScale(elem);
   }

   /**
    * Keeps the parameter values whose generated code text refers to the destination parameter's
    * name, as ConnectionsManager.hasTextReference judges it; values without code are skipped. The
    * result is read-only.
    */
   public static Collection<OMParamValue> getParamValuesReferencing(OMEmbeddedObject embeddedObject, OMParameter destParam) {
      return Collections.unmodifiableCollection((Collection)embeddedObject.getParamValues().stream().filter((pv) -> {
         return pv.getValue() != null && ConnectionsManager.hasTextReference(CodeValueGenerator.getCode(pv.getValue()), destParam.getName());
      }).collect(Collectors.toList()));
   }

   /**
    * A null color gives the text null for generated code. Otherwise the color is matched only as
    * an exact int, so a value that differs in any bit has no name and gives null.
    */
   public static final String getColorName(Class<? extends OMAbstractModelElement> cl, String param, Integer color) {
      if (color == null) {
         return "null";
      } else {
         switch(color) {
         case -2139062129:
            return "defaultElevatorWallsColor";
         case -16777216:
            return "black";
         case -16777088:
            return "navy";
         case -16777077:
            return "darkBlue";
         case -16777011:
            return "mediumBlue";
         case -16776961:
            return "blue";
         case -16751616:
            return "darkGreen";
         case -16744448:
            return "green";
         case -16744320:
            return "teal";
         case -16741493:
            return "darkCyan";
         case -16728065:
            return "deepSkyBlue";
         case -16724271:
            return "darkTurquoise";
         case -16713062:
            return "mediumSpringGreen";
         case -16711936:
            return "lime";
         case -16711809:
            return "springGreen";
         case -16711681:
            return "cyan";
         case -15132304:
            return "midnightBlue";
         case -14774017:
            return "dodgerBlue";
         case -14634326:
            return "lightSeaGreen";
         case -14513374:
            return "forestGreen";
         case -13726889:
            return "seaGreen";
         case -13676721:
            return "darkSlateGray";
         case -13447886:
            return "limeGreen";
         case -12799119:
            return "mediumSeaGreen";
         case -12566464:
            return "darkGray";
         case -12525360:
            return "turquoise";
         case -12490271:
            return "royalBlue";
         case -12156236:
            return "steelBlue";
         case -12042869:
            return "darkSlateBlue";
         case -12004916:
            return "mediumTurquoise";
         case -11861886:
            return "indigo";
         case -11179217:
            return "darkOliveGreen";
         case -10510688:
            return "cadetBlue";
         case -10185235:
            return "cornflowerBlue";
         case -10039894:
            return "mediumAquaMarine";
         case -9868951:
            return "dimGray";
         case -9807155:
            return "slateBlue";
         case -9728477:
            return "oliveDrab";
         case -9404272:
            return "slateGray";
         case -8943463:
            return "lightSlateGray";
         case -8689426:
            return "mediumSlateBlue";
         case -8586240:
            return "lawnGreen";
         case -8388864:
            return "chartreuse";
         case -8388652:
            return "aquamarine";
         case -8388608:
            return "maroon";
         case -8388480:
            return "purple";
         case -8355840:
            return "olive";
         case -8355712:
            return "gray";
         case -8097537:
            return "lightSlateBlue";
         case -7876885:
            return "skyBlue";
         case -7876870:
            return "lightSkyBlue";
         case -7722014:
            return "blueViolet";
         case -7667712:
            return "darkRed";
         case -7667573:
            return "darkMagenta";
         case -7650029:
            return "saddleBrown";
         case -7357297:
            return "darkSeaGreen";
         case -7278960:
            return "lightGreen";
         case -7114536:
            return "mediumPurple";
         case -7077677:
            return "darkViolet";
         case -6751336:
            return "paleGreen";
         case -6737204:
            return "darkOrchid";
         case -6632142:
            return "yellowGreen";
         case -6270419:
            return "sienna";
         case -5952982:
            return "brown";
         case -5383962:
            return "lightBlue";
         case -5374161:
            return "greenYellow";
         case -5247250:
            return "paleTurquoise";
         case -5192482:
            return "lightSteelBlue";
         case -5185306:
            return "powderBlue";
         case -5103070:
            return "fireBrick";
         case -4684277:
            return "darkGoldenRod";
         case -4660484:
            return "uranianBlue";
         case -4565549:
            return "mediumOrchid";
         case -4419697:
            return "rosyBrown";
         case -4343957:
            return "darkKhaki";
         case -4144960:
            return "silver";
         case -3730043:
            return "mediumVioletRed";
         case -3539511:
            return "teaGreen";
         case -3318692:
            return "indianRed";
         case -3308225:
            return "peru";
         case -3137392:
            return "violetRed";
         case -3042699:
            return "feldspar";
         case -2987746:
            return "chocolate";
         case -2968436:
            return "tan";
         case -2894893:
            return "lightGrey";
         case -2592621:
            return "paleVioletRed";
         case -2572328:
            return "thistle";
         case -2461482:
            return "orchid";
         case -2448096:
            return "goldenRod";
         case -2354116:
            return "crimson";
         case -2302756:
            return "gainsboro";
         case -2252579:
            return "plum";
         case -2180985:
            return "burlyWood";
         case -2031617:
            return "lightCyan";
         case -1644806:
            return "lavender";
         case -1468806:
            return "darkSalmon";
         case -1444098:
            return "aliceBlue";
         case -1146130:
            return "violet";
         case -1120086:
            return "paleGoldenRod";
         case -1015680:
            return "lightCoral";
         case -989556:
            return "khaki";
         case -983056:
            return "honeyDew";
         case -983041:
            return "azure";
         case -744352:
            return "sandyBrown";
         case -663885:
            return "wheat";
         case -657956:
            return "beige";
         case -657931:
            return "whiteSmoke";
         case -655366:
            return "mintCream";
         case -460545:
            return "ghostWhite";
         case -360334:
            return "salmon";
         case -332841:
            return "antiqueWhite";
         case -331546:
            return "linen";
         case -329006:
            return "lightGoldenRodYellow";
         case -133658:
            return "oldLace";
         case -65536:
            return "red";
         case -65281:
            return "magenta";
         case -60269:
            return "deepPink";
         case -47872:
            return "orangeRed";
         case -40121:
            return "tomato";
         case -38476:
            return "hotPink";
         case -32944:
            return "coral";
         case -29696:
            return "darkOrange";
         case -24454:
            return "lightSalmon";
         case -23296:
            return "orange";
         case -18751:
            return "lightPink";
         case -16181:
            return "pink";
         case -10496:
            return "gold";
         case -9543:
            return "peachPuff";
         case -8531:
            return "navajoWhite";
         case -6987:
            return "moccasin";
         case -6972:
            return "bisque";
         case -6943:
            return "mistyRose";
         case -5171:
            return "blanchedAlmond";
         case -4139:
            return "papayaWhip";
         case -3851:
            return "lavenderBlush";
         case -2578:
            return "seaShell";
         case -1828:
            return "cornsilk";
         case -1331:
            return "lemonChiffon";
         case -1296:
            return "floralWhite";
         case -1286:
            return "snow";
         case -256:
            return "yellow";
         case -32:
            return "lightYellow";
         case -16:
            return "ivory";
         case -1:
            return "white";
         case 2144175423:
            return "defaultGisFillColor";
         default:
            return null;
         }
      }
   }

   /**
    * Joins the expression, operator symbol and bound with single spaces, so x + y, LESS_OR_EQUAL
    * and 10 give "x + y <= 10".
    */
   public static String getConstraintText(OMConstraint constraint) {
      return constraint.getExpression() + ' ' + (String)constraintOperatorSymbols.get(constraint.getType()) + ' ' + constraint.getBound();
   }

   /**
    * @return the names an optimization experiment gives its optimizer's variables (see
    *         getUniqueParameterNames), in the parameters' order
    */
   public static List<String> getVariableNames(Map<? extends OMParameter, String> displayNames) {
      // Returns a new list in the map's iteration order; for the LinkedHashMap built by
      // getUniqueParameterNames, that is name order.
      return new ArrayList<>(displayNames.values());
   }

   /**
    * @return a constraint's text (see getConstraintText) as the content of a Java string literal
    *         for the optimizer's text constraint, which reads the variables by the given names
    */
   public static String formatConstraint(String constraint, List<String> variableNames) {
      return ModelUtilities.prepareUserTextForCodegen(constraint);
   }

   /**
    * Picks the query that matches the definition type. A type without a query, or a missing query,
    * gives the empty string, not null.
    */
   public static String getDistributionQueryText(OMCustomDistribution customDis) {
      OMDatabaseTableQuery query = null;
      switch(customDis.getDefinitionType()) {
      case FREQUENCY_TABLE:
         query = customDis.getFrequencyQuery();
         break;
      case OBSERVED_SAMPLES:
         query = customDis.getSampleQuery();
         break;
      case RANGES:
         query = customDis.getRangesQuery();
         break;
      case OPTIONS:
         query = customDis.getOptionQuery();
         break;
      default:
         break;
      }

      return query == null ? "" : generateQueryText(query);
   }

   /**
    * Writes the internal query text as a string literal, followed by the code of each working
    * condition's value, each after a comma. Two conditions with values a and b give "<text>",a,b.
    */
   public static String generateQueryText(OMDatabaseTableQuery query) {
      StringBuilder bld = new StringBuilder();
      bld.append("\"");
      bld.append(CodegenAccess.databaseAccess.generateInternalQueryText(query));
      bld.append("\"");
      Iterator iterator = ModelUtilities.getWorkingConditions(query.getConditions()).iterator();

      while(iterator.hasNext()) {
         OMDatabaseQueryCondition cond = (OMDatabaseQueryCondition)iterator.next();
         bld.append(",");
         bld.append(cond.getValue().getCode());
      }

      return bld.toString();
   }

   public static String getTableCreationSql(OMAbstractDatabaseTable<?> table) {
      return CodegenAccess.databaseAccess.getSqlForTableCreation(table);
   }

   /**
    * Map-scale generalization derives the precision from the map's scale; otherwise the absolute
    * precision set on the map is used.
    */
   public static int getGISPrecision(OMGISMap map) {
      if (map.isMapScaleBasedGeneralization()) {
         return GISGeneralizationUtils.getMapScaleBasedGeneralizationPrecision(map.getScale());
      } else {
         return map.getAbsolutePrecisionGeneralization();
      }
   }

   public static void appendDescriptionComment(Appendable result, OMAbstractModelElement element, int indentCount, String lineSep, boolean singleLine, boolean pseudoDoc) {
      appendJavadoc(result, element.getDescription(), indentCount, lineSep, singleLine, pseudoDoc);
   }

   public static void appendJavadoc(Appendable result, String descr, int indentCount, String lineSep, boolean singleLine, boolean pseudoDoc) {
      if (descr != null && !descr.isBlank()) {
         String[] lines = StringUtilities.NL_PATTERN.split(descr);

         try {
            if (singleLine) {
               result.append(lineSep);
            }

            result.append(StringUtilities.getIndent(indentCount)).append("/**").append(lineSep);

            for(int i = 0; i < lines.length; ++i) {
               result.append(StringUtilities.getIndent(indentCount)).append(" * ").append(lines[i]);
               if (i + 1 < lines.length) {
                  result.append("<br>");
               }

               result.append(lineSep);
            }

            result.append(StringUtilities.getIndent(indentCount)).append(" */");
            if (pseudoDoc) {
               result.append(lineSep);
            }

         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
   }

   /**
    * Collects, in callback order, the embedded objects that forEachEmbeddedObjectIn reports for
    * aoc with its flag set to true.
    */
   public static List<OMEmbeddedObject> getEmbeddedObjectsRecursive(OMActiveObjectClass aoc) {
      List result = new ArrayList();
      ModelUtilitiesCore.forEachEmbeddedObjectIn(aoc, result::add, true);
      return result;
   }

   /**
    * Returns the controller's name only when ModelUtilitiesCore says the controller is generated;
    * otherwise null.
    */
   public static String getLibraryControllerName(ILibraryControlledElement element) {
      return ModelUtilitiesCore.isLibraryControllerGenerated(element) ? element.getLibraryController().getName() : null;
   }

   public static String getUsdListName(ModelUtilities.UsdItem usdItem) {
      if (usdItem.autogeneratedNumber() != null) {
         return String.format("generated_%s_usd_list_xjal", usdItem.autogeneratedNumber());
      } else {
         return usdItem.object() instanceof OMActiveObjectClass ? "usd_list_xjal" : String.format("%s_usd_list_xjal", usdItem.objectName());
      }
   }

   /**
    * Turns a key and an integer adjustment into a 64-bit id with SHA-1 and remembers the last
    * result, so repeated calls for the same class name skip the digest.
    */
   static class HashIdGenerator {
      final MessageDigest digest;
      /**
       * lastKey and cachedHash form the one-entry cache that computeId reads and updates.
       */
      String lastKey;
      final byte[] digestBuffer;
      long cachedHash;

      public HashIdGenerator() {
         try {
            // SHA1 is a standard MessageDigest algorithm; if it is missing, the error is logged
            // and rethrown unchecked. The buffer is sized to the digest length.
            this.digest = MessageDigest.getInstance("SHA1");
            this.digestBuffer = new byte[this.digest.getDigestLength()];
         } catch (NoSuchAlgorithmException e) {
            Logger.log(e);
            throw new RuntimeException(e);
         }
      }

      public long computeId(String key, int adjustment) {
         // The cache key is the key text with the adjustment appended, so "pkg.Main" and 3 give
         // "pkg.Main3"; only the last key is remembered.
         if (this.lastKey == null || !this.lastKey.equals(key + adjustment)) {
            try {
               byte[] adjustBuf = new byte[4];
               // The adjustment goes in first as four big-endian bytes. The key bytes follow, then
               // a fixed trailing string, each encoded with the charset that the EncodedString
               // names.
               ModelCodegenUtils.writeInt(adjustment, adjustBuf, 0);
               this.digest.update(adjustBuf, 0, adjustBuf.length);
               this.digest.update(key.getBytes((new EncodedString(new long[]{-6280177393513243434L, -3581362880407855832L})).toString()));
               this.digest.update((new EncodedString(new long[]{-3602703245939256789L, 1574314111932764270L})).toString().getBytes((new EncodedString(new long[]{967404973302787471L, -4939944559143661390L})).toString()));
               // digest(buf, off, len) completes the hash and resets the MessageDigest, so each
               // computation starts from a clean state. Any failure becomes an
               // IllegalStateException.
               this.digest.digest(this.digestBuffer, 0, this.digestBuffer.length);
               // The id is the first eight digest bytes, read as a big-endian long.
               this.cachedHash = ModelCodegenUtils.readLong(this.digestBuffer, 0);
            } catch (Exception e) {
               throw new IllegalStateException("Internal error!", e);
            }

            // lastKey is set only after a successful digest, so a failure never pairs a new key
            // with the old hash.
            this.lastKey = key + adjustment;
         }

         return this.cachedHash;
      }
   }

   /**
    * Recurrence for a schedule action event: it always occurs at a time and has no date. The
    * occurrence time comes from code that asks the schedule for its times, and the recurrence is 1
    * in the model's time unit.
    */
   private static class ScheduleRecurrenceProperties extends RecurringEventProperties {
      OMSchedule schedule;

      ScheduleRecurrenceProperties(OMSchedule s) {
         this.schedule = s;
      }

      @Override
      public boolean isOccurrenceAtTime() {
         return true;
      }

      @Override
      public Date getOccurrenceDate() {
         return null;
      }

      @Override
      public ICodeUnitValue<?, TimeUnits> getOccurrenceTimeCode() {
         // For a schedule s, the code reads s.getTimeOfValue() == time() ? time() :
         // s.getTimeOfNextValue(); MessageFormat fills both {0} placeholders with the schedule
         // name.
         return (ICodeUnitValue)new CodeUnitValue(MessageFormat.format("{0}.getTimeOfValue() == time() ? time() : {0}.getTimeOfNextValue()", this.schedule.getName()), TimeUnits.valueOf(this.schedule.getModel().getModelTimeUnit()));
      }

      @Override
      public ICodeUnitValue<?, TimeUnits> getRecurrenceCode() {
         return (ICodeUnitValue)new CodeUnitValue("1", TimeUnits.valueOf(this.schedule.getModel().getModelTimeUnit()));
      }
   }

   /**
    * Reads everything from the output on each call, so later changes to the output show through.
    */
   private static class OutputRecurrenceProperties extends RecurringEventProperties {
      OMOutput output;

      OutputRecurrenceProperties(OMOutput output) {
         this.output = output;
      }

      @Override
      public boolean isOccurrenceAtTime() {
         return this.output.getComputationMoment() == ComputationMomentEnum.AT_MODEL_TIME;
      }

      @Override
      public Date getOccurrenceDate() {
         return this.output.getComputationDate();
      }

      @Override
      public ICodeUnitValue<?, TimeUnits> getOccurrenceTimeCode() {
         return this.output.getComputationTimeCode();
      }
   }

   /**
    * A holder class, which Java initializes on first use. The two DependencyInjector lookups
    * therefore run only when a database or engine check first runs, not when ModelCodegenUtils
    * loads.
    */
   private static class CodegenAccess {
      private static final ICodegenToEngineAccess engineAccess = (ICodegenToEngineAccess)DependencyInjector.getFor(ICodegenToEngineAccess.class);
      private static final ICodegenToDatabaseAccess databaseAccess = (ICodegenToDatabaseAccess)DependencyInjector.getFor(ICodegenToDatabaseAccess.class);
   }
}
