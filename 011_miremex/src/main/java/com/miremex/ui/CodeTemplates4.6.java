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
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationPresentationProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationReplicationProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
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
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Produces experiment source text from string fragments defined as instance fields. All line
 * breaks in those fragments use this instance's lineSeparator.
 */
public class CodeTemplates4 extends CodeGeneratorBase {
  /**
   * The override is read each time an instance is constructed, while its field initializers run.
   * Changing it later has no effect on existing instances. When it is null, the line.separator
   * system property is used.
   */
  protected static String lineSeparatorOverride;

  /** line-break symbol which is used in auto-generated sources */
  public final String lineSeparator = CodeTemplates4.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : CodeTemplates4.lineSeparatorOverride;
  protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
  protected final String setterPrefix = "set";
  protected final String space = " ";
  /**
   * Every separator-based field below reads lineSeparator during initialization. lineSeparator
   * must stay declared first, because Java rejects a simple-name forward reference in a field
   * initializer.
   */
  protected final String lineBreak = lineSeparator;
  protected final String assignment = " = ";
  protected final String messageFieldSuffix = "_msg_xjal;";
  protected final String statementEnd = ";" + lineSeparator;
  protected final String afterPackageLineBreak = lineSeparator;
  protected final String afterImportsLineBreak = lineSeparator;
  protected final String beforeImportTextLineBreak = lineSeparator;
  protected final String importTextStart = lineSeparator;
  protected final String importTextEnd = lineSeparator;
  protected final String beforeClassHeaderLineBreak = lineSeparator;
  protected final String classDeclarationStart = lineSeparator + "public class ";
  protected final String indent2c = lineSeparator + "  ";
  protected final String commandLineArgumentsBlock = lineSeparator
          + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {"
          + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator
          + "  }";
  protected final String databaseCommentStart = lineSeparator + "  // ";
  protected final String databaseFieldStart = lineSeparator + "  public Database ";
  protected final String databaseBlockEnd = lineSeparator;
  protected final String lineCommentPrefix2 = lineSeparator + "  // ";
  protected final String publicQueryDecl = lineSeparator + "  public Query ";
  protected final String queryDatabaseCodeStart = lineSeparator;
  protected final String commaSpace38 = lineSeparator + ", ";
  protected final String queryMappingRowStart = lineSeparator + "    { \"";
  protected final String queryMappingFactoryStart = lineSeparator + "  } ) {" + lineSeparator
          + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";
  protected final String indexDecl = lineSeparator + "      int index = ";
  protected final String indent6b = lineSeparator + "      ";
  protected final String queryRowSetupSuffix = "_xjal( index );" + lineSeparator + "      setupParameters_";
  protected final String elementReturn = "_xjal( element, index, null );" + lineSeparator + "      return element;";
  protected final String unsupportedOperationThrowA = lineSeparator
          + "      throw new UnsupportedOperationException(\"";
  protected final String collectionItemDeclStart = lineSeparator + "      ";
  protected final String collectionItemAddStart = lineSeparator + "      ";
  protected final String collectionItemAddEnd = ".add( item );" + lineSeparator + "      return item;";
  protected final String collectionMappingUnsupportedThrow = lineSeparator
          + "      throw new UnsupportedOperationException(\"";
  protected final String registerNewRowElementStart = lineSeparator + "    }" + lineSeparator + lineSeparator
          + "    @Override" + lineSeparator
          + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
  protected final String registerObjectDeclStart = lineSeparator + "      ";
  protected final String registerObjectCastEnd = ") element;" + lineSeparator + "      doBeforeCreate_";
  protected final String registerObjectCreateEnd = ".size() - 1, null );" + lineSeparator + "      object.create();"
          + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator
          + "      }";
  protected final String registerMappingUnsupportedThrow = lineSeparator
          + "      throw new UnsupportedOperationException(\"";
  protected final String registerNewRowElementEnd = lineSeparator + "    }";
  protected final String queryAnonymousClassEnd = lineSeparator + "  };";
  protected final String queriesBlockEnd = lineSeparator;
  protected final String keyValueTablesCommentStart = lineSeparator + "  // ";
  protected final String keyValueTableFieldStart = lineSeparator + "  public KeyValueTable<";
  protected final String keyValueTableDatabaseCodeStart = lineSeparator;
  protected final String keyValueTableDatabaseCodeEnd = lineSeparator + ", ";
  protected final String keyValueTablesBlockEnd = lineSeparator;
  protected final String insertsCommentStart = lineSeparator + "  // ";
  protected final String insertFieldStart = lineSeparator + "  public Insert ";
  protected final String insertDatabaseCodeStart = lineSeparator;
  protected final String insertDatabaseCodeEnd = lineSeparator + ", ";
  protected final String insertColumnStart = lineSeparator + "    \"";
  protected final String insertColumnsEnd = lineSeparator + "  }, new String[] {";
  protected final String insertValueStart = lineSeparator + "    \"";
  protected final String insertEvaluateValuesCallEnd = "_evaluateValues(values);" + lineSeparator + "    }";
  protected final String insertAnonymousClassEnd = lineSeparator + "  };";

  /**
   * Builds the complete Java source of a parameter-variation experiment class in one pass. Source
   * markers for user-written code are appended to outSourceMarks as the text grows. The fixed
   * section order produces the layout of the generated class, and generation throws
   * IllegalStateException for unsupported element types or flags outside 19 bits.
   */
  public String generateExperimentSource(ParamVariationExperiment experiment, List<ISourceMarker> outSourceMarks, long flags) {
    StringBuffer code = new StringBuffer();
    Model model = experiment.getModel();
    String fullClassName = CodegenUtil.getFullClassName((AbstractModelElement) experiment);

    class Checkpoint {
      int codeLen = 0;
      boolean doCommit = false;

      void markPosition() {
        codeLen = code.length();
        doCommit = false;
      }

      void keep() {
        doCommit = true;
      }

      // returns whether the code since the last mark was kept
      boolean rollbackUnlessKept() {
        boolean prevCommit = doCommit;
        if (!doCommit) {
          code.delete(codeLen, code.length());
        }
        markPosition();
        return prevCommit;
      }
    }

    new Checkpoint();
    SourceMarkTracker tracker = new SourceMarkTracker(code, outSourceMarks, flags, model);
    ShapeCodeGenerator shapeCodeGen = new ShapeCodeGenerator(code, tracker, flags, outSourceMarks);
    code.append("package ");
    code.append(model.getJavaPackageName());
    code.append(statementEnd);
    code.append(afterPackageLineBreak);
    code.append(ImportHeaderBuilder.INSTANCE.generateImports(model, fullClassName));
    code.append(afterImportsLineBreak);
    // The list is used only to build marker names from a parameter's position. indexOf gives -1
    // for a parameter that is not in it.
    List parameters = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getParameters()
            : Collections.EMPTY_LIST;
    ParamVariationModelTimeProperties modelTime = experiment.getModelTimeProperties();
    ParamVariationPresentationProperties pres = experiment.getPresentationProperties();
    ParamVariationReplicationProperties repl = experiment.getReplicationProperties();
    List<ConditionBase> additionalStopConditionsToGenerate;
    // In generation mode 1, disabled stop conditions are dropped here. In any other mode, the
    // whole list, enabled or not, is generated. The stop-condition method further down branches on
    // the same mode.
    if (experiment.getGenerationMode() == 1) {
      additionalStopConditionsToGenerate = new ArrayList<>(modelTime.getAdditionalStopConditions().size());
      for (ConditionBase additionalStopCond : (List<ConditionBase>) modelTime.getAdditionalStopConditions()) {
        if (additionalStopCond.isEnabled()) {
          additionalStopConditionsToGenerate.add(additionalStopCond);
        }
      }
    } else {
      additionalStopConditionsToGenerate = modelTime.getAdditionalStopConditions();
    }
    // Without an agent class, the root type falls back to Agent, and createRoot generates a throw
    // instead of an instance.
    String rootTypeName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
    IGenericParamHolder paramHolder = (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE;
    code.append(beforeImportTextLineBreak);
    if (experiment.getImportText() != null) {
      tracker.beginMarker(experiment, "Import");
      code.append(importTextStart);
      code.append(experiment.getImportText());
      code.append(" ");
      tracker.endMarker();
      code.append(importTextEnd);
    }
    code.append(beforeClassHeaderLineBreak);
    // The header is written before the class declaration.
    appendHeader(code, experiment, 0);
    code.append(classDeclarationStart);
    code.append(experiment.getName());
    code.append(" extends ExperimentParamVariation<");
    code.append(rootTypeName);
    code.append("> {");
    AbstractContainerElement container = experiment;
    ActiveObjectClass superClass = ModelUtilities.getSuperClass(container);
    List noParameters = Collections.emptyList();
    List<PlainVariable> variables = CodegenUtil.filterPlainVariables((Collection) experiment.getPlainVariables());
    List<CollectionVariable> collectionVariables = ModelUtilities.filterIgnored(experiment.getCollectionVariables());
    List<Function> functions = ModelUtilities.filterIgnored(experiment.getFunctions());
    List<TableFunction> tableFunctions = ModelUtilities.filterIgnored(experiment.getTableFunctions());
    List<CustomDistribution> customDistributions = ModelUtilities.filterIgnored(experiment.getCustomDistributions());
    code.append(indent2c);
    code.append("@MireMexInternalCodegenAPI");
    code.append(commandLineArgumentsBlock);
    // databases
    if (!container.getDatabases().isEmpty()) {
      code.append(databaseCommentStart);
      code.append(CodegenConstants.DATABASES_SECTION);
      for (Database database : (List<Database>) container.getDatabases()) {
        // Excluded elements get no field here, and the destroy, connect and load sections skip
        // them as well.
        if (database.isExcludeFromBuild()) {
          continue;
        }
        code.append(databaseFieldStart);
        code.append(database.getName());
        code.append(" = new Database( this, \"");
        code.append(database.getName());
        code.append("\", ");
        // Each database kind has its own constructor argument layout. An unknown kind stops
        // generation.
        switch (database.getDatabaseType()) {
          case MS_ACCESS:
            if (database.getResource() != null) {
              code.append("\"");
              code.append(ModelUtilities.prepareUserTextForCodegen(database.getFileName()));
              code.append("\"");
            } else {
              code.append("null");
            }
            code.append(", null, ");
            code.append(CodegenUtil.passwordCode(database.getPassword()));
            break;
          case MSSQL:
            code.append(CodegenUtil.databaseDriverCode(database));
            code.append(", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(database.getHost()));
            code.append("\", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(database.getDatabaseName()));
            code.append("\", ");
            code.append(CodegenUtil.nullableStringLiteral(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
            code.append(", ");
            code.append(CodegenUtil.passwordCode(database.getPassword()));
            break;
          case RAW_JDBC:
            code.append(CodegenUtil.databaseDriverCode(database));
            code.append(", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(database.getConnectionURL()));
            code.append("\", ");
            code.append(CodegenUtil.nullableStringLiteral(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
            code.append(", ");
            code.append(CodegenUtil.passwordCode(database.getPassword()));
            break;
          default:
            throw new IllegalStateException("Unsupported Database Type: " + database.getDatabaseType());
        }
        code.append(" );");
      }
      code.append(databaseBlockEnd);
    }
    // queries
    if (!container.getQueries().isEmpty()) {
      code.append(lineCommentPrefix2);
      code.append(CodegenConstants.QUERIES_SECTION);
      for (Query query : (List<Query>) container.getQueries()) {
        if (query.isExcludeFromBuild()) {
          continue;
        }
        code.append(publicQueryDecl);
        code.append(query.getName());
        code.append(" = new Query( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(query.getName()));
        code.append("\", ");
        if (query.getDatabaseCode() != null) {
          tracker.beginMarker(query, "Table Statement Element Database Code");
          code.append(queryDatabaseCodeStart);
          code.append(query.getDatabaseCode());
          code.append(" ");
          tracker.endMarker();
          code.append(commaSpace38);
        } else {
          code.append("null, ");
        }
        // The boolean literal tells the generated Query whether the next string is a table name
        // (true) or an SQL statement (false).
        code.append(query.getQueryType() == QueryTypeEnum.TABLE);
        code.append(", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(query.getQueryType() == QueryTypeEnum.TABLE
                ? query.getTableName() : query.getSqlStatement()));
        code.append("\"");
        if (query.isMapping()) {
          code.append(", new String[][] {");
          for (Pair mappingItem : (List<Pair>) query.getMappingList()) {
            code.append(queryMappingRowStart);
            code.append(ModelUtilities.prepareUserTextForCodegen((String) mappingItem.getFirst()));
            code.append("\", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen((String) mappingItem.getSecond()));
            code.append("\" },");
          }
          code.append(queryMappingFactoryStart);
          switch (query.getMappingType()) {
            case EMBEDDEDOBJECT: {
              ItemReference eoRef = query.getEmbeddedObjectReference();
              // An embedded-object mapping needs a resolved reference to a replicated embedded
              // object. In every other case, the generated factory throws
              // UnsupportedOperationException at run time rather than failing generation.
              if (eoRef != null && eoRef.isResolved()
                      && ModelUtilities.isReplicated((EmbeddedObject) eoRef.getElement())) {
                String eoName = eoRef.getElementName();
                String eoClass = ((EmbeddedObject) eoRef.getElement()).getFullJavaTypeName();
                // The generated code reads size() before instantiating, so the new element gets
                // the next free index. For example, size 3 creates element 3.
                code.append(indexDecl);
                code.append(eoName);
                code.append(".size();");
                code.append(indent6b);
                code.append(eoClass);
                code.append(" element = instantiate_");
                code.append(query.getEmbeddedObjectReference().getElementName());
                code.append(queryRowSetupSuffix);
                code.append(eoName);
                code.append(elementReturn);
                break;
              }
              code.append(unsupportedOperationThrowA);
              code.append(CodegenConstants.EMBEDDED_OBJECT_MAPPING_UNSUPPORTED);
              code.append("\");");
              break;
            }
            // A collection mapping creates the element with new, so the element class must have a
            // no-argument constructor. The element is added to the collection directly in the
            // factory.
            case COLLECTIONELEMENT: {
              ItemReference collRef = query.getCollectionReference();
              if (collRef != null && collRef.isResolved()) {
                code.append(collectionItemDeclStart);
                code.append(((CollectionVariable) collRef.getElement()).getElementClass());
                code.append(" item = new ");
                code.append(((CollectionVariable) collRef.getElement()).getElementClass());
                code.append("();");
                code.append(collectionItemAddStart);
                code.append(collRef.getElementName());
                code.append(collectionItemAddEnd);
                break;
              }
              code.append(collectionMappingUnsupportedThrow);
              code.append(CodegenConstants.COLLECTION_MAPPING_UNSUPPORTED);
              code.append("\");");
              break;
            }
            default:
              throw new IllegalStateException("Unsupported Query Mapping Type: " + query.getMappingType());
          }
          code.append(registerNewRowElementStart);
          // Collection elements are already added in the factory above, so their registration body
          // stays empty. Embedded objects are counted, created and optionally started here.
          switch (query.getMappingType()) {
            case EMBEDDEDOBJECT: {
              ItemReference eoRef = query.getEmbeddedObjectReference();
              if (eoRef != null && eoRef.isResolved()
                      && ModelUtilities.isReplicated((EmbeddedObject) eoRef.getElement())) {
                String eoName = eoRef.getElementName();
                String eoClass = ((EmbeddedObject) eoRef.getElement()).getFullJavaTypeName();
                code.append(registerObjectDeclStart);
                code.append(eoClass);
                code.append(" object = (");
                code.append(eoClass);
                code.append(registerObjectCastEnd);
                code.append(eoName);
                code.append("_xjal( object, ");
                code.append(eoName);
                code.append(registerObjectCreateEnd);
                break;
              }
              code.append(registerMappingUnsupportedThrow);
              code.append(CodegenConstants.EMBEDDED_OBJECT_MAPPING_UNSUPPORTED);
              code.append("\");");
              break;
            }
            case COLLECTIONELEMENT:
              break;
            default:
              throw new IllegalStateException("Unsupported Query Mapping Type: " + query.getMappingType());
          }
          code.append(registerNewRowElementEnd);
          tracker.addElementMarker(query, 2, true, false);
          code.append(queryAnonymousClassEnd);
          // A mapped query ends with its anonymous class body, so continue skips the plain " );"
          // ending used by unmapped queries.
          continue;
        }
        code.append(" );");
      }
      code.append(queriesBlockEnd);
    }
    // key-value tables
    if (!container.getTables().isEmpty()) {
      code.append(keyValueTablesCommentStart);
      code.append(CodegenConstants.KEY_VALUE_TABLES_SECTION);
      for (KeyValueTable tab : (List<KeyValueTable>) container.getTables()) {
        if (tab.isExcludeFromBuild()) {
          continue;
        }
        code.append(keyValueTableFieldStart);
        code.append(CodegenUtil.columnJavaType(tab.getKeyColumnType()));
        code.append(", ");
        code.append(CodegenUtil.columnJavaType(tab.getValueColumnType()));
        code.append("> ");
        code.append(tab.getName());
        code.append(" = new KeyValueTable<");
        code.append(CodegenUtil.columnJavaType(tab.getKeyColumnType()));
        code.append(", ");
        code.append(CodegenUtil.columnJavaType(tab.getValueColumnType()));
        code.append(">( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getName()));
        code.append("\", ");
        if (tab.getDatabaseCode() != null) {
          tracker.beginMarker(tab, "Table Statement Element Database Code");
          code.append(keyValueTableDatabaseCodeStart);
          code.append(tab.getDatabaseCode());
          code.append(" ");
          tracker.endMarker();
          code.append(keyValueTableDatabaseCodeEnd);
        } else {
          code.append("null, ");
        }
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getTableName()));
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getKeyColumnName()));
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getValueColumnName()));
        code.append("\" );");
      }
      code.append(keyValueTablesBlockEnd);
    }
    // insert blocks
    if (!container.getInserts().isEmpty()) {
      code.append(insertsCommentStart);
      code.append(CodegenConstants.INSERTS_SECTION);
      for (Insert tab : (List<Insert>) container.getInserts()) {
        if (tab.isExcludeFromBuild()) {
          continue;
        }
        code.append(insertFieldStart);
        code.append(tab.getName());
        code.append(" = new Insert( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getName()));
        code.append("\", ");
        if (tab.getDatabaseCode() != null) {
          tracker.beginMarker(tab, "Table Statement Element Database Code");
          code.append(insertDatabaseCodeStart);
          code.append(tab.getDatabaseCode());
          code.append(" ");
          tracker.endMarker();
          code.append(insertDatabaseCodeEnd);
        } else {
          code.append("null, ");
        }
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getTableName()));
        code.append("\", new String[] {");
        // Column names and value expressions are written in the same index order. Column i of the
        // insert matches value i.
        List mapping = tab.getMappingList();
        for (int i = 0; i < mapping.size(); i++) {
          code.append(insertColumnStart);
          code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) mapping.get(i)).getFirst()));
          code.append("\",");
        }
        code.append(insertColumnsEnd);
        for (int i = 0; i < mapping.size(); i++) {
          code.append(insertValueStart);
          code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) mapping.get(i)).getSecond()));
          code.append("\",");
        }
        code.append(insertValuesEnd);
        code.append(tab.getName());
        code.append(insertEvaluateValuesCallEnd);
        tracker.addElementMarker(tab, 3, true, false);
        code.append(insertAnonymousClassEnd);
        // method of insert block to evaluate values of the table row
        code.append(insertEvaluateMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(insertEvaluateMethodStart);
        code.append(tab.getName());
        code.append("_evaluateValues(Object[] values) {");
        // The evaluation method writes each value expression as raw Java into values[i]. The
        // string array above carries the escaped text of the same expressions.
        for (int i = 0; i < mapping.size(); i++) {
          code.append(insertValueAssignmentStart);
          code.append(i);
          code.append(" ] = ");
          code.append((String) ((Pair) mapping.get(i)).getSecond());
          code.append(insertValueAssignmentEnd);
        }
        code.append(insertEvaluateMethodEnd);
      }
      code.append(insertsBlockEnd);
    }
    // update blocks
    if (!container.getUpdates().isEmpty()) {
      code.append(updatesCommentStart);
      code.append(CodegenConstants.UPDATES_SECTION);
      for (Update upd : (List<Update>) container.getUpdates()) {
        if (upd.isExcludeFromBuild()) {
          continue;
        }
        code.append(updateFieldStart);
        code.append(upd.getName());
        code.append(" = new Update( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(upd.getName()));
        code.append("\", ");
        if (upd.getDatabaseCode() != null) {
          tracker.beginMarker(upd, "Table Statement Element Database Code");
          code.append(updateDatabaseCodeStart);
          code.append(upd.getDatabaseCode());
          code.append(" ");
          tracker.endMarker();
          code.append(updateDatabaseCodeEnd);
        } else {
          code.append("null, ");
        }
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(upd.getTableName()));
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(upd.getKeyColumn()));
        code.append("\", new String[][] {");
        List mapping = upd.getMappingTables();
        for (int i = 0; i < mapping.size(); i++) {
          code.append(updateColumnsRowStart);
          List mapping2 = ((MappingTable) mapping.get(i)).getMappingList();
          for (int j = 0; j < mapping2.size(); j++) {
            code.append("\"");
            code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) mapping2.get(j)).getFirst()));
            code.append("\", ");
          }
          code.append(" },");
        }
        code.append(updateColumnsEnd);
        code.append(upd.getName());
        code.append(updateEvaluateValuesCallEnd);
        tracker.addElementMarker(upd, 3, true, false);
        code.append(updateAnonymousClassEnd);
        // method of update block to evaluate values of the table row
        code.append(updateEvaluateMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(updateEvaluateMethodStart);
        code.append(upd.getName());
        code.append("_evaluateValues(Object[] keyValues, Object[][] updateValues) {");
        // For each mapping table i, the key expression goes to keyValues[i] and its column
        // expressions go to updateValues[i][j], in the same order as the column rows above.
        for (int i = 0; i < mapping.size(); i++) {
          MappingTable mapTab = (MappingTable) mapping.get(i);
          code.append(updateKeyValueAssignmentStart);
          code.append(i);
          code.append(" ] = ");
          code.append(mapTab.getKeyValue());
          code.append(updateKeyValueAssignmentEnd);
          List mapping2 = mapTab.getMappingList();
          for (int j = 0; j < mapping2.size(); j++) {
            code.append(updateValueAssignmentStart);
            code.append(i);
            code.append(" ][ ");
            code.append(j);
            code.append(" ] = ");
            code.append((String) ((Pair) mapping2.get(j)).getSecond());
            code.append(updateValueAssignmentEnd);
          }
        }
        code.append(updateEvaluateMethodEnd);
      }
      code.append(updatesBlockEnd);
    }
    // text files
    if (!container.getTextFiles().isEmpty()) {
      code.append(textFilesCommentStart);
      code.append(CodegenConstants.TEXT_FILES_SECTION);
      for (TextFile file : (List<TextFile>) container.getTextFiles()) {
        if (file.isExcludeFromBuild()) {
          continue;
        }
        code.append(textFileFieldStart);
        code.append(file.getName());
        code.append(" = new TextFile( this, \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(CodegenUtil.getClassNameForResources(container)));
        code.append("\", ");
        // A known file passes a mode constant and a file name. A URL file passes createURL_xjal of
        // the escaped URL. Any other type stops generation.
        switch (file.getType()) {
          case KNOWN:
            code.append(file.getMode().getEngineConstant());
            code.append(", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(file.getFileName()));
            code.append("\"");
            break;
          case URL:
            code.append("createURL_xjal(\"");
            code.append(ModelUtilities.prepareUserTextForCodegen(file.getUrl()));
            code.append("\")");
            break;
          default:
            throw new IllegalStateException("Unsupported TextFile Type: " + file.getType());
        }
        code.append(", ");
        if (file.getCharsetName() == null) {
          code.append("null");
        } else {
          code.append("\"");
          code.append(ModelUtilities.prepareUserTextForCodegen(file.getCharsetName()));
          code.append("\"");
        }
        code.append(", ");
        code.append(CodegenUtil.separatorsCode(file.getSeparators()));
        code.append(" );");
      }
      code.append(textFilesBlockEnd);
    }
    // excel files
    if (!container.getExcelFiles().isEmpty()) {
      // The resource class name is computed once for all Excel files of the container.
      String unescapedClassName = ModelUtilities.prepareUserTextForCodegen(CodegenUtil.getClassNameForResources(container));
      code.append(excelFilesCommentStart);
      code.append(CodegenConstants.EXCEL_FILES_SECTION);
      for (ExcelFile file : (List<ExcelFile>) container.getExcelFiles()) {
        if (file.isExcludeFromBuild()) {
          continue;
        }
        code.append(excelFileFieldStart);
        code.append(file.getName());
        code.append(" = new ExcelFile( ");
        code.append(container.getName());
        code.append(".this, \"");
        code.append(unescapedClassName);
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(file.getFileName()));
        code.append("\", ");
        code.append(file.isSaveInSnapshot());
        code.append(" );");
      }
      code.append(excelFilesBlockEnd);
    }
    List dataSets = ModelUtilities.filterIgnored(container.getAnalysisDataElements());
    List charts = CodegenUtil.getCharts(container);
    List autoUpdate = new ArrayList<>(dataSets.size() + charts.size());
    // Data elements and charts are scanned together. Auto-updating ones are updated after each
    // iteration.
    Iterator dataIterator = new MultiListIterator(new Iterable[]{dataSets, charts});
    while (dataIterator.hasNext()) {
      IDataUpdatingElement dataItem = (IDataUpdatingElement) dataIterator.next();
      if (dataItem.isAutoUpdate()) {
        autoUpdate.add(dataItem);
      }
    }
    code.append(updateMethodAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(updateMethodStart);
    code.append(container.getName());
    code.append(updateMethodEnd);
    code.append(variablesMethodAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(variablesMethodStart);
    tracker.startOptionalBlock();
    // plain variables
    code.append(plainVariablesCommentStart);
    code.append(CodegenConstants.PLAIN_VARIABLES_SECTION);
    for (PlainVariable var : variables) {
      tracker.markBlockUsed();
      appendHeader(code, var);
      code.append(plainVariableStart);
      if (var.getAccessType() != AccessTypeEnum.defaultAccess) {
        code.append(var.getAccessType());
        code.append(" ");
      }
      if (var.isStaticVariable()) {
        code.append("static ");
      }
      if (var.isConstant()) {
        code.append("final ");
      }
      // Instance variables that are not saved in snapshots become transient. Static variables
      // never get transient.
      if (!var.isStaticVariable() && !var.isSaveInSnapshot()) {
        code.append("transient ");
      }
      // A blank type falls back to Object, except in generation mode 0, where the type text is
      // always copied.
      if (var.getType() != null && var.getType().trim().length() > 0 || experiment.getGenerationMode() == 0) {
        tracker.beginMarker(var, "Type");
        code.append(plainVariableTypeStart);
        code.append(var.getType());
        code.append(" ");
        tracker.endMarker();
        code.append(plainVariableTypeEnd);
      } else {
        code.append("Object");
      }
      code.append(" ");
      code.append(var.getName());
      // processArrayInitializer output precedes the user's initial value code, and only the user
      // code is covered by the marker.
      if (var.getInitialValue().getCode() != null) {
        code.append(" = ");
        code.append(CommonCodegenUtils.processArrayInitializer(var.getInitialValue(), var.getType()));
        tracker.beginMarker(var, "Initial Value");
        code.append(plainVariableInitialValueStart);
        code.append(var.getInitialValue().getCode());
        code.append(" ");
        tracker.endMarker();
        code.append(";");
        continue;
      }
      // A constant with no initial value still needs an initializer, because it is final. It gets
      // the Java default of its type plus an explanatory comment.
      if (var.isConstant()) {
        code.append(" = ");
        code.append(ModelUtilities.getJavaDefaultValue(var.getType()));
        code.append("; // ");
        code.append(CodegenConstants.CONSTANT_WITHOUT_VALUE_COMMENT);
        continue;
      }
      code.append(";");
    }
    code.append(plainVariablesBlockEnd);
    tracker.endOptionalBlock();
    // collection variables
    code.append(collectionVariablesCommentStart);
    code.append(CodegenConstants.COLLECTION_VARIABLES_SECTION);
    for (CollectionVariable var : collectionVariables) {
      tracker.markBlockUsed();
      appendHeader(code, var);
      code.append(collectionVariableStart);
      if (var.getAccessType() != AccessTypeEnum.defaultAccess) {
        code.append(var.getAccessType());
        code.append(" ");
      }
      if (var.isStaticVariable()) {
        code.append("static ");
      }
      // The collection class is marked as user text only for simple collection classes. For other
      // classes, the marker is skipped.
      boolean simpleType = CodegenUtil.isSimpleCollectionClass(var);
      if (simpleType) {
        tracker.beginMarker(var, "Collection Class");
      }
      code.append(collectionClassStart);
      code.append(var.getCollectionClass());
      code.append(" ");
      if (simpleType) {
        tracker.endMarker();
      }
      if (var.getElementClass() != null) {
        code.append("<");
        tracker.beginMarker(var, "Element Class");
        code.append(collectionElementClassStart);
        code.append(var.getElementClass());
        code.append(" ");
        tracker.endMarker();
        // second type argument for collections with key-value elements
        if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(var.getCollectionClass())) {
          code.append(", ");
          // Map-type collection classes need a second type argument. When no value element class
          // is set, Object is used.
          if (var.getValueElementClass() != null) {
            tracker.beginMarker(var, "Value Element Class");
            code.append(collectionValueElementClassStart);
            code.append(var.getValueElementClass());
            code.append(" ");
            tracker.endMarker();
          } else {
            code.append("Object");
          }
        }
        code.append(">");
      }
      code.append(" ");
      code.append(var.getName());
      code.append(" = new ");
      code.append(var.getCollectionClass());
      CodegenUtil.appendCollectionTypeArguments(code, var);
      code.append("();");
    }
    code.append(collectionVariablesBlockEnd);
    tracker.endOptionalBlock();
    // functions
    if (!functions.isEmpty()) {
      code.append(functionsCommentStart);
      code.append(CodegenConstants.FUNCTIONS_SECTION);
      for (Function func : functions) {
        code.append(functionStart);
        appendHeader(code, func);
        shapeCodeGen.appendFunctionAnnotations(func);
        code.append(functionModifiersStart);
        if (func.getAccess() != AccessTypeEnum.defaultAccess) {
          code.append(func.getAccess());
          code.append(" ");
        }
        if (func.isStaticFunction()) {
          code.append("static ");
        }
        // void is used when the function is declared void or its return type is blank.
        if (func.getReturnModificator() != ReturnModificatorEnum.VOID && func.getReturnType() != null
                && func.getReturnType().trim().length() > 0) {
          tracker.beginMarker(func, "ReturnType");
          code.append(functionReturnTypeStart);
          code.append(func.getReturnType());
          code.append(" ");
          tracker.endMarker();
          code.append(functionReturnTypeEnd);
        } else {
          code.append("void");
        }
        code.append(" ");
        code.append(func.getName());
        code.append("( ");
        shapeCodeGen.appendArguments(func.getArguments(), false, false);
        code.append(" ) { ");
        if (func.getBody() != null) {
          code.append(functionBodyLineBreak);
          tracker.beginMarker(func, "Body");
          code.append(functionBodyStart);
          code.append(func.getBody());
          code.append(" ");
          tracker.endMarker();
        }
        code.append(functionEnd);
      }
    }
    // table functions
    if (!tableFunctions.isEmpty()) {
      code.append(tableFunctionsCommentStart);
      code.append(CodegenConstants.TABLE_FUNCTIONS_SECTION);
      // reuse list to prevent frequent reallocation
      List tempFunctionValues = new ArrayList<>();
      for (TableFunction tabFunc : tableFunctions) {
        tempFunctionValues.addAll(tabFunc.getValues());
        // Arguments and values are written from the same sorted list, so entry i of both generated
        // arrays comes from the same TableFunctionValue. The sort requires TableFunctionValue to
        // be Comparable.
        Collections.sort(tempFunctionValues);
        code.append(tableFunctionStart);
        boolean loadFromDatabase = tabFunc.isLoadFromDatabase();
        if (!loadFromDatabase) {
          code.append(tableFunctionArgumentsAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionArgumentsFieldStart);
          code.append(tabFunc.getName());
          code.append("_Arguments_xjal = _");
          code.append(tabFunc.getName());
          code.append("_Arguments_xjal();");
          code.append(tableFunctionArgumentsMethodAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionArgumentsMethodStart);
          code.append(tabFunc.getName());
          code.append(tableFunctionArgumentsArrayStart);
          for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getArgument()));
            code.append(", ");
          }
          code.append(tableFunctionArgumentsMethodEnd);
        }
        if (!loadFromDatabase) {
          code.append(tableFunctionValuesAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionValuesFieldStart);
          code.append(tabFunc.getName());
          code.append("_Values_xjal = _");
          code.append(tabFunc.getName());
          code.append("_Values_xjal();");
          code.append(tableFunctionValuesMethodAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionValuesMethodStart);
          code.append(tabFunc.getName());
          code.append(tableFunctionValuesArrayStart);
          for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getValue()));
            code.append(", ");
          }
          code.append(tableFunctionValuesMethodEnd);
        }
        // The list is reused across table functions and must be cleared here, or the next function
        // would also receive this one's points.
        tempFunctionValues.clear();
        code.append(tableFunctionCommentStart);
        code.append(String.format(CodegenConstants.TABLE_FUNCTION_COMMENT_FORMAT, tabFunc.getName()));
        code.append(tableFunctionFieldStart);
        if (tabFunc.getAccess() != AccessTypeEnum.defaultAccess) {
          code.append(tabFunc.getAccess());
          code.append(" ");
        }
        if (tabFunc.isStaticFunction()) {
          code.append("static ");
        }
        // A database-loaded table function is declared non-final and left unassigned. The
        // static-properties section assigns it from a query.
        if (!loadFromDatabase) {
          code.append("final TableFunction ");
          code.append(tabFunc.getName());
          code.append(" = new TableFunction( _");
          code.append(tabFunc.getName());
          code.append("_Arguments_xjal, _");
          code.append(tabFunc.getName());
          code.append("_Values_xjal, ");
          code.append(tableFunctionArgumentsLineBreak);
          code.append(tabFunc.getInterpolationMethod().getEngineConstant());
          code.append(", ");
          code.append(tabFunc.getApproximationOrder());
          code.append(", ");
          code.append(tabFunc.getOutOfRangeBehaviour().getEngineConstant());
          code.append(",");
          code.append(tableFunctionCustomValueLineBreak);
          code.append(CommonCodegenUtils.prepareDoubleForCodegen(tabFunc.getOutOfRangeCustomValue()));
          code.append(" );");
        } else {
          code.append("TableFunction ");
          code.append(tabFunc.getName());
          code.append(";");
        }
        code.append(tableFunctionAccessorStart);
        appendHeader(code, tabFunc);
        code.append(tableFunctionAccessorModifiers);
        if (tabFunc.getAccess() != AccessTypeEnum.defaultAccess) {
          code.append(tabFunc.getAccess());
          code.append(" ");
        }
        if (tabFunc.isStaticFunction()) {
          code.append("static ");
        }
        code.append("final double ");
        code.append(tabFunc.getName());
        code.append("( double x ) { return ");
        code.append(tabFunc.getName());
        code.append(".get( x ); }");
      }
    }
    // custom distributions
    if (!customDistributions.isEmpty()) {
      code.append(distributionsCommentStart);
      code.append(CodegenConstants.CUSTOM_DISTRIBUTIONS_SECTION);
      // reuse lists to prevent frequent reallocation
      List tempFunctionValues = new ArrayList<>();
      List tempSample = new ArrayList<>();
      for (CustomDistribution custDist : customDistributions) {
        String classShortName = "CustomDistribution";
        String methodName = "get";
        String primitiveType = "double";
        boolean loadFromDatabase = custDist.isLoadFromDatabase();
        switch (custDist.getType()) {
          // INTEGER only switches the accessor to getInt and int, then deliberately falls through
          // to the REAL handling. Both types share the PDF, CDF and histogram array code.
          case INTEGER:
            methodName = "getInt";
            primitiveType = "int";
            // fall through
          case REAL:
            switch (custDist.getDefinitionType()) {
              case PDF:
              case CDF: {
                tempFunctionValues.addAll(custDist.getValues());
                Collections.sort(tempFunctionValues);
                if (!loadFromDatabase) {
                  code.append(distributionArgumentsAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionArgumentsFieldStart);
                  code.append(custDist.getName());
                  code.append("_Arguments_xjal = _");
                  code.append(custDist.getName());
                  code.append("_Arguments_xjal();");
                  code.append(distributionArgumentsMethodAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionArgumentsMethodStart);
                  code.append(custDist.getName());
                  code.append(distributionArgumentsArrayStart);
                  for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getArgument()));
                    code.append(", ");
                  }
                  code.append(distributionArgumentsMethodEnd);
                  code.append(distributionValuesAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionValuesFieldStart);
                  code.append(custDist.getName());
                  code.append("_Values_xjal = _");
                  code.append(custDist.getName());
                  code.append("_Values_xjal();");
                  code.append(distributionValuesMethodAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionValuesMethodStart);
                  code.append(custDist.getName());
                  code.append(distributionValuesArrayStart);
                  for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getValue()));
                    code.append(", ");
                  }
                  code.append(distributionValuesMethodEnd);
                }
                tempFunctionValues.clear();
                break;
              }
              case HISTOGRAM: {
                // The sample list is sorted before it is written. The list is cleared after each
                // distribution so it can be reused for the next one.
                tempSample.addAll(custDist.getSample());
                Collections.sort(tempSample);
                if (!loadFromDatabase) {
                  code.append(distributionSampleAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionSampleFieldStart);
                  code.append(primitiveType);
                  code.append("[] _");
                  code.append(custDist.getName());
                  code.append("_Values_xjal = _");
                  code.append(custDist.getName());
                  code.append("_Values_xjal();");
                  code.append(distributionSampleMethodAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionSampleMethodStart);
                  code.append(primitiveType);
                  code.append("[] _");
                  code.append(custDist.getName());
                  code.append(distributionSampleArrayStart);
                  code.append(primitiveType);
                  code.append("[] { ");
                  switch (custDist.getType()) {
                    case REAL:
                      for (Double value : (List<Double>) tempSample) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(value));
                        code.append(", ");
                      }
                      break;
                    // For non-REAL (integer) histograms, each sample is truncated toward zero by
                    // intValue. For example, 2.7 becomes 2 and -2.7 becomes -2.
                    default:
                      for (Double value : (List<Double>) tempSample) {
                        code.append(value.intValue());
                        code.append(", ");
                      }
                      break;
                  }
                  code.append(distributionSampleMethodEnd);
                }
                tempSample.clear();
                break;
              }
              default:
                break;
            }
            break;
          case OPTIONS:
            // Without a valid options list, only a placeholder is emitted. continue then skips the
            // field, the accessor and the static RNG overload entirely.
            if (!CodegenUtil.hasValidOptionsList(custDist)) {
              code.append(distributionWithoutOptionsStart);
              code.append(custDist.getName());
              code.append(distributionWithoutOptionsEnd);
              continue;
            }
            // For OPTIONS, the accessor's return type and the generic argument become the option
            // list type.
            primitiveType = custDist.getOptionsList().getName();
            classShortName = "CustomDistributionOfOptions<" + primitiveType + ">";
            if (!loadFromDatabase) {
              code.append(optionsArgumentsAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsArgumentsFieldStart);
              code.append(primitiveType);
              code.append("[] _");
              code.append(custDist.getName());
              code.append("_Arguments_xjal = _");
              code.append(custDist.getName());
              code.append("_Arguments_xjal();");
              code.append(optionsArgumentsMethodAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsArgumentsMethodStart);
              code.append(primitiveType);
              code.append("[] _");
              code.append(custDist.getName());
              code.append(optionsArgumentsArrayStart);
              code.append(primitiveType);
              code.append("[] { ");
              for (CustomDistributionOptionValue distOptionValue : (List<CustomDistributionOptionValue>) custDist.getOptionValues()) {
                code.append(primitiveType);
                code.append(".");
                code.append(distOptionValue.getOption().getName());
                code.append(", ");
              }
              code.append(optionsArgumentsMethodEnd);
              code.append(optionsValuesAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsValuesFieldStart);
              code.append(custDist.getName());
              code.append("_Values_xjal = _");
              code.append(custDist.getName());
              code.append("_Values_xjal();");
              code.append(optionsValuesMethodAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsValuesMethodStart);
              code.append(custDist.getName());
              code.append(optionsValuesArrayStart);
              for (CustomDistributionOptionValue distOptionValue : (List<CustomDistributionOptionValue>) custDist.getOptionValues()) {
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(distOptionValue.getValue()));
                code.append(", ");
              }
              code.append(optionsValuesMethodEnd);
            }
            tempFunctionValues.clear();
            break;
          default:
            break;
        }
        // Static distributions get no owner argument. Their accessor passes the engine's default
        // random generator instead, and they get an extra overload that takes a Random.
        String customDistributonParameters = custDist.isStaticModificator() ? "" : ", this";
        code.append(distributionCommentStart);
        code.append(String.format(CodegenConstants.CUSTOM_DISTRIBUTION_COMMENT_FORMAT, custDist.getName()));
        code.append(distributionCommentEnd);
        if (!loadFromDatabase) {
          code.append(distributionFieldStart);
          code.append(custDist.isStaticModificator() ? "static " : "");
          code.append(classShortName);
          code.append(" ");
          code.append(custDist.getName());
          code.append(" = new ");
          code.append(classShortName);
          code.append("( ");
          // PDF passes arguments, values and the interpolation method. CDF passes the values array
          // only. OPTIONS and HISTOGRAM pass the _Arguments_xjal and _Values_xjal names.
          if (custDist.getType() != CustomDistributionTypeEnum.OPTIONS
                  && custDist.getDefinitionType() != CustomDistributionDefinitionTypeEnum.HISTOGRAM) {
            if (custDist.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF) {
              // arguments and values arrays with the interpolation method
              code.append("_");
              code.append(custDist.getName());
              code.append("_Arguments_xjal, _");
              code.append(custDist.getName());
              code.append("_Values_xjal, ");
              code.append(custDist.getInterpolationMethod().getEngineConstant());
              code.append(customDistributonParameters);
            } else {
              // only one array with values
              code.append("_");
              code.append(custDist.getName());
              code.append("_Values_xjal");
              code.append(customDistributonParameters);
            }
          } else {
            code.append("_");
            code.append(custDist.getName());
            code.append("_Arguments_xjal, _");
            code.append(custDist.getName());
            code.append("_Values_xjal");
            code.append(customDistributonParameters);
          }
          code.append(" );");
        } else {
          code.append(distributionDatabaseFieldStart);
          code.append(custDist.isStaticModificator() ? "static " : "");
          code.append(classShortName);
          code.append(" ");
          code.append(custDist.getName());
          code.append(";");
        }
        code.append(distributionAccessorStart);
        appendHeader(code, custDist);
        code.append(distributionAccessorModifiers);
        code.append(primitiveType);
        code.append(" ");
        code.append(custDist.getName());
        code.append("() { return ");
        code.append(custDist.getName());
        code.append(".");
        code.append(methodName);
        code.append("(");
        code.append(custDist.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "");
        code.append("); }");
        // static one has an additional method with the random generator argument
        if (custDist.isStaticModificator()) {
          code.append(distributionRngAccessorStart);
          code.append(primitiveType);
          code.append(" ");
          code.append(custDist.getName());
          code.append("( Random rng ) { return ");
          code.append(custDist.getName());
          code.append(".");
          code.append(methodName);
          code.append("( rng ); }");
        }
        code.append(distributionEnd);
      }
    }
    // schedules
    Calendar cal = Calendar.getInstance();
    // cal comes from Calendar.getInstance() and so carries the default time zone and locale of the
    // generating JVM. It is shared by every schedule and passed to the dayStart and dayEnd
    // helpers.
    for (Schedule sch : (List<Schedule>) container.getSchedules()) {
      if (sch.isExcludeFromBuild()) {
        continue;
      }
      // Unitless schedules use Schedule of the value type. Schedules with units use
      // ScheduleWithUnits of the unit type, and their accessor below returns Double.
      String schedClassName = sch.getUnitType() == UnitType.NONE
              ? "Schedule<" + sch.getValueType().getEngineConstant() + ">"
              : "ScheduleWithUnits<" + sch.getUnitType().getEngineConstant() + ">";
      boolean loadFromDatabase = sch.isLoadFromDatabase();
      boolean isIntervalsDefinition = sch.getRepresentationMode() == RepresentationModeEnum.intervals;
      appendHeader(code, sch);
      code.append(scheduleFieldStart);
      code.append(schedClassName);
      code.append(" ");
      code.append(sch.getName());
      code.append(" = new ");
      code.append(schedClassName);
      code.append(scheduleConstructorArgsStart);
      code.append(sch.getRepresentationType() != RepresentationTypeEnum.timeUnits);
      code.append(", ");
      code.append(sch.getFirstDayOfWeek().getEngineConstant());
      code.append(", ");
      code.append(CodegenUtil.scheduleRepeatTypeCode(sch));
      code.append(", ");
      code.append(CodegenUtil.scheduleRepeatPeriodCode(sch));
      code.append(", ");
      code.append(CodegenUtil.scheduleTimeUnitCode(sch));
      code.append(", ");
      code.append((Object) sch.getDefaultValue());
      code.append(", _");
      code.append(sch.getName());
      code.append("_Starts_xjal(), ");
      // The condition is the negation of the one guarding the ends method below. In exact-times
      // mode with no exceptions, no ends array exists and null is passed.
      if (!isIntervalsDefinition && sch.getExceptions().isEmpty()) {
        code.append("null");
      } else {
        code.append("_");
        code.append(sch.getName());
        code.append("_Ends_xjal()");
      }
      code.append(", _");
      code.append(sch.getName());
      code.append("_Values_xjal(), false, ");
      if (sch.getExceptions().isEmpty()) {
        code.append("null");
      } else {
        code.append("_");
        code.append(sch.getName());
        code.append("_ExceptionsAnnually_xjal()");
      }
      code.append(", ");
      // The extra true argument is written only for database-loaded schedules. Those schedules
      // emit empty interval data here and get their intervals from the load section generated
      // after the class body.
      if (loadFromDatabase) {
        code.append("true, ");
      }
      // The final flag is true unless the container is a MultipleRunsExperiment that allows
      // parallel evaluations.
      code.append(!(container instanceof MultipleRunsExperiment)
              || !((MultipleRunsExperiment) container).isAllowParallelEvaluations());
      if (sch.getUnitType() != UnitType.NONE) {
        code.append(", ");
        code.append(sch.getUnitOfValue().getEngineConstant());
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        code.append(scheduleAccessorStart);
        // Unitless schedules return their value type. Schedules with units return Double and also
        // get a getter that takes a unit.
        code.append(sch.getUnitType() == UnitType.NONE ? sch.getValueType().getEngineConstant() : "Double");
        code.append(" ");
        code.append(sch.getName());
        code.append(scheduleAccessorBody);
        code.append(sch.getName());
        code.append(scheduleAccessorEnd);
        if (sch.getUnitType() != UnitType.NONE) {
          // additional getter in the given units
          code.append(scheduleUnitsAccessorStart);
          code.append(sch.getName());
          code.append("( ");
          code.append(sch.getUnitType().getEngineConstant());
          code.append(scheduleUnitsAccessorBody);
          code.append(sch.getName());
          code.append(scheduleUnitsAccessorEnd);
        }
      }
      code.append(scheduleStartsAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(scheduleStartsMethodStart);
      code.append(sch.getName());
      code.append(scheduleStartsArrayStart);
      if (!loadFromDatabase) {
        for (Interval iter : (List<Interval>) sch.getIntervals()) {
          code.append(CodegenUtil.scheduleTimeCode(iter.getStart(), sch));
          code.append("L, ");
        }
      }
      // Exceptions are appended after the intervals in the starts, ends and values arrays, so
      // exception k sits at index intervalCount + k in each. When the schedule loads from a
      // database, the intervals are omitted and the exceptions start at index 0.
      for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
        // In all-day exception mode, the start is cut to the beginning of its day. The ends array
        // below uses the day end of the same start date, so an exception's own end is ignored in
        // that mode.
        code.append(CommonCodegenUtils.getToDateInMillisCode(sch.isAllDayExceptionMode()
                ? CodegenUtil.dayStart(exc.getStart(), cal) : exc.getStart()));
        code.append(", ");
      }
      code.append(scheduleStartsMethodEnd);
      // The ends array is emitted exactly when the constructor above passed _Ends_xjal() instead
      // of null: in interval mode, or when exceptions exist. The two conditions must stay
      // identical or the generated class will not compile.
      if (isIntervalsDefinition || !sch.getExceptions().isEmpty()) {
        code.append(scheduleEndsAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(scheduleEndsMethodStart);
        code.append(sch.getName());
        code.append(scheduleEndsArrayStart);
        if (isIntervalsDefinition && !loadFromDatabase) {
          for (Interval iter : (List<Interval>) sch.getIntervals()) {
            long end = iter.getEnd();
            // On a weekly schedule, an interval whose end lies before its start has its end moved
            // forward one day and wrapped modulo one week (86 400 000 and 604 800 000 ms). For
            // example, an end of 3 600 000 becomes 90 000 000, and an end of 601 200 000 becomes
            // 82 800 000.
            if (end < iter.getStart() && sch.getRepresentationType() == RepresentationTypeEnum.week) {
              // interval crosses the week boundary
              end = (end + 86400000L) % 604800000L;
            }
            code.append(CodegenUtil.scheduleTimeCode(end, sch));
            code.append("L, ");
          }
        }
        for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
          code.append(CommonCodegenUtils.getToDateInMillisCode(sch.isAllDayExceptionMode()
                  ? CodegenUtil.dayEnd(exc.getStart(), cal) : exc.getEnd()));
          code.append(", ");
        }
        code.append(scheduleEndsMethodEnd);
      }
      code.append(scheduleValuesAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(scheduleValuesMethodStart);
      code.append(sch.getName());
      code.append(scheduleValuesArrayStart);
      if (!loadFromDatabase) {
        for (Interval iter : (List<Interval>) sch.getIntervals()) {
          code.append((Object) iter.getValue());
          code.append(", ");
        }
      }
      for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
        code.append((Object) exc.getValue());
        code.append(", ");
      }
      code.append(scheduleValuesMethodEnd);
      if (!sch.getExceptions().isEmpty()) {
        code.append(scheduleAnnuallyAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(scheduleAnnuallyMethodStart);
        code.append(sch.getName());
        code.append(scheduleAnnuallyArrayStart);
        // The annually flags cover exceptions only. Flag k matches exception k, not array index k
        // of the starts, ends or values arrays.
        for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
          code.append(exc.isAnnually());
          code.append(", ");
        }
        code.append(scheduleAnnuallyMethodEnd);
      }
      code.append(scheduleEnd);
    }
    if (!dataSets.isEmpty()) {
      code.append(analysisDataCommentStart);
      code.append(CodegenConstants.ANALYSIS_DATA_SECTION);
    }
    // data sets of dynamic variables
    if (container instanceof ActiveObjectClass && ((ActiveObjectClass) container).isAutocreate()) {
      ActiveObjectClass aoc = (ActiveObjectClass) container;
      long samplesToKeep = aoc.getSamplesToKeep();
      for (DynamicVariable var : (Collection<DynamicVariable>) aoc.getDynamicVariables()) {
        if (var.isExcludeFromBuild()) {
          continue;
        }
        if (var.isArray()) {
          int arrayLength = CodegenUtil.getArrayLength(var);
          code.append(dataSetArrayCommentStart);
          code.append(String.format(CodegenConstants.DATASET_COMMENT_FORMAT, var.getName()));
          // The number of data sets is capped only when the limit is enabled and the array is
          // longer than the limit. For example, an array length of 50 with a limit of 10 gives
          // DataSet[10], while a length of 8 with the same limit keeps 8.
          boolean limitElementCount = aoc.isLimitNumberOfArrayElements() && arrayLength > aoc.getElementsLimitValue();
          if (limitElementCount) {
            code.append(dataSetLimitCommentStart);
            code.append(String.format(CodegenConstants.ELEMENTS_LIMIT_COMMENT_FORMAT, Integer.valueOf(aoc.getElementsLimitValue())));
          }
          code.append(dataSetArrayCommentEnd);
          code.append(dataSetArrayAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(dataSetArrayFieldStart);
          code.append(var.getName());
          code.append(dataSetArrayFieldMiddle);
          code.append(var.getName());
          code.append(" = new DataSet[ ");
          code.append(limitElementCount ? aoc.getElementsLimitValue() : arrayLength);
          code.append(dataSetArrayLoopStart);
          code.append(var.getName());
          code.append(dataSetArrayLoopCondition);
          code.append(var.getName());
          code.append("[ _i ] = new DataSet( ");
          code.append(samplesToKeep);
          code.append(dataSetArrayUpdaterStart);
          code.append(container.getName());
          code.append(".this.");
          code.append(var.getName());
          code.append(dataSetArrayUpdaterEnd);
          tracker.addElementMarker(var, 4, true, false);
          code.append(dataSetArrayEnd);
          continue;
        }
        code.append(dataSetCommentStart);
        code.append(String.format(CodegenConstants.DATASET_COMMENT_FORMAT, var.getName()));
        code.append(dataSetCommentEnd);
        code.append(dataSetAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(dataSetFieldStart);
        code.append(var.getName());
        code.append(" = new DataSet( ");
        code.append(samplesToKeep);
        code.append(dataSetUpdaterStart);
        code.append(container.getName());
        code.append(".this.");
        code.append(var.getName());
        code.append(dataSetUpdaterEnd);
        tracker.addElementMarker(var, 2, true, false);
        code.append(dataSetEnd);
      }
    }
    // data sets for chart expressions
    Iterator chartIterator = new FilteredIterator<>(charts, IDatasetExpressions.class);
    while (chartIterator.hasNext()) {
      IDatasetExpressions chart = (IDatasetExpressions) chartIterator.next();
      for (ColoredExpression expr : (List<ColoredExpression>) chart.getDatasetExpressions()) {
        // Only expressions flagged by isExpression2 get a data set. The destroy and logging loops
        // apply the same filter.
        if (!expr.isExpression2()) {
          continue;
        }
        String exprName = CodegenUtil.getDatasetName(expr);
        code.append(chartDataSetAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(chartDataSetFieldStart);
        code.append(exprName);
        code.append(" = new DataSet( ");
        code.append(chart.getSamplesToKeep());
        code.append(chartDataSetUpdaterStart);
        code.append("getNumberOfCompletedIterations()");
        // The generated updater returns early when the number of completed iterations equals the
        // last recorded x, so each iteration adds at most one point.
        code.append(" == _lastUpdateX ) { return; }");
        // A plot expression takes x from its own horizontal-axis method. All other series use the
        // completed-iteration count as x.
        boolean updateByTime = chart instanceof Plot && expr instanceof PlotExpression;
        code.append(chartDataSetAddStart);
        if (updateByTime) {
          code.append("_");
          code.append(exprName);
          code.append("_XValue()");
        } else {
          code.append("getNumberOfCompletedIterations()");
        }
        code.append(", _");
        code.append(exprName);
        code.append(chartDataSetAddEnd);
        code.append("getNumberOfCompletedIterations()");
        code.append(chartDataSetUpdaterEnd);
        tracker.addElementMarker(expr, 2, true, false);
        code.append(chartDataSetEnd);
        if (updateByTime) {
          code.append(chartXValueCommentStart);
          code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
          code.append(chartXValueCommentEnd);
          code.append(chartXValueAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(chartXValueMethodStart);
          code.append(exprName);
          code.append(chartXValueMethodBody);
          tracker.beginMarker(expr, "Item Horizontal Axis Expression");
          code.append(chartXValueExpressionStart);
          code.append(((PlotExpression) expr).getHorizontalAxisExpression());
          code.append(" ");
          tracker.endMarker();
          code.append(chartXValueMethodEnd);
        }
        code.append(chartYValueCommentStart);
        code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
        code.append(chartYValueCommentEnd);
        code.append(chartYValueAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(chartYValueMethodStart);
        code.append(exprName);
        code.append(chartYValueMethodBody);
        tracker.beginMarker(expr, "Item Expression2");
        code.append(chartYValueExpressionStart);
        code.append(expr.getExpression2());
        code.append(" ");
        tracker.endMarker();
        code.append(chartYValueMethodEnd);
      }
    }
    // analysis data elements
    for (AbstractDataElement dataItem : (List<AbstractDataElement>) dataSets) {
      if (dataItem instanceof DataSet) {
        DataSet data = (DataSet) dataItem;
        code.append(dataElementDataSetStart);
        code.append(data.getName());
        code.append(" = new DataSet( ");
        code.append(data.getSamplesToKeep());
      } else if (dataItem instanceof Statistics) {
        Statistics data = (Statistics) dataItem;
        if (data.isDiscrete()) {
          code.append(statisticsDiscreteStart);
          code.append(data.getName());
          code.append(" = new StatisticsDiscrete(");
        } else {
          code.append(statisticsContinuousStart);
          code.append(data.getName());
          code.append(" = new StatisticsContinuous(");
        }
        if (data.getValueCode() != null) {
          code.append(statisticsUpdaterStart);
          code.append(CodegenUtil.getStatisticsUpdaterCode(data));
          code.append(statisticsUpdaterCondition);
          code.append("getNumberOfCompletedIterations()");
          code.append(statisticsAddStart);
          code.append(data.getName());
          code.append("_Value()");
          // Continuous statistics are time-weighted and receive time() as a second argument.
          // Discrete ones receive the value only.
          if (!data.isDiscrete()) {
            code.append(", time()");
          }
          code.append(statisticsAddEnd);
          code.append("getNumberOfCompletedIterations()");
          code.append(statisticsUpdaterEnd);
          tracker.addElementMarker(data, 2, true, false);
          code.append(statisticsEnd);
          code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
          code.append(statisticsValueCommentEnd);
          code.append(statisticsValueAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(statisticsValueMethodStart);
          code.append(data.getName());
          code.append(statisticsValueMethodBody);
          tracker.beginMarker(data, "Statistics Value Code");
          code.append(statisticsValueCodeStart);
          code.append(data.getValueCode());
          code.append(" ");
          tracker.endMarker();
          code.append(statisticsValueMethodEnd);
        } else {
          code.append(");");
        }
      } else if (dataItem instanceof Histogram2DData) {
        Histogram2DData data = (Histogram2DData) dataItem;
        // The envelopes field is generated only for a non-empty array. Otherwise null is passed to
        // the constructor.
        boolean envelopeDefined = data.getEnvelopes() != null && data.getEnvelopes().length > 0;
        if (envelopeDefined) {
          code.append(histogram2DEnvelopesAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(histogram2DEnvelopesFieldStart);
          code.append(data.getName());
          code.append("_envelopes = new double[] {");
          for (double envItem : data.getEnvelopes()) {
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(envItem));
            code.append(", ");
          }
          code.append("};");
        }
        code.append(histogram2DFieldStart);
        code.append(data.getName());
        code.append(" = new Histogram2DData( ");
        code.append(data.getHorizontalIntervals());
        code.append(", ");
        tracker.beginMarker(data, "Histogram Data 2d Horizontal Range From Code");
        code.append(histogram2DHorizontalFromStart);
        code.append(data.getHorizontalRangeFromExpression());
        code.append(" ");
        tracker.endMarker();
        code.append(histogram2DHorizontalFromEnd);
        tracker.beginMarker(data, "Histogram Data 2d Horizontal Range To Code");
        code.append(histogram2DHorizontalToStart);
        code.append(data.getHorizontalRangeToExpression());
        code.append(" ");
        tracker.endMarker();
        code.append(histogram2DHorizontalToEnd);
        code.append(data.getVerticalIntervals());
        code.append(", ");
        tracker.beginMarker(data, "Histogram Data 2d Vertical Range From Code");
        code.append(histogram2DVerticalFromStart);
        code.append(data.getVerticalRangeFromExpression());
        code.append(" ");
        tracker.endMarker();
        code.append(histogram2DVerticalFromEnd);
        tracker.beginMarker(data, "Histogram Data 2d Vertical Range To Code");
        code.append(histogram2DVerticalToStart);
        code.append(data.getVerticalRangeToExpression());
        code.append(" ");
        tracker.endMarker();
        code.append(histogram2DVerticalToEnd);
        if (envelopeDefined) {
          code.append("_");
          code.append(data.getName());
          code.append("_envelopes");
        } else {
          code.append("null");
        }
      } else {
        if (!(dataItem instanceof HistogramData)) {
          throw new IllegalStateException("Incorrect AbstractDataElement: " + dataItem);
        }
        HistogramData histData = (HistogramData) dataItem;
        if (histData.isMinMaxAutodetect()) {
          code.append(histogramSmartStart);
          code.append(histData.getName());
          code.append(" = new HistogramSmartData( ");
          code.append(histData.getNumberOfIntervals());
          code.append(", ");
          tracker.beginMarker(histData, "Histogram Data Initial Internal Size");
          code.append(histogramIntervalSizeStart);
          code.append(histData.getInitialIntervalSize());
          code.append(" ");
          tracker.endMarker();
          code.append(histogramIntervalSizeEnd);
        } else {
          code.append(histogramSimpleStart);
          code.append(histData.getName());
          code.append(" = new HistogramSimpleData( ");
          code.append(histData.getNumberOfIntervals());
          code.append(", ");
          tracker.beginMarker(histData, "Histogram Data Range Minimum");
          code.append(histogramRangeMinStart);
          code.append(histData.getRangeMinExpression());
          code.append(" ");
          tracker.endMarker();
          code.append(histogramRangeMinEnd);
          tracker.beginMarker(histData, "Histogram Data Range Maximum");
          code.append(histogramRangeMaxStart);
          code.append(histData.getRangeMaxExpression());
          code.append(" ");
          tracker.endMarker();
          code.append(histogramRangeMaxEnd);
        }
        code.append(histData.isCalculateCDF());
        code.append(", ");
        code.append(histData.isCalculatePercentiles());
        code.append(", ");
        code.append(CodegenUtil.doubleLiteral(histData.getLowPercent()));
        code.append(", ");
        code.append(CodegenUtil.doubleLiteral(histData.getHighPercent()));
        if (histData.getValue() != null) {
          code.append(histogramUpdaterStart);
          code.append("getNumberOfCompletedIterations()");
          code.append(histogramAddStart);
          code.append(histData.getName());
          code.append(histogramAddEnd);
          code.append("getNumberOfCompletedIterations()");
          code.append(histogramUpdaterEnd);
          tracker.addElementMarker(histData, 2, true, false);
          code.append(histogramEnd);
          code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
          code.append(histogramValueCommentEnd);
          code.append(histogramValueAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(histogramValueMethodStart);
          code.append(histData.getName());
          code.append(histogramValueMethodBody);
          tracker.beginMarker(histData, "Histogram Data Value Code");
          code.append(histogramValueCodeStart);
          code.append(histData.getValue());
          code.append(" ");
          tracker.endMarker();
          code.append(histogramValueMethodEnd);
        } else {
          code.append(" );");
        }
      }
      if (dataItem instanceof AxisDataElement) {
        AxisDataElement elementAxis = (AxisDataElement) dataItem;
        // With no frozen x axis and no axis expressions, no updater is needed, and the constructor
        // call is simply closed.
        if (!elementAxis.isFreezeXAxis() && elementAxis.getHorizontalAxisExpression() == null
                && elementAxis.getVerticalAxisExpression() == null) {
          code.append(" );");
        } else {
          code.append(axisUpdaterStart);
          code.append(CodegenUtil.getAxisUpdaterCode(elementAxis));
          code.append(axisUpdaterCondition);
          code.append("getNumberOfCompletedIterations()");
          code.append(axisAddStart);
          // X comes from the iteration count when the axis is frozen, otherwise from the
          // horizontal expression method, and otherwise is 0. Y comes from the vertical expression
          // method, or is 0.
          if (elementAxis.isFreezeXAxis()) {
            code.append("getNumberOfCompletedIterations()");
          } else if (elementAxis.getHorizontalAxisExpression() != null) {
            code.append("_");
            code.append(elementAxis.getName());
            code.append("_XValue()");
          } else {
            code.append("0");
          }
          code.append(", ");
          if (elementAxis.getVerticalAxisExpression() != null) {
            code.append("_");
            code.append(elementAxis.getName());
            code.append("_YValue()");
          } else {
            code.append("0");
          }
          code.append(axisAddEnd);
          code.append("getNumberOfCompletedIterations()");
          code.append(axisUpdaterEnd);
          // The freeze call is generated only for DataSet elements, even when other axis elements
          // are frozen.
          if (elementAxis.isFreezeXAxis() && elementAxis instanceof DataSet) {
            code.append(axisFreezeStart);
            code.append("getNumberOfCompletedIterations()");
            code.append(axisFreezeEnd);
          }
          tracker.addElementMarker(elementAxis, 2, true, false);
          code.append(axisEnd);
          if (elementAxis.getHorizontalAxisExpression() != null) {
            code.append(axisXValueCommentStart);
            code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
            code.append(axisXValueCommentEnd);
            code.append(axisXValueAnnotationPrefix);
            code.append("@MireMexInternalCodegenAPI");
            code.append(axisXValueMethodStart);
            code.append(elementAxis.getName());
            code.append(axisXValueMethodBody);
            tracker.beginMarker(elementAxis, "Axis Data Horizontal X Axis Code");
            code.append(axisXValueCodeStart);
            code.append(elementAxis.getHorizontalAxisExpression());
            code.append(" ");
            tracker.endMarker();
            code.append(axisXValueMethodEnd);
          }
          if (elementAxis.getVerticalAxisExpression() != null) {
            code.append(axisYValueCommentStart);
            code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
            code.append(axisYValueCommentEnd);
            code.append(axisYValueAnnotationPrefix);
            code.append("@MireMexInternalCodegenAPI");
            code.append(axisYValueMethodStart);
            code.append(elementAxis.getName());
            code.append(axisYValueMethodBody);
            tracker.beginMarker(elementAxis, "Axis Data Vertical Y Axis Code");
            code.append(axisYValueCodeStart);
            code.append(elementAxis.getVerticalAxisExpression());
            code.append(" ");
            tracker.endMarker();
            code.append(axisYValueMethodEnd);
          }
        }
      }
      code.append(dataElementEnd);
    }
    GISMap gisMap = ModelUtilities.getGISMap(container);
    Collection shapes = CodegenUtil.filterShapes((Collection) CodegenUtil.getShapes(container));
    Collection controls = CodegenUtil.getControls(container);
    Collection presentationElements = CodegenUtil.getPresentationElements(container);
    Collection<MarkupGroup> groups = CodegenUtil.getMarkupGroups(container);
    Collection levels = (Collection) CollectionUtils.streamByType(groups.stream()
            .flatMap(group -> group.getItems().stream()), Level.class).collect(Collectors.toList());
    // The order is scale (if present), controls, charts, shapes, then presentation elements. The
    // extra 1 in the capacity accounts for the scale. Shape creation, fonts and colors all follow
    // this order.
    List<AbstractGraphicalElement> animationShapes = new ArrayList<>(1 + shapes.size() + controls.size() + charts.size() + presentationElements.size());
    if (CodegenUtil.hasScale(container)) {
      animationShapes.add(((ActiveObjectClass) container).getScale());
    }
    animationShapes.addAll(controls);
    animationShapes.addAll(charts);
    animationShapes.addAll(shapes);
    animationShapes.addAll(presentationElements);
    int viewAreasIndex = 0;
    List<String> windowsViewAreaName = new ArrayList<>();
    // view areas
    code.append(viewAreasCommentStart);
    code.append(CodegenConstants.VIEW_AREAS_SECTION);
    for (ViewArea va : (List<ViewArea>) container.getViewAreas()) {
      if (va.isExcludeFromBuild()) {
        continue;
      }
      // viewAreasIndex counts user view areas, the origin area and window view areas. The
      // registration method returns this count.
      viewAreasIndex++;
      code.append(viewAreaFieldStart);
      code.append(va.getName());
      code.append(" = new ViewArea( this, ");
      if (va.getTitle() != null && va.getTitle().trim().length() != 0) {
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(va.getTitle()));
        code.append("\"");
      } else {
        code.append("null");
      }
      code.append(", ");
      // Math.round rounds half up to a long. For example, 10.5 becomes 11 and -10.5 becomes -10.
      code.append(Math.round(va.getX()));
      code.append(", ");
      code.append(Math.round(va.getY()));
      code.append(", ");
      code.append(Math.round(va.getWidth()));
      code.append(", ");
      code.append(Math.round(va.getHeight()));
      code.append(" );");
    }
    if (container instanceof ActiveObjectClass) {
      if (CodegenUtil.needsOriginViewArea(container)) {
        viewAreasIndex++;
        windowsViewAreaName.add("_origin_VA");
        code.append(originViewAreaStart);
        code.append(CodegenConstants.ORIGIN_VIEW_AREA_TITLE);
        code.append("]\", 0, 0, ");
        code.append(model.getFrame().getWidth());
        code.append(", ");
        code.append(model.getFrame().getHeight());
        code.append(" );");
      }
      Rectangle2D.Double autoViewArea = null;
      for (Control window : (Collection<Control>) controls) {
        if (!(window instanceof Window3D)) {
          continue;
        }
        Window3D w = (Window3D) window;
        if (!w.isMakeDefaultViewArea()) {
          continue;
        }
        autoViewArea = CodegenUtil.getWindowViewArea(w, autoViewArea);
        // A window view area is generated only when both width and height are positive.
        // getWindowViewArea receives the previous result, so windows depend on the order in which
        // they are visited.
        if (!(autoViewArea.width <= 0.0) && !(autoViewArea.height <= 0.0)) {
          viewAreasIndex++;
          windowsViewAreaName.add("_" + w.getName() + "_VA");
          code.append(windowViewAreaAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(windowViewAreaFieldStart);
          code.append(w.getName());
          code.append("_VA = new ViewArea( this, \"[");
          code.append(w.getName());
          code.append("]\", ");
          code.append(autoViewArea.x);
          code.append(", ");
          code.append(autoViewArea.y);
          code.append(", ");
          code.append(autoViewArea.width);
          code.append(", ");
          code.append(autoViewArea.height);
          code.append(" );");
        }
      }
    }
    // register view areas within engine
    if (viewAreasIndex > 0) {
      code.append(viewAreasRegistrationStart);
      code.append(viewAreasMethodAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(viewAreasMethodStart);
      for (ViewArea va : (List<ViewArea>) container.getViewAreas()) {
        if (va.isExcludeFromBuild()) {
          continue;
        }
        code.append(viewAreaRegistrationStart);
        code.append(ModelUtilities.prepareUserTextForCodegen(va.getName()));
        code.append("\", this.");
        code.append(va.getName());
        code.append(" );");
      }
      for (String viewAreaName : windowsViewAreaName) {
        code.append(windowViewAreaRegistrationStart);
        code.append(ModelUtilities.prepareUserTextForCodegen(viewAreaName));
        code.append("\", this.");
        code.append(viewAreaName);
        code.append(" );");
      }
      code.append(viewAreasMethodReturnStart);
      code.append(viewAreasIndex);
      code.append(viewAreasMethodEnd);
    }
    // fonts
    Map<Font, String> setOfFonts = new HashMap<>();
    for (AbstractGraphicalElement elem : animationShapes) {
      if (!(elem instanceof IFontCode)) {
        continue;
      }
      IFontCode fontElem = (IFontCode) elem;
      if (fontElem.getFont() != null) {
        Font usedFont = fontElem.getFont();
        String previousFontName = setOfFonts.get(usedFont);
        code.append(fontAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(fontFieldStart);
        code.append(elem.getName());
        code.append("_Font = ");
        // Fonts are shared by value through the map. The first element with a given Font gets a
        // new Font field, and later elements with an equal Font reuse that field. For example,
        // texts t1 and t2 with the same font produce _t1_Font = new Font(...) and _t2_Font =
        // _t1_Font. This relies on Font.equals and hashCode.
        if (previousFontName != null) {
          code.append(previousFontName);
        } else {
          code.append("new Font(\"");
          code.append(usedFont.getName());
          code.append("\", ");
          code.append(usedFont.getStyle());
          code.append(", ");
          code.append(usedFont.getSize());
          code.append(" )");
          // The stored name carries a leading underscore, so it matches the field written above
          // only because fontFieldStart supplies that underscore before elem.getName().
          setOfFonts.put(usedFont, "_" + elem.getName() + "_Font");
        }
        code.append(";");
      }
    }
    setOfFonts.clear();
    // Road networks get their color fields before the shape colors. They are not part of
    // animationShapes.
    for (RoadNetwork network : CodegenUtil.getRoadNetworks(container)) {
      if (network.isExcludeFromBuild()) {
        continue;
      }
      shapeCodeGen.appendColorField(network, "Road Background Color", network.getRoadBackgroundColor(), "RoadBackgroundColor");
      shapeCodeGen.appendColorField(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
              "LanesDelimitingLineColor");
      shapeCodeGen.appendColorField(network, "Directions Delimiting Line Style", network.getDirectionsDelimitingLineColor(),
              "DirectionsDelimitingLineColor");
    }
    // colors
    for (AbstractGraphicalElement shape : animationShapes) {
      // The interface checks are not exclusive: one shape may get a stroke, fill, line and text
      // color field. Light3D and the types after it end the iteration with continue, so such a
      // shape never reaches the Object3D check.
      if (shape instanceof IColorable) {
        IColorable st = (IColorable) shape;
        String initialValue = CodegenUtil.colorInitialValue(st);
        if (initialValue != null) {
          code.append(colorAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(colorFieldStart);
          code.append(CodegenUtil.colorFieldName(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof IFillableStatic) {
        IFillableStatic st = (IFillableStatic) shape;
        String initialValue = CodegenUtil.fillColorInitialValue(st);
        if (initialValue != null) {
          code.append(fillColorFieldStart);
          code.append(CodegenUtil.fillColorFieldName(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof ILineColorable) {
        ILineColorable st = (ILineColorable) shape;
        String initialValue = CodegenUtil.lineColorInitialValue(st);
        if (initialValue != null) {
          code.append(lineColorFieldStart);
          code.append(CodegenUtil.lineColorFieldName(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof ITextColorable) {
        ITextColorable st = (ITextColorable) shape;
        String initialValue = CodegenUtil.textColorInitialValue(st);
        if (initialValue != null) {
          code.append(textColorFieldStart);
          code.append(CodegenUtil.textColorFieldName(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof Light3D) {
        Light3D lightShape = (Light3D) shape;
        shapeCodeGen.appendColorField(lightShape, "Diffuse Color", lightShape.getDiffuseColor(), "DiffuseColor");
        shapeCodeGen.appendColorField(lightShape, "Ambient Color", lightShape.getAmbientColor(), "AmbientColor");
        shapeCodeGen.appendColorField(lightShape, "Specular Color", lightShape.getSpecularColor(), "SpecularColor");
        continue;
      }
      if (shape instanceof AbstractChart) {
        AbstractChart chart = (AbstractChart) shape;
        shapeCodeGen.appendColorField(chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor");
        shapeCodeGen.appendColorField(chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor");
        continue;
      }
      if (shape instanceof Services) {
        Services services = (Services) shape;
        shapeCodeGen.appendPropertyColorField(services, "Service color", services.getServiceColor());
        if (shape instanceof ServiceWithLine) {
          ServiceWithLine serviceWithLine = (ServiceWithLine) services;
          shapeCodeGen.appendPropertyColorField(serviceWithLine, "Queue Color", serviceWithLine.getQueueColor());
          shapeCodeGen.appendPropertyColorField(serviceWithLine, "Reverse Queue Color", serviceWithLine.getReverseQueueColor());
        }
        continue;
      }
      if (shape instanceof OverheadCrane) {
        OverheadCrane crane = (OverheadCrane) shape;
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getTrolleyColor());
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
        continue;
      }
      if (shape instanceof OverheadCraneBridge) {
        OverheadCraneBridge bridge = (OverheadCraneBridge) shape;
        shapeCodeGen.appendPropertyColorField(bridge, "CRANE_COLOR_PROP", bridge.getColor());
        continue;
      }
      if (shape instanceof Crane) {
        Crane crane = (Crane) shape;
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor());
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
        continue;
      }
      if (shape instanceof Road) {
        Road road = (Road) shape;
        shapeCodeGen.appendColorField(road, "Road Delimiter Color", road.getRoadDelimiterColor(), "MedianStripColor");
        continue;
      }
      if (shape instanceof QueueSerpentine) {
        QueueSerpentine serpentine = (QueueSerpentine) shape;
        shapeCodeGen.appendPropertyColorField(serpentine, "Belt Barrier Color", serpentine.getBeltBarrierColor());
        continue;
      }
      if (shape instanceof EscalatorGroup) {
        EscalatorGroup group = (EscalatorGroup) shape;
        shapeCodeGen.appendPropertyColorField(group, "Escalator Balustrade Color", group.getBalustradeColor());
        continue;
      }
      if (shape instanceof Object3D) {
        Object3D object3D = (Object3D) shape;
        // Custom colors are generated only for a non-empty color table. Each name is escaped as a
        // string.
        if (!object3D.getColorTable().isEmpty()) {
          code.append(customColorsFieldStart);
          code.append(shape.getName());
          code.append("_customColors_xjal = new Pair[] {");
          for (Object3DColorMapping colorMap : (List<Object3DColorMapping>) object3D.getColorTable()) {
            code.append(customColorStart);
            code.append(ModelUtilities.prepareUserTextForCodegen(colorMap.getName()));
            code.append("\", ");
            code.append(CodegenUtil.colorCode(Object3D.class, "3D Object Color Table", colorMap.getColor()));
            code.append(" ),");
          }
          code.append(customColorsFieldEnd);
        }
      }
    }
    int markersCount = outSourceMarks.size();
    // The offset must be taken before ClassBodyBuilder's text is appended. The builder records
    // source markers relative to its own string, and those markers are later moved by this amount.
    int instantiationPosBeforeDynamicProps = code.length();
    // The class body is built with an empty parameter list, because the experiment's own
    // parameters are emitted separately.
    code.append(new ClassBodyBuilder().build(container, superClass, shapes, controls, charts, presentationElements,
            animationShapes, groups, noParameters, outSourceMarks));
    // Only markers added at or after index markersCount belong to the appended class body. Those
    // markers are shifted by the length the code had before the append; earlier markers already
    // hold absolute positions.
    CodegenUtil.shiftSourceMarkers(outSourceMarks, markersCount, instantiationPosBeforeDynamicProps);
    Map<CodeInjectionPointEnum, Counter> injectionOffsets = new EnumMap<>(CodeInjectionPointEnum.class);
    for (CodeInjectionPointEnum value : CodeInjectionPointEnum.values()) {
      injectionOffsets.put(value, new Counter());
    }
    // shapes that have dynamic properties
    Set<AbstractGraphicalElement> nastyShapes = new HashSet<>();
    // Levels alone are enough to enter this block, even when there are no animation shapes.
    if (!animationShapes.isEmpty() || !levels.isEmpty()) {
      int camerasCount = 0;
      for (AbstractGraphicalElement shape : animationShapes) {
        if (shape instanceof Camera3D) {
          camerasCount++;
        }
        String shapeName = CodegenUtil.getShapeTypeName(shape, paramHolder);
        boolean isReplicated = shape instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable) shape);
        tracker.startOptionalBlock();
        code.append(dynamicParamsCommentStart);
        code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
        code.append(dynamicParamsCommentEnd);
        code.append(dynamicParamsAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(dynamicParamsMethodStart);
        code.append(shape.getName());
        code.append("_SetDynamicParams_xjal( ");
        code.append(shapeName);
        code.append(" shape");
        // Replicated shapes receive the copy index as an extra argument, and so do their color
        // methods below.
        if (isReplicated) {
          code.append(", int index");
        }
        code.append(" ) {");
        shapeCodeGen.appendDynamicPropertySetters(shape, true);
        code.append(dynamicParamsMethodEnd);
        // A shape whose dynamic-setter block was actually used is recorded in nastyShapes. That
        // set later decides how the shape is created and whether its replicated form refreshes
        // dynamic parameters.
        if (tracker.endOptionalBlock()) {
          nastyShapes.add(shape);
        }
        if (shape instanceof TimeColorChart) {
          code.append(colorRightHandSideAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(colorRightHandSideMethodStart);
          code.append(shape.getName());
          code.append("_ColorRightHandSide( int _index");
          code.append(isReplicated ? ", int index" : "");
          code.append(colorRightHandSideSwitchStart);
          int colorIndex = 0;
          // Color mappings become switch cases 0 to n-1 in list order. The count n is returned
          // after them.
          for (ColorMapping mapping : (List<ColorMapping>) ((TimeColorChart) shape).getColorConditionExpressions()) {
            code.append(colorCaseStart);
            code.append(colorIndex++);
            code.append(colorCaseReturn);
            tracker.beginMarker(mapping, "Item Expression");
            code.append(colorExpressionStart);
            code.append(mapping.getExpression().getCode());
            code.append(" ");
            tracker.endMarker();
            code.append(colorCaseEnd);
          }
          code.append(colorRightHandSideCountStart);
          code.append(colorIndex);
          code.append(colorRightHandSideMethodEnd);
        }
        if (!isReplicated) {
          code.append(shapeFieldStart);
          code.append(shapeName);
          code.append(" ");
          code.append(CodegenUtil.getShapeFieldName(shape));
          code.append(";");
          continue;
        }
        // Replicated embedded-object presentations become a ShapeAgentPopulationGroup and take the
        // agent as an argument. Other replicated shapes become ReplicatedShape of their type and
        // get a replication-count method.
        boolean agentArray = shape instanceof EmbeddedObjectPresentation;
        code.append(replicatedShapeStart);
        if (shape instanceof EmbeddedObjectPresentation
                && ((EmbeddedObjectPresentation) shape).getVisibleCode() != null) {
          code.append(visibleCodeCommentStart);
          code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
          code.append(visibleCodeCommentEnd);
          code.append(visibleCodeAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(visibleCodeMethodStart);
          code.append(shape.getName());
          code.append(visibleCodeMethodBody);
          tracker.beginMarker(shape, "Visible Code");
          code.append(visibleCodeStart);
          code.append(((IVisibleCode) shape).getVisibleCode());
          code.append(" ");
          tracker.endMarker();
          code.append(visibleCodeMethodEnd);
        }
        code.append(createShapeCommentStart);
        code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
        code.append(createShapeCommentEnd);
        code.append(createShapeAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(createShapeMethodStart);
        code.append(shapeName);
        code.append(" _");
        code.append(shape.getName());
        code.append("_createShapeWithStaticProperties_xjal( ");
        if (agentArray) {
          code.append("final Agent _a, ");
        }
        code.append("final int _index ) {");
        shapeCodeGen.appendShapeCreation(container, paramHolder, shape, "shape", true, false, "_index");
        // Replicated controls get their default value here, at creation of each copy, because the
        // setup loop skips them.
        if (shape instanceof Control) {
          tracker.startOptionalBlock();
          Control control = (Control) shape;
          String controlObject = "shape";
          if (control instanceof IDefaultValueCode
                  && ((IDefaultValueCode) control).getDefaultValueCode() != null
                  && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0
                  || CodegenUtil.hasDefaultValue((Object) control)) {
            tracker.markBlockUsed();
            code.append(controlDefaultValueStart);
            code.append(controlObject);
            code.append(".setValueToDefault();");
          }
          tracker.endOptionalBlock();
        }
        code.append(createShapeMethodEnd);
        if (!agentArray) {
          code.append(replicationCodeCommentStart);
          code.append(CodegenConstants.INTERNAL_METHOD_COMMENT);
          code.append(replicationCodeCommentEnd);
          code.append(replicationCodeAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(replicationCodeMethodStart);
          code.append(shape.getName());
          code.append(replicationCodeMethodBody);
          tracker.beginMarker(shape, "ReplicationCode");
          code.append(replicationCodeStart);
          code.append(((IReplicatable) shape).getReplicationCode().getCode());
          code.append(" ");
          tracker.endMarker();
          code.append(replicationCodeMethodEnd);
        }
        code.append(replicatedShapeFieldStart);
        if (agentArray) {
          code.append(ShapeAgentPopulationGroup.class.getSimpleName());
        } else {
          code.append("ReplicatedShape<");
          code.append(shapeName);
          code.append(">");
        }
        code.append(" ");
        code.append(CodegenUtil.getShapeFieldName(shape));
        code.append(";");
      }
      for (MarkupGroup group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          code.append(groupItemFieldStart);
          code.append(item.getEngineShapeClassName());
          code.append(" ");
          code.append(item.getName());
          code.append(";");
        }
        // The group array field and its accessor exist only for groups with at least one item.
        if (anyItem) {
          code.append(groupArrayFieldStart);
          code.append(group.getSuffix());
          code.append("[] _");
          code.append(group.getPrefix());
          code.append(groupArrayFieldMiddle);
          code.append(group.getSuffix());
          code.append("[] ");
          code.append(group.getPrefix());
          code.append(groupArrayAccessorBody);
          code.append(group.getPrefix());
          code.append(groupArrayAccessorEnd);
        }
      }
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          if (mr.isExcludeFromBuild()) {
            continue;
          }
          code.append(multiRegionFieldStart);
          code.append(mr.getName());
          code.append(multiRegionMethodStart);
          code.append(mr.getName());
          code.append(multiRegionConstructorStart);
          code.append(ModelUtilities.prepareUserTextForCodegen(mr.getTitle()));
          code.append("\"");
          shapeCodeGen.appendRegionList(mr.getRegions(), true, false);
          code.append(multiRegionMethodEnd);
        }
      }
      // placeholder methods for every injection point
      for (CodeInjectionPointEnum injectionType : CodeInjectionPointEnum.values()) {
        int shapesInPlaceholder = 0;
        code.append(placeholderAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(placeholderMethodStart);
        code.append(injectionType.getEngineConstant());
        // Each injection point starts numbering its placeholder methods at 0. The post-increment
        // leaves the Counter equal to the number of methods emitted so far, which is exactly how
        // many calls the call loops generate.
        code.append(injectionOffsets.get(injectionType).value++);
        code.append("_xjal() {");
        // cameras are created first
        if (injectionType == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
          // Cameras are emitted first and count toward the first placeholder method's limit of
          // shapes.
          for (AbstractGraphicalElement shape : animationShapes) {
            if (!(shape instanceof Camera3D)) {
              continue;
            }
            shapesInPlaceholder++;
            shapeCodeGen.appendShapeCreation(container, paramHolder, shape, CodegenUtil.getShapeFieldName(shape), false, nastyShapes.contains(shape), "0");
          }
        }
        if (injectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
          animationShapes.stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(path -> {
            if (path.isSpeedLimit()) {
              code.append(pathSpeedLimitStart);
              tracker.beginMarker(path, "SPEED_LIMIT_VALUE");
              code.append(pathSpeedLimitValueStart);
              code.append(path.getSpeedLimitValue().getCode());
              tracker.endMarker();
              code.append(pathSpeedLimitValueEnd);
              code.append(path.getName());
              code.append(pathSpeedLimitEnd);
            }
            // The transporter limit is emitted only when enabled and the code value is not the
            // empty string.
            if (path.isLimitNumberOfTransporters() && !"".equals(path.getLimitNumberOfTransportersCodeValue())) {
              code.append(pathTransportersLimitStart);
              tracker.beginMarker(path, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE");
              code.append(pathTransportersLimitValueStart);
              code.append(path.getLimitNumberOfTransportersCodeValue());
              code.append(" ");
              tracker.endMarker();
              code.append(pathTransportersLimitValueEnd);
              code.append(path.getName());
              code.append(pathTransportersLimitEnd);
            }
            if (path.getBidirectionalCodeValue() != null && !"".equals(path.getBidirectionalCodeValue())) {
              code.append(pathBidirectionalStart);
              tracker.beginMarker(path, "Path bidirectional code value");
              code.append(pathBidirectionalValueStart);
              code.append(path.getBidirectionalCodeValue());
              code.append(" ");
              tracker.endMarker();
              code.append(pathBidirectionalValueEnd);
              code.append(path.getName());
              code.append(pathBidirectionalEnd);
            }
          });
        }
        // first pass generates everything except nodes, second pass generates nodes
        boolean transportation = false;
        // transportation is true in phase 0 and false in phase 1. Phase 0 therefore skips every
        // node-like shape and phase 1 skips every other shape. As a result, all nodes are created
        // after the shapes they connect, within the same placeholder sequence.
        for (int phase = 0; phase < 2; phase++) {
          transportation = !transportation;
          for (AbstractGraphicalElement shape : animationShapes) {
            // Cameras were already created at the top of the BEFORE_PARAMETERS placeholder. GIS
            // maps are created in the class-init and setup blocks. Both are excluded here so they
            // are not created twice.
            if (shape instanceof Camera3D || shape instanceof GISMap) {
              continue;
            }
            switch (injectionType) {
              case BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR:
              case AFTER_PARAMETERS_IN_CREATE_METHOD: {
                boolean containerLike = shape instanceof AbstractChart || shape instanceof Group
                        || shape instanceof IMaterialElement || shape instanceof Crane || shape instanceof Lift
                        || shape instanceof EmbeddedObjectPresentation || shape instanceof EscalatorGroup
                        || shape instanceof Escalator || shape instanceof RoadStopline
                        || shape instanceof RailStopline || shape instanceof OverheadCrane
                        || shape instanceof OverheadCraneBridge;
                boolean node = shape instanceof IConnectableNode || shape instanceof Services
                        || shape instanceof RailroadSwitch || shape instanceof GISRoute
                        || shape instanceof RoadJunction || shape instanceof AbstractConveyorNode;
                // When the injection point is BEFORE_PARAMETERS, container-like shapes are
                // skipped, so they are created only in AFTER_PARAMETERS. Plain shapes go the other
                // way. The second half of the test applies the node/non-node split of the current
                // phase.
                if ((injectionType == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) == containerLike
                        || transportation == node) {
                  continue;
                }
                // split code into several methods (at most 100 shapes each)
                if (++shapesInPlaceholder >= 100) {
                  shapesInPlaceholder = 0;
                  code.append(placeholderSplitStart);
                  code.append(placeholderSplitAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(placeholderSplitMethodStart);
                  code.append(injectionType.getEngineConstant());
                  // The counter for this injection point advances once per emitted method header.
                  // The call loops that run later emit calls with suffixes 0 to value-1, so every
                  // header written here must go through this counter.
                  code.append(injectionOffsets.get(injectionType).value++);
                  code.append("_xjal() {");
                }
                String shapeType = CodegenUtil.getEngineShapeType(shape);
                boolean isReplicated = shape instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable) shape);
                // Non-replicated shapes are wrapped in a block except in the constructor
                // placeholder. A shape hidden by default is made invisible right after creation.
                if (!isReplicated) {
                  if (injectionType != CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    code.append(shapeCreationBlockStart);
                  }
                  shapeCodeGen.appendShapeCreation(container, paramHolder, shape, CodegenUtil.getShapeFieldName(shape), false,
                          nastyShapes.contains(shape), "0");
                  if (injectionType != CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    code.append(shapeCreationBlockEnd);
                  }
                  if (CodegenUtil.isHiddenByDefault(shape)) {
                    code.append(hiddenShapeStart);
                    code.append(shape.getName());
                    code.append(".setVisible( false );");
                  }
                } else if (shape instanceof EmbeddedObjectPresentation) {
                  EmbeddedObjectPresentation embeddedObjPres = (EmbeddedObjectPresentation) shape;
                  code.append(agentPopulationGroupStart);
                  code.append(shape.getName());
                  code.append(" = new ");
                  code.append(ShapeAgentPopulationGroup.class.getSimpleName());
                  code.append("(this, ");
                  code.append(CodegenUtil.getDrawModeCode((AbstractAnimationLayerElement) embeddedObjPres));
                  code.append(", ");
                  code.append(embeddedObjPres.isPublicFlag());
                  code.append(", ");
                  code.append(embeddedObjPres.getOwner().getName());
                  code.append(") {");
                  if (embeddedObjPres.getVisibleCode() != null) {
                    code.append(agentPopulationVisibleStart);
                    code.append(shape.getName());
                    code.append(agentPopulationVisibleEnd);
                  }
                } else {
                  code.append(replicatedShapeCreationStart);
                  code.append(shape.getName());
                  code.append(" = new ReplicatedShape<");
                  code.append(shapeType);
                  code.append(replicatedShapeTypeEnd);
                  code.append(shapeType);
                  code.append(replicatedShapeGetStart);
                  code.append(shapeType);
                  code.append(replicatedShapeSizeStart);
                  code.append(shape.getName());
                  code.append(replicatedShapeSizeEnd);
                }
                if (isReplicated) {
                  code.append(createShapeOverrideStart);
                  code.append(shapeType);
                  code.append(" createShapeWithStaticProperties_xjal( ");
                  if (agentArray(shape)) {
                    code.append("final Agent _a, ");
                  }
                  code.append("int index ) {");
                  code.append(createShapeOverrideBodyStart);
                  code.append(shapeType);
                  code.append(" _e = _");
                  code.append(shape.getName());
                  code.append("_createShapeWithStaticProperties_xjal( ");
                  if (agentArray(shape)) {
                    code.append("_a, ");
                  }
                  code.append("index );");
                  if (CodegenUtil.isHiddenByDefault(shape)) {
                    code.append(createShapeOverrideHidden);
                  }
                  code.append(createShapeOverrideReturn);
                  // The refresh of dynamic parameters is added only for shapes recorded in
                  // nastyShapes.
                  if (nastyShapes.contains(shape)) {
                    code.append(updateDynamicParamsStart);
                    code.append(shapeType);
                    code.append(updateDynamicParamsMiddle);
                    code.append(shape.getName());
                    code.append(updateDynamicParamsEnd);
                  }
                  tracker.addElementMarker(shape, 3, true, false);
                  code.append(replicatedShapeCreationEnd);
                }
                continue;
              }
              // Embedded-object presentations are bound only when their owner is not replicated.
              // This injection point never advances the split counter, so it always produces one
              // method.
              case BEFORE_START_AFTER_CREATE:
                if (shape instanceof EmbeddedObjectPresentation) {
                  EmbeddedObject owner = ((EmbeddedObjectPresentation) shape).getOwner();
                  if (!ModelUtilities.isReplicated(owner)) {
                    code.append(embeddedObjectBindingStart);
                    code.append(shape.getName());
                    code.append(".setEmbeddedObject_xjal( ");
                    code.append(owner.getName());
                    code.append(" );");
                  }
                }
                continue;
              default:
                throw new RuntimeException("Unsupported placeholder: " + injectionType);
            }
          }
        }
        code.append(placeholderMethodEnd);
      }
      code.append(placeholdersEnd);
      if (container instanceof ActiveObjectClass) {
        CodeInjectionPointEnum injectionType = CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
        code.append(classInitCommentStart);
        code.append(CodegenConstants.BEFORE_PARAMETERS_SECTION);
        code.append(classInitMethodStart);
        String typeName = injectionType.getEngineConstant();
        if (injectionType == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
          for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
            if (gisMapShape instanceof GISMap) {
              SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
              // GIS maps are created here, not in the placeholder methods. Search bounds are
              // locked right after creation when requested.
              shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, CodegenUtil.getShapeFieldName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
              if (searchParams.isLockSearchBounds()) {
                code.append(searchBoundsInClassInit);
                code.append(gisMapShape.getName());
                code.append(".setSearchBounds( ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
                code.append(", ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
                code.append(", ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
                code.append(", ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
                code.append(" );");
              }
            }
          }
          for (MarkupGroup group : groups) {
            boolean anyItem = false;
            for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
              anyItem = true;
              if (item instanceof GISNetwork) {
                code.append(gisNetworkInClassInit);
                code.append(item.getName());
                code.append(" = new ");
                code.append(item.getEngineShapeClassName());
                code.append("(");
                code.append(item.getParent().getName());
                code.append(", \"");
                code.append(item.getName());
                code.append("\", ");
                code.append(item.isShowAtRuntime());
                code.append(");");
                continue;
              }
              if (item instanceof RoadNetwork) {
                RoadNetwork network = (RoadNetwork) item;
                code.append(roadNetworkInClassInit);
                code.append(item.getName());
                code.append(" = new ");
                code.append(item.getEngineShapeClassName());
                code.append("(this, \"");
                code.append(item.getName());
                code.append("\", ");
                code.append(CodegenUtil.getDrawModeCode(item));
                code.append(", ");
                code.append(item.isPublicFlag());
                code.append(", ");
                code.append(item.isShowAtRuntime());
                code.append(", ");
                code.append(network.getDrivingDirection().getEngineConstant());
                code.append(", ");
                code.append(CodegenUtil.doubleLiteral(network.getLaneWidth()));
                code.append(", ");
                code.append(CodegenUtil.roadColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                        network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
                code.append(", ");
                code.append(CodegenUtil.roadLineColorCode(network, "Lanes Delimiting Line Color",
                        network.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
                code.append(", ");
                code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
                code.append(", ");
                code.append(CodegenUtil.roadLineColorCode(network, "Directions Delimiting Line Style",
                        network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
                code.append(", ");
                code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
                code.append(", ");
                code.append(network.isSignalStateAnimationVisible());
                code.append(");");
                continue;
              }
              double z = 0.0;
              if (item instanceof Level) {
                z = ((Level) item).getZ();
              } else if (item instanceof Network) {
                z = ((Network) item).getZ();
              } else if (item instanceof ConveyorNetwork) {
                z = ((ConveyorNetwork) item).getZ();
              }
              code.append(layerElementInClassInit);
              code.append(item.getName());
              code.append(" = new ");
              code.append(item.getEngineShapeClassName());
              code.append("(this, \"");
              code.append(item.getName());
              code.append("\", ");
              code.append(CodegenUtil.getDrawModeCode(item));
              code.append(", ");
              code.append(z);
              code.append(", ");
              code.append(item.isPublicFlag());
              code.append(", ");
              code.append(item.isShowAtRuntime());
              code.append(");  \t\t\t");
            }
            if (anyItem) {
              code.append(groupArrayInClassInit);
              code.append(group.getPrefix());
              code.append("_xjal = ");
              // The last flag tells the initializer whether this class has a superclass.
              CodegenUtil.appendGroupArrayInitializer(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
              code.append(";");
            }
          }
        }
        int lenPlaceholders = injectionOffsets.get(injectionType).value;
        // One call is generated per placeholder method recorded for this injection point, with
        // suffixes 0 to value-1.
        for (int i = 0; i < lenPlaceholders; i++) {
          code.append(placeholderCallInClassInit);
          code.append(typeName);
          code.append(i);
          code.append("_xjal();");
        }
        if (injectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
          Iterator groupIterator = groups.iterator();
          while (groupIterator.hasNext()) {
            for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next()).getItems()) {
              code.append(itemInitInClassInit);
              code.append(item.getName());
              code.append("_xjal();");
            }
          }
          for (Level level : (Collection<Level>) levels) {
            code.append(levelInitInClassInit);
            code.append(level.getName());
            code.append(".initialize();");
          }
          CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()),
                  GISNetwork.class).forEach(gisNetwork -> {
            code.append(gisNetworkInitInClassInit);
            code.append(gisNetwork.getName());
            code.append(".initialize();");
          });
          if (gisMap != null) {
            for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
              code.append(multiRegionInitInClassInit);
              code.append(mr.getName());
              code.append(" = _");
              code.append(mr.getName());
              code.append("_xjal();");
            }
          }
        }
        if (injectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
          boolean parametersAdded;
          if (superClass == null) {
            code.append(presentationSetupInClassInit);
            code.append(container.getName());
            code.append(".this, true, 0, 0, 0, 0 ");
            parametersAdded = true;
          } else {
            code.append(superPresentationSetupInClassInit);
            parametersAdded = true;
          }
          for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(container)) {
            if (parametersAdded) {
              code.append(", ");
            }
            code.append(CodegenUtil.getShapeFieldName(shape));
            parametersAdded = true;
          }
          if (CodegenUtil.needsDefaultLight(container, animationShapes)) {
            if (parametersAdded) {
              code.append(", ");
            }
            code.append(defaultLightStartInClassInit);
            code.append(defaultLightFactoryInClassInit);
            code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
            code.append("( null, false, true )");
          }
          code.append(" );");
          if (container instanceof ActiveObjectClass) {
            ActiveObjectClass aoClass = (ActiveObjectClass) container;
            if (aoClass.getSceneBackgroundColor() != null) {
              code.append(sceneBackgroundInClassInit);
              code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color",
                      aoClass.getSceneBackgroundColor()));
              code.append(" );");
            }
            if (aoClass.getSceneGridColor() != null) {
              code.append(sceneGridInClassInit);
              code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
              code.append(" );");
            }
            Point defCameraLoc = null;
            for (Control window : (Collection<Control>) controls) {
              if (!(window instanceof Window3D)) {
                continue;
              }
              Window3D windowElement = (Window3D) window;
              code.append(cameraSetupInClassInit);
              code.append(windowElement.getName());
              code.append(".setCamera( ");
              if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
                code.append(windowElement.getCamera().getName());
                code.append(", ");
                code.append(windowElement.isFollowCamera());
              } else {
                // The default camera location is computed at most once and shared by all windows
                // without their own camera.
                if (defCameraLoc == null) {
                  defCameraLoc = CodegenUtil.getDefaultCameraLocation(aoClass);
                }
                code.append("new Camera3D( ");
                code.append(defCameraLoc.x);
                code.append(", ");
                // The default camera sits 300 below the default location's y and 300 high, with
                // angles of π/4 and -π/2 radians.
                code.append(defCameraLoc.y + 300);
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
        code.append(classInitMethodEnd);
      }
      // register cameras
      if (camerasCount > 0) {
        // camerasCount was counted over the same animationShapes, so the returned count matches
        // the registrations.
        code.append(camerasRegistrationStart);
        code.append(camerasMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(camerasMethodStart);
        for (AbstractGraphicalElement shape : animationShapes) {
          if (!(shape instanceof Camera3D)) {
            continue;
          }
          code.append(cameraRegistrationStart);
          code.append(ModelUtilities.prepareUserTextForCodegen(CodegenUtil.getShapeFieldName(shape)));
          code.append("\", this.");
          code.append(CodegenUtil.getShapeFieldName(shape));
          code.append(" );");
        }
        code.append(camerasMethodReturnStart);
        code.append(camerasCount);
        code.append(camerasMethodEnd);
      }
    }
    if (superClass == null) {
      code.append(rootClassBodyEnd);
    }
    code.append(startUpCommentStart);
    code.append(startUpAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(startUpMethod);
    code.append(staticPropertiesAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(staticPropertiesMethodStart);
    tracker.startOptionalBlock();
    code.append(databaseElementsLoadStart);
    // This load section fills the non-final table-function, schedule and distribution fields left
    // unassigned earlier. Any element emitted without inline data must have a matching branch
    // here.
    for (TableFunction func : tableFunctions) {
      if (func.isLoadFromDatabase()) {
        tracker.markBlockUsed();
        code.append(tableFunctionLoadStart);
        code.append(func.getName());
        code.append(tableFunctionLoadCondition);
        code.append(func.getName());
        code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
        code.append(CodegenSqlGenerator.generateInternalQuery(func.getValuesQuery()));
        code.append(tableFunctionLoadBuildStart);
        code.append(func.getInterpolationMethod().getEngineConstant());
        code.append(", ");
        code.append(func.getApproximationOrder());
        code.append(", ");
        code.append(func.getOutOfRangeBehaviour().getEngineConstant());
        code.append(tableFunctionLoadCustomValueStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(func.getOutOfRangeCustomValue()));
        code.append(tableFunctionLoadEnd);
      }
    }
    for (Schedule schedule : (List<Schedule>) ModelUtilities.filterIgnored(container.getSchedules())) {
      if (schedule.isLoadFromDatabase()) {
        tracker.markBlockUsed();
        code.append(scheduleLoadStart);
        code.append(schedule.getName());
        code.append(scheduleLoadQueryStart);
        code.append(CodegenSqlGenerator.generateInternalQuery(schedule.getIntervalsQuery()));
        code.append(scheduleLoadQueryEnd);
        code.append(schedule.getName());
        code.append(scheduleLoadValueTypeStart);
        code.append(schedule.getValueType().getEngineConstant());
        code.append(scheduleLoadSundayStart);
        code.append(schedule.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday);
        code.append(scheduleLoadDaysStart);
        code.append(schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days);
        code.append(scheduleLoadRepeatTimeStart);
        code.append(schedule.getRepeatTime());
        code.append(scheduleLoadIntervalsStart);
        code.append(schedule.getRepresentationMode() != RepresentationModeEnum.exactTimes);
        code.append(scheduleLoadTimeUnitsStart);
        code.append(schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits);
        code.append(scheduleLoadMillisecondsStart);
        code.append(schedule.getTimeUnitsInterval().getMilliseconds());
        code.append(scheduleLoadEnd);
      }
    }
    for (CustomDistribution distr : customDistributions) {
      if (distr.isLoadFromDatabase()) {
        tracker.markBlockUsed();
        // The generated code loads a distribution only while its field is still null, so repeated
        // calls do not replace an instance that has already been built.
        code.append(distributionLoadStart);
        code.append(distr.getName());
        code.append(" == null) {");
        // Non-static distributions are bound to this owner. Static ones are built without an
        // owner.
        String objInstanceCode = distr.isStaticModificator() ? "" : ".setOwner(this)";
        if (distr.getType() == CustomDistributionTypeEnum.OPTIONS) {
          code.append(optionsDistributionLoadStart);
          code.append(distr.getName());
          code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
          code.append(CodegenSqlGenerator.generateInternalQuery(distr));
          code.append(")");
          code.append(objInstanceCode);
          code.append(".buildCustomDistributionOfOptions(");
          code.append(distr.getOptionsList() != null ? distr.getOptionsList().getName() : "OPTION_LIST_NOT_DEFINED");
          code.append(".class);");
        } else {
          code.append(numericDistributionLoadStart);
          code.append(distr.getName());
          code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
          code.append(CodegenSqlGenerator.generateInternalQuery(distr));
          code.append(")");
          code.append(objInstanceCode);
          code.append(numericDistributionBuildStart);
          code.append(distr.getDefinitionType().name());
          code.append("\", ");
          code.append(distr.getInterpolationMethod().getEngineConstant());
          code.append(numericDistributionBuildEnd);
        }
        code.append(distributionLoadEnd);
      }
    }
    code.append(databaseElementsLoadEnd);
    tracker.endOptionalBlock();
    code.append(frameWidthStart);
    code.append(Math.round(model.getFrame().getWidth()));
    code.append(frameHeightStart);
    code.append(Math.round(model.getFrame().getHeight()));
    code.append(frameEnd);
    code.append(destroyAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(destroyMethodStart);
    tracker.startOptionalBlock();
    code.append(destroyCommentStart);
    code.append(CodegenConstants.DESTROY_SECTION_COMMENT);
    for (Database db : (List<Database>) experiment.getDatabases()) {
      if (db.isExcludeFromBuild()) {
        continue;
      }
      tracker.markBlockUsed();
      code.append(databaseDestroyStart);
      code.append(db.getName());
      code.append(".destroy();");
    }
    for (TextFile file : (List<TextFile>) experiment.getTextFiles()) {
      if (file.isExcludeFromBuild()) {
        continue;
      }
      tracker.markBlockUsed();
      code.append(textFileCloseStart);
      code.append(file.getName());
      code.append(".close();");
    }
    for (ExcelFile file : (List<ExcelFile>) experiment.getExcelFiles()) {
      // Excel files are written on destroy only when that option is set. Databases are destroyed
      // and text files closed unconditionally.
      if (!file.isExcludeFromBuild() && file.isSaveOnDispose()) {
        tracker.markBlockUsed();
        code.append(excelFileWriteStart);
        code.append(file.getName());
        code.append(".writeFile();");
      }
    }
    for (AbstractGraphicalElement shape : animationShapes) {
      if (shape instanceof IEngineDestroyableClass) {
        tracker.markBlockUsed();
        code.append(shapeDestroyStart);
        code.append(shape.getName());
        code.append(".");
        code.append(((IEngineDestroyableClass) shape).getEngineDestroyMethodName());
        code.append("();");
      }
    }
    tracker.endOptionalBlock();
    if (!dataSets.isEmpty()) {
      code.append(dataDestroyCommentStart);
      code.append(CodegenConstants.ANALYSIS_DATA_SECTION);
    }
    if (container instanceof ActiveObjectClass && ((ActiveObjectClass) container).isAutocreate()) {
      for (DynamicVariable var : (Collection<DynamicVariable>) ((ActiveObjectClass) container).getDynamicVariables()) {
        if (var.isExcludeFromBuild()) {
          continue;
        }
        if (var.isArray()) {
          CodegenUtil.getArrayLength(var);
          code.append(dataSetArrayDestroyStart);
          code.append(var.getName());
          code.append(dataSetArrayDestroyEnd);
          continue;
        }
        code.append(dataSetDestroyStart);
        code.append(var.getName());
        code.append(".destroyUpdater_xjal();");
      }
    }
    Iterator destroyIterator = new FilteredIterator<>(charts, IDatasetExpressions.class);
    while (destroyIterator.hasNext()) {
      for (ColoredExpression expr : (List<ColoredExpression>) ((IDatasetExpressions) destroyIterator.next()).getDatasetExpressions()) {
        if (!expr.isExpression2()) {
          continue;
        }
        code.append(chartDataSetDestroyStart);
        code.append(CodegenUtil.getDatasetName(expr));
        code.append(".destroyUpdater_xjal();");
      }
    }
    for (AbstractDataElement dataItem : (List<AbstractDataElement>) dataSets) {
      code.append(dataElementDestroyStart);
      code.append(dataItem.getName());
      code.append(".destroyUpdater_xjal();");
    }
    // statements to add series for logging
    for (Iterator logIterator = new JointCollection(new Collection[]{dataSets, charts}).iterator(); logIterator.hasNext();) {
      IDataUpdatingElement dataItem = (IDataUpdatingElement) logIterator.next();
      // Only elements with logging enabled are handled. Statistics, histograms and data sets are
      // logged by name, and charts log each expression data set.
      if (!dataItem.isLogging()) {
        continue;
      }
      if (!(dataItem instanceof Statistics) && !(dataItem instanceof HistogramData)
              && !(dataItem instanceof DataSet)) {
        if (dataItem instanceof IDatasetExpressions) {
          IDatasetExpressions chart = (IDatasetExpressions) dataItem;
          int valueNumber = 1;
          for (ColoredExpression expr : (List<ColoredExpression>) chart.getDatasetExpressions()) {
            if (!expr.isExpression2()) {
              continue;
            }
            String expressionName = expr.getTitle();
            // A blank title becomes Value_N, where N counts only logged expressions. For example,
            // titles "" and "Load" on a chart named c give "c : Value_1" and "c : Load".
            if (expressionName.trim().isEmpty()) {
              expressionName = "Value_" + valueNumber;
            }
            code.append(chartLogStart);
            code.append(CodegenUtil.getDatasetName(expr));
            code.append(", \"");
            code.append(dataItem.getName());
            code.append(" : ");
            code.append(ModelUtilities.prepareUserTextForCodegen(expressionName));
            code.append("\" );");
            valueNumber++;
          }
        }
        continue;
      }
      code.append(dataLogStart);
      code.append(dataItem.getName());
      code.append(", \"");
      code.append(dataItem.getName());
      code.append("\" );");
    }
    code.append(destroyMethodEnd);
    if (experiment.getAdditionalCode() != null) {
      code.append(additionalCodeCommentStart);
      code.append(CodegenConstants.ADDITIONAL_CODE_SECTION);
      tracker.beginMarker(experiment, "Additional Code");
      code.append(additionalCodeStart);
      code.append(experiment.getAdditionalCode());
      code.append(" ");
      tracker.endMarker();
      code.append(additionalCodeCommentEnd);
      code.append(CodegenConstants.ADDITIONAL_CODE_END);
      code.append(additionalCodeEnd);
    }
    // The main method is generated when bit 4 or bit 8 is set and bit 1 is clear.
    if (((flags & 4L) == 4L || (flags & 8L) == 8L) && (flags & 1L) == 0L) {
      code.append(mainMethodCommentStart);
      code.append(mainMethodAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(mainMethodStart);
      code.append(experiment.getName());
      code.append(".class );");
      code.append(mainExperimentDeclStart);
      code.append(experiment.getName());
      code.append(" ex = new ");
      code.append(experiment.getName());
      code.append(mainExperimentDeclEnd);
      code.append(mainMethodEnd);
    }
    tracker.addElementMarker(experiment, 1, true, false);
    // The snapshot reset method is generated when bit 4 or bit 8 is set. It recreates every
    // collection that is not saved in snapshots.
    if ((flags & 4L) == 4L || (flags & 8L) == 8L) {
      tracker.startOptionalBlock();
      code.append(snapshotResetCommentStart);
      code.append(snapshotResetAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(snapshotResetMethodStart);
      for (CollectionVariable var : collectionVariables) {
        if (!var.isSaveInSnapshot()) {
          tracker.markBlockUsed();
          code.append(collectionResetStart);
          code.append(var.getName());
          code.append(" = new ");
          code.append(var.getCollectionClass());
          CodegenUtil.appendCollectionTypeArguments(code, var);
          code.append("();");
        }
      }
      code.append(snapshotResetMethodEnd);
      tracker.endOptionalBlock();
    }
    code.append(setupEngineCommentStart);
    code.append(setupEngineCommentEnd);
    code.append(setupEngineAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(setupEngineMethodStart);
    // An unknown generation type stops code generation with IllegalStateException.
    switch (experiment.getRandomNumberGenerationType()) {
      case RANDOM_GENERATOR: {
        code.append(randomSeedStatement);
        break;
      }
      case ROOT_SEED: {
        code.append(fixedSeedStart);
        code.append(experiment.getSeedValue());
        code.append(" );");
        break;
      }
      case USER_CODE: {
        code.append(customGeneratorStart);
        tracker.beginMarker(experiment, "Custom Generator Code");
        code.append(customGeneratorCodeStart);
        code.append(experiment.getCustomGeneratorCode());
        code.append(" ");
        tracker.endMarker();
        code.append(customGeneratorEnd);
        break;
      }
      default:
        throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
    }
    code.append(parallelEvaluationsStart);
    if (!experiment.isAllowParallelEvaluations()) {
      code.append(sequentialEvaluationsStart);
      code.append(experiment.getName());
      code.append(sequentialEvaluationsEnd);
    }
    if (experiment.getActiveObjectClass() != null) {
      tracker.startOptionalBlock();
      code.append(parametersCommentStart);
      code.append(CodegenConstants.PARAMETERS_SECTION);
      for (Parameter param : (List<Parameter>) experiment.getActiveObjectClass().getParameters()) {
        if (!param.isExcludeFromBuild() && !ModelUtilities.isMethod(param)) {
          tracker.markBlockUsed();
          code.append(parameterFieldStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(param.getName());
          code.append(";");
        }
      }
      code.append(parametersBlockEnd);
      tracker.endOptionalBlock();
    }
    code.append(setupEngineMethodEnd);
    code.append(CodegenConstants.INIT_END_COMMENT);
    // solver parameters
    code.append(solverCommentStart);
    code.append(solverAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(solverMethodStart);
    code.append(absoluteAccuracyStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
    code.append(relativeAccuracyStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
    code.append(timeAccuracyStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
    code.append(fixedTimeStepStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
    code.append(diffEquationsMethodStart);
    code.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
    code.append(algebraicEquationsMethodStart);
    code.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
    code.append(mixedEquationsMethodStart);
    code.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
    code.append(" );");
    // 524287 equals 0x7ffff, so this test throws whenever flags has any bit set above bit 18, and
    // that includes every negative value. For example, flags 0x80000 gives 0xfffff and throws,
    // while flags 0xC passes unchanged. Everything after this point may assume flags fits in 19
    // bits.
    if ((flags | 0x7ffffL) != 524287L) {
      throw new IllegalStateException();
    }
    code.append(flagsValueStart);
    // The emitted number is flags cast to int and XORed with the fixed constant 0x68435. The range
    // check above leaves at most 19 significant bits, so the cast to int drops nothing. Emit this
    // value only after that check.
    code.append(0x68435 ^ (int) flags);
    code.append(simultaneousEventsStart);
    code.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
    code.append(initialTimeStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getInitialTime()));
    code.append(timeUnitStart);
    code.append(model.getModelTimeUnit().getEngineConstant());
    code.append(initialDateStart);
    code.append(CommonCodegenUtils.getToDateCode(modelTime.getInitialDate()));
    code.append(" );");
    // The stop date or stop time is set only for those two options. Any other option sets neither.
    if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
      code.append(stopDateStart);
      code.append(CommonCodegenUtils.getToDateCode(modelTime.getFinalDate()));
      code.append(" );");
    } else if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
      code.append(stopTimeStart);
      code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getFinalTime()));
      code.append(" );");
    }
    code.append(solverMethodEnd);
    code.append(CodegenConstants.ENGINE_SETTINGS_SECTION);
    code.append(setupCommentStart);
    code.append(setupAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(setupMethodStart);
    code.append(titleStart);
    code.append(ModelUtilities.prepareUserTextForCodegen(pres.getTitle()));
    code.append(titleEnd);
    CodeInjectionPointEnum setupInjectionType = CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
    code.append(setupPlaceholdersCommentStart);
    code.append(CodegenConstants.BEFORE_PARAMETERS_SECTION);
    String setupTypeName = setupInjectionType.getEngineConstant();
    if (setupInjectionType == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
      for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
        if (gisMapShape instanceof GISMap) {
          SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
          shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, CodegenUtil.getShapeFieldName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
          if (searchParams.isLockSearchBounds()) {
            code.append(searchBoundsInSetup);
            code.append(gisMapShape.getName());
            code.append(".setSearchBounds( ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
            code.append(" );");
          }
        }
      }
      for (MarkupGroup group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          if (item instanceof GISNetwork) {
            code.append(gisNetworkInSetup);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(");
            code.append(item.getParent().getName());
            code.append(", \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(item.isShowAtRuntime());
            code.append(");");
            continue;
          }
          if (item instanceof RoadNetwork) {
            RoadNetwork network = (RoadNetwork) item;
            code.append(roadNetworkInSetup);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(this, \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(CodegenUtil.getDrawModeCode(item));
            code.append(", ");
            code.append(item.isPublicFlag());
            code.append(", ");
            code.append(item.isShowAtRuntime());
            code.append(", ");
            code.append(network.getDrivingDirection().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.doubleLiteral(network.getLaneWidth()));
            code.append(", ");
            code.append(CodegenUtil.roadColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                    network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
            code.append(", ");
            code.append(CodegenUtil.roadLineColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor"));
            code.append(", ");
            code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.roadLineColorCode(network, "Directions Delimiting Line Style",
                    network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
            code.append(", ");
            code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(network.isSignalStateAnimationVisible());
            code.append(");");
            continue;
          }
          double z = 0.0;
          if (item instanceof Level) {
            z = ((Level) item).getZ();
          } else if (item instanceof Network) {
            z = ((Network) item).getZ();
          } else if (item instanceof ConveyorNetwork) {
            z = ((ConveyorNetwork) item).getZ();
          }
          code.append(layerElementInSetup);
          code.append(item.getName());
          code.append(" = new ");
          code.append(item.getEngineShapeClassName());
          code.append("(this, \"");
          code.append(item.getName());
          code.append("\", ");
          code.append(CodegenUtil.getDrawModeCode(item));
          code.append(", ");
          code.append(z);
          code.append(", ");
          code.append(item.isPublicFlag());
          code.append(", ");
          code.append(item.isShowAtRuntime());
          code.append(");  \t\t\t");
        }
        if (anyItem) {
          code.append(groupArrayInSetup);
          code.append(group.getPrefix());
          code.append("_xjal = ");
          CodegenUtil.appendGroupArrayInitializer(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
          code.append(";");
        }
      }
    }
    // Setup calls the BEFORE_PARAMETERS placeholders in the order they were numbered.
    int setupPlaceholders = injectionOffsets.get(setupInjectionType).value;
    for (int i = 0; i < setupPlaceholders; i++) {
      code.append(placeholderCallInSetup);
      code.append(setupTypeName);
      code.append(i);
      code.append("_xjal();");
    }
    if (setupInjectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      Iterator groupIterator = groups.iterator();
      while (groupIterator.hasNext()) {
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next()).getItems()) {
          code.append(itemInitInSetup);
          code.append(item.getName());
          code.append("_xjal();");
        }
      }
      for (Level level : (Collection<Level>) levels) {
        code.append(levelInitInSetup);
        code.append(level.getName());
        code.append(".initialize();");
      }
      CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(gisNetwork -> {
        code.append(gisNetworkInitInSetup);
        code.append(gisNetwork.getName());
        code.append(".initialize();");
      });
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          code.append(multiRegionInitInSetup);
          code.append(mr.getName());
          code.append(" = _");
          code.append(mr.getName());
          code.append("_xjal();");
        }
      }
    }
    if (setupInjectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      boolean parametersAdded;
      if (superClass == null) {
        code.append(presentationSetupInSetup);
        code.append(container.getName());
        code.append(".this, true, 0, 0, 0, 0 ");
        parametersAdded = true;
      } else {
        code.append(superPresentationSetupInSetup);
        parametersAdded = true;
      }
      for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(container)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(CodegenUtil.getShapeFieldName(shape));
        parametersAdded = true;
      }
      if (CodegenUtil.needsDefaultLight(container, animationShapes)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(defaultLightStartInSetup);
        code.append(defaultLightFactoryInSetup);
        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
        code.append("( null, false, true )");
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        ActiveObjectClass aoClass = (ActiveObjectClass) container;
        if (aoClass.getSceneBackgroundColor() != null) {
          code.append(sceneBackgroundInSetup);
          code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color", aoClass.getSceneBackgroundColor()));
          code.append(" );");
        }
        if (aoClass.getSceneGridColor() != null) {
          code.append(sceneGridInSetup);
          code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
          code.append(" );");
        }
        Point defCameraLoc = null;
        for (Control window : (Collection<Control>) controls) {
          if (!(window instanceof Window3D)) {
            continue;
          }
          Window3D windowElement = (Window3D) window;
          code.append(cameraSetupInSetup);
          code.append(windowElement.getName());
          code.append(".setCamera( ");
          if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
            code.append(windowElement.getCamera().getName());
            code.append(", ");
            code.append(windowElement.isFollowCamera());
          } else {
            if (defCameraLoc == null) {
              defCameraLoc = CodegenUtil.getDefaultCameraLocation(aoClass);
            }
            code.append("new Camera3D( ");
            code.append(defCameraLoc.x);
            code.append(", ");
            code.append(defCameraLoc.y + 300);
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
    tracker.startOptionalBlock();
    code.append(startupConnectionsStart);
    for (Database database : (List<Database>) experiment.getDatabases()) {
      if (!database.isExcludeFromBuild() && database.isConnectOnStartup()) {
        tracker.markBlockUsed();
        code.append(databaseConnectCommentStart);
        code.append(String.format(CodegenConstants.DATABASE_CONNECT_COMMENT_FORMAT, database.getName()));
        code.append(databaseConnectStart);
        code.append(database.getName());
        code.append(".getConnection();");
      }
    }
    for (ExcelFile file : (List<ExcelFile>) experiment.getExcelFiles()) {
      if (!file.isExcludeFromBuild() && file.isLoadOnStartup()) {
        tracker.markBlockUsed();
        code.append(excelFileReadStart);
        code.append(file.getName());
        code.append(".readFile();");
      }
    }
    code.append(startupConnectionsEnd);
    tracker.endOptionalBlock();
    code.append(startupQueriesStart);
    for (Query query : (List<Query>) experiment.getQueries()) {
      if (!query.isExcludeFromBuild() && query.isMapping() && query.isExecuteOnStartup()) {
        code.append(queryExecuteStart);
        code.append(query.getName());
        code.append(".executeAndMap();");
      }
    }
    CodeInjectionPointEnum createInjectionType = CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD;
    code.append(createPlaceholdersCommentStart);
    code.append(CodegenConstants.CREATE_SECTION);
    String createTypeName = createInjectionType.getEngineConstant();
    if (createInjectionType == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
      for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
        if (gisMapShape instanceof GISMap) {
          SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
          shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, CodegenUtil.getShapeFieldName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
          if (searchParams.isLockSearchBounds()) {
            code.append(searchBoundsInCreate);
            code.append(gisMapShape.getName());
            code.append(".setSearchBounds( ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
            code.append(" );");
          }
        }
      }
      for (MarkupGroup group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          if (item instanceof GISNetwork) {
            code.append(gisNetworkInCreate);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(");
            code.append(item.getParent().getName());
            code.append(", \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(item.isShowAtRuntime());
            code.append(");");
            continue;
          }
          if (item instanceof RoadNetwork) {
            RoadNetwork network = (RoadNetwork) item;
            code.append(roadNetworkInCreate);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(this, \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(CodegenUtil.getDrawModeCode(item));
            code.append(", ");
            code.append(item.isPublicFlag());
            code.append(", ");
            code.append(item.isShowAtRuntime());
            code.append(", ");
            code.append(network.getDrivingDirection().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.doubleLiteral(network.getLaneWidth()));
            code.append(", ");
            code.append(CodegenUtil.roadColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                    network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
            code.append(", ");
            code.append(CodegenUtil.roadLineColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor"));
            code.append(", ");
            code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.roadLineColorCode(network, "Directions Delimiting Line Style",
                    network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
            code.append(", ");
            code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(network.isSignalStateAnimationVisible());
            code.append(");");
            continue;
          }
          double z = 0.0;
          if (item instanceof Level) {
            z = ((Level) item).getZ();
          } else if (item instanceof Network) {
            z = ((Network) item).getZ();
          } else if (item instanceof ConveyorNetwork) {
            z = ((ConveyorNetwork) item).getZ();
          }
          code.append(layerElementInCreate);
          code.append(item.getName());
          code.append(" = new ");
          code.append(item.getEngineShapeClassName());
          code.append("(this, \"");
          code.append(item.getName());
          code.append("\", ");
          code.append(CodegenUtil.getDrawModeCode(item));
          code.append(", ");
          code.append(z);
          code.append(", ");
          code.append(item.isPublicFlag());
          code.append(", ");
          code.append(item.isShowAtRuntime());
          code.append(");  \t\t\t");
        }
        if (anyItem) {
          code.append(groupArrayInCreate);
          code.append(group.getPrefix());
          code.append("_xjal = ");
          CodegenUtil.appendGroupArrayInitializer(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
          code.append(";");
        }
      }
    }
    // Create calls the AFTER_PARAMETERS placeholders. Their count comes from the same counter used
    // while generating them.
    int createPlaceholders = injectionOffsets.get(createInjectionType).value;
    for (int i = 0; i < createPlaceholders; i++) {
      code.append(placeholderCallInCreate);
      code.append(createTypeName);
      code.append(i);
      code.append("_xjal();");
    }
    if (createInjectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      Iterator groupIterator = groups.iterator();
      while (groupIterator.hasNext()) {
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next()).getItems()) {
          code.append(itemInitInCreate);
          code.append(item.getName());
          code.append("_xjal();");
        }
      }
      for (Level level : (Collection<Level>) levels) {
        code.append(levelInitInCreate);
        code.append(level.getName());
        code.append(".initialize();");
      }
      CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(gisNetwork -> {
        code.append(gisNetworkInitInCreate);
        code.append(gisNetwork.getName());
        code.append(".initialize();");
      });
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          code.append(multiRegionInitInCreate);
          code.append(mr.getName());
          code.append(" = _");
          code.append(mr.getName());
          code.append("_xjal();");
        }
      }
    }
    if (createInjectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      boolean parametersAdded;
      if (superClass == null) {
        code.append(presentationSetupInCreate);
        code.append(container.getName());
        code.append(".this, true, 0, 0, 0, 0 ");
        parametersAdded = true;
      } else {
        code.append(superPresentationSetupInCreate);
        parametersAdded = true;
      }
      for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(container)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(CodegenUtil.getShapeFieldName(shape));
        parametersAdded = true;
      }
      if (CodegenUtil.needsDefaultLight(container, animationShapes)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(defaultLightStartInCreate);
        code.append(defaultLightFactoryInCreate);
        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
        code.append("( null, false, true )");
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        ActiveObjectClass aoClass = (ActiveObjectClass) container;
        if (aoClass.getSceneBackgroundColor() != null) {
          code.append(sceneBackgroundInCreate);
          code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color", aoClass.getSceneBackgroundColor()));
          code.append(" );");
        }
        if (aoClass.getSceneGridColor() != null) {
          code.append(sceneGridInCreate);
          code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
          code.append(" );");
        }
        Point defCameraLoc = null;
        for (Control window : (Collection<Control>) controls) {
          if (!(window instanceof Window3D)) {
            continue;
          }
          Window3D windowElement = (Window3D) window;
          code.append(cameraSetupInCreate);
          code.append(windowElement.getName());
          code.append(".setCamera( ");
          if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
            code.append(windowElement.getCamera().getName());
            code.append(", ");
            code.append(windowElement.isFollowCamera());
          } else {
            if (defCameraLoc == null) {
              defCameraLoc = CodegenUtil.getDefaultCameraLocation(aoClass);
            }
            code.append("new Camera3D( ");
            code.append(defCameraLoc.x);
            code.append(", ");
            code.append(defCameraLoc.y + 300);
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
    CodeInjectionPointEnum beforeStartInjectionType = CodeInjectionPointEnum.BEFORE_START_AFTER_CREATE;
    code.append(beforeStartPlaceholdersCommentStart);
    code.append(CodegenConstants.CREATE_SECTION);
    String beforeStartTypeName = beforeStartInjectionType.getEngineConstant();
    if (beforeStartInjectionType == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
      for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
        if (gisMapShape instanceof GISMap) {
          SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
          shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, CodegenUtil.getShapeFieldName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
          if (searchParams.isLockSearchBounds()) {
            code.append(searchBoundsInBeforeStart);
            code.append(gisMapShape.getName());
            code.append(".setSearchBounds( ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
            code.append(" );");
          }
        }
      }
      for (MarkupGroup group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          if (item instanceof GISNetwork) {
            code.append(gisNetworkInBeforeStart);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(");
            code.append(item.getParent().getName());
            code.append(", \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(item.isShowAtRuntime());
            code.append(");");
            continue;
          }
          if (item instanceof RoadNetwork) {
            RoadNetwork network = (RoadNetwork) item;
            code.append(roadNetworkInBeforeStart);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(this, \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(CodegenUtil.getDrawModeCode(item));
            code.append(", ");
            code.append(item.isPublicFlag());
            code.append(", ");
            code.append(item.isShowAtRuntime());
            code.append(", ");
            code.append(network.getDrivingDirection().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.doubleLiteral(network.getLaneWidth()));
            code.append(", ");
            code.append(CodegenUtil.roadColorCode(network, "Road Background Color", network.getRoadBackgroundColor(),
                    network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
            code.append(", ");
            code.append(CodegenUtil.roadLineColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor"));
            code.append(", ");
            code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(CodegenUtil.roadLineColorCode(network, "Directions Delimiting Line Style",
                    network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
            code.append(", ");
            code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(network.isSignalStateAnimationVisible());
            code.append(");");
            continue;
          }
          double z = 0.0;
          if (item instanceof Level) {
            z = ((Level) item).getZ();
          } else if (item instanceof Network) {
            z = ((Network) item).getZ();
          } else if (item instanceof ConveyorNetwork) {
            z = ((ConveyorNetwork) item).getZ();
          }
          code.append(layerElementInBeforeStart);
          code.append(item.getName());
          code.append(" = new ");
          code.append(item.getEngineShapeClassName());
          code.append("(this, \"");
          code.append(item.getName());
          code.append("\", ");
          code.append(CodegenUtil.getDrawModeCode(item));
          code.append(", ");
          code.append(z);
          code.append(", ");
          code.append(item.isPublicFlag());
          code.append(", ");
          code.append(item.isShowAtRuntime());
          code.append(");  \t\t\t");
        }
        if (anyItem) {
          code.append(groupArrayInBeforeStart);
          code.append(group.getPrefix());
          code.append("_xjal = ");
          CodegenUtil.appendGroupArrayInitializer(code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems());
          code.append(";");
        }
      }
    }
    // The BEFORE_START_AFTER_CREATE placeholder is called last of the three injection points.
    int beforeStartPlaceholders = injectionOffsets.get(beforeStartInjectionType).value;
    for (int i = 0; i < beforeStartPlaceholders; i++) {
      code.append(placeholderCallInBeforeStart);
      code.append(beforeStartTypeName);
      code.append(i);
      code.append("_xjal();");
    }
    if (beforeStartInjectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      Iterator groupIterator = groups.iterator();
      while (groupIterator.hasNext()) {
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupGroup) groupIterator.next()).getItems()) {
          code.append(itemInitInBeforeStart);
          code.append(item.getName());
          code.append("_xjal();");
        }
      }
      for (Level level : (Collection<Level>) levels) {
        code.append(levelInitInBeforeStart);
        code.append(level.getName());
        code.append(".initialize();");
      }
      CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(gisNetwork -> {
        code.append(gisNetworkInitInBeforeStart);
        code.append(gisNetwork.getName());
        code.append(".initialize();");
      });
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          code.append(multiRegionInitInBeforeStart);
          code.append(mr.getName());
          code.append(" = _");
          code.append(mr.getName());
          code.append("_xjal();");
        }
      }
    }
    if (beforeStartInjectionType == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      boolean parametersAdded;
      if (superClass == null) {
        code.append(presentationSetupInBeforeStart);
        code.append(container.getName());
        code.append(".this, true, 0, 0, 0, 0 ");
        parametersAdded = true;
      } else {
        code.append(superPresentationSetupInBeforeStart);
        parametersAdded = true;
      }
      for (AbstractGraphicalElement shape : CodegenUtil.getTopLevelShapes(container)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(CodegenUtil.getShapeFieldName(shape));
        parametersAdded = true;
      }
      if (CodegenUtil.needsDefaultLight(container, animationShapes)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(defaultLightStartInBeforeStart);
        code.append(defaultLightFactoryInBeforeStart);
        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
        code.append("( null, false, true )");
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        ActiveObjectClass aoClass = (ActiveObjectClass) container;
        if (aoClass.getSceneBackgroundColor() != null) {
          code.append(sceneBackgroundInBeforeStart);
          code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Background Color", aoClass.getSceneBackgroundColor()));
          code.append(" );");
        }
        if (aoClass.getSceneGridColor() != null) {
          code.append(sceneGridInBeforeStart);
          code.append(CodegenUtil.colorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
          code.append(" );");
        }
        Point defCameraLoc = null;
        for (Control window : (Collection<Control>) controls) {
          if (!(window instanceof Window3D)) {
            continue;
          }
          Window3D windowElement = (Window3D) window;
          code.append(cameraSetupInBeforeStart);
          code.append(windowElement.getName());
          code.append(".setCamera( ");
          if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
            code.append(windowElement.getCamera().getName());
            code.append(", ");
            code.append(windowElement.isFollowCamera());
          } else {
            if (defCameraLoc == null) {
              defCameraLoc = CodegenUtil.getDefaultCameraLocation(aoClass);
            }
            code.append("new Camera3D( ");
            code.append(defCameraLoc.x);
            code.append(", ");
            code.append(defCameraLoc.y + 300);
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
    code.append(iconSetupStart);
    code.append(container.getName());
    code.append(".this, getElementProperty( \"");
    code.append(model.getJavaPackageName());
    code.append(".");
    code.append(container.getName());
    code.append(".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ");
    // Grouped elements and elements that are not embedded icons are left out of the icon call.
    for (AbstractGraphicalElement element : animationShapes) {
      if (element instanceof IGroupable && ((IGroupable) element).getGroup() != null
              || !ModelUtilities.isEmbeddedIcon(element)) {
        continue;
      }
      code.append(", ");
      code.append(element.getName());
    }
    code.append(" );");
    // collection initializers
    for (CollectionVariable var : collectionVariables) {
      // An initializer is emitted in generation mode 0 whenever one exists. In other modes it is
      // emitted only when it is non-empty and not exactly "{}".
      if (ModelUtilities.isCollectionInitializable(var) && var.getInitializerCode() != null
              && (var.getGenerationMode() == 0
              || !var.getInitializerCode().isEmpty() && !var.getInitializerCode().getCode().equals("{}"))) {
        code.append(collectionInitializerStart);
        code.append(var.getName());
        code.append(", ");
        // When ModelUtilities.isConstantArraySimplifiedInitializer accepts the code, it is
        // prefixed with new ElementClass[] so it is emitted as an array creation expression.
        if (ModelUtilities.isConstantArraySimplifiedInitializer(var.getInitializerCode())) {
          code.append("new ");
          code.append(var.getElementClass());
          code.append("[] ");
        }
        tracker.beginMarker(var, "Colleciton Initializer Code");
        code.append(collectionInitializerCodeStart);
        code.append(var.getInitializerCode().getCode());
        code.append(" ");
        tracker.endMarker();
        code.append(collectionInitializerEnd);
      }
    }
    code.append(zoomAndPanningStart);
    code.append(pres.isEnableZoomAndPanning());
    code.append(developerPanelStart);
    code.append(pres.isEnableDeveloperPanel());
    code.append(developerPanelOnStartStart);
    code.append(pres.isShowDeveloperPanelOnStart());
    code.append(" );");
    // Only non-replicated controls are reset here. Replicated ones get setValueToDefault inside
    // their _createShapeWithStaticProperties_xjal method instead.
    for (Control control : (Collection<Control>) controls) {
      String shapeName = control.getName();
      if (!ModelUtilities.isReplicated(control) && (control instanceof IDefaultValueCode
              && ((IDefaultValueCode) control).getDefaultValueCode() != null
              && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0
              || CodegenUtil.hasDefaultValue((Object) control))) {
        tracker.markBlockUsed();
        code.append(controlDefaultValueInSetup);
        code.append(shapeName);
        code.append(".setValueToDefault();");
      }
    }
    // The snapshot file name is escaped and written as a string literal.
    if (experiment.isLoadRootFromSnapshot()) {
      code.append(snapshotLoadStart);
      code.append(ModelUtilities.prepareUserTextForCodegen(experiment.getSnapshotFileName()));
      code.append("\" );");
    }
    if (experiment.getInitialSetupCode() != null) {
      code.append(initialSetupCommentStart);
      tracker.beginMarker(experiment, "Initial Setup Code");
      code.append(initialSetupCodeStart);
      code.append(experiment.getInitialSetupCode());
      code.append(" ");
      tracker.endMarker();
    }
    code.append(setupMethodEnd);
    code.append(createRootAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(createRootMethodStart);
    code.append(rootTypeName);
    code.append(" createRoot( Engine engine ) {");
    if (experiment.getActiveObjectClass() != null) {
      code.append(createRootCommentStart);
      code.append(CodegenConstants.CREATE_ROOT_COMMENT);
      code.append(createRootInstanceStart);
      code.append(rootTypeName);
      code.append("( engine, null, null )");
      tracker.startOptionalBlock();
      code.append(" {");
      // Only method-type parameters with a non-empty expression get an override in the anonymous
      // root subclass. Each override delegates to the root_<name>_xjal method generated further
      // down, so the two loops must apply the same filter.
      for (Map.Entry entry : (Set<Map.Entry>) (experiment.isUseFreeformParameters()
              ? experiment.getFreeformParamValues().getParametersAndValues().entrySet()
              : experiment.getRangeVariationParamValues().getParametersAndValues().entrySet())) {
        Parameter param = (Parameter) entry.getKey();
        FreeformParamValue value = (FreeformParamValue) entry.getValue();
        if (!param.isExcludeFromBuild() && ModelUtilities.isMethod(param)
                && !ModelUtilities.isEmpty(value.getExpression())) {
          tracker.markBlockUsed();
          code.append(rootMethodOverrideStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(param.getName());
          code.append("( ");
          shapeCodeGen.appendGenericArguments(param.getArguments(), false, false, experiment, paramHolder);
          code.append(rootMethodOverrideBodyStart);
          // Action-type parameters have no result, so return is written only for the others.
          if (!ModelUtilities.isAction(param)) {
            code.append("return ");
          }
          code.append("root_");
          code.append(param.getName());
          code.append("_xjal( this");
          shapeCodeGen.appendArgumentNames(param.getArguments(), true, false);
          code.append(rootMethodOverrideEnd);
        }
      }
      tracker.addElementMarker(experiment.getActiveObjectClass(), 3, true, false);
      code.append(createRootInstanceEnd);
      tracker.endOptionalBlock();
      code.append(";");
    } else {
      code.append(noRootAgentThrowStart);
      code.append(CodegenConstants.NO_TOP_LEVEL_AGENT_MESSAGE);
      code.append("\");");
    }
    code.append(createRootMethodEnd);
    // The method is needed either for user code or to copy the root agent's non-method parameters
    // into the experiment fields declared in the setup section. Without an agent class, only user
    // code can trigger it.
    if (experiment.getBeforeSimulationRunCode() != null || experiment.getActiveObjectClass() != null
            && CodegenUtil.hasGeneratedParameters((Collection) experiment.getActiveObjectClass().getParameters())) {
      code.append(beforeSimulationRunCommentStart);
      code.append(beforeSimulationRunAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(beforeSimulationRunMethodStart);
      code.append(rootTypeName);
      code.append(" root) {");
      if (experiment.getActiveObjectClass() != null) {
        for (Parameter prop : (List<Parameter>) experiment.getActiveObjectClass().getParameters()) {
          if (!prop.isExcludeFromBuild() && !ModelUtilities.isMethod(prop)) {
            code.append(parameterCopyStart);
            code.append(prop.getName());
            code.append(" = root.");
            code.append(prop.getName());
            code.append(";");
          }
        }
      }
      if (experiment.getBeforeSimulationRunCode() != null) {
        code.append(beforeSimulationRunCodeCommentStart);
        tracker.beginMarker(experiment, "Before Simulation Run code");
        code.append(beforeSimulationRunCodeStart);
        code.append(experiment.getBeforeSimulationRunCode());
        code.append(" ");
        tracker.endMarker();
      }
      code.append(beforeSimulationRunMethodEnd);
    }
    if (experiment.getAfterSimulationRunCode() != null) {
      code.append(afterSimulationRunCommentStart);
      code.append(afterSimulationRunAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(afterSimulationRunMethodStart);
      code.append(rootTypeName);
      code.append(" root = (");
      code.append(rootTypeName);
      code.append(afterSimulationRunRootCastEnd);
      code.append(CodegenConstants.AFTER_SIMULATION_RUN_COMMENT);
      code.append(afterSimulationRunCodeCommentEnd);
      tracker.beginMarker(experiment, "After Simulation Run Code");
      code.append(afterSimulationRunCodeStart);
      code.append(experiment.getAfterSimulationRunCode());
      code.append(" ");
      tracker.endMarker();
      code.append(afterSimulationRunMethodEnd);
    }
    tracker.startOptionalBlock();
    code.append(afterIterationCommentStart);
    code.append(afterIterationAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(afterIterationMethodStart);
    if (experiment.getAfterIterationCode() != null) {
      tracker.markBlockUsed();
      code.append(afterIterationCodeCommentStart);
      code.append(CodegenConstants.AFTER_ITERATION_COMMENT);
      code.append(afterIterationCodeCommentEnd);
      tracker.beginMarker(experiment, "Experiment After Iteration Code");
      code.append(afterIterationCodeStart);
      code.append(experiment.getAfterIterationCode());
      code.append(" ");
      tracker.endMarker();
    }
    // Replicated charts are updated in a loop over all their copies. Other charts call updateData,
    // and data elements call update.
    for (IDataUpdatingElement dataItem : (List<IDataUpdatingElement>) autoUpdate) {
      tracker.markBlockUsed();
      if (dataItem instanceof AbstractChart) {
        if (ModelUtilities.isReplicated((AbstractChart) dataItem)) {
          // replicated chart requires a loop
          code.append(replicatedChartUpdateStart);
          code.append(dataItem.getName());
          code.append(".size(); _index < _cnt; _index++) {");
          code.append(replicatedChartUpdateBody);
          code.append(dataItem.getName());
          code.append(replicatedChartUpdateEnd);
          continue;
        }
        code.append(chartUpdateStart);
        code.append(dataItem.getName());
        code.append(".updateData();");
        continue;
      }
      code.append(dataUpdateStart);
      code.append(dataItem.getName());
      code.append(".update();");
    }
    code.append(afterIterationMethodEnd);
    tracker.endOptionalBlock();
    if (experiment.getAfterExperimentCode() != null) {
      code.append(afterExperimentCommentStart);
      code.append(afterExperimentAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(afterExperimentMethodStart);
      code.append(CodegenConstants.AFTER_EXPERIMENT_COMMENT);
      code.append(afterExperimentCodeCommentEnd);
      tracker.beginMarker(experiment, "After Experiment Code");
      code.append(afterExperimentCodeStart);
      code.append(experiment.getAfterExperimentCode());
      code.append(" ");
      tracker.endMarker();
      code.append(afterExperimentMethodEnd);
    }
    if (!additionalStopConditionsToGenerate.isEmpty()) {
      boolean firstCondition = true;
      code.append(stopConditionsCommentStart);
      code.append(stopConditionsAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(stopConditionsMethodStart);
      code.append(rootTypeName);
      code.append(" root) {");
      // Mode 1 combines all conditions into a single return expression joined with ||. Parameter
      // references inside each condition are rewritten to go through root. The first operand gets
      // no leading ||.
      if (experiment.getGenerationMode() == 1) {
        code.append(stopConditionsReturnStart);
        for (ConditionBase condition : additionalStopConditionsToGenerate) {
          if (!firstCondition) {
            code.append(" ||");
          }
          code.append(stopConditionOperandStart);
          tracker.beginMarker(experiment, experiment.formatPropertyNameForStopCondition(condition));
          code.append(stopConditionOperandCodeStart);
          // In mode 1, condition expressions refer to parameters through root. Only parameters of
          // the active set (freeform or range) are rewritten.
          code.append(ParameterReferenceRewriter.rewrite(experiment.isUseFreeformParameters()
                  ? experiment.getFreeformParamValues().getParametersAndValues().keySet()
                  : experiment.getRangeVariationParamValues().getParametersAndValues().keySet(),
                  condition.getExpression(), "root"));
          code.append(" ");
          tracker.endMarker();
          code.append(stopConditionOperandEnd);
          firstCondition = false;
        }
        code.append(";");
      } else {
        // In other modes, each condition is emitted as its own check, and the expression is copied
        // without rewriting.
        code.append(stopConditionsChecksStart);
        for (ConditionBase condition : additionalStopConditionsToGenerate) {
          code.append(stopConditionCheckStart);
          tracker.beginMarker(experiment, experiment.formatPropertyNameForStopCondition(condition));
          code.append(stopConditionCheckCodeStart);
          code.append(condition.getExpression());
          code.append(" ");
          tracker.endMarker();
          code.append(stopConditionCheckEnd);
        }
        code.append(stopConditionsChecksEnd);
      }
      code.append(stopConditionsMethodEnd);
    }
    code.append(rootMethodsStart);
    for (Map.Entry entry : (Set<Map.Entry>) (experiment.isUseFreeformParameters()
            ? experiment.getFreeformParamValues().getParametersAndValues().entrySet()
            : experiment.getRangeVariationParamValues().getParametersAndValues().entrySet())) {
      Parameter param = (Parameter) entry.getKey();
      FreeformParamValue value = (FreeformParamValue) entry.getValue();
      if (!param.isExcludeFromBuild() && ModelUtilities.isMethod(param)
              && !ModelUtilities.isEmpty(value.getExpression())) {
        code.append(rootMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(rootMethodStart);
        code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
        code.append(" root_");
        code.append(param.getName());
        code.append("_xjal( final ");
        code.append(rootTypeName);
        code.append(" ");
        code.append("self");
        shapeCodeGen.appendGenericArguments(param.getArguments(), true, false, experiment, paramHolder);
        code.append(" ) {");
        shapeCodeGen.appendParameterValue(experiment,
                (experiment.isUseFreeformParameters() ? "Freeform Parameter Value " : "Range Variation Parameter Value ")
                + parameters.indexOf(param), experiment.getActiveObjectClass(), param, value.getExpression(), null, 2, paramHolder);
        code.append(rootMethodEnd);
      }
    }
    code.append(runCommentStart);
    code.append(runAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(runMethodStart);
    if (experiment.getBeforeEachExperimentRunCode() != null) {
      code.append(beforeEachRunCommentStart);
      code.append(CodegenConstants.BEFORE_EACH_RUN_COMMENT);
      code.append(beforeEachRunCommentEnd);
      tracker.beginMarker(experiment, "Before Each Experiment Run Code");
      code.append(beforeEachRunCodeStart);
      code.append(experiment.getBeforeEachExperimentRunCode());
      code.append(" ");
      tracker.endMarker();
      code.append(beforeEachRunEnd);
    }
    code.append(replicationsCommentStart);
    code.append(CodegenConstants.REPLICATIONS_COMMENT);
    code.append(useReplicationsStart);
    code.append(repl.isUseReplication());
    code.append(" );");
    if (repl.isUseReplication()) {
      // A fixed count uses replications per iteration. Otherwise the minimum, maximum, confidence
      // level and error percent are passed.
      if (repl.isFixedReplicationsNumber()) {
        code.append(fixedReplicationsStart);
        code.append(repl.getReplicationPerIteration());
        code.append(" );");
      } else {
        code.append(adaptiveReplicationsStart);
        code.append(repl.getMinimumReplication());
        code.append(", ");
        code.append(repl.getMaximumReplication());
        code.append(", ");
        code.append(repl.getConfidenceLevel().getEngineConstant());
        code.append(", ");
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(repl.getErrorPercent()));
        code.append(" );");
      }
    }
    code.append(runMethodEnd);
    // The confidence expression is generated only for adaptive replication.
    if (repl.isUseReplication() && !repl.isFixedReplicationsNumber()
            && repl.getExpressionForConfidenceComputation() != null) {
      code.append(confidenceCommentStart);
      code.append(confidenceAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(confidenceMethodStart);
      code.append(rootTypeName);
      code.append(confidenceMethodBody);
      tracker.beginMarker(experiment, "Param Variation Expression For Confidence Computation");
      code.append(confidenceCodeStart);
      code.append(repl.getExpressionForConfidenceComputation());
      code.append(" ");
      tracker.endMarker();
      code.append(confidenceMethodEnd);
    }
    if (experiment.isUseFreeformParameters()) {
      code.append(numberOfRunsStart);
      code.append(experiment.getNumberOfRuns());
      code.append(numberOfRunsEnd);
      code.append(freeformSetupAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(freeformSetupMethodStart);
      code.append(rootTypeName);
      code.append(" ");
      code.append("self");
      code.append(freeformSetupRootStart);
      code.append(rootTypeName);
      code.append(" root = ");
      code.append("self");
      code.append("; // for compatibility");
      // Each non-method parameter gets a local value. That value comes from the freeform
      // expression when there is one, or else from the agent's default, and is then passed to both
      // the setter and the field assignment.
      for (Map.Entry entry : (Set<Map.Entry>) experiment.getFreeformParamValues().getParametersAndValues().entrySet()) {
        Parameter param = (Parameter) entry.getKey();
        // The _xjal suffix keeps the local from shadowing the parameter's own name.
        String propName = param.getName() + "_xjal";
        if (!param.isExcludeFromBuild() && !ModelUtilities.isMethod(param)) {
          code.append(freeformValueDeclStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(propName);
          code.append(";");
          if (!ModelUtilities.isEmpty(((FreeformParamValue) entry.getValue()).getExpression())) {
            shapeCodeGen.appendParameterValue(experiment, "Freeform Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param,
                    ((FreeformParamValue) entry.getValue()).getExpression(), propName, 2, paramHolder);
          } else {
            // default value of the agent parameter
            code.append(freeformDefaultValueStart);
            code.append(propName);
            code.append(" = ");
            code.append("self");
            code.append("._");
            code.append(param.getName());
            code.append("_DefaultValue_xjal();");
          }
          code.append(freeformSetterCommentStart);
          code.append(freeformSetterStart);
          code.append("self");
          code.append(".set_");
          code.append(param.getName());
          code.append("( ");
          code.append(propName);
          code.append(freeformSetterEnd);
          code.append(freeformAssignmentStart);
          code.append("self");
          code.append(".");
          code.append(param.getName());
          code.append(" = ");
          code.append(propName);
          code.append(freeformAssignmentEnd);
        }
      }
      code.append(freeformSetupMethodEnd);
    } else {
      int rangeValues = 0;
      // The TreeSet fixes a sorted order of the parameters. The dimension count, the sizes array,
      // the setIndexes switch and the fixed-parameter method all iterate this set, so their
      // indices line up. Parameter must be Comparable here, and two parameters that compare equal
      // would collapse into one.
      Collection<Parameter> orderedProperties = new TreeSet<>();
      for (Map.Entry entry : (Set<Map.Entry>) experiment.getRangeVariationParamValues().getParametersAndValues().entrySet()) {
        Parameter param = (Parameter) entry.getKey();
        if (!param.isExcludeFromBuild() && !ModelUtilities.isMethod(param)) {
          orderedProperties.add(param);
          // rangeValues counts only RANGE entries and becomes the number of dimensions. A boolean
          // RANGE parameter counts as a dimension even though it gets no From, To or Step methods.
          if (((RangeVariationParamValue) entry.getValue()).getType() == RangeVariationParamTypeEnum.RANGE) {
            rangeValues++;
          }
        }
      }
      code.append(rangeDimensionsStart);
      code.append(rangeValues);
      code.append(rangeDimensionsEnd);
      for (Parameter param : orderedProperties) {
        RangeVariationParamValue value = (RangeVariationParamValue) experiment.getRangeVariationParamValues().getParameterValue(param);
        if (value.getType() == RangeVariationParamTypeEnum.RANGE
                && !ModelUtilities.getGeneratedType(param).equals("boolean")) {
          code.append(rangeFromAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(rangeFromMethodStart);
          shapeCodeGen.appendParameterType(param, false);
          code.append(" _");
          code.append(param.getName());
          code.append("_From() {");
          if (!ModelUtilities.isEmpty(value.getFrom())) {
            shapeCodeGen.appendRangeParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, value.getFrom(), null, 2, true, paramHolder);
          } else {
            code.append(rangeFromMissingStart);
            code.append(String.format(CodegenConstants.MISSING_RANGE_VALUE_FORMAT, CodegenConstants.RANGE_FROM_LABEL, param.getName()));
            code.append("\" )");
          }
          code.append(rangeFromMethodEnd);
          code.append(rangeToAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(rangeToMethodStart);
          shapeCodeGen.appendParameterType(param, false);
          code.append(" _");
          code.append(param.getName());
          code.append("_To() {");
          if (!ModelUtilities.isEmpty(value.getTo())) {
            shapeCodeGen.appendRangeParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, value.getTo(), null, 2, true, paramHolder);
          } else {
            code.append(rangeToMissingStart);
            code.append(String.format(CodegenConstants.MISSING_RANGE_VALUE_FORMAT, CodegenConstants.RANGE_TO_LABEL, param.getName()));
            code.append("\" )");
          }
          code.append(rangeToMethodEnd);
          code.append(rangeStepAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(rangeStepMethodStart);
          shapeCodeGen.appendParameterType(param, false);
          code.append(" _");
          code.append(param.getName());
          code.append("_Step() {");
          if (!ModelUtilities.isEmpty(value.getStep())) {
            shapeCodeGen.appendRangeParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, value.getStep(), null, 2, true, paramHolder);
          } else {
            code.append(rangeStepMissingStart);
            code.append(String.format(CodegenConstants.MISSING_RANGE_VALUE_FORMAT, CodegenConstants.RANGE_STEP_LABEL, param.getName()));
            code.append("\" )");
          }
          code.append(rangeStepMethodEnd);
        }
      }
      code.append(rangeMethodsEnd);
      code.append(rangeSizesAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(rangeSizesMethodStart);
      code.append(rangeValues);
      code.append("];");
      int sizeIndex = 0;
      for (Parameter param : orderedProperties) {
        if (((RangeVariationParamValue) experiment.getRangeVariationParamValues().getParameterValue(param))
                .getType() == RangeVariationParamTypeEnum.RANGE) {
          // Boolean dimensions always have two values. Numeric dimensions have (int)((To - From) /
          // Step + 1) values. For example, 0 to 10 with step 2.5 gives 5 values (0, 2.5, 5, 7.5,
          // 10), while step 3 gives (int) 4.33 = 4 values (0, 3, 6, 9), so To is reached only when
          // the span is a multiple of the step.
          if (ModelUtilities.getGeneratedType(param).equals("boolean")) {
            code.append(booleanRangeSizeStart);
            code.append(sizeIndex);
            code.append("] = 2;");
          } else {
            code.append(numericRangeSizeStart);
            code.append(sizeIndex);
            code.append("] = (int) ((_");
            code.append(param.getName());
            code.append("_To() - _");
            code.append(param.getName());
            code.append("_From()) / _");
            code.append(param.getName());
            code.append("_Step() + 1);");
          }
          sizeIndex++;
        }
      }
      code.append(rangeSizesMethodEnd);
      if (rangeValues > 0) {
        code.append(setIndexesCommentStart);
        code.append(setIndexesAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(setIndexesMethodStart);
        code.append(rootTypeName);
        code.append(setIndexesSwitchStart);
        // caseIndex advances under the same RANGE filter and the same set order as sizeIndex
        // above. Switch case i therefore decodes dimension i of the sizes array, and the two loops
        // must filter identically.
        int caseIndex = 0;
        for (Parameter param : orderedProperties) {
          if (((RangeVariationParamValue) experiment.getRangeVariationParamValues()
                  .getParameterValue(param)).getType() == RangeVariationParamTypeEnum.RANGE) {
            code.append(setIndexesCaseStart);
            code.append(caseIndex);
            code.append(" :");
            code.append(setIndexesValueDeclStart);
            code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
            code.append(" ");
            code.append(param.getName());
            code.append("_xjal = ");
            // A boolean dimension has two indexes: 0 maps to false and 1 to true.
            if (ModelUtilities.getGeneratedType(param).equals("boolean")) {
              code.append("valueIndex != 0; // boolean: 0=false, 1=true");
            } else {
              // A numeric dimension maps valueIndex to From + valueIndex * Step. For example, From
              // 0 and Step 2.5 give 7.5 for valueIndex 3.
              code.append("_");
              code.append(param.getName());
              code.append("_From() + valueIndex * _");
              code.append(param.getName());
              code.append("_Step();");
            }
            code.append(setIndexesSetterStart);
            code.append(param.getName());
            code.append("( ");
            code.append(param.getName());
            code.append(setIndexesSetterEnd);
            code.append(param.getName());
            code.append(" = ");
            code.append(param.getName());
            code.append(setIndexesCaseEnd);
            caseIndex++;
          }
        }
        code.append(setIndexesMethodEnd);
      }
      // The method is generated only when at least one included parameter is not a RANGE
      // dimension. Inside the loop, only FIXED entries get code.
      if (orderedProperties.size() > rangeValues) {
        // initialize all non-range parameters
        code.append(fixedParametersCommentStart);
        code.append(fixedParametersAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(fixedParametersMethodStart);
        code.append(rootTypeName);
        code.append(" ");
        code.append("self");
        code.append(fixedParametersRootStart);
        code.append(rootTypeName);
        code.append(" root = ");
        code.append("self");
        code.append(fixedParametersSuperCallStart);
        code.append("self");
        code.append(", index, callOnChangeActions );");
        for (Parameter param : orderedProperties) {
          RangeVariationParamValue paramValue = (RangeVariationParamValue) experiment.getRangeVariationParamValues()
                  .getParameterValue(param);
          if (paramValue.getType() != RangeVariationParamTypeEnum.FIXED) {
            continue;
          }
          String varName = param.getName() + "_xjal";
          code.append(fixedValueDeclStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(varName);
          code.append(";");
          // A fixed value comes from the first source available: the experiment expression, then
          // the agent's own default value, then the Java default of the generated type.
          if (!ModelUtilities.isEmpty(paramValue.getExpression())) {
            shapeCodeGen.appendParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, paramValue.getExpression(), varName, 2, paramHolder);
          } else if (!ModelUtilities.isEmpty(param.getDefaultValue())) {
            // default value of the agent parameter
            code.append(fixedDefaultValueStart);
            code.append(varName);
            code.append(" = ");
            code.append("self");
            code.append("._");
            code.append(param.getName());
            code.append("_DefaultValue_xjal();");
          } else {
            // default value of the type
            code.append(fixedTypeDefaultStart);
            code.append(varName);
            code.append(" = ");
            code.append(ModelUtilities.getJavaDefaultValue(ModelUtilities.getGeneratedType(param)));
            code.append(";");
          }
          code.append(fixedSetterCommentStart);
          code.append(fixedSetterStart);
          code.append("self");
          code.append(".set_");
          code.append(param.getName());
          code.append("( ");
          code.append(varName);
          code.append(fixedSetterEnd);
          code.append(fixedAssignmentStart);
          code.append("self");
          code.append(".");
          code.append(param.getName());
          code.append(" = ");
          code.append(varName);
          code.append(fixedAssignmentEnd);
        }
        code.append(fixedParametersMethodEnd);
      }
    }
    code.append(experimentMethodsEnd);
    code.append(classEnd);
    return code.toString();
  }
}
