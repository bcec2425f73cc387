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
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsPresentationProperties;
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
 * Generates the Java source of a compare-runs experiment class. Most fields are text fragments,
 * joined in order with names and user code to build the class.
 */
public class CodeTemplates3 extends CodeGeneratorBase
{
  /**
   * When null, the platform line.separator property is used. It is read while each instance is
   * created, so setting it affects only instances created afterwards.
   */
  protected static String lineSeparatorOverride;

  /**
   * Every newline and indented fragment below is built from this value, so all of them use the
   * same line ending within one instance.
   */
  public final String lineSeparator      = lineSeparatorOverride == null ? System.getProperties().getProperty( "line.separator" ) : lineSeparatorOverride;

  protected final String serialVersionUidDecl    = "private static final long serialVersionUID = ";
  protected final String setPrefix2 = "set";
  protected final String space      = " ";
  protected final String newline    = lineSeparator;
  protected final String assignOpG  = " = ";
  protected final String msgSuffix = "_msg_xjal;";
  protected final String semicolonLine=";" + lineSeparator;

  protected final String newlineAO = lineSeparator;

  protected final String newlineAP = lineSeparator;

  protected final String newlineAQ = lineSeparator;

  protected final String newlineAR = lineSeparator;

  protected final String newlineAS = lineSeparator;

  protected final String newlineAT = lineSeparator;

  protected final String publicClassDeclaration = lineSeparator + "public class ";

  protected final String classIndent = lineSeparator + "  ";

  /**
   * The generated class gets a static empty argument array and an instance initializer. That
   * initializer passes the array to setCommandLineArguments_xjal whenever the class is
   * instantiated.
   */
  protected final String commandLineArgsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";

  protected final String commentLinePrefix = lineSeparator + "  // ";

  protected final String databaseDeclaration = lineSeparator + "  public Database ";

  protected final String newlineAU = lineSeparator;

  protected final String commentLinePrefixB = lineSeparator + "  // ";

  protected final String publicQueryField = lineSeparator + "  public Query ";

  protected final String newlineAV = lineSeparator;

  protected final String commaSpaceAJ = lineSeparator + ", ";

  protected final String rowOpenQuote = lineSeparator + "    { \"";

  /**
   * Starts right after the last mapping row. It closes the String[][] literal and the constructor
   * arguments, then opens the anonymous class body.
   */
  protected final String createRowElementMethod = lineSeparator + "  } ) {" + lineSeparator
    + "    @Override" + lineSeparator
    + "    public Object createNewRowElementInstance_xjal() {";

  protected final String intIndexDecl = lineSeparator + "      int index = ";

  protected final String indentSixD = lineSeparator + "      ";

  /**
   * Placed between the instantiate_ name and the list name. It turns "instantiate_items" into a
   * call with index, followed by the setupParameters_ call for the same list.
   */
  protected final String setupParamsCallBlock = "_xjal( index );" + lineSeparator + "      setupParameters_";

  protected final String registerElementCallBlock = "_xjal( element, index, null );" + lineSeparator + "      return element;";

  protected final String throwUnsupportedA = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String indentSixE = lineSeparator + "      ";

  protected final String indentSixF = lineSeparator + "      ";

  /**
   * The collection branch adds the new item to the collection as soon as it is created. The
   * register override therefore has nothing left to do for collections.
   */
  protected final String addItemReturnBlock = ".add( item );" + lineSeparator + "      return item;";

  protected final String throwUnsupportedB = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String registerRowHeaderBlock = lineSeparator + "    }" + lineSeparator
    + lineSeparator
    + "    @Override" + lineSeparator
    + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";

  protected final String indentSixG = lineSeparator + "      ";

  /**
   * Closes the cast to the element type and starts the doBeforeCreate_ call for the list. The list
   * name and createStartBlock are appended after it.
   */
  protected final String elementCastSuffix = ") element;" + lineSeparator + "      doBeforeCreate_";

  /**
   * Ends the doBeforeCreate_ call with the last list index, then creates the object. start() is
   * called only when startAgents is true.
   */
  protected final String createStartBlock = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator + "      }";

  protected final String throwUnsupportedC = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String closeBlockLineB = lineSeparator + "    }";

  protected final String closeAnonClassLine = lineSeparator + "  };";

  protected final String newlineAW = lineSeparator;

  protected final String commentLinePrefixC = lineSeparator + "  // ";

  protected final String keyValueTableDeclaration = lineSeparator + "  public KeyValueTable<";

  protected final String newlineAX = lineSeparator;

  protected final String commaSpaceAM = lineSeparator + ", ";

  protected final String newlineAY = lineSeparator;

  protected final String commentLinePrefixD = lineSeparator + "  // ";

  protected final String insertDeclaration = lineSeparator + "  public Insert ";

  protected final String newlineAZ = lineSeparator;

  protected final String commaSpaceAN = lineSeparator + ", ";

  protected final String indentQuoteLine = lineSeparator + "    \"";

  /**
   * Separates the column-name array from the value-expression array of an Insert.
   */
  protected final String closeArrayNewArray = lineSeparator + "  }, new String[] {";

  protected final String indentQuoteB = lineSeparator + "    \"";

  /**
   * The anonymous Insert delegates to the <name>_evaluateValues method generated after it, passing
   * the values array to fill.
   */
  protected final String evaluateValuesCallBlock = "_evaluateValues(values);" + lineSeparator + "    }";

  protected final String closeAnonClassLineB = lineSeparator + "  };";

  /**
   * Builds the complete source of a compare-runs experiment class. Source markers for user-written
   * code are appended to syspassets, and flags selects the optional main and snapshot methods.
   * Sections are written in a fixed order, and some later sections call methods or fields declared
   * by earlier ones.
   */
  public String generateCompareRunsSource( CompareRunsExperiment experiment, List<ISourceMarker> syspassets, long flags )
  {
    StringBuffer code = new StringBuffer();
    Model model = experiment.getModel();
    String importsKey = CodegenUtil.getImportsKey( ( AbstractModelElement ) experiment );

    /**
     * Remembers a position in the generated code and removes what was written
     * after it unless something was marked as written.
     */
    class Checkpoint {
      int position = 0;
      boolean written = false;

      /** Mark current position */
      void mark()
      {
        position = code.length();
        written = false;
      }

      /** Indicate that something was written to generated code */
      void setWritten()
      {
        written = true;
      }

      /**
       * Removes the code written since the last mark if nothing was marked as written,
       * then marks the current position.
       *
       * @return true if this checkpoint was marked as written
       */
      boolean endSection() {
        boolean wasWritten = written;
        if (!written) {
          code.delete(position, code.length());
        }
        mark();
        return wasWritten;
      }
    }
    new Checkpoint();

    // The tracker and the emitter write into the same buffer and marker list, so markers they
    // record point into this code.
    SourceMarkerTracker _smt = new SourceMarkerTracker( this, code, syspassets, flags, model );
    ElementCodeEmitter _elementCodeEmitter = new ElementCodeEmitter(this, code, _smt, flags, syspassets);

    code.append("package ");
    code.append(model.getJavaPackageName());
    code.append(semicolonLine);
    code.append(newlineAO);
    // Imports are built from the model and the experiment's import key, and are placed before any
    // user import text.
    code.append( CodegenHelpers.defaultInstance.buildImports( model, importsKey ) );
    code.append(newlineAP);

    ExperimentModelTimeProperties modelTimeProp = experiment.getModelTimeProperties();
    CompareRunsPresentationProperties presProp = experiment.getPresentationProperties();

    // Without an agent class the generated class is typed on Agent, and createRoot later throws in
    // the generated code.
    String rootClassName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";

    // An empty generic-parameter holder is used, so no generic substitution takes place for this
    // experiment.
    IGenericParamHolder genCtx = EmptyGenericParamHolder.INSTANCE;

    code.append( newlineAQ );

    // User import text is bracketed by a marker so that problems in it map back to the
    // experiment's Import property.
    if ( experiment.getImportText() != null )
    {
      _smt.beginMarker( experiment, "Import" );
      code.append( newlineAR );
      code.append( experiment.getImportText() );
      code.append( " " );
      _smt.endMarker();
      code.append( newlineAS );
    }

    code.append( newlineAT );
    // Indent 0 keeps the description at class level, above the class declaration.
    appendDescriptionIndented( code, experiment, 0 );
    code.append( publicClassDeclaration );
    code.append( experiment.getName() );
    code.append( " extends ExperimentCompareRuns<" );
    code.append( rootClassName );
    code.append( "> {" );

    AbstractContainerElement element = experiment;

    ActiveObjectClass superClass = ModelUtilities.getSuperClass( element );

    // No extra elements are passed to the class-body builder for compare-runs experiments.
    List<AbstractGraphicalElement> additionalElements = Collections.emptyList();

    // Ignored elements are filtered out here once. Each later section uses these lists, not the
    // raw getters.
    final List<PlainVariable> plainVariables = CodegenUtil.filterPlainVariables( ( Collection<PlainVariable> ) experiment.getPlainVariables() );
    List<CollectionVariable> collectionVariables = ModelUtilities.filterIgnored( experiment.getCollectionVariables() );
    List<Function> functions = ModelUtilities.filterIgnored( experiment.getFunctions() );
    List<TableFunction> tableFunctions = ModelUtilities.filterIgnored( experiment.getTableFunctions() );
    List<CustomDistribution> customDistributions = ModelUtilities.filterIgnored( experiment.getCustomDistributions() );

    code.append( classIndent );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( commandLineArgsBlock );

    // DATABASES
    if ( !element.getDatabases().isEmpty() )
    {
      // The section comment is written whenever the list is non-empty, even if every database is
      // excluded from the build.
      code.append( commentLinePrefix );
      code.append( CodegenConstants.DATABASES );
      for ( Database database : element.getDatabases() )
      {
        if ( database.isExcludeFromBuild() )
          continue;
        code.append( databaseDeclaration );
        code.append( database.getName() );
        code.append( " = new Database( this, \"" );
        code.append( database.getName() );
        code.append( "\", " );
        // These ordinals depend on the declaration order of the database-type enum. Case 0 takes a
        // file name (or null) and a password, case 1 host and database name, and case 2 a
        // connection URL. Cases 1 and 2 also take a driver and login.
        switch ( database.getDatabaseType().ordinal() )
        {
          case 0:
            // Without a resource, null is passed in place of the file name.
            if ( database.getResource() != null )
            {
              code.append( "\"" );
              code.append( ModelUtilities.prepareUserTextForCodegen( database.getFileName() ) );
              code.append( "\"" );
            }
            else
            {
              code.append( "null" );
            }
            code.append( ", " );
            code.append( "null" );
            code.append( ", " );
            code.append( CodegenUtil.passwordCode( database.getPassword() ) );
            break;
          case 1:
            code.append( CodegenUtil.databaseDriverCode( database ) );
            code.append( ", " );
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( database.getHost() ) );
            code.append( "\", " );
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( database.getDatabaseName() ) );
            code.append( "\", " );
            code.append( CodegenUtil.loginCode( ModelUtilities.prepareUserTextForCodegen( database.getLogin() ) ) );
            code.append( ", " );
            code.append( CodegenUtil.passwordCode( database.getPassword() ) );
            break;
          case 2:
            code.append( CodegenUtil.databaseDriverCode( database ) );
            code.append( ", " );
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( database.getConnectionURL() ) );
            code.append( "\", " );
            code.append( CodegenUtil.loginCode( ModelUtilities.prepareUserTextForCodegen( database.getLogin() ) ) );
            code.append( ", " );
            code.append( CodegenUtil.passwordCode( database.getPassword() ) );
            break;
          // A database type without a case stops generation, so a new type needs its own branch.
          default:
            throw new IllegalStateException( "Unsupported Database Type: " + database.getDatabaseType() );
        }

        code.append( " );" );
      }
      code.append( newlineAU );
    }

    // QUERIES
    if ( !element.getQueries().isEmpty() )
    {
      code.append( commentLinePrefixB );
      code.append( CodegenConstants.QUERIES );
      for ( Query query : element.getQueries() )
      {
        if ( query.isExcludeFromBuild() )
          continue;
        code.append( publicQueryField );
        code.append( query.getName() );
        code.append( " = new Query( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( query.getName() ) );
        code.append( "\", " );
        // Database code is optional, and without it null is passed. The same pattern is used for
        // key-value tables, inserts and updates.
        if ( query.getDatabaseCode() != null )
        {
          _smt.beginMarker( query, "Table Statement Element Database Code" );
          // A newline is placed before the user code, and the following separator starts on a new
          // line. A trailing // comment in the user text then cannot swallow the rest of the
          // generated constructor call.
          code.append( newlineAV );
          code.append( query.getDatabaseCode() );
          code.append( " " );
          _smt.endMarker();
          code.append( commaSpaceAJ );
        }
        else
        {
          code.append( "null, " );
        }
        // Appends the boolean literal true for table queries and false for SQL queries, followed
        // by either the table name or the SQL text.
        code.append( query.getQueryType() == QueryTypeEnum.TABLE );
        code.append( ", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( query.getQueryType() == QueryTypeEnum.TABLE ? query.getTableName() : query.getSqlStatement() ) );
        code.append( "\"" );
        // Only mapping queries get the anonymous subclass. Other queries end with the plain
        // constructor call.
        if ( query.isMapping() )
        {
          code.append( ", new String[][] {" );
          for ( Pair<String, String> mapping : query.getMappingList() )
          {
            // Each row pairs a column with a target name, both escaped as string literals.
            code.append( rowOpenQuote );
            code.append( ModelUtilities.prepareUserTextForCodegen( mapping.getFirst() ) );
            code.append( "\", \"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( mapping.getSecond() ) );
            code.append( "\" }," );
          }
          // Closes the mapping array and opens the anonymous subclass whose two overrides follow.
          // They are createNewRowElementInstance_xjal, then registerNewRowElement_xjal.
          code.append( createRowElementMethod );

          // create element method
          switch ( query.getMappingType().ordinal() )
          {
            // The switch follows the ordinal order of the mapping-type enum: 0 maps rows to a
            // replicated embedded object, 1 to a collection. Reordering the enum changes the
            // generated code.
            case 0:
              ItemReference<EmbeddedObject> embeddedObjectRef = query.getEmbeddedObjectReference();
              // Rows can be created only when the reference resolves to a replicated embedded
              // object. Otherwise the generated method throws UnsupportedOperationException at run
              // time instead of failing generation.
              if ( embeddedObjectRef != null && embeddedObjectRef.isResolved() && ModelUtilities.isReplicated( embeddedObjectRef.getElement()) )
              {
                String listRef = embeddedObjectRef.getElementName();
                String objectType = embeddedObjectRef.getElement().getFullJavaTypeName();

                // For a list named items of type pkg.Item, the result is "int index =
                // items.size();", then "pkg.Item element = instantiate_items_xjal( index );", then
                // "setupParameters_items_xjal( element, index, null );", then "return element;".
                code.append( intIndexDecl );
                code.append( listRef );
                code.append( ".size();" );
                code.append( indentSixD );
                code.append( objectType );
                code.append( " element = instantiate_" );
                code.append( query.getEmbeddedObjectReference().getElementName() );
                code.append( setupParamsCallBlock );
                code.append( listRef );
                code.append( registerElementCallBlock );
              }
              else
              {
                code.append( throwUnsupportedA );
                code.append( CodegenConstants.EXCEPTION_NOT_LINKED );
                code.append( "\");" );
              }
              break;
            case 1:
              ItemReference<CollectionVariable> collectionRef = query.getCollectionReference();
              if ( collectionRef != null && collectionRef.isResolved() )
              {
                code.append( indentSixE );
                code.append( collectionRef.getElement().getElementClass() );
                code.append( " item = new " );
                code.append( collectionRef.getElement().getElementClass() );
                code.append( "();" );

                code.append( indentSixF );
                code.append( collectionRef.getElementName() );
                code.append( addItemReturnBlock );
              }
              else
              {
                code.append( throwUnsupportedB );
                code.append( CodegenConstants.COLLECTION_NOT_LINKED );
                code.append( "\");" );
              }
              break;
            default:
              throw new IllegalStateException( "Unsupported Query Mapping Type: " + query.getMappingType() );
          }
          code.append( registerRowHeaderBlock );
          // The same ordinal switch as above, and it must stay consistent with the create method.
          switch ( query.getMappingType().ordinal() )
          {
            case 0:
              //add Object to embedded object list
              ItemReference<EmbeddedObject> ref = query.getEmbeddedObjectReference();
              // This check must match the one in the create method above. Otherwise one override
              // would throw while the other assumes a linked population.
              if ( ref != null && ref.isResolved() && ModelUtilities.isReplicated( ref.getElement()) )
              {
                String listName = ref.getElementName();
                String objectType = ref.getElement().getFullJavaTypeName();

                code.append( indentSixG );
                code.append( objectType );
                code.append( " object = (" );
                code.append( objectType );
                code.append( elementCastSuffix );
                code.append( listName );
                code.append( "_xjal( object, ");
                code.append( listName );
                // The generated registration passes items.size() - 1 as the index, so it treats
                // the element as the last entry of the list. It then calls create(), and calls
                // start() only when startAgents is true.
                code.append( createStartBlock );
              }
              else
              {
                code.append( throwUnsupportedC );
                code.append( CodegenConstants.EXCEPTION_NOT_LINKED );
                code.append( "\");" );
              }
              break;
            case 1:
              //do nothing - collection already filled when the element was created
              break;
            default:
              throw new IllegalStateException( "Unsupported Query Mapping Type: " + query.getMappingType() );
          }

          code.append( closeBlockLineB );
          // User injection for the query goes inside the anonymous class, at indentation level 2.
          _smt.appendInjection( query, 2, true, false );
          code.append( closeAnonClassLine );
        }
        else
        {
          code.append( " );" );
        }
      }
      code.append( newlineAW );
    }

    // TABLE AS KEY VALUE
    if ( !element.getTables().isEmpty() )
    {
      // Key and value column types are written twice, once for the field type and once for the
      // constructor type arguments, and the two must agree.
      code.append( commentLinePrefixC );
      code.append( CodegenConstants.KEY_VALUE_TABLES );
      for ( KeyValueTable table : element.getTables() )
      {
        if ( table.isExcludeFromBuild() )
          continue;
        code.append( keyValueTableDeclaration );
        code.append( CodegenUtil.columnJavaType( table.getKeyColumnType() ) );
        code.append( ", " );
        code.append( CodegenUtil.columnJavaType( table.getValueColumnType() ) );
        code.append( "> " );
        code.append( table.getName() );
        code.append( " = new KeyValueTable<" );
        code.append( CodegenUtil.columnJavaType( table.getKeyColumnType() ) );
        code.append( ", " );
        code.append( CodegenUtil.columnJavaType( table.getValueColumnType() ) );
        code.append( ">( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getName() ) );
        code.append( "\", " );
        if ( table.getDatabaseCode() != null )
        {
          _smt.beginMarker( table, "Table Statement Element Database Code" );
          code.append( newlineAX );
          code.append( table.getDatabaseCode() );
          code.append( " " );
          _smt.endMarker();
          code.append( commaSpaceAM );
        }
        else
        {
          code.append( "null, " );
        }
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getTableName() ) );
        code.append( "\", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getKeyColumnName() ) );
        code.append( "\", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getValueColumnName() ) );
        code.append( "\" );" );
      }
      code.append( newlineAY );
    }

    // INSERTS
    if ( !element.getInserts().isEmpty() )
    {
      code.append( commentLinePrefixD );
      code.append( CodegenConstants.INSERTS );
      // Each insert produces an anonymous Insert field and a companion evaluate method. Both are
      // built from the same mapping list.
      for ( Insert insert : element.getInserts() )
      {
        if ( insert.isExcludeFromBuild() )
          continue;
        code.append( insertDeclaration );
        code.append( insert.getName() );
        code.append( " = new Insert( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( insert.getName() ) );
        code.append( "\", " );
        if ( insert.getDatabaseCode() != null )
        {
          _smt.beginMarker( insert, "Table Statement Element Database Code" );
          code.append( newlineAZ );
          code.append( insert.getDatabaseCode() );
          code.append( " " );
          _smt.endMarker();
          code.append( commaSpaceAN );
        }
        else
        {
          code.append( "null, " );
        }
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( insert.getTableName() ) );
        code.append( "\", new String[] {" );

        List<Pair<String, String>> mapping = insert.getMappingList();
        // Column names come from the first element of each mapping pair, as string literals.
        for ( int i = 0; i < mapping.size(); i++ )
        {
          code.append( indentQuoteLine );
          code.append( ModelUtilities.prepareUserTextForCodegen( mapping.get( i ).getFirst() ) );
          code.append( "\"," );
        }
        code.append( closeArrayNewArray );
        // Value expressions are also written as quoted text in this second array. The evaluate
        // method below then inserts them as raw code.
        for ( int i = 0; i < mapping.size(); i++ )
        {
          code.append( indentQuoteB );
          code.append( ModelUtilities.prepareUserTextForCodegen( mapping.get( i ).getSecond() ) );
          code.append( "\"," );
        }

        code.append( insertValuesBlock );
        code.append( insert.getName() );
        code.append( evaluateValuesCallBlock );

        _smt.appendInjection( insert, 3, true, false );

        code.append( closeAnonClassLineB );
        code.append( insertEvaluateMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( insertEvaluateMethodDecl );
        code.append( insert.getName() );
        code.append( "_evaluateValues(Object[] values) {" );
        // values[i] receives the expression of mapping i, so the order of the arrays and of the
        // evaluate method must match.
        for ( int i = 0; i < mapping.size(); i++ )
        {
          code.append( insertValueAssignPrefix );
          code.append( i );
          code.append( " ] = " );
          // The second element of each pair is inserted unescaped as Java code, not as a string
          // literal.
          code.append( mapping.get( i ).getSecond() );
          code.append( insertValueAssignSuffix );
        }
        code.append( insertEvaluateMethodEnd );
      }
      code.append( insertsSectionEnd );
    }

    // UPDATE TABLE
    if ( !element.getUpdates().isEmpty() )
    {
      code.append( updatesSectionStart );
      code.append( CodegenConstants.UPDATES );
      for ( Update update : element.getUpdates() )
      {
        if ( update.isExcludeFromBuild() )
          continue;

        code.append( updateDeclaration );
        code.append( update.getName() );
        code.append( " = new Update( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( update.getName() ) );
        code.append( "\", " );
        if ( update.getDatabaseCode() != null )
        {
          _smt.beginMarker( update, "Table Statement Element Database Code" );
          code.append( updateDatabaseCodePrefix );
          code.append( update.getDatabaseCode() );
          code.append( " " );
          _smt.endMarker();
          code.append( updateDatabaseCodeSuffix );
        }
        else
        {
          code.append( "null, " );
        }
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( update.getTableName() ) );
        code.append( "\", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( update.getKeyColumn() ) );
        code.append( "\", new String[][] {" );

        // Each mapping table becomes one row of column names. Its key value goes to keyValues[k],
        // and each expression to updateValues[k][i].
        List<MappingTable> mappings = update.getMappingTables();
        for ( int j = 0; j < mappings.size(); j++ )
        {
          // Row j of the generated array lists the column names of mapping table j, in list order.
          code.append( updateMappingRowStart );
          List<Pair<String, String>> mapping = mappings.get( j ).getMappingList();
          for ( int i = 0; i < mapping.size(); i++ )
          {
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( mapping.get( i ).getFirst() ) );
            code.append( "\", " );
          }
          code.append( " }," );
        }

        code.append( updateValuesBlock );
        code.append( update.getName() );
        code.append( updateEvaluateValuesCall );

        _smt.appendInjection( update, 3, true, false );

        code.append( updateAnonClassEnd );
        code.append( updateEvaluateMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( updateEvaluateMethodDecl );
        code.append( update.getName() );
        code.append( "_evaluateValues(Object[] keyValues, Object[][] updateValues) {" );
        for ( int k = 0; k < mappings.size(); k++ )
        {
          MappingTable mappingTable = mappings.get( k );
          code.append( updateKeyValueAssignPrefix );
          code.append( k );
          code.append( " ] = " );
          // The key value is inserted as raw Java code.
          code.append( mappingTable.getKeyValue() );
          code.append( updateKeyValueAssignSuffix );
          List<Pair<String, String>> mapping = mappingTable.getMappingList();
          for ( int i = 0; i < mapping.size(); i++ )
          {
            // The indices k and i here follow the row and column order of the name array built
            // above.
            code.append( updateValueAssignPrefix );
            code.append( k );
            code.append( " ][ " );
            code.append( i );
            code.append( " ] = " );
            code.append( mapping.get( i ).getSecond() );
            code.append( updateValueAssignSuffix );
          }
        }
        code.append( updateEvaluateMethodEnd );
      }
      code.append( updatesSectionEnd );
    }

    // Text files
    if ( !element.getTextFiles().isEmpty() )
    {
      code.append( textFilesSectionStart );
      code.append( CodegenConstants.TEXT_FILES );
      for ( TextFile file : element.getTextFiles() )
      {
        if ( file.isExcludeFromBuild() )
          continue;
        code.append( textFileDeclaration );
        code.append( file.getName() );
        code.append( " = new TextFile( this, \"" );
        // The model name, not the file name, is the second constructor argument.
        code.append( ModelUtilities.prepareUserTextForCodegen( CodegenUtil.getModelName( element ) ) );
        code.append( "\", " );
        // These ordinals depend on the declaration order of the text-file type enum. 0 is a local
        // file with an access mode, and 1 a URL passed through createURL_xjal.
        switch ( file.getType().ordinal() )
        {
          case 0:
          {
            code.append( file.getMode().getEngineConstant() );
            code.append( ", \"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( file.getFileName() ) );
            code.append( "\"" );
            break;
          }
          case 1:
            code.append( "createURL_xjal(\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( file.getUrl() ) );
            code.append( "\")" );
            break;
          default:
            throw new IllegalStateException( "Unsupported TextFile Type: " + file.getType() );
        }
        code.append( ", " );
        // A null charset passes the literal null instead of a quoted name.
        if ( file.getCharsetName() == null )
          code.append( "null" );
        else
        {
          code.append( "\"" );
          code.append( ModelUtilities.prepareUserTextForCodegen( file.getCharsetName() ) );
          code.append( "\"" );
        }
        code.append( ", " );
        code.append( CodegenUtil.separatorsCode( file.getSeparators() ) );
        code.append( " );" );
      }

      code.append( textFilesSectionEnd );
    }

    // Excel files
    if ( !element.getExcelFiles().isEmpty() )
    {
      String user_model_name = ModelUtilities.prepareUserTextForCodegen( CodegenUtil.getModelName( element ) );
      code.append( excelFilesSectionStart );
      code.append( CodegenConstants.EXCEL_FILES );
      for(ExcelFile excelFile : element.getExcelFiles() ){
        if( excelFile.isExcludeFromBuild() )
          continue;
        code.append( excelFileDeclaration );
        code.append( excelFile.getName() );
        code.append(" = new ExcelFile( " );
        // The owner is written as <ElementName>.this, so the reference resolves to the outer
        // instance even when this line ends up inside an inner class.
        code.append(element.getName() );
        code.append( ".this, \"" );
        code.append( user_model_name );
        code.append( "\", \"" );
        code.append(ModelUtilities.prepareUserTextForCodegen(
          excelFile.getFileName()) );
        code.append( "\", " );
        code.append( excelFile.isSaveInSnapshot() );
        code.append( " );" );
      }
      code.append( excelFilesSectionEnd );
    }

    // autoupdatable elements
    List<AbstractDataElement> dataElements = ModelUtilities.filterIgnored( element.getAnalysisDataElements() );

    // Data elements come before charts, so the generated update method refreshes them in that
    // order.
    final List<AbstractChart> charts = CodegenUtil.getCharts( element );
    // Initial capacity covers the case where every element auto-updates.
    List<IDataUpdatingElement> autoUpdateElements = new ArrayList<IDataUpdatingElement>( dataElements.size() + charts.size() );
    Iterator it = new MultiListIterator( new Iterable[] { dataElements, charts } );
    while ( it.hasNext() )
    {
      IDataUpdatingElement e = ( IDataUpdatingElement ) it.next();
      // Only elements with auto-update enabled are refreshed by the generated update method.
      if ( e.isAutoUpdate() )
        autoUpdateElements.add( e );
    }

    code.append( updateDataMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( updateDataMethodDecl );
    code.append( element.getName() );
    code.append( updateDataMethodBody );
    code.append( autoUpdateMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( autoUpdateMethodDecl );

    // variables
    _smt.beginSection();
    // The variables section is kept only if markWritten is called. When no plain variable exists,
    // the header is removed at endSection.
    code.append( variablesSectionStart );
    code.append( CodegenConstants.VARIABLES );

    // plain variables
    for ( PlainVariable variable : plainVariables )
    {
      _smt.markWritten();
      appendDescription( code, variable );
      code.append( variableDeclarationStart );

      // Default access writes no modifier, so the field gets Java package-private access.
      if ( variable.getAccessType() != AccessTypeEnum.defaultAccess )
      {
        code.append( variable.getAccessType() );
        code.append( " " );
      }

      if ( variable.isStaticVariable() )
        code.append( "static " );
      if ( variable.isConstant() )
        code.append( "final " );

      // Instance variables that are not saved in snapshots are marked transient, which leaves them
      // out of Java serialization.
      if ( !variable.isStaticVariable() && !variable.isSaveInSnapshot() )
        code.append( "transient " );

      // With generation mode 0 the declared type is used even when blank. In other modes a blank
      // type falls back to Object.
      if ( variable.getType() != null && variable.getType().trim().length() > 0 || experiment.getGenerationMode() == 0 )
      {
        _smt.beginMarker( variable, "Type" );
        code.append( variableTypePrefix );
        code.append( variable.getType() );
        code.append( " " );
        _smt.endMarker();
        code.append( variableTypeSuffix );
      }
      else
      {
        code.append( "Object" );
      }

      code.append( " " );
      code.append( variable.getName() );
      if( variable.getInitialValue().getCode() != null )
      {
        code.append( " = " );
        // The processed array initializer is written before the marked user code, so that prefix
        // is outside the marked span.
        code.append( CommonCodegenUtils.processArrayInitializer( variable.getInitialValue(), variable.getType() ) );
        _smt.beginMarker( variable, "Initial Value" );
        code.append( variableInitialValuePrefix );
        code.append( variable.getInitialValue().getCode() );
        code.append( " " );
        _smt.endMarker();
        code.append( ";" );
      }
      else
      {
        // A final field with no initializer would not compile, so a constant without a value gets
        // the Java default for its type plus a warning comment.
        if ( variable.isConstant() )
        {
          code.append( " = " );
          code.append( ModelUtilities.getJavaDefaultValue( variable.getType()) );
          code.append( "; // " );
          code.append( CodegenConstants.JAVA_INVALID_VALUE_COMMENT );
        }
        else
        {
          code.append( ";" );
        }
      }
    }
    code.append( variablesSectionEnd );
    _smt.endSection();

    // collection variables
    code.append( collectionsSectionStart );
    code.append( CodegenConstants.COLLECTION_VARIABLES );
    for ( CollectionVariable col : collectionVariables )
    {
      _smt.markWritten();
      appendDescription( code, col );
      code.append( collectionDeclarationStart );
      if ( col.getAccessType() != AccessTypeEnum.defaultAccess )
      {
        code.append( col.getAccessType() );
        code.append( " " );
      }

      if ( col.isStaticVariable() )
        code.append( "static " );

      // Only user-specified collection classes are marked, so that generated class names are not
      // reported against the element.
      boolean notGeneratedCollectionClass = CodegenUtil.isUserCollectionClass( col );
      if ( notGeneratedCollectionClass )
        _smt.beginMarker( col, "Collection Class" );

      code.append( collectionClassPrefix );
      code.append( col.getCollectionClass() );
      code.append( " " );

      if ( notGeneratedCollectionClass )
      {
        _smt.endMarker();
      }

      if ( col.getElementClass() != null )
      {
        code.append( "<" );

        _smt.beginMarker( col, "Element Class" );
        code.append( collectionElementClassPrefix );
        code.append( col.getElementClass() );
        code.append( " " );
        _smt.endMarker();

        // Map collections need a second type argument, and an unset value class falls back to
        // Object.
        if ( ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains( col.getCollectionClass() ) )
        {
          code.append( ", " );
          if ( col.getValueElementClass() != null )
          {
            _smt.beginMarker( col, "Value Element Class" );
            code.append( collectionValueClassPrefix );
            code.append( col.getValueElementClass() );
            code.append( " " );
            _smt.endMarker();
          }
          else
          {
            code.append( "Object" );
          }
        }

        code.append( ">" );
      }
      code.append( " " );
      code.append( col.getName() );
      code.append( " = new " );
      code.append( col.getCollectionClass() );

      // The generic arguments of the new instance are written separately from the declared type
      // above.
      CodegenUtil.appendCollectionGenerics( code, col );
      code.append( "();" );
    }
    code.append( collectionsSectionEnd );
    _smt.endSection();

    // functions
    if ( !functions.isEmpty() )
    {
      code.append( functionsSectionStart );
      code.append( CodegenConstants.FUNCTIONS );

      // Functions are written even when excluded elements were already filtered out above.
      for ( Function function : functions )
      {
        code.append( functionDeclarationStart );
        appendDescription( code, function );
        _elementCodeEmitter.appendFunctionHeader( function );
        code.append( functionModifiersStart );

        if ( function.getAccess() != AccessTypeEnum.defaultAccess )
        {
          code.append( function.getAccess() );
          code.append( " " );
        }

        if ( function.isStaticFunction() )
        {
          code.append( "static " );
        }

        // A function returns void when its modifier is VOID or its return type is blank.
        if ( function.getReturnModificator() != ReturnModificatorEnum.VOID && function.getReturnType() != null && function.getReturnType().trim().length() > 0 )
        {
          _smt.beginMarker( function, "ReturnType" );
          code.append( functionReturnTypePrefix );
          code.append( function.getReturnType() );
          code.append( " " );
          _smt.endMarker();
          code.append( functionReturnTypeSuffix );
        }
        else
        {
          code.append("void");
        }

        code.append( " " );
        code.append( function.getName() );
        code.append( "( " );
        _elementCodeEmitter.appendElementList( function.getArguments(), false, false );
        code.append( " ) { " );

        // A null body yields an empty method. The closing text still completes the method.
        if ( function.getBody() != null )
        {
          code.append( functionBodyStart );
          _smt.beginMarker( function, "Body" );
          code.append( functionBodyPrefix );
          code.append( function.getBody() );
          code.append( " " );
          _smt.endMarker();
        }

        code.append( functionEnd );
      }
    }

    // table functions
    if ( !tableFunctions.isEmpty() )
    {
      code.append( tableFunctionsSectionStart );
      code.append( CodegenConstants.TABLE_FUNCTIONS );

      // This list is reused for every table function, and sort, fill and clear happen once per
      // function.
      List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();
      for ( TableFunction function : tableFunctions )
      {
        values.addAll( function.getValues() );
        // Arguments are sorted together with their values, so both arrays below come out in
        // ascending argument order and stay aligned.
        Collections.sort( values );

        code.append( tableFunctionStart );

        // Functions loaded from a database get no inline arrays. Their field is declared non-final
        // without an initializer and is filled by the table-loading method generated later.
        final boolean loadFromDatabase = function.isLoadFromDatabase();
        if ( !loadFromDatabase )
        {
          //arguments
          code.append( tableFunctionArgumentsFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionArgumentsFieldDecl );
          code.append( function.getName() );
          code.append( "_Arguments_xjal = _" );
          code.append( function.getName() );
          code.append( "_Arguments_xjal();" );

          code.append( tableFunctionArgumentsMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionArgumentsMethodDecl );
          code.append( function.getName() );
          code.append( tableFunctionArgumentsArrayStart );

          for ( TableFunctionValue tableFunctionValue : values )
          {
            code.append( CommonCodegenUtils.prepareDoubleForCodegen(tableFunctionValue.getArgument()) );
            code.append( ", " );
          }

          code.append( tableFunctionArgumentsArrayEnd );
        }

        if ( !loadFromDatabase )
        {
          //values
          code.append( tableFunctionValuesFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionValuesFieldDecl );
          code.append( function.getName() );
          code.append( "_Values_xjal = _" );
          code.append( function.getName() );
          code.append( "_Values_xjal();" );

          code.append( tableFunctionValuesMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionValuesMethodDecl );
          code.append( function.getName() );
          code.append( tableFunctionValuesArrayStart );

          for ( TableFunctionValue tableFunctionValue : values )
          {
            code.append( CommonCodegenUtils.prepareDoubleForCodegen(tableFunctionValue.getValue()) );
            code.append( ", " );
          }
          code.append( tableFunctionValuesArrayEnd );
        }
        // The values are cleared even for database-loaded functions, because they were added
        // before the check.
        values.clear();

        code.append( tableFunctionCommentPrefix );
        code.append( String.format( CodegenConstants.TABLE_FUNCTION_COMMENT, function.getName() ) );
        code.append( tableFunctionFieldStart );
        if ( function.getAccess() != AccessTypeEnum.defaultAccess )
        {
          code.append( function.getAccess() );
          code.append( " " );
        }
        if ( function.isStaticFunction() )
        {
          code.append( "static " );
        }
        if ( !loadFromDatabase )
        {
          code.append( "final TableFunction " );
          code.append( function.getName() );
          code.append( " = new TableFunction( _" );
          code.append( function.getName() );
          code.append( "_Arguments_xjal, _" );
          code.append( function.getName() );
          code.append( "_Values_xjal, " );
          code.append( tableFunctionConstructorIndent );
          code.append( function.getInterpolationMethod().getEngineConstant() );
          code.append( ", " );
          code.append( function.getApproximationOrder() );
          code.append( ", " );
          code.append( function.getOutOfRangeBehaviour().getEngineConstant() );
          code.append( "," );
          code.append( tableFunctionCustomValueIndent );
          code.append( CommonCodegenUtils.prepareDoubleForCodegen(function.getOutOfRangeCustomValue()) );
          code.append( " );" );
        }
        else
        {
          // The database-loaded field is left null until the table-loading method assigns it.
          code.append( "TableFunction ");
          code.append( function.getName() );
          code.append( ";" );
        }

        code.append( tableFunctionFieldEnd );

        // Proxy method
        appendDescription( code, function );
        // The proxy has the function's access and static modifiers and calls get(x) on the field.
        code.append( tableFunctionProxyStart );
        if ( function.getAccess() != AccessTypeEnum.defaultAccess )
        {
          code.append( function.getAccess() );
          code.append( " " );
        }

        if ( function.isStaticFunction() )
        {
          code.append( "static " );
        }

        code.append( "final double " );
        code.append( function.getName() );
        code.append( "( double x ) { return " );
        code.append( function.getName() );
        code.append( ".get( x ); }" );
      }
    }

    //Custom distributions
    if ( !customDistributions.isEmpty() )
    {
      code.append( distributionsSectionStart );
      code.append( CodegenConstants.DISTRIBUTIONS );

      List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();
      List<Double> distributionSamples = new ArrayList<Double>();
      for ( CustomDistribution distribution : customDistributions )
      {
        // Default kind is a double-valued CustomDistribution. The integer and options kinds below
        // override these three names.
        String distributionType = "CustomDistribution";
        String getMethod = "get";
        String samplesType = "double";

        final boolean loadFromDatabase = distribution.isLoadFromDatabase();
        // These ordinals depend on the declaration order of the distribution-type enum. 0 is
        // double, 1 integer and 2 options.
        switch ( distribution.getType().ordinal() )
        {
          // No break here: the integer type sets getInt and int samples, then falls into the
          // double case to share the argument, value and sample generation. Adding a break would
          // leave integer distributions without their arrays.
          case 1:
            getMethod = "getInt";
            samplesType = "int";
          case 0:
            // These ordinals depend on the declaration order of the definition-type enum.
            // Reordering its constants changes which branch each distribution takes.
            switch ( distribution.getDefinitionType().ordinal() )
            {
              case 0:
              case 1:
                //arguments
                values.addAll( distribution.getValues() );
                // Arguments and values are written from the same sorted list, so each pair stays
                // aligned after sorting. The list is cleared below even when the distribution
                // loads from a database, because it is reused by the next distribution.
                Collections.sort( values );
                if ( !loadFromDatabase )
                {
                  code.append( distributionArgumentsFieldPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionArgumentsFieldDecl );
                  code.append( distribution.getName() );
                  code.append( "_Arguments_xjal = _" );
                  code.append( distribution.getName() );
                  code.append( "_Arguments_xjal();" );

                  code.append( distributionArgumentsMethodPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionArgumentsMethodDecl );
                  code.append( distribution.getName() );
                  code.append( distributionArgumentsArrayStart );

                  for ( TableFunctionValue distributionValue : values )
                  {
                    code.append( CommonCodegenUtils.prepareDoubleForCodegen(distributionValue.getArgument()) );
                    code.append( ", " );
                  }

                  code.append( distributionArgumentsArrayEnd );

                  //values
                  code.append( distributionValuesFieldPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionValuesFieldDecl );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal = _" );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal();" );

                  code.append( distributionValuesMethodPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionValuesMethodDecl );
                  code.append( distribution.getName() );
                  code.append( distributionValuesArrayStart );

                  for ( TableFunctionValue customDistributionValue : values )
                  {
                    code.append( CommonCodegenUtils.prepareDoubleForCodegen(customDistributionValue.getValue()) );
                    code.append( ", " );
                  }

                  code.append( distributionValuesArrayEnd );
                }
                values.clear();
                break;
              case 2:
                //values
                distributionSamples.addAll( distribution.getSample() );
                // Samples are written in ascending order. The list is shared across distributions
                // and cleared after each one.
                Collections.sort( distributionSamples );

                if ( !loadFromDatabase )
                {
                  code.append( distributionSampleFieldPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionSampleFieldDecl );
                  code.append( samplesType );
                  code.append( "[] _" );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal = _" );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal();" );

                  code.append( distributionSampleMethodPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionSampleMethodDecl );
                  code.append( samplesType );
                  code.append( "[] _" );
                  code.append( distribution.getName() );
                  code.append( distributionSampleArrayStart );
                  code.append( samplesType );
                  code.append( "[] { " );

                  switch ( distribution.getType().ordinal() )
                  {
                    case 0:
                      for ( Double value : distributionSamples )
                      {
                        code.append( CommonCodegenUtils.prepareDoubleForCodegen(value) );
                        code.append( ", " );
                      }
                      break;
                    // Any type other than ordinal 0 reaching here is the integer type, through the
                    // fall-through above.
                    default:
                      for ( Double value : distributionSamples )
                      {
                        // Integer distributions truncate each sample toward zero, so 2.9 becomes 2
                        // and -2.9 becomes -2.
                        code.append( value.intValue() );
                        code.append( ", " );
                      }
                      break;
                  }

                  code.append( distributionSampleArrayEnd );
                }
                distributionSamples.clear();
                break;
              default:
                break;
            }
            break;
          case 2:
            // When the options distribution has no option list, only a comment is generated. The
            // continue also skips the field, the proxy and the closing text for this distribution.
            if ( !CodegenUtil.isOptionsListDefined( distribution ) )
            {
              code.append( unusedDistributionCommentStart );
              code.append( distribution.getName() );
              code.append( unusedDistributionCommentEnd );
              continue;
            }

            // For options distributions the sample type becomes the option list class, so the
            // proxy returns a constant of that list rather than a number.
            samplesType = distribution.getOptionsList().getName();
            distributionType = "CustomDistributionOfOptions<" + samplesType + ">";

            if ( !loadFromDatabase )
            {
              code.append( optionsArgumentsFieldPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsArgumentsFieldDecl );
              code.append( samplesType );
              code.append( "[] _" );
              code.append( distribution.getName() );
              code.append( "_Arguments_xjal = _" );
              code.append( distribution.getName() );
              code.append( "_Arguments_xjal();" );

              code.append( optionsArgumentsMethodPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsArgumentsMethodDecl );
              code.append( samplesType );
              code.append( "[] _" );
              code.append( distribution.getName() );
              code.append( optionsArgumentsArrayStart );
              code.append( samplesType );
              code.append( "[] { " );

              // Option names and their weights come from the same list in the same order, which
              // keeps each argument aligned with its value.
              for ( CustomDistributionOptionValue optionValue : distribution.getOptionValues() )
              {
                code.append( samplesType );
                code.append( "." );
                code.append( optionValue.getOption().getName() );
                code.append( ", " );
              }

              code.append( optionsArgumentsArrayEnd );

              //values
              code.append( optionsValuesFieldPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsValuesFieldDecl );
              code.append( distribution.getName() );
              code.append( "_Values_xjal = _" );
              code.append( distribution.getName() );
              code.append( "_Values_xjal();" );

              code.append( optionsValuesMethodPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsValuesMethodDecl );
              code.append( distribution.getName() );
              code.append( optionsValuesArrayStart );

              for ( CustomDistributionOptionValue optionValue : distribution.getOptionValues() )
              {
                code.append( CommonCodegenUtils.prepareDoubleForCodegen(optionValue.getValue()) );
                code.append( ", " );
              }

              code.append( optionsValuesArrayEnd );
            }
            values.clear();
            break;
          default:
            break;
        }

        //staticity modificator
        String falseForStatic = ( distribution.isStaticModificator() ? "" : ", this" );
        // Static distributions get no owner argument, while instance distributions pass this as
        // the owner.
        code.append( distributionCommentPrefix );
        code.append( String.format( CodegenConstants.CUSTOM_DISTRIBUTION, distribution.getName() ) );
        code.append( distributionCommentSuffix );
        if ( !loadFromDatabase )
        {
          code.append( distributionFieldStart );
          code.append( distribution.isStaticModificator()?"static ":"" );
          code.append( distributionType );
          code.append( " " );
          code.append( distribution.getName() );

          code.append( " = new " );
          code.append( distributionType );
          code.append( "( " );

          // Constructor arguments depend on the kind. Options and histogram kinds take arguments
          // and values. A PDF adds the interpolation method. The remaining kinds take only the
          // values array.
          if ( distribution.getType() != CustomDistributionTypeEnum.OPTIONS && distribution.getDefinitionType() != CustomDistributionDefinitionTypeEnum.HISTOGRAM )
          {
            if ( distribution.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF )
            {
              code.append( "_" );
              code.append( distribution.getName() );
              code.append( "_Arguments_xjal, _" );
              code.append( distribution.getName() );
              code.append( "_Values_xjal, " );
              code.append( distribution.getInterpolationMethod().getEngineConstant() );
              code.append( falseForStatic );
            }
            else
            {
              code.append( "_" );
              code.append( distribution.getName() );
              code.append( "_Values_xjal" );
              code.append( falseForStatic );
            }
          }
          else
          {
            code.append( "_" );
            code.append( distribution.getName() );
            code.append( "_Arguments_xjal, _" );
            code.append( distribution.getName() );
            code.append( "_Values_xjal" );
            code.append( falseForStatic );
          }

          code.append( " );" );
        }
        else
        {
          // A database-loaded distribution is declared without an initializer and is assigned in
          // the table-loading method.
          code.append( distributionDatabaseFieldStart );
          code.append( distribution.isStaticModificator()?"static ":"" );
          code.append( distributionType );
          code.append( " " );
          code.append( distribution.getName() );
          code.append( ";" );
        }

        code.append( distributionFieldEnd );

        // Proxy method
        appendDescription( code, distribution );
        // The proxy returns the sample type, which is double, int, or the option list class.
        code.append( distributionProxyStart );
        code.append( samplesType );
        code.append( " " );
        code.append( distribution.getName() );
        code.append( "() { return " );
        code.append( distribution.getName() );
        code.append( "." );
        code.append( getMethod );
        code.append( "(" );
        // A static distribution has no owner to supply randomness, so the proxy passes the
        // engine's default random generator explicitly.
        code.append( distribution.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "" );
        code.append( "); }" );

        // Static distributions also get an overload that accepts a caller-supplied Random.
        if ( distribution.isStaticModificator() )
        {
          //generate random method
          code.append( distributionRngProxyStart );
          code.append( samplesType );
          code.append( " " );
          code.append( distribution.getName() );
          code.append( "( Random rng ) { return " );
          code.append( distribution.getName() );
          code.append( "." );
          code.append( getMethod );
          code.append( "( rng ); }" );
        }

        code.append( distributionEnd );
      }
    }

    //schedules
    Calendar cal = Calendar.getInstance();
    for ( Schedule schedule : element.getSchedules() )
    {
      if ( schedule.isExcludeFromBuild() )
        continue;

      // Unitless schedules are typed on their value type, and schedules with units on their unit
      // type.
      String valueType = schedule.getUnitType() == UnitType.NONE ? "Schedule<" + schedule.getValueType().getEngineConstant() + ">" :
                                                                   "ScheduleWithUnits<" + schedule.getUnitType().getEngineConstant() + ">";

      final boolean loadFromDatabase = schedule.isLoadFromDatabase();

      // In intervals mode every interval has an explicit end. Otherwise only exceptions carry
      // ends.
      final boolean intervalsMode = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;

      appendDescription( code, schedule );

      code.append( scheduleFieldStart );
      code.append( valueType );
      code.append( " " );
      code.append( schedule.getName() );
      code.append( " = new " );
      code.append( valueType );

      code.append( scheduleConstructorStart );

      //representation type: true - datetime, false - timeunits
      code.append( schedule.getRepresentationType() != RepresentationTypeEnum.timeUnits );
      // The first argument is true for datetime representation and false for model time units.
      code.append( ", " );

      code.append( schedule.getFirstDayOfWeek().getEngineConstant() );
      code.append( ", " );

      code.append( CodegenUtil.scheduleTimelineStart( schedule ) );
      code.append( ", " );
      code.append( CodegenUtil.scheduleTimelineEnd( schedule ) );
      code.append( ", " );
      code.append( CodegenUtil.scheduleRepeatTime( schedule ) );
      code.append( ", " );
      code.append( schedule.getDefaultValue() );

      //starts array
      code.append( ", _" );
      // The starts, ends and values arrays are filled in the same order: the interval entries
      // first (unless loaded from a database), then one entry per exception. Each index therefore
      // refers to the same interval or exception in all three arrays.
      code.append( schedule.getName() );
      code.append( "_Starts_xjal(), " );

      //ends array
      if ( !intervalsMode && schedule.getExceptions().isEmpty() )
      {
        // A null ends array is passed only when the schedule is not in intervals mode and has no
        // exceptions. This condition must stay the inverse of the one guarding the _Ends_xjal
        // method below, or the generated call refers to a method that does not exist.
        code.append( "null" );
      }
      else
      {
        code.append( "_" );
        code.append( schedule.getName() );
        code.append( "_Ends_xjal()" );
      }

      //values array
      code.append( ", _" );
      code.append( schedule.getName() );
      code.append( "_Values_xjal(), false, " );

      //annual exceptions
      if ( schedule.getExceptions().isEmpty() )
      {
        // The annual-exception array is null exactly when there are no exceptions, matching the
        // guard on the _ExceptionsAnnually_xjal method generated further down.
        code.append( "null" );
      }
      else
      {
        code.append( "_" );
        code.append( schedule.getName() );
        code.append( "_ExceptionsAnnually_xjal()" );
      }

      code.append( ", " );
      // A schedule loaded from a database gets an extra literal true argument, so it uses a
      // different constructor arity from a schedule with inline data.
      if ( loadFromDatabase )
      {
        code.append( "true, " );
      }

      //parallel or sync
      boolean useStrictCalculation = true;
      // Evaluation is strict (synchronous) by default. It is relaxed only when the element is a
      // MultipleRunsExperiment that allows parallel evaluations.
      if ( element instanceof MultipleRunsExperiment )
      {
        useStrictCalculation = ! ( ( MultipleRunsExperiment ) element ).isAllowParallelEvaluations();
      }
      code.append( useStrictCalculation );

      // Schedules with units pass their unit of value as the last argument.
      if ( schedule.getUnitType() != UnitType.NONE )
      {
        code.append( ", " );
        code.append( schedule.getUnitOfValue().getEngineConstant() );
      }

      code.append( " );" );

      // additional methods for active object schedules
      if ( element instanceof ActiveObjectClass )
      {
        // Only agent classes get typed getter methods. Unitless schedules return their value type,
        // and schedules with units return Double.
        code.append( scheduleGetterStart );
        code.append( schedule.getUnitType() == UnitType.NONE ? schedule.getValueType().getEngineConstant() : "Double" );
        code.append( " " );
        code.append( schedule.getName());
        code.append( scheduleGetterBody );
        code.append( schedule.getName() );
        code.append( scheduleGetterEnd );
        if ( schedule.getUnitType() != UnitType.NONE )
        {
          code.append( scheduleUnitGetterStart );
          code.append( schedule.getName() );
          code.append( "( " );
          code.append( schedule.getUnitType().getEngineConstant() );
          code.append( scheduleUnitGetterBody );
          code.append( schedule.getName());
          code.append( scheduleUnitGetterEnd );
        }
      }

      //initialize interval starts
      code.append( scheduleStartsMethodPrefix );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( scheduleStartsMethodDecl );
      code.append( schedule.getName() );
      code.append( scheduleStartsArrayStart );

      if ( !loadFromDatabase )
      {
        for ( Interval interval : schedule.getIntervals() )
        {
          code.append( CodegenUtil.scheduleTimeCode( interval.getStart(), schedule ) );
          code.append( "L, " );
        }
      }
      //exception starts
      for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
      {
        // In all-day exception mode the start is moved to the start of the exception's start date.
        // Otherwise the exact start time is used.
        code.append( CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                ? CodegenUtil.startOfDay( exception.getStart(), cal ) : exception.getStart()) );
        code.append( ", " );
      }

      code.append( scheduleStartsArrayEnd );

      // interval ends
      if ( intervalsMode || !schedule.getExceptions().isEmpty() )
      {
        // The ends method is generated under the same condition that made the constructor pass
        // _Ends_xjal() instead of null. In non-interval mode it contains only exception ends.
        code.append( scheduleEndsMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( scheduleEndsMethodDecl );
        code.append( schedule.getName() );
        code.append( scheduleEndsArrayStart );

        if ( intervalsMode && !loadFromDatabase )
        {
          for ( Interval interval : schedule.getIntervals() )
          {
            long end = interval.getEnd();
            //week interval ending after the end of the week
            if ( end < interval.getStart() && schedule.getRepresentationType() == RepresentationTypeEnum.week )
            {
              // A weekly interval whose end is earlier than its start wraps past the end of the
              // week. One day (86,400,000 ms) is added and the result is taken modulo one week
              // (604,800,000 ms). For example, an end of 3,600,000 becomes 90,000,000.
              end = ( end + 86400000L ) % 604800000L;
            }
            code.append( CodegenUtil.scheduleTimeCode( end, schedule ) );
            code.append( "L, " );
          }
        }

        //exception ends
        for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
        {
          // In all-day mode the end is derived from the exception's start, not from its end, so
          // the exception covers the whole of the day it starts on.
          code.append( CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                  ? CodegenUtil.endOfDay( exception.getStart(), cal ) : exception.getEnd()) );
          code.append( ", " );
        }

        code.append( scheduleEndsArrayEnd );
      }

      //initialize values
      code.append( scheduleValuesMethodPrefix );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( scheduleValuesMethodDecl );
      code.append( schedule.getName() );
      code.append( scheduleValuesArrayStart );

      // Values follow the same order as starts: intervals first, then exceptions.
      if ( !loadFromDatabase )
      {
        for ( Interval interval : schedule.getIntervals() )
        {
          code.append( interval.getValue() );
          code.append( ", " );
        }
      }
      for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
      {
        code.append( exception.getValue() );
        code.append( ", " );
      }

      code.append( scheduleValuesArrayEnd );

      //initialize annual exceptions
      if ( !schedule.getExceptions().isEmpty() )
      {
        // One boolean per exception, in the same order as the exception entries in the other
        // arrays.
        code.append( scheduleAnnuallyMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( scheduleAnnuallyMethodDecl );
        code.append( schedule.getName());
        code.append( scheduleAnnuallyArrayStart );
        for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
        {
          code.append( exception.isAnnually() );
          code.append( ", " );
        }
        code.append( scheduleAnnuallyArrayEnd );
      }

      code.append( scheduleEnd );
    }

    // analysis data elements
    if ( !dataElements.isEmpty() )
    {
      // The data-element section header is written here. The elements themselves are generated
      // further down, after the agent datasets and the chart datasets.
      code.append( analysisDataSectionStart );
      code.append( CodegenConstants.ANALYSIS_DATA_ELEMENTS );
    }
    //auto create data sets
    if ( ( element instanceof ActiveObjectClass ) && ( ( ActiveObjectClass ) element ).isAutocreate() )
    {
      // Datasets for dynamic variables are created only for agent classes with autocreate enabled.
      // Each keeps the agent's samplesToKeep value.
      ActiveObjectClass aoc = ( ActiveObjectClass ) element;
      final long samplesToKeep = aoc.getSamplesToKeep();
      for ( DynamicVariable dv : aoc.getDynamicVariables() )
      {
        if ( dv.isExcludeFromBuild() )
          continue;

        if ( dv.isArray() )
        {
          final int size = CodegenUtil.arraySize( dv );

          code.append( dataSetArrayCommentStart );
          code.append( String.format( CodegenConstants.AGENT_DATA_SET, dv.getName() ) );

          // When limiting is on and the variable's array is larger than the limit, only the first
          // limit elements get datasets. For example, size 50 with a limit of 10 gives DataSet[10]
          // and a comment about the cap.
          final boolean sizeLimited = aoc.isLimitNumberOfArrayElements() && size > aoc.getElementsLimitValue();
          if ( sizeLimited )
          {
            code.append( dataSetArrayLimitCommentPrefix );
            code.append( String.format( CodegenConstants.ARRAY_SIZE_LIMITED, Integer.valueOf( aoc.getElementsLimitValue() ) ) );
          }
          code.append( dataSetArrayCommentEnd );
          code.append( dataSetArrayFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( dataSetArrayFieldDecl );
          code.append( dv.getName() );
          code.append( dataSetArrayInitStart );
          code.append( dv.getName() );
          code.append( " = new DataSet[ " );
          code.append( sizeLimited ? aoc.getElementsLimitValue() : size );
          code.append( dataSetArrayLoopStart );
          code.append( dv.getName() );
          code.append( dataSetArrayLoopBody );
          code.append( dv.getName() );
          code.append( "[ _i ] = new DataSet( " );
          code.append( samplesToKeep );
          code.append( dataSetArrayElementArgs );
          code.append( element.getName() );
          code.append( ".this." );
          code.append( dv.getName() );
          code.append( dataSetArrayElementValue );

          _smt.appendInjection( dv, 4, true, false );

          code.append( dataSetArrayEnd );
        }
        else
        {
          code.append( dataSetCommentStart );
          code.append( String.format( CodegenConstants.AGENT_DATA_SET, dv.getName() ) );
          code.append( dataSetCommentEnd );
          code.append( dataSetFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( dataSetFieldDecl );
          code.append( dv.getName() );
          code.append( " = new DataSet( " );
          code.append( samplesToKeep );
          code.append( dataSetArgs );
          code.append( element.getName() );
          code.append( ".this." );
          code.append( dv.getName() );
          code.append( dataSetValue );

          _smt.appendInjection( dv, 2, true, false );

          code.append( dataSetEnd );
        }
      }
    }

    // additional methods for datasets
    Iterator<IDatasetExpressions> chartIterator = new TypeFilterIterator<>( charts, IDatasetExpressions.class );
    while ( chartIterator.hasNext() )
    {
      IDatasetExpressions chart = chartIterator.next();
      for ( ColoredExpression exp : chart.getDatasetExpressions() )
      {
        // Only expressions with a second expression get a dataset, and the destroy and logging
        // code later uses the same test.
        if ( !exp.isExpression2() )
          continue;

        final String datasetName = CodegenUtil.datasetName( exp );

        code.append( expressionDataSetFieldPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( expressionDataSetFieldDecl );
        code.append( datasetName );
        code.append( " = new DataSet( " );
        code.append( chart.getSamplesToKeep() );
        code.append( expressionDataSetUpdateStart );
        // The generated updater returns early when the run count equals the last recorded one.
        // This keeps each dataset to at most one point per run.
        code.append( "getEngine().getRunCount()" );
        code.append( " == _lastUpdateX ) { return; }" );
        // Plot expressions take X from a generated _XValue method. Every other chart expression
        // uses the run number as X.
        final boolean plotExpression = chart instanceof Plot && exp instanceof PlotExpression;
        code.append( expressionDataSetAddStart );
        if ( plotExpression )
        {
          code.append( "_" );
          code.append( datasetName );
          code.append( "_XValue()" );
        }
        else
        {
          code.append( "getEngine().getRunCount()" );
        }
        code.append( ", _" );
        code.append( datasetName );
        code.append( expressionDataSetAddEnd );
        code.append( "getEngine().getRunCount()" );
        code.append( expressionDataSetUpdateEnd );

        _smt.appendInjection( exp, 2, true, false );

        code.append( expressionDataSetEnd );

        if ( plotExpression )
        {
          code.append( expressionXValueCommentPrefix );
          code.append( CodegenConstants.ITEM );
          code.append( expressionXValueCommentSuffix );
          code.append( expressionXValueMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( expressionXValueMethodDecl );
          code.append( datasetName );
          code.append( expressionXValueMethodStart );

          _smt.beginMarker( exp, "Item Horizontal Axis Expression" );
          code.append( expressionXValuePrefix );
          code.append( ( ( PlotExpression ) exp ).getHorizontalAxisExpression() );
          code.append( " " );
          _smt.endMarker();

          code.append( expressionXValueMethodEnd );
        }

        code.append( expressionYValueCommentPrefix );
        code.append( CodegenConstants.ITEM );
        code.append( expressionYValueCommentSuffix );
        code.append( expressionYValueMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( expressionYValueMethodDecl );
        code.append( datasetName );
        code.append( expressionYValueMethodStart );

        _smt.beginMarker( exp, "Item Expression2" );
        code.append( expressionYValuePrefix );
        code.append( exp.getExpression2() );
        code.append( " " );
        _smt.endMarker();

        code.append( expressionYValueMethodEnd );
      }
    }

    for ( AbstractDataElement dae : dataElements )
    {
      // The DataSet and Histogram2DData branches leave the constructor call open. Only the
      // AxisDataElement block below appends the closing text, and the other branches close their
      // own call.
      if ( dae instanceof DataSet )
      {
        DataSet dataset = ( DataSet )dae;

        code.append( dataSetDeclaration );
        code.append( dataset.getName() );
        code.append( " = new DataSet( " );
        // The DataSet constructor is left open here and is completed by the axis block below.
        code.append( dataset.getSamplesToKeep() );
      }
      else if ( dae instanceof Statistics )
      {
        Statistics stats = ( Statistics )dae;

        if ( stats.isDiscrete() )
        {
          code.append( statisticsDiscreteDeclaration );
          code.append( stats.getName() );
          code.append( " = new StatisticsDiscrete(" );
        }
        else
        {
          code.append( statisticsContinuousDeclaration );
          code.append( stats.getName() );
          code.append( " = new StatisticsContinuous(" );
        }
        // Statistics without value code have no updater, and the constructor is closed at once.
        if ( stats.getValueCode() != null )
        {
          code.append( statisticsUpdaterStart );
          code.append( CodegenUtil.statisticsUpdaterCode( stats ) );
          code.append( statisticsUpdaterCondition );
          code.append( "getEngine().getRunCount()" );
          code.append( statisticsAddStart );
          code.append( stats.getName() );
          code.append( "_Value()" );

          // Continuous statistics also record the current time with each value. Discrete ones take
          // only the value.
          if ( !stats.isDiscrete() )
          {
            code.append( ", time()" );
          }

          code.append( statisticsAddEnd );
          code.append( "getEngine().getRunCount()" );
          code.append( statisticsUpdaterEnd );

          _smt.appendInjection( stats, 2, true, false );

          code.append( statisticsValueCommentPrefix );
          code.append( CodegenConstants.ITEM );
          code.append( statisticsValueCommentSuffix );
          code.append( statisticsValueMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( statisticsValueMethodDecl );
          code.append( stats.getName() );
          code.append( statisticsValueMethodStart );

          _smt.beginMarker( stats, "Statistics Value Code" );
          code.append( statisticsValuePrefix );
          code.append( stats.getValueCode() );
          code.append( " " );
          _smt.endMarker();

          code.append( statisticsValueMethodEnd );
        }
        else
        {
          code.append( ");" );
        }
      }
      else if ( dae instanceof Histogram2DData )
      {
        Histogram2DData hdata = (Histogram2DData)dae;

        // A missing or zero-length envelope array passes null to the constructor.
        boolean hasEnvelopes = hdata.getEnvelopes() != null && hdata.getEnvelopes().length > 0;
        if ( hasEnvelopes )
        {
          code.append( envelopesFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( envelopesFieldDecl );
          code.append( hdata.getName() );
          code.append( "_envelopes = new double[] {" );
          for ( double v : hdata.getEnvelopes() )
          {
            code.append( CommonCodegenUtils.prepareDoubleForCodegen(v) );
            code.append( ", " );
          }
          code.append( "};" );
        }

        code.append( histogram2DDeclaration );
        code.append( hdata.getName() );
        code.append( " = new Histogram2DData( " );

        code.append( hdata.getHorizontalIntervals() );
        code.append( ", " );

        _smt.beginMarker( hdata, "Histogram Data 2d Horizontal Range From Code" );
        code.append( histogram2DHorizontalFromPrefix );
        code.append( hdata.getHorizontalRangeFromExpression() );
        code.append( " " );
        _smt.endMarker();
        code.append( histogram2DHorizontalFromSuffix );

        _smt.beginMarker( hdata, "Histogram Data 2d Horizontal Range To Code" );
        code.append( histogram2DHorizontalToPrefix );
        code.append( hdata.getHorizontalRangeToExpression() );
        code.append( " " );
        _smt.endMarker();
        code.append( histogram2DHorizontalToSuffix );

        code.append( hdata.getVerticalIntervals() );
        code.append( ", " );

        _smt.beginMarker( hdata, "Histogram Data 2d Vertical Range From Code" );
        code.append( histogram2DVerticalFromPrefix );
        code.append( hdata.getVerticalRangeFromExpression() );
        code.append( " " );
        _smt.endMarker();
        code.append( histogram2DVerticalFromSuffix );

        _smt.beginMarker( hdata, "Histogram Data 2d Vertical Range To Code" );
        code.append( histogram2DVerticalToPrefix );
        code.append( hdata.getVerticalRangeToExpression() );
        code.append( " " );
        _smt.endMarker();
        code.append( histogram2DVerticalToSuffix );

        if ( hasEnvelopes )
        {
          code.append( "_" );
          code.append( hdata.getName() );
          code.append( "_envelopes" );
        }
        else
        {
          code.append( "null" );
        }
      }
      else if ( dae instanceof HistogramData )
      {
        HistogramData hdata = ( HistogramData )dae;
        // With automatic min/max detection the histogram grows from an initial interval size.
        // Otherwise it uses a fixed range from min and max expressions.
        if ( hdata.isMinMaxAutodetect() )
        {
          code.append( histogramSmartDeclaration );
          code.append( hdata.getName() );
          code.append( " = new HistogramSmartData( " );
          code.append( hdata.getNumberOfIntervals() );
          code.append( ", " );

          _smt.beginMarker( hdata, "Histogram Data Initial Internal Size" );
          code.append( histogramIntervalSizePrefix );
          code.append( hdata.getInitialIntervalSize() );
          code.append( " " );
          _smt.endMarker();
          code.append( histogramIntervalSizeSuffix );
        }
        else
        {
          code.append( histogramSimpleDeclaration );
          code.append( hdata.getName() );
          code.append( " = new HistogramSimpleData( " );
          code.append( hdata.getNumberOfIntervals() );
          code.append( ", " );

          _smt.beginMarker( hdata, "Histogram Data Range Minimum" );
          code.append( histogramRangeMinPrefix );
          code.append( hdata.getRangeMinExpression() );
          code.append( " " );
          _smt.endMarker();
          code.append( histogramRangeMinSuffix );

          _smt.beginMarker( hdata, "Histogram Data Range Maximum" );
          code.append( histogramRangeMaxPrefix );
          code.append( hdata.getRangeMaxExpression() );
          code.append( " " );
          _smt.endMarker();
          code.append( histogramRangeMaxSuffix );
        }
        code.append( hdata.isCalculateCDF() );
        code.append( ", " );
        code.append( hdata.isCalculatePercentiles() );
        code.append( ", " );
        code.append( CodegenUtil.numberCode( hdata.getLowPercent() ) );
        code.append( ", " );
        code.append( CodegenUtil.numberCode( hdata.getHighPercent() ) );

        // Without a value expression the histogram has no updater, and its constructor is closed
        // at once.
        if ( hdata.getValue() != null )
        {
          code.append( histogramUpdaterStart );
          code.append( "getEngine().getRunCount()" );
          code.append( histogramAddStart );
          code.append( hdata.getName() );
          code.append( histogramAddEnd );
          code.append( "getEngine().getRunCount()" );
          code.append( histogramUpdaterEnd );

          _smt.appendInjection( hdata, 2, true, false );

          code.append( histogramValueCommentPrefix );
          code.append( CodegenConstants.ITEM );
          code.append( histogramValueCommentSuffix );
          code.append( histogramValueMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( histogramValueMethodDecl );
          code.append( hdata.getName() );
          code.append( histogramValueMethodStart );

          _smt.beginMarker( hdata, "Histogram Data Value Code" );
          code.append( histogramValuePrefix );
          code.append( hdata.getValue() );
          code.append( " " );
          _smt.endMarker();
          code.append( histogramValueMethodEnd );
        }
        else
        {
          code.append( " );" );
        }
      }
      else
      {
        // Only the four data element kinds above are supported. Any other subclass stops
        // generation here.
        throw new IllegalStateException( "Incorrect AbstractDataElement: " + dae );
      }

      if ( dae instanceof AxisDataElement )
      {
        AxisDataElement ade = ( AxisDataElement )dae;

        // With no frozen X axis and no axis expressions the constructor is simply closed.
        // Otherwise an updater is generated that adds at most one point per run.
        if ( !ade.isFreezeXAxis() && ade.getHorizontalAxisExpression() == null && ade.getVerticalAxisExpression() == null )
        {
          code.append( " );" );
        }
        else
        {
          code.append( axisUpdaterStart );
          code.append( CodegenUtil.axisUpdaterCode( ade ) );
          code.append( axisUpdaterCondition );
          code.append( "getEngine().getRunCount()" );
          code.append( axisAddStart );
          // X source priority: the run count when the X axis is frozen, then the horizontal
          // expression, then 0. Y is the vertical expression or 0.
          if ( ade.isFreezeXAxis() )
          {
            code.append( "getEngine().getRunCount()" );
          }
          else if ( ade.getHorizontalAxisExpression() != null )
          {
            code.append( "_" );
            code.append( ade.getName() );
            code.append( "_XValue()" );
          }
          else
          {
            code.append( "0" );
          }
          code.append( ", " );
          if ( ade.getVerticalAxisExpression() != null )
          {
            code.append( "_" );
            code.append( ade.getName() );
            code.append( "_YValue()" );
          }
          else
          {
            code.append( "0" );
          }
          code.append( axisAddEnd );
          code.append( "getEngine().getRunCount()" );
          code.append( axisUpdaterBody );
          // Only a DataSet with a frozen X axis gets the extra freeze call with the run count.
          if ( ade.isFreezeXAxis() && ade instanceof DataSet )
          {
            code.append( axisFreezeStart );
            code.append( "getEngine().getRunCount()" );
            code.append( axisFreezeEnd );
          }

          _smt.appendInjection( ade, 2, true, false );

          code.append( axisUpdaterEnd );

          if ( ade.getHorizontalAxisExpression() != null )
          {
            code.append( axisXValueCommentPrefix );
            code.append( CodegenConstants.ITEM );
            code.append( axisXValueCommentSuffix );
            code.append( axisXValueMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( axisXValueMethodDecl );
            code.append( ade.getName() );
            code.append( axisXValueMethodStart );

            _smt.beginMarker( ade, "Axis Data Horizontal X Axis Code" );
            code.append( axisXValuePrefix );
            code.append( ade.getHorizontalAxisExpression() );
            code.append( " " );
            _smt.endMarker();
            code.append( axisXValueMethodEnd );
          }

          if ( ade.getVerticalAxisExpression() != null )
          {
            code.append( axisYValueCommentPrefix );
            code.append( CodegenConstants.ITEM );
            code.append( axisYValueCommentSuffix );
            code.append( axisYValueMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( axisYValueMethodDecl );
            code.append( ade.getName() );
            code.append( axisYValueMethodStart );

            _smt.beginMarker( ade, "Axis Data Vertical Y Axis Code" );
            code.append( axisYValuePrefix );
            code.append( ade.getVerticalAxisExpression() );
            code.append( " " );
            _smt.endMarker();
            code.append( axisYValueMethodEnd );
          }
        }
      }

      code.append( dataElementEnd );
    }

    //animation objects
    GISMap map = ModelUtilities.getGISMap( element );
    // Excluded shapes are filtered out. Controls, layer elements and markup groups are taken as
    // returned.
    final Collection<AbstractShape> shapes = ( Collection<AbstractShape> ) CodegenUtil.filterShapes( ( Collection ) CodegenUtil.getShapes( element ) );
    final Collection<Control> controls = ( Collection<Control> ) CodegenUtil.getControls( element );
    final Collection<AbstractAnimationLayerElement> layerElements = ( Collection<AbstractAnimationLayerElement> ) CodegenUtil.getLayerElements( element );
    final Collection<MarkupGroup> groups = ( Collection<MarkupGroup> ) CodegenUtil.getMarkupGroups( element );

    // Levels are collected from the items of every markup group.
    final Collection<Level> levels = CollectionUtils.streamByType( groups.stream().flatMap( group -> group.getItems().stream() ), Level.class ).collect( Collectors.toList() );

    // The extra slot is for the scale, which is added first when present.
    final List<AbstractGraphicalElement> animations = new ArrayList<AbstractGraphicalElement>( 1 + shapes.size() + controls.size() + charts.size() + layerElements.size() );

    if ( CodegenUtil.hasScale( element ) ) {
      animations.add( ((ActiveObjectClass)element).getScale() );
    }
    // The order of this list (scale, controls, charts, shapes, layer elements) is the order in
    // which fields, colours and creation code are generated.
    animations.addAll( controls );
    animations.addAll( charts );
    animations.addAll( shapes );
    animations.addAll( layerElements );

    // view areas
    int viewAreaCount = 0;
    // Holds the names of default view areas. They are registered after the user's view areas.
    List<String> viewAreasNames = new ArrayList<String>();
    code.append( viewAreasSectionStart );
    code.append( CodegenConstants.VIEW_AREAS );
    // The declaration loop and the registration loop use the same exclusion test, so viewAreaCount
    // matches the number of registrations.
    for ( ViewArea va : element.getViewAreas() )
    {
      if (va.isExcludeFromBuild()) continue;
      viewAreaCount++;
      code.append( viewAreaDeclaration );
      code.append( va.getName() );
      code.append( " = new ViewArea( this, " );
      // A blank or missing title passes null instead of an empty string.
      if ( va.getTitle() == null || va.getTitle().trim().length() == 0 )
      {
        code.append( "null" );
      }
      else
      {
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( va.getTitle() ));
        code.append( "\"" );
      }
      code.append( ", " );
      // Coordinates and sizes are rounded to whole numbers, so 10.6 becomes 11 and 10.4 becomes
      // 10.
      code.append( Math.round( va.getX() ) );
      code.append( ", " );
      code.append( Math.round( va.getY() ) );
      code.append( ", " );
      code.append( Math.round( va.getWidth() ) );
      code.append( ", " );
      code.append( Math.round( va.getHeight() ) );
      code.append( " );" );
    }
    if ( element instanceof ActiveObjectClass )
    {
      // add default view area
      if ( CodegenUtil.needsOriginViewArea( element ) )
      {
        // The default origin view area spans the model frame from 0,0 and is counted like any user
        // view area.
        viewAreaCount++;
        viewAreasNames.add( "_origin_VA" );
        code.append( originViewAreaDeclaration );
        code.append( CodegenConstants.ORIGIN );
        code.append( "]\", 0, 0, " );
        code.append( model.getFrame().getWidth() );
        code.append( ", " );
        code.append( model.getFrame().getHeight() );
        code.append( " );" );
      }

      Rectangle2D.Double groupRect = null;
      for (Control c : controls)
        if (c instanceof Window3D)
        {
          Window3D w3d = (Window3D)c;

          // Only 3D windows flagged as default view areas get one.
          if ( !w3d.isMakeDefaultViewArea() ) continue;

          // The previous rectangle is passed in and the result reused, so bounds carry over from
          // one window to the next.
          groupRect = CodegenUtil.windowViewBounds( w3d, groupRect );
          // A window with zero or negative width or height gets no view area and is not counted.
          if (groupRect.width <= 0 || groupRect.height <= 0)
            continue;

          viewAreaCount++;
          viewAreasNames.add( "_" + w3d.getName() + "_VA" );
          code.append( windowViewAreaFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( windowViewAreaFieldDecl ).append( w3d.getName() ).append("_VA = new ViewArea( this, \"[");
          code.append( w3d.getName() ).append("]\", ");
          code.append(groupRect.x).append(", ");
          code.append(groupRect.y).append(", ");
          code.append(groupRect.width).append(", ");
          code.append(groupRect.height).append(" );");
        }
    }

    // The registration method and its count are generated only when at least one view area exists.
    if (viewAreaCount > 0)
    {
      code.append( viewAreasMethodPrefix );
      code.append( viewAreasMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( viewAreasMethodDecl );
      for ( ViewArea va : element.getViewAreas() )
      {
        if (va.isExcludeFromBuild()) continue;
        code.append( viewAreaRegistration );
        code.append( ModelUtilities.prepareUserTextForCodegen( va.getName()) );
        code.append( "\", this." );
        code.append( va.getName() );
        code.append( " );" );
      }
      // Default view areas are registered after the user's view areas.
      for(String name : viewAreasNames)
      {
        code.append( extraViewAreaRegistration );
        code.append(ModelUtilities.prepareUserTextForCodegen( name ));
        code.append("\", this.");
        code.append(name);
        code.append(" );");
      }
      code.append( viewAreasMethodReturn );
      // The method returns the total count of user and default view areas.
      code.append( viewAreaCount );
      code.append( viewAreasMethodEnd );
    }

    Map<Font, String> fonts = new HashMap<Font, String>();
    // Only elements that have a font get a font field.
    for ( AbstractGraphicalElement obj : animations )
    {
      if ( !(obj instanceof IFontCode)) continue;
      IFontCode fontCode = (IFontCode)obj;
      if (fontCode.getFont() != null)
      {
        Font font = fontCode.getFont();
        // Equal fonts share one field. The first shape that uses a font gets a new Font, and later
        // shapes with an equal Font are assigned that first field, for example _a_Font = new
        // Font(...) and then _b_Font = _a_Font. Reuse depends on Font equality and hashing.
        String fontVarName = fonts.get( font );

        code.append( fontFieldPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( fontFieldDecl );
        code.append( obj.getName() );
        code.append( "_Font = " );
        if ( fontVarName != null )
        {
          code.append( fontVarName );
        }
        else
        {
          code.append( "new Font(\"" );
          code.append( font.getName() );
          code.append( "\", " );
          code.append( font.getStyle() );
          code.append( ", " );
          code.append( font.getSize() );
          code.append( " )" );
          fonts.put( font, "_" + obj.getName() + "_Font" );
        }
        code.append( ";" );
      }
    }
    // The font-to-field map applies only within this class, so it is cleared after use.
    fonts.clear();

    // Excluded road networks get no colour fields.
    for ( RoadNetwork roadNetwork : CodegenUtil.getRoadNetworks( element ) )
    {
      if ( roadNetwork.isExcludeFromBuild() ) continue;
      _elementCodeEmitter.appendColorField( roadNetwork,
                       "Road Background Color",
                       roadNetwork.getRoadBackgroundColor(), "RoadBackgroundColor" );
      _elementCodeEmitter.appendColorField( roadNetwork,
                       "Lanes Delimiting Line Color",
                       roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" );
      _elementCodeEmitter.appendColorField( roadNetwork,
                       "Directions Delimiting Line Style",
                       roadNetwork.getDirectionsDelimitingLineColor(),
                       "DirectionsDelimitingLineColor" );
    }

    for ( AbstractGraphicalElement obj : animations )
    {
      // An element can implement several of these interfaces and then receives a separate field
      // for each colour kind.
      if ( obj instanceof IColorable )
      {
        IColorable colorable = (IColorable)obj;
        String colorCode = CodegenUtil.staticColorCode( colorable );

        // A null colour code means the colour is not static, so no field is generated for it.
        if (colorCode != null)
        {
          code.append( colorFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( colorFieldDecl );
          code.append( CodegenUtil.colorFieldName( colorable ) );
          code.append( " = " );
          code.append( colorCode );
          code.append( ";" );
        }
      }
      if ( obj instanceof IFillableStatic )
      {
        IFillableStatic fillable = ( IFillableStatic ) obj;

        final String colorCode = CodegenUtil.staticFillCode( fillable );

        if( colorCode != null )
        {
          code.append( fillColorFieldDecl );
          code.append( CodegenUtil.fillFieldName( fillable ) );
          code.append( " = " );
          code.append( colorCode );
          code.append( ";" );
        }
      }
      if ( obj instanceof ILineColorable )
      {
        ILineColorable colorable = (ILineColorable)obj;
        String colorCode = CodegenUtil.staticLineColorCode( colorable );

        if (colorCode != null)
        {
          code.append( lineColorFieldDecl );
          code.append( CodegenUtil.lineColorFieldName( colorable ) );
          code.append( " = " );
          code.append( colorCode );
          code.append( ";" );
        }
      }
      if ( obj instanceof ITextColorable)
      {
        ITextColorable textColorable = (ITextColorable)obj;
        String textColorCode = CodegenUtil.staticTextColorCode( textColorable );

        if (textColorCode != null)
        {
          code.append( textColorFieldDecl );
          code.append( CodegenUtil.textColorFieldName( textColorable ) );
          code.append( " = " );
          code.append( textColorCode );
          code.append( ";" );
        }
      }

      // These branches are mutually exclusive, so an element gets extra colours only from the
      // first matching type.
      if ( obj instanceof Light3D )
      {
        Light3D light = ( Light3D ) obj;
        _elementCodeEmitter.appendColorField( light,"Diffuse Color", light.getDiffuseColor(), "DiffuseColor" );
        _elementCodeEmitter.appendColorField( light,"Ambient Color", light.getAmbientColor(), "AmbientColor" );
        _elementCodeEmitter.appendColorField( light,"Specular Color", light.getSpecularColor(), "SpecularColor" );
      }
      else if ( obj instanceof AbstractChart )
      {
        AbstractChart chart = ( AbstractChart )obj;
        _elementCodeEmitter.appendColorField( chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor" );
        _elementCodeEmitter.appendColorField( chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor" );
      }
      else if ( obj instanceof Services )
      {
        Services services = ( Services ) obj;
        _elementCodeEmitter.appendColorProperty( services, "Service color", services.getServiceColor());

        if ( obj instanceof ServiceWithLine )
        {
          ServiceWithLine serviceWithLine = ( ServiceWithLine ) obj;
          _elementCodeEmitter.appendColorProperty( serviceWithLine, "Queue Color", serviceWithLine.getQueueColor());
          _elementCodeEmitter.appendColorProperty( serviceWithLine, "Reverse Queue Color", serviceWithLine.getReverseQueueColor());
        }
      }
      else if ( obj instanceof OverheadCrane )
      {
        OverheadCrane oc = (OverheadCrane) obj;
        _elementCodeEmitter.appendColorProperty( oc, "CRANE_CABIN_COLOR_PROP", oc.getTrolleyColor() );
        _elementCodeEmitter.appendColorProperty( oc, "CRANE_COLOR_PROP", oc.getColor() );
      }
      else if ( obj instanceof OverheadCraneBridge )
      {
        OverheadCraneBridge oc = (OverheadCraneBridge) obj;
        _elementCodeEmitter.appendColorProperty( oc, "CRANE_COLOR_PROP", oc.getColor() );
      }
      else if ( obj instanceof Crane )
      {
        Crane crane = ( Crane ) obj;
        _elementCodeEmitter.appendColorProperty( crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor() );
        _elementCodeEmitter.appendColorProperty( crane, "CRANE_COLOR_PROP", crane.getColor() );
      }
      else if ( obj instanceof Road )
      {
        Road road = ( Road ) obj;
        _elementCodeEmitter.appendColorField( road, "Road Delimiter Color", road.getRoadDelimiterColor(), "MedianStripColor" );
      }
      else if ( obj instanceof QueueSerpentine )
      {
        QueueSerpentine serpentine = ( QueueSerpentine ) obj;
        _elementCodeEmitter.appendColorProperty( serpentine, "Belt Barrier Color", serpentine.getBeltBarrierColor() );
      }
      else if ( obj instanceof EscalatorGroup )
      {
        EscalatorGroup escalatorGroup = ( EscalatorGroup ) obj;
        _elementCodeEmitter.appendColorProperty( escalatorGroup, "Escalator Balustrade Color", escalatorGroup.getBalustradeColor() );
      }
      else if ( obj instanceof Object3D )
      {
        Object3D object3d = ( Object3D ) obj;
        List<Object3DColorMapping> colorTable = object3d.getColorTable();
        // A 3D object without colour-table entries gets no customColors field.
        if ( !colorTable.isEmpty() )
        {
          code.append( customColorsFieldDecl );
          code.append( obj.getName() );
          code.append( "_customColors_xjal = new Pair[] {" );
          for ( Object3DColorMapping m : colorTable )
          {
            code.append( customColorPairStart );
            code.append( ModelUtilities.prepareUserTextForCodegen( m.getName() ) );
            code.append( "\", " );
            code.append( CodegenUtil.colorCode( Object3D.class, "3D Object Color Table", m.getColor() ) );
            code.append( " )," );
          }
          code.append( customColorsFieldEnd );
        }
      }
    }

    // Records the marker count and buffer length before the class-body builder output is appended.
    // Every marker the builder adds from index initTaskStart onward can then be shifted by
    // initTaskLength so that it points into this buffer.
    int initTaskStart = syspassets.size();
    int initTaskLength = code.length();

    code.append( new ClassBodyBuilder().generateShapeSource( element, superClass, shapes, controls, charts, layerElements, animations, groups, additionalElements, syspassets ) );
    // The builder's markers are positioned relative to its own returned text. Shifting them by the
    // insertion offset makes them line up with the combined code. Generating anything between the
    // two recorded values and this call would misplace them.
    CodegenUtil.shiftMarkers( syspassets, initTaskStart, initTaskLength );

    // One counter per injection point, holding how many split methods have been generated for it.
    // It starts at zero for every point.
    EnumMap<CodeInjectionPointEnum, Counter> methods =
                                    new EnumMap<CodeInjectionPointEnum, Counter>(CodeInjectionPointEnum.class);
    for ( CodeInjectionPointEnum p : CodeInjectionPointEnum.values() )
    {
      methods.put( p, new Counter() );
    }

    // Collects elements whose dynamic-parameters method was kept, so that creation code calls only
    // existing methods.
    Set<AbstractGraphicalElement> initCalls = new HashSet<AbstractGraphicalElement>();
    // With no animations and no levels no injection methods are generated, all counters stay 0,
    // and the callers below emit no calls.
    if ( !animations.isEmpty() || !levels.isEmpty() )
    {
      int cams = 0;

      // child shapes
      for (AbstractGraphicalElement obj: animations)
      {
        // Cameras are counted here so that the camera registration method is generated only when
        // one exists.
        if (obj instanceof Camera3D) cams++;

        String objtype = CodegenUtil.shapeTypeName( obj, genCtx );

        // Replicated elements get an extra index parameter in their generated methods.
        boolean isReplicated = obj instanceof IReplicatable && ModelUtilities.isReplicated( ( IReplicatable )obj );
        // Opens a section for the dynamic-parameters method. It is discarded if
        // appendDynamicProperties writes nothing.
        _smt.beginSection();
        code.append( dynamicParamsCommentPrefix );
        code.append( CodegenConstants.ITEM );
        code.append( dynamicParamsCommentSuffix );
        code.append( dynamicParamsMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( dynamicParamsMethodDecl );
        code.append( obj.getName() );
        code.append( "_SetDynamicParams_xjal( " );
        code.append( objtype );
        code.append( " shape" );
        if ( isReplicated )
        {
          code.append( ", int index" );
        }

        code.append( " ) {" );
        _elementCodeEmitter.appendDynamicProperties( obj, true );

        code.append( dynamicParamsMethodEnd );

        // keep the method only if something was written into it
        if ( _smt.endSection() )
        {
          initCalls.add( obj );
        }

        // Each colour mapping becomes a numbered condition. The final check uses the count, so
        // three mappings produce conditions 0, 1 and 2 and a check against 3.
        if ( obj instanceof TimeColorChart)
        {
          TimeColorChart chart = (TimeColorChart)obj;

          code.append( colorRightHandSidePrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( colorRightHandSideDecl );
          code.append( chart.getName() );
          code.append( "_ColorRightHandSide( int _index" );
          code.append( isReplicated ? ", int index" : "" );
          code.append( colorRightHandSideStart );

          int i = 0;
          for ( ColorMapping mapping : chart.getColorConditionExpressions() )
          {
            code.append( colorConditionStart );
            code.append( i++ );
            code.append( colorConditionReturn );

            _smt.beginMarker( mapping, "Item Expression" );
            code.append( colorExpressionPrefix );
            code.append( mapping.getExpression().getCode() );
            code.append( " " );
            _smt.endMarker();

            code.append( colorConditionEnd );
          }

          code.append( colorRightHandSideCheck );
          code.append( i );
          code.append( colorRightHandSideEnd );
        }

        // Non-replicated elements get a single field. Replicated ones get factory methods and a
        // population field.
        if ( !isReplicated )
        {
          code.append( shapeFieldStart );
          code.append( objtype );
          code.append( " " );
          code.append( CodegenUtil.shapeFieldName( obj ) );
          code.append( ";" );
        }
        else
        {
          final boolean embedded = obj instanceof EmbeddedObjectPresentation;

          code.append( replicatedShapeStart );

          // Only embedded presentations with visible code get a visibility method, and the
          // population override below calls it under the same condition.
          if ( ( obj instanceof EmbeddedObjectPresentation ) && ( (EmbeddedObjectPresentation)obj).getVisibleCode() != null )
          {
            code.append( visibleCodeCommentPrefix );
            code.append( CodegenConstants.ITEM );
            code.append( visibleCodeCommentSuffix );
            code.append( visibleCodeMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( visibleCodeMethodDecl );
            code.append( obj.getName() );
            code.append( visibleCodeMethodStart );

            _smt.beginMarker( obj, "Visible Code" );
            code.append( visibleCodePrefix );
            code.append( ( ( IVisibleCode )obj).getVisibleCode() );
            code.append( " " );
            _smt.endMarker();

            code.append( visibleCodeMethodEnd );
          }

          code.append( createShapeCommentPrefix );
          code.append( CodegenConstants.ITEM );
          code.append( createShapeCommentSuffix );
          code.append( createShapeMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( createShapeMethodDecl );
          code.append( objtype );
          code.append( " _" );
          code.append( obj.getName() );
          code.append( "_createShapeWithStaticProperties_xjal( " );
          // Embedded presentations also take the owning agent, and the override generated later
          // passes it through.
          if ( embedded )
            code.append( "final Agent _a, " );
          code.append( "final int _index ) {" );

          _elementCodeEmitter.appendShapeCreation( element, genCtx, obj, "shape", true, false, "_index" );

          // Controls with default value code or a default value are reset to the default right
          // after creation. The section is dropped when neither applies.
          if (obj instanceof Control)
          {
            _smt.beginSection();
            Control cntrl = (Control)obj;
            String shapeNameBase = "shape";

            if ( ( cntrl instanceof IDefaultValueCode
                                && ( ( IDefaultValueCode ) cntrl).getDefaultValueCode() != null
                                && ( ( IDefaultValueCode ) cntrl).getDefaultValueCode().trim().length() > 0 ) || CodegenUtil.hasDefaultValue( cntrl ) )
            {
              _smt.markWritten();
              code.append( controlDefaultValueCall );
              code.append( shapeNameBase );
              code.append( ".setValueToDefault();" );
            }

            _smt.endSection();
          }

          code.append( createShapeMethodEnd );

          // Replication code applies only to shapes that are not embedded presentations.
          if ( !embedded )
          {
            code.append( replicationCommentPrefix );
            code.append( CodegenConstants.ITEM );
            code.append( replicationCommentSuffix );
            code.append( replicationMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( replicationMethodDecl );
            code.append( obj.getName() );
            code.append( replicationMethodStart );

            _smt.beginMarker( obj, "ReplicationCode" );
            code.append( replicationCodePrefix );
            code.append( ( ( IReplicatable )obj ).getReplicationCode().getCode() );
            code.append( " " );
            _smt.endMarker();

            code.append( replicationMethodEnd );
          }

          code.append( replicatedShapeFieldStart );

          if ( embedded )
          {
             code.append( ShapeAgentPopulationGroup.class.getSimpleName() );
          }else{
            code.append( "ReplicatedShape<" );
            code.append( objtype );
            code.append( ">" );
          }

          code.append( " " );
          code.append( CodegenUtil.shapeFieldName( obj ) );
          code.append( ";" );
        }
      }

      // Layer element fields are declared per group. The array field and its getter exist only for
      // groups with items.
      for ( MarkupGroup group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : group.getItems() )
        {
          notEmpty = true;
          code.append( markupElementFieldStart );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( " " );
          code.append( layerElement.getName() );
          code.append( ";" );
        }

        if ( notEmpty )
        {
          code.append( markupArrayFieldStart );
          code.append( group.getSuffix() );
          code.append( "[] _" );
          code.append( group.getPrefix() );
          code.append( markupArrayFieldMiddle );
          code.append( group.getSuffix() );
          code.append( "[] " );
          code.append( group.getPrefix() );
          code.append( markupArrayGetterStart );
          code.append( group.getPrefix() );
          code.append( markupArrayGetterEnd );
        }
      }

      // GIS multi-regions are generated only when the element has a GIS map, and excluded regions
      // are skipped.
      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          if (multiRegion.isExcludeFromBuild()) continue;
          code.append( gisRegionFieldStart );
          code.append( multiRegion.getName() );
          code.append( gisRegionMethodStart );
          code.append( multiRegion.getName() );
          code.append( gisRegionTitlePrefix );
          code.append( ModelUtilities.prepareUserTextForCodegen( multiRegion.getTitle() ));
          code.append( "\"" );
          _elementCodeEmitter.appendElementList( multiRegion.getRegions(), true, false );
          code.append( gisRegionMethodEnd );
        }
      }

      // code injection methods, one set per injection point
      for (CodeInjectionPointEnum p: CodeInjectionPointEnum.values())
      {
        // Each injection point has its own cnt, and it spans both passes below. That makes the
        // 100-element split apply to the whole point, not to each pass.
        int cnt = 0;

        code.append( injectionMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( injectionMethodDecl );
        code.append( p.getEngineConstant() );
        // The first method for each injection point gets index 0, and the post-increment leaves
        // the counter at 1. From here on the counter always equals the number of methods emitted
        // for this point.
        code.append( methods.get( p ).value++ );
        code.append( "_xjal() {" );

        // Cameras are created first, before any other shape in the before-parameters method. They
        // count toward cnt but are never split off, because the split test runs only in the pass
        // loop below.
        if ( p == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
        {
          for (AbstractGraphicalElement obj: animations)
          {
            if ( !( obj instanceof Camera3D ) )
              continue;

            cnt++;
            _elementCodeEmitter.appendShapeCreation( element, genCtx, obj, CodegenUtil.shapeFieldName( obj ), false, initCalls.contains( obj ), "0" );
          }
        }

        // Speed limit, transporter limit and bidirectional settings for paths go at the top of the
        // after-parameters method, ahead of the elements created in the two passes. Each setting
        // is emitted only when its flag or code is present.
        if ( p == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
        {
          animations.stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(path -> {
            if( path.isSpeedLimit() )
            {
              code.append( speedLimitStart );
              _smt.beginMarker( path, "SPEED_LIMIT_VALUE" );
              code.append( speedLimitPrefix );
              code.append( path.getSpeedLimitValue().getCode() );
              _smt.endMarker();
              code.append( speedLimitSetterStart );
              code.append( path.getName() );
              code.append( speedLimitSetterEnd );
            }

            // An empty transporter-limit code string is treated as unset even when the limit flag
            // is on, so no setter call is generated for it.
            if( path.isLimitNumberOfTransporters() && !"".equals( path.getLimitNumberOfTransportersCodeValue() ) )
            {
              code.append( transporterLimitStart );
              _smt.beginMarker( path, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE" );
              code.append( transporterLimitPrefix );
              code.append( path.getLimitNumberOfTransportersCodeValue() );
              code.append( " " );
              _smt.endMarker();

              code.append( transporterLimitSetterStart );
              code.append( path.getName() );
              code.append( transporterLimitSetterEnd );
            }

            if( path.getBidirectionalCodeValue() != null && !path.getBidirectionalCodeValue().isEmpty() )
            {
              code.append( bidirectionalStart );
              _smt.beginMarker( path, "Path bidirectional code value" );
              code.append( bidirectionalPrefix );
              code.append( path.getBidirectionalCodeValue() );
              code.append( " " );
              _smt.endMarker();

              code.append( bidirectionalSetterStart );
              code.append( path.getName() );
              code.append( bidirectionalSetterEnd );
            }
          });
        }

        // non-node elements are processed in the first pass, connectable nodes in the second
        boolean firstPass = false;
        // Pass 0 runs with firstPass true and pass 1 with it false. Every animation element is
        // therefore offered twice, and the test below accepts it in exactly one pass. Non-node
        // elements end up earlier in the generated method than connectable nodes, services,
        // switches, routes, junctions and conveyor nodes.
        for ( int pass = 0; pass < 2; pass++ )
        {
          firstPass = !firstPass;
          for (AbstractGraphicalElement obj: animations)
          {
            // Cameras are created separately at the start of the before-parameters method, and GIS
            // maps in the shape-creation blocks. Emitting them here would create them a second
            // time.
            if (obj instanceof Camera3D) continue;
            if (obj instanceof GISMap) continue;

            switch ( p )
            {
              case BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR : case AFTER_PARAMETERS_IN_CREATE_METHOD :
                // This partitions elements between the two creation points. Charts, groups,
                // material elements, cranes, lifts, embedded presentations, escalators, stoplines
                // and overhead cranes are created in the after-parameters method, and every other
                // element goes into the before-parameters method. Because the comparison is an
                // equality of two booleans, each element is emitted at exactly one of the two
                // points. A new type added to this list moves its creation after parameters.
                if ( ( p == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
                    == ( !( obj instanceof AbstractChart )
                              && !( obj instanceof Group )
                              && !( obj instanceof IMaterialElement )
                              && !( obj instanceof Crane )
                              && !( obj instanceof Lift )
                              && !( obj instanceof EmbeddedObjectPresentation )
                              && !( obj instanceof EscalatorGroup )
                              && !( obj instanceof Escalator )
                              && !( obj instanceof RoadStopline )
                              && !( obj instanceof RailStopline )
                              && !( obj instanceof OverheadCrane )
                              && !( obj instanceof OverheadCraneBridge ) ) )
                {
                  // firstPass is true on pass 0, so elements where this disjunction is false are
                  // written in the first pass and elements where it is true in the second. Adding
                  // a type to this list moves it into the second pass.
                  if ( firstPass != (
                          obj instanceof IConnectableNode
                          || obj instanceof Services
                          || obj instanceof RailroadSwitch
                          || obj instanceof GISRoute
                          || obj instanceof RoadJunction
                          || obj instanceof AbstractConveyorNode ))
                  {
                    // split long methods
                    if ( ++cnt >= 100 )
                    {
                      // Splitting rule: the counter counts elements already placed in the current
                      // method, and crossing 100 closes that method and opens the next numbered
                      // one. Because cnt is reset to 0 and then the next element brings it to 1,
                      // every split method holds 99 elements. For example, 250 qualifying elements
                      // give methods 0, 1 and 2 with 99, 99 and 52 elements.
                      cnt = 0;
                      code.append( injectionMethodEnd );
                      // The split method reuses the same injection-point prefix. The counter in
                      // methods is bumped here, so after the loop it equals the number of methods
                      // generated for p. The caller loops near the end rely on that value to call
                      // every part, from 0 to value-1.
                      code.append( injectionMethodSplitPrefix );
                      code.append( "@MireMexInternalCodegenAPI" );
                      code.append( injectionMethodSplitDecl );
                      code.append( p.getEngineConstant() );
                      code.append( methods.get( p ).value++ );
                      code.append( "_xjal() {" );
                    }

                    String objtype = CodegenUtil.engineShapeType( obj );

                    boolean isReplicated = obj instanceof IReplicatable && ModelUtilities.isReplicated( ( IReplicatable )obj );

                    if ( !isReplicated )
                    {
                      // At the after-parameters point the creation call is wrapped by
                      // shapeCreationStart/End. The before-parameters point writes the creation
                      // bare.
                      if ( p != CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
                        code.append( shapeCreationStart );

                      _elementCodeEmitter.appendShapeCreation( element, genCtx, obj, CodegenUtil.shapeFieldName( obj ), false, initCalls.contains( obj ), "0" );

                      if ( p != CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
                        code.append( shapeCreationEnd );

                      // A shape hidden at start is made invisible right after it is created, so it
                      // is never shown for a frame before the call runs.
                      if ( CodegenUtil.isHiddenAtStart( obj ) )
                      {
                        code.append( hiddenShapeStart );
                        code.append( obj.getName());
                        code.append( ".setVisible( false );" );
                      }
                    }
                    else
                    {
                      // Replicated shapes get a population holder instead of a single field. An
                      // embedded presentation uses ShapeAgentPopulationGroup, and any other
                      // replicated shape uses a ReplicatedShape of its engine type.
                      if ( obj instanceof EmbeddedObjectPresentation )
                      {
                        EmbeddedObjectPresentation eop = ( EmbeddedObjectPresentation ) obj;
                        code.append( agentPopulationGroupStart );
                        code.append( obj.getName());
                        code.append( " = new " );
                        code.append( ShapeAgentPopulationGroup.class.getSimpleName() );
                        code.append( "(this, " );
                        code.append( CodegenUtil.layerOwnerCode( (AbstractAnimationLayerElement)eop ) );
                        code.append( ", " );
                        code.append( eop.isPublicFlag() );
                        code.append( ", " );
                        code.append( eop.getOwner().getName() );
                        code.append( ") {" );
                        if ( eop.getVisibleCode() != null )
                        {
                          code.append( agentPopulationVisibleStart );
                          code.append( obj.getName() );
                          code.append( agentPopulationVisibleEnd );
                        }
                      }
                      else
                      {
                        code.append( replicatedShapeInitStart );
                        code.append( obj.getName() );
                        code.append( " = new ReplicatedShape<" );
                        code.append( objtype );
                        code.append( replicatedShapeInitArg1 );
                        code.append( objtype );
                        code.append( replicatedShapeInitArg2 );
                        code.append( objtype );
                        code.append( replicatedShapeInitArg3 );
                        code.append( obj.getName() );
                        code.append( replicatedShapeInitEnd );
                      }

                      final boolean embedded = obj instanceof EmbeddedObjectPresentation;

                      // The override signature must match the
                      // _<name>_createShapeWithStaticProperties_xjal helper generated earlier.
                      // Both add "final Agent _a" only for embedded presentations.
                      code.append( createShapeOverrideStart );
                      code.append( objtype );
                      code.append( " createShapeWithStaticProperties_xjal( " );
                      if ( embedded )
                        code.append( "final Agent _a, " );
                      code.append( "int index ) {" );

                      code.append( createShapeOverrideBody );
                      code.append( objtype );
                      code.append( " _e = _" );
                      code.append( obj.getName() );
                      code.append( "_createShapeWithStaticProperties_xjal( " );
                      if ( embedded )
                        code.append( "_a, " );
                      code.append( "index );" );

                      if ( CodegenUtil.isHiddenAtStart( obj ) )
                      {
                        code.append( hiddenShapeCall );
                      }
                      code.append( createShapeOverrideMiddle );

                      // static shape properties settings
                      if ( initCalls.contains( obj ) )
                      {
                        // The dynamic-parameters call is generated only for elements whose
                        // _SetDynamicParams_xjal method was kept. Calling a method that was
                        // removed because it was empty would not compile.
                        code.append( dynamicParamsCallStart );
                        code.append( objtype );
                        code.append( dynamicParamsCallMiddle );
                        code.append( obj.getName() );
                        code.append( dynamicParamsCallEnd );
                      }

                      // User injection for the shape is placed inside the overridden factory
                      // method, at indentation level 3.
                      _smt.appendInjection( obj, 3, true, false );

                      code.append( createShapeOverrideEnd );
                    }
                  }
                }
                break;
              // For this injection point only embedded presentations matter. A presentation whose
              // owner is not replicated is bound to that single embedded object, and a replicated
              // owner gets no call here.
              case BEFORE_START_AFTER_CREATE:
                if ( obj instanceof EmbeddedObjectPresentation )
                {
                  EmbeddedObject eo = ((EmbeddedObjectPresentation)obj).getOwner();
                  if ( !ModelUtilities.isReplicated( eo ))
                  {
                    code.append( embeddedObjectSetterStart );
                    code.append(obj.getName());
                    code.append(".setEmbeddedObject_xjal( " );
                    code.append( eo.getName() );
                    code.append(" );");
                  }
                }
                break;
              // Any new CodeInjectionPointEnum constant needs its own case here. Without one,
              // generation fails for every element as soon as that point is reached.
              default:
                throw new RuntimeException("Unsupported placeholder: "+p);
            }
          }
        }

        code.append( injectionMethodClose );
      }

      code.append( injectionMethodsEnd );

      if ( element instanceof ActiveObjectClass )
      {
        // The agent shape section is generated for the before-parameters point, so GIS maps and
        // markup layers are created here, before the split injection methods are called.
        CodeInjectionPointEnum dbchand = CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
        code.append( agentShapesSectionStart );
        code.append( CodegenConstants.BEFORE_PARAMETERS_SECTION );
        code.append( agentShapesMethodDecl );
        String prefix = dbchand.getEngineConstant();

        if ( dbchand == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
        {
          for ( AbstractShape world : shapes )
          {
            if ( world instanceof GISMap )
            {
              final SearchParameters parameters = ( ( GISMap )world ).getSearchParameters();
              _elementCodeEmitter.appendShapeCreation( element, genCtx, world, CodegenUtil.shapeFieldName( world ), false, initCalls.contains( world ), "0" );
              // Search bounds are locked right after the map is created, using bottom latitude,
              // left longitude, top latitude and right longitude in that order.
              if ( parameters.isLockSearchBounds() )
              {
                code.append( agentSearchBoundsStart );
                code.append( world.getName() );
                code.append( ".setSearchBounds( " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
                code.append( ", " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
                code.append( ", " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
                code.append( ", " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
                code.append( " );" );
              }
            }
          }

          for ( MarkupGroup group : groups )
          {
            boolean notEmpty = false;

            for ( AbstractAnimationLayerElement layerElement : group.getItems() )
            {
              notEmpty = true;

              // GIS networks are constructed with their parent's name as owner and without the
              // this, public and z arguments used for the other layer elements.
              if ( layerElement instanceof GISNetwork )
              {
                code.append( agentGisNetworkStart );
                code.append( layerElement.getName() );
                code.append( " = new " );
                code.append( layerElement.getEngineShapeClassName() );
                code.append( "(" );
                code.append( layerElement.getParent().getName() );
                code.append( ", \"" );
                code.append( layerElement.getName() );
                code.append( "\", " );
                code.append( layerElement.isShowAtRuntime() );
                code.append( ");" );
                continue;
              }
              if ( layerElement instanceof RoadNetwork )
              {
                RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
                code.append( agentRoadNetworkStart );
                code.append( layerElement.getName() );
                code.append( " = new " );
                code.append( layerElement.getEngineShapeClassName() );
                code.append( "(this, \"" );
                code.append( layerElement.getName() );
                code.append( "\", " );
                code.append( CodegenUtil.layerOwnerCode( layerElement ) );
                code.append( ", " );
                code.append( layerElement.isPublicFlag() );
                code.append( ", " );
                code.append( layerElement.isShowAtRuntime() );
                code.append( ", " );
                code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
                code.append( ", " );
                code.append( CodegenUtil.numberCode( roadNetwork.getLaneWidth() ) );
                code.append( ", " );
                code.append( CodegenUtil.roadColorCode( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                              roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
                code.append( ", " );
                code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                             roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
                code.append( ", " );
                code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
                code.append( ", " );
                code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Directions Delimiting Line Style",
                                             roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
                code.append( ", " );
                code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
                code.append( ", " );
                code.append( roadNetwork.isSignalStateAnimationVisible() );
                code.append( ");" );
                continue;
              }
              // Only levels, networks and conveyor networks carry a height, and all other layer
              // elements are placed at z 0.
              double z = 0;

              if (layerElement instanceof Level)
                z = ((Level)layerElement).getZ();
              else if (layerElement instanceof Network)
                z = ((Network)layerElement).getZ();
              else if (layerElement instanceof ConveyorNetwork)
                z = ((ConveyorNetwork)layerElement).getZ();

              code.append( agentLayerElementStart );
              code.append( layerElement.getName() );
              code.append( " = new " );
              code.append( layerElement.getEngineShapeClassName() );
              code.append( "(this, \"" );
              code.append( layerElement.getName() );
              code.append( "\", " );
              code.append( CodegenUtil.layerOwnerCode( layerElement ) );
              code.append( ", " );
              code.append( z );
              code.append( ", " );
              code.append( layerElement.isPublicFlag() );
              code.append( ", " );
              code.append( layerElement.isShowAtRuntime() );
              code.append( ");  \t\t\t" );
            }

            if ( notEmpty )
            {
              code.append( agentMarkupArrayStart );
              code.append( group.getPrefix() );
              code.append( "_xjal = " );
              CodegenUtil.appendMarkupArray( code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems() );
              code.append( ";" );
            }
          }
        }

        // Calls every split method generated for this point, from 0 up to the counter value, in
        // order.
        int methodCount = methods.get( dbchand ).value;
        for (int i = 0; i < methodCount; i++)
        {
          code.append( agentInjectionCall );
          code.append( prefix );
          code.append( i );
          code.append( "_xjal();" );
        }

        if ( dbchand == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
        {
          Iterator<MarkupGroup> groupIterator = groups.iterator();
          while ( groupIterator.hasNext() )
          {
            for ( AbstractAnimationLayerElement layerElement : groupIterator.next().getItems() )
            {
              code.append( agentLayerInitCall );
              code.append( layerElement.getName() );
              code.append( "_xjal();" );
            }
          }

          for (Level level : levels)
          {
            code.append( agentLevelInitCall );
            code.append( level.getName() );
            code.append( ".initialize();" );
          }

          CollectionUtils
                  .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                  .forEach(network -> {
                    code.append( agentGisNetworkInitCall );
                    code.append( network.getName() );
                    code.append( ".initialize();" );
                  });

          if (map != null)
          {
            for (GISMultiRegion multiRegion: map.getGISMultiRegions())
            {
              code.append( agentGisRegionInit );
              code.append( multiRegion.getName() );
              code.append( " = _" );
              code.append( multiRegion.getName() );
              code.append( "_xjal();" );
            }
          }
        }

        if ( dbchand == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
        {
          boolean hasArguments;
          if ( superClass == null )
          {
            code.append( agentSceneStart );
            code.append( element.getName() );
            code.append( ".this, true, 0, 0, 0, 0 " );
            hasArguments = true;
          }
          else
          {
            code.append( agentSceneSuperStart );
            hasArguments = true;
          }

          for ( AbstractGraphicalElement o : CodegenUtil.getSceneElements( element ) )
          {
            if ( hasArguments )
              code.append( ", " );
            code.append( CodegenUtil.shapeFieldName( o ) );
            hasArguments = true;
          }

          // light
          if ( CodegenUtil.needsDefaultLight( element, animations ) )
          {
            if ( hasArguments )
              code.append( ", " );
            code.append( agentLightStart );
            code.append( agentLightFactory );
            code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
            code.append( "( null, false, true )" );
          }
          code.append( " );" );

          if ( element instanceof ActiveObjectClass ) {
            ActiveObjectClass aoc = ( ActiveObjectClass ) element;
            if ( aoc.getSceneBackgroundColor() != null )
            {
              code.append( agentSceneBackground );
              code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
              code.append( " );" );
            }
            if ( aoc.getSceneGridColor() != null )
            {
              code.append( agentSceneGrid );
              code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
              code.append( " );" );
            }

            Point cameraPos = null;
            for ( Control c : controls )
              if (c instanceof Window3D)
              {
                Window3D w3d = ( Window3D ) c;
                code.append( agentCameraStart );
                code.append( w3d.getName() );
                code.append( ".setCamera( " );
                if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
                {
                  code.append( w3d.getCamera().getName() );
                  code.append( ", " );
                  code.append( w3d.isFollowCamera() );
                } else
                {
                  if ( cameraPos == null )
                    cameraPos = CodegenUtil.defaultCameraPosition( aoc );
                  code.append( "new Camera3D( " );
                  code.append( cameraPos.x );
                  code.append( ", " );
                  code.append( cameraPos.y + 300 );
                  code.append( ", 300, " );
                  code.append( 0.7853981633974483 );
                  code.append( ", " );
                  code.append( -1.5707963267948966 );
                  code.append( " ), false" );
                }
                code.append( " );" );
              }
          }
        }

        code.append( agentShapesMethodEnd );
      }

      // cameras
      if ( cams > 0 )
      {
        // The cameras method lists every camera in animation order and returns their count.
        code.append( camerasMethodPrefix );
        code.append( camerasMethodComment );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( camerasMethodDecl );
        for (AbstractGraphicalElement obj: animations)
        {
          if (obj instanceof Camera3D)
          {
            code.append( cameraRegistration );
            code.append( ModelUtilities.prepareUserTextForCodegen( CodegenUtil.shapeFieldName( obj ) ) );
            code.append( "\", this." );
            code.append( CodegenUtil.shapeFieldName( obj ) );
            code.append( " );" );
          }
        }
        code.append( camerasMethodReturn );
        code.append( cams );
        code.append( camerasMethodEnd );
      }
    }

    // Methods that would otherwise come from a superclass are generated only when the element has
    // none.
    if ( superClass == null )
    {
      code.append( noSuperclassMethods );
    }
    code.append( afterShapesBlock );
    code.append( initMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( initMethodDecl );
    code.append( initTablesMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( initTablesMethodDecl );
    // The table-loading method is kept only if at least one table, schedule or distribution loads
    // from a database.
    _smt.beginSection();
    code.append( initTablesBodyStart );
    for ( TableFunction table : tableFunctions )
    {
      // Inline tables were fully initialised in their field declarations and are skipped here.
      if ( !table.isLoadFromDatabase() )
      {
        continue;
      }

      _smt.markWritten();
      code.append( tableLoadStart );
      code.append( table.getName() );
      code.append( tableLoadCheck );
      code.append( table.getName() );
      code.append( " = new TableElementDatabaseBuilder(this).setSqlQuery(" );
      // The values query is turned into internal SQL text when the code is generated.
      code.append( CodegenSqlGenerator.generateInternalQuery( table.getValuesQuery() ) );
      code.append( tableLoadMethod );
      code.append( table.getInterpolationMethod().getEngineConstant() );
      code.append( ", " );
      code.append( table.getApproximationOrder() );
      code.append( ", " );
      code.append( table.getOutOfRangeBehaviour().getEngineConstant() );
      code.append( tableLoadCustomValue );
      code.append( CommonCodegenUtils.prepareDoubleForCodegen(table.getOutOfRangeCustomValue()) );
      code.append( tableLoadEnd );
    }

    //schedule from db
    for ( Schedule schedule : ModelUtilities.filterIgnored( element.getSchedules() ) )
    {
      // Only database-loaded schedules are filled here, and ignored schedules are filtered out
      // first.
      if ( schedule.isLoadFromDatabase() )
      {
        _smt.markWritten();
        code.append( scheduleLoadStart );
        code.append( schedule.getName() );
        code.append( scheduleLoadQuery );
        code.append( CodegenSqlGenerator.generateInternalQuery( schedule.getIntervalsQuery() ) );
        code.append( scheduleLoadCheck );
        code.append( schedule.getName() );
        code.append( scheduleLoadValueType );
        code.append( schedule.getValueType().getEngineConstant() );
        code.append( scheduleLoadSundayArg );
        code.append( schedule.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday );
        code.append( scheduleLoadDaysArg );
        code.append( schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days );
        code.append( scheduleLoadRepeatArg );
        code.append( schedule.getRepeatTime() );
        code.append( scheduleLoadIntervalsArg );
        // The flag is true for every representation mode except exact times.
        code.append( schedule.getRepresentationMode() != RepresentationModeEnum.exactTimes );
        code.append( scheduleLoadTimeUnitsArg );
        code.append( schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits );
        code.append( scheduleLoadIntervalArg );
        code.append( schedule.getTimeUnitsInterval().getMilliseconds() );
        code.append( scheduleLoadEnd );
      }
    }

    //custom distributions from db
    for ( CustomDistribution distr : customDistributions )
    {
      if ( distr.isLoadFromDatabase() )
      {
        _smt.markWritten();
        code.append( distributionLoadStart );
        code.append( distr.getName() );
        code.append( " == null) {" );
        // Non-static distributions are given this as owner. Static ones get no owner.
        String modifier = distr.isStaticModificator()?"":".setOwner(this)";

        if ( distr.getType() == CustomDistributionTypeEnum.OPTIONS )
        {
          code.append( optionsDistributionLoad );
          code.append( distr.getName() );
          code.append( " = new TableElementDatabaseBuilder(this).setSqlQuery(" );
          code.append( CodegenSqlGenerator.generateInternalQuery( distr ) );
          code.append( ")" );
          code.append( modifier );
          code.append( ".buildCustomDistributionOfOptions(" );
          code.append( distr.getOptionsList() != null ? distr.getOptionsList().getName() : "OPTION_LIST_NOT_DEFINED" );
          code.append( ".class);" );
        }
        else
        {
          code.append( distributionLoad );
          code.append( distr.getName() );
          code.append( " = new TableElementDatabaseBuilder(this).setSqlQuery(" );
          code.append( CodegenSqlGenerator.generateInternalQuery( distr ) );
          code.append( ")" );
          code.append( modifier );
          code.append( distributionLoadType );
          // The definition type is passed by its enum constant name.
          code.append( distr.getDefinitionType().name() );
          code.append( "\", " );
          code.append( distr.getInterpolationMethod().getEngineConstant() );
          code.append( distributionLoadEnd );
        }
        code.append( distributionLoadBlockEnd );
      }
    }

    code.append( initTablesMethodEnd );
    _smt.endSection();
    code.append( frameSizeStart );
    // Frame width and height are rounded to whole pixels.
    code.append( Math.round( model.getFrame().getWidth() ));
    code.append( frameSizeMiddle );
    code.append( Math.round( model.getFrame().getHeight() ));
    code.append( frameSizeEnd );

    // destroy
    code.append( destroyMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( destroyMethodDecl );
    // The destroy section is kept only if some database, text file, saved Excel file or
    // destroyable element produces a call.
    _smt.beginSection();
    code.append( destroySectionStart );
    code.append( CodegenConstants.DESTROY_SECTION );
    for ( Database database : experiment.getDatabases() )
    {
      if ( database.isExcludeFromBuild() )
        continue;
      _smt.markWritten();
      code.append( databaseDestroyCall );
      code.append( database.getName() );
      code.append( ".destroy();" );
    }
    for ( TextFile file : experiment.getTextFiles() )
    {
      if ( file.isExcludeFromBuild() )
        continue;
      _smt.markWritten();
      code.append( textFileCloseCall );
      code.append( file.getName() );
      code.append( ".close();" );
    }
    for ( ExcelFile file : experiment.getExcelFiles() )
    {
      // Only Excel files marked to be saved on dispose are written on destroy.
      if ( !file.isExcludeFromBuild() && file.isSaveOnDispose() )
      {
        _smt.markWritten();
        code.append( excelFileWriteCall );
        code.append( file.getName() );
        code.append( ".writeFile();" );
      }
    }
    for ( AbstractGraphicalElement obj : animations )
    {
      if ( obj instanceof IEngineDestroyableClass )
      {
        _smt.markWritten();
        code.append( engineDestroyCall );
        code.append( obj.getName() );
        code.append( "." );
        code.append( ( ( IEngineDestroyableClass ) obj ).getEngineDestroyMethodName() );
        code.append( "();" );
      }
    }
    _smt.endSection();

    if ( !dataElements.isEmpty() )
    {
      code.append( dataUpdatersDestroyStart );
      code.append( CodegenConstants.ANALYSIS_DATA_ELEMENTS );
    }
    // Matches the autocreate condition used for the dataset fields, so that each created dataset
    // has its updater destroyed.
    if ( ( element instanceof ActiveObjectClass ) && ( ( ActiveObjectClass ) element ).isAutocreate() )
    {
      for ( DynamicVariable dv : ( ( ActiveObjectClass ) element ).getDynamicVariables() )
      {
        if ( dv.isExcludeFromBuild() )
          continue;

        if ( dv.isArray() )
        {
          CodegenUtil.arraySize( dv );
          code.append( dataSetArrayDestroyStart );
          code.append( dv.getName() );
          code.append( dataSetArrayDestroyEnd );
          continue;
        }
        code.append( dataSetDestroyCall );
        code.append( dv.getName() );
        code.append( ".destroyUpdater_xjal();" );
      }
    }
    Iterator<IDatasetExpressions> destroyIterator = new TypeFilterIterator<>( charts, IDatasetExpressions.class );
    while ( destroyIterator.hasNext() )
    {
      for ( ColoredExpression exp : destroyIterator.next().getDatasetExpressions() )
      {
        if ( !exp.isExpression2() )
          continue;
        code.append( expressionDataSetDestroyCall );
        code.append( CodegenUtil.datasetName( exp ) );
        code.append( ".destroyUpdater_xjal();" );
      }
    }
    for ( AbstractDataElement dae : dataElements )
    {
      code.append( dataElementDestroyCall );
      code.append( dae.getName() );
      code.append( ".destroyUpdater_xjal();" );
    }
    // Logging covers data elements first, then charts, and only those with logging enabled.
    for ( Iterator loggingIterator = new JointCollection( new Collection[] { dataElements, charts } ).iterator(); loggingIterator.hasNext(); )
    {
      IDataUpdatingElement de = ( IDataUpdatingElement ) loggingIterator.next();
      if ( !de.isLogging() )
        continue;
      // Statistics, histograms and datasets are logged under their own name. Other logging
      // elements log each of their expression datasets instead.
      if ( !( de instanceof Statistics ) && !( de instanceof HistogramData ) && !( de instanceof DataSet ) )
      {
        if ( de instanceof IDatasetExpressions )
        {
          IDatasetExpressions expressions = ( IDatasetExpressions ) de;
          // Numbering counts only expressions that have a dataset and starts at 1. A chart "c"
          // with titles "" and "Load" is logged as "c : Value_1" and "c : Load".
          int index = 1;
          for ( ColoredExpression exp : expressions.getDatasetExpressions() )
          {
            if ( !exp.isExpression2() )
              continue;
            String title = exp.getTitle();
            if ( title.trim().isEmpty() )
            {
              title = "Value_" + index;
            }
            code.append( expressionLoggingCall );
            code.append( CodegenUtil.datasetName( exp ) );
            code.append( ", \"" );
            code.append( de.getName() );
            code.append( " : " );
            code.append( ModelUtilities.prepareUserTextForCodegen( title ) );
            code.append( "\" );" );
            index++;
          }
        }
        continue;
      }
      code.append( dataElementLoggingCall );
      code.append( de.getName() );
      code.append( ", \"" );
      code.append( de.getName() );
      code.append( "\" );" );
    }
    code.append( destroyMethodEnd );

    if ( experiment.getAdditionalCode() != null )
    {
      code.append( additionalCodeStart );
      code.append( CodegenConstants.ADDITIONAL_CODE );
      _smt.beginMarker( experiment, "Additional Code" );
      code.append( additionalCodePrefix );
      code.append( experiment.getAdditionalCode() );
      code.append( " " );
      _smt.endMarker();
      code.append( additionalCodeSuffix );
      code.append( CodegenConstants.ADDITIONAL_CODE_END );
      code.append( additionalCodeEnd );
    }

    // main method
    if ( ( ( flags & 4L ) == 4L || ( flags & 8L ) == 8L ) && ( flags & 1L ) == 0L )
    {
      // The main method is generated when either flag bit 4 or bit 8 is set and bit 1 is clear.
      code.append( mainMethodPrefix );
      code.append( mainMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( mainMethodDecl );
      code.append( experiment.getName() );
      code.append( ".class );" );
      code.append( mainExperimentStart );
      code.append( experiment.getName() );
      code.append( " ex = new " );
      code.append( experiment.getName() );
      code.append( mainExperimentEnd );
      code.append( mainMethodEnd );
    }

    // User injection for the experiment class is placed at class level, at indentation level 1.
    _smt.appendInjection( experiment, 1, true, false );

    // The snapshot method depends only on bits 4 and 8. Bit 1 has no effect here.
    if ( ( flags & 4L ) == 4L || ( flags & 8L ) == 8L )
    {
      _smt.beginSection();
      code.append( snapshotMethodPrefix );
      code.append( snapshotMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( snapshotMethodDecl );
      for ( CollectionVariable col : collectionVariables )
      {
        // Collections excluded from snapshots are replaced by fresh empty instances of their class
        // when a snapshot is restored. The method body is dropped if no collection needs this.
        if ( !col.isSaveInSnapshot() )
        {
          _smt.markWritten();
          code.append( collectionReinitStart );
          code.append( col.getName() );
          code.append( " = new " );
          code.append( col.getCollectionClass() );
          CodegenUtil.appendCollectionGenerics( code, col );
          code.append( "();" );
        }
      }
      code.append( snapshotMethodEnd );
      _smt.endSection();
    }

    // random number generator
    code.append( randomSectionStart );
    code.append( randomSectionComment );
    code.append( randomMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( randomMethodDecl );
    // These ordinals depend on the declaration order of the random-generation enum. 0 is the
    // default seed, 1 a fixed seed value and 2 user generator code.
    switch ( experiment.getRandomNumberGenerationType().ordinal() )
    {
      case 0:
        code.append( randomDefaultSeed );
        break;
      case 1:
        code.append( randomFixedSeed );
        code.append( experiment.getSeedValue() );
        code.append( " );" );
        break;
      case 2:
        code.append( randomCustomStart );
        _smt.beginMarker( experiment, "Custom Generator Code" );
        code.append( randomCustomPrefix );
        code.append( experiment.getCustomGeneratorCode() );
        code.append( " " );
        _smt.endMarker();
        code.append( randomCustomEnd );
        break;
      // An unknown generation type stops generation instead of producing a class without a random
      // setup.
      default:
        throw new IllegalStateException( String.valueOf( experiment.getRandomNumberGenerationType() ) );
    }

    // root creation
    code.append( randomMethodEnd );
    code.append( createRootMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( createRootMethodDecl );
    code.append( rootClassName );
    code.append( " createRoot( Engine engine ) {" );
    // Without an agent class the generated createRoot throws a message at run time instead of
    // returning a root.
    if ( experiment.getActiveObjectClass() != null )
    {
      code.append( createRootCommentPrefix );
      code.append( CodegenConstants.ROOT_CREATION );
      code.append( createRootReturn );
      code.append( rootClassName );
      code.append( "( engine, null, null )" );
      // The anonymous subclass body is kept only when at least one method parameter is overridden.
      _smt.beginSection();
      code.append( " {" );
      for ( ParamValue value : experiment.getParamValues() )
      {
        // Only non-excluded method parameters with a non-empty value are overridden. Each override
        // delegates to root_<name>_xjal, generated further down.
        if ( !value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod( value.getParameter() )
                && !ModelUtilities.isEmpty( value.getValue() ) )
        {
          Parameter parameter = value.getParameter();
          _smt.markWritten();
          code.append( rootParameterMethodStart );
          code.append( genCtx.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), experiment ) );
          code.append( " " );
          code.append( parameter.getName() );
          code.append( "( " );
          _elementCodeEmitter.appendTypedArguments( parameter.getArguments(), false, false, experiment, genCtx );
          code.append( rootParameterMethodBody );
          // Action parameters return nothing, so return is omitted.
          if ( !ModelUtilities.isAction( parameter ) )
          {
            code.append( "return " );
          }
          code.append( "root_" );
          code.append( parameter.getName() );
          code.append( "_xjal( true" );
          _elementCodeEmitter.appendArgumentNames( parameter.getArguments(), true, false );
          code.append( rootParameterMethodEnd );
        }
      }
      // User injection for the agent class goes inside the anonymous root subclass.
      _smt.appendInjection( experiment.getActiveObjectClass(), 3, true, false );
      code.append( rootAnonClassEnd );
      _smt.endSection();
      code.append( ";" );
    }
    else
    {
      code.append( noRootClassThrow );
      code.append( CodegenConstants.NO_TOP_LEVEL_AGENT );
      code.append( "\");" );
    }
    code.append( createRootMethodEnd );

    // root parameters setup
    code.append( setupRootMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( setupRootMethodDecl );
    code.append( rootClassName );
    code.append( " " );
    code.append( "self" );
    code.append( setupRootMethodStart );
    code.append( rootClassName );
    code.append( " root = " );
    code.append( "self" );
    // The local alias root lets parameter value code written against root still compile.
    code.append( "; // for compatibility" );
    List<ParamValue> paramValues = experiment.getParamValues();
    for ( int i = 0; i < paramValues.size(); i++ )
    {
      ParamValue value = paramValues.get( i );
      Parameter parameter = value.getParameter();
      // Method parameters are handled by the root subclass and skipped here. Each remaining
      // parameter is set through a typed local variable.
      if ( !parameter.isExcludeFromBuild() && !ModelUtilities.isMethod( parameter ) )
      {
        String localName = parameter.getName() + "_xjal";
        code.append( parameterLocalStart );
        code.append( genCtx.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), experiment ) );
        code.append( " " );
        code.append( localName );
        code.append( ";" );
        if ( CodegenUtil.hasValueCode( value ) )
        {
          // The label uses the parameter's position in the full value list, including skipped
          // entries, so it stays tied to the list position.
          _elementCodeEmitter.appendParameterValue( experiment, "Parameter Value " + i,
                  experiment.getActiveObjectClass(), value.getParameter(), value.getValue(), localName, 4, genCtx );
        }
        else
        {
          // Without value code the parameter takes its default value from the root.
          code.append( parameterDefaultStart );
          code.append( localName );
          code.append( " = " );
          code.append( "self" );
          code.append( "._" );
          code.append( value.getParameter().getName() );
          code.append( "_DefaultValue_xjal();" );
        }
        // The setter is tried first. If it fails, the generated catch assigns the field directly.
        code.append( parameterSetterTry );
        code.append( parameterSetterStart );
        code.append( "self" );
        code.append( ".set_" );
        code.append( parameter.getName() );
        code.append( "( " );
        code.append( localName );
        code.append( parameterSetterCatch );
        code.append( parameterFieldStart );
        code.append( "self" );
        code.append( "." );
        code.append( parameter.getName() );
        code.append( " = " );
        code.append( localName );
        code.append( parameterSetterEnd );
      }
    }
    code.append( setupRootMethodEnd );

    // The before-run method exists only when the experiment has before-simulation-run code.
    if ( experiment.getBeforeSimulationRunCode() != null )
    {
      code.append( beforeRunMethodPrefix );
      code.append( beforeRunMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( beforeRunMethodDecl );
      code.append( rootClassName );
      code.append( beforeRunMethodArgs );
      code.append( CodegenConstants.BEFORE_SIMULATION_RUN );
      code.append( beforeRunCommentSuffix );
      _smt.beginMarker( experiment, "Before Simulation Run code" );
      code.append( beforeRunCodePrefix );
      code.append( experiment.getBeforeSimulationRunCode() );
      code.append( " " );
      _smt.endMarker();
      code.append( beforeRunMethodEnd );
    }

    for ( int i = 0; i < paramValues.size(); i++ )
    {
      ParamValue value = paramValues.get( i );
      // These root_ functions exist only for method parameters with value code. The anonymous root
      // subclass above must call them under a compatible condition.
      if ( !value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod( value.getParameter() )
              && CodegenUtil.hasValueCode( value ) )
      {
        Parameter parameter = value.getParameter();
        code.append( rootParameterFunctionPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( rootParameterFunctionDecl );
        code.append( genCtx.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), experiment ) );
        code.append( " root_" );
        code.append( parameter.getName() );
        code.append( "_xjal( final " );
        code.append( rootClassName );
        code.append( " " );
        code.append( "self" );
        _elementCodeEmitter.appendTypedArguments( parameter.getArguments(), true, false, experiment, genCtx );
        code.append( " ) {" );
        _elementCodeEmitter.appendParameterValue( experiment, "Parameter Value " + i,
                experiment.getActiveObjectClass(), parameter, value.getValue(), null, 2, genCtx );
        code.append( rootParameterFunctionEnd );
      }
    }

    // engine setup
    code.append( engineSetupCommentPrefix );
    code.append( CodegenConstants.ENGINE_SETUP );
    code.append( engineSetupCommentSuffix );
    code.append( engineSetupMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( engineSetupMethodDecl );
    code.append( absoluteAccuracyStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getAbsoluteAccuracy() ) );
    code.append( relativeAccuracyStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getRelativeAccuracy() ) );
    code.append( timeAccuracyStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getTimeAccuracy() ) );
    code.append( fixedTimeStepStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getFixedTimeStep() ) );
    code.append( diffEquationsMethodStart );
    code.append( model.getDiffEquationsNumericalMethod().getEngineConstant() );
    code.append( algebraicEquationsMethodStart );
    code.append( model.getAlgebraicEquationsNumericalMethod().getEngineConstant() );
    code.append( mixedEquationsMethodStart );
    code.append( model.getMixedEquationsNumericalMethod().getEngineConstant() );
    code.append( " );" );
    // OR-ing with 0x7ffff gives 524287 (0x7ffff) only when no bit above the low 19 bits of flags
    // is set. Any larger or negative flags value makes generation stop here.
    if ( ( flags | 0x7ffffL ) != 524287L )
    {
      throw new IllegalStateException();
    }
    code.append( engineCheckStart );
    // The check above keeps flags within 19 bits, so this cast to int loses nothing before the
    // XOR.
    code.append( 0x68435 ^ (int) flags );
    code.append( simultaneousEventsStart );
    // Simultaneous events are always ordered LIFO in this experiment kind.
    code.append( SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant() );
    code.append( initialTimeStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( modelTimeProp.getInitialTime() ) );
    code.append( timeUnitStart );
    code.append( model.getModelTimeUnit().getEngineConstant() );
    code.append( startDateStart );
    code.append( CommonCodegenUtils.getToDateCode( modelTimeProp.getInitialDate() ) );
    code.append( " );" );
    // Only the date and time stop options write a stop call, and any other option leaves the
    // engine without an explicit stop.
    if ( modelTimeProp.getStopOption() == StopOptionsEnum.STOP_AT_DATE )
    {
      code.append( stopDateStart );
      code.append( CommonCodegenUtils.getToDateCode( modelTimeProp.getFinalDate() ) );
      code.append( " );" );
    }
    else if ( modelTimeProp.getStopOption() == StopOptionsEnum.STOP_AT_TIME )
    {
      code.append( stopTimeStart );
      code.append( CommonCodegenUtils.prepareDoubleForCodegen( modelTimeProp.getFinalTime() ) );
      code.append( " );" );
    }

    // presentation setup
    code.append( presentationCommentPrefix );
    code.append( CodegenConstants.PRESENTATION_SETUP );
    code.append( presentationCommentSuffix );
    code.append( presentationMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( presentationMethodDecl );
    code.append( presentationTitleStart );
    code.append( ModelUtilities.prepareUserTextForCodegen( presProp.getTitle() ) );
    code.append( presentationTitleEnd );

    // The presentation section uses the before-parameters point, so GIS maps and layers are
    // created here, ahead of the injection method calls.
    CodeInjectionPointEnum presentationPoint = CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
    code.append( presentationShapesStart );
    code.append( CodegenConstants.BEFORE_PARAMETERS_SECTION );
    String presentationPrefix = presentationPoint.getEngineConstant();

    if ( presentationPoint == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
    {
      for ( AbstractShape world : shapes )
      {
        if ( world instanceof GISMap )
        {
          final SearchParameters parameters = ( ( GISMap )world ).getSearchParameters();
          _elementCodeEmitter.appendShapeCreation( element, genCtx, world, CodegenUtil.shapeFieldName( world ), false, initCalls.contains( world ), "0" );
          if ( parameters.isLockSearchBounds() )
          {
            code.append( presentationSearchBoundsStart );
            code.append( world.getName() );
            code.append( ".setSearchBounds( " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
            code.append( " );" );
          }
        }
      }

      for ( MarkupGroup group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : group.getItems() )
        {
          notEmpty = true;

          if ( layerElement instanceof GISNetwork )
          {
            code.append( presentationGisNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(" );
            code.append( layerElement.getParent().getName() );
            code.append( ", \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ");" );
            continue;
          }
          if ( layerElement instanceof RoadNetwork )
          {
            RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
            code.append( presentationRoadNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(this, \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( CodegenUtil.layerOwnerCode( layerElement ) );
            code.append( ", " );
            code.append( layerElement.isPublicFlag() );
            code.append( ", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ", " );
            code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
            code.append( ", " );
            code.append( CodegenUtil.numberCode( roadNetwork.getLaneWidth() ) );
            code.append( ", " );
            code.append( CodegenUtil.roadColorCode( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                          roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
            code.append( ", " );
            code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                         roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Directions Delimiting Line Style",
                                         roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( roadNetwork.isSignalStateAnimationVisible() );
            code.append( ");" );
            continue;
          }
          double z = 0;

          if (layerElement instanceof Level)
            z = ((Level)layerElement).getZ();
          else if (layerElement instanceof Network)
            z = ((Network)layerElement).getZ();
          else if (layerElement instanceof ConveyorNetwork)
            z = ((ConveyorNetwork)layerElement).getZ();

          code.append( presentationLayerElementStart );
          code.append( layerElement.getName() );
          code.append( " = new " );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( "(this, \"" );
          code.append( layerElement.getName() );
          code.append( "\", " );
          code.append( CodegenUtil.layerOwnerCode( layerElement ) );
          code.append( ", " );
          code.append( z );
          code.append( ", " );
          code.append( layerElement.isPublicFlag() );
          code.append( ", " );
          code.append( layerElement.isShowAtRuntime() );
          code.append( ");  \t\t\t" );
        }

        if ( notEmpty )
        {
          code.append( presentationMarkupArrayStart );
          code.append( group.getPrefix() );
          code.append( "_xjal = " );
          CodegenUtil.appendMarkupArray( code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems() );
          code.append( ";" );
        }
      }
    }

    // Calls every split before-parameters method in index order.
    int presentationMethodCount = methods.get( presentationPoint ).value;
    for ( int i = 0; i < presentationMethodCount; i++ )
    {
      code.append( presentationInjectionCall );
      code.append( presentationPrefix );
      code.append( i );
      code.append( "_xjal();" );
    }

    if ( presentationPoint == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      Iterator<MarkupGroup> groupIterator = groups.iterator();
      while ( groupIterator.hasNext() )
      {
        for ( AbstractAnimationLayerElement layerElement : groupIterator.next().getItems() )
        {
          code.append( presentationLayerInitCall );
          code.append( layerElement.getName() );
          code.append( "_xjal();" );
        }
      }

      for (Level level : levels)
      {
        code.append( presentationLevelInitCall );
        code.append( level.getName() );
        code.append( ".initialize();" );
      }

      CollectionUtils
              .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(network -> {
                code.append( presentationGisNetworkInitCall );
                code.append( network.getName() );
                code.append( ".initialize();" );
              });

      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          code.append( presentationGisRegionInit );
          code.append( multiRegion.getName() );
          code.append( " = _" );
          code.append( multiRegion.getName() );
          code.append( "_xjal();" );
        }
      }
    }

    if ( presentationPoint == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      boolean hasArguments;
      if ( superClass == null )
      {
        code.append( presentationSceneStart );
        code.append( element.getName() );
        code.append( ".this, true, 0, 0, 0, 0 " );
        hasArguments = true;
      }
      else
      {
        code.append( presentationSceneSuperStart );
        hasArguments = true;
      }

      for ( AbstractGraphicalElement o : CodegenUtil.getSceneElements( element ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( CodegenUtil.shapeFieldName( o ) );
        hasArguments = true;
      }

      if ( CodegenUtil.needsDefaultLight( element, animations ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( presentationLightStart );
        code.append( presentationLightFactory );
        code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
        code.append( "( null, false, true )" );
      }
      code.append( " );" );

      if ( element instanceof ActiveObjectClass ) {
        ActiveObjectClass aoc = ( ActiveObjectClass ) element;
        if ( aoc.getSceneBackgroundColor() != null )
        {
          code.append( presentationSceneBackground );
          code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
          code.append( " );" );
        }
        if ( aoc.getSceneGridColor() != null )
        {
          code.append( presentationSceneGrid );
          code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
          code.append( " );" );
        }

        Point cameraPos = null;
        for ( Control c : controls )
          if (c instanceof Window3D)
          {
            Window3D w3d = ( Window3D ) c;
            code.append( presentationCameraStart );
            code.append( w3d.getName() );
            code.append( ".setCamera( " );
            if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
            {
              code.append( w3d.getCamera().getName() );
              code.append( ", " );
              code.append( w3d.isFollowCamera() );
            } else
            {
              if ( cameraPos == null )
                cameraPos = CodegenUtil.defaultCameraPosition( aoc );
              code.append( "new Camera3D( " );
              code.append( cameraPos.x );
              code.append( ", " );
              code.append( cameraPos.y + 300 );
              code.append( ", 300, " );
              code.append( 0.7853981633974483 );
              code.append( ", " );
              code.append( -1.5707963267948966 );
              code.append( " ), false" );
            }
            code.append( " );" );
          }
      }
    }

    // startup connections
    _smt.beginSection();
    // The startup section is dropped when no database connects and no Excel file loads on startup.
    code.append( startupSectionStart );
    for ( Database database : experiment.getDatabases() )
    {
      if ( !database.isExcludeFromBuild() && database.isConnectOnStartup() )
      {
        _smt.markWritten();
        code.append( databaseConnectCommentStart );
        code.append( String.format( CodegenConstants.DATABASE_CONNECT, database.getName() ) );
        code.append( databaseConnectCall );
        code.append( database.getName() );
        code.append( ".getConnection();" );
      }
    }
    for ( ExcelFile file : experiment.getExcelFiles() )
    {
      if ( !file.isExcludeFromBuild() && file.isLoadOnStartup() )
      {
        _smt.markWritten();
        code.append( excelFileReadCall );
        code.append( file.getName() );
        code.append( ".readFile();" );
      }
    }
    code.append( startupSectionEnd );
    _smt.endSection();
    code.append( queriesExecuteStart );
    // Queries are executed and mapped on startup only if they are mapping queries, not excluded,
    // and flagged to run on startup.
    for ( Query query : experiment.getQueries() )
    {
      if ( !query.isExcludeFromBuild() && query.isMapping() && query.isExecuteOnStartup() )
      {
        code.append( queryExecuteCall );
        code.append( query.getName() );
        code.append( ".executeAndMap();" );
      }
    }

    // The create section uses the after-parameters point. Its split methods are called, then layer
    // elements, levels, GIS networks and regions are initialised, and the scene is set up.
    CodeInjectionPointEnum createPoint = CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD;
    code.append( createShapesStart );
    code.append( CodegenConstants.CODE_INJECTION_SECTION );
    String createPrefix = createPoint.getEngineConstant();

    if ( createPoint == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
    {
      for ( AbstractShape world : shapes )
      {
        if ( world instanceof GISMap )
        {
          final SearchParameters parameters = ( ( GISMap )world ).getSearchParameters();
          _elementCodeEmitter.appendShapeCreation( element, genCtx, world, CodegenUtil.shapeFieldName( world ), false, initCalls.contains( world ), "0" );
          if ( parameters.isLockSearchBounds() )
          {
            code.append( createSearchBoundsStart );
            code.append( world.getName() );
            code.append( ".setSearchBounds( " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
            code.append( " );" );
          }
        }
      }

      for ( MarkupGroup group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : group.getItems() )
        {
          notEmpty = true;

          if ( layerElement instanceof GISNetwork )
          {
            code.append( createGisNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(" );
            code.append( layerElement.getParent().getName() );
            code.append( ", \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ");" );
            continue;
          }
          if ( layerElement instanceof RoadNetwork )
          {
            RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
            code.append( createRoadNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(this, \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( CodegenUtil.layerOwnerCode( layerElement ) );
            code.append( ", " );
            code.append( layerElement.isPublicFlag() );
            code.append( ", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ", " );
            code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
            code.append( ", " );
            code.append( CodegenUtil.numberCode( roadNetwork.getLaneWidth() ) );
            code.append( ", " );
            code.append( CodegenUtil.roadColorCode( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                          roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
            code.append( ", " );
            code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                         roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Directions Delimiting Line Style",
                                         roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( roadNetwork.isSignalStateAnimationVisible() );
            code.append( ");" );
            continue;
          }
          double z = 0;

          if (layerElement instanceof Level)
            z = ((Level)layerElement).getZ();
          else if (layerElement instanceof Network)
            z = ((Network)layerElement).getZ();
          else if (layerElement instanceof ConveyorNetwork)
            z = ((ConveyorNetwork)layerElement).getZ();

          code.append( createLayerElementStart );
          code.append( layerElement.getName() );
          code.append( " = new " );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( "(this, \"" );
          code.append( layerElement.getName() );
          code.append( "\", " );
          code.append( CodegenUtil.layerOwnerCode( layerElement ) );
          code.append( ", " );
          code.append( z );
          code.append( ", " );
          code.append( layerElement.isPublicFlag() );
          code.append( ", " );
          code.append( layerElement.isShowAtRuntime() );
          code.append( ");  \t\t\t" );
        }

        if ( notEmpty )
        {
          code.append( createMarkupArrayStart );
          code.append( group.getPrefix() );
          code.append( "_xjal = " );
          CodegenUtil.appendMarkupArray( code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems() );
          code.append( ";" );
        }
      }
    }

    // Calls every split after-parameters method in index order.
    int createMethodCount = methods.get( createPoint ).value;
    for ( int i = 0; i < createMethodCount; i++ )
    {
      code.append( createInjectionCall );
      code.append( createPrefix );
      code.append( i );
      code.append( "_xjal();" );
    }

    if ( createPoint == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      Iterator<MarkupGroup> groupIterator = groups.iterator();
      while ( groupIterator.hasNext() )
      {
        for ( AbstractAnimationLayerElement layerElement : groupIterator.next().getItems() )
        {
          code.append( createLayerInitCall );
          code.append( layerElement.getName() );
          code.append( "_xjal();" );
        }
      }

      for (Level level : levels)
      {
        code.append( createLevelInitCall );
        code.append( level.getName() );
        code.append( ".initialize();" );
      }

      CollectionUtils
              .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(network -> {
                code.append( createGisNetworkInitCall );
                code.append( network.getName() );
                code.append( ".initialize();" );
              });

      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          code.append( createGisRegionInit );
          code.append( multiRegion.getName() );
          code.append( " = _" );
          code.append( multiRegion.getName() );
          code.append( "_xjal();" );
        }
      }
    }

    if ( createPoint == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      boolean hasArguments;
      if ( superClass == null )
      {
        code.append( createSceneStart );
        code.append( element.getName() );
        code.append( ".this, true, 0, 0, 0, 0 " );
        hasArguments = true;
      }
      else
      {
        code.append( createSceneSuperStart );
        hasArguments = true;
      }

      for ( AbstractGraphicalElement o : CodegenUtil.getSceneElements( element ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( CodegenUtil.shapeFieldName( o ) );
        hasArguments = true;
      }

      if ( CodegenUtil.needsDefaultLight( element, animations ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( createLightStart );
        code.append( createLightFactory );
        code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
        code.append( "( null, false, true )" );
      }
      code.append( " );" );

      if ( element instanceof ActiveObjectClass ) {
        ActiveObjectClass aoc = ( ActiveObjectClass ) element;
        if ( aoc.getSceneBackgroundColor() != null )
        {
          code.append( createSceneBackground );
          code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
          code.append( " );" );
        }
        if ( aoc.getSceneGridColor() != null )
        {
          code.append( createSceneGrid );
          code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
          code.append( " );" );
        }

        Point cameraPos = null;
        for ( Control c : controls )
          if (c instanceof Window3D)
          {
            Window3D w3d = ( Window3D ) c;
            code.append( createCameraStart );
            code.append( w3d.getName() );
            code.append( ".setCamera( " );
            if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
            {
              code.append( w3d.getCamera().getName() );
              code.append( ", " );
              code.append( w3d.isFollowCamera() );
            } else
            {
              if ( cameraPos == null )
                cameraPos = CodegenUtil.defaultCameraPosition( aoc );
              code.append( "new Camera3D( " );
              code.append( cameraPos.x );
              code.append( ", " );
              code.append( cameraPos.y + 300 );
              code.append( ", 300, " );
              code.append( 0.7853981633974483 );
              code.append( ", " );
              code.append( -1.5707963267948966 );
              code.append( " ), false" );
            }
            code.append( " );" );
          }
      }
    }

    // This section uses the before-start point, so it only calls the split methods that bind
    // embedded presentations.
    CodeInjectionPointEnum beforeStartPoint = CodeInjectionPointEnum.BEFORE_START_AFTER_CREATE;
    code.append( beforeStartShapesStart );
    code.append( CodegenConstants.CODE_INJECTION_SECTION );
    String beforeStartPrefix = beforeStartPoint.getEngineConstant();

    if ( beforeStartPoint == CodeInjectionPointEnum.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
    {
      for ( AbstractShape world : shapes )
      {
        if ( world instanceof GISMap )
        {
          final SearchParameters parameters = ( ( GISMap )world ).getSearchParameters();
          _elementCodeEmitter.appendShapeCreation( element, genCtx, world, CodegenUtil.shapeFieldName( world ), false, initCalls.contains( world ), "0" );
          if ( parameters.isLockSearchBounds() )
          {
            code.append( beforeStartSearchBoundsStart );
            code.append( world.getName() );
            code.append( ".setSearchBounds( " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
            code.append( " );" );
          }
        }
      }

      for ( MarkupGroup group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : group.getItems() )
        {
          notEmpty = true;

          if ( layerElement instanceof GISNetwork )
          {
            code.append( beforeStartGisNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(" );
            code.append( layerElement.getParent().getName() );
            code.append( ", \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ");" );
            continue;
          }
          if ( layerElement instanceof RoadNetwork )
          {
            RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
            code.append( beforeStartRoadNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(this, \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( CodegenUtil.layerOwnerCode( layerElement ) );
            code.append( ", " );
            code.append( layerElement.isPublicFlag() );
            code.append( ", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ", " );
            code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
            code.append( ", " );
            code.append( CodegenUtil.numberCode( roadNetwork.getLaneWidth() ) );
            code.append( ", " );
            code.append( CodegenUtil.roadColorCode( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                          roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
            code.append( ", " );
            code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                         roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( CodegenUtil.roadLineColorCode( roadNetwork, "Directions Delimiting Line Style",
                                         roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( roadNetwork.isSignalStateAnimationVisible() );
            code.append( ");" );
            continue;
          }
          double z = 0;

          if (layerElement instanceof Level)
            z = ((Level)layerElement).getZ();
          else if (layerElement instanceof Network)
            z = ((Network)layerElement).getZ();
          else if (layerElement instanceof ConveyorNetwork)
            z = ((ConveyorNetwork)layerElement).getZ();

          code.append( beforeStartLayerElementStart );
          code.append( layerElement.getName() );
          code.append( " = new " );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( "(this, \"" );
          code.append( layerElement.getName() );
          code.append( "\", " );
          code.append( CodegenUtil.layerOwnerCode( layerElement ) );
          code.append( ", " );
          code.append( z );
          code.append( ", " );
          code.append( layerElement.isPublicFlag() );
          code.append( ", " );
          code.append( layerElement.isShowAtRuntime() );
          code.append( ");  \t\t\t" );
        }

        if ( notEmpty )
        {
          code.append( beforeStartMarkupArrayStart );
          code.append( group.getPrefix() );
          code.append( "_xjal = " );
          CodegenUtil.appendMarkupArray( code, group.getSuffix(), group.getPrefix(), superClass != null, group.getItems() );
          code.append( ";" );
        }
      }
    }

    int beforeStartMethodCount = methods.get( beforeStartPoint ).value;
    for ( int i = 0; i < beforeStartMethodCount; i++ )
    {
      code.append( beforeStartInjectionCall );
      code.append( beforeStartPrefix );
      code.append( i );
      code.append( "_xjal();" );
    }

    if ( beforeStartPoint == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      Iterator<MarkupGroup> groupIterator = groups.iterator();
      while ( groupIterator.hasNext() )
      {
        for ( AbstractAnimationLayerElement layerElement : groupIterator.next().getItems() )
        {
          code.append( beforeStartLayerInitCall );
          code.append( layerElement.getName() );
          code.append( "_xjal();" );
        }
      }

      for (Level level : levels)
      {
        code.append( beforeStartLevelInitCall );
        code.append( level.getName() );
        code.append( ".initialize();" );
      }

      CollectionUtils
              .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(network -> {
                code.append( beforeStartGisNetworkInitCall );
                code.append( network.getName() );
                code.append( ".initialize();" );
              });

      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          code.append( beforeStartGisRegionInit );
          code.append( multiRegion.getName() );
          code.append( " = _" );
          code.append( multiRegion.getName() );
          code.append( "_xjal();" );
        }
      }
    }

    if ( beforeStartPoint == CodeInjectionPointEnum.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      boolean hasArguments;
      if ( superClass == null )
      {
        code.append( beforeStartSceneStart );
        code.append( element.getName() );
        code.append( ".this, true, 0, 0, 0, 0 " );
        hasArguments = true;
      }
      else
      {
        code.append( beforeStartSceneSuperStart );
        hasArguments = true;
      }

      for ( AbstractGraphicalElement o : CodegenUtil.getSceneElements( element ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( CodegenUtil.shapeFieldName( o ) );
        hasArguments = true;
      }

      if ( CodegenUtil.needsDefaultLight( element, animations ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( beforeStartLightStart );
        code.append( beforeStartLightFactory );
        code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
        code.append( "( null, false, true )" );
      }
      code.append( " );" );

      if ( element instanceof ActiveObjectClass ) {
        ActiveObjectClass aoc = ( ActiveObjectClass ) element;
        if ( aoc.getSceneBackgroundColor() != null )
        {
          code.append( beforeStartSceneBackground );
          code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
          code.append( " );" );
        }
        if ( aoc.getSceneGridColor() != null )
        {
          code.append( beforeStartSceneGrid );
          code.append( CodegenUtil.colorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
          code.append( " );" );
        }

        Point cameraPos = null;
        for ( Control c : controls )
          if (c instanceof Window3D)
          {
            Window3D w3d = ( Window3D ) c;
            code.append( beforeStartCameraStart );
            code.append( w3d.getName() );
            code.append( ".setCamera( " );
            if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
            {
              code.append( w3d.getCamera().getName() );
              code.append( ", " );
              code.append( w3d.isFollowCamera() );
            } else
            {
              if ( cameraPos == null )
                cameraPos = CodegenUtil.defaultCameraPosition( aoc );
              code.append( "new Camera3D( " );
              code.append( cameraPos.x );
              code.append( ", " );
              code.append( cameraPos.y + 300 );
              code.append( ", 300, " );
              code.append( 0.7853981633974483 );
              code.append( ", " );
              code.append( -1.5707963267948966 );
              code.append( " ), false" );
            }
            code.append( " );" );
          }
      }
    }

    // The presentation icon is registered with the element's descriptor property key
    // <package>.<Element>.icon.
    code.append( presentationIconStart );
    code.append( element.getName() );
    code.append( ".this, getElementProperty( \"" );
    code.append( model.getJavaPackageName() );
    code.append( "." );
    code.append( element.getName() );
    code.append( ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) " );

    //shapes passed for embedded object references
    for ( AbstractGraphicalElement obj : animations )
    {
      // Grouped shapes and shapes that are not embedded icons are skipped. && binds tighter than
      // ||, so any shape that is not an embedded icon is skipped.
      if ( obj instanceof IGroupable && ( ( IGroupable ) obj ).getGroup() != null
              || !ModelUtilities.isEmbeddedIcon( obj ) )
        continue;

      code.append( ", " );
      code.append( obj.getName() );
    }

    code.append( " );" );

    // collection initializer
    for ( CollectionVariable cv : collectionVariables )
    {
      // Only initializable collections with initializer code get an initialization call.
      if ( !ModelUtilities.isCollectionInitializable( cv ) ) continue;
      if ( cv.getInitializerCode() == null ) continue;
      // In generation mode 0 even empty or "{}" initializers are written. Other modes skip them.
      if ( cv.getGenerationMode() != 0 )
      {
        // skip empty initializers
        if ( cv.getInitializerCode().isEmpty() || cv.getInitializerCode().getCode().equals( "{}" ) )
          continue;
      }
      code.append( collectionInitStart );
      code.append( cv.getName() );
      code.append( ", " );
      // A simplified constant array initializer is prefixed with an explicit array creation. For
      // example, element class Integer and code {1, 2} produce new Integer[] {1, 2}.
      if ( ModelUtilities.isConstantArraySimplifiedInitializer( cv.getInitializerCode() ) )
      {
        code.append( "new " );
        code.append( cv.getElementClass() );
        code.append( "[] " );
      }
      _smt.beginMarker( cv, "Colleciton Initializer Code" );
      code.append( collectionInitPrefix );
      code.append( cv.getInitializerCode().getCode() );
      code.append( " " );
      _smt.endMarker();
      code.append( collectionInitEnd );
    }

    code.append( panningStart );
    code.append( presProp.isEnableZoomAndPanning() );
    code.append( developerPanelStart );
    code.append( presProp.isEnableDeveloperPanel() );
    code.append( developerPanelOnStartStart );
    code.append( presProp.isShowDeveloperPanelOnStart() );
    code.append( " );" );

    // controls default values
    for ( Control control : controls )
    {
      String varName = control.getName();
      // Replicated controls are reset in their own factory method, so they are skipped here.
      if ( ModelUtilities.isReplicated( control ) ) continue;
      // A control is reset when it has non-blank default value code or a default value. All other
      // controls are skipped.
      if ( !( control instanceof IDefaultValueCode && ((IDefaultValueCode)control).getDefaultValueCode() != null && ( ( IDefaultValueCode ) control ).getDefaultValueCode().trim().length() > 0 ) &&
           !CodegenUtil.hasDefaultValue( control ) )
          continue;

      _smt.markWritten();
      code.append( controlDefaultValueStart );
      code.append( varName );
      code.append( ".setValueToDefault();" );
    }

    // When enabled, the root is loaded from the named snapshot file during presentation setup.
    if ( experiment.isLoadRootFromSnapshot() )
    {
      code.append( snapshotLoadStart );
      code.append( ModelUtilities.prepareUserTextForCodegen( experiment.getSnapshotFileName()) );
      code.append( "\" );" );
    }

    if ( experiment.getInitialSetupCode() != null )
    {
      code.append( initialSetupStart );
      _smt.beginMarker( experiment, "Initial Setup Code" );
      code.append( initialSetupPrefix );
      code.append( experiment.getInitialSetupCode() );
      code.append( " " );
      _smt.endMarker();
    }

    code.append( presentationMethodEnd );

    // The update method is kept only if some element auto-updates or after-run code exists.
    _smt.beginSection();
    code.append( updateMethodPrefix );
    code.append( updateMethodComment );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( updateMethodDecl );
    code.append( rootClassName );
    code.append( " root = (" );
    code.append( rootClassName );
    code.append( ") getEngine().getRoot();" );

    for ( IDataUpdatingElement de : autoUpdateElements )
    {
      _smt.markWritten();
      // Charts call updateData, and replicated charts loop over every copy. Other data elements
      // call update.
      if ( de instanceof AbstractChart )
      {
        if ( ModelUtilities.isReplicated( ( AbstractChart ) de ) )
        {
          code.append( replicatedChartLoopStart );
          code.append( de.getName() );
          code.append( ".size(); _index < _cnt; _index++) {" );
          code.append( replicatedChartUpdateStart );
          code.append( de.getName() );
          code.append( replicatedChartUpdateEnd );
        } else
        {
          code.append( chartUpdateStart );
          code.append( de.getName() );
          code.append( ".updateData();" );
        }
      }
      else
      {
        code.append( dataUpdateStart );
        code.append( de.getName() );
        code.append( ".update();" );
      }
    }

    if ( experiment.getAfterSimulationRunCode() != null )
    {
      // After-run code runs only when the generated in-replication check passes.
      code.append( afterRunCheckStart );
      code.append( CodegenConstants.IN_REPLICATION_RUN_CODE_CHECK );
      code.append( afterRunCheckEnd );
      _smt.markWritten();
      _smt.beginMarker( experiment, "After Simulation Run Code" );
      code.append( afterRunCodePrefix );
      code.append( experiment.getAfterSimulationRunCode() );
      code.append( " " );
      _smt.endMarker();
    }

    code.append( updateMethodEnd );

    _smt.endSection();

    // The before-each-run method is generated only when that code is set.
    if ( experiment.getBeforeEachExperimentRunCode() != null )
    {
      code.append( beforeEachRunMethodPrefix );
      code.append( beforeEachRunMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( beforeEachRunMethodDecl );
      _smt.beginMarker( experiment, "Before Each Experiment Run Code" );
      code.append( beforeEachRunCodePrefix );
      code.append( experiment.getBeforeEachExperimentRunCode() );
      code.append( " " );
      _smt.endMarker();

      code.append( beforeEachRunMethodEnd );
    }

    code.append( classBodyEnd );
    code.append( classEnd );

    return code.toString();
  }
}
