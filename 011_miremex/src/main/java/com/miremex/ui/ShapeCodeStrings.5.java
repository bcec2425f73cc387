package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.database.generation.CodegenSqlGenerator;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperimentPresentationProperties;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.ITextColorable;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IDatasetExpressions;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IEngineDestroyableClass;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.MappingTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.IDefaultValueCode;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IColorable;
import com.miremex.objectmodel.elements.graphical.shapes.IFontCode;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.SearchParameters;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.MultiListIterator;
import com.miremex.util.Pair;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the Java source of a simulation experiment class as one string. The fragment fields hold
 * recurring pieces of generated text, each already containing the line separator.
 */
public class ShapeCodeStrings extends CodeGeneratorBase {
    protected static String lineSeparatorOverride;
    /**
     * The static override must be set before an instance is constructed. All the fragment fields
     * below copy lineSeparator during construction, so changing the override later does not affect
     * an existing instance.
     */
    public final String lineSeparator = ShapeCodeStrings.lineSeparatorOverride == null
            ? System.getProperties().getProperty("line.separator") : ShapeCodeStrings.lineSeparatorOverride;
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
    protected final String setPrefixTwo = "set";
    protected final String space = " ";
    protected final String lineBreakAfterBrace = lineSeparator;
    protected final String assignment = " = ";
    protected final String modelMessageSuffix = "_msg_xjal;";
    protected final String semicolonNewline2 = new StringBuilder(";").append(lineSeparator).toString();
    protected final String packageLineBreak = lineSeparator;
    protected final String importsLineBreak = lineSeparator;
    protected final String importTextStart = lineSeparator;
    protected final String importTextEnd = lineSeparator;
    protected final String classLineBreak = lineSeparator;
    protected final String classDeclarationStart = new StringBuilder(String.valueOf(lineSeparator)).append("public class ").toString();
    protected final String memberIndent = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
    protected final String commandLineArgsBlock = new StringBuilder(String.valueOf(lineSeparator))
            .append("  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];").append(lineSeparator).append("  {")
            .append(lineSeparator).append("    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );").append(lineSeparator)
            .append("  }").toString();
    protected final String commentLinePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String databaseDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Database ").toString();
    protected final String databasesLineBreak = lineSeparator;
    protected final String commentPrefixTwo = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String queryDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Query ").toString();
    protected final String queryDatabaseCodeStart = lineSeparator;
    protected final String commaSeparator2 = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
    protected final String mappingPairStart = new StringBuilder(String.valueOf(lineSeparator)).append("    { \"").toString();
    protected final String insertRowMethodBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator)
            .append("    @Override").append(lineSeparator).append("    public Object createNewRowElementInstance_xjal() {")
            .toString();
    protected final String indexDecl = new StringBuilder(String.valueOf(lineSeparator)).append("      int index = ").toString();
    protected final String indentSix3 = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String setupParametersCall = new StringBuilder("_xjal( index );").append(lineSeparator).append("      setupParameters_")
            .toString();
    protected final String registerCall = new StringBuilder("_xjal( element, index, null );").append(lineSeparator)
            .append("      return element;").toString();
    protected final String throwUnsupported = new StringBuilder(String.valueOf(lineSeparator))
            .append("      throw new UnsupportedOperationException(\"").toString();
    protected final String collectionItemIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String collectionItemIndentAfter = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String addItemCall = new StringBuilder(".add( item );").append(lineSeparator).append("      return item;").toString();
    protected final String throwUnsupportedCollectionCreate = new StringBuilder(String.valueOf(lineSeparator))
            .append("      throw new UnsupportedOperationException(\"").toString();
    protected final String registerBlock = new StringBuilder(String.valueOf(lineSeparator)).append("    }").append(lineSeparator).append(lineSeparator)
            .append("    @Override").append(lineSeparator)
            .append("    public void registerNewRowElement_xjal(Object element, boolean startAgents) {").toString();
    protected final String objectIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String createObjectPrefix = new StringBuilder(") element;").append(lineSeparator).append("      doBeforeCreate_").toString();
    protected final String createAndStartSuffix = new StringBuilder(".size() - 1, null );").append(lineSeparator).append("      object.create();")
            .append(lineSeparator).append("      if (startAgents) {").append(lineSeparator).append("        object.start();").append(lineSeparator)
            .append("      }").toString();
    protected final String throwUnsupportedEmbeddedRegister = new StringBuilder(String.valueOf(lineSeparator))
            .append("      throw new UnsupportedOperationException(\"").toString();
    protected final String closeBlockBrace = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
    protected final String closeAnonymousClass = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
    protected final String queriesLineBreak = lineSeparator;
    protected final String commentPrefixThree = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String keyValueTableDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public KeyValueTable<").toString();
    protected final String tableDatabaseCodeStart = lineSeparator;
    protected final String commaSpaceEleven = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
    protected final String tablesLineBreak = lineSeparator;
    protected final String commentPrefixFour = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String insertDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Insert ").toString();
    protected final String insertDatabaseCodeStart = lineSeparator;
    protected final String commaSpaceTwelve = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
    protected final String fourSpaceQuote = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
    protected final String closeArrayOpen = new StringBuilder(String.valueOf(lineSeparator)).append("  }, new String[] {").toString();
    protected final String fourSpaceQuoteTwo = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
    protected final String evaluateValuesDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator)
            .append("    @Override").append(lineSeparator).append("    public void evaluateValues_xjal(Object[] values) {")
            .append(lineSeparator).append("      _").toString();

    /**
     * Returns the full class source. The markers list receives the positions of user-written code
     * spans, and flags choose optional members such as main and the snapshot hook.
     */
    public String generate(SimulationExperiment experiment, List<ISourceMarker> markers, long flags) {
        StringBuffer code = new StringBuffer();
        Model model = experiment.getModel();
        String packageName = CodegenUtil.getElementId((AbstractModelElement) experiment);
        class TextRollback {
            int mark = 0;
            boolean kept = false;

            void reset() {
                mark = code.length();
                kept = false;
            }

            void keep() {
                kept = true;
            }

            boolean discardIfUnkept() {
                boolean wasKept = kept;
                if (!kept) {
                    code.delete(mark, code.length());
                }
                reset();
                return wasKept;
            }
        }
        new TextRollback();
        CodeMarkerWriter markerWriter = new CodeMarkerWriter(this, code, markers, flags, model);
        ArgumentWriter argWriter = new ArgumentWriter(this, code, markerWriter, flags, markers);
        code.append("package ");
        code.append(model.getJavaPackageName());
        code.append(semicolonNewline2);
        code.append(packageLineBreak);
        code.append(CodegenHelpers.DEFAULT.buildImports(model, packageName));
        ExperimentModelTimeProperties modelProps = experiment.getModelTimeProperties();
        SimulationExperimentPresentationProperties presProps = experiment.getPresentationProperties();
        // Without a top-level agent class the root type defaults to Agent, and the generated
        // createRoot throws with a message instead.
        String agentName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
        IGenericParamHolder genericHolder = (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE;
        code.append(importsLineBreak);
        if (experiment.getImportText() != null) {
            // A marker spans the user text plus one trailing space, so user code can be mapped
            // back to its model element.
            markerWriter.beginMarker(experiment, "Import");
            code.append(importTextStart);
            code.append(experiment.getImportText());
            code.append(" ");
            markerWriter.endMarker();
            code.append(importTextEnd);
        }
        code.append(classLineBreak);
        appendExperimentAnnotations(code, experiment, 0);
        code.append(classDeclarationStart);
        code.append(experiment.getName());
        code.append(" extends ExperimentSimulation<");
        code.append(agentName);
        code.append("> {");
        AbstractContainerElement containerElement = experiment;
        ActiveObjectClass superClass = ModelUtilities.getSuperClass(containerElement);
        List emptyList = Collections.emptyList();
        List plainVariables = CodegenUtil.filterVariables((Collection) experiment.getPlainVariables());
        List collectionVariables = ModelUtilities.filterIgnored(experiment.getCollectionVariables());
        List functions = ModelUtilities.filterIgnored(experiment.getFunctions());
        List tableFunctions = ModelUtilities.filterIgnored(experiment.getTableFunctions());
        List customDistributions = ModelUtilities.filterIgnored(experiment.getCustomDistributions());
        code.append(memberIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(commandLineArgsBlock);
        if (!containerElement.getDatabases().isEmpty()) {
            code.append(commentLinePrefix);
            code.append(CodegenConstants.DATABASES_COMMENT);
            for (Database database : (List<Database>) (List) containerElement.getDatabases()) {
                if (database.isExcludeFromBuild()) {
                    continue;
                }
                code.append(databaseDecl);
                code.append(database.getName());
                code.append(" = new Database( this, \"");
                code.append(database.getName());
                code.append("\", ");
                // Any database type that does not map to one of the three cases throws, naming
                // that type.
                switch (databaseTypeSwitchTable()[database.getDatabaseType().ordinal()]) {
                    case 1:
                        {
                            // Without a resource, null is passed as the file name; the login is
                            // always null in this case.
                            if (database.getResource() != null) {
                                code.append("\"");
                                code.append(ModelUtilities.prepareUserTextForCodegen(database.getFileName()));
                                code.append("\"");
                            } else {
                                code.append("null");
                            }
                            code.append(", null, ");
                            code.append(CodegenUtil.passwordLiteral(database.getPassword()));
                            break;
                        }
                    case 2:
                        {
                            code.append(CodegenUtil.databaseTypeCode(database));
                            code.append(", \"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(database.getHost()));
                            code.append("\", \"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(database.getDatabaseName()));
                            code.append("\", ");
                            code.append(CodegenUtil.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
                            code.append(", ");
                            code.append(CodegenUtil.passwordLiteral(database.getPassword()));
                            break;
                        }
                    case 3:
                        {
                            code.append(CodegenUtil.databaseTypeCode(database));
                            code.append(", \"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(database.getConnectionURL()));
                            code.append("\", ");
                            code.append(CodegenUtil.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
                            code.append(", ");
                            code.append(CodegenUtil.passwordLiteral(database.getPassword()));
                            break;
                        }
                    default:
                        throw new IllegalStateException(new StringBuilder("Unsupported Database Type: ")
                                .append(database.getDatabaseType()).toString());
                }
                code.append(" );");
            }
            code.append(databasesLineBreak);
        }
        if (!containerElement.getQueries().isEmpty()) {
            code.append(commentPrefixTwo);
            code.append(CodegenConstants.QUERIES_COMMENT);
            for (Query query : (List<Query>) (List) containerElement.getQueries()) {
                if (query.isExcludeFromBuild()) {
                    continue;
                }
                code.append(queryDecl);
                code.append(query.getName());
                code.append(" = new Query( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(query.getName()));
                code.append("\", ");
                if (query.getDatabaseCode() != null) {
                    markerWriter.beginMarker(query, "Table Statement Element Database Code");
                    code.append(queryDatabaseCodeStart);
                    code.append(query.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(commaSeparator2);
                } else {
                    code.append("null, ");
                }
                code.append(query.getQueryType() == QueryTypeEnum.TABLE);
                code.append(", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(query.getQueryType() == QueryTypeEnum.TABLE
                        ? query.getTableName() : query.getSqlStatement()));
                code.append("\"");
                if (query.isMapping()) {
                    code.append(", new String[][] {");
                    for (Pair pair : (List<Pair>) (List) query.getMappingList()) {
                        code.append(mappingPairStart);
                        code.append(ModelUtilities.prepareUserTextForCodegen((String) pair.getFirst()));
                        code.append("\", \"");
                        code.append(ModelUtilities.prepareUserTextForCodegen((String) pair.getSecond()));
                        code.append("\" },");
                    }
                    // For a mapping query, the row factory body depends on the mapping type. A
                    // replicated embedded object gets an instantiate-and-setup sequence; a
                    // resolved collection gets a new element added to that collection. Anything
                    // else gets a body that throws at run time.
                    code.append(insertRowMethodBlock);
                    switch (queryMappingTypeSwitchTable()[query.getMappingType().ordinal()]) {
                        case 1:
                            {
                                ItemReference embeddedObjectReference = query.getEmbeddedObjectReference();
                                if (embeddedObjectReference != null && embeddedObjectReference.isResolved()
                                        && ModelUtilities.isReplicated((EmbeddedObject) (Object) embeddedObjectReference.getElement())) {
                                    String fieldName = embeddedObjectReference.getElementName();
                                    String embeddedType = ((EmbeddedObject) (Object) embeddedObjectReference.getElement())
                                            .getFullJavaTypeName();
                                    code.append(indexDecl);
                                    code.append(fieldName);
                                    code.append(".size();");
                                    code.append(indentSix3);
                                    code.append(embeddedType);
                                    code.append(" element = instantiate_");
                                    code.append(query.getEmbeddedObjectReference().getElementName());
                                    code.append(setupParametersCall);
                                    code.append(fieldName);
                                    code.append(registerCall);
                                    break;
                                }
                                code.append(throwUnsupported);
                                code.append(CodegenConstants.EMBEDDED_OBJECT_NOT_REPLICATED);
                                code.append("\");");
                                break;
                            }
                        case 2:
                            {
                                ItemReference collectionReference = query.getCollectionReference();
                                if (collectionReference != null && collectionReference.isResolved()) {
                                    code.append(collectionItemIndent);
                                    code.append(((CollectionVariable) (Object) collectionReference.getElement())
                                            .getElementClass());
                                    code.append(" item = new ");
                                    code.append(((CollectionVariable) (Object) collectionReference.getElement())
                                            .getElementClass());
                                    code.append("();");
                                    code.append(collectionItemIndentAfter);
                                    code.append(collectionReference.getElementName());
                                    code.append(addItemCall);
                                    break;
                                }
                                code.append(throwUnsupportedCollectionCreate);
                                code.append(CodegenConstants.COLLECTION_NOT_RESOLVED);
                                code.append("\");");
                                break;
                            }
                        default:
                            throw new IllegalStateException(new StringBuilder("Unsupported Query Mapping Type: ")
                                    .append(query.getMappingType()).toString());
                    }
                    code.append(registerBlock);
                    // Second switch on the same mapping type, emitting the body of
                    // registerNewRowElement_xjal. Its cases must stay aligned with the factory
                    // switch above.
                    switch (queryMappingTypeSwitchTable()[query.getMappingType().ordinal()]) {
                        case 1:
                            {
                                ItemReference embeddedObjectReference = query.getEmbeddedObjectReference();
                                if (embeddedObjectReference != null && embeddedObjectReference.isResolved()
                                        && ModelUtilities.isReplicated((EmbeddedObject) (Object) embeddedObjectReference.getElement())) {
                                    String fieldName = embeddedObjectReference.getElementName();
                                    String embeddedType = ((EmbeddedObject) (Object) embeddedObjectReference.getElement())
                                            .getFullJavaTypeName();
                                    code.append(objectIndent);
                                    code.append(embeddedType);
                                    code.append(" object = (");
                                    code.append(embeddedType);
                                    code.append(createObjectPrefix);
                                    code.append(fieldName);
                                    code.append("_xjal( object, ");
                                    code.append(fieldName);
                                    code.append(createAndStartSuffix);
                                    break;
                                }
                                code.append(throwUnsupportedEmbeddedRegister);
                                code.append(CodegenConstants.EMBEDDED_OBJECT_NOT_REPLICATED);
                                code.append("\");");
                                break;
                            }
                        // A collection mapping needs no registration step, because the factory
                        // already added the item to the collection.
                        case 2:
                            break;
                        default:
                            throw new IllegalStateException(new StringBuilder("Unsupported Query Mapping Type: ")
                                    .append(query.getMappingType()).toString());
                    }
                    code.append(closeBlockBrace);
                    markerWriter.appendExtensionCode(query, 2, true, false);
                    code.append(closeAnonymousClass);
                    // The anonymous class is closed by the fragment above, so the plain " );"
                    // ending below must be skipped.
                    continue;
                }
                code.append(" );");
            }
            code.append(queriesLineBreak);
        }
        if (!containerElement.getTables().isEmpty()) {
            code.append(commentPrefixThree);
            code.append(CodegenConstants.KEY_VALUE_TABLES_COMMENT);
            for (KeyValueTable table : (List<KeyValueTable>) (List) containerElement.getTables()) {
                if (table.isExcludeFromBuild()) {
                    continue;
                }
                code.append(keyValueTableDecl);
                code.append(CodegenUtil.columnJavaType(table.getKeyColumnType()));
                code.append(", ");
                code.append(CodegenUtil.columnJavaType(table.getValueColumnType()));
                code.append("> ");
                code.append(table.getName());
                code.append(" = new KeyValueTable<");
                code.append(CodegenUtil.columnJavaType(table.getKeyColumnType()));
                code.append(", ");
                code.append(CodegenUtil.columnJavaType(table.getValueColumnType()));
                code.append(">( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getName()));
                code.append("\", ");
                if (table.getDatabaseCode() != null) {
                    markerWriter.beginMarker(table, "Table Statement Element Database Code");
                    code.append(tableDatabaseCodeStart);
                    code.append(table.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(commaSpaceEleven);
                } else {
                    code.append("null, ");
                }
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getTableName()));
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getKeyColumnName()));
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getValueColumnName()));
                code.append("\" );");
            }
            code.append(tablesLineBreak);
        }
        if (!containerElement.getInserts().isEmpty()) {
            code.append(commentPrefixFour);
            code.append(CodegenConstants.INSERTS_COMMENT);
            for (Insert insert : (List<Insert>) (List) containerElement.getInserts()) {
                if (insert.isExcludeFromBuild()) {
                    continue;
                }
                code.append(insertDecl);
                code.append(insert.getName());
                code.append(" = new Insert( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(insert.getName()));
                code.append("\", ");
                if (insert.getDatabaseCode() != null) {
                    markerWriter.beginMarker(insert, "Table Statement Element Database Code");
                    code.append(insertDatabaseCodeStart);
                    code.append(insert.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(commaSpaceTwelve);
                } else {
                    code.append("null, ");
                }
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(insert.getTableName()));
                code.append("\", new String[] {");
                List pairList = insert.getMappingList();
                for (int i = 0; i < pairList.size(); i++) {
                    // The first array holds the column names and the second the value expressions
                    // as quoted text. The evaluate method below writes the same expressions raw
                    // into values[i], so index i ties a column to its value.
                    code.append(fourSpaceQuote);
                    code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) pairList.get(i)).getFirst()));
                    code.append("\",");
                }
                code.append(closeArrayOpen);
                for (int i = 0; i < pairList.size(); i++) {
                    code.append(fourSpaceQuoteTwo);
                    code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) pairList.get(i)).getSecond()));
                    code.append("\",");
                }
                code.append(evaluateValuesDecl);
                code.append(insert.getName());
                code.append(insertEvaluateValuesCall);
                markerWriter.appendExtensionCode(insert, 3, true, false);
                code.append(insertClassEnd);
                code.append(insertEvaluateMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(insertEvaluateMethodDecl);
                code.append(insert.getName());
                code.append("_evaluateValues(Object[] values) {");
                for (int i = 0; i < pairList.size(); i++) {
                    code.append(insertValueAssignStart);
                    code.append(i);
                    code.append(" ] = ");
                    // The expression is inserted unquoted as Java code, unlike the quoted copy in
                    // the string array above.
                    code.append((String) ((Pair) pairList.get(i)).getSecond());
                    code.append(insertValueAssignEnd);
                }
                code.append(insertEvaluateMethodEnd);
            }
            code.append(insertsLineBreak);
        }
        if (!containerElement.getUpdates().isEmpty()) {
            code.append(updatesCommentStart);
            code.append(CodegenConstants.UPDATES_COMMENT);
            for (Update update : (List<Update>) (List) containerElement.getUpdates()) {
                if (update.isExcludeFromBuild()) {
                    continue;
                }
                code.append(updateDecl);
                code.append(update.getName());
                code.append(" = new Update( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(update.getName()));
                code.append("\", ");
                if (update.getDatabaseCode() != null) {
                    markerWriter.beginMarker(update, "Table Statement Element Database Code");
                    code.append(updateDatabaseCodeStart);
                    code.append(update.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(updateDatabaseCodeEnd);
                } else {
                    code.append("null, ");
                }
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(update.getTableName()));
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(update.getKeyColumn()));
                code.append("\", new String[][] {");
                List mappingTables = update.getMappingTables();
                // Each mapping table contributes one row of column names. In the evaluate method
                // below, keyValues[i] and updateValues[i][j] use the same i and j order.
                for (int i = 0; i < mappingTables.size(); i++) {
                    code.append(updateMappingRowStart);
                    List pairList = ((MappingTable) mappingTables.get(i)).getMappingList();
                    for (int j = 0; j < pairList.size(); j++) {
                        code.append("\"");
                        code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) pairList.get(j))
                                .getFirst()));
                        code.append("\", ");
                    }
                    code.append(" },");
                }
                code.append(updateArgumentsEnd);
                code.append(update.getName());
                code.append(updateEvaluateValuesCall);
                markerWriter.appendExtensionCode(update, 3, true, false);
                code.append(updateClassEnd);
                code.append(updateEvaluateMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(updateEvaluateMethodDecl);
                code.append(update.getName());
                code.append("_evaluateValues(Object[] keyValues, Object[][] updateValues) {");
                for (int i = 0; i < mappingTables.size(); i++) {
                    MappingTable table = (MappingTable) mappingTables.get(i);
                    code.append(updateKeyValueAssignStart);
                    code.append(i);
                    code.append(" ] = ");
                    code.append(table.getKeyValue());
                    code.append(updateKeyValueAssignEnd);
                    List pairList = table.getMappingList();
                    for (int j = 0; j < pairList.size(); j++) {
                        code.append(updateValueAssignStart);
                        code.append(i);
                        code.append(" ][ ");
                        code.append(j);
                        code.append(" ] = ");
                        code.append((String) ((Pair) pairList.get(j)).getSecond());
                        code.append(updateValueAssignEnd);
                    }
                }
                code.append(updateEvaluateMethodEnd);
            }
            code.append(updatesLineBreak);
        }
        if (!containerElement.getTextFiles().isEmpty()) {
            code.append(textFilesCommentStart);
            code.append(CodegenConstants.TEXT_FILES_COMMENT);
            for (TextFile textFile : (List<TextFile>) (List) containerElement.getTextFiles()) {
                if (textFile.isExcludeFromBuild()) {
                    continue;
                }
                code.append(textFileDecl);
                code.append(textFile.getName());
                code.append(" = new TextFile( this, \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(CodegenUtil.getResourceOwnerName(containerElement)));
                code.append("\", ");
                switch (textFileTypeSwitchTable()[textFile.getType().ordinal()]) {
                    case 1:
                        {
                            code.append(textFile.getMode().getEngineConstant());
                            code.append(", \"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(textFile.getFileName()));
                            code.append("\"");
                            break;
                        }
                    case 2:
                        {
                            code.append("createURL_xjal(\"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(textFile.getUrl()));
                            code.append("\")");
                            break;
                        }
                    default:
                        throw new IllegalStateException(new StringBuilder("Unsupported TextFile Type: ")
                                .append(textFile.getType()).toString());
                }
                code.append(", ");
                if (textFile.getCharsetName() == null) {
                    code.append("null");
                } else {
                    code.append("\"");
                    code.append(ModelUtilities.prepareUserTextForCodegen(textFile.getCharsetName()));
                    code.append("\"");
                }
                code.append(", ");
                code.append(CodegenUtil.separatorsCode(textFile.getSeparators()));
                code.append(" );");
            }
            code.append(textFilesLineBreak);
        }
        if (!containerElement.getExcelFiles().isEmpty()) {
            String ownerName = ModelUtilities.prepareUserTextForCodegen(CodegenUtil.getResourceOwnerName(containerElement));
            code.append(excelFilesCommentStart);
            code.append(CodegenConstants.EXCEL_FILES_COMMENT);
            for (ExcelFile excelFile : (List<ExcelFile>) (List) containerElement.getExcelFiles()) {
                if (excelFile.isExcludeFromBuild()) {
                    continue;
                }
                code.append(excelFileDecl);
                code.append(excelFile.getName());
                code.append(" = new ExcelFile( ");
                code.append(containerElement.getName());
                code.append(".this, \"");
                code.append(ownerName);
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(excelFile.getFileName()));
                code.append("\", ");
                code.append(excelFile.isSaveInSnapshot());
                code.append(" );");
            }
            code.append(excelFilesLineBreak);
        }
        List analysisDataElements = ModelUtilities.filterIgnored(containerElement.getAnalysisDataElements());
        List datasetExpressions = CodegenUtil.getDatasetCharts(containerElement);
        // These auto-updating elements are updated after each run in the method generated near the
        // end.
        List autoUpdateElements = new ArrayList<>(analysisDataElements.size() + datasetExpressions.size());
        Iterator dataIterator = new MultiListIterator(new Iterable[]{analysisDataElements, datasetExpressions});
        while (dataIterator.hasNext()) {
            IDataUpdatingElement dataElement = (IDataUpdatingElement) dataIterator.next();
            if (dataElement.isAutoUpdate()) {
                autoUpdateElements.add(dataElement);
            }
        }
        code.append(ownerMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(ownerMethodDecl);
        code.append(containerElement.getName());
        code.append(ownerMethodEnd);
        code.append(internalMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(internalMethodDecl);
        markerWriter.beginSection();
        code.append(plainVariablesCommentStart);
        code.append(CodegenConstants.PLAIN_VARIABLES_COMMENT);
        for (PlainVariable variable : (List<PlainVariable>) plainVariables) {
            markerWriter.markSectionUsed();
            appendVariableAnnotations(code, variable);
            code.append(plainVariableDeclStart);
            if (variable.getAccessType() != AccessTypeEnum.defaultAccess) {
                code.append(variable.getAccessType());
                code.append(" ");
            }
            if (variable.isStaticVariable()) {
                code.append("static ");
            }
            if (variable.isConstant()) {
                code.append("final ");
            }
            // Non-static variables not saved in a snapshot are marked transient.
            if (!variable.isStaticVariable() && !variable.isSaveInSnapshot()) {
                code.append("transient ");
            }
            // The declared type is written as typed when it is non-blank or the generation mode is
            // 0; otherwise the variable is typed as Object.
            if (variable.getType() != null && variable.getType().trim().length() > 0
                    || experiment.getGenerationMode() == 0) {
                markerWriter.beginMarker(variable, "Type");
                code.append(plainVariableTypeStart);
                code.append(variable.getType());
                code.append(" ");
                markerWriter.endMarker();
                code.append(plainVariableTypeEnd);
            } else {
                code.append("Object");
            }
            code.append(" ");
            code.append(variable.getName());
            if (variable.getInitialValue().getCode() != null) {
                code.append(" = ");
                code.append(CommonCodegenUtils.processArrayInitializer(variable.getInitialValue(), variable.getType()));
                markerWriter.beginMarker(variable, "Initial Value");
                code.append(plainVariableInitialValueStart);
                code.append(variable.getInitialValue().getCode());
                code.append(" ");
                markerWriter.endMarker();
                code.append(";");
                continue;
            }
            // A constant without an initial value gets its type's Java default plus a note,
            // because a final field must be assigned.
            if (variable.isConstant()) {
                code.append(" = ");
                code.append(ModelUtilities.getJavaDefaultValue(variable.getType()));
                code.append("; // ");
                code.append(CodegenConstants.CONSTANT_NOT_INITIALIZED_COMMENT);
                continue;
            }
            code.append(";");
        }
        code.append(plainVariablesEnd);
        markerWriter.endSection();
        code.append(collectionVariablesCommentStart);
        code.append(CodegenConstants.COLLECTION_VARIABLES_COMMENT);
        for (CollectionVariable variable : (List<CollectionVariable>) collectionVariables) {
            markerWriter.markSectionUsed();
            appendVariableAnnotations(code, variable);
            code.append(collectionVariableDeclStart);
            if (variable.getAccessType() != AccessTypeEnum.defaultAccess) {
                code.append(variable.getAccessType());
                code.append(" ");
            }
            if (variable.isStaticVariable()) {
                code.append("static ");
            }
            boolean markCollectionClass = CodegenUtil.needsCollectionClassMarker(variable);
            if (markCollectionClass) {
                markerWriter.beginMarker(variable, "Collection Class");
            }
            code.append(collectionClassStart);
            code.append(variable.getCollectionClass());
            code.append(" ");
            if (markCollectionClass) {
                markerWriter.endMarker();
            }
            if (variable.getElementClass() != null) {
                code.append("<");
                markerWriter.beginMarker(variable, "Element Class");
                code.append(elementClassStart);
                code.append(variable.getElementClass());
                code.append(" ");
                markerWriter.endMarker();
                // Map collection classes take a second type argument, which is Object when no
                // value class is set.
                if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(variable.getCollectionClass())) {
                    code.append(", ");
                    if (variable.getValueElementClass() != null) {
                        markerWriter.beginMarker(variable, "Value Element Class");
                        code.append(valueElementClassStart);
                        code.append(variable.getValueElementClass());
                        code.append(" ");
                        markerWriter.endMarker();
                    } else {
                        code.append("Object");
                    }
                }
                code.append(">");
            }
            code.append(" ");
            code.append(variable.getName());
            code.append(" = new ");
            code.append(variable.getCollectionClass());
            CodegenUtil.appendCollectionGenerics(code, variable);
            code.append("();");
        }
        code.append(collectionVariablesEnd);
        markerWriter.endSection();
        if (!functions.isEmpty()) {
            code.append(functionsCommentStart);
            code.append(CodegenConstants.FUNCTIONS_COMMENT);
            for (Function function : (List<Function>) functions) {
                code.append(functionIndent);
                appendVariableAnnotations(code, function);
                argWriter.appendFunctionDescription(function);
                code.append(functionModifiersStart);
                if (function.getAccess() != AccessTypeEnum.defaultAccess) {
                    code.append(function.getAccess());
                    code.append(" ");
                }
                if (function.isStaticFunction()) {
                    code.append("static ");
                }
                // The method is void when the return modifier is VOID or the return type is blank.
                if (function.getReturnModificator() != ReturnModificatorEnum.VOID && function.getReturnType() != null
                        && function.getReturnType().trim().length() > 0) {
                    markerWriter.beginMarker(function, "ReturnType");
                    code.append(returnTypeStart);
                    code.append(function.getReturnType());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(returnTypeEnd);
                } else {
                    code.append("void");
                }
                code.append(" ");
                code.append(function.getName());
                code.append("( ");
                argWriter.appendArguments(function.getArguments(), false, false);
                code.append(" ) { ");
                if (function.getBody() != null) {
                    code.append(functionBodyLineBreak);
                    markerWriter.beginMarker(function, "Body");
                    code.append(functionBodyStart);
                    code.append(function.getBody());
                    code.append(" ");
                    markerWriter.endMarker();
                }
                code.append(functionEnd);
            }
        }
        if (!tableFunctions.isEmpty()) {
            code.append(tableFunctionsCommentStart);
            code.append(CodegenConstants.TABLE_FUNCTIONS_COMMENT);
            // One list is reused across functions: filled and sorted per function, then cleared
            // after use. Arguments and values are both written from the same sorted list, so pair
            // k stays aligned in the two arrays.
            List sortedValues = new ArrayList<>();
            for (TableFunction function : (List<TableFunction>) tableFunctions) {
                sortedValues.addAll(function.getValues());
                Collections.sort(sortedValues);
                code.append(tableFunctionIndent);
                // A database-loaded table function gets neither array and is declared without
                // final or an initializer. The database-loading method generated later assigns it.
                boolean loadFromDatabase = function.isLoadFromDatabase();
                if (!loadFromDatabase) {
                    code.append(tableArgumentsFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableArgumentsFieldDecl);
                    code.append(function.getName());
                    code.append("_Arguments_xjal = _");
                    code.append(function.getName());
                    code.append("_Arguments_xjal();");
                    code.append(tableArgumentsMethodIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableArgumentsMethodDecl);
                    code.append(function.getName());
                    code.append(tableArgumentsMethodBody);
                    for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getArgument()));
                        code.append(", ");
                    }
                    code.append(tableArgumentsMethodEnd);
                }
                if (!loadFromDatabase) {
                    code.append(tableValuesFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableValuesFieldDecl);
                    code.append(function.getName());
                    code.append("_Values_xjal = _");
                    code.append(function.getName());
                    code.append("_Values_xjal();");
                    code.append(tableValuesMethodIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableValuesMethodDecl);
                    code.append(function.getName());
                    code.append(tableValuesMethodBody);
                    for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getValue()));
                        code.append(", ");
                    }
                    code.append(tableValuesMethodEnd);
                }
                sortedValues.clear();
                code.append(tableFunctionDocStart);
                code.append(String.format(CodegenConstants.TABLE_FUNCTION_DOC_FORMAT, function.getName()));
                code.append(tableFunctionDocEnd);
                if (function.getAccess() != AccessTypeEnum.defaultAccess) {
                    code.append(function.getAccess());
                    code.append(" ");
                }
                if (function.isStaticFunction()) {
                    code.append("static ");
                }
                if (!loadFromDatabase) {
                    code.append("final TableFunction ");
                    code.append(function.getName());
                    code.append(" = new TableFunction( _");
                    code.append(function.getName());
                    code.append("_Arguments_xjal, _");
                    code.append(function.getName());
                    code.append("_Values_xjal, ");
                    code.append(tableInterpolationIndent);
                    code.append(function.getInterpolationMethod().getEngineConstant());
                    code.append(", ");
                    code.append(function.getApproximationOrder());
                    code.append(", ");
                    code.append(function.getOutOfRangeBehaviour().getEngineConstant());
                    code.append(",");
                    code.append(tableCustomValueIndent);
                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(function.getOutOfRangeCustomValue()));
                    code.append(" );");
                } else {
                    code.append("TableFunction ");
                    code.append(function.getName());
                    code.append(";");
                }
                code.append(tableFunctionGetterStart);
                appendVariableAnnotations(code, function);
                code.append(tableFunctionGetterIndent);
                if (function.getAccess() != AccessTypeEnum.defaultAccess) {
                    code.append(function.getAccess());
                    code.append(" ");
                }
                if (function.isStaticFunction()) {
                    code.append("static ");
                }
                code.append("final double ");
                code.append(function.getName());
                code.append("( double x ) { return ");
                code.append(function.getName());
                code.append(".get( x ); }");
            }
        }
        if (!customDistributions.isEmpty()) {
            code.append(customDistributionsCommentStart);
            code.append(CodegenConstants.CUSTOM_DISTRIBUTIONS_COMMENT);
            List sortedValues = new ArrayList<>();
            List sortedSample = new ArrayList<>();
            for (CustomDistribution distribution : (List<CustomDistribution>) customDistributions) {
                String fieldType = "CustomDistribution";
                String getMethodName = "get";
                String valueType = "double";
                boolean loadFromDatabase = distribution.isLoadFromDatabase();
                switch (customDistributionTypeSwitchTable()[distribution.getType().ordinal()]) {
                    // Integer distributions change only the getter name and value type.
                    case 2:
                        getMethodName = "getInt";
                        valueType = "int";
                        // integer distributions continue with the same value generation as double ones
                    case 1:
                        // Definition types 1 and 2 emit argument and value arrays from the sorted
                        // value pairs; type 3 emits one sorted sample array. Nothing is emitted
                        // for a database-loaded distribution.
                        switch (definitionTypeSwitchTable()[distribution.getDefinitionType().ordinal()]) {
                            case 1:
                            case 2:
                                {
                                    sortedValues.addAll(distribution.getValues());
                                    Collections.sort(sortedValues);
                                    if (!loadFromDatabase) {
                                        code.append(distributionArgumentsFieldIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionArgumentsFieldDecl);
                                        code.append(distribution.getName());
                                        code.append("_Arguments_xjal = _");
                                        code.append(distribution.getName());
                                        code.append("_Arguments_xjal();");
                                        code.append(distributionArgumentsMethodIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionArgumentsMethodDecl);
                                        code.append(distribution.getName());
                                        code.append(distributionArgumentsMethodBody);
                                        for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                                            code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getArgument()));
                                            code.append(", ");
                                        }
                                        code.append(distributionArgumentsMethodEnd);
                                        code.append(distributionValuesFieldIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionValuesFieldDecl);
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal = _");
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal();");
                                        code.append(distributionValuesMethodIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionValuesMethodDecl);
                                        code.append(distribution.getName());
                                        code.append(distributionValuesMethodBody);
                                        for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                                            code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getValue()));
                                            code.append(", ");
                                        }
                                        code.append(distributionValuesMethodEnd);
                                    }
                                    sortedValues.clear();
                                    break;
                                }
                            case 3:
                                {
                                    sortedSample.addAll(distribution.getSample());
                                    Collections.sort(sortedSample);
                                    if (!loadFromDatabase) {
                                        code.append(sampleFieldIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(sampleFieldDecl);
                                        code.append(valueType);
                                        code.append("[] _");
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal = _");
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal();");
                                        code.append(sampleMethodIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(sampleMethodDecl);
                                        code.append(valueType);
                                        code.append("[] _");
                                        code.append(distribution.getName());
                                        code.append(sampleMethodBody);
                                        code.append(valueType);
                                        code.append("[] { ");
                                        switch (customDistributionTypeSwitchTable()[distribution.getType().ordinal()]) {
                                            case 1:
                                                for (Double value : (List<Double>) sortedSample) {
                                                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(value));
                                                    code.append(", ");
                                                }
                                                break;
                                            default:
                                                // For integer distributions, sample values are
                                                // truncated with intValue. For example, 2.9 is
                                                // written as 2.
                                                for (Double value : (List<Double>) sortedSample) {
                                                    code.append(value.intValue());
                                                    code.append(", ");
                                                }
                                                break;
                                        }
                                        code.append(sampleMethodEnd);
                                    }
                                    sortedSample.clear();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // An options distribution without an options list gets a placeholder
                        // fragment and no field or getter.
                        if (!CodegenUtil.hasOptionsList(distribution)) {
                            code.append(optionsListMissingStart);
                            code.append(distribution.getName());
                            code.append(optionsListMissingEnd);
                            continue;
                        }
                        valueType = distribution.getOptionsList().getName();
                        // For example, an options list named Color gives the field type
                        // CustomDistributionOfOptions<Color>, and the getter returns Color.
                        fieldType = new StringBuilder("CustomDistributionOfOptions<").append(valueType).append(">").toString();
                        if (!loadFromDatabase) {
                            code.append(optionArgumentsFieldIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionArgumentsFieldDecl);
                            code.append(valueType);
                            code.append("[] _");
                            code.append(distribution.getName());
                            code.append("_Arguments_xjal = _");
                            code.append(distribution.getName());
                            code.append("_Arguments_xjal();");
                            code.append(optionArgumentsMethodIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionArgumentsMethodDecl);
                            code.append(valueType);
                            code.append("[] _");
                            code.append(distribution.getName());
                            code.append(optionArgumentsMethodBody);
                            code.append(valueType);
                            code.append("[] { ");
                            for (CustomDistributionOptionValue value : (List<CustomDistributionOptionValue>) (List) distribution.getOptionValues()) {
                                code.append(valueType);
                                code.append(".");
                                code.append(value.getOption().getName());
                                code.append(", ");
                            }
                            code.append(optionArgumentsMethodEnd);
                            code.append(optionValuesFieldIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionValuesFieldDecl);
                            code.append(distribution.getName());
                            code.append("_Values_xjal = _");
                            code.append(distribution.getName());
                            code.append("_Values_xjal();");
                            code.append(optionValuesMethodIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionValuesMethodDecl);
                            code.append(distribution.getName());
                            code.append(optionValuesMethodBody);
                            for (CustomDistributionOptionValue value : (List<CustomDistributionOptionValue>) (List) distribution.getOptionValues()) {
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getValue()));
                                code.append(", ");
                            }
                            code.append(optionValuesMethodEnd);
                        }
                        sortedValues.clear();
                        break;
                    default:
                        break;
                }
                // Static distributions get no owner argument. Their getter passes the engine's
                // default generator explicitly, and they also get an overload that takes a Random.
                String addThisParameterCode = distribution.isStaticModificator() ? "" : ", this";
                code.append(distributionDocStart);
                code.append(String.format(CodegenConstants.CUSTOM_DISTRIBUTION_DOC_FORMAT, distribution.getName()));
                code.append(distributionDocEnd);
                if (!loadFromDatabase) {
                    code.append(distributionFieldIndent);
                    code.append(distribution.isStaticModificator() ? "static " : "");
                    code.append(fieldType);
                    code.append(" ");
                    code.append(distribution.getName());
                    code.append(" = new ");
                    code.append(fieldType);
                    code.append("( ");
                    // The constructor argument list depends on the definition: PDF passes
                    // arguments, values and the interpolation constant; a non-PDF, non-histogram
                    // definition passes only values; options and histogram pass arguments and
                    // values.
                    if (distribution.getType() != CustomDistributionTypeEnum.OPTIONS
                            && distribution.getDefinitionType() != CustomDistributionDefinitionTypeEnum.HISTOGRAM) {
                        if (distribution.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF) {
                            code.append("_");
                            code.append(distribution.getName());
                            code.append("_Arguments_xjal, _");
                            code.append(distribution.getName());
                            code.append("_Values_xjal, ");
                            code.append(distribution.getInterpolationMethod().getEngineConstant());
                            code.append(addThisParameterCode);
                        } else {
                            code.append("_");
                            code.append(distribution.getName());
                            code.append("_Values_xjal");
                            code.append(addThisParameterCode);
                        }
                    } else {
                        code.append("_");
                        code.append(distribution.getName());
                        code.append("_Arguments_xjal, _");
                        code.append(distribution.getName());
                        code.append("_Values_xjal");
                        code.append(addThisParameterCode);
                    }
                    code.append(" );");
                } else {
                    code.append(distributionDatabaseFieldIndent);
                    code.append(distribution.isStaticModificator() ? "static " : "");
                    code.append(fieldType);
                    code.append(" ");
                    code.append(distribution.getName());
                    code.append(";");
                }
                code.append(distributionGetterStart);
                appendVariableAnnotations(code, distribution);
                code.append(distributionGetterIndent);
                code.append(valueType);
                code.append(" ");
                code.append(distribution.getName());
                code.append("() { return ");
                code.append(distribution.getName());
                code.append(".");
                code.append(getMethodName);
                code.append("(");
                code.append(distribution.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "");
                code.append("); }");
                if (distribution.isStaticModificator()) {
                    code.append(distributionRngGetterIndent);
                    code.append(valueType);
                    code.append(" ");
                    code.append(distribution.getName());
                    code.append("( Random rng ) { return ");
                    code.append(distribution.getName());
                    code.append(".");
                    code.append(getMethodName);
                    code.append("( rng ); }");
                }
                code.append(distributionEnd);
            }
        }
        // A single scratch Calendar is reused by the start-of-day and end-of-day helpers for every
        // schedule.
        Calendar tmpDate = Calendar.getInstance();
        for (Schedule schedule : (List<Schedule>) (List) containerElement.getSchedules()) {
            if (schedule.isExcludeFromBuild()) {
                continue;
            }
            String scheduleType = schedule.getUnitType() == UnitType.NONE
                    ? new StringBuilder("Schedule<").append(schedule.getValueType().getEngineConstant()).append(">")
                    .toString()
                    : new StringBuilder("ScheduleWithUnits<").append(schedule.getUnitType().getEngineConstant())
                    .append(">").toString();
            boolean loadFromDatabase = schedule.isLoadFromDatabase();
            int isIntervals = schedule.getRepresentationMode() == RepresentationModeEnum.intervals ? 1 : 0;
            appendVariableAnnotations(code, schedule);
            code.append(scheduleFieldIndent);
            code.append(scheduleType);
            code.append(" ");
            code.append(schedule.getName());
            code.append(" = new ");
            code.append(scheduleType);
            code.append(scheduleConstructorStart);
            code.append(schedule.getRepresentationType() != RepresentationTypeEnum.timeUnits);
            code.append(", ");
            code.append(schedule.getFirstDayOfWeek().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.scheduleTimeUnitsCode(schedule));
            code.append(", ");
            code.append(CodegenUtil.scheduleRepeatTimeCode(schedule));
            code.append(", ");
            code.append(CodegenUtil.scheduleRepeatUnitCode(schedule));
            code.append(", ");
            code.append((Object) schedule.getDefaultValue());
            code.append(", _");
            code.append(schedule.getName());
            code.append("_Starts_xjal(), ");
            // The ends array is emitted only in interval mode or when there are exceptions.
            // Otherwise null is passed and the ends method below is not generated, so both
            // conditions must stay in step.
            if (isIntervals == 0 && schedule.getExceptions().isEmpty()) {
                code.append("null");
            } else {
                code.append("_");
                code.append(schedule.getName());
                code.append("_Ends_xjal()");
            }
            code.append(", _");
            code.append(schedule.getName());
            code.append("_Values_xjal(), false, ");
            if (schedule.getExceptions().isEmpty()) {
                code.append("null");
            } else {
                code.append("_");
                code.append(schedule.getName());
                code.append("_ExceptionsAnnually_xjal()");
            }
            code.append(", ");
            // The extra true argument appears only for schedules loaded from a database, so the
            // constructor call has one more argument in that case.
            if (loadFromDatabase) {
                code.append("true, ");
            }
            // True unless the experiment is a multiple-runs experiment that allows parallel
            // evaluations.
            code.append(!((Object) containerElement instanceof MultipleRunsExperiment)
                    || !((MultipleRunsExperiment) (Object) containerElement).isAllowParallelEvaluations());
            if (schedule.getUnitType() != UnitType.NONE) {
                code.append(", ");
                code.append(schedule.getUnitOfValue().getEngineConstant());
            }
            code.append(" );");
            // Typed getter methods for a schedule are generated only when the container is an
            // agent class.
            if (containerElement instanceof ActiveObjectClass) {
                code.append(scheduleGetterIndent);
                code.append(schedule.getUnitType() == UnitType.NONE ? schedule.getValueType().getEngineConstant()
                        : "Double");
                code.append(" ");
                code.append(schedule.getName());
                code.append(scheduleGetterBody);
                code.append(schedule.getName());
                code.append(scheduleGetterEnd);
                if (schedule.getUnitType() != UnitType.NONE) {
                    code.append(scheduleUnitsGetterIndent);
                    code.append(schedule.getName());
                    code.append("( ");
                    code.append(schedule.getUnitType().getEngineConstant());
                    code.append(scheduleUnitsGetterBody);
                    code.append(schedule.getName());
                    code.append(scheduleUnitsGetterEnd);
                }
            }
            code.append(scheduleStartsIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(scheduleStartsDecl);
            code.append(schedule.getName());
            code.append(scheduleStartsBody);
            // A database-loaded schedule emits no interval data here; only its exceptions are
            // written, and the intervals come from the loader method generated later.
            if (!loadFromDatabase) {
                for (Interval interval : (List<Interval>) (List) schedule.getIntervals()) {
                    code.append(CodegenUtil.scheduleTimeCode(interval.getStart(), schedule));
                    code.append("L, ");
                }
            }
            // Exception starts are appended after the interval starts. The ends, values and annual
            // flags use the same order, so index k refers to the same entry in every array.
            for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                // In all-day mode the start is moved to the start of its day and, below, the end
                // to the end of that same start day. The exception's own end is used only when not
                // in all-day mode.
                code.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                        ? CodegenUtil.startOfDay(exception.getStart(), tmpDate) : exception.getStart()));
                code.append(", ");
            }
            code.append(scheduleStartsEnd);
            if (isIntervals != 0 || !schedule.getExceptions().isEmpty()) {
                code.append(scheduleEndsIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(scheduleEndsDecl);
                code.append(schedule.getName());
                code.append(scheduleEndsBody);
                if (isIntervals != 0 && !loadFromDatabase) {
                    for (Interval interval : (List<Interval>) (List) schedule.getIntervals()) {
                        long end = interval.getEnd();
                        // 86,400,000 ms is one day and 604,800,000 ms is one week. For example, an
                        // end of 3,600,000 that lies before its start becomes (3,600,000 +
                        // 86,400,000) % 604,800,000 = 90,000,000.
                        if (end < interval.getStart() && schedule.getRepresentationType() == RepresentationTypeEnum.week) {
                            // interval wraps past the end of the week
                            end = (end + 86400000L) % 604800000L;
                        }
                        code.append(CodegenUtil.scheduleTimeCode(end, schedule));
                        code.append("L, ");
                    }
                }
                for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                    code.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                            ? CodegenUtil.endOfDay(exception.getStart(), tmpDate) : exception.getEnd()));
                    code.append(", ");
                }
                code.append(scheduleEndsEnd);
            }
            code.append(scheduleValuesIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(scheduleValuesDecl);
            code.append(schedule.getName());
            code.append(scheduleValuesBody);
            if (!loadFromDatabase) {
                for (Interval interval : (List<Interval>) (List) schedule.getIntervals()) {
                    code.append((Object) interval.getValue());
                    code.append(", ");
                }
            }
            for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                code.append((Object) exception.getValue());
                code.append(", ");
            }
            code.append(scheduleValuesEnd);
            if (!schedule.getExceptions().isEmpty()) {
                code.append(scheduleAnnuallyIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(scheduleAnnuallyDecl);
                code.append(schedule.getName());
                code.append(scheduleAnnuallyBody);
                for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                    code.append(exception.isAnnually());
                    code.append(", ");
                }
                code.append(scheduleAnnuallyEnd);
            }
            code.append(scheduleEnd);
        }
        Object allShapesCollection = null;
        if (!analysisDataElements.isEmpty()) {
            code.append(analysisDataCommentStart);
            code.append(CodegenConstants.ANALYSIS_DATA_COMMENT);
        }
        if (containerElement instanceof ActiveObjectClass && ((ActiveObjectClass) containerElement).isAutocreate()) {
            ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
            long samplesToKeep = aoc.getSamplesToKeep();
            for (DynamicVariable variable : (Collection<DynamicVariable>) (Collection) aoc.getDynamicVariables()) {
                if (variable.isExcludeFromBuild()) {
                    continue;
                }
                if (variable.isArray()) {
                    int arraySize = CodegenUtil.getArraySize(variable);
                    code.append(dataSetArrayDocStart);
                    code.append(String.format(CodegenConstants.DYNAMIC_VARIABLE_DATASET_DOC_FORMAT, variable.getName()));
                    // Example: an array of 500 elements with a limit of 100 gives new DataSet[ 100
                    // ]. An array of 50 with the same limit stays at 50.
                    int doLimit = aoc.isLimitNumberOfArrayElements() && arraySize > aoc.getElementsLimitValue() ? 1 : 0;
                    if (doLimit != 0) {
                        code.append(dataSetArrayLimitDoc);
                        code.append(String.format(CodegenConstants.ARRAY_ELEMENTS_LIMIT_DOC_FORMAT, Integer.valueOf(aoc.getElementsLimitValue())));
                    }
                    code.append(dataSetArrayDocEnd);
                    code.append(dataSetArrayFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(dataSetArrayFieldDecl);
                    code.append(variable.getName());
                    code.append(dataSetArrayInitStart);
                    code.append(variable.getName());
                    code.append(" = new DataSet[ ");
                    code.append(doLimit != 0 ? aoc.getElementsLimitValue() : arraySize);
                    code.append(dataSetArrayLoopStart);
                    code.append(variable.getName());
                    code.append(dataSetArrayLoopBody);
                    code.append(variable.getName());
                    code.append("[ _i ] = new DataSet( ");
                    code.append(samplesToKeep);
                    code.append(dataSetArrayUpdaterStart);
                    code.append(containerElement.getName());
                    code.append(".this.");
                    code.append(variable.getName());
                    code.append(dataSetArrayUpdaterBody);
                    markerWriter.appendExtensionCode(variable, 4, true, false);
                    code.append(dataSetArrayInitEnd);
                    continue;
                }
                code.append(dataSetDocStart);
                code.append(String.format(CodegenConstants.DYNAMIC_VARIABLE_DATASET_DOC_FORMAT, variable.getName()));
                code.append(dataSetDocEnd);
                code.append(dataSetFieldIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(dataSetFieldDecl);
                code.append(variable.getName());
                code.append(" = new DataSet( ");
                code.append(samplesToKeep);
                code.append(dataSetUpdaterStart);
                code.append(containerElement.getName());
                code.append(".this.");
                code.append(variable.getName());
                code.append(dataSetUpdaterBody);
                markerWriter.appendExtensionCode(variable, 2, true, false);
                code.append(dataSetUpdaterEnd);
            }
        }
        Iterator expressionHolders = new FilteredIterable<>(datasetExpressions, IDatasetExpressions.class);
        while (expressionHolders.hasNext()) {
            IDatasetExpressions expressions = (IDatasetExpressions) expressionHolders.next();
            for (ColoredExpression expression : (List<ColoredExpression>) (List) expressions.getDatasetExpressions()) {
                // Only expressions flagged by isExpression2 get a dataset. The same filter is
                // repeated in the destroy and logging code below, so the three must match.
                if (!expression.isExpression2()) {
                    continue;
                }
                String dsName = CodegenUtil.getDatasetName(expression);
                code.append(expressionDataSetIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(expressionDataSetDecl);
                code.append(dsName);
                code.append(" = new DataSet( ");
                code.append(expressions.getSamplesToKeep());
                code.append(expressionUpdaterStart);
                code.append("getEngine().getRunCount()");
                // The updater returns early when the run count equals the last recorded one, so
                // each dataset takes at most one sample per run.
                code.append(" == _lastUpdateX ) { return; }");
                // Only a plot expression inside a Plot takes its X from a generated X method;
                // otherwise X is the run count.
                int scatter = expressions instanceof Plot && expression instanceof PlotExpression ? 1 : 0;
                code.append(expressionAddStart);
                if (scatter != 0) {
                    code.append("_");
                    code.append(dsName);
                    code.append("_XValue()");
                } else {
                    code.append("getEngine().getRunCount()");
                }
                code.append(", _");
                code.append(dsName);
                code.append(expressionValueCall);
                code.append("getEngine().getRunCount()");
                code.append(expressionUpdaterTail);
                markerWriter.appendExtensionCode(expression, 2, true, false);
                code.append(expressionUpdaterEnd);
                if (scatter != 0) {
                    code.append(expressionXValueDocStart);
                    code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                    code.append(expressionXValueDocEnd);
                    code.append(expressionXValueIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(expressionXValueDecl);
                    code.append(dsName);
                    code.append(expressionXValueBody);
                    markerWriter.beginMarker(expression, "Item Horizontal Axis Expression");
                    code.append(expressionXValueCodeStart);
                    code.append(((PlotExpression) expression).getHorizontalAxisExpression());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(expressionXValueEnd);
                }
                code.append(expressionValueDocStart);
                code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                code.append(expressionValueDocEnd);
                code.append(expressionValueIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(expressionValueDecl);
                code.append(dsName);
                code.append(expressionValueBody);
                markerWriter.beginMarker(expression, "Item Expression2");
                code.append(expressionValueCodeStart);
                code.append(expression.getExpression2());
                code.append(" ");
                markerWriter.endMarker();
                code.append(expressionValueEnd);
            }
        }
        for (AbstractDataElement analysisElement : (List<AbstractDataElement>) analysisDataElements) {
            if ((Object) analysisElement instanceof DataSet) {
                DataSet dataSet = (DataSet) (Object) analysisElement;
                code.append(dataSetElementDecl);
                code.append(dataSet.getName());
                code.append(" = new DataSet( ");
                code.append(dataSet.getSamplesToKeep());
            } else if (analysisElement instanceof Statistics) {
                Statistics statistics = (Statistics) analysisElement;
                if (statistics.isDiscrete()) {
                    code.append(statisticsDiscreteDecl);
                    code.append(statistics.getName());
                    code.append(" = new StatisticsDiscrete(");
                } else {
                    code.append(statisticsContinuousDecl);
                    code.append(statistics.getName());
                    code.append(" = new StatisticsContinuous(");
                }
                if (statistics.getValueCode() != null) {
                    code.append(statisticsUpdaterStart);
                    code.append(CodegenUtil.statisticsArgumentsCode(statistics));
                    code.append(statisticsUpdaterCondition);
                    code.append("getEngine().getRunCount()");
                    code.append(statisticsAddStart);
                    code.append(statistics.getName());
                    code.append("_Value()");
                    if (!statistics.isDiscrete()) {
                        // Continuous statistics also receive the current time with each value;
                        // discrete ones get only the value.
                        code.append(", time()");
                    }
                    code.append(statisticsAddEnd);
                    code.append("getEngine().getRunCount()");
                    code.append(statisticsUpdaterTail);
                    markerWriter.appendExtensionCode(statistics, 2, true, false);
                    code.append(statisticsUpdaterEnd);
                    code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                    code.append(statisticsValueDocEnd);
                    code.append(statisticsValueIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(statisticsValueDecl);
                    code.append(statistics.getName());
                    code.append(statisticsValueBody);
                    markerWriter.beginMarker(statistics, "Statistics Value Code");
                    code.append(statisticsValueCodeStart);
                    code.append(statistics.getValueCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(statisticsValueEnd);
                } else {
                    code.append(");");
                }
            } else if ((Object) analysisElement instanceof Histogram2DData) {
                Histogram2DData histogram2D = (Histogram2DData) (Object) analysisElement;
                // The envelopes array field exists only when envelopes are non-empty; otherwise
                // null is passed to the constructor.
                int useEnvelopes = histogram2D.getEnvelopes() != null && histogram2D.getEnvelopes().length > 0 ? 1 : 0;
                if (useEnvelopes != 0) {
                    code.append(envelopesFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(envelopesFieldDecl);
                    code.append(histogram2D.getName());
                    code.append("_envelopes = new double[] {");
                    double[] envelopes;
                    int length = (envelopes = histogram2D.getEnvelopes()).length;
                    for (int i = 0; i < length; i++) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(envelopes[i]));
                        code.append(", ");
                    }
                    code.append("};");
                }
                code.append(histogram2DDecl);
                code.append(histogram2D.getName());
                code.append(" = new Histogram2DData( ");
                code.append(histogram2D.getHorizontalIntervals());
                code.append(", ");
                markerWriter.beginMarker(histogram2D, "Histogram Data 2d Horizontal Range From Code");
                code.append(histogram2DHorizontalFromStart);
                code.append(histogram2D.getHorizontalRangeFromExpression());
                code.append(" ");
                markerWriter.endMarker();
                code.append(histogram2DHorizontalFromEnd);
                markerWriter.beginMarker(histogram2D, "Histogram Data 2d Horizontal Range To Code");
                code.append(histogram2DHorizontalToStart);
                code.append(histogram2D.getHorizontalRangeToExpression());
                code.append(" ");
                markerWriter.endMarker();
                code.append(histogram2DHorizontalToEnd);
                code.append(histogram2D.getVerticalIntervals());
                code.append(", ");
                markerWriter.beginMarker(histogram2D, "Histogram Data 2d Vertical Range From Code");
                code.append(histogram2DVerticalFromStart);
                code.append(histogram2D.getVerticalRangeFromExpression());
                code.append(" ");
                markerWriter.endMarker();
                code.append(histogram2DVerticalFromEnd);
                markerWriter.beginMarker(histogram2D, "Histogram Data 2d Vertical Range To Code");
                code.append(histogram2DVerticalToStart);
                code.append(histogram2D.getVerticalRangeToExpression());
                code.append(" ");
                markerWriter.endMarker();
                code.append(histogram2DVerticalToEnd);
                if (useEnvelopes != 0) {
                    code.append("_");
                    code.append(histogram2D.getName());
                    code.append("_envelopes");
                } else {
                    code.append("null");
                }
            } else {
                // Any data element type other than the four handled here throws instead of
                // producing a partial declaration.
                if (!((Object) analysisElement instanceof HistogramData)) {
                    throw new IllegalStateException(new StringBuilder("Incorrect AbstractDataElement: ")
                            .append(analysisElement).toString());
                }
                HistogramData histogram = (HistogramData) (Object) analysisElement;
                if (histogram.isMinMaxAutodetect()) {
                    code.append(histogramSmartDecl);
                    code.append(histogram.getName());
                    code.append(" = new HistogramSmartData( ");
                    code.append(histogram.getNumberOfIntervals());
                    code.append(", ");
                    markerWriter.beginMarker(histogram, "Histogram Data Initial Internal Size");
                    code.append(histogramIntervalSizeStart);
                    code.append(histogram.getInitialIntervalSize());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(histogramIntervalSizeEnd);
                } else {
                    code.append(histogramSimpleDecl);
                    code.append(histogram.getName());
                    code.append(" = new HistogramSimpleData( ");
                    code.append(histogram.getNumberOfIntervals());
                    code.append(", ");
                    markerWriter.beginMarker(histogram, "Histogram Data Range Minimum");
                    code.append(histogramRangeMinStart);
                    code.append(histogram.getRangeMinExpression());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(histogramRangeMinEnd);
                    markerWriter.beginMarker(histogram, "Histogram Data Range Maximum");
                    code.append(histogramRangeMaxStart);
                    code.append(histogram.getRangeMaxExpression());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(histogramRangeMaxEnd);
                }
                code.append(histogram.isCalculateCDF());
                code.append(", ");
                code.append(histogram.isCalculatePercentiles());
                code.append(", ");
                code.append(CodegenUtil.formatNumber(histogram.getLowPercent()));
                code.append(", ");
                code.append(CodegenUtil.formatNumber(histogram.getHighPercent()));
                if (histogram.getValue() != null) {
                    code.append(histogramUpdaterStart);
                    code.append("getEngine().getRunCount()");
                    code.append(histogramAddStart);
                    code.append(histogram.getName());
                    code.append(histogramAddEnd);
                    code.append("getEngine().getRunCount()");
                    code.append(histogramUpdaterTail);
                    markerWriter.appendExtensionCode(histogram, 2, true, false);
                    code.append(histogramUpdaterEnd);
                    code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                    code.append(histogramValueDocEnd);
                    code.append(histogramValueIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(histogramValueDecl);
                    code.append(histogram.getName());
                    code.append(histogramValueBody);
                    markerWriter.beginMarker(histogram, "Histogram Data Value Code");
                    code.append(histogramValueCodeStart);
                    code.append(histogram.getValue());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(histogramValueEnd);
                } else {
                    code.append(" );");
                }
            }
            if (analysisElement instanceof AxisDataElement) {
                AxisDataElement axisElement = (AxisDataElement) analysisElement;
                // Without a frozen X axis or either axis expression, no updater is generated and
                // the constructor call is simply closed.
                if (!axisElement.isFreezeXAxis() && axisElement.getHorizontalAxisExpression() == null
                        && axisElement.getVerticalAxisExpression() == null) {
                    code.append(" );");
                } else {
                    code.append(axisUpdaterStart);
                    code.append(CodegenUtil.axisDataArgumentsCode(axisElement));
                    code.append(axisUpdaterCondition);
                    code.append("getEngine().getRunCount()");
                    code.append(axisAddStart);
                    // X is the run count when the axis is frozen, the X expression when one is
                    // set, and 0 otherwise. Y is its expression or 0.
                    if (axisElement.isFreezeXAxis()) {
                        code.append("getEngine().getRunCount()");
                    } else if (axisElement.getHorizontalAxisExpression() != null) {
                        code.append("_");
                        code.append(axisElement.getName());
                        code.append("_XValue()");
                    } else {
                        code.append("0");
                    }
                    code.append(", ");
                    if (axisElement.getVerticalAxisExpression() != null) {
                        code.append("_");
                        code.append(axisElement.getName());
                        code.append("_YValue()");
                    } else {
                        code.append("0");
                    }
                    code.append(axisAddEnd);
                    code.append("getEngine().getRunCount()");
                    code.append(axisUpdaterTail);
                    if (axisElement.isFreezeXAxis() && (Object) axisElement instanceof DataSet) {
                        code.append(axisFreezeStart);
                        code.append("getEngine().getRunCount()");
                        code.append(axisFreezeEnd);
                    }
                    markerWriter.appendExtensionCode(axisElement, 2, true, false);
                    code.append(axisUpdaterEnd);
                    if (axisElement.getHorizontalAxisExpression() != null) {
                        code.append(axisXValueDocStart);
                        code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                        code.append(axisXValueDocEnd);
                        code.append(axisXValueIndent);
                        code.append("@MireMexInternalCodegenAPI");
                        code.append(axisXValueDecl);
                        code.append(axisElement.getName());
                        code.append(axisXValueBody);
                        markerWriter.beginMarker(axisElement, "Axis Data Horizontal X Axis Code");
                        code.append(axisXValueCodeStart);
                        code.append(axisElement.getHorizontalAxisExpression());
                        code.append(" ");
                        markerWriter.endMarker();
                        code.append(axisXValueEnd);
                    }
                    if (axisElement.getVerticalAxisExpression() != null) {
                        code.append(axisYValueDocStart);
                        code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                        code.append(axisYValueDocEnd);
                        code.append(axisYValueIndent);
                        code.append("@MireMexInternalCodegenAPI");
                        code.append(axisYValueDecl);
                        code.append(axisElement.getName());
                        code.append(axisYValueBody);
                        markerWriter.beginMarker(axisElement, "Axis Data Vertical Y Axis Code");
                        code.append(axisYValueCodeStart);
                        code.append(axisElement.getVerticalAxisExpression());
                        code.append(" ");
                        markerWriter.endMarker();
                        code.append(axisYValueEnd);
                    }
                }
            }
            code.append(dataElementEnd);
        }
        GISMap gisMap = ModelUtilities.getGISMap(containerElement);
        Collection aocShapes = CodegenUtil.filterAbstractShapes((Collection) CodegenUtil.getAllShapes(containerElement));
        Collection animationElements = CodegenUtil.getControls(containerElement);
        Collection jointShapeList = CodegenUtil.getJointShapes(containerElement);
        Collection<MarkupGroup> markupGroups = CodegenUtil.getMarkupGroups(containerElement);
        Collection levelGroups = (Collection) CollectionUtils.streamByType(markupGroups.stream()
                .flatMap(group -> group.getItems().stream()), Level.class).collect(Collectors.toList());
        // The order of this list sets the order of fonts, colors, fields and creation calls: the
        // scale if any (hence the +1 in the capacity), then controls, dataset charts, plain shapes
        // and joint shapes.
        List processedShapes = new ArrayList<>(1 + aocShapes.size() + animationElements.size() + datasetExpressions.size() + jointShapeList.size());
        if (CodegenUtil.hasScale(containerElement)) {
            processedShapes.add(((ActiveObjectClass) containerElement).getScale());
        }
        processedShapes.addAll(animationElements);
        processedShapes.addAll(datasetExpressions);
        processedShapes.addAll(aocShapes);
        processedShapes.addAll(jointShapeList);
        int vaCnt = 0;
        List automaticViewAreaNames = new ArrayList<>();
        code.append(viewAreasCommentStart);
        code.append(CodegenConstants.VIEW_AREAS_COMMENT);
        for (ViewArea viewArea : (List<ViewArea>) (List) containerElement.getViewAreas()) {
            if (viewArea.isExcludeFromBuild()) {
                continue;
            }
            vaCnt++;
            code.append(viewAreaDecl);
            code.append(viewArea.getName());
            code.append(" = new ViewArea( this, ");
            if (viewArea.getTitle() != null && viewArea.getTitle().trim().length() != 0) {
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(viewArea.getTitle()));
                code.append("\"");
            } else {
                code.append("null");
            }
            code.append(", ");
            code.append(Math.round(viewArea.getX()));
            code.append(", ");
            code.append(Math.round(viewArea.getY()));
            code.append(", ");
            code.append(Math.round(viewArea.getWidth()));
            code.append(", ");
            code.append(Math.round(viewArea.getHeight()));
            code.append(" );");
        }
        if (containerElement instanceof ActiveObjectClass) {
            if (CodegenUtil.needsOriginViewArea(containerElement)) {
                vaCnt++;
                automaticViewAreaNames.add("_origin_VA");
                code.append(originViewAreaDecl);
                code.append(CodegenConstants.ORIGIN_VIEW_AREA_TITLE);
                code.append("]\", 0, 0, ");
                code.append(model.getFrame().getWidth());
                code.append(", ");
                code.append(model.getFrame().getHeight());
                code.append(" );");
            }
            Rectangle2D.Double windowBounds = null;
            for (Control control : (Collection<Control>) animationElements) {
                if (!((Object) control instanceof Window3D)) {
                    continue;
                }
                Window3D window3D = (Window3D) (Object) control;
                if (!window3D.isMakeDefaultViewArea()) {
                    continue;
                }
                windowBounds = CodegenUtil.getViewAreaBounds(window3D, windowBounds);
                // A Window3D view area is generated only when both width and height are positive.
                if (!(windowBounds.width <= 0.0) && !(windowBounds.height <= 0.0)) {
                    vaCnt++;
                    automaticViewAreaNames.add(new StringBuilder("_").append(window3D.getName()).append("_VA").toString());
                    code.append(window3DViewAreaIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(window3DViewAreaDecl);
                    code.append(window3D.getName());
                    code.append("_VA = new ViewArea( this, \"[");
                    code.append(window3D.getName());
                    code.append("]\", ");
                    code.append(windowBounds.x);
                    code.append(", ");
                    code.append(windowBounds.y);
                    code.append(", ");
                    code.append(windowBounds.width);
                    code.append(", ");
                    code.append(windowBounds.height);
                    code.append(" );");
                }
            }
        }
        // The registration method is emitted only when at least one user or automatic view area
        // exists. The count written at its end covers both kinds.
        if (vaCnt > 0) {
            code.append(viewAreasMethodDocStart);
            code.append(viewAreasMethodIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(viewAreasMethodDecl);
            for (ViewArea viewArea : (List<ViewArea>) (List) containerElement.getViewAreas()) {
                if (viewArea.isExcludeFromBuild()) {
                    continue;
                }
                code.append(viewAreaPut);
                code.append(ModelUtilities.prepareUserTextForCodegen(viewArea.getName()));
                code.append("\", this.");
                code.append(viewArea.getName());
                code.append(" );");
            }
            for (String automaticViewAreaName : (List<String>) automaticViewAreaNames) {
                code.append(automaticViewAreaPut);
                code.append(ModelUtilities.prepareUserTextForCodegen(automaticViewAreaName));
                code.append("\", this.");
                code.append(automaticViewAreaName);
                code.append(" );");
            }
            code.append(viewAreasMethodCount);
            code.append(vaCnt);
            code.append(viewAreasMethodEnd);
        }
        Map reusableFonts = new HashMap<>();
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            if (!(shape instanceof IFontCode)) {
                continue;
            }
            IFontCode fontEntry = (IFontCode) shape;
            if (fontEntry.getFont() != null) {
                Font font = fontEntry.getFont();
                // The first shape with a given font gets a new Font; later shapes whose font is
                // found in the map reuse that first field. The map is cleared after this loop.
                String reusedFontName = (String) reusableFonts.get(font);
                code.append(fontFieldIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(fontFieldDecl);
                code.append(shape.getName());
                code.append("_Font = ");
                if (reusedFontName != null) {
                    code.append(reusedFontName);
                } else {
                    code.append("new Font(\"");
                    code.append(font.getName());
                    code.append("\", ");
                    code.append(font.getStyle());
                    code.append(", ");
                    code.append(font.getSize());
                    code.append(" )");
                    reusableFonts.put(font, new StringBuilder("_").append(shape.getName()).append("_Font").toString());
                }
                code.append(";");
            }
        }
        reusableFonts.clear();
        Object roadIterator = null;
        for (RoadNetwork network : CodegenUtil.getRoadNetworks(containerElement)) {
            if (network.isExcludeFromBuild()) {
                continue;
            }
            argWriter.appendNamedColorField(network, "Road Background Color", network.getRoadBackgroundColor(), "RoadBackgroundColor");
            argWriter.appendNamedColorField(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor");
            argWriter.appendNamedColorField(network, "Directions Delimiting Line Style", network.getDirectionsDelimitingLineColor(),
                    "DirectionsDelimitingLineColor");
        }
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            if (shape instanceof IColorable) {
                IColorable colorable = (IColorable) shape;
                String colorCode = CodegenUtil.staticColorCode(colorable);
                if (colorCode != null) {
                    code.append(colorFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(colorFieldDecl);
                    code.append(CodegenUtil.colorFieldName(colorable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            if (shape instanceof IFillableStatic) {
                IFillableStatic fillable = (IFillableStatic) shape;
                String colorCode = CodegenUtil.staticFillColorCode(fillable);
                if (colorCode != null) {
                    code.append(fillColorFieldDecl);
                    code.append(CodegenUtil.fillColorFieldName(fillable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            if (shape instanceof ILineColorable) {
                ILineColorable colorable = (ILineColorable) shape;
                String colorCode = CodegenUtil.staticLineColorCode(colorable);
                if (colorCode != null) {
                    code.append(lineColorFieldDecl);
                    code.append(CodegenUtil.lineColorFieldName(colorable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            if (shape instanceof ITextColorable) {
                ITextColorable colorable = (ITextColorable) shape;
                String colorCode = CodegenUtil.staticTextColorCode(colorable);
                if (colorCode != null) {
                    code.append(textColorFieldDecl);
                    code.append(CodegenUtil.textColorFieldName(colorable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            // Each of the shape kinds from here on ends the iteration with continue once its
            // colors are written. Because of this, an Object3D color table is reached only by
            // shapes that match none of them.
            if (shape instanceof Light3D) {
                Light3D light = (Light3D) shape;
                argWriter.appendNamedColorField(light, "Diffuse Color", light.getDiffuseColor(), "DiffuseColor");
                argWriter.appendNamedColorField(light, "Ambient Color", light.getAmbientColor(), "AmbientColor");
                argWriter.appendNamedColorField(light, "Specular Color", light.getSpecularColor(), "SpecularColor");
                continue;
            }
            if (shape instanceof AbstractChart) {
                AbstractChart chart = (AbstractChart) shape;
                argWriter.appendNamedColorField(chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor");
                argWriter.appendNamedColorField(chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor");
                continue;
            }
            if (shape instanceof Services) {
                Services services = (Services) shape;
                argWriter.appendColorField(services, "Service color", services.getServiceColor());
                if (shape instanceof ServiceWithLine) {
                    ServiceWithLine lineService = (ServiceWithLine) (Object) services;
                    argWriter.appendColorField(lineService, "Queue Color", lineService.getQueueColor());
                    argWriter.appendColorField(lineService, "Reverse Queue Color", lineService.getReverseQueueColor());
                }
                continue;
            }
            if (shape instanceof OverheadCrane) {
                OverheadCrane crane = (OverheadCrane) shape;
                argWriter.appendColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getTrolleyColor());
                argWriter.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
                continue;
            }
            if (shape instanceof OverheadCraneBridge) {
                OverheadCraneBridge bridge = (OverheadCraneBridge) shape;
                argWriter.appendColorField(bridge, "CRANE_COLOR_PROP", bridge.getColor());
                continue;
            }
            if (shape instanceof Crane) {
                Crane crane = (Crane) shape;
                argWriter.appendColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor());
                argWriter.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
                continue;
            }
            if (shape instanceof Road) {
                Road road = (Road) shape;
                argWriter.appendNamedColorField(road, "Road Delimiter Color", road.getRoadDelimiterColor(), "MedianStripColor");
                continue;
            }
            if (shape instanceof QueueSerpentine) {
                QueueSerpentine serpentine = (QueueSerpentine) shape;
                argWriter.appendColorField(serpentine, "Belt Barrier Color", serpentine.getBeltBarrierColor());
                continue;
            }
            if (shape instanceof EscalatorGroup) {
                EscalatorGroup group = (EscalatorGroup) shape;
                argWriter.appendColorField(group, "Escalator Balustrade Color", group.getBalustradeColor());
                continue;
            }
            if (shape instanceof Object3D) {
                Object3D object3D = (Object3D) shape;
                if (!object3D.getColorTable().isEmpty()) {
                    code.append(customColorsFieldDecl);
                    code.append(shape.getName());
                    code.append("_customColors_xjal = new Pair[] {");
                    for (Object3DColorMapping mapping : (List<Object3DColorMapping>) (List) object3D.getColorTable()) {
                        code.append(customColorPairStart);
                        code.append(ModelUtilities.prepareUserTextForCodegen(mapping.getName()));
                        code.append("\", ");
                        code.append(CodegenUtil.colorCode(Object3D.class, "3D Object Color Table", mapping.getColor()));
                        code.append(" ),");
                    }
                    code.append(customColorsEnd);
                }
            }
        }
        int rollbackPoint = markers.size();
        int textLengthBefore = code.length();
        code.append(new ShapeCodeGenerator()
                .generate(containerElement, superClass, aocShapes, animationElements, datasetExpressions, jointShapeList, processedShapes, markupGroups, emptyList, markers));
        // The nested generator appends its own markers starting at index rollbackPoint. They are
        // shifted by the text length present before its output was appended, so they point into
        // the combined text.
        CodegenUtil.shiftMarkers(markers, rollbackPoint, textLengthBefore);
        Object injectionCounter = null;
        EnumMap injectionMethodCounters = new EnumMap<>(CodeInjectionPointEnum.class);
        CodeInjectionPointEnum[] placeholders;
        int placeholderCount = (placeholders = CodeInjectionPointEnum.values()).length;
        for (int i = 0; i < placeholderCount; i++) {
            injectionMethodCounters.put(placeholders[i], new Counter());
        }
        Set replicatedShapesSet = new HashSet<>();
        // When there are no processed shapes and no levels, no injection methods are emitted and
        // every counter stays 0, so the setup code below emits no injection calls.
        if (!processedShapes.isEmpty() || !levelGroups.isEmpty()) {
            int cameraCount = 0;
            for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                if ((Object) shape instanceof Camera3D) {
                    cameraCount++;
                }
                String className = CodegenUtil.getGenericShapeClassName(shape, genericHolder);
                // Replicated shapes get an index parameter in their dynamic-parameter method and a
                // ReplicatedShape or population group field instead of a plain field.
                int replicated = shape instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable) shape) ? 1
                        : 0;
                markerWriter.beginSection();
                code.append(dynamicParamsDocStart);
                code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                code.append(dynamicParamsDocEnd);
                code.append(dynamicParamsIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(dynamicParamsDecl);
                code.append(shape.getName());
                code.append("_SetDynamicParams_xjal( ");
                code.append(className);
                code.append(" shape");
                if (replicated != 0) {
                    code.append(", int index");
                }
                code.append(" ) {");
                argWriter.appendDynamicProperties(shape, true);
                code.append(dynamicParamsEnd);
                // Shapes whose SetDynamicParams section is reported as used by endSection go into
                // this set. Only those shapes later get the dynamic-parameter call when they are
                // created. The set's name does not limit it to replicated shapes.
                if (markerWriter.endSection()) {
                    replicatedShapesSet.add(shape);
                }
                if ((Object) shape instanceof TimeColorChart) {
                    code.append(colorRightHandSideIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(colorRightHandSideDecl);
                    code.append(shape.getName());
                    code.append("_ColorRightHandSide( int _index");
                    code.append(replicated != 0 ? ", int index" : "");
                    code.append(colorRightHandSideBody);
                    int mappingIndex = 0;
                    for (ColorMapping mapping : (List<ColorMapping>) (List) ((TimeColorChart) (Object) shape)
                            .getColorConditionExpressions()) {
                        // Each color mapping becomes case 0, 1, 2 and so on. The default returns
                        // the mapping count; with three mappings it returns 3.
                        code.append(colorRightHandSideCaseStart);
                        code.append(mappingIndex++);
                        code.append(colorRightHandSideCaseEnd);
                        markerWriter.beginMarker(mapping, "Item Expression");
                        code.append(colorRightHandSideCodeStart);
                        code.append(mapping.getExpression().getCode());
                        code.append(" ");
                        markerWriter.endMarker();
                        code.append(colorRightHandSideCodeEnd);
                    }
                    code.append(colorRightHandSideDefault);
                    code.append(mappingIndex);
                    code.append(colorRightHandSideEnd);
                }
                if (replicated == 0) {
                    code.append(shapeFieldIndent);
                    code.append(className);
                    code.append(" ");
                    code.append(CodegenUtil.getFieldName(shape));
                    code.append(";");
                    continue;
                }
                // Embedded-object presentations get an Agent parameter in their factory, no
                // replication-count method, and a ShapeAgentPopulationGroup field.
                boolean isEmbeddedShape = shape instanceof EmbeddedObjectPresentation;
                code.append(replicatedShapeStart);
                if (shape instanceof EmbeddedObjectPresentation
                        && ((EmbeddedObjectPresentation) shape).getVisibleCode() != null) {
                    code.append(visibleCodeDocStart);
                    code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                    code.append(visibleCodeDocEnd);
                    code.append(visibleCodeIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(visibleCodeDecl);
                    code.append(shape.getName());
                    code.append(visibleCodeBody);
                    markerWriter.beginMarker(shape, "Visible Code");
                    code.append(visibleCodeStart);
                    code.append(((IVisibleCode) shape).getVisibleCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(visibleCodeEnd);
                }
                code.append(staticPropertiesDocStart);
                code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                code.append(staticPropertiesDocEnd);
                code.append(staticPropertiesIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(staticPropertiesDecl);
                code.append(className);
                code.append(" _");
                code.append(shape.getName());
                code.append("_createShapeWithStaticProperties_xjal( ");
                if (isEmbeddedShape) {
                    code.append("final Agent _a, ");
                }
                code.append("final int _index ) {");
                argWriter.appendShapeCreation(containerElement, genericHolder, shape, "shape", true, false, "_index");
                // Replicated controls reset to their default value inside the per-copy factory.
                // Non-replicated ones do so in setup, below.
                if (shape instanceof Control) {
                    markerWriter.beginSection();
                    Control control = (Control) shape;
                    String varName = "shape";
                    if (control instanceof IDefaultValueCode
                            && ((IDefaultValueCode) control).getDefaultValueCode() != null
                            && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0
                            || CodegenUtil.hasDefaultValue((Object) control)) {
                        markerWriter.markSectionUsed();
                        code.append(defaultValueIndent);
                        code.append(varName);
                        code.append(".setValueToDefault();");
                    }
                    markerWriter.endSection();
                }
                code.append(staticPropertiesEnd);
                if (!isEmbeddedShape) {
                    code.append(replicationDocStart);
                    code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
                    code.append(replicationDocEnd);
                    code.append(replicationIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(replicationDecl);
                    code.append(shape.getName());
                    code.append(replicationBody);
                    markerWriter.beginMarker(shape, "ReplicationCode");
                    code.append(replicationCodeStart);
                    code.append(((IReplicatable) shape).getReplicationCode().getCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(replicationEnd);
                }
                code.append(replicatedShapeFieldIndent);
                if (isEmbeddedShape) {
                    code.append(ShapeAgentPopulationGroup.class.getSimpleName());
                } else {
                    code.append("ReplicatedShape<");
                    code.append(className);
                    code.append(">");
                }
                code.append(" ");
                code.append(CodegenUtil.getFieldName(shape));
                code.append(";");
            }
            for (MarkupGroup group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    code.append(layerFieldIndent);
                    code.append(layerElement.getEngineShapeClassName());
                    code.append(" ");
                    code.append(layerElement.getName());
                    code.append(";");
                }
                if (hasItems != 0) {
                    code.append(layerArrayFieldIndent);
                    code.append(group.getSuffix());
                    code.append("[] _");
                    code.append(group.getPrefix());
                    code.append(layerArrayMethodStart);
                    code.append(group.getSuffix());
                    code.append("[] ");
                    code.append(group.getPrefix());
                    code.append(layerArrayMethodBody);
                    code.append(group.getPrefix());
                    code.append(layerArrayMethodEnd);
                }
            }
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    if (region.isExcludeFromBuild()) {
                        continue;
                    }
                    code.append(gisRegionFieldIndent);
                    code.append(region.getName());
                    code.append(gisRegionMethodStart);
                    code.append(region.getName());
                    code.append(gisRegionMethodBody);
                    code.append(ModelUtilities.prepareUserTextForCodegen(region.getTitle()));
                    code.append("\"");
                    argWriter.appendArguments((Iterable) region.getRegions(), true, false);
                    code.append(gisRegionMethodEnd);
                }
            }
            CodeInjectionPointEnum[] injectionPoints;
            int injectionPointCount = (injectionPoints = CodeInjectionPointEnum.values()).length;
            for (int pointIndex = 0; pointIndex < injectionPointCount; pointIndex++) {
                CodeInjectionPointEnum placeholder = injectionPoints[pointIndex];
                int counter = 0;
                code.append(injectionMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(injectionMethodDecl);
                code.append(placeholder.getEngineConstant());
                // Each placeholder has its own counter, bumped every time a method is opened.
                // Methods are named with the placeholder constant followed by 0, 1, 2 and so on.
                // The counter's final value is the number of methods the setup code must call.
                code.append(((Counter) injectionMethodCounters.get(placeholder)).value++);
                code.append("_xjal() {");
                // Cameras are created only at BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR and count
                // toward the first method's 100-shape limit. They are excluded from the general
                // creation loop below.
                if (placeholder == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                        if (!((Object) shape instanceof Camera3D)) {
                            continue;
                        }
                        counter++;
                        argWriter.appendShapeCreation(containerElement, genericHolder, shape, CodegenUtil.getFieldName(shape), false, replicatedShapesSet.contains(shape), "0");
                    }
                }
                if (placeholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
                    ((List<AbstractGraphicalElement>) processedShapes).stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(path -> {
                        if (path.isSpeedLimit()) {
                            code.append(speedLimitStart);
                            markerWriter.beginMarker(path, "SPEED_LIMIT_VALUE");
                            code.append(speedLimitCodeStart);
                            code.append(path.getSpeedLimitValue().getCode());
                            markerWriter.endMarker();
                            code.append(speedLimitCodeEnd);
                            code.append(path.getName());
                            code.append(speedLimitEnd);
                        }
                        // Blank code values are skipped, so no limit or bidirectional call is
                        // emitted for them.
                        if (path.isLimitNumberOfTransporters() && !"".equals(path.getLimitNumberOfTransportersCodeValue())) {
                            code.append(transportersLimitStart);
                            markerWriter.beginMarker(path, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE");
                            code.append(transportersLimitCodeStart);
                            code.append(path.getLimitNumberOfTransportersCodeValue());
                            code.append(" ");
                            markerWriter.endMarker();
                            code.append(transportersLimitCodeEnd);
                            code.append(path.getName());
                            code.append(transportersLimitEnd);
                        }
                        if (path.getBidirectionalCodeValue() != null && !"".equals(path.getBidirectionalCodeValue())) {
                            code.append(bidirectionalStart);
                            markerWriter.beginMarker(path, "Path bidirectional code value");
                            code.append(bidirectionalCodeStart);
                            code.append(path.getBidirectionalCodeValue());
                            code.append(" ");
                            markerWriter.endMarker();
                            code.append(bidirectionalCodeEnd);
                            code.append(path.getName());
                            code.append(bidirectionalEnd);
                        }
                    });
                }
                int atMethodsAfter = 0;
                // two passes: nodes and other shapes are created in separate passes
                for (int pass = 0; pass < 2; pass++) {
                    atMethodsAfter = atMethodsAfter != 0 ? 0 : 1;
                    for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                        // Cameras are created above and GIS maps in the setup code below, so
                        // neither appears in these passes.
                        if (!((Object) shape instanceof Camera3D) && !(shape instanceof GISMap)) {
                            switch (injectionPointSwitchTable()[placeholder.ordinal()]) {
                                case 1:
                                case 2:
                                    {
                                        // A shape is skipped when either of two tests holds.
                                        // First, whether the placeholder is
                                        // BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR matches whether
                                        // the shape is one of the first listed types (charts,
                                        // groups, material, cranes, lifts, embedded presentations,
                                        // escalators, stoplines). So those types are created only
                                        // at another placeholder, and every other shape only at
                                        // BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR. Second, the pass
                                        // flag matches whether the shape is node-like (connectable
                                        // node, services, switch, GIS route, junction, conveyor
                                        // node). So pass 0 creates non-node shapes and pass 1
                                        // creates node-like ones.
                                        if ((placeholder == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR ? 1 : 0)
                                                == (!(shape instanceof AbstractChart) && !(shape instanceof Group)
                                                && !((Object) shape instanceof IMaterialElement)
                                                && !(shape instanceof Crane) && !(shape instanceof Lift)
                                                && !(shape instanceof EmbeddedObjectPresentation)
                                                && !(shape instanceof EscalatorGroup)
                                                && !((Object) shape instanceof Escalator)
                                                && !(shape instanceof RoadStopline)
                                                && !(shape instanceof RailStopline)
                                                && !(shape instanceof OverheadCrane)
                                                && !(shape instanceof OverheadCraneBridge) ? 0 : 1) || atMethodsAfter
                                                == (!((Object) shape instanceof IConnectableNode)
                                                && !(shape instanceof Services)
                                                && !(shape instanceof RailroadSwitch)
                                                && !((Object) shape instanceof GISRoute)
                                                && !(shape instanceof RoadJunction)
                                                && !((Object) shape instanceof AbstractConveyorNode) ? 0 : 1)) {
                                            continue;
                                        }
                                        // split long injection methods into chunks of 100 shapes
                                        if (++counter >= 100) {
                                            counter = 0;
                                            code.append(injectionMethodSplitEnd);
                                            code.append(injectionMethodSplitIndent);
                                            code.append("@MireMexInternalCodegenAPI");
                                            code.append(injectionMethodSplitDecl);
                                            code.append(placeholder.getEngineConstant());
                                            code.append(((Counter) injectionMethodCounters.get(placeholder)).value++);
                                            code.append("_xjal() {");
                                        }
                                        String shapeClassName = CodegenUtil.getShapeClassName(shape);
                                        int replicated = shape instanceof IReplicatable
                                                && ModelUtilities.isReplicated((IReplicatable) shape) ? 1 : 0;
                                        if (replicated == 0) {
                                            if (placeholder != CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                                                code.append(injectionShapeBlockStart);
                                            }
                                            argWriter.appendShapeCreation(containerElement, genericHolder, shape, CodegenUtil.getFieldName(shape), false,
                                                    replicatedShapesSet.contains(shape), "0");
                                            if (placeholder != CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                                                code.append(injectionShapeBlockEnd);
                                            }
                                            // Shapes that start hidden are made invisible right
                                            // after creation. Replicated ones do the same inside
                                            // their per-copy factory.
                                            if (CodegenUtil.isInitiallyHidden(shape)) {
                                                code.append(injectionHideIndent);
                                                code.append(shape.getName());
                                                code.append(".setVisible( false );");
                                            }
                                        } else if (shape instanceof EmbeddedObjectPresentation) {
                                            EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) shape;
                                            code.append(embeddedPresentationIndent);
                                            code.append(shape.getName());
                                            code.append(" = new ");
                                            code.append(ShapeAgentPopulationGroup.class.getSimpleName());
                                            code.append("(this, ");
                                            code.append(CodegenUtil.getLayerOwnerCode((AbstractAnimationLayerElement) presentation));
                                            code.append(", ");
                                            code.append(presentation.isPublicFlag());
                                            code.append(", ");
                                            code.append(presentation.getOwner().getName());
                                            code.append(") {");
                                            if (presentation.getVisibleCode() != null) {
                                                code.append(embeddedVisibleStart);
                                                code.append(shape.getName());
                                                code.append(embeddedVisibleEnd);
                                            }
                                        } else {
                                            code.append(replicatedShapeInitIndent);
                                            code.append(shape.getName());
                                            code.append(" = new ReplicatedShape<");
                                            code.append(shapeClassName);
                                            code.append(replicatedShapeClassStart);
                                            code.append(shapeClassName);
                                            code.append(replicatedShapeClassMid);
                                            code.append(shapeClassName);
                                            code.append(replicatedShapeFactoryStart);
                                            code.append(shape.getName());
                                            code.append(replicatedShapeFactoryEnd);
                                        }
                                        if (replicated != 0) {
                                            boolean isEmbeddedShape = shape instanceof EmbeddedObjectPresentation;
                                            code.append(replicatedCreateMethodStart);
                                            code.append(shapeClassName);
                                            code.append(" createShapeWithStaticProperties_xjal( ");
                                            if (isEmbeddedShape) {
                                                code.append("final Agent _a, ");
                                            }
                                            code.append("int index ) {");
                                            code.append(replicatedCreateMethodBody);
                                            code.append(shapeClassName);
                                            code.append(" _e = _");
                                            code.append(shape.getName());
                                            code.append("_createShapeWithStaticProperties_xjal( ");
                                            if (isEmbeddedShape) {
                                                code.append("_a, ");
                                            }
                                            code.append("index );");
                                            if (CodegenUtil.isInitiallyHidden(shape)) {
                                                code.append(replicatedCreateHide);
                                            }
                                            code.append(replicatedCreateSetup);
                                            // The dynamic-parameter call is added only for shapes
                                            // whose dynamic-parameter section had content.
                                            if (replicatedShapesSet.contains(shape)) {
                                                code.append(replicatedDynamicParamsStart);
                                                code.append(shapeClassName);
                                                code.append(replicatedDynamicParamsMid);
                                                code.append(shape.getName());
                                                code.append(replicatedDynamicParamsEnd);
                                            }
                                            markerWriter.appendExtensionCode(shape, 3, true, false);
                                            code.append(replicatedCreateEnd);
                                        }
                                        continue;
                                    }
                                case 3:
                                    if (shape instanceof EmbeddedObjectPresentation) {
                                        EmbeddedObject owner = ((EmbeddedObjectPresentation) shape).getOwner();
                                        if (!ModelUtilities.isReplicated(owner)) {
                                            code.append(embeddedObjectSetIndent);
                                            code.append(shape.getName());
                                            code.append(".setEmbeddedObject_xjal( ");
                                            code.append(owner.getName());
                                            code.append(" );");
                                        }
                                    }
                                    continue;
                                default:
                                    throw new RuntimeException(new StringBuilder("Unsupported placeholder: ")
                                            .append(placeholder).toString());
                            }
                        }
                    }
                }
                code.append(injectionMethodEnd);
            }
            code.append(injectionMethodsEnd);
            if (containerElement instanceof ActiveObjectClass) {
                CodeInjectionPointEnum placeholderInConstructor = CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
                code.append(constructorInjectionIndent);
                code.append(CodegenConstants.CONSTRUCTOR_INJECTION_COMMENT);
                code.append(constructorInjectionDocEnd);
                String numbersPrefixInConstructor = placeholderInConstructor.getEngineConstant();
                if (placeholderInConstructor == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    // GIS maps are created here, before layers, and their search bounds are set
                    // only when locked. The order is bottom latitude, left longitude, top
                    // latitude, right longitude.
                    for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                        if ((Object) shape instanceof GISMap) {
                            SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                            argWriter.appendShapeCreation(containerElement, genericHolder, shape, CodegenUtil.getFieldName(shape), false, replicatedShapesSet.contains(shape), "0");
                            if (searchParameters.isLockSearchBounds()) {
                                code.append(constructorSearchBoundsIndent);
                                code.append(shape.getName());
                                code.append(".setSearchBounds( ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                                code.append(", ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                                code.append(", ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                                code.append(", ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                                code.append(" );");
                            }
                        }
                    }
                    for (MarkupGroup group : markupGroups) {
                        int hasItems = 0;
                        for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                            hasItems = 1;
                            if ((Object) layerElement instanceof GISNetwork) {
                                code.append(constructorGisNetworkIndent);
                                code.append(layerElement.getName());
                                code.append(" = new ");
                                code.append(layerElement.getEngineShapeClassName());
                                code.append("(");
                                code.append(layerElement.getParent().getName());
                                code.append(", \"");
                                code.append(layerElement.getName());
                                code.append("\", ");
                                code.append(layerElement.isShowAtRuntime());
                                code.append(");");
                                continue;
                            }
                            if ((Object) layerElement instanceof RoadNetwork) {
                                RoadNetwork network = (RoadNetwork) (Object) layerElement;
                                code.append(constructorRoadNetworkIndent);
                                code.append(layerElement.getName());
                                code.append(" = new ");
                                code.append(layerElement.getEngineShapeClassName());
                                code.append("(this, \"");
                                code.append(layerElement.getName());
                                code.append("\", ");
                                code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                                code.append(", ");
                                code.append(layerElement.isPublicFlag());
                                code.append(", ");
                                code.append(layerElement.isShowAtRuntime());
                                code.append(", ");
                                code.append(network.getDrivingDirection().getEngineConstant());
                                code.append(", ");
                                code.append(CodegenUtil.formatNumber(network.getLaneWidth()));
                                code.append(", ");
                                code.append(CodegenUtil.materialColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                                        network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
                                code.append(", ");
                                code.append(CodegenUtil.networkColorCode(network, "Lanes Delimiting Line Color",
                                        network.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
                                code.append(", ");
                                code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
                                code.append(", ");
                                code.append(CodegenUtil.networkColorCode(network, "Directions Delimiting Line Style",
                                        network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
                                code.append(", ");
                                code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
                                code.append(", ");
                                code.append(network.isSignalStateAnimationVisible());
                                code.append(");");
                                continue;
                            }
                            double z = 0.0;
                            if ((Object) layerElement instanceof Level) {
                                z = ((Level) (Object) layerElement).getZ();
                            } else if ((Object) layerElement instanceof Network) {
                                z = ((Network) (Object) layerElement).getZ();
                            } else if ((Object) layerElement instanceof ConveyorNetwork) {
                                z = ((ConveyorNetwork) (Object) layerElement).getZ();
                            }
                            code.append(constructorLayerIndent);
                            code.append(layerElement.getName());
                            code.append(" = new ");
                            code.append(layerElement.getEngineShapeClassName());
                            code.append("(this, \"");
                            code.append(layerElement.getName());
                            code.append("\", ");
                            code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                            code.append(", ");
                            code.append(z);
                            code.append(", ");
                            code.append(layerElement.isPublicFlag());
                            code.append(", ");
                            code.append(layerElement.isShowAtRuntime());
                            code.append(");  \t\t\t");
                        }
                        // The layer array is assigned only for groups with at least one item,
                        // matching the array fields declared above.
                        if (hasItems != 0) {
                            code.append(constructorLayerArrayIndent);
                            code.append(group.getPrefix());
                            code.append("_xjal = ");
                            CodegenUtil.appendLayerArrayInit(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
                            code.append(";");
                        }
                    }
                }
                // Calls every injection method opened for this placeholder, numbered 0 to count
                // minus 1. The count must come from the same counter map used while emitting them,
                // or a method is left uncalled or a missing one is called.
                int injectionNumber = ((Counter) injectionMethodCounters.get(placeholderInConstructor)).value;
                for (int i = 0; i < injectionNumber; i++) {
                    code.append(constructorInjectionCallIndent);
                    code.append(numbersPrefixInConstructor);
                    code.append(i);
                    code.append("_xjal();");
                }
                if (placeholderInConstructor == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
                    Iterator groupIterator = markupGroups.iterator();
                    while (groupIterator.hasNext()) {
                        for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next())
                                .getItems()) {
                            code.append(constructorLayerInitIndent);
                            code.append(layerElement.getName());
                            code.append("_xjal();");
                        }
                    }
                    for (Level level : (Collection<Level>) levelGroups) {
                        code.append(constructorLevelInitIndent);
                        code.append(level.getName());
                        code.append(".initialize();");
                    }
                    CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()),
                            GISNetwork.class).forEach(network -> {
                        code.append(constructorGisNetworkInitIndent);
                        code.append(network.getName());
                        code.append(".initialize();");
                    });
                    if (gisMap != null) {
                        for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                            code.append(constructorGisRegionIndent);
                            code.append(region.getName());
                            code.append(" = _");
                            code.append(region.getName());
                            code.append("_xjal();");
                        }
                    }
                }
                if (placeholderInConstructor == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
                    int unusedIndex = 0;
                    int needComma;
                    if (superClass == null) {
                        code.append(constructorPresentationStart);
                        code.append(containerElement.getName());
                        code.append(".this, true, 0, 0, 0, 0 ");
                        needComma = 1;
                    } else {
                        code.append(constructorPresentationSuper);
                        needComma = 1;
                    }
                    // Every top-level shape is preceded by ", ", because the fixed arguments
                    // before the list already need a separator.
                    for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(containerElement)) {
                        if (needComma != 0) {
                            code.append(", ");
                        }
                        code.append(CodegenUtil.getFieldName(shape));
                        needComma = 1;
                    }
                    if (CodegenUtil.needsDefaultLight(containerElement, processedShapes)) {
                        if (needComma != 0) {
                            code.append(", ");
                        }
                        code.append(constructorLightIndent);
                        code.append(constructorLightFactory);
                        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                        code.append("( null, false, true )");
                    }
                    code.append(" );");
                    if (containerElement instanceof ActiveObjectClass) {
                        ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                        if (aoc.getSceneBackgroundColor() != null) {
                            code.append(constructorSceneBackgroundIndent);
                            code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color",
                                    aoc.getSceneBackgroundColor()));
                            code.append(" );");
                        }
                        if (aoc.getSceneGridColor() != null) {
                            code.append(constructorSceneGridIndent);
                            code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                            code.append(" );");
                        }
                        Point sceneCenter = null;
                        for (Control control : (Collection<Control>) animationElements) {
                            if (!((Object) control instanceof Window3D)) {
                                continue;
                            }
                            Window3D window3D = (Window3D) (Object) control;
                            code.append(constructorCameraIndent);
                            code.append(window3D.getName());
                            code.append(".setCamera( ");
                            // An excluded or absent camera is replaced by a default camera 300
                            // units beyond the scene center in y and at height 300, with angles of
                            // pi/4 and -pi/2. The scene center is computed once per loop.
                            if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                                code.append(window3D.getCamera().getName());
                                code.append(", ");
                                code.append(window3D.isFollowCamera());
                            } else {
                                if (sceneCenter == null) {
                                    sceneCenter = CodegenUtil.getSceneCenter(aoc);
                                }
                                code.append("new Camera3D( ");
                                code.append(sceneCenter.x);
                                code.append(", ");
                                code.append(sceneCenter.y + 300);
                                code.append(", 300, ");
                                code.append(0.7853981633974483);
                                code.append(", ");
                                code.append(-1.5707963267948966);
                                code.append(" ), false");
                            }
                            code.append(" );");
                        }
                    }
                }
                code.append(constructorInjectionEnd);
            }
            if (cameraCount > 0) {
                code.append(camerasMethodDocStart);
                code.append(camerasMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(camerasMethodDecl);
                for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                    if (!((Object) shape instanceof Camera3D)) {
                        continue;
                    }
                    code.append(cameraPut);
                    code.append(ModelUtilities.prepareUserTextForCodegen(CodegenUtil.getFieldName(shape)));
                    code.append("\", this.");
                    code.append(CodegenUtil.getFieldName(shape));
                    code.append(" );");
                }
                code.append(camerasMethodCount);
                code.append(cameraCount);
                code.append(camerasMethodEnd);
            }
        }
        if (superClass == null) {
            code.append(presentationFieldDecl);
        }
        code.append(beforeSetupBlockEnd);
        code.append(firstSetupMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(firstSetupMethodDecl);
        code.append(loadFromDatabaseMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(loadFromDatabaseMethodDecl);
        markerWriter.beginSection();
        code.append(loadFromDatabaseBodyStart);
        // Fills the table functions declared above without an initializer.
        for (TableFunction function : (List<TableFunction>) tableFunctions) {
            if (function.isLoadFromDatabase()) {
                markerWriter.markSectionUsed();
                code.append(tableDatabaseIfStart);
                code.append(function.getName());
                code.append(tableDatabaseIfBody);
                code.append(function.getName());
                code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
                code.append(CodegenSqlGenerator.generateInternalQuery(function.getValuesQuery()));
                code.append(tableDatabaseBuildStart);
                code.append(function.getInterpolationMethod().getEngineConstant());
                code.append(", ");
                code.append(function.getApproximationOrder());
                code.append(", ");
                code.append(function.getOutOfRangeBehaviour().getEngineConstant());
                code.append(tableDatabaseCustomValueStart);
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(function.getOutOfRangeCustomValue()));
                code.append(tableDatabaseEnd);
            }
        }
        for (Schedule schedule : (List<Schedule>) (List) ModelUtilities.filterIgnored(containerElement.getSchedules())) {
            if (schedule.isLoadFromDatabase()) {
                markerWriter.markSectionUsed();
                code.append(scheduleDatabaseIfStart);
                code.append(schedule.getName());
                code.append(scheduleDatabaseQueryStart);
                code.append(CodegenSqlGenerator.generateInternalQuery(schedule.getIntervalsQuery()));
                code.append(scheduleDatabaseBuildStart);
                code.append(schedule.getName());
                code.append(scheduleDatabaseValueType);
                code.append(schedule.getValueType().getEngineConstant());
                code.append(scheduleDatabaseSundayFirst);
                code.append(schedule.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday);
                code.append(scheduleDatabaseDaysRepeat);
                code.append(schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days);
                code.append(scheduleDatabaseRepeatTime);
                code.append(schedule.getRepeatTime());
                code.append(scheduleDatabaseIntervalsMode);
                code.append(schedule.getRepresentationMode() != RepresentationModeEnum.exactTimes);
                code.append(scheduleDatabaseTimeUnits);
                code.append(schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits);
                code.append(scheduleDatabaseInterval);
                code.append(schedule.getTimeUnitsInterval().getMilliseconds());
                code.append(scheduleDatabaseEnd);
            }
        }
        for (CustomDistribution distribution : (List<CustomDistribution>) customDistributions) {
            if (distribution.isLoadFromDatabase()) {
                markerWriter.markSectionUsed();
                code.append(distributionDatabaseIfStart);
                code.append(distribution.getName());
                code.append(" == null) {");
                String ownerCode = distribution.isStaticModificator() ? "" : ".setOwner(this)";
                if (distribution.getType() == CustomDistributionTypeEnum.OPTIONS) {
                    code.append(distributionOptionsDatabaseIndent);
                    code.append(distribution.getName());
                    code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
                    // An options distribution with no list writes the literal
                    // OPTION_LIST_NOT_DEFINED as its class name.
                    code.append(CodegenSqlGenerator.generateInternalQuery(distribution));
                    code.append(")");
                    code.append(ownerCode);
                    code.append(".buildCustomDistributionOfOptions(");
                    code.append(distribution.getOptionsList() != null ? distribution.getOptionsList().getName()
                            : "OPTION_LIST_NOT_DEFINED");
                    code.append(".class);");
                } else {
                    code.append(distributionDatabaseIndent);
                    code.append(distribution.getName());
                    code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
                    code.append(CodegenSqlGenerator.generateInternalQuery(distribution));
                    code.append(")");
                    code.append(ownerCode);
                    code.append(distributionDatabaseBuildStart);
                    code.append(distribution.getDefinitionType().name());
                    code.append("\", ");
                    code.append(distribution.getInterpolationMethod().getEngineConstant());
                    code.append(distributionDatabaseBuildEnd);
                }
                code.append(distributionDatabaseIfEnd);
            }
        }
        code.append(loadFromDatabaseEnd);
        markerWriter.endSection();
        code.append(frameWidthStart);
        code.append(Math.round(model.getFrame().getWidth()));
        code.append(frameHeightStart);
        code.append(Math.round(model.getFrame().getHeight()));
        code.append(frameEnd);
        code.append(destroyMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(destroyMethodDecl);
        markerWriter.beginSection();
        code.append(destroyBodyStart);
        code.append(CodegenConstants.DESTROY_COMMENT);
        for (Database database : (List<Database>) (List) experiment.getDatabases()) {
            if (database.isExcludeFromBuild()) {
                continue;
            }
            markerWriter.markSectionUsed();
            code.append(databaseDestroyIndent);
            code.append(database.getName());
            code.append(".destroy();");
        }
        for (TextFile textFile : (List<TextFile>) (List) experiment.getTextFiles()) {
            if (textFile.isExcludeFromBuild()) {
                continue;
            }
            markerWriter.markSectionUsed();
            code.append(textFileCloseIndent);
            code.append(textFile.getName());
            code.append(".close();");
        }
        for (ExcelFile excelFile : (List<ExcelFile>) (List) experiment.getExcelFiles()) {
            if (!excelFile.isExcludeFromBuild() && excelFile.isSaveOnDispose()) {
                markerWriter.markSectionUsed();
                code.append(excelFileWriteIndent);
                code.append(excelFile.getName());
                code.append(".writeFile();");
            }
        }
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            if (shape instanceof IEngineDestroyableClass) {
                markerWriter.markSectionUsed();
                code.append(engineDestroyIndent);
                code.append(shape.getName());
                code.append(".");
                code.append(((IEngineDestroyableClass) shape).getEngineDestroyMethodName());
                code.append("();");
            }
        }
        markerWriter.endSection();
        if (!analysisDataElements.isEmpty()) {
            code.append(destroyAnalysisCommentStart);
            code.append(CodegenConstants.ANALYSIS_DATA_COMMENT);
        }
        if (containerElement instanceof ActiveObjectClass && ((ActiveObjectClass) containerElement).isAutocreate()) {
            for (DynamicVariable variable : (Collection<DynamicVariable>) (Collection) ((ActiveObjectClass) containerElement)
                    .getDynamicVariables()) {
                if (variable.isExcludeFromBuild()) {
                    continue;
                }
                if (variable.isArray()) {
                    CodegenUtil.getArraySize(variable);
                    code.append(dataSetArrayDestroyIndent);
                    code.append(variable.getName());
                    code.append(dataSetArrayDestroyEnd);
                    continue;
                }
                code.append(dataSetDestroyIndent);
                code.append(variable.getName());
                code.append(".destroyUpdater_xjal();");
            }
        }
        Iterator destroyExpressionHolders = new FilteredIterable<>(datasetExpressions, IDatasetExpressions.class);
        while (destroyExpressionHolders.hasNext()) {
            for (ColoredExpression expression : (List<ColoredExpression>) (List) ((IDatasetExpressions) destroyExpressionHolders.next())
                    .getDatasetExpressions()) {
                if (!expression.isExpression2()) {
                    continue;
                }
                code.append(expressionDestroyIndent);
                code.append(CodegenUtil.getDatasetName(expression));
                code.append(".destroyUpdater_xjal();");
            }
        }
        for (AbstractDataElement analysisElement : (List<AbstractDataElement>) analysisDataElements) {
            code.append(dataElementDestroyIndent);
            code.append(analysisElement.getName());
            code.append(".destroyUpdater_xjal();");
        }
        for (Iterator loggedIterator = new JointCollection(new Collection[]{analysisDataElements, datasetExpressions}).iterator(); loggedIterator.hasNext();) {
            IDataUpdatingElement dataElement = (IDataUpdatingElement) loggedIterator.next();
            if (!dataElement.isLogging()) {
                continue;
            }
            if (!(dataElement instanceof Statistics) && !(dataElement instanceof HistogramData)
                    && !(dataElement instanceof DataSet)) {
                if (dataElement instanceof IDatasetExpressions) {
                    IDatasetExpressions expressions = (IDatasetExpressions) dataElement;
                    int expressionIndex = 1;
                    for (ColoredExpression expression : (List<ColoredExpression>) (List) expressions.getDatasetExpressions()) {
                        if (!expression.isExpression2()) {
                            continue;
                        }
                        String title = expression.getTitle();
                        if (title.trim().isEmpty()) {
                            // Blank titles fall back to a position among the isExpression2
                            // expressions only. The third such expression becomes Value_3 and is
                            // logged as "<element> : Value_3".
                            title = new StringBuilder("Value_").append(expressionIndex).toString();
                        }
                        code.append(expressionLogIndent);
                        code.append(CodegenUtil.getDatasetName(expression));
                        code.append(", \"");
                        code.append(dataElement.getName());
                        code.append(" : ");
                        code.append(ModelUtilities.prepareUserTextForCodegen(title));
                        code.append("\" );");
                        expressionIndex++;
                    }
                }
                continue;
            }
            code.append(dataElementLogIndent);
            code.append(dataElement.getName());
            code.append(", \"");
            code.append(dataElement.getName());
            code.append("\" );");
        }
        code.append(destroyMethodEnd);
        if (experiment.getAdditionalCode() != null) {
            code.append(additionalCodeIndent);
            code.append(CodegenConstants.ADDITIONAL_CODE_START_COMMENT);
            markerWriter.beginMarker(experiment, "Additional Code");
            code.append(additionalCodeStart);
            code.append(experiment.getAdditionalCode());
            code.append(" ");
            markerWriter.endMarker();
            code.append(additionalCodeEnd);
            code.append(CodegenConstants.ADDITIONAL_CODE_END_COMMENT);
            code.append(additionalCodeTail);
        }
        // A main method is emitted only when bit 4 or bit 8 of flags is set and bit 1 is clear.
        // With flags 4 or 8 you get main; with 5 or 9 you do not.
        if (((flags & 4L) != 4L && (flags & 8L) != 8L || (flags & 1L) != 0L ? 0 : 1) != 0) {
            code.append(mainMethodDocStart);
            code.append(mainMethodIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(mainMethodDecl);
            code.append(experiment.getName());
            code.append(".class );");
            code.append(mainMethodBody);
            code.append(experiment.getName());
            code.append(" ex = new ");
            code.append(experiment.getName());
            code.append(mainMethodNew);
            code.append(mainMethodEnd);
        }
        markerWriter.appendExtensionCode(experiment, 1, true, false);
        // The snapshot hook uses the same bits 4 and 8 as main, but ignores bit 1.
        if ((flags & 4L) == 4L || (flags & 8L) == 8L) {
            markerWriter.beginSection();
            code.append(snapshotMethodDocStart);
            code.append(snapshotMethodIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(snapshotMethodDecl);
            // Collection variables not saved in a snapshot are recreated empty by this hook.
            for (CollectionVariable variable : (List<CollectionVariable>) collectionVariables) {
                if (!variable.isSaveInSnapshot()) {
                    markerWriter.markSectionUsed();
                    code.append(snapshotVariableIndent);
                    code.append(variable.getName());
                    code.append(" = new ");
                    code.append(variable.getCollectionClass());
                    CodegenUtil.appendCollectionGenerics(code, variable);
                    code.append("();");
                }
            }
            code.append(snapshotMethodEnd);
            markerWriter.endSection();
        }
        code.append(rngMethodDocStart);
        code.append(rngMethodDoc);
        code.append(rngMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(rngMethodDecl);
        // The generator is either the default, a fixed seed, or user code; any other mode throws
        // with its value.
        switch (randomGenerationTypeSwitchTable()[experiment.getRandomNumberGenerationType().ordinal()]) {
            case 1:
                {
                    code.append(rngDefaultBody);
                    break;
                }
            case 2:
                {
                    code.append(rngSeedStart);
                    code.append(experiment.getSeedValue());
                    code.append(" );");
                    break;
                }
            case 3:
                {
                    code.append(rngCustomStart);
                    markerWriter.beginMarker(experiment, "Custom Generator Code");
                    code.append(rngCustomCodeStart);
                    code.append(experiment.getCustomGeneratorCode());
                    code.append(" ");
                    markerWriter.endMarker();
                    code.append(rngCustomEnd);
                    break;
                }
            default:
                throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
        }
        code.append(rngMethodEnd);
        code.append(createRootIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(createRootDecl);
        code.append(agentName);
        code.append(" createRoot( Engine engine ) {");
        if (experiment.getActiveObjectClass() != null) {
            code.append(createRootBodyStart);
            code.append(CodegenConstants.CREATE_ROOT_COMMENT);
            code.append(createRootNew);
            code.append(agentName);
            code.append("( engine, null, null )");
            markerWriter.beginSection();
            code.append(" {");
            // Function-like parameters with a non-empty value become overrides in an anonymous
            // subclass. Each override delegates to root_<name>_xjal with this and the arguments,
            // and actions omit return.
            for (ParamValue value : (List<ParamValue>) (List) experiment.getParamValues()) {
                if (!value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod(value.getParameter())
                        && !ModelUtilities.isEmpty(value.getValue())) {
                    Parameter parameter = value.getParameter();
                    markerWriter.markSectionUsed();
                    code.append(parameterMethodIndent);
                    code.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(parameter), experiment));
                    code.append(" ");
                    code.append(parameter.getName());
                    code.append("( ");
                    argWriter.appendGenericArguments(parameter.getArguments(), false, false, experiment, genericHolder);
                    code.append(parameterMethodBody);
                    if (!ModelUtilities.isAction(parameter)) {
                        code.append("return ");
                    }
                    code.append("root_");
                    code.append(parameter.getName());
                    code.append("_xjal( this");
                    argWriter.appendArgumentNames(parameter.getArguments(), true, false);
                    code.append(parameterMethodEnd);
                }
            }
            markerWriter.appendExtensionCode(experiment.getActiveObjectClass(), 3, true, false);
            code.append(createRootClassEnd);
            markerWriter.endSection();
            code.append(";");
        } else {
            code.append(createRootNoAgentStart);
            code.append(CodegenConstants.NO_TOP_LEVEL_AGENT_MESSAGE);
            code.append("\");");
        }
        code.append(createRootEnd);
        code.append(setupRootParametersIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(setupRootParametersDecl);
        code.append(agentName);
        code.append(" ");
        code.append("self");
        code.append(setupRootParametersBody);
        code.append(agentName);
        code.append(" root = ");
        code.append("self");
        code.append("; // for compatibility");
        List paramValues = experiment.getParamValues();
        for (int pIndex = 0; pIndex < paramValues.size(); pIndex++) {
            ParamValue value = (ParamValue) paramValues.get(pIndex);
            Parameter parameter = value.getParameter();
            if (!parameter.isExcludeFromBuild() && !ModelUtilities.isMethod(parameter)) {
                // For example, a parameter named rate gets the local name rate_xjal.
                String localParamName = new StringBuilder(String.valueOf(parameter.getName())).append("_xjal").toString();
                code.append(parameterLocalIndent);
                code.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(parameter), experiment));
                code.append(" ");
                code.append(localParamName);
                code.append(";");
                // A parameter with a custom value uses the value code written here; otherwise it
                // uses the agent's generated default-value method.
                if (CodegenUtil.hasCustomValue(value)) {
                    argWriter.appendParameterValue(experiment, new StringBuilder("Parameter Value ").append(pIndex).toString(),
                            experiment.getActiveObjectClass(), value.getParameter(), value.getValue(), localParamName, 2, genericHolder);
                } else {
                    code.append(parameterDefaultStart);
                    code.append(localParamName);
                    code.append(" = ");
                    code.append("self");
                    code.append("._");
                    code.append(value.getParameter().getName());
                    code.append("_DefaultValue_xjal();");
                }
                code.append(parameterSetStart);
                code.append(parameterSetterIndent);
                code.append("self");
                code.append(".set_");
                code.append(parameter.getName());
                code.append("( ");
                code.append(localParamName);
                code.append(parameterSetterEnd);
                code.append(parameterFieldIndent);
                code.append("self");
                code.append(".");
                code.append(parameter.getName());
                code.append(" = ");
                code.append(localParamName);
                code.append(parameterFieldEnd);
            }
        }
        code.append(setupRootParametersEnd);
        if (experiment.getBeforeSimulationRunCode() != null) {
            code.append(beforeRunDocStart);
            code.append(beforeRunIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(beforeRunDecl);
            code.append(agentName);
            code.append(beforeRunMid);
            code.append(CodegenConstants.BEFORE_SIMULATION_RUN_COMMENT);
            code.append(beforeRunBody);
            markerWriter.beginMarker(experiment, "Before Simulation Run code");
            code.append(beforeRunCodeStart);
            code.append(experiment.getBeforeSimulationRunCode());
            code.append(" ");
            markerWriter.endMarker();
            code.append(beforeRunEnd);
        }
        for (int pIndex = 0; pIndex < paramValues.size(); pIndex++) {
            ParamValue value = (ParamValue) paramValues.get(pIndex);
            if (!value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod(value.getParameter())
                    && CodegenUtil.hasCustomValue(value)) {
                Parameter parameter = value.getParameter();
                code.append(rootParameterIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(rootParameterDecl);
                code.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(parameter), experiment));
                code.append(" root_");
                code.append(parameter.getName());
                code.append("_xjal( final ");
                code.append(agentName);
                code.append(" ");
                code.append("self");
                argWriter.appendGenericArguments(parameter.getArguments(), true, false, experiment, genericHolder);
                code.append(" ) {");
                argWriter.appendParameterValue(experiment, new StringBuilder("Parameter Value ").append(pIndex).toString(),
                        experiment.getActiveObjectClass(), parameter, value.getValue(), null, 2, genericHolder);
                code.append(rootParameterEnd);
            }
        }
        code.append(setupEngineDocStart);
        code.append(CodegenConstants.SETUP_ENGINE_COMMENT);
        code.append(setupEngineDocEnd);
        code.append(setupEngineIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(setupEngineDecl);
        code.append(absoluteAccuracyStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
        code.append(relativeAccuracyStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
        code.append(timeAccuracyStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
        code.append(fixedTimeStepStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
        code.append(diffMethodStart);
        code.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
        code.append(algebraicMethodStart);
        code.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
        code.append(mixedMethodStart);
        code.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
        code.append(" );");
        // Emits only when flags has no bit set above the low 19 bits, so values 0 to 524,287 pass
        // and anything larger or negative throws. The check also makes the int cast in the next
        // emitted value lossless. It runs after most of the class text has been built, so a bad
        // flags value fails late.
        if ((flags | 0x7ffffL) != 524287L) {
            throw new IllegalStateException();
        }
        code.append(engineNumberStart);
        // The emitted number is the constant XOR the flags. Because of the check above, it depends
        // on all 19 low bits of flags.
        code.append(0x68435 ^ (int) flags);
        code.append(simultaneousEventsModeStart);
        // Simultaneous events are always ordered LIFO in the generated engine setup.
        code.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
        code.append(initialTimeStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelProps.getInitialTime()));
        code.append(timeUnitStart);
        code.append(model.getModelTimeUnit().getEngineConstant());
        code.append(startDateStart);
        code.append(CommonCodegenUtils.getToDateCode(modelProps.getInitialDate()));
        code.append(" );");
        // Only stop-at-date and stop-at-time emit a stop call; other stop options emit nothing.
        if (modelProps.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
            code.append(stopDateStart);
            code.append(CommonCodegenUtils.getToDateCode(modelProps.getFinalDate()));
            code.append(" );");
        } else if (modelProps.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
            code.append(stopTimeStart);
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelProps.getFinalTime()));
            code.append(" );");
        }
        code.append(realTimeModeStart);
        code.append(experiment.isRealTimeMode());
        code.append(" );");
        // The real-time scale is written only in real-time mode.
        if (experiment.isRealTimeMode()) {
            code.append(realTimeScaleStart);
            code.append(presProps.getRealTimeScale());
            code.append(" );");
        }
        code.append(presentationDocStart);
        code.append(CodegenConstants.PRESENTATION_COMMENT);
        code.append(presentationDocEnd);
        code.append(presentationIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(presentationDecl);
        code.append(presentationTitleStart);
        code.append(ModelUtilities.prepareUserTextForCodegen(presProps.getTitle()));
        code.append(presentationTitleEnd);
        CodeInjectionPointEnum setupPlaceholder = CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
        code.append(setupInjectionIndent);
        code.append(CodegenConstants.CONSTRUCTOR_INJECTION_COMMENT);
        String setupPrefix = setupPlaceholder.getEngineConstant();
        if (setupPlaceholder == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
            for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                if ((Object) shape instanceof GISMap) {
                    SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                    argWriter.appendShapeCreation(containerElement, genericHolder, shape, CodegenUtil.getFieldName(shape), false, replicatedShapesSet.contains(shape), "0");
                    if (searchParameters.isLockSearchBounds()) {
                        code.append(setupSearchBoundsIndent);
                        code.append(shape.getName());
                        code.append(".setSearchBounds( ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                        code.append(" );");
                    }
                }
            }
            for (MarkupGroup group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    if ((Object) layerElement instanceof GISNetwork) {
                        code.append(setupGisNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(");
                        code.append(layerElement.getParent().getName());
                        code.append(", \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(");");
                        continue;
                    }
                    if ((Object) layerElement instanceof RoadNetwork) {
                        RoadNetwork network = (RoadNetwork) (Object) layerElement;
                        code.append(setupRoadNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(this, \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                        code.append(", ");
                        code.append(layerElement.isPublicFlag());
                        code.append(", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(", ");
                        code.append(network.getDrivingDirection().getEngineConstant());
                        code.append(", ");
                        code.append(CodegenUtil.formatNumber(network.getLaneWidth()));
                        code.append(", ");
                        code.append(CodegenUtil.materialColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                                network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
                        code.append(", ");
                        code.append(CodegenUtil.networkColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                                "LanesDelimitingLineColor"));
                        code.append(", ");
                        code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
                        code.append(", ");
                        code.append(CodegenUtil.networkColorCode(network, "Directions Delimiting Line Style",
                                network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
                        code.append(", ");
                        code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
                        code.append(", ");
                        code.append(network.isSignalStateAnimationVisible());
                        code.append(");");
                        continue;
                    }
                    double z = 0.0;
                    if ((Object) layerElement instanceof Level) {
                        z = ((Level) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof Network) {
                        z = ((Network) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof ConveyorNetwork) {
                        z = ((ConveyorNetwork) (Object) layerElement).getZ();
                    }
                    code.append(setupLayerIndent);
                    code.append(layerElement.getName());
                    code.append(" = new ");
                    code.append(layerElement.getEngineShapeClassName());
                    code.append("(this, \"");
                    code.append(layerElement.getName());
                    code.append("\", ");
                    code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                    code.append(", ");
                    code.append(z);
                    code.append(", ");
                    code.append(layerElement.isPublicFlag());
                    code.append(", ");
                    code.append(layerElement.isShowAtRuntime());
                    code.append(");  \t\t\t");
                }
                if (hasItems != 0) {
                    code.append(setupLayerArrayIndent);
                    code.append(group.getPrefix());
                    code.append("_xjal = ");
                    CodegenUtil.appendLayerArrayInit(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
                    code.append(";");
                }
            }
        }
        int setupInjectionNumber = ((Counter) injectionMethodCounters.get(setupPlaceholder)).value;
        for (int i = 0; i < setupInjectionNumber; i++) {
            code.append(setupInjectionCallIndent);
            code.append(setupPrefix);
            code.append(i);
            code.append("_xjal();");
        }
        if (setupPlaceholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            Iterator groupIterator = markupGroups.iterator();
            while (groupIterator.hasNext()) {
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next())
                        .getItems()) {
                    code.append(setupLayerInitIndent);
                    code.append(layerElement.getName());
                    code.append("_xjal();");
                }
            }
            for (Level level : (Collection<Level>) levelGroups) {
                code.append(setupLevelInitIndent);
                code.append(level.getName());
                code.append(".initialize();");
            }
            CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                    .forEach(network -> {
                code.append(setupGisNetworkInitIndent);
                code.append(network.getName());
                code.append(".initialize();");
            });
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    code.append(setupGisRegionIndent);
                    code.append(region.getName());
                    code.append(" = _");
                    code.append(region.getName());
                    code.append("_xjal();");
                }
            }
        }
        if (setupPlaceholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            int unusedIndex = 0;
            int needComma;
            if (superClass == null) {
                code.append(setupPresentationStart);
                code.append(containerElement.getName());
                code.append(".this, true, 0, 0, 0, 0 ");
                needComma = 1;
            } else {
                code.append(setupPresentationSuper);
                needComma = 1;
            }
            for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(containerElement)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(CodegenUtil.getFieldName(shape));
                needComma = 1;
            }
            if (CodegenUtil.needsDefaultLight(containerElement, processedShapes)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(setupLightIndent);
                code.append(setupLightFactory);
                code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                code.append("( null, false, true )");
            }
            code.append(" );");
            if (containerElement instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                if (aoc.getSceneBackgroundColor() != null) {
                    code.append(setupSceneBackgroundIndent);
                    code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor()));
                    code.append(" );");
                }
                if (aoc.getSceneGridColor() != null) {
                    code.append(setupSceneGridIndent);
                    code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                    code.append(" );");
                }
                Point sceneCenter = null;
                for (Control control : (Collection<Control>) animationElements) {
                    if (!((Object) control instanceof Window3D)) {
                        continue;
                    }
                    Window3D window3D = (Window3D) (Object) control;
                    code.append(setupCameraIndent);
                    code.append(window3D.getName());
                    code.append(".setCamera( ");
                    if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                        code.append(window3D.getCamera().getName());
                        code.append(", ");
                        code.append(window3D.isFollowCamera());
                    } else {
                        if (sceneCenter == null) {
                            sceneCenter = CodegenUtil.getSceneCenter(aoc);
                        }
                        code.append("new Camera3D( ");
                        code.append(sceneCenter.x);
                        code.append(", ");
                        code.append(sceneCenter.y + 300);
                        code.append(", 300, ");
                        code.append(0.7853981633974483);
                        code.append(", ");
                        code.append(-1.5707963267948966);
                        code.append(" ), false");
                    }
                    code.append(" );");
                }
            }
        }
        markerWriter.beginSection();
        code.append(connectBodyStart);
        for (Database database : (List<Database>) (List) experiment.getDatabases()) {
            if (!database.isExcludeFromBuild() && database.isConnectOnStartup()) {
                markerWriter.markSectionUsed();
                code.append(databaseConnectIndent);
                code.append(String.format(CodegenConstants.DATABASE_CONNECT_COMMENT_FORMAT, database.getName()));
                code.append(databaseConnectMid);
                code.append(database.getName());
                code.append(".getConnection();");
            }
        }
        for (ExcelFile excelFile : (List<ExcelFile>) (List) experiment.getExcelFiles()) {
            if (!excelFile.isExcludeFromBuild() && excelFile.isLoadOnStartup()) {
                markerWriter.markSectionUsed();
                code.append(excelFileReadIndent);
                code.append(excelFile.getName());
                code.append(".readFile();");
            }
        }
        code.append(connectBodyEnd);
        markerWriter.endSection();
        code.append(queriesExecuteStart);
        for (Query query : (List<Query>) (List) experiment.getQueries()) {
            if (!query.isExcludeFromBuild() && query.isMapping() && query.isExecuteOnStartup()) {
                code.append(queryExecuteIndent);
                code.append(query.getName());
                code.append(".executeAndMap();");
            }
        }
        // Only the AFTER_PARAMETERS_IN_CREATE_METHOD branches apply to this placeholder: the
        // injection calls, layer, level and GIS initialization, and the presentation with its
        // scene settings.
        CodeInjectionPointEnum createPlaceholder = CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD;
        code.append(createInjectionIndent);
        code.append(CodegenConstants.CREATE_INJECTION_COMMENT);
        String createPrefix = createPlaceholder.getEngineConstant();
        if (createPlaceholder == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
            for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                if ((Object) shape instanceof GISMap) {
                    SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                    argWriter.appendShapeCreation(containerElement, genericHolder, shape, CodegenUtil.getFieldName(shape), false, replicatedShapesSet.contains(shape), "0");
                    if (searchParameters.isLockSearchBounds()) {
                        code.append(createSearchBoundsIndent);
                        code.append(shape.getName());
                        code.append(".setSearchBounds( ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                        code.append(" );");
                    }
                }
            }
            for (MarkupGroup group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    if ((Object) layerElement instanceof GISNetwork) {
                        code.append(createGisNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(");
                        code.append(layerElement.getParent().getName());
                        code.append(", \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(");");
                        continue;
                    }
                    if ((Object) layerElement instanceof RoadNetwork) {
                        RoadNetwork network = (RoadNetwork) (Object) layerElement;
                        code.append(createRoadNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(this, \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                        code.append(", ");
                        code.append(layerElement.isPublicFlag());
                        code.append(", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(", ");
                        code.append(network.getDrivingDirection().getEngineConstant());
                        code.append(", ");
                        code.append(CodegenUtil.formatNumber(network.getLaneWidth()));
                        code.append(", ");
                        code.append(CodegenUtil.materialColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                                network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
                        code.append(", ");
                        code.append(CodegenUtil.networkColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                                "LanesDelimitingLineColor"));
                        code.append(", ");
                        code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
                        code.append(", ");
                        code.append(CodegenUtil.networkColorCode(network, "Directions Delimiting Line Style",
                                network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
                        code.append(", ");
                        code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
                        code.append(", ");
                        code.append(network.isSignalStateAnimationVisible());
                        code.append(");");
                        continue;
                    }
                    double z = 0.0;
                    if ((Object) layerElement instanceof Level) {
                        z = ((Level) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof Network) {
                        z = ((Network) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof ConveyorNetwork) {
                        z = ((ConveyorNetwork) (Object) layerElement).getZ();
                    }
                    code.append(createLayerIndent);
                    code.append(layerElement.getName());
                    code.append(" = new ");
                    code.append(layerElement.getEngineShapeClassName());
                    code.append("(this, \"");
                    code.append(layerElement.getName());
                    code.append("\", ");
                    code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                    code.append(", ");
                    code.append(z);
                    code.append(", ");
                    code.append(layerElement.isPublicFlag());
                    code.append(", ");
                    code.append(layerElement.isShowAtRuntime());
                    code.append(");  \t\t\t");
                }
                if (hasItems != 0) {
                    code.append(createLayerArrayIndent);
                    code.append(group.getPrefix());
                    code.append("_xjal = ");
                    CodegenUtil.appendLayerArrayInit(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
                    code.append(";");
                }
            }
        }
        int createInjectionNumber = ((Counter) injectionMethodCounters.get(createPlaceholder)).value;
        for (int i = 0; i < createInjectionNumber; i++) {
            code.append(createInjectionCallIndent);
            code.append(createPrefix);
            code.append(i);
            code.append("_xjal();");
        }
        if (createPlaceholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            Iterator groupIterator = markupGroups.iterator();
            while (groupIterator.hasNext()) {
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next())
                        .getItems()) {
                    code.append(createLayerInitIndent);
                    code.append(layerElement.getName());
                    code.append("_xjal();");
                }
            }
            for (Level level : (Collection<Level>) levelGroups) {
                code.append(createLevelInitIndent);
                code.append(level.getName());
                code.append(".initialize();");
            }
            CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                    .forEach(network -> {
                code.append(createGisNetworkInitIndent);
                code.append(network.getName());
                code.append(".initialize();");
            });
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    code.append(createGisRegionIndent);
                    code.append(region.getName());
                    code.append(" = _");
                    code.append(region.getName());
                    code.append("_xjal();");
                }
            }
        }
        if (createPlaceholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            int unusedIndex = 0;
            int needComma;
            if (superClass == null) {
                code.append(createPresentationStart);
                code.append(containerElement.getName());
                code.append(".this, true, 0, 0, 0, 0 ");
                needComma = 1;
            } else {
                code.append(createPresentationSuper);
                needComma = 1;
            }
            for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(containerElement)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(CodegenUtil.getFieldName(shape));
                needComma = 1;
            }
            if (CodegenUtil.needsDefaultLight(containerElement, processedShapes)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(createLightIndent);
                code.append(createLightFactory);
                code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                code.append("( null, false, true )");
            }
            code.append(" );");
            if (containerElement instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                if (aoc.getSceneBackgroundColor() != null) {
                    code.append(createSceneBackgroundIndent);
                    code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor()));
                    code.append(" );");
                }
                if (aoc.getSceneGridColor() != null) {
                    code.append(createSceneGridIndent);
                    code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                    code.append(" );");
                }
                Point sceneCenter = null;
                for (Control control : (Collection<Control>) animationElements) {
                    if (!((Object) control instanceof Window3D)) {
                        continue;
                    }
                    Window3D window3D = (Window3D) (Object) control;
                    code.append(createCameraIndent);
                    code.append(window3D.getName());
                    code.append(".setCamera( ");
                    if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                        code.append(window3D.getCamera().getName());
                        code.append(", ");
                        code.append(window3D.isFollowCamera());
                    } else {
                        if (sceneCenter == null) {
                            sceneCenter = CodegenUtil.getSceneCenter(aoc);
                        }
                        code.append("new Camera3D( ");
                        code.append(sceneCenter.x);
                        code.append(", ");
                        code.append(sceneCenter.y + 300);
                        code.append(", 300, ");
                        code.append(0.7853981633974483);
                        code.append(", ");
                        code.append(-1.5707963267948966);
                        code.append(" ), false");
                    }
                    code.append(" );");
                }
            }
        }
        // For this placeholder, only the numbered injection calls are emitted.
        CodeInjectionPointEnum startPlaceholder = CodeInjectionPointEnum.BEFORE_START_AFTER_CREATE;
        code.append(startInjectionIndent);
        code.append(CodegenConstants.CREATE_INJECTION_COMMENT);
        String startPrefix = startPlaceholder.getEngineConstant();
        if (startPlaceholder == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
            for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                if ((Object) shape instanceof GISMap) {
                    SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                    argWriter.appendShapeCreation(containerElement, genericHolder, shape, CodegenUtil.getFieldName(shape), false, replicatedShapesSet.contains(shape), "0");
                    if (searchParameters.isLockSearchBounds()) {
                        code.append(startSearchBoundsIndent);
                        code.append(shape.getName());
                        code.append(".setSearchBounds( ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                        code.append(" );");
                    }
                }
            }
            for (MarkupGroup group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    if ((Object) layerElement instanceof GISNetwork) {
                        code.append(startGisNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(");
                        code.append(layerElement.getParent().getName());
                        code.append(", \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(");");
                        continue;
                    }
                    if ((Object) layerElement instanceof RoadNetwork) {
                        RoadNetwork network = (RoadNetwork) (Object) layerElement;
                        code.append(startRoadNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(this, \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                        code.append(", ");
                        code.append(layerElement.isPublicFlag());
                        code.append(", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(", ");
                        code.append(network.getDrivingDirection().getEngineConstant());
                        code.append(", ");
                        code.append(CodegenUtil.formatNumber(network.getLaneWidth()));
                        code.append(", ");
                        code.append(CodegenUtil.materialColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                                network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
                        code.append(", ");
                        code.append(CodegenUtil.networkColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                                "LanesDelimitingLineColor"));
                        code.append(", ");
                        code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
                        code.append(", ");
                        code.append(CodegenUtil.networkColorCode(network, "Directions Delimiting Line Style",
                                network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
                        code.append(", ");
                        code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
                        code.append(", ");
                        code.append(network.isSignalStateAnimationVisible());
                        code.append(");");
                        continue;
                    }
                    double z = 0.0;
                    if ((Object) layerElement instanceof Level) {
                        z = ((Level) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof Network) {
                        z = ((Network) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof ConveyorNetwork) {
                        z = ((ConveyorNetwork) (Object) layerElement).getZ();
                    }
                    code.append(startLayerIndent);
                    code.append(layerElement.getName());
                    code.append(" = new ");
                    code.append(layerElement.getEngineShapeClassName());
                    code.append("(this, \"");
                    code.append(layerElement.getName());
                    code.append("\", ");
                    code.append(CodegenUtil.getLayerOwnerCode(layerElement));
                    code.append(", ");
                    code.append(z);
                    code.append(", ");
                    code.append(layerElement.isPublicFlag());
                    code.append(", ");
                    code.append(layerElement.isShowAtRuntime());
                    code.append(");  \t\t\t");
                }
                if (hasItems != 0) {
                    code.append(startLayerArrayIndent);
                    code.append(group.getPrefix());
                    code.append("_xjal = ");
                    CodegenUtil.appendLayerArrayInit(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
                    code.append(";");
                }
            }
        }
        int startInjectionNumber = ((Counter) injectionMethodCounters.get(startPlaceholder)).value;
        for (int i = 0; i < startInjectionNumber; i++) {
            code.append(startInjectionCallIndent);
            code.append(startPrefix);
            code.append(i);
            code.append("_xjal();");
        }
        if (startPlaceholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            Iterator groupIterator = markupGroups.iterator();
            while (groupIterator.hasNext()) {
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next())
                        .getItems()) {
                    code.append(startLayerInitIndent);
                    code.append(layerElement.getName());
                    code.append("_xjal();");
                }
            }
            for (Level level : (Collection<Level>) levelGroups) {
                code.append(startLevelInitIndent);
                code.append(level.getName());
                code.append(".initialize();");
            }
            CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                    .forEach(network -> {
                code.append(startGisNetworkInitIndent);
                code.append(network.getName());
                code.append(".initialize();");
            });
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    code.append(startGisRegionIndent);
                    code.append(region.getName());
                    code.append(" = _");
                    code.append(region.getName());
                    code.append("_xjal();");
                }
            }
        }
        if (startPlaceholder == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            int unusedIndex = 0;
            int needComma;
            if (superClass == null) {
                code.append(startPresentationStart);
                code.append(containerElement.getName());
                code.append(".this, true, 0, 0, 0, 0 ");
                needComma = 1;
            } else {
                code.append(startPresentationSuper);
                needComma = 1;
            }
            for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(containerElement)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(CodegenUtil.getFieldName(shape));
                needComma = 1;
            }
            if (CodegenUtil.needsDefaultLight(containerElement, processedShapes)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(startLightIndent);
                code.append(startLightFactory);
                code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                code.append("( null, false, true )");
            }
            code.append(" );");
            if (containerElement instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                if (aoc.getSceneBackgroundColor() != null) {
                    code.append(startSceneBackgroundIndent);
                    code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor()));
                    code.append(" );");
                }
                if (aoc.getSceneGridColor() != null) {
                    code.append(startSceneGridIndent);
                    code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                    code.append(" );");
                }
                Point sceneCenter = null;
                for (Control control : (Collection<Control>) animationElements) {
                    if (!((Object) control instanceof Window3D)) {
                        continue;
                    }
                    Window3D window3D = (Window3D) (Object) control;
                    code.append(startCameraIndent);
                    code.append(window3D.getName());
                    code.append(".setCamera( ");
                    if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                        code.append(window3D.getCamera().getName());
                        code.append(", ");
                        code.append(window3D.isFollowCamera());
                    } else {
                        if (sceneCenter == null) {
                            sceneCenter = CodegenUtil.getSceneCenter(aoc);
                        }
                        code.append("new Camera3D( ");
                        code.append(sceneCenter.x);
                        code.append(", ");
                        code.append(sceneCenter.y + 300);
                        code.append(", 300, ");
                        code.append(0.7853981633974483);
                        code.append(", ");
                        code.append(-1.5707963267948966);
                        code.append(" ), false");
                    }
                    code.append(" );");
                }
            }
        }
        code.append(iconDescriptionStart);
        code.append(containerElement.getName());
        code.append(".this, getElementProperty( \"");
        code.append(model.getJavaPackageName());
        code.append(".");
        code.append(containerElement.getName());
        code.append(".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ");
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            // Only embedded-icon shapes that are not inside a group are passed to the icon
            // description.
            if (shape instanceof IGroupable && ((IGroupable) shape).getGroup() != null
                    || !ModelUtilities.isEmbeddedIcon(shape)) {
                continue;
            }
            code.append(", ");
            code.append(shape.getName());
        }
        code.append(" );");
        for (CollectionVariable variable : (List<CollectionVariable>) collectionVariables) {
            // An initializer is emitted when the variable is initializable, the code is non-null,
            // and either the generation mode is 0 or the code is neither empty nor exactly {}.
            if (ModelUtilities.isCollectionInitializable(variable) && variable.getInitializerCode() != null
                    && (variable.getGenerationMode() == 0
                    || !variable.getInitializerCode().isEmpty() && !variable.getInitializerCode().getCode().equals("{}"))) {
                code.append(collectionInitializerIndent);
                code.append(variable.getName());
                code.append(", ");
                // A simplified constant array initializer gets a "new <ElementClass>[] " prefix so
                // the braces form a valid expression.
                if (ModelUtilities.isConstantArraySimplifiedInitializer(variable.getInitializerCode())) {
                    code.append("new ");
                    code.append(variable.getElementClass());
                    code.append("[] ");
                }
                markerWriter.beginMarker(variable, "Colleciton Initializer Code");
                code.append(collectionInitializerCodeStart);
                code.append(variable.getInitializerCode().getCode());
                code.append(" ");
                markerWriter.endMarker();
                code.append(collectionInitializerEnd);
            }
        }
        code.append(zoomAndPanningStart);
        code.append(presProps.isEnableZoomAndPanning());
        code.append(developerPanelStart);
        code.append(presProps.isEnableDeveloperPanel());
        code.append(developerPanelOnStartStart);
        code.append(presProps.isShowDeveloperPanelOnStart());
        code.append(" );");
        for (Control control : (Collection<Control>) animationElements) {
            String elName = control.getName();
            // Replicated controls are skipped here because each copy resets itself in its factory.
            if (!ModelUtilities.isReplicated(control) && (control instanceof IDefaultValueCode
                    && ((IDefaultValueCode) control).getDefaultValueCode() != null
                    && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0 || CodegenUtil.hasDefaultValue((Object) control))) {
                markerWriter.markSectionUsed();
                code.append(controlDefaultIndent);
                code.append(elName);
                code.append(".setValueToDefault();");
            }
        }
        if (experiment.isLoadRootFromSnapshot()) {
            code.append(loadRootFromSnapshotStart);
            code.append(ModelUtilities.prepareUserTextForCodegen(experiment.getSnapshotFileName()));
            code.append("\" );");
        }
        if (experiment.getInitialSetupCode() != null) {
            code.append(initialSetupIndent);
            markerWriter.beginMarker(experiment, "Initial Setup Code");
            code.append(initialSetupCodeStart);
            code.append(experiment.getInitialSetupCode());
            code.append(" ");
            markerWriter.endMarker();
        }
        if (experiment.isBypassInitialScreen()) {
            code.append(bypassInitialScreenCall);
        }
        code.append(setupEnd);
        markerWriter.beginSection();
        code.append(afterRunMethodDocStart);
        code.append(afterRunMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(afterRunMethodDecl);
        code.append(agentName);
        code.append(" root = (");
        code.append(agentName);
        code.append(") getEngine().getRoot();");
        for (IDataUpdatingElement dataElement : (List<IDataUpdatingElement>) autoUpdateElements) {
            markerWriter.markSectionUsed();
            if (dataElement instanceof AbstractChart) {
                // Replicated charts are updated once per copy in a loop over their size.
                if (ModelUtilities.isReplicated((AbstractChart) dataElement)) {
                    code.append(replicatedChartLoopStart);
                    code.append(dataElement.getName());
                    code.append(".size(); _index < _cnt; _index++) {");
                    code.append(replicatedChartUpdateStart);
                    code.append(dataElement.getName());
                    code.append(replicatedChartUpdateEnd);
                    continue;
                }
                code.append(chartUpdateIndent);
                code.append(dataElement.getName());
                code.append(".updateData();");
                continue;
            }
            code.append(dataUpdateIndent);
            code.append(dataElement.getName());
            code.append(".update();");
        }
        if (experiment.getAfterSimulationRunCode() != null) {
            code.append(afterRunCodeDocStart);
            code.append(CodegenConstants.AFTER_SIMULATION_RUN_COMMENT);
            code.append(afterRunCodeDocEnd);
            markerWriter.markSectionUsed();
            markerWriter.beginMarker(experiment, "After Simulation Run Code");
            code.append(afterRunCodeStart);
            code.append(experiment.getAfterSimulationRunCode());
            code.append(" ");
            markerWriter.endMarker();
        }
        code.append(afterRunMethodEnd);
        markerWriter.endSection();
        if (experiment.getBeforeEachExperimentRunCode() != null) {
            code.append(beforeEachRunDocStart);
            code.append(beforeEachRunIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(beforeEachRunDecl);
            markerWriter.beginMarker(experiment, "Before Each Experiment Run Code");
            code.append(beforeEachRunCodeStart);
            code.append(experiment.getBeforeEachExperimentRunCode());
            code.append(" ");
            markerWriter.endMarker();
            code.append(beforeEachRunEnd);
        }
        code.append(classEndStart);
        code.append(classEnd);
        return code.toString();
    }
}
