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
import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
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
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CodeTemplates2 extends CodeGeneratorBase
{
	protected static String lineSeparatorOverride;
	
	/**
	 * Must stay declared above the other fields: their initializers read it and run in textual
	 * order. The static override is read once per instance, so changing it later does not affect
	 * instances already built.
	 */
	public final String lineSeparator = CodeTemplates2.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : CodeTemplates2.lineSeparatorOverride;
	
	//Model class	
	protected final String serialVersionDeclaration = "private static final long serialVersionUID = ";
	protected final String setPrefix = "set";
	protected final String space = " ";
	protected final String lineBreak = lineSeparator;
	protected final String assignSpaceG = " = ";
	protected final String msgParamName = "_msg_xjal;";
	protected final String packageEnd = ";" + lineSeparator;
	protected final String afterPackage = lineSeparator;
	protected final String optQuestImport = lineSeparator + lineSeparator + "import com.opttek.optquest.*;" + lineSeparator;
	protected final String beforeImportText = lineSeparator;
	protected final String importTextStart = lineSeparator;
	protected final String importTextEnd = lineSeparator;
	protected final String beforeClassComment = lineSeparator;
	protected final String classDeclarationStart = lineSeparator + "public class ";
	protected final String commandLineArgumentsIndent = lineSeparator + "  ";
	protected final String commandLineArgumentsDeclaration = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";
	protected final String databasesComment = lineSeparator + "  // ";
	protected final String databaseDeclarationStart = lineSeparator + "  public Database ";
	protected final String databasesEnd = lineSeparator;
	protected final String queriesComment = lineSeparator + "  // ";
	protected final String queryDeclarationStart = lineSeparator + "  public Query ";
	protected final String queryDatabaseCodeStart = lineSeparator;
	protected final String queryDatabaseCodeEnd = lineSeparator + ", ";
	protected final String queryMappingPairStart = lineSeparator + "    { \"";
	protected final String queryMappingEndAndInstanceMethodStart = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";
	protected final String replicatedIndexDeclaration = lineSeparator + "      int index = ";
	protected final String replicatedElementDeclarationIndent = lineSeparator + "      ";
	protected final String instantiateCallEndAndSetupStart = "_xjal( index );" + lineSeparator + "      setupParameters_";
	protected final String setupCallEndAndReturn = "_xjal( element, index, null );" + lineSeparator + "      return element;";
	protected final String missingReplicatedAgentThrow = lineSeparator + "      throw new UnsupportedOperationException(\"";
	protected final String collectionItemDeclarationIndent = lineSeparator + "      ";
	protected final String collectionAddIndent = lineSeparator + "      ";
	protected final String collectionAddAndReturn = ".add( item );" + lineSeparator + "      return item;";
	protected final String missingCollectionThrow = lineSeparator + "      throw new UnsupportedOperationException(\"";
	protected final String registerMethodStart = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
	protected final String registerObjectDeclarationIndent = lineSeparator + "      ";
	protected final String registerCastEndAndBeforeCreateCall = ") element;" + lineSeparator + "      doBeforeCreate_";
	protected final String registerCreateAndStart = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator +  "        object.start();" + lineSeparator + "      }";
	protected final String registerMissingReplicatedAgentThrow = lineSeparator + "      throw new UnsupportedOperationException(\"";
	protected final String registerMethodEnd = lineSeparator + "    }";
	protected final String queryAnonymousClassEnd = lineSeparator + "  };";
	protected final String queriesEnd = lineSeparator;
	protected final String tablesComment = lineSeparator + "  // ";
	protected final String tableDeclarationStart = lineSeparator + "  public KeyValueTable<";
	protected final String tableDatabaseCodeStart = lineSeparator;
	protected final String tableDatabaseCodeEnd = lineSeparator + ", ";
	protected final String tablesEnd = lineSeparator;
	protected final String insertsComment = lineSeparator + "  // ";
	protected final String insertDeclarationStart = lineSeparator + "  public Insert ";
	protected final String insertDatabaseCodeStart = lineSeparator;
	protected final String insertDatabaseCodeEnd = lineSeparator + ", ";
	protected final String insertColumnStart = lineSeparator + "    \"";
	protected final String insertColumnsEndAndValuesStart = lineSeparator + "  }, new String[] {";
	protected final String insertValueStart = lineSeparator + "    \"";
	protected final String insertsEnd = lineSeparator;
	protected final String updateDatabaseCodeStart = lineSeparator;
	protected final String scheduleEnd = lineSeparator;
	
	/**
	 * Builds the full Java source of the optimization experiment class in one buffer and returns
	 * it. Ranges of user-written code are recorded in markers. A logElementBufferSize of 0 leaves
	 * the log buffer size unset. Options is a bit set: bits 4 and 8 enable the snapshot method
	 * and, when bit 1 is clear, main(). Options must also pass the 19-bit check near the engine
	 * settings.
	 */
	public String generateSource(OptimizationExperiment experiment, List<ISourceMarker> markers, int logElementBufferSize, long options)
	{
		StringBuffer c = new StringBuffer();
		Model model = experiment.getModel();
		String className = CodegenHelper.getGeneratedClassName((AbstractModelElement) experiment);
		
		class OutputMark
		{
			int start = 0;
			boolean changed = false;
			
			void reset()
			{
				start = c.length();
				changed = false;
			}
			
			void markChanged()
			{
				changed = true;
			}
			
			boolean rollbackIfUnchanged()
			{
				boolean res = changed;
				if (!changed)
				{
					c.delete(start, c.length());
				}
				reset();
				return res;
			}
		}
		new OutputMark();
		// Every user-supplied snippet below is emitted between dug.begin(element, propertyName)
		// and dug.end(), so the recorded range covers exactly that text. New sections with user
		// code need the same pairing.
		MarkerTracker dug = new MarkerTracker(c, markers, options, model);
		// jumpman appends into the same buffer c and records markers through dug. Its output lands
		// at the current end of c, in call order.
		ElementWriter jumpman = new ElementWriter(c, dug, options, markers);
		
		//Package
		c.append("package ");
		c.append(model.getJavaPackageName());
		c.append(packageEnd);
		c.append(afterPackage);
		
		//Imports
		c.append(ImportsCodegen.DEFAULT.getImports(model, className));
		c.append(optQuestImport);
		
		OptimizationModelTimeProperties modelTimeProps = experiment.getModelTimeProperties();
		ExperimentPresentationProperties presentationProperties = experiment.getPresentationProperties();
		List<Constraint> constraints;
		List<Requirement> requirements;
		List<ConditionBase> stopConditions;
		//Only enabled conditions are included in optimization export
		if (experiment.getGenerationMode() == 1)
		{
			constraints = new ArrayList<>(experiment.getConstraints().size());
			for (Constraint constraint : experiment.getConstraints())
			{
				if (constraint.isEnabled())
				{
					constraints.add(constraint);
				}
			}
			requirements = new ArrayList<>(experiment.getRequirements().size());
			for (Requirement requirement : experiment.getRequirements())
			{
				if (requirement.isEnabled())
				{
					requirements.add(requirement);
				}
			}
			stopConditions = new ArrayList<>(modelTimeProps.getAdditionalStopConditions().size());
			for (ConditionBase condition : modelTimeProps.getAdditionalStopConditions())
			{
				if (condition.isEnabled())
				{
					stopConditions.add(condition);
				}
			}
		}
		else
		{
			// Outside generation mode 1 these are the experiment's own lists, not copies. Code
			// below must only read them.
			constraints = experiment.getConstraints();
			requirements = experiment.getRequirements();
			stopConditions = modelTimeProps.getAdditionalStopConditions();
		}
		
		// Without a top-level agent class the experiment is typed on Agent, and createRoot emits a
		// throwing body instead of a constructor call.
		String agentClassName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
		IGenericParamHolder genericHolder = (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE;
		//Class head
		c.append(beforeImportText);
		if (experiment.getImportText() != null)
		{
			dug.begin(experiment, "Import");
			c.append(importTextStart);
			c.append(experiment.getImportText());
			c.append(" ");
			dug.end();
			c.append(importTextEnd);
		}
		c.append(beforeClassComment);
		appendClassDescription(c, experiment, 0);
		c.append(classDeclarationStart);
		c.append(experiment.getName());
		c.append(" extends ExperimentOptimization<");
		c.append(agentClassName);
		c.append("> {");
		
		AbstractContainerElement container = experiment;
		ActiveObjectClass superClass = ModelUtilities.getSuperClass(container);
		List<AbstractGraphicalElement> topLevelAgentReplications = Collections.emptyList();
		//================================
		//Fields
		//================================
		List<PlainVariable> plainVariables = CodegenHelper.filterPlainVariables(experiment.getPlainVariables());
		List<CollectionVariable> collectionVariables = ModelUtilities.filterIgnored(experiment.getCollectionVariables());
		List<Function> functions = ModelUtilities.filterIgnored(experiment.getFunctions());
		List<TableFunction> tableFunctions = ModelUtilities.filterIgnored(experiment.getTableFunctions());
		List<CustomDistribution> customDistributions = ModelUtilities.filterIgnored(experiment.getCustomDistributions());
		
		//================================
		//Class declaration
		//================================
		c.append(commandLineArgumentsIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(commandLineArgumentsDeclaration);
		//================================
		//Databases
		//================================
		if (!container.getDatabases().isEmpty())
		{
			c.append(databasesComment);
			c.append(CodegenMessages.DATABASES_SECTION);
			for (Database d: container.getDatabases())
			{
				if(d.isExcludeFromBuild())
					continue;
				c.append(databaseDeclarationStart);
				c.append(d.getName());
				c.append(" = new Database( this, \"");
				c.append(d.getName());
				c.append("\", ");
				// The switch table maps the database type enum to a case number. Case 1 takes a
				// resource file name (or null) and a password. Case 2 takes host, database name,
				// login and password. Case 3 takes a connection URL, login and password. Any other
				// type aborts generation.
				switch (databaseTypeSwitchTable()[d.getDatabaseType().ordinal()])
				{
					case 1:
						if (d.getResource() != null)
						{
							c.append("\"");
							c.append(ModelUtilities.prepareUserTextForCodegen(d.getFileName()));
							c.append("\"");
						}
						else
						{
							c.append("null");
						}
						c.append(", null, ");
						c.append(CodegenHelper.passwordLiteral(d.getPassword()));
						break;
					case 2:
						c.append(CodegenHelper.databaseTypeConstant(d));
						c.append(", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(d.getHost()));
						c.append("\", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(d.getDatabaseName()));
						c.append("\", ");
						c.append(CodegenHelper.stringLiteralOrNull(ModelUtilities.prepareUserTextForCodegen(d.getLogin())));
						c.append(", ");
						c.append(CodegenHelper.passwordLiteral(d.getPassword()));
						break;
					case 3:
						c.append(CodegenHelper.databaseTypeConstant(d));
						c.append(", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(d.getConnectionURL()));
						c.append("\", ");
						c.append(CodegenHelper.stringLiteralOrNull(ModelUtilities.prepareUserTextForCodegen(d.getLogin())));
						c.append(", ");
						c.append(CodegenHelper.passwordLiteral(d.getPassword()));
						break;
					default:
						throw new IllegalStateException("Unsupported Database Type: " + d.getDatabaseType());
				}
				c.append(" );");
			}
			c.append(databasesEnd);
		}
		//================================
		//Queries
		//================================
		if (!container.getQueries().isEmpty())
		{
			c.append(queriesComment);
			c.append(CodegenMessages.QUERIES_SECTION);
			for (Query q: container.getQueries())
			{
				if(q.isExcludeFromBuild())
					continue;
				c.append(queryDeclarationStart);
				c.append(q.getName());
				c.append(" = new Query( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(q.getName()));
				c.append("\", ");
				if (q.getDatabaseCode() != null)
				{
					dug.begin(q, "Table Statement Element Database Code");
					c.append(queryDatabaseCodeStart);
					c.append(q.getDatabaseCode());
					c.append(" ");
					dug.end();
					c.append(queryDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append(q.getQueryType() == QueryTypeEnum.TABLE);
				c.append(", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(q.getQueryType() == QueryTypeEnum.TABLE ? q.getTableName() : q.getSqlStatement()));
				c.append("\"");
				// Mapping queries become anonymous Query subclasses.
				// createNewRowElementInstance_xjal builds one row object, and
				// registerNewRowElement_xjal finishes it. Both switches below use the same
				// mapping-type table and must agree case for case.
				if (q.isMapping())
				{
					c.append(", new String[][] {");
					for (Pair<String, String> p: q.getMappingList())
					{
						c.append(queryMappingPairStart);
						c.append(ModelUtilities.prepareUserTextForCodegen(p.getFirst()));
						c.append("\", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(p.getSecond()));
						c.append("\" },");
					}
					c.append(queryMappingEndAndInstanceMethodStart);
					switch (queryMappingTypeSwitchTable()[q.getMappingType().ordinal()])
					{
						case 1:
						{
							ItemReference rInst = q.getEmbeddedObjectReference();
							// Only a resolved reference to a replicated embedded object can
							// receive rows. Otherwise the generated method throws at run time
							// instead of generation failing now.
							if (rInst != null && rInst.isResolved() && ModelUtilities.isReplicated((EmbeddedObject)rInst.getElement()))
							{
								String arrayName = rInst.getElementName();
								String agentName = ((EmbeddedObject)rInst.getElement()).getFullJavaTypeName();
								c.append(replicatedIndexDeclaration);
								c.append(arrayName);
								c.append(".size();");
								c.append(replicatedElementDeclarationIndent);
								c.append(agentName);
								c.append(" element = instantiate_");
								c.append(q.getEmbeddedObjectReference().getElementName());
								c.append(instantiateCallEndAndSetupStart);
								c.append(arrayName);
								c.append(setupCallEndAndReturn);
								break;
							}
							c.append(missingReplicatedAgentThrow);
							c.append(CodegenMessages.MISSING_REPLICATED_AGENT);
							c.append("\");");
							break;
						}
						case 2:
						{
							ItemReference rInst = q.getCollectionReference();
							if (rInst != null && rInst.isResolved())
							{
								c.append(collectionItemDeclarationIndent);
								c.append(((CollectionVariable)rInst.getElement()).getElementClass());
								c.append(" item = new ");
								c.append(((CollectionVariable)rInst.getElement()).getElementClass());
								c.append("();");
								c.append(collectionAddIndent);
								c.append(rInst.getElementName());
								c.append(collectionAddAndReturn);
								break;
							}
							c.append(missingCollectionThrow);
							c.append(CodegenMessages.MISSING_COLLECTION);
							c.append("\");");
							break;
						}
						default:
							throw new IllegalStateException("Unsupported Query Mapping Type: " + q.getMappingType());
					}
					c.append(registerMethodStart);
					// For replicated agents, registration runs doBeforeCreate with index size()-1,
					// then create() and, if requested, start(). Collection rows need nothing here
					// because the instance method already added them.
					switch (queryMappingTypeSwitchTable()[q.getMappingType().ordinal()])
					{
						case 1:
						{
							ItemReference rInst = q.getEmbeddedObjectReference();
							if (rInst != null && rInst.isResolved() && ModelUtilities.isReplicated((EmbeddedObject)rInst.getElement()))
							{
								String arrayName = rInst.getElementName();
								String agentName = ((EmbeddedObject)rInst.getElement()).getFullJavaTypeName();
								c.append(registerObjectDeclarationIndent);
								c.append(agentName);
								c.append(" object = (");
								c.append(agentName);
								c.append(registerCastEndAndBeforeCreateCall);
								c.append(arrayName);
								c.append("_xjal( object, ");
								c.append(arrayName);
								c.append(registerCreateAndStart);
								break;
							}
							c.append(registerMissingReplicatedAgentThrow);
							c.append(CodegenMessages.MISSING_REPLICATED_AGENT);
							c.append("\");");
							break;
						}
						case 2:
							break;
						default:
							throw new IllegalStateException("Unsupported Query Mapping Type: " + q.getMappingType());
					}
					c.append(registerMethodEnd);
					dug.addMarkers(q, 2, true, false);
					c.append(queryAnonymousClassEnd);
				}
				else
					c.append(" );");
			}
			c.append(queriesEnd);
		}
		//================================
		//Tables
		//================================
		if (!container.getTables().isEmpty())
		{
			c.append(tablesComment);
			c.append(CodegenMessages.TABLES_SECTION);
			for (KeyValueTable t: container.getTables())
			{
				if(t.isExcludeFromBuild())
					continue;
				c.append(tableDeclarationStart);
				c.append(CodegenHelper.columnTypeName(t.getKeyColumnType()));
				c.append(", ");
				c.append(CodegenHelper.columnTypeName(t.getValueColumnType()));
				c.append("> ");
				c.append(t.getName());
				c.append(" = new KeyValueTable<");
				c.append(CodegenHelper.columnTypeName(t.getKeyColumnType()));
				c.append(", ");
				c.append(CodegenHelper.columnTypeName(t.getValueColumnType()));
				c.append(">( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getName()));
				c.append("\", ");
				if (t.getDatabaseCode() != null)
				{
					dug.begin(t, "Table Statement Element Database Code");
					c.append(tableDatabaseCodeStart);
					c.append(t.getDatabaseCode());
					c.append(" ");
					dug.end();
					c.append(tableDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getTableName()));
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getKeyColumnName()));
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getValueColumnName()));
				c.append("\" );");
			}
			c.append(tablesEnd);
		}
		//================================
		//Inserts
		//================================
		if (!container.getInserts().isEmpty())
		{
			c.append(insertsComment);
			c.append(CodegenMessages.INSERTS_SECTION);
			for (Insert ins: container.getInserts())
			{
				if(ins.isExcludeFromBuild())
					continue;
				c.append(insertDeclarationStart);
				c.append(ins.getName());
				c.append(" = new Insert( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(ins.getName()));
				c.append("\", ");
				if (ins.getDatabaseCode() != null)
				{
					dug.begin(ins, "Table Statement Element Database Code");
					c.append(insertDatabaseCodeStart);
					c.append(ins.getDatabaseCode());
					c.append(" ");
					dug.end();
					c.append(insertDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(ins.getTableName()));
				c.append("\", new String[] {");
				List<Pair<String, String>> l = ins.getMappingList();
				// Column names and value expressions come from the same mapping list. Index i2 of
				// the column array, of the value-text array and of values[i2] in _evaluateValues
				// all describe the same column.
				for (int i2 = 0; i2 < l.size(); i2++)
				{
					c.append(insertColumnStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(l.get(i2).getFirst()));
					c.append("\",");
				}
				c.append(insertColumnsEndAndValuesStart);
				for (int i2 = 0; i2 < l.size(); i2++)
				{
					c.append(insertValueStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(l.get(i2).getSecond()));
					c.append("\",");
				}
				c.append(insertValuesEndAndAnonymousStart);
				c.append(ins.getName());
				c.append(insertAnonymousClassHeader);
				dug.addMarkers(ins, 3, true, false);
				c.append(insertAnonymousClassEnd);
				c.append(insertEvaluateMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(insertEvaluateMethodStart);
				c.append(ins.getName());
				c.append("_evaluateValues(Object[] values) {");
				// The value is written here as raw Java, unlike the quoted copy above, so the
				// expression is evaluated when the insert runs.
				for (int i2 = 0; i2 < l.size(); i2++)
				{
					c.append(insertEvaluateValueStart);
					c.append(i2);
					c.append(" ] = ");
					c.append(l.get(i2).getSecond());
					c.append(insertEvaluateValueEnd);
				}
				c.append(insertEvaluateMethodEnd);
			}
			c.append(insertsEnd);
		}
		//================================
		//Updates
		//================================
		if (!container.getUpdates().isEmpty())
		{
			c.append(updatesComment);
			c.append(CodegenMessages.UPDATES_SECTION);
			for (Update upd: container.getUpdates())
			{
				if(upd.isExcludeFromBuild())
					continue;
				c.append(updateDeclarationStart);
				c.append(upd.getName());
				c.append(" = new Update( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(upd.getName()));
				c.append("\", ");
				if (upd.getDatabaseCode() != null)
				{
					dug.begin(upd, "Table Statement Element Database Code");
					c.append(updateDatabaseCodeStart);
					c.append(upd.getDatabaseCode());
					c.append(" ");
					dug.end();
					c.append(updateDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(upd.getTableName()));
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(upd.getKeyColumn()));
				c.append("\", new String[][] {");
				List<MappingTable> tables = upd.getMappingTables();
				for (int i2 = 0; i2 < tables.size(); i2++)
				{
					c.append(updateMappingTableStart);
					List<Pair<String,String>> l = tables.get(i2).getMappingList();
					for (int i3 = 0; i3 < l.size(); i3++)
					{
						c.append("\"");
						c.append(ModelUtilities.prepareUserTextForCodegen(l.get(i3).getFirst()));
						c.append("\", ");
					}
					c.append(" },");
				}
				c.append(updateMappingEndAndAnonymousStart);
				c.append(upd.getName());
				c.append(updateAnonymousClassHeader);
				dug.addMarkers(upd, 3, true, false);
				c.append(updateAnonymousClassEnd);
				c.append(updateEvaluateMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(updateEvaluateMethodStart);
				c.append(upd.getName());
				c.append("_evaluateValues(Object[] keyValues, Object[][] updateValues) {");
				// keyValues[i2] and updateValues[i2][i3] follow the same table and mapping order
				// as the column-name arrays written above.
				for (int i2 = 0; i2 < tables.size(); i2++)
				{
					MappingTable mt = tables.get(i2);
					c.append(updateKeyValueStart);
					c.append(i2);
					c.append(" ] = ");
					c.append(mt.getKeyValue());
					c.append(updateKeyValueEnd);
					List<Pair<String,String>> l = mt.getMappingList();
					for (int i3 = 0; i3 < l.size(); i3++)
					{
						c.append(updateValueStart);
						c.append(i2);
						c.append(" ][ ");
						c.append(i3);
						c.append(" ] = ");
						c.append(l.get(i3).getSecond());
						c.append(updateValueEnd);
					}
				}
				c.append(updateEvaluateMethodEnd);
			}
			c.append(updatesEnd);
		}
		//================================
		//Text Files
		//================================
		if (!container.getTextFiles().isEmpty())
		{ 
			c.append(textFilesComment);
			c.append(CodegenMessages.TEXT_FILES_SECTION);
			for (TextFile tf: container.getTextFiles())
			{
				if(tf.isExcludeFromBuild())
					continue;
				c.append(textFileDeclarationStart);
				c.append(tf.getName());
				c.append(" = new TextFile( this, \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(CodegenHelper.getOwnerClassName(container)));
				c.append("\", ");
				switch (textFileTypeSwitchTable()[tf.getType().ordinal()])
				{
					case 1:
						c.append(tf.getMode().getEngineConstant());
						c.append(", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(tf.getFileName()));
						c.append("\"");
						break;
					case 2:
						c.append("createURL_xjal(\"");
						c.append(ModelUtilities.prepareUserTextForCodegen(tf.getUrl()));
						c.append("\")");
						break;
					default:
						throw new IllegalStateException("Unsupported TextFile Type: " + tf.getType());
				}
				c.append(", ");
				if (tf.getCharsetName() == null)
					c.append("null");
				else
				{
					c.append("\"");
					c.append(ModelUtilities.prepareUserTextForCodegen(tf.getCharsetName()));
					c.append("\"");
				}
				c.append(", ");
				c.append(CodegenHelper.separatorsLiteral(tf.getSeparators()));
				c.append(" );");
			}
			c.append(textFilesEnd);
		}
		//================================
		//Excel Files
		//================================
		if (!container.getExcelFiles().isEmpty())
		{
			String ownerName = ModelUtilities.prepareUserTextForCodegen(CodegenHelper.getOwnerClassName(container));
			c.append(excelFilesComment);
			c.append(CodegenMessages.EXCEL_FILES_SECTION);
			for (ExcelFile xl: container.getExcelFiles())
			{
				if(xl.isExcludeFromBuild())
					continue;
				c.append(excelFileDeclarationStart);
				c.append(xl.getName());
				c.append(" = new ExcelFile( ");
				c.append(container.getName());
				c.append(".this, \"");
				c.append(ownerName);
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(xl.getFileName()));
				c.append("\", ");
				c.append(xl.isSaveInSnapshot());
				c.append(" );");
			}
			c.append(excelFilesEnd);
		}
		//================================
		//Analysis Data Elements
		//================================
		List<AbstractDataElement> analysisDataElements = ModelUtilities.filterIgnored(container.getAnalysisDataElements());
		//Charts with dataset expressions
		List<IDatasetExpressions> alchs = CodegenHelper.getDatasetExpressionElements(container);
		//Automatically updated data elements
		List<IDataUpdatingElement> updElements = new ArrayList<>(analysisDataElements.size() + alchs.size());
		Iterator<?> updIterator = new MultiListIterator(new Iterable[]{analysisDataElements, alchs});
		while (updIterator.hasNext())
		{
			IDataUpdatingElement iDue = (IDataUpdatingElement) updIterator.next();
			if (iDue.isAutoUpdate())
				updElements.add(iDue);
		}
		c.append(experimentAccessorIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(experimentAccessorStart);
		c.append(container.getName());
		c.append(experimentAccessorEnd);
		c.append(engineMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(engineMethodStart);
		dug.startBlock();
		c.append(plainVariablesComment);
		c.append(CodegenMessages.PLAIN_VARIABLES_SECTION);
		for (PlainVariable pv : plainVariables)
		{
			dug.markNonEmpty();
			appendElementDescription(c, pv);
			c.append(plainVariableIndent);
			if(pv.getAccessType() != AccessTypeEnum.defaultAccess)
			{
				c.append(pv.getAccessType());
				c.append(" ");
			}
			if(pv.isStaticVariable())
			{
				c.append("static ");
			}
			if(pv.isConstant())
			{
				c.append("final ");
			}
			if(!pv.isStaticVariable() && !pv.isSaveInSnapshot())
			{
				c.append("transient ");
			}
			// An empty type becomes Object in generation mode 1. Mode 0 emits the empty type as it
			// stands.
			final boolean replaceType = pv.getType() == null || pv.getType().trim().length() <= 0;
			if (!replaceType || experiment.getGenerationMode() == 0)
			{
				dug.begin(pv, "Type");
				c.append(plainVariableTypeStart);
				c.append(pv.getType());
				c.append(" ");
				dug.end();
				c.append(plainVariableTypeEnd);
			}
			else
			{
				c.append("Object");
			}
			c.append(" ");
			c.append(pv.getName());
			if (pv.getInitialValue().getCode() != null)
			{
				c.append(" = ");
				// The array-initializer prefix goes outside the marked range, so the marker covers
				// only the user's initial-value code.
				c.append(CommonCodegenUtils.processArrayInitializer(pv.getInitialValue(), pv.getType()));
				dug.begin(pv, "Initial Value");
				c.append(plainVariableInitialValueStart);
				c.append(pv.getInitialValue().getCode());
				c.append(" ");
				dug.end();
				c.append(";");
			}
			else
			{
				// A final field must be assigned, so an uninitialized constant gets the Java
				// default for its type plus an explanatory comment.
				if (pv.isConstant())
				{
					c.append(" = ");
					c.append(ModelUtilities.getJavaDefaultValue(pv.getType()));
					c.append("; // ");
					c.append(CodegenMessages.UNINITIALIZED_CONSTANT);
				}
				else
				{
					c.append(";");
				}
			}
		}
		c.append(plainVariablesEnd);
		dug.endBlock();
		c.append(collectionVariablesComment);
		c.append(CodegenMessages.COLLECTION_VARIABLES_SECTION);
		for (CollectionVariable cv: collectionVariables)
		{
			dug.markNonEmpty();
			appendElementDescription(c, cv);
			c.append(collectionVariableIndent);
			if(cv.getAccessType() != AccessTypeEnum.defaultAccess)
			{
				c.append(cv.getAccessType());
				c.append(" ");
			}
			if(cv.isStaticVariable())
			{
				c.append("static ");
			}
			boolean translate = CodegenHelper.hasCollectionClassMarker(cv);
			if (translate)
			{
				dug.begin(cv, "Collection Class");
			}
			c.append(collectionClassStart);
			c.append(cv.getCollectionClass());
			c.append(" ");
			if (translate)
				dug.end();
			if (cv.getElementClass() != null)
			{
				c.append("<");
				dug.begin(cv, "Element Class");
				c.append(collectionElementClassStart);
				c.append(cv.getElementClass());
				c.append(" ");
				dug.end();
				// Map collection classes take two type arguments. A missing value class falls back
				// to Object.
				if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(cv.getCollectionClass()))
				{
					c.append(", ");
					if (cv.getValueElementClass() != null)
					{
						dug.begin(cv, "Value Element Class");
						c.append(collectionValueClassStart);
						c.append(cv.getValueElementClass());
						c.append(" ");
						dug.end();
					}
					else
					{
						c.append("Object");
					}
				}
				c.append(">");
			}
			c.append(" ");
			c.append(cv.getName());
			c.append(" = new ");
			c.append(cv.getCollectionClass());
			CodegenHelper.appendCollectionTypeArguments(c, cv);
			c.append("();");
		}
		c.append(collectionVariablesEnd);
		dug.endBlock();
		if (!functions.isEmpty())
		{
			c.append(functionsComment);
			c.append(CodegenMessages.FUNCTIONS_SECTION);
			for (Function f: functions)
			{
				c.append(functionIndent);
				appendElementDescription(c, f);
				jumpman.writeFunctionAnnotations(f);
				c.append(functionModifiersStart);
				if (f.getAccess() != AccessTypeEnum.defaultAccess)
				{
					c.append(f.getAccess());
					c.append(" ");
				}
				if(f.isStaticFunction())
				{
					c.append("static ");
				}
				if (f.getReturnModificator() == ReturnModificatorEnum.VOID || f.getReturnType() == null || f.getReturnType().trim().length() <= 0)
				{
					c.append("void");
				}
				else
				{
					dug.begin(f, "ReturnType");
					c.append(functionReturnTypeStart);
					c.append(f.getReturnType());
					c.append(" ");
					dug.end();
					c.append(functionReturnTypeEnd);
				}
				c.append(" ");
				c.append(f.getName());
				c.append("( ");
				jumpman.writeArguments(f.getArguments(), false, false);
				c.append(" ) { ");
				if(f.getBody() != null)
				{
					c.append(functionBodyIndent);
					dug.begin(f, "Body");
					c.append(functionBodyStart);
					c.append(f.getBody());
					c.append(" ");
					dug.end();
				}
				c.append(functionEnd);
			}
		}
		if (!tableFunctions.isEmpty())
		{
			c.append(tableFunctionsComment);
			c.append(CodegenMessages.TABLE_FUNCTIONS_SECTION);
			// values is shared by all table functions. Each pass adds the function's points, sorts
			// them, emits arguments and values from the same sorted list so the pairs stay
			// aligned, and clears it at the end of the pass. Skipping the clear would leak points
			// into the next function.
			List<TableFunctionValue> values = new ArrayList<>();
			for (final TableFunction p: tableFunctions)
			{
				values.addAll(p.getValues());
				Collections.sort(values);
				c.append(tableFunctionIndent);
				// Database-loaded table functions get no arrays, only a non-final field. The load
				// method at the end of the class assigns that field when it is still unset.
				final boolean loadFromDatabase = p.isLoadFromDatabase();
				if (!loadFromDatabase)
				{
					c.append(tableFunctionArgumentsFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionArgumentsFieldStart);
					c.append(p.getName());
					c.append("_Arguments_xjal = _");
					c.append(p.getName());
					c.append("_Arguments_xjal();");
					c.append(tableFunctionArgumentsMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionArgumentsMethodStart);
					c.append(p.getName());
					c.append(tableFunctionArgumentsArrayStart);
					for(TableFunctionValue v: values)
					{
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getArgument()));
						c.append(", ");
					}
					c.append(tableFunctionArgumentsArrayEnd);
				}
				if (!loadFromDatabase)
				{
					c.append(tableFunctionValuesFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionValuesFieldStart);
					c.append(p.getName());
					c.append("_Values_xjal = _");
					c.append(p.getName());
					c.append("_Values_xjal();");
					c.append(tableFunctionValuesMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionValuesMethodStart);
					c.append(p.getName());
					c.append(tableFunctionValuesArrayStart);
					for(TableFunctionValue v: values)
					{
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getValue()));
						c.append(", ");
					}
					c.append(tableFunctionValuesArrayEnd);
				}
				values.clear();
				c.append(tableFunctionCommentStart);
				c.append(String.format(CodegenMessages.TABLE_FUNCTION_COMMENT, p.getName()));
				c.append(tableFunctionCommentEnd);
				if(p.getAccess() != AccessTypeEnum.defaultAccess)
				{
					c.append(p.getAccess());
					c.append(" ");
				}
				if(p.isStaticFunction())
				{
					c.append("static ");
				}
				if (!loadFromDatabase)
				{
					c.append("final TableFunction ");
					c.append(p.getName());
					c.append(" = new TableFunction( _");
					c.append(p.getName());
					c.append("_Arguments_xjal, _");
					c.append(p.getName());
					c.append("_Values_xjal, ");
					c.append(tableFunctionInterpolationStart);
					c.append(p.getInterpolationMethod().getEngineConstant());
					c.append(", ");
					c.append(p.getApproximationOrder());
					c.append(", ");
					c.append(p.getOutOfRangeBehaviour().getEngineConstant());
					c.append(",");
					c.append(tableFunctionCustomValueStart);
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(p.getOutOfRangeCustomValue()));
					c.append(" );");
				}
				else
				{
					c.append("TableFunction ");
					c.append(p.getName());
					c.append(";");
				}
				c.append(tableFunctionGetterIndent);
				appendElementDescription(c, p);
				c.append(tableFunctionGetterStart);
				if (p.getAccess() != AccessTypeEnum.defaultAccess)
				{
					c.append(p.getAccess());
					c.append(" ");
				}
				if(p.isStaticFunction())
				{
					c.append("static ");
				}
				c.append("final double ");
				c.append(p.getName());
				c.append("( double x ) { return ");
				c.append(p.getName());
				c.append(".get( x ); }");
			}
		}
		if (!customDistributions.isEmpty())
		{
			c.append(customDistributionsComment);
			c.append(CodegenMessages.CUSTOM_DISTRIBUTIONS_SECTION);
			List<TableFunctionValue> values = new ArrayList<>();
			List<Double> sampleValues = new ArrayList<>();
			for (final CustomDistribution p: customDistributions)
			{
				String resultTypeName = "CustomDistribution"; String methodAccessor = "get"; String valueType = "double";
				final boolean loadFromDatabase = p.isLoadFromDatabase();
				switch (customDistributionTypeSwitchTable()[p.getType().ordinal()])
				{
					case 2:
						methodAccessor = "getInt";
						valueType = "int";
					// Case 2 falls through to here on purpose. It has already switched the getter
					// to getInt and the value type to int, and then shares the whole definition
					// handling with case 1.
					case 1:
						switch (customDistributionDefinitionTypeSwitchTable()[p.getDefinitionType().ordinal()])
						{
							case 1:
							case 2:
								values.addAll(p.getValues());
								Collections.sort(values);
								if (!loadFromDatabase)
								{
									c.append(distributionArgumentsFieldIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionArgumentsFieldStart);
									c.append(p.getName());
									c.append("_Arguments_xjal = _");
									c.append(p.getName());
									c.append("_Arguments_xjal();");
									c.append(distributionArgumentsMethodIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionArgumentsMethodStart);
									c.append(p.getName());
									c.append(distributionArgumentsArrayStart);
									for(TableFunctionValue v: values)
									{
										c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getArgument()));
										c.append(", ");
									}
									c.append(distributionArgumentsArrayEnd);
									c.append(distributionValuesFieldIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionValuesFieldStart);
									c.append(p.getName());
									c.append("_Values_xjal = _");
									c.append(p.getName());
									c.append("_Values_xjal();");
									c.append(distributionValuesMethodIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionValuesMethodStart);
									c.append(p.getName());
									c.append(distributionValuesArrayStart);
									for(TableFunctionValue v: values)
									{
										c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getValue()));
										c.append(", ");
									}
									c.append(distributionValuesArrayEnd);
								}
								values.clear();
								break;
							case 3:
								// Sample values are sorted before emission. For int distributions
								// intValue truncates toward zero, so 2.7 becomes 2 and -2.7
								// becomes -2.
								sampleValues.addAll(p.getSample());
								Collections.sort(sampleValues);
								if (!loadFromDatabase)
								{
									c.append(sampleValuesFieldIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(sampleValuesFieldStart);
									c.append(valueType);
									c.append("[] _");
									c.append(p.getName());
									c.append("_Values_xjal = _");
									c.append(p.getName());
									c.append("_Values_xjal();");
									c.append(sampleValuesMethodIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(sampleValuesMethodStart);
									c.append(valueType);
									c.append("[] _");
									c.append(p.getName());
									c.append(sampleValuesArrayStart);
									c.append(valueType);
									c.append("[] { ");
									switch (customDistributionTypeSwitchTable()[p.getType().ordinal()])
									{
										case 1:
											for (Double v: sampleValues)
											{
												c.append(CommonCodegenUtils.prepareDoubleForCodegen(v));
												c.append(", ");
											}
											break;
										default:
											for (Double v: sampleValues)
											{
												c.append(v.intValue());
												c.append(", ");
											}
											break;
									}
									c.append(sampleValuesArrayEnd);
								}
								sampleValues.clear();
								break;
							default:
								break;
						}
						break;
					case 3:
						// Without an options list, only a comment is emitted. The continue also
						// skips the field and the getter for this distribution.
						if (!CodegenHelper.hasOptionsList(p))
						{
							c.append(missingOptionsListCommentStart);
							c.append(p.getName());
							c.append(missingOptionsListCommentEnd);
							continue;
						}
						valueType = p.getOptionsList().getName();
						resultTypeName = "CustomDistributionOfOptions<" + valueType + ">";
						if (!loadFromDatabase)
						{
							c.append(optionArgumentsFieldIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionArgumentsFieldStart);
							c.append(valueType);
							c.append("[] _");
							c.append(p.getName());
							c.append("_Arguments_xjal = _");
							c.append(p.getName());
							c.append("_Arguments_xjal();");
							c.append(optionArgumentsMethodIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionArgumentsMethodStart);
							c.append(valueType);
							c.append("[] _");
							c.append(p.getName());
							c.append(optionArgumentsArrayStart);
							c.append(valueType);
							c.append("[] { ");
							for(CustomDistributionOptionValue v: p.getOptionValues())
							{
								c.append(valueType);
								c.append(".");
								c.append(v.getOption().getName());
								c.append(", ");
							}
							c.append(optionArgumentsArrayEnd);
							c.append(optionValuesFieldIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionValuesFieldStart);
							c.append(p.getName());
							c.append("_Values_xjal = _");
							c.append(p.getName());
							c.append("_Values_xjal();");
							c.append(optionValuesMethodIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionValuesMethodStart);
							c.append(p.getName());
							c.append(optionValuesArrayStart);
							for(CustomDistributionOptionValue v: p.getOptionValues())
							{
								c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getValue()));
								c.append(", ");
							}
							c.append(optionValuesArrayEnd);
						}
						values.clear();
						break;
					default:
						break;
				}
				// Static distributions have no owner argument. Their getter passes the default
				// random generator explicitly, and they get an extra overload that takes a Random.
				final String ownerParam = p.isStaticModificator() ? "" : ", this";
				c.append(distributionCommentStart);
				c.append(String.format(CodegenMessages.CUSTOM_DISTRIBUTION_COMMENT, p.getName()));
				c.append(distributionCommentEnd);
				if (!loadFromDatabase)
				{
					c.append(distributionFieldIndent);
					c.append(p.isStaticModificator() ? "static " : "");
					c.append(resultTypeName);
					c.append(" ");
					c.append(p.getName());
					c.append(" = new ");
					c.append(resultTypeName);
					c.append("( ");
					// The constructor arguments depend on the definition. Options and histograms
					// pass arguments, values and owner. PDFs also pass the interpolation method.
					// All other definitions (samples) pass only the values.
					if (p.getType() == CustomDistributionTypeEnum.OPTIONS || p.getDefinitionType() == CustomDistributionDefinitionTypeEnum.HISTOGRAM)
					{
						c.append("_");
						c.append(p.getName());
						c.append("_Arguments_xjal, _");
						c.append(p.getName());
						c.append("_Values_xjal");
						c.append(ownerParam);
					}
					else if (p.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF)
					{
						c.append("_");
						c.append(p.getName());
						c.append("_Arguments_xjal, _");
						c.append(p.getName());
						c.append("_Values_xjal, ");
						c.append(p.getInterpolationMethod().getEngineConstant());
						c.append(ownerParam);
					}
					else
					{
						c.append("_");
						c.append(p.getName());
						c.append("_Values_xjal");
						c.append(ownerParam);
					}
					c.append(" );");
				}
				else
				{
					c.append(distributionDatabaseFieldIndent);
					c.append(p.isStaticModificator() ? "static " : "");
					c.append(resultTypeName);
					c.append(" ");
					c.append(p.getName());
					c.append(";");
				}
				c.append(distributionGetterIndent);
				appendElementDescription(c, p);
				c.append(distributionGetterStart);
				c.append(valueType);
				c.append(" ");
				c.append(p.getName());
				c.append("() { return ");
				c.append(p.getName());
				c.append(".");
				c.append(methodAccessor);
				c.append("(");
				c.append(p.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "");
				c.append("); }");
				if (p.isStaticModificator())
				{
					c.append(distributionRngGetterStart);
					c.append(valueType);
					c.append(" ");
					c.append(p.getName());
					c.append("( Random rng ) { return ");
					c.append(p.getName());
					c.append(".");
					c.append(methodAccessor);
					c.append("( rng ); }");
				}
				c.append(distributionEnd);
			}
		}
		//================================
		//Schedules
		//================================
		Calendar calendar = Calendar.getInstance();
		for (Schedule schedule: container.getSchedules())
		{
			if(schedule.isExcludeFromBuild())
				continue;
			// Schedules without units are typed on their value type. Schedules with units are
			// typed on the unit type, and their getter returns Double.
			final String scheduleClass = schedule.getUnitType() == UnitType.NONE ? "Schedule<" + schedule.getValueType().getEngineConstant() + ">" 
			: "ScheduleWithUnits<" + schedule.getUnitType().getEngineConstant() + ">";
			final boolean load = schedule.isLoadFromDatabase();
			final boolean hasTimeIntervals = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;
			appendElementDescription(c, schedule);
			c.append(scheduleFieldStart);
			c.append(scheduleClass);
			c.append(" ");
			c.append(schedule.getName());
			c.append(" = new ");
			c.append(scheduleClass);
			c.append(scheduleConstructorArgsStart);
			c.append(schedule.getRepresentationType() != RepresentationTypeEnum.timeUnits);
			c.append(", ");
			c.append(schedule.getFirstDayOfWeek().getEngineConstant());
			c.append(", ");
			c.append(CodegenHelper.scheduleTimeUnitArgument(schedule));
			c.append(", ");
			c.append(CodegenHelper.scheduleRepeatArgument(schedule));
			c.append(", ");
			c.append(CodegenHelper.scheduleStartOffsetArgument(schedule));
			c.append(", ");
			c.append((Object) schedule.getDefaultValue());
			c.append(", _");
			c.append(schedule.getName());
			c.append("_Starts_xjal(), ");
			if (!hasTimeIntervals && schedule.getExceptions().isEmpty())
				c.append("null");
			else
			{
				// The _Ends_xjal() reference is emitted under the same condition (interval mode,
				// or any exception) that generates the method further down. If one condition
				// changes without the other, the output either calls a missing method or carries
				// an unused one.
				c.append("_");
				c.append(schedule.getName());
				c.append("_Ends_xjal()");
			}
			c.append(", _");
			c.append(schedule.getName());
			c.append("_Values_xjal(), false, ");
			if (schedule.getExceptions().isEmpty())
				c.append("null");
			else
			{
				// The _ExceptionsAnnually_xjal() method exists only when the schedule has
				// exceptions (see the matching block below). Otherwise null is passed here.
				c.append("_");
				c.append(schedule.getName());
				c.append("_ExceptionsAnnually_xjal()");
			}
			c.append(", ");
			// A schedule loaded from the database gets an extra "true" argument, so its
			// constructor call has one more argument than a static one.
			if (load)
				c.append("true, ");
			// This boolean is false only when the container is a MultipleRunsExperiment that
			// allows parallel evaluations. In every other case it is true.
			c.append(!(container instanceof MultipleRunsExperiment) || !((MultipleRunsExperiment)container).isAllowParallelEvaluations());
			if (schedule.getUnitType() != UnitType.NONE)
			{
				c.append(", ");
				c.append(schedule.getUnitOfValue().getEngineConstant());
			}
			c.append(" );");
			//Getter for schedules inside classes
			if (container instanceof ActiveObjectClass)
			{
				c.append(scheduleGetterStart);
				c.append(schedule.getUnitType() == UnitType.NONE ? schedule.getValueType().getEngineConstant() : "Double");
				c.append(" ");
				c.append(schedule.getName());
				c.append(scheduleGetterBody);
				c.append(schedule.getName());
				c.append(scheduleGetterEnd);
				if (schedule.getUnitType() != UnitType.NONE)
				{
					c.append(scheduleUnitGetterStart);
					c.append(schedule.getName());
					c.append("( ");
					c.append(schedule.getUnitType().getEngineConstant());
					c.append(scheduleUnitGetterBody);
					c.append(schedule.getName());
					c.append(scheduleUnitGetterEnd);
				}
			}
			//Generate starts
			c.append(scheduleStartsMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(scheduleStartsMethodStart);
			c.append(schedule.getName());
			c.append(scheduleStartsArrayStart);
			// Starts, ends and values are three parallel arrays: all intervals first, then all
			// exceptions, in the same order, so index i describes one entry in each. With database
			// loading the intervals are left out of all three, and only the exceptions remain.
			if (!load)
			{
				for (Interval interval: schedule.getIntervals())
				{
					c.append(CodegenHelper.toScheduleTime(interval.getStart(), schedule));
					c.append("L, ");
				}
			}
			for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
			{
				// In all-day exception mode both bounds come from the exception's start. The start
				// is moved to the beginning of that day, and the end (below) to the end of the
				// same day. The shared Calendar is reused for every such conversion.
				c.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode() ? CodegenHelper.toDayStart(e.getStart(), calendar) : e.getStart()));
				c.append(", ");
			}
			c.append(scheduleStartsArrayEnd);
			//Generate ends
			if (hasTimeIntervals || !schedule.getExceptions().isEmpty())
			{
				c.append(scheduleEndsMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(scheduleEndsMethodStart);
				c.append(schedule.getName());
				c.append(scheduleEndsArrayStart);
				if (hasTimeIntervals && !load)
				{
					for (Interval interval: schedule.getIntervals())
					{
						// In the week representation, an interval whose end lies before its start
						// is wrapped by adding one day (86400000 ms) and reducing modulo one week
						// (604800000 ms). For example, end 604000000 becomes 690400000 % 604800000
						// = 85600000, and end 3600000 becomes 90000000. Other representations pass
						// the end through unchanged.
						long end = interval.getEnd();
						//Weekly intervals crossing the week boundary
						if (end < interval.getStart() && schedule.getRepresentationType() == RepresentationTypeEnum.week)
							end = (end + 86400000L) % 604800000L;
						c.append(CodegenHelper.toScheduleTime(end, schedule));
						c.append("L, ");
					}
				}
				for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
				{
					c.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode() ? CodegenHelper.toDayEnd(e.getStart(), calendar) : e.getEnd()));
					c.append(", ");
				}
				c.append(scheduleEndsArrayEnd);
			}
			//Generate values
			c.append(scheduleValuesMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(scheduleValuesMethodStart);
			c.append(schedule.getName());
			c.append(scheduleValuesArrayStart);
			if (!load)
			{
				for (Interval interval: schedule.getIntervals())
				{
					c.append((Object) interval.getValue());
					c.append(", ");
				}
			}
			for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
			{
				c.append((Object) e.getValue());
				c.append(", ");
			}
			c.append(scheduleValuesArrayEnd);
			//Generate exceptions annually
			if (!schedule.getExceptions().isEmpty())
			{
				c.append(scheduleAnnuallyMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(scheduleAnnuallyMethodStart);
				c.append(schedule.getName());
				c.append(scheduleAnnuallyArrayStart);
				for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
				{
					c.append(e.isAnnually());
					c.append(", ");
				}
				c.append(scheduleAnnuallyArrayEnd);
			}
			c.append(scheduleEnd);
		}
		//================================
		//Data Elements
		//================================
		if (!analysisDataElements.isEmpty())
		{
			c.append(dataElementsComment);
			c.append(CodegenMessages.DATA_ELEMENTS_SECTION);
		}
		if (container instanceof ActiveObjectClass && ((ActiveObjectClass)container).isAutocreate())
		{
			final ActiveObjectClass agent = (ActiveObjectClass)container;
			final long samplesNumber = agent.getSamplesToKeep();
			for (DynamicVariable v: agent.getDynamicVariables())
			{
				if(v.isExcludeFromBuild())
					continue;
				if (v.isArray())
				{
					final int size = CodegenHelper.getArraySize(v);
					c.append(arrayDatasetCommentStart);
					c.append(String.format(CodegenMessages.DATASET_COMMENT, v.getName()));
					// Arrays longer than the configured limit get only that many DataSets. For
					// example, a size of 50 with a limit of 20 gives new DataSet[ 20 ].
					final boolean cut = agent.isLimitNumberOfArrayElements() && size > agent.getElementsLimitValue();
					if (cut)
					{
						c.append(arrayDatasetLimitCommentStart);
						c.append(String.format(CodegenMessages.ARRAY_LIMIT_COMMENT, Integer.valueOf(agent.getElementsLimitValue())));
					}
					c.append(arrayDatasetCommentEnd);
					c.append(arrayDatasetFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(arrayDatasetFieldStart);
					c.append(v.getName());
					c.append(arrayDatasetInitStart);
					c.append(v.getName());
					c.append(" = new DataSet[ ");
					c.append(cut ? agent.getElementsLimitValue() : size);
					c.append(arrayDatasetLoopStart);
					c.append(v.getName());
					c.append(arrayDatasetLoopBody);
					c.append(v.getName());
					c.append("[ _i ] = new DataSet( ");
					c.append(samplesNumber);
					c.append(arrayDatasetUpdaterStart);
					c.append(container.getName());
					c.append(".this.");
					c.append(v.getName());
					c.append(arrayDatasetUpdaterValueEnd);
					dug.addMarkers(v, 4, true, false);
					c.append(arrayDatasetEnd);
				}
				else
				{
					c.append(datasetCommentStart);
					c.append(String.format(CodegenMessages.DATASET_COMMENT, v.getName()));
					c.append(datasetCommentEnd);
					c.append(datasetFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(datasetFieldStart);
					c.append(v.getName());
					c.append(" = new DataSet( ");
					c.append(samplesNumber);
					c.append(datasetUpdaterStart);
					c.append(container.getName());
					c.append(".this.");
					c.append(v.getName());
					c.append(datasetUpdaterValueEnd);
					dug.addMarkers(v, 2, true, false);
					c.append(datasetEnd);
				}
			}
		}
		//Data sets for expressions of charts
		Iterator<IDatasetExpressions> datasetIterator = new TypeFilterIterator<>(alchs, IDatasetExpressions.class);
		while (datasetIterator.hasNext())
		{
			IDatasetExpressions iLc = datasetIterator.next();
			for (ColoredExpression ce : iLc.getDatasetExpressions())
			{
				if(!ce.isExpression2())
					continue;
				// Only expressions with expression2 set get a dataset. The same filter is repeated
				// in the destroy and logging loops so the field names match.
				final String fieldName = CodegenHelper.getDatasetFieldName(ce);
				c.append(expressionDatasetIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(expressionDatasetFieldStart);
				c.append(fieldName);
				c.append(" = new DataSet( ");
				c.append(iLc.getSamplesToKeep());
				c.append(expressionDatasetUpdaterStart);
				c.append("getNumberOfCompletedIterations()");
				// _lastUpdateX keeps the updater from adding more than one point per completed
				// iteration.
				c.append(" == _lastUpdateX ) { return; }");
				// Only a PlotExpression inside a Plot takes x from its horizontal-axis expression.
				// All other expressions use the completed-iteration count as x.
				final boolean saveX = iLc instanceof Plot && ce instanceof PlotExpression;
				c.append(expressionDatasetAddStart);
				if (saveX)
				{
					c.append("_");
					c.append(fieldName);
					c.append("_XValue()");
				}
				else
				{
					c.append("getNumberOfCompletedIterations()");
				}
				c.append(", _");
				c.append(fieldName);
				c.append(expressionDatasetAddValueEnd);
				c.append("getNumberOfCompletedIterations()");
				c.append(expressionDatasetLastUpdateEnd);
				dug.addMarkers(ce, 2, true, false);
				c.append(expressionDatasetUpdaterEnd);
				if (saveX)
				{
					c.append(expressionXValueCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(expressionXValueCommentEnd);
					c.append(expressionXValueMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(expressionXValueMethodStart);
					c.append(fieldName);
					c.append(expressionXValueMethodSignatureEnd);
					dug.begin(ce, "Item Horizontal Axis Expression");
					c.append(expressionXValueCodeStart);
					c.append(((PlotExpression)ce).getHorizontalAxisExpression());
					c.append(" ");
					dug.end();
					c.append(expressionXValueMethodEnd);
				}
				c.append(expressionYValueCommentStart);
				c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
				c.append(expressionYValueCommentEnd);
				c.append(expressionYValueMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(expressionYValueMethodStart);
				c.append(fieldName);
				c.append(expressionYValueMethodSignatureEnd);
				dug.begin(ce, "Item Expression2");
				c.append(expressionYValueCodeStart);
				c.append(ce.getExpression2());
				c.append(" ");
				dug.end();
				c.append(expressionYValueMethodEnd);
			}
		}
		// The DataSet and Histogram2DData branches leave their constructor call open. The
		// AxisDataElement block below closes it, either with " );" or with an updater. Statistics
		// and HistogramData close their own calls.
		for (AbstractDataElement ade: analysisDataElements)
		{
			if (ade instanceof DataSet)
			{
				final DataSet dataSet = (DataSet)ade;
				c.append(dataSetFieldStart);
				c.append(dataSet.getName());
				c.append(" = new DataSet( ");
				c.append(dataSet.getSamplesToKeep());
			}
			else if (ade instanceof Statistics)
			{
				final Statistics s = (Statistics)ade;
				if (s.isDiscrete())
				{
					c.append(statisticsDiscreteFieldStart);
					c.append(s.getName());
					c.append(" = new StatisticsDiscrete(");
				}
				else
				{
					c.append(statisticsContinuousFieldStart);
					c.append(s.getName());
					c.append(" = new StatisticsContinuous(");
				}
				if (s.getValueCode() != null)
				{
					c.append(statisticsUpdaterStart);
					c.append(CodegenHelper.getStatisticsUpdateCode(s));
					c.append(statisticsLastUpdateCheck);
					c.append("getNumberOfCompletedIterations()");
					c.append(statisticsAddStart);
					c.append(s.getName());
					c.append("_Value()");
					if (!s.isDiscrete())
						c.append(", time()");
					c.append(statisticsAddEnd);
					c.append("getNumberOfCompletedIterations()");
					c.append(statisticsLastUpdateEnd);
					dug.addMarkers(s, 2, true, false);
					c.append(statisticsValueCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(statisticsValueCommentEnd);
					c.append(statisticsValueMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(statisticsValueMethodStart);
					c.append(s.getName());
					c.append(statisticsValueMethodSignatureEnd);
					dug.begin(s, "Statistics Value Code");
					c.append(statisticsValueCodeStart);
					c.append(s.getValueCode());
					c.append(" ");
					dug.end();
					c.append(statisticsValueMethodEnd);
				}
				else
				{
					c.append(");");
				}
			}
			else if (ade instanceof Histogram2DData)
			{
				final Histogram2DData hist2dData = (Histogram2DData)ade;
				final boolean withEnvelopes = hist2dData.getEnvelopes() != null && hist2dData.getEnvelopes().length > 0;
				if (withEnvelopes)
				{
					c.append(envelopesFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(envelopesFieldStart);
					c.append(hist2dData.getName());
					c.append("_envelopes = new double[] {");
					for(double d: hist2dData.getEnvelopes())
					{
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(d));
						c.append(", ");
					}
					c.append("};");
				}
				c.append(histogram2DFieldStart);
				c.append(hist2dData.getName());
				c.append(" = new Histogram2DData( ");
				c.append(hist2dData.getHorizontalIntervals());
				c.append(", ");
				dug.begin(hist2dData, "Histogram Data 2d Horizontal Range From Code");
				c.append(histogram2DHorizontalFromStart);
				c.append(hist2dData.getHorizontalRangeFromExpression());
				c.append(" ");
				dug.end();
				c.append(histogram2DHorizontalFromEnd);
				dug.begin(hist2dData, "Histogram Data 2d Horizontal Range To Code");
				c.append(histogram2DHorizontalToStart);
				c.append(hist2dData.getHorizontalRangeToExpression());
				c.append(" ");
				dug.end();
				c.append(histogram2DHorizontalToEnd);
				c.append(hist2dData.getVerticalIntervals());
				c.append(", ");
				dug.begin(hist2dData, "Histogram Data 2d Vertical Range From Code");
				c.append(histogram2DVerticalFromStart);
				c.append(hist2dData.getVerticalRangeFromExpression());
				c.append(" ");
				dug.end();
				c.append(histogram2DVerticalFromEnd);
				dug.begin(hist2dData, "Histogram Data 2d Vertical Range To Code");
				c.append(histogram2DVerticalToStart);
				c.append(hist2dData.getVerticalRangeToExpression());
				c.append(" ");
				dug.end();
				c.append(histogram2DVerticalToEnd);
				if (withEnvelopes)
				{
					c.append("_");
					c.append(hist2dData.getName());
					c.append("_envelopes");
				}
				else
				{
					c.append("null");
				}
			}
			else if (ade instanceof HistogramData)
			{
				final HistogramData histData = (HistogramData)ade;
				if (histData.isMinMaxAutodetect())
				{
					c.append(histogramSmartFieldStart);
					c.append(histData.getName());
					c.append(" = new HistogramSmartData( ");
					c.append(histData.getNumberOfIntervals());
					c.append(", ");
					dug.begin(histData, "Histogram Data Initial Internal Size");
					c.append(histogramIntervalSizeStart);
					c.append(histData.getInitialIntervalSize());
					c.append(" ");
					dug.end();
					c.append(histogramIntervalSizeEnd);
				}
				else
				{
					c.append(histogramSimpleFieldStart);
					c.append(histData.getName());
					c.append(" = new HistogramSimpleData( ");
					c.append(histData.getNumberOfIntervals());
					c.append(", ");
					dug.begin(histData, "Histogram Data Range Minimum");
					c.append(histogramRangeMinStart);
					c.append(histData.getRangeMinExpression());
					c.append(" ");
					dug.end();
					c.append(histogramRangeMinEnd);
					dug.begin(histData, "Histogram Data Range Maximum");
					c.append(histogramRangeMaxStart);
					c.append(histData.getRangeMaxExpression());
					c.append(" ");
					dug.end();
					c.append(histogramRangeMaxEnd);
				}
				c.append(histData.isCalculateCDF());
				c.append(", ");
				c.append(histData.isCalculatePercentiles());
				c.append(", ");
				c.append(CodegenHelper.doubleLiteral(histData.getLowPercent()));
				c.append(", ");
				c.append(CodegenHelper.doubleLiteral(histData.getHighPercent()));
				if (histData.getValue() != null)
				{
					c.append(histogramUpdaterStart);
					c.append("getNumberOfCompletedIterations()");
					c.append(histogramAddStart);
					c.append(histData.getName());
					c.append(histogramAddEnd);
					c.append("getNumberOfCompletedIterations()");
					c.append(histogramLastUpdateEnd);
					dug.addMarkers(histData, 2, true, false);
					c.append(histogramValueCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(histogramValueCommentEnd);
					c.append(histogramValueMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(histogramValueMethodStart);
					c.append(histData.getName());
					c.append(histogramValueMethodSignatureEnd);
					dug.begin(histData, "Histogram Data Value Code");
					c.append(histogramValueCodeStart);
					c.append(histData.getValue());
					c.append(" ");
					dug.end();
					c.append(histogramValueMethodEnd);
				}
				else
				{
					c.append(" );");
				}
			}
			else
			{
				// An unknown data element type aborts generation instead of emitting a
				// half-written field.
				throw new IllegalStateException("Incorrect AbstractDataElement: " + ade);
			}
			if (ade instanceof AxisDataElement)
			{
				final AxisDataElement xData = (AxisDataElement)ade;
				// Without a frozen x axis and without either axis expression there is nothing to
				// update, so the call is closed without an updater.
				if (!xData.isFreezeXAxis() && xData.getHorizontalAxisExpression() == null && xData.getVerticalAxisExpression() == null)
				{
					c.append(" );");
				}
				else
				{
					c.append(axisDataUpdaterStart);
					c.append(CodegenHelper.getAxisDataUpdateCode(xData));
					c.append(axisDataLastUpdateCheck);
					c.append("getNumberOfCompletedIterations()");
					// x is the iteration count when the axis is frozen, otherwise the X expression
					// method, otherwise 0. A missing vertical expression likewise gives y = 0.
					c.append(axisDataAddStart);
					if (xData.isFreezeXAxis())
						c.append("getNumberOfCompletedIterations()");
					else if (xData.getHorizontalAxisExpression() != null)
					{
						c.append("_");
						c.append(xData.getName());
						c.append("_XValue()");
					}
					else
					{
						c.append("0");
					}
					c.append(", ");
					if (xData.getVerticalAxisExpression() != null)
					{
						c.append("_");
						c.append(xData.getName());
						c.append("_YValue()");
					}
					else
					{
						c.append("0");
					}
					c.append(axisDataAddEnd);
					c.append("getNumberOfCompletedIterations()");
					c.append(axisDataLastUpdateEnd);
					if (xData.isFreezeXAxis() && xData instanceof DataSet)
					{
						c.append(axisDataFreezeStart);
						c.append("getNumberOfCompletedIterations()");
						c.append(axisDataFreezeEnd);
					}
					dug.addMarkers(xData, 2, true, false);
					c.append(axisDataUpdaterEnd);
					if (xData.getHorizontalAxisExpression() != null)
					{
						c.append(axisDataXValueCommentStart);
						c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
						c.append(axisDataXValueCommentEnd);
						c.append(axisDataXValueMethodIndent);
						c.append("@MireMexInternalCodegenAPI");
						c.append(axisDataXValueMethodStart);
						c.append(xData.getName());
						c.append(axisDataXValueMethodSignatureEnd);
						dug.begin(xData, "Axis Data Horizontal X Axis Code");
						c.append(axisDataXValueCodeStart);
						c.append(xData.getHorizontalAxisExpression());
						c.append(" ");
						dug.end();
						c.append(axisDataXValueMethodEnd);
					}
					if (xData.getVerticalAxisExpression() != null)
					{
						c.append(axisDataYValueCommentStart);
						c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
						c.append(axisDataYValueCommentEnd);
						c.append(axisDataYValueMethodIndent);
						c.append("@MireMexInternalCodegenAPI");
						c.append(axisDataYValueMethodStart);
						c.append(xData.getName());
						c.append(axisDataYValueMethodSignatureEnd);
						dug.begin(xData, "Axis Data Vertical Y Axis Code");
						c.append(axisDataYValueCodeStart);
						c.append(xData.getVerticalAxisExpression());
						c.append(" ");
						dug.end();
						c.append(axisDataYValueMethodEnd);
					}
				}
			}
			c.append(dataElementEnd);
		}
		//================================
		//Shapes
		//================================
		GISMap map = ModelUtilities.getGISMap(container);
		Collection<AbstractShape> shapes = CodegenHelper.orderShapes(CodegenHelper.getShapes(container));
		Collection<Control> controls = CodegenHelper.getControls(container);
		Collection<DynamicVariable> dynamicVariables = CodegenHelper.getDynamicVariableShapes(container);
		Collection<LayerGroup> gisLinkedShapes = CodegenHelper.getLayerGroups(container);
		Collection<Level> levels = CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getElements().stream()), Level.class).collect(Collectors.toList());
		// The order of all (scale, controls, charts, shapes, dynamic variables) sets the order of
		// the font, color, property, destroy and icon code emitted from it.
		List<AbstractGraphicalElement> all = new ArrayList<>(1 + shapes.size() + controls.size() + alchs.size() + dynamicVariables.size());
		if (CodegenHelper.hasScale(container))
		{
			all.add(((ActiveObjectClass)container).getScale());
		}
		all.addAll(controls);
		all.addAll(alchs);
		all.addAll(shapes);
		all.addAll(dynamicVariables);
		// result counts every view area that is added. It is emitted as the count after the add
		// calls and must equal their number: non-excluded user areas, the origin area and each
		// Window3D area with positive size.
		int result = 0;
		List<String> viewAreaNames = new ArrayList<>();
		c.append(viewAreasComment);
		c.append(CodegenMessages.VIEW_AREAS_SECTION);
		for (ViewArea a: container.getViewAreas())
		{
			if(a.isExcludeFromBuild())
				continue;
			result++;
			c.append(viewAreaFieldStart);
			c.append(a.getName());
			c.append(" = new ViewArea( this, ");
			if (a.getTitle() != null && a.getTitle().trim().length() != 0)
			{
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(a.getTitle()));
				c.append("\"");
			}
			else
			{
				c.append("null");
			}
			c.append(", ");
			// Coordinates are rounded half up (12.5 becomes 13, -12.5 becomes -12).
			c.append(Math.round(a.getX()));
			c.append(", ");
			c.append(Math.round(a.getY()));
			c.append(", ");
			c.append(Math.round(a.getWidth()));
			c.append(", ");
			c.append(Math.round(a.getHeight()));
			c.append(" );");
		}
		if (container instanceof ActiveObjectClass)
		{
			if (CodegenHelper.needsOriginViewArea(container))
			{
				result++;
				viewAreaNames.add("_origin_VA");
				c.append(originViewAreaStart);
				c.append(CodegenMessages.ORIGIN_VIEW_AREA_TITLE);
				c.append("]\", 0, 0, ");
				c.append(model.getFrame().getWidth());
				c.append(", ");
				c.append(model.getFrame().getHeight());
				c.append(" );");		
			}
			Rectangle2D.Double tempRect = null;
			for(Control c2: controls)
			{
				if (!(c2 instanceof Window3D))
					continue;
				final Window3D win = (Window3D)c2;
				if(!win.isMakeDefaultViewArea())
					continue;
				// tempRect is reused as a scratch rectangle across windows. Its contents are valid
				// only until the next call.
				tempRect = CodegenHelper.getWindow3DViewArea(win, tempRect);
				// A window whose area has zero or negative width or height gets no view area and
				// is not counted.
				if(tempRect.width > 0 && tempRect.height > 0){
					result++;
					viewAreaNames.add("_" + win.getName() + "_VA");
					c.append(window3DViewAreaIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(window3DViewAreaStart);
					c.append(win.getName());
					c.append("_VA = new ViewArea( this, \"[");
					c.append(win.getName());
					c.append("]\", ");
					c.append(tempRect.x);
					c.append(", ");
					c.append(tempRect.y);
					c.append(", ");
					c.append(tempRect.width);
					c.append(", ");
					c.append(tempRect.height);
					c.append(" );");
				}
			}
		}
		if (result > 0)
		{
			c.append(viewAreasMethodComment);
			c.append(viewAreasMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(viewAreasMethodStart);
			for (ViewArea va: container.getViewAreas())
			{
				if(va.isExcludeFromBuild())
					continue;
				c.append(viewAreaAddStart);
				c.append(ModelUtilities.prepareUserTextForCodegen(va.getName()));
				c.append("\", this.");
				c.append(va.getName());
				c.append(" );");
			}
			for (String vaName: viewAreaNames)
			{
				c.append(generatedViewAreaAddStart);
				c.append(ModelUtilities.prepareUserTextForCodegen(vaName));
				c.append("\", this.");
				c.append(vaName);
				c.append(" );");
			}
			c.append(viewAreasMethodEndCount);
			c.append(result);
			c.append(viewAreasMethodEnd);
		}
		Map<Font, String> fonts = new HashMap<>();
		for (AbstractGraphicalElement e: all)
		{
			if (e instanceof IFontCode)
			{
				IFontCode f_ = (IFontCode)e;
				if (f_.getFont() != null)
				{
					final Font f = f_.getFont();
					// Elements with an equal Font share one field. The second and later elements
					// refer to the first element's _<name>_Font. This relies on Font equality and
					// is reset after the loop.
					final String vNameTmp = fonts.get(f);
					c.append(fontFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(fontFieldStart);
					c.append(e.getName());
					c.append("_Font = ");
					if (vNameTmp != null)
						c.append(vNameTmp);
					else
					{
						c.append("new Font(\"");
						c.append(f.getName());
						c.append("\", ");
						c.append(f.getStyle());
						c.append(", ");
						c.append(f.getSize());
						c.append(" )");
						fonts.put(f, "_" + e.getName() + "_Font");
					}
					c.append(";");
				}
			}
		}
		fonts.clear();
		RoadNetwork roadNetworkFirst = null;
		for(RoadNetwork rn : CodegenHelper.getRoadNetworks(container))
		{
			if(rn.isExcludeFromBuild())
				continue;
			jumpman.writeNamedColor(rn, "Road Background Color", rn.getRoadBackgroundColor(), "RoadBackgroundColor");
			jumpman.writeNamedColor(rn, "Lanes Delimiting Line Color", rn.getLanesDelimitingLineColor(), "LanesDelimitingLineColor");
			jumpman.writeNamedColor(rn, "Directions Delimiting Line Style", rn.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor");
		}
		for (AbstractGraphicalElement e: all)
		{ 
			if (e instanceof IColorable)
			{
				final IColorable c_ = (IColorable)e;
				final String vNameTmp = CodegenHelper.getColorValue(c_);
				if (vNameTmp != null)
				{
					c.append(colorFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(colorFieldStart);
					c.append(CodegenHelper.getColorFieldName(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof IFillableStatic)
			{
				final IFillableStatic c_ = (IFillableStatic)e;
				final String vNameTmp = CodegenHelper.getFillColorValue(c_);
				if (vNameTmp != null)
				{
					c.append(fillColorFieldStart);
					c.append(CodegenHelper.getFillColorFieldName(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof ILineColorable)
			{
				final ILineColorable c_ = (ILineColorable)e;
				final String vNameTmp = CodegenHelper.getLineColorValue(c_);
				if (vNameTmp != null)
				{
					c.append(lineColorFieldStart);
					c.append(CodegenHelper.getLineColorFieldName(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof ITextColorable)
			{
				final ITextColorable c_ = (ITextColorable)e;
				final String vNameTmp = CodegenHelper.getTextColorValue(c_);
				if (vNameTmp != null)
				{
					c.append(textColorFieldStart);
					c.append(CodegenHelper.getTextColorFieldName(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof Light3D)
			{
				final Light3D l = (Light3D)e;
				jumpman.writeNamedColor(l, "Diffuse Color", l.getDiffuseColor(), "DiffuseColor");
				jumpman.writeNamedColor(l, "Ambient Color", l.getAmbientColor(), "AmbientColor");
				jumpman.writeNamedColor(l, "Specular Color", l.getSpecularColor(), "SpecularColor");
			}
			else if (e instanceof AbstractChart)
			{
				final AbstractChart chart = (AbstractChart)e;
				jumpman.writeNamedColor(chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor");
				jumpman.writeNamedColor(chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor");
			}
			else if (e instanceof Services)
			{
				final Services service = (Services)e;
				jumpman.writeColor(service, "Service color", service.getServiceColor());
				if(e instanceof ServiceWithLine)
				{
					final ServiceWithLine sneaky = (ServiceWithLine)service;
					jumpman.writeColor(sneaky, "Queue Color", sneaky.getQueueColor());
					jumpman.writeColor(sneaky, "Reverse Queue Color", sneaky.getReverseQueueColor());
				}
			}
			else if (e instanceof OverheadCrane)
			{
				final OverheadCrane crane = (OverheadCrane)e;
				jumpman.writeColor(crane, "CRANE_CABIN_COLOR_PROP", crane.getTrolleyColor());
				jumpman.writeColor(crane, "CRANE_COLOR_PROP", crane.getColor());
			}
			else if (e instanceof OverheadCraneBridge)
			{
				final OverheadCraneBridge crane = (OverheadCraneBridge)e;
				jumpman.writeColor(crane, "CRANE_COLOR_PROP", crane.getColor());
			}
			else if (e instanceof Crane)
			{
				final Crane crane = (Crane)e;
				jumpman.writeColor(crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor());
				jumpman.writeColor(crane, "CRANE_COLOR_PROP", crane.getColor());
			}
			else if (e instanceof Road)
			{
				final Road network = (Road)e;
				jumpman.writeNamedColor(network, "Road Delimiter Color", network.getRoadDelimiterColor(), "MedianStripColor");
			}
			else if (e instanceof QueueSerpentine)
			{
				final QueueSerpentine qs = (QueueSerpentine)e;
				jumpman.writeColor(qs, "Belt Barrier Color", qs.getBeltBarrierColor());
			}
			else if (e instanceof EscalatorGroup){
				final EscalatorGroup eg = (EscalatorGroup)e;
				jumpman.writeColor(eg, "Escalator Balustrade Color", eg.getBalustradeColor());
			}
			else if (e instanceof Object3D)
			{
				final Object3D c_ = (Object3D)e;
				//Color Table
				final List<Object3DColorMapping> colorTable = c_.getColorTable();
				if (!colorTable.isEmpty())
				{
					c.append(customColorsFieldStart);
					c.append(e.getName());
					c.append("_customColors_xjal = new Pair[] {");
					for (Object3DColorMapping m: colorTable)
					{
						c.append(customColorPairStart);
						c.append(ModelUtilities.prepareUserTextForCodegen(m.getName()));
						c.append("\", ");
						c.append(CodegenHelper.colorCode(Object3D.class, "3D Object Color Table", m.getColor()));
						c.append(" ),");
					}
					c.append(customColorsEnd);
				}
			}
		}
		// PresentationCodegen records markers relative to its own output. The marker count and the
		// buffer length are captured first, so shiftMarkers can move exactly the newly added
		// markers by the offset where that output starts.
		final int markersSize = markers.size();
		final int shapesStart = c.length();
		c.append(new PresentationCodegen().generate(container, superClass,
				shapes, controls, alchs, dynamicVariables, all, gisLinkedShapes, topLevelAgentReplications, markers));
		CodegenHelper.shiftMarkers(markers, markersSize, shapesStart);

		//Counters of generated methods for every placeholder
		final EnumMap<ParameterPlaceholder, Counter> methodParamInitializedCounts = new EnumMap<>(ParameterPlaceholder.class);
		// Every placeholder gets a counter before any method is generated. If the shape section
		// below is skipped entirely (no elements and no levels), every count stays 0 and no
		// placeholder calls are emitted.
		for (ParameterPlaceholder p: ParameterPlaceholder.values())
		{
			methodParamInitializedCounts.put(p, new Counter());
		}
		//Elements having dynamic properties
		final Set<AbstractGraphicalElement> dynamicElements = new HashSet<>();

		if (!all.isEmpty() || !levels.isEmpty())
		{
			int camerasCount = 0;
			//Shape properties
			for (AbstractGraphicalElement e: all)
			{
				if (e instanceof Camera3D)
				{
					camerasCount++;
				}
				String engineShapeName = CodegenHelper.getEngineShapeClassName(e, genericHolder);
				final boolean replicated = e instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable)e);
				dug.startBlock();
				c.append(dynamicParamsCommentStart);
				c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
				c.append(dynamicParamsCommentEnd);
				c.append(dynamicParamsMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(dynamicParamsMethodStart);
				c.append(e.getName());
				c.append("_SetDynamicParams_xjal( ");
				c.append(engineShapeName);
				c.append(" shape");
				if (replicated)
				{
					c.append(", int index");
				}
				c.append(" ) {");
				jumpman.writeDynamicProperties(e, true);
				c.append(dynamicParamsMethodEnd);
				// endBlock() reports whether anything in the block was marked non-empty. Only
				// those elements join dynamicElements, which later decides whether a replicated
				// shape overrides setDynamicParams and whether static property writing is told the
				// element has dynamic parameters. This loop must therefore finish before the
				// placeholder loop reads the set.
				if (dug.endBlock())
				{
					dynamicElements.add(e);
				}
				if (e instanceof TimeColorChart)
				{
					c.append(colorRightHandSideMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(colorRightHandSideMethodStart);
					c.append(e.getName());
					c.append("_ColorRightHandSide( int _index");
					c.append(replicated ? ", int index" : "");
					c.append(colorRightHandSideSwitchStart);
					int i2 = 0;
					for (ColorMapping expr: ((TimeColorChart)e).getColorConditionExpressions())
					{
						c.append(colorRightHandSideCaseStart);
						c.append(i2++);
						c.append(colorRightHandSideCaseReturn);
						dug.begin(expr, "Item Expression");
						c.append(colorRightHandSideCodeStart);
						c.append(expr.getExpression().getCode());
						c.append(" ");
						dug.end();
						c.append(colorRightHandSideCaseEnd);
					}
					c.append(colorRightHandSideDefaultStart);
					c.append(i2);
					c.append(colorRightHandSideMethodEnd);
				}
				// Non-replicated shapes only need a plain field. The continue skips every method
				// that only replicated shapes use.
				if (!replicated)
				{
					c.append(shapeFieldStart);
					c.append(engineShapeName);
					c.append(" ");
					c.append(CodegenHelper.getShapeFieldName(e));
					c.append(";");
					continue;
				}
				// Embedded-object presentations become ShapeAgentPopulationGroup fields, and their
				// factory methods take the agent as an extra first argument. All other replicated
				// shapes become ReplicatedShape<T>.
				final boolean embedded = e instanceof EmbeddedObjectPresentation;
				c.append(replicatedShapeMethodsStart);
				if (e instanceof EmbeddedObjectPresentation && ((EmbeddedObjectPresentation)e).getVisibleCode() != null)
				{
					c.append(visibleCodeCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(visibleCodeCommentEnd);
					c.append(visibleCodeMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(visibleCodeMethodStart);
					c.append(e.getName());
					c.append(visibleCodeMethodSignatureEnd);
					dug.begin(e, "Visible Code");
					c.append(visibleCodeStart);
					c.append(((IVisibleCode)e).getVisibleCode());
					c.append(" ");
					dug.end();
					c.append(visibleCodeMethodEnd);
				}
				c.append(createShapeCommentStart);
				c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
				c.append(createShapeCommentEnd);
				c.append(createShapeMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(createShapeMethodStart);
				c.append(engineShapeName);
				c.append(" _");
				c.append(e.getName());
				c.append("_createShapeWithStaticProperties_xjal( ");
				// The signature here must match the call emitted in the
				// createShapeWithStaticProperties_xjal override, which passes _a only for embedded
				// presentations.
				if(embedded)
					c.append("final Agent _a, ");
				c.append("final int _index ) {");
				jumpman.writeShapeProperties(container, genericHolder, e, "shape", true, false, "_index");
				if (e instanceof Control)
				{
					dug.startBlock();
					Control ctrl = (Control)e;
					final String objName = "shape";
					if (		(    ctrl instanceof IDefaultValueCode 
							&& ((IDefaultValueCode) ctrl).getDefaultValueCode() != null && (((IDefaultValueCode) ctrl).getDefaultValueCode().trim().length() > 0)
							) || CodegenHelper.hasDefaultValue(ctrl) )
					{
						dug.markNonEmpty();
						c.append(setValueToDefaultStart);
						c.append(objName);
						c.append(".setValueToDefault();");
					}
					dug.endBlock();
				}
				c.append(createShapeMethodEnd);
				// Only non-embedded replicated shapes have a replication-count method. For
				// embedded ones the population group takes the place of that method.
				if(!embedded)
				{
					c.append(replicationCodeCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(replicationCodeCommentEnd);
					c.append(replicationCodeMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(replicationCodeMethodStart);
					c.append(e.getName());
					c.append(replicationCodeMethodSignatureEnd);
					dug.begin(e, "ReplicationCode");
					c.append(replicationCodeStart);
					c.append(((IReplicatable)e).getReplicationCode().getCode());
					c.append(" ");
					dug.end();
					c.append(replicationCodeMethodEnd);
				}
				c.append(replicatedShapeFieldStart);
				if (embedded)
				{
					c.append(ShapeAgentPopulationGroup.class.getSimpleName());
				}
				else
				{
					c.append("ReplicatedShape<");
					c.append(engineShapeName);
					c.append(">");
				}
				c.append(" ");
				c.append(CodegenHelper.getShapeFieldName(e));
				c.append(";");
			}
			for (LayerGroup g: gisLinkedShapes)
			{
				boolean hasShapes = false;
				for (AbstractAnimationLayerElement p2: g.getElements())
				{
					hasShapes = true;
					c.append(layerElementFieldStart);
					c.append(p2.getEngineShapeClassName());
					c.append(" ");
					c.append(p2.getName());
					c.append(";");
				}
				if(hasShapes)
				{
					c.append(layerArrayFieldStart);
					c.append(g.getTypeName());
					c.append("[] _");
					c.append(g.getArrayName());
					c.append(layerArrayGetterStart);
					c.append(g.getTypeName());
					c.append("[] ");
					c.append(g.getArrayName());
					c.append(layerArrayGetterBody);
					c.append(g.getArrayName());
					c.append(layerArrayGetterEnd);
				}
			}
			if(map != null)
			{
				for (GISMultiRegion g: map.getGISMultiRegions()) {
					if(g.isExcludeFromBuild())
						continue;
					c.append(multiRegionFieldStart);
					c.append(g.getName());
					c.append(multiRegionMethodStart);
					c.append(g.getName());
					c.append(multiRegionConstructorStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(g.getTitle()));
					c.append("\"");
					jumpman.writeRegions(g.getRegions(), true, false);
					c.append(multiRegionMethodEnd);	
				}
			}

			// Each placeholder opens at least method number 0, even if no element qualifies for
			// it.
			for (ParameterPlaceholder p: ParameterPlaceholder.values())
			{
				int currentMethodCount = 0;	
				c.append(placeholderMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(placeholderMethodStart);
				c.append(p.getEngineConstant());
				// The suffix comes from this placeholder's Counter, and every split bumps it
				// again. The call loops that later emit <name>0_xjal() up to
				// <name>(count-1)_xjal() rely on that final count. Every opened method must
				// therefore take its number from here.
				c.append(methodParamInitializedCounts.get(p).count++);
				c.append("_xjal() {");
				// Cameras are written first in the constructor placeholder and count toward the
				// 100-element split. The loop below skips them so they are not written twice.
				if (p == ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
				{
					for (AbstractGraphicalElement g: all)
					{
						if (!(g instanceof Camera3D))
							continue;
						currentMethodCount++;
						jumpman.writeShapeProperties(container, genericHolder, g, CodegenHelper.getShapeFieldName(g), false, dynamicElements.contains(g), "0");
					}
				}
				if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
				{
					all.stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(e -> {
						if (e.isSpeedLimit())
						{
							c.append(speedLimitStart);
							dug.begin(e, "SPEED_LIMIT_VALUE");
							c.append(speedLimitCodeStart);
							c.append(e.getSpeedLimitValue().getCode());
							dug.end();	
							c.append(speedLimitTargetStart);
							c.append(e.getName());
							c.append(speedLimitEnd);
						}
						if (e.isLimitNumberOfTransporters() && e.getLimitNumberOfTransportersCodeValue() != "")
						{
							c.append(transportersLimitStart);
							dug.begin(e, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE");
							c.append(transportersLimitCodeStart);
							c.append(e.getLimitNumberOfTransportersCodeValue());
							c.append(" ");
							dug.end();
							c.append(transportersLimitTargetStart);
							c.append(e.getName());
							c.append(transportersLimitEnd);
						}
						if(e.getBidirectionalCodeValue() != null && e.getBidirectionalCodeValue() != "")
						{
							c.append(bidirectionalStart);
							dug.begin(e, "Path bidirectional code value");
							c.append(bidirectionalCodeStart);
							c.append(e.getBidirectionalCodeValue());
							c.append(" ");
							dug.end();
							c.append(bidirectionalTargetStart);
							c.append(e.getName());
							c.append(bidirectionalEnd);
						}
					});
				}
				//First pass handles non-node elements, second pass handles nodes
				boolean firstPass = false;
				for (int i2 = 0; i2 < 2; i2++)
				{
					// firstPass is true on the first iteration and false on the second. All
					// non-node code of a placeholder is therefore emitted before any node code.
					firstPass = !firstPass;
					for (AbstractGraphicalElement g: all)
					{
						// Cameras were handled above. GIS maps are written separately, together
						// with their search bounds, in the constructor section.
						if ((g instanceof Camera3D) || (g instanceof GISMap))
							continue;
						switch (placeholderSwitchTable()[p.ordinal()])
						{
							case 1:
							case 2:
							{
								// For the two placeholders routed to this case, the listed element
								// types are written only in the placeholder other than
								// BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR, and every other type
								// only in BEFORE. The second half of the test gives non-node types
								// to the first pass and node types (connectable nodes, services,
								// switches, GIS routes, junctions, conveyor nodes) to the second.
								// An element is skipped if either test says it belongs elsewhere.
								if ((p == ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) == (g instanceof AbstractChart || g instanceof Group
										|| g instanceof IMaterialElement
										|| g instanceof Crane
										|| g instanceof Lift
										|| g instanceof EmbeddedObjectPresentation
										|| g instanceof EscalatorGroup
										|| g instanceof Escalator
										|| g instanceof RoadStopline
										|| g instanceof RailStopline
										|| g instanceof OverheadCrane
										|| g instanceof OverheadCraneBridge) || firstPass == (g instanceof IConnectableNode
												|| g instanceof Services
												|| g instanceof RailroadSwitch
												|| g instanceof GISRoute
												|| g instanceof RoadJunction 
												|| g instanceof AbstractConveyorNode))
									continue;
								// Placeholder methods are split so no single generated method
								// grows without bound. The counter is pre-incremented and reset to
								// 0 on a split. With 250 qualifying elements the methods get 99,
								// 100 and 51 of them. Cameras counted earlier in the same
								// placeholder add to the first method's share.
								if (++currentMethodCount >= 100)
								{
									currentMethodCount = 0;
									c.append(placeholderMethodSplitEnd);
									c.append(placeholderMethodSplitIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(placeholderMethodSplitStart);
									c.append(p.getEngineConstant());
									c.append(methodParamInitializedCounts.get(p).count++);
									c.append("_xjal() {");
								}	

								String engineShapeName = CodegenHelper.getShapeClassName(g);
								final boolean replicated = g instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable)g);
								// In the constructor placeholder, non-replicated shapes are
								// written without the shapeCreation wrapper. The other
								// placeholders wrap the property code in it.
								if (!replicated)
								{
									if (p != ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
									{
										c.append(shapeCreationStart);
									}
									jumpman.writeShapeProperties(container, genericHolder, g, CodegenHelper.getShapeFieldName(g), false, dynamicElements.contains(g), "0");
									if (p != ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
									{
										c.append(shapeCreationEnd);
									}
									if (CodegenHelper.isInitiallyHidden(g))
									{
										c.append(hideShapeStart);
										c.append(g.getName());
										c.append(".setVisible( false );");
									}
								}
								else if (g instanceof EmbeddedObjectPresentation)
								{
									final EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation)g;
									c.append(populationGroupStart);
									c.append(g.getName());
									c.append(" = new ");
									c.append(ShapeAgentPopulationGroup.class.getSimpleName());
									c.append("(this, ");
									c.append(CodegenHelper.getLayerArgument((AbstractAnimationLayerElement)eop));
									c.append(", ");
									c.append(eop.isPublicFlag());
									c.append(", ");
									c.append(eop.getOwner().getName());
									c.append(") {");
									if(eop.getVisibleCode() != null){
										c.append(populationGroupVisibleStart);
										c.append(g.getName());
										c.append(populationGroupVisibleEnd);
									}
								}
								else
								{
									c.append(replicatedShapeStart);
									c.append(g.getName());
									c.append(" = new ReplicatedShape<");
									c.append(engineShapeName);
									c.append(replicatedShapeTypeEnd);
									c.append(engineShapeName);
									c.append(replicatedShapeCreateStart);
									c.append(engineShapeName);
									c.append(replicatedShapeCreateEnd);
									c.append(g.getName());
									c.append(replicatedShapeCountEnd);
								}
								// Replicated shapes (including population groups) open an
								// anonymous class here. It overrides
								// createShapeWithStaticProperties_xjal so that it delegates to the
								// per-element _<name>_createShapeWithStaticProperties_xjal
								// generated earlier.
								if (replicated)
								{
									final boolean embedded = g instanceof EmbeddedObjectPresentation;
									c.append(createShapeOverrideStart);
									c.append(engineShapeName);
									c.append(" createShapeWithStaticProperties_xjal( ");
									if(embedded)
									{
										c.append("final Agent _a, ");
									}
									c.append("int index ) {");
									c.append(createShapeCallStart);
									c.append(engineShapeName);
									c.append(" _e = _");
									c.append(g.getName());
									c.append("_createShapeWithStaticProperties_xjal( ");
									if(embedded)
									{
										c.append("_a, ");
									}
									c.append("index );");
									if(CodegenHelper.isInitiallyHidden(g))
									{
										c.append(showReplicatedShape);
									}
									c.append(createShapeReturn);
									// The setDynamicParams override is added only for elements
									// whose _SetDynamicParams_xjal method was found non-empty
									// above.
									if (dynamicElements.contains(g))
									{
										c.append(setDynamicParamsOverrideStart);
										c.append(engineShapeName);
										c.append(setDynamicParamsCallStart);
										c.append(g.getName());
										c.append(setDynamicParamsCallEnd);
									}
									dug.addMarkers(g, 3, true, false);
									c.append(createShapeOverrideEnd);
								}
								continue;
							}
							// Only presentations whose owning embedded object is not replicated
							// get a direct setEmbeddedObject_xjal call. Replicated owners get
							// nothing here.
							case 3:
								if(g instanceof EmbeddedObjectPresentation)
								{
									EmbeddedObject eO = ((EmbeddedObjectPresentation)g).getOwner();
									if(!ModelUtilities.isReplicated(eO))
									{
										c.append(setEmbeddedObjectStart);
										c.append(g.getName());
										c.append(".setEmbeddedObject_xjal( ");
										c.append(eO.getName());
										c.append(" );");
									}
								}
								continue;
							default:
								// Any placeholder not mapped to a case aborts generation rather
								// than leaving its methods half-written.
								throw new RuntimeException("Unsupported placeholder: " + p);
						}
					}
				}
				c.append(placeholderMethodEnd);
			}
			c.append(placeholderMethodsEnd);
			if (container instanceof ActiveObjectClass)
			{
				ParameterPlaceholder p = ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
				c.append(agentConstructorCommentStart);
				c.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
				c.append(agentConstructorCommentEnd);
				final String paramMethodNameEnding = p.getEngineConstant();
				if (p == ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
				{
					for (AbstractShape g: shapes)
					{
						if (!(g instanceof GISMap))
							continue;
						final SearchParameters obj = ((GISMap)g).getSearchParameters();
						jumpman.writeShapeProperties(container, genericHolder, g, CodegenHelper.getShapeFieldName(g), false, dynamicElements.contains(g), "0");
						if (obj.isLockSearchBounds())
						{
							c.append(searchBoundsStart);
							c.append(g.getName());
							c.append(".setSearchBounds( ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
							c.append(" );");
						}
					}
					for (LayerGroup g: gisLinkedShapes)
					{
						boolean hasShapes = false;
						for (AbstractAnimationLayerElement obj2: g.getElements()){
							hasShapes = true;
							if(obj2 instanceof GISNetwork)
							{
								c.append(gisNetworkStart);
								c.append(obj2.getName());
								c.append(" = new ");
								c.append(obj2.getEngineShapeClassName());
								c.append("(");
								c.append(obj2.getParent().getName());
								c.append(", \"");
								c.append(obj2.getName());
								c.append("\", ");
								c.append(obj2.isShowAtRuntime());
								c.append(");");
							}
							else if (obj2 instanceof RoadNetwork)
							{
								final RoadNetwork roadNetwork = (RoadNetwork)obj2;
								c.append(roadNetworkStart);
								c.append(obj2.getName());
								c.append(" = new ");
								c.append(obj2.getEngineShapeClassName());
								c.append("(this, \"");
								c.append(obj2.getName());
								c.append("\", ");
								c.append(CodegenHelper.getLayerArgument(obj2));
								c.append(", ");
								c.append(obj2.isPublicFlag());
								c.append(", ");
								c.append(obj2.isShowAtRuntime());
								c.append(", ");
								c.append(roadNetwork.getDrivingDirection().getEngineConstant());
								c.append(", ");
								c.append(CodegenHelper.doubleLiteral(roadNetwork.getLaneWidth()));
								c.append(", ");
								c.append(CodegenHelper.roadColorCode(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
								c.append(", ");
								c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
								c.append(", ");
								c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
								c.append(", ");
								c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
								c.append(", ");
								c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
								c.append(", ");
								c.append(roadNetwork.isSignalStateAnimationVisible());
								c.append(");");
							}
							else
							{
								double z = 0.0;
								if(obj2 instanceof Level)
								{
									z = ((Level)obj2).getZ();
								}
								else if(obj2 instanceof Network)
								{
									z = ((Network)obj2).getZ();
								}
								else if(obj2 instanceof ConveyorNetwork)
								{
									z = ((ConveyorNetwork)obj2).getZ();
								}
								c.append(layerElementStart);
								c.append(obj2.getName());
								c.append(" = new ");
								c.append(obj2.getEngineShapeClassName());
								c.append("(this, \"");
								c.append(obj2.getName());
								c.append("\", ");
								c.append(CodegenHelper.getLayerArgument(obj2));
								c.append(", ");
								c.append(z);
								c.append(", ");
								c.append(obj2.isPublicFlag());
								c.append(", ");
								c.append(obj2.isShowAtRuntime());
								c.append(");  \t\t\t");
							}
						}
						if(hasShapes)
						{
							c.append(layerArrayStart);
							c.append(g.getArrayName());
							c.append("_xjal = ");
							CodegenHelper.appendLayerArray(c, g.getTypeName(), g.getArrayName(), superClass != null, g.getElements());
							c.append(";");
						}
					}
				}
				// Calls the constructor placeholder methods 0 to count-1 in the order they were
				// generated.
				final int cnt = methodParamInitializedCounts.get(p).count;
				for (int i2 = 0; i2 < cnt; i2++)
				{
					c.append(placeholderCallStart);
					c.append(paramMethodNameEnding);				
					c.append(i2);
					c.append("_xjal();");
				}
				if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
				{	
					for (LayerGroup g: gisLinkedShapes){
						for (AbstractAnimationLayerElement obj2: g.getElements()){
							c.append(layerInitCallStart);
							c.append(obj2.getName());
							c.append("_xjal();");
						}
					}
					for (Level obj: levels)
					{
						c.append(levelInitializeStart);
						c.append(obj.getName());
						c.append(".initialize();");
					}
					CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getElements().stream()), GISNetwork.class)
					.forEach(obj -> {
						c.append(gisNetworkInitializeStart);
						c.append(obj.getName());
						c.append(".initialize();");
					});
					if(map != null)
					{
						for (GISMultiRegion g: map.getGISMultiRegions()) {
							c.append(multiRegionInitStart);
							c.append(g.getName());
							c.append(" = _");
							c.append(g.getName());
							c.append("_xjal();");	
						}
					}
				}
				
				if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
				{
					// hasArg is always true after this if/else, so every top-level shape and the
					// daylight shape are preceded by ", ".
					boolean hasArg = false;
					if (superClass == null)
					{
						c.append(presentationConstructorStart);
						c.append(container.getName());
						c.append(".this, true, 0, 0, 0, 0 ");
						hasArg = true;
					}
					else
					{
						c.append(presentationSuperStart);
						hasArg = true;
					}
					for (AbstractGraphicalElement obj : CodegenHelper.getTopLevelPresentationShapes(container))
					{
						if (hasArg)
						{
							c.append(", ");
						}
						c.append(CodegenHelper.getShapeFieldName(obj));
						hasArg = true;
					}
					if (CodegenHelper.needsDaylightShape(container, all))
					{
						if (hasArg)
						{
							c.append(", ");
						}
						c.append(daylightStart);
						c.append(daylightFactoryStart);
						c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
						c.append("( null, false, true )");
					}
					c.append(" );");
					
					if (container instanceof ActiveObjectClass)
					{
						final ActiveObjectClass agentClass = (ActiveObjectClass)container;
						if (agentClass.getSceneBackgroundColor() != null)
						{
							c.append(sceneBackgroundStart);
							c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
							c.append(" );");
						}
						if (agentClass.getSceneGridColor() != null)
						{
							c.append(sceneGridStart);
							c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
							c.append(" );");
						}
						
						//Set up 3D cameras for 3D windows
						Point origin = null;
						for (Control obj: controls)
						{
							if (!(obj instanceof Window3D))
								continue;
							Window3D window = (Window3D)obj;
							c.append(window3DCameraStart);
							c.append(window.getName());
							c.append(".setCamera( ");
							if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
							{
								c.append(window.getCamera().getName());
								c.append(", ");
								c.append(window.isFollowCamera());
							}
							else
							{
								//Set up default camera
								if (origin == null)
								{
									// The origin is computed at most once and shared by every
									// Window3D that lacks a usable camera. The default camera sits
									// 300 units past the origin's y and 300 units high.
									origin = CodegenHelper.getOrigin(agentClass);
								}
								c.append("new Camera3D( ");
								c.append(origin.x);
								c.append(", ");
								c.append((origin.y + 300));
								c.append(", 300, ");
								c.append(Math.PI/4); //45 degrees
								c.append(", ");
								c.append(-Math.PI/2); //-90 degrees
								c.append(" ), false");
							}
							c.append(" );");
						}
					}
				}
				c.append(agentConstructorEnd);
			}
			//Add cameras to agent
			if (camerasCount > 0)
			{
				// The emitted count must equal the number of add calls. Both come from the
				// Camera3D elements in all.
				c.append(camerasMethodComment);
				c.append(camerasMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(camerasMethodStart);
				for (final AbstractGraphicalElement e: all)
				{
					if (!(e instanceof Camera3D))
						continue;
					c.append(cameraAddStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(CodegenHelper.getShapeFieldName(e)));
					c.append("\", this.");
					c.append(CodegenHelper.getShapeFieldName(e));
					c.append(" );");
				}
				c.append(camerasMethodEndCount);
				c.append(camerasCount);
				c.append(camerasMethodEnd);
			}
		}
		
		// Only a class without a superclass declares the root presentation itself.
		if (superClass == null)
		{
			c.append(rootPresentationDeclaration);
		}
		
		c.append(presentationEnd);
		c.append(firstWrapperMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(firstWrapperMethod);
		c.append(loadFromDatabaseMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(loadFromDatabaseMethodStart);
		dug.startBlock();
		c.append(loadFromDatabaseBodyStart);
		// Each loader only runs when the field is still unset, so later calls to the load method
		// leave already-loaded elements alone.
		for (TableFunction f: tableFunctions)
		{
			if (!f.isLoadFromDatabase())
				continue;
			dug.markNonEmpty();
			c.append(tableFunctionLoadIndent);
			c.append(f.getName());
			c.append(tableFunctionLoadCheck);
			c.append(f.getName());
			c.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
			c.append(CodegenSqlGenerator.generateInternalQuery(f.getValuesQuery()));
			c.append(tableFunctionLoadInterpolationStart);
			c.append(f.getInterpolationMethod().getEngineConstant());
			c.append(", ");
			c.append(f.getApproximationOrder());
			c.append(", ");
			c.append(f.getOutOfRangeBehaviour().getEngineConstant());
			c.append(tableFunctionLoadCustomValueStart);
			c.append(CommonCodegenUtils.prepareDoubleForCodegen(f.getOutOfRangeCustomValue()));
			c.append(tableFunctionLoadEnd);
		}
		for (Schedule p: ModelUtilities.filterIgnored(container.getSchedules()))
		{			
			if (!p.isLoadFromDatabase())
				continue;
			dug.markNonEmpty();
			c.append(scheduleLoadStart);
			c.append(p.getName());
			c.append(scheduleLoadQueryStart);
			c.append(CodegenSqlGenerator.generateInternalQuery(p.getIntervalsQuery()));
			c.append(scheduleLoadQueryEnd);
			c.append(p.getName());
			c.append(scheduleLoadValueTypeStart);
			c.append(p.getValueType().getEngineConstant());			
			c.append(scheduleLoadFirstDayStart);
			c.append(p.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday);
			c.append(scheduleLoadRepeatDaysStart);
			c.append(p.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days);
			c.append(scheduleLoadRepeatTimeStart);
			c.append(p.getRepeatTime());
			c.append(scheduleLoadIntervalsStart);
			c.append(p.getRepresentationMode() != RepresentationModeEnum.exactTimes);
			c.append(scheduleLoadTimeUnitsStart);
			c.append(p.getRepresentationType() == RepresentationTypeEnum.timeUnits);
			c.append(scheduleLoadIntervalStart);
			c.append(p.getTimeUnitsInterval().getMilliseconds());
			c.append(scheduleLoadEnd);
		}
		for (CustomDistribution sdax : customDistributions)
		{
			if (!sdax.isLoadFromDatabase())
				continue;
			dug.markNonEmpty();
			c.append(distributionLoadCheckStart);
			c.append(sdax.getName());
			c.append(" == null) {");
			// Static distributions are loaded without setOwner(this).
			final String ownerParam = sdax.isStaticModificator() ? "" : ".setOwner(this)";
			if (sdax.getType() == CustomDistributionTypeEnum.OPTIONS)
			{
				c.append(optionsDistributionLoadStart);
				c.append(sdax.getName());
				c.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
				c.append(CodegenSqlGenerator.generateInternalQuery(sdax));
				c.append(")");
				c.append(ownerParam);
				c.append(".buildCustomDistributionOfOptions(");
				c.append(sdax.getOptionsList() != null ? sdax.getOptionsList().getName() : "OPTION_LIST_NOT_DEFINED");
				c.append(".class);");
			}
			else
			{
				c.append(distributionLoadStart);
				c.append(sdax.getName());
				c.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
				c.append(CodegenSqlGenerator.generateInternalQuery(sdax));
				c.append(")");
				c.append(ownerParam);
				c.append(distributionLoadTypeStart);
				c.append(sdax.getDefinitionType().name());
				c.append("\", ");
				c.append(sdax.getInterpolationMethod().getEngineConstant());
				c.append(distributionLoadEnd);
			}
			c.append(distributionLoadCheckEnd);
		}
		c.append(loadFromDatabaseEnd);
		dug.endBlock();

		c.append(frameWidthStart);
		c.append(Math.round(model.getFrame().getWidth()));
		c.append(frameHeightStart);
		c.append(Math.round(model.getFrame().getHeight()));
		c.append(frameSizeEnd);
		c.append(destroyMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(destroyMethodStart);
		dug.startBlock();
		c.append(destroyComment);
		c.append(CodegenMessages.DESTROY_SECTION);
		for (Database d: experiment.getDatabases())
		{
			if(d.isExcludeFromBuild())
				continue;
			dug.markNonEmpty();
			c.append(databaseDestroyStart);
			c.append(d.getName());
			c.append(".destroy();");
		}
		for (TextFile tf: experiment.getTextFiles())
		{
			if(tf.isExcludeFromBuild())
				continue;
			dug.markNonEmpty();
			c.append(textFileCloseStart);
			c.append(tf.getName());
			c.append(".close();");
		}
		for (ExcelFile f: experiment.getExcelFiles())
		{
			// An Excel file is written on destroy only when it is not excluded and save-on-dispose
			// is set.
			if(f.isExcludeFromBuild() || !f.isSaveOnDispose())
				continue;
			dug.markNonEmpty();
			c.append(excelWriteStart);
			c.append(f.getName());
			c.append(".writeFile();");	
		}
		for (AbstractGraphicalElement e: all)
		{
			if (e instanceof IEngineDestroyableClass)
			{
				dug.markNonEmpty();
				c.append(elementDestroyStart);
				c.append(e.getName());
				c.append(".");
				c.append(((IEngineDestroyableClass)e).getEngineDestroyMethodName());
				c.append("();");
			}
		}
		dug.endBlock();
		if(!analysisDataElements.isEmpty())
		{
			c.append(destroyDataElementsComment);
			c.append(CodegenMessages.DATA_ELEMENTS_SECTION);
		}
		if (container instanceof ActiveObjectClass && ((ActiveObjectClass)container).isAutocreate())
		{
			for (DynamicVariable v: ((ActiveObjectClass)container).getDynamicVariables())
			{
				if(v.isExcludeFromBuild())
					continue;
				if (v.isArray())
				{
					CodegenHelper.getArraySize(v);
					c.append(arrayDatasetDestroyStart);
					c.append(v.getName());
					c.append(arrayDatasetDestroyEnd);	
					continue;
				}
				c.append(datasetDestroyStart);
				c.append(v.getName());
				c.append(".destroyUpdater_xjal();");
			}
		}
		Iterator<IDatasetExpressions> destroyIterator = new TypeFilterIterator<>(alchs, IDatasetExpressions.class);
		while (destroyIterator.hasNext())
		{
			for (ColoredExpression ce: destroyIterator.next().getDatasetExpressions()){
				if(!ce.isExpression2())
					continue;
				c.append(expressionDatasetDestroyStart);
				c.append(CodegenHelper.getDatasetFieldName(ce));
				c.append(".destroyUpdater_xjal();");
			}
		}
		for (AbstractDataElement d: analysisDataElements)
		{
			c.append(dataElementDestroyStart);
			c.append(d.getName());
			c.append(".destroyUpdater_xjal();");
		}
		// Both lists are read as IDataUpdatingElement. Only elements with logging enabled produce
		// log calls.
		for (Iterator<?> logIterator = new JointCollection(new Collection[]{analysisDataElements, alchs}).iterator(); logIterator.hasNext();)
		{
			IDataUpdatingElement iDue = (IDataUpdatingElement) logIterator.next();
			if(!iDue.isLogging())
				continue;
			if (iDue instanceof Statistics || iDue instanceof HistogramData || iDue instanceof DataSet)
			{
				c.append(dataElementLogStart);
				c.append(iDue.getName());
				c.append(", \"");
				c.append(iDue.getName());
				c.append("\" );");
			}
			else if (iDue instanceof IDatasetExpressions)
			{
				final IDatasetExpressions iLc = (IDatasetExpressions)iDue;
				// An expression with a blank title is logged as Value_<n>. The number n counts
				// only expression2 entries, starting at 1.
				int ceCounter = 1;
				for (ColoredExpression ce: iLc.getDatasetExpressions()){
					if(!ce.isExpression2())
						continue;
					String seriesTitle = ce.getTitle();
					if (seriesTitle.trim().isEmpty())
					{
						seriesTitle = "Value_" + ceCounter;
					}
					c.append(expressionLogStart);
					c.append(CodegenHelper.getDatasetFieldName(ce));
					c.append(", \"");
					c.append(iDue.getName());
					c.append(" : ");
					c.append(ModelUtilities.prepareUserTextForCodegen(seriesTitle));
					c.append("\" );");
					ceCounter++;
				}
			}
		}
		c.append(destroyMethodEnd);
		if (experiment.getAdditionalCode() != null)
		{
			c.append(additionalCodeCommentStart);
			c.append(CodegenMessages.ADDITIONAL_CODE_SECTION_START);
			dug.begin(experiment, "Additional Code");
			c.append(additionalCodeStart);
			c.append(experiment.getAdditionalCode());
			c.append(" ");
			dug.end();
			c.append(additionalCodeEnd);
			c.append(CodegenMessages.ADDITIONAL_CODE_SECTION_END);
			c.append(additionalCodeCommentEnd);
		}

		//main() method
		if (((options & 4L) == 4L || (options & 8L) == 8L) && (options & 1L) == 0L)
		{
			// main() is generated only when option bit 4 or 8 is set and bit 1 is clear.
			c.append(mainMethodComment);
			c.append(mainMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(mainMethodStart);
			c.append(experiment.getName());
			c.append(".class );");
			c.append(mainMethodExperimentStart);
			c.append(experiment.getName());
			c.append(" ex = new ");
			c.append(experiment.getName());
			c.append(mainMethodExperimentEnd);
			c.append(mainMethodEnd);
		}

		dug.addMarkers(experiment, 1, true, false);
		if ((options & 4L) == 4L || (options & 8L) == 8L)
		{
			dug.startBlock();
			c.append(snapshotMethodComment);
			c.append(snapshotMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(snapshotMethodStart);
			// Collections not saved in snapshots are replaced with fresh, empty instances.
			for (CollectionVariable v : collectionVariables)
			{
				if (v.isSaveInSnapshot())
					continue;
				dug.markNonEmpty();
				c.append(snapshotCollectionResetStart);
				c.append(v.getName());
				c.append(" = new ");
				c.append(v.getCollectionClass());
				CodegenHelper.appendCollectionTypeArguments(c, v);
				c.append("();");
			}
			c.append(snapshotMethodEnd);
			dug.endBlock();
		}
		
		c.append(randomMethodComment);
		c.append(randomMethodCommentEnd);
		c.append(randomMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(randomMethodStart);
		// Case 1 uses the default generator, case 2 a fixed seed, case 3 the user's generator
		// code. Any other type aborts generation.
		switch (randomNumberGenerationTypeSwitchTable()[experiment.getRandomNumberGenerationType().ordinal()])
		{
		case 1:
			c.append(defaultRandomGenerator);
			break;
		case 2:
			c.append(fixedSeedGeneratorStart);
			c.append(experiment.getSeedValue());
			c.append(" );");
			break;
		case 3:
			c.append(customGeneratorStart);
			dug.begin(experiment, "Custom Generator Code");
			c.append(customGeneratorCodeStart);
			c.append(experiment.getCustomGeneratorCode());
			c.append(" ");
			dug.end();
			c.append(customGeneratorEnd);
			break;
		default:
			throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
		}
		c.append(randomMethodEnd);
		// The parallel-evaluations fragment is emitted only when parallel evaluations are not
		// allowed.
		if (!experiment.isAllowParallelEvaluations())
		{
			c.append(parallelEvaluationsStart);
			c.append(experiment.getName());
			c.append(parallelEvaluationsEnd);
		}

		//Initialize parameters
		if (experiment.getActiveObjectClass() != null)
		{
			dug.startBlock();
			c.append(rootParametersComment);
			c.append(CodegenMessages.ROOT_PARAMETERS_SECTION);
			for (Parameter param: experiment.getActiveObjectClass().getParameters())
			{
				// These fields mirror the root agent's non-method parameters. The before-run copy
				// uses the same filter and must stay in step with this one.
				if(param.isExcludeFromBuild() || ModelUtilities.isMethod(param))
					continue;
				dug.markNonEmpty();
				c.append(rootParameterFieldStart);
				c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
				c.append(" ");
				c.append(param.getName());
				c.append(";");
			}
			c.append(rootParametersEnd);
			dug.endBlock();
		}
		c.append(optimizationVariablesCommentStart);
		c.append(CodegenMessages.OPTIMIZATION_SECTION);
		c.append(optimizationVariablesCommentEnd);
		dug.startBlock();
		c.append(optimizationVariablesFieldsComment);
		c.append(CodegenMessages.OPTIMIZATION_VARIABLES_SECTION);
		// The case numbers follow the same table as the later bounds switch: 1 continuous, 2
		// discrete, 3 integer, 4 binary, 5 design. Any other type gets no optimizer variable.
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> e : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter p = e.getKey();
			OptimizationExperimentParamValue val = e.getValue();
			if(p.isExcludeFromBuild())
				continue;
			switch (paramValueTypeSwitchTable()[val.getType().ordinal()])
			{
				case 1:
					dug.markNonEmpty();
					c.append(continuousVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestContinuousVariable();");
					break;
				case 2:
					dug.markNonEmpty();
					c.append(discreteVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestDiscreteVariable();");
					break;
				case 3:
					dug.markNonEmpty();
					c.append(integerVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestIntegerVariable();");
					break;
				case 4:
					dug.markNonEmpty();
					c.append(binaryVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestBinaryVariable();");
					break;
				case 5:
					dug.markNonEmpty();
					c.append(designVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestDesignVariable();");
					break;
				default:
					break;
			}
		}
		c.append(optimizationVariablesEnd);
		dug.endBlock();
		c.append(requirementsFieldsComment);
		c.append(CodegenMessages.REQUIREMENTS_SECTION);
		// Requirement fields are named _requirement0, _requirement1, and so on, from
		// previousIndex(). The after-run check and the setup section below use the same 0-based
		// index over the same requirements list.
		ListIterator<Requirement> it = requirements.listIterator();
		while (it.hasNext())
		{
			final Requirement ts = it.next();
			dug.markNonEmpty();
			c.append(requirementFieldIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(requirementFieldStart);
			c.append(ts.getType().getOptQuestType());
			c.append(" _requirement");
			c.append(it.previousIndex());
			c.append(" = new ");
			c.append(ts.getType().getOptQuestType());
			c.append("();");
		}
		c.append(requirementsFieldsEnd);
		dug.endBlock();
		c.append(engineSettingsCommentStart);
		c.append(CodegenMessages.ENGINE_SETTINGS_SECTION);
		c.append(engineSettingsCommentEnd);
		c.append(engineSettingsMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(engineSettingsMethodStart);
		c.append(accuracyStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
		c.append(relativeAccuracyStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
		c.append(timeAccuracyStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
		c.append(fixedTimeStepStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
		c.append(diffEquationsMethodStart);
		c.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
		c.append(algebraicEquationsMethodStart);
		c.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
		c.append(mixedEquationsMethodStart);
		c.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
		c.append(" );");
		// options must have no bit set above the low 19 bits (0x7ffff is 524287). Any higher bit,
		// or any negative value, makes the OR differ from 524287 and aborts generation. Passing
		// this check also means the (int) cast below drops nothing.
		if ((options | 0x7ffffL) != 524287L)
		{
			throw new IllegalStateException();
		}
		c.append(engineFlagsStart);
		// The emitted flag word is options XORed with a fixed mask. Each mask bit flips the
		// matching option bit, so the engine does not receive the raw options value.
		c.append(0x68435 ^ (int)options);
		c.append(simultaneousEventsStart);
		c.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
		c.append(initialTimeStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTimeProps.getInitialTime()));
		c.append(timeUnitStart);
		c.append(model.getModelTimeUnit().getEngineConstant());
		c.append(initialDateStart);
		c.append(CommonCodegenUtils.getToDateCode(modelTimeProps.getInitialDate()));
		c.append(" );");
		// Only stop-at-date and stop-at-time emit a stop setting. Other stop options leave it
		// unset.
		if (modelTimeProps.getStopOption() == StopOptionsEnum.STOP_AT_DATE)
		{
			c.append(stopDateStart);
			c.append(CommonCodegenUtils.getToDateCode(modelTimeProps.getFinalDate()));
			c.append(" );");
		}
		else if (modelTimeProps.getStopOption() == StopOptionsEnum.STOP_AT_TIME)
		{
			c.append(stopTimeStart);
			c.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTimeProps.getFinalTime()));
			c.append(" );");
		}
		c.append(engineSettingsEnd);
		c.append(CodegenMessages.SETUP_SECTION);
		c.append(setupMethodCommentEnd);
		c.append(setupMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(setupMethodStart);
		c.append(windowTitleStart);
		c.append(ModelUtilities.prepareUserTextForCodegen(presentationProperties.getTitle()));
		c.append(windowTitleEnd);
		
		{
			ParameterPlaceholder p = ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
			c.append(beforeParametersComment);
			c.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
			final String paramMethodNameEnding = p.getEngineConstant();
			if (p == ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
			{
				for (AbstractShape g: shapes)
				{
					if (!(g instanceof GISMap))
						continue;
					final SearchParameters obj = ((GISMap)g).getSearchParameters();
					jumpman.writeShapeProperties(container, genericHolder, g, CodegenHelper.getShapeFieldName(g), false, dynamicElements.contains(g), "0");
					if (obj.isLockSearchBounds())
					{
						c.append(rootSearchBoundsStart);
						c.append(g.getName());
						c.append(".setSearchBounds( ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
						c.append(" );");
					}
				}
				for (LayerGroup g: gisLinkedShapes)
				{
					boolean hasShapes = false;
					for (AbstractAnimationLayerElement obj2: g.getElements()){
						hasShapes = true;
						if(obj2 instanceof GISNetwork)
						{
							c.append(rootGisNetworkStart);
							c.append(obj2.getName());
							c.append(" = new ");
							c.append(obj2.getEngineShapeClassName());
							c.append("(");
							c.append(obj2.getParent().getName());
							c.append(", \"");
							c.append(obj2.getName());
							c.append("\", ");
							c.append(obj2.isShowAtRuntime());
							c.append(");");
						}
						else if (obj2 instanceof RoadNetwork)
						{
							final RoadNetwork roadNetwork = (RoadNetwork)obj2;
							c.append(rootRoadNetworkStart);
							c.append(obj2.getName());
							c.append(" = new ");
							c.append(obj2.getEngineShapeClassName());
							c.append("(this, \"");
							c.append(obj2.getName());
							c.append("\", ");
							c.append(CodegenHelper.getLayerArgument(obj2));
							c.append(", ");
							c.append(obj2.isPublicFlag());
							c.append(", ");
							c.append(obj2.isShowAtRuntime());
							c.append(", ");
							c.append(roadNetwork.getDrivingDirection().getEngineConstant());
							c.append(", ");
							c.append(CodegenHelper.doubleLiteral(roadNetwork.getLaneWidth()));
							c.append(", ");
							c.append(CodegenHelper.roadColorCode(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
							c.append(", ");
							c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
							c.append(", ");
							c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
							c.append(", ");
							c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
							c.append(", ");
							c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
							c.append(", ");
							c.append(roadNetwork.isSignalStateAnimationVisible());
							c.append(");");
						}
						else
						{
							double z = 0.0;
							if(obj2 instanceof Level)
							{
								z = ((Level)obj2).getZ();
							}
							else if(obj2 instanceof Network)
							{
								z = ((Network)obj2).getZ();
							}
							else if(obj2 instanceof ConveyorNetwork)
							{
								z = ((ConveyorNetwork)obj2).getZ();
							}
							c.append(rootLayerElementStart);
							c.append(obj2.getName());
							c.append(" = new ");
							c.append(obj2.getEngineShapeClassName());
							c.append("(this, \"");
							c.append(obj2.getName());
							c.append("\", ");
							c.append(CodegenHelper.getLayerArgument(obj2));
							c.append(", ");
							c.append(z);
							c.append(", ");
							c.append(obj2.isPublicFlag());
							c.append(", ");
							c.append(obj2.isShowAtRuntime());
							c.append(");  \t\t\t");
						}
					}
					if(hasShapes)
					{
						c.append(rootLayerArrayStart);
						c.append(g.getArrayName());
						c.append("_xjal = ");
						CodegenHelper.appendLayerArray(c, g.getTypeName(), g.getArrayName(), superClass != null, g.getElements());
						c.append(";");
					}
				}
			}
			final int cnt = methodParamInitializedCounts.get(p).count;
			for (int i2 = 0; i2 < cnt; i2++)
			{
				c.append(rootPlaceholderCallStart);
				c.append(paramMethodNameEnding);				
				c.append(i2);
				c.append("_xjal();");
			}
			if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
			{	
				for (LayerGroup g: gisLinkedShapes){
					for (AbstractAnimationLayerElement obj2: g.getElements()){
						c.append(rootLayerInitCallStart);
						c.append(obj2.getName());
						c.append("_xjal();");
					}
				}
				for (Level obj: levels)
				{
					c.append(rootLevelInitializeStart);
					c.append(obj.getName());
					c.append(".initialize();");
				}
				CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getElements().stream()), GISNetwork.class)
				.forEach(obj -> {
					c.append(rootGisNetworkInitializeStart);
					c.append(obj.getName());
					c.append(".initialize();");
				});
				if(map != null)
				{
					for (GISMultiRegion g: map.getGISMultiRegions()) {
						c.append(rootMultiRegionInitStart);
						c.append(g.getName());
						c.append(" = _");
						c.append(g.getName());
						c.append("_xjal();");	
					}
				}
			}
			if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
			{
				boolean hasArg = false;
				if (superClass == null)
				{
					c.append(rootPresentationConstructorStart);
					c.append(container.getName());
					c.append(".this, true, 0, 0, 0, 0 ");
					hasArg = true;
				}
				else
				{
					c.append(rootPresentationSuperStart);
					hasArg = true;
				}
				for (AbstractGraphicalElement obj : CodegenHelper.getTopLevelPresentationShapes(container))
				{
					if (hasArg)
					{
						c.append(", ");
					}
					c.append(CodegenHelper.getShapeFieldName(obj));
					hasArg = true;
				}
				if (CodegenHelper.needsDaylightShape(container, all))
				{
					if (hasArg)
					{
						c.append(", ");
					}
					c.append(rootDaylightStart);
					c.append(rootDaylightFactoryStart);
					c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
					c.append("( null, false, true )");
				}
				c.append(" );");
				
				if (container instanceof ActiveObjectClass)
				{
					final ActiveObjectClass agentClass = (ActiveObjectClass)container;
					if (agentClass.getSceneBackgroundColor() != null)
					{
						c.append(rootSceneBackgroundStart);
						c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
						c.append(" );");
					}
					if (agentClass.getSceneGridColor() != null)
					{
						c.append(rootSceneGridStart);
						c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
						c.append(" );");
					}
					
					//Set up 3D cameras for 3D windows
					Point origin = null;
					for (Control obj: controls)
					{
						if (!(obj instanceof Window3D))
							continue;
						Window3D window = (Window3D)obj;
						c.append(rootWindow3DCameraStart);
						c.append(window.getName());
						c.append(".setCamera( ");
						if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
						{
							c.append(window.getCamera().getName());
							c.append(", ");
							c.append(window.isFollowCamera());
						}
						else
						{
							//Set up default camera
							if (origin == null)
							{
								origin = CodegenHelper.getOrigin(agentClass);
							}
							c.append("new Camera3D( ");
							c.append(origin.x);
							c.append(", ");
							c.append((origin.y + 300));
							c.append(", 300, ");
							c.append(Math.PI/4); //45 degrees
							c.append(", ");
							c.append(-Math.PI/2); //-90 degrees
							c.append(" ), false");
						}
						c.append(" );");
					}
				}
			}
		}
		
		dug.startBlock();
		c.append(startupConnectionsStart);
		for (Database d: experiment.getDatabases())
		{
			if(d.isExcludeFromBuild() || !d.isConnectOnStartup())
				continue;
			dug.markNonEmpty();
			c.append(databaseConnectCommentStart);
			c.append(String.format(CodegenMessages.DATABASE_CONNECT_COMMENT, d.getName()));
			c.append(databaseConnectStart);
			c.append(d.getName());
			c.append(".getConnection();");
		}
		for (ExcelFile f: experiment.getExcelFiles())
		{
			if(f.isExcludeFromBuild() || !f.isLoadOnStartup())
				continue;
			dug.markNonEmpty();
			c.append(excelReadStart);
			c.append(f.getName());
			c.append(".readFile();");
		}
		c.append(startupConnectionsEnd);
		dug.endBlock();
		c.append(startupQueriesStart);
		for (Query q: experiment.getQueries())
		{
			if(q.isExcludeFromBuild() || !q.isMapping() || !q.isExecuteOnStartup())
				continue;
			c.append(queryExecuteStart);
			c.append(q.getName());
			c.append(".executeAndMap();");
		}

		ParameterPlaceholder p = ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD;
		c.append(afterParametersComment);
		c.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
		String paramMethodNameEnding2 = p.getEngineConstant();
		if (p == ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
		{
			for (AbstractShape g: shapes)
			{
				if (!(g instanceof GISMap))
					continue;
				final SearchParameters obj = ((GISMap)g).getSearchParameters();
				jumpman.writeShapeProperties(container, genericHolder, g, CodegenHelper.getShapeFieldName(g), false, dynamicElements.contains(g), "0");
				if (obj.isLockSearchBounds())
				{
					c.append(afterSearchBoundsStart);
					c.append(g.getName());
					c.append(".setSearchBounds( ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
					c.append(" );");
				}
			}
			for (LayerGroup g: gisLinkedShapes)
			{
				boolean hasShapes = false;
				for (AbstractAnimationLayerElement obj2: g.getElements()){
					hasShapes = true;
					if(obj2 instanceof GISNetwork)
					{
						c.append(afterGisNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(");
						c.append(obj2.getParent().getName());
						c.append(", \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");");
					}
					else if (obj2 instanceof RoadNetwork)
					{
						final RoadNetwork roadNetwork = (RoadNetwork)obj2;
						c.append(afterRoadNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(CodegenHelper.getLayerArgument(obj2));
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(", ");
						c.append(roadNetwork.getDrivingDirection().getEngineConstant());
						c.append(", ");
						c.append(CodegenHelper.doubleLiteral(roadNetwork.getLaneWidth()));
						c.append(", ");
						c.append(CodegenHelper.roadColorCode(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
						c.append(", ");
						c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(roadNetwork.isSignalStateAnimationVisible());
						c.append(");");
					}
					else
					{
						double z = 0.0;
						if(obj2 instanceof Level)
						{
							z = ((Level)obj2).getZ();
						}
						else if(obj2 instanceof Network)
						{
							z = ((Network)obj2).getZ();
						}
						else if(obj2 instanceof ConveyorNetwork)
						{
							z = ((ConveyorNetwork)obj2).getZ();
						}
						c.append(afterLayerElementStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(CodegenHelper.getLayerArgument(obj2));
						c.append(", ");
						c.append(z);
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");  \t\t\t");
					}
				}
				if(hasShapes)
				{
					c.append(afterLayerArrayStart);
					c.append(g.getArrayName());
					c.append("_xjal = ");
					CodegenHelper.appendLayerArray(c, g.getTypeName(), g.getArrayName(), superClass != null, g.getElements());
					c.append(";");
				}
			}
		}
		final int cnt = methodParamInitializedCounts.get(p).count;
		for (int i2 = 0; i2 < cnt; i2++)
		{
			c.append(afterPlaceholderCallStart);
			c.append(paramMethodNameEnding2);				
			c.append(i2);
			c.append("_xjal();");
		}
		if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{	
			for (LayerGroup g: gisLinkedShapes){
				for (AbstractAnimationLayerElement obj2: g.getElements()){
					c.append(afterLayerInitCallStart);
					c.append(obj2.getName());
					c.append("_xjal();");
				}
			}
			for (Level obj: levels)
			{
				c.append(afterLevelInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			}
			CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getElements().stream()), GISNetwork.class)
			.forEach(obj -> {
				c.append(afterGisNetworkInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			});
			if(map != null)
			{
				for (GISMultiRegion g: map.getGISMultiRegions()) {
					c.append(afterMultiRegionInitStart);
					c.append(g.getName());
					c.append(" = _");
					c.append(g.getName());
					c.append("_xjal();");	
				}
			}
		}
		if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{
			boolean hasArg = false;
			if (superClass == null)
			{
				c.append(afterPresentationConstructorStart);
				c.append(container.getName());
				c.append(".this, true, 0, 0, 0, 0 ");
				hasArg = true;
			}
			else
			{
				c.append(afterPresentationSuperStart);
				hasArg = true;
			}
			for (AbstractGraphicalElement obj : CodegenHelper.getTopLevelPresentationShapes(container))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(CodegenHelper.getShapeFieldName(obj));
				hasArg = true;
			}
			if (CodegenHelper.needsDaylightShape(container, all))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(afterDaylightStart);
				c.append(afterDaylightFactoryStart);
				c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
				c.append("( null, false, true )");
			}
			c.append(" );");
			
			if (container instanceof ActiveObjectClass)
			{
				final ActiveObjectClass agentClass = (ActiveObjectClass)container;
				if (agentClass.getSceneBackgroundColor() != null)
				{
					c.append(afterSceneBackgroundStart);
					c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
					c.append(" );");
				}
				if (agentClass.getSceneGridColor() != null)
				{
					c.append(afterSceneGridStart);
					c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
					c.append(" );");
				}
				
				//Set up 3D cameras for 3D windows
				Point origin = null;
				for (Control obj: controls)
				{
					if (!(obj instanceof Window3D))
						continue;
					Window3D window = (Window3D)obj;
					c.append(afterWindow3DCameraStart);
					c.append(window.getName());
					c.append(".setCamera( ");
					if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
					{
						c.append(window.getCamera().getName());
						c.append(", ");
						c.append(window.isFollowCamera());
					}
					else
					{
						//Set up default camera
						if (origin == null)
						{
							origin = CodegenHelper.getOrigin(agentClass);
						}
						c.append("new Camera3D( ");
						c.append(origin.x);
						c.append(", ");
						c.append((origin.y + 300));
						c.append(", 300, ");
						c.append(Math.PI/4); //45 degrees
						c.append(", ");
						c.append(-Math.PI/2); //-90 degrees
						c.append(" ), false");
					}
					c.append(" );");
				}
			}
		}

		p = ParameterPlaceholder.BEFORE_START_AFTER_CREATE;
		c.append(beforeStartComment);
		c.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
		paramMethodNameEnding2 = p.getEngineConstant();
		if (p == ParameterPlaceholder.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
		{
			for (AbstractShape g: shapes)
			{
				if (!(g instanceof GISMap))
					continue;
				final SearchParameters obj = ((GISMap)g).getSearchParameters();
				jumpman.writeShapeProperties(container, genericHolder, g, CodegenHelper.getShapeFieldName(g), false, dynamicElements.contains(g), "0");
				if (obj.isLockSearchBounds())
				{
					c.append(beforeStartSearchBoundsStart);
					c.append(g.getName());
					c.append(".setSearchBounds( ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
					c.append(" );");
				}
			}
			for (LayerGroup g: gisLinkedShapes)
			{
				boolean hasShapes = false;
				for (AbstractAnimationLayerElement obj2: g.getElements()){
					hasShapes = true;
					if(obj2 instanceof GISNetwork)
					{
						c.append(beforeStartGisNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(");
						c.append(obj2.getParent().getName());
						c.append(", \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");");
					}
					else if (obj2 instanceof RoadNetwork)
					{
						final RoadNetwork roadNetwork = (RoadNetwork)obj2;
						c.append(beforeStartRoadNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(CodegenHelper.getLayerArgument(obj2));
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(", ");
						c.append(roadNetwork.getDrivingDirection().getEngineConstant());
						c.append(", ");
						c.append(CodegenHelper.doubleLiteral(roadNetwork.getLaneWidth()));
						c.append(", ");
						c.append(CodegenHelper.roadColorCode(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
						c.append(", ");
						c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(CodegenHelper.roadLineColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(roadNetwork.isSignalStateAnimationVisible());
						c.append(");");
					}
					else
					{
						double z = 0.0;
						if(obj2 instanceof Level)
						{
							z = ((Level)obj2).getZ();
						}
						else if(obj2 instanceof Network)
						{
							z = ((Network)obj2).getZ();
						}
						else if(obj2 instanceof ConveyorNetwork)
						{
							z = ((ConveyorNetwork)obj2).getZ();
						}
						c.append(beforeStartLayerElementStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(CodegenHelper.getLayerArgument(obj2));
						c.append(", ");
						c.append(z);
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");  \t\t\t");
					}
				}
				if(hasShapes)
				{
					c.append(beforeStartLayerArrayStart);
					c.append(g.getArrayName());
					c.append("_xjal = ");
					CodegenHelper.appendLayerArray(c, g.getTypeName(), g.getArrayName(), superClass != null, g.getElements());
					c.append(";");
				}
			}
		}
		final int cnt2 = methodParamInitializedCounts.get(p).count;
		for (int i2 = 0; i2 < cnt2; i2++)
		{
			c.append(beforeStartPlaceholderCallStart);				
			c.append(paramMethodNameEnding2);				
			c.append(i2);
			c.append("_xjal();");
		}
		if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{	
			for (LayerGroup g: gisLinkedShapes){
				for (AbstractAnimationLayerElement obj2: g.getElements()){
					c.append(beforeStartLayerInitCallStart);
					c.append(obj2.getName());
					c.append("_xjal();");
				}
			}
			for (Level obj: levels)
			{
				c.append(beforeStartLevelInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			}
			CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getElements().stream()), GISNetwork.class)
			.forEach(obj -> {
				c.append(beforeStartGisNetworkInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			});
			if(map != null)
			{
				for (GISMultiRegion g: map.getGISMultiRegions()) {
					c.append(beforeStartMultiRegionInitStart);
					c.append(g.getName());
					c.append(" = _");
					c.append(g.getName());
					c.append("_xjal();");	
				}
			}
		}
		if (p == ParameterPlaceholder.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{
			boolean hasArg = false;
			if (superClass == null)
			{
				c.append(beforeStartPresentationConstructorStart);
				c.append(container.getName());
				c.append(".this, true, 0, 0, 0, 0 ");
				hasArg = true;
			}
			else
			{
				c.append(beforeStartPresentationSuperStart);
				hasArg = true;
			}
			for (AbstractGraphicalElement obj : CodegenHelper.getTopLevelPresentationShapes(container))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(CodegenHelper.getShapeFieldName(obj));
				hasArg = true;
			}
			if (CodegenHelper.needsDaylightShape(container, all))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(beforeStartDaylightStart);
				c.append(beforeStartDaylightFactoryStart);
				c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
				c.append("( null, false, true )");
			}
			c.append(" );");
			
			if (container instanceof ActiveObjectClass)
			{
				final ActiveObjectClass agentClass = (ActiveObjectClass)container;
				if (agentClass.getSceneBackgroundColor() != null)
				{
					c.append(beforeStartSceneBackgroundStart);
					c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
					c.append(" );");
				}
				if (agentClass.getSceneGridColor() != null)
				{
					c.append(beforeStartSceneGridStart);
					c.append(CodegenHelper.colorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
					c.append(" );");
				}
				
				//Set up 3D cameras for 3D windows
				Point origin = null;
				for (Control obj: controls)
				{
					if (!(obj instanceof Window3D))
						continue;
					Window3D window = (Window3D)obj;
					c.append(beforeStartWindow3DCameraStart);
					c.append(window.getName());
					c.append(".setCamera( ");
					if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
					{
						c.append(window.getCamera().getName());
						c.append(", ");
						c.append(window.isFollowCamera());
					}
					else
					{
						//Set up default camera
						if (origin == null)
						{
							origin = CodegenHelper.getOrigin(agentClass);
						}
						c.append("new Camera3D( ");
						c.append(origin.x);
						c.append(", ");
						c.append((origin.y + 300));
						c.append(", 300, ");
						c.append(Math.PI/4); //45 degrees
						c.append(", ");
						c.append(-Math.PI/2); //-90 degrees
						c.append(" ), false");
					}
					c.append(" );");
				}
			}
		}
		c.append(experimentIconStart);
		c.append(container.getName());
		c.append(".this, getElementProperty( \"");
		c.append(model.getJavaPackageName());
		c.append(".");
		c.append(container.getName());
		c.append(".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ");
		for (AbstractGraphicalElement obj: all)
		{
			// A shape is skipped when it belongs to a group or is not an embedded icon. The
			// condition parses as (groupable && grouped) || !embeddedIcon.
			if (obj instanceof IGroupable && ((IGroupable)obj).getGroup() != null || !ModelUtilities.isEmbeddedIcon(obj))
				continue;
			c.append(", ");
			c.append(obj.getName());
		}
		c.append(" );");
		
		for (CollectionVariable cv : collectionVariables)
		{
			// In generation mode 0, any initializer is emitted. Otherwise empty initializers and a
			// bare "{}" are skipped.
			if (ModelUtilities.isCollectionInitializable(cv)
					&& cv.getInitializerCode() != null &&	(cv.getGenerationMode() == 0 || !cv.getInitializerCode().isEmpty() && !cv.getInitializerCode().getCode().equals("{}")))
			{
				c.append(collectionInitializeStart);
				c.append(cv.getName());
				c.append(", ");
				// A brace initializer alone is not a valid Java expression here, so "new T[] " is
				// put in front of it.
				if(ModelUtilities.isConstantArraySimplifiedInitializer(cv.getInitializerCode()))
				{
					c.append("new ");
					c.append(cv.getElementClass());
					c.append("[] ");
				}
				dug.begin(cv, "Colleciton Initializer Code");
				c.append(collectionInitializerCodeStart);
				c.append(cv.getInitializerCode().getCode());
				c.append(" ");
				dug.end();
				c.append(collectionInitializeEnd);
			}
		}
		
		c.append(zoomAndPanningStart);
		c.append(presentationProperties.isEnableZoomAndPanning());
		c.append(developerPanelStart);
		c.append(presentationProperties.isEnableDeveloperPanel());
		c.append(developerPanelOnStartStart);
		c.append(presentationProperties.isShowDeveloperPanelOnStart());
		c.append(" );");
		for (Control obj: controls)
		{
			String nameOfControl = obj.getName();
			// Only non-replicated controls reset to their default here. Replicated ones do it in
			// their generated shape-creation method.
			if (!ModelUtilities.isReplicated(obj) && (		(    obj instanceof IDefaultValueCode 
					&& ((IDefaultValueCode) obj).getDefaultValueCode() != null && (((IDefaultValueCode) obj).getDefaultValueCode().trim().length() > 0)
					) || CodegenHelper.hasDefaultValue(obj) ))
			{
				dug.markNonEmpty();
				c.append(controlDefaultValueStart);
				c.append(nameOfControl);
				c.append(".setValueToDefault();");
			}
		}

		if(experiment.isLoadRootFromSnapshot())
		{
			c.append(snapshotLoadStart);
			c.append(ModelUtilities.prepareUserTextForCodegen(experiment.getSnapshotFileName()));
			c.append("\" );");
		}
		if (experiment.getInitialSetupCode() != null)
		{
			c.append(initialSetupCodeIndent);
			dug.begin(experiment, "Initial Setup Code");
			c.append(initialSetupCodeStart);
			c.append(experiment.getInitialSetupCode());
			c.append(" ");
			dug.end();
		}
		c.append(setupMethodEnd);
		
		//Root
		c.append(CodegenMessages.CREATE_ROOT_SECTION);
		c.append(createRootCommentEnd);
		c.append(createRootMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(createRootMethodStart);
		c.append(agentClassName);
		c.append(" createRoot( Engine engine ) {");
		if (experiment.getActiveObjectClass() != null)
		{
			c.append(createRootReturnIndent);
			c.append(CodegenMessages.ROOT_CREATION_COMMENT);
			c.append(createRootNewStart);
			c.append(agentClassName);
			c.append("( engine, null, null )");
			dug.startBlock();
			c.append(" {");
			// Method-type parameters with a non-empty FIXED value are overridden in the anonymous
			// root subclass. Each override delegates to root_<name>_xjal(this, args...), which is
			// generated after the after-run method. The filter here and the one in that later loop
			// must stay identical; otherwise an override calls a missing method or a method is
			// never called.
			for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
			{
				Parameter key = entry.getKey();
				OptimizationExperimentParamValue val = entry.getValue();
				if (!key.isExcludeFromBuild() && ModelUtilities.isMethod(key) && val.getType() == OptimizationParamTypeEnum.FIXED && !ModelUtilities.isEmpty(val.getValue()))
				{
					dug.markNonEmpty();
					c.append(rootMethodOverrideStart);
					c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
					c.append(" ");
					c.append(key.getName());
					c.append("( ");
					jumpman.writeTypedArguments(key.getArguments(), false, false, experiment, genericHolder);
					c.append(rootMethodOverrideBodyStart);
					// Actions return nothing, so the delegating call is emitted without "return".
					if(!ModelUtilities.isAction(key))
						c.append("return ");
					c.append("root_");
					c.append(key.getName());
					c.append("_xjal( this");
					jumpman.writeArgumentNames(key.getArguments(), true, false);
					c.append(rootMethodOverrideEnd);
				}
			}
			dug.addMarkers(experiment.getActiveObjectClass(), 3, true, false);
			c.append(createRootAnonymousEnd);
			dug.endBlock();
			c.append(";");
		}
		else
		{
			c.append(noTopLevelAgentThrowStart);
			c.append(CodegenMessages.MISSING_TOP_LEVEL_AGENT);
			c.append("\");");
		}
		c.append(createRootMethodEnd);

		c.append(setupRootMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(setupRootMethodStart);
		c.append(agentClassName);
		c.append(" ");
		c.append("self");
		c.append(setupRootMethodSignatureEnd);
		c.append(agentClassName);
		c.append(" root = ");
		c.append("self");
		c.append("; // for compatibility");
		dug.startBlock();
		c.append(fixedParametersCommentStart);
		c.append(CodegenMessages.FIXED_PARAMETERS_SECTION);
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = entry.getKey();
			OptimizationExperimentParamValue val = entry.getValue();
			if (!key.isExcludeFromBuild() && !ModelUtilities.isMethod(key) && val.getType() == OptimizationParamTypeEnum.FIXED)
			{
				dug.markNonEmpty();
				String convVarName = key.getName() + "_xjal";
				c.append(fixedParameterDeclarationStart);
				c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
				c.append(" ");
				c.append(convVarName);
				c.append(";");
				// An empty fixed value falls back to the parameter's generated
				// _<name>_DefaultValue_xjal().
				if (!ModelUtilities.isEmpty(val.getValue()))
					jumpman.writeParameterValue(experiment, null, experiment.getActiveObjectClass(), key, val.getValue(), convVarName, 2, genericHolder);
				else
				{
					c.append(fixedParameterDefaultStart);
					c.append(convVarName);
					c.append(" = ");
					c.append("self");
					c.append("._");
					c.append(key.getName());
					c.append("_DefaultValue_xjal();");
				}
				c.append(fixedParameterSetIndent);
				c.append(fixedParameterSetCallStart);
				c.append("self");
				c.append(".set_");
				c.append(key.getName());
				c.append("( ");
				c.append(convVarName);
				c.append(fixedParameterSetCallEnd);
				c.append(fixedParameterAssignStart);
				c.append("self");
				c.append(".");
				c.append(key.getName());
				c.append(" = ");
				c.append(convVarName);
				c.append(fixedParameterAssignEnd);
			}
		}
		dug.endBlock();

		c.append(optimizationParametersCommentStart);
		c.append(CodegenMessages.OPTIMIZATION_PARAMETERS_SECTION);		
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = entry.getKey();
			OptimizationExperimentParamValue val = entry.getValue();
			if (!key.isExcludeFromBuild() && !ModelUtilities.isMethod(key) && val.getType() != OptimizationParamTypeEnum.FIXED)
			{
				dug.markNonEmpty();
				c.append(optimizationParameterDeclarationStart);
				c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
				c.append(" ");
				c.append(key.getName());
				c.append("_xjal = ");
				// Optimizer values arrive as double. A boolean parameter is true for any nonzero
				// value. Other non-double types get a Java narrowing cast, which truncates toward
				// zero (2.9 becomes 2, -2.9 becomes -2).
				if (ModelUtilities.getGeneratedType(key).equals("boolean"))
				{
					c.append("0.0 != ");
				}
				else if (!ModelUtilities.getGeneratedType(key).equals("double"))
				{
					c.append("(");
					c.append(ModelUtilities.getGeneratedType(key));
					c.append(") ");			
				}
				c.append("getCurrentParamValue( _oqvar_");
				c.append(key.getName());
				c.append(optimizationParameterValueEnd);
				c.append(optimizationParameterSetCallStart);
				c.append("self");
				c.append(".set_");
				c.append(key.getName());
				c.append("( ");
				c.append(key.getName());
				c.append(optimizationParameterSetCallEnd);
				c.append(optimizationParameterAssignStart);
				c.append("self");
				c.append(".");
				c.append(key.getName());
				c.append(" = ");
				c.append(key.getName());
				c.append(optimizationParameterAssignEnd);
			}
		}
		dug.endBlock();

		c.append(setupRootMethodEnd);
		c.append(beforeRunMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(beforeRunMethodStart);
		c.append(agentClassName);
		c.append(" root ) {");
		if (experiment.getActiveObjectClass() != null)
		{
			// This copy uses the same filter as the root parameter field declarations, so every
			// copied name has a matching field.
			for (Parameter param: experiment.getActiveObjectClass().getParameters())
			{
				if(param.isExcludeFromBuild() || ModelUtilities.isMethod(param))
					continue;
				c.append(rootParameterCopyStart);
				c.append(param.getName());
				c.append(" = root.");
				c.append(param.getName());
				c.append(";");
			}
		}
		if (experiment.getBeforeSimulationRunCode() != null)
		{
			c.append(beforeRunCodeCommentStart);
			c.append(CodegenMessages.BEFORE_SIMULATION_RUN_SECTION);
			c.append(beforeRunCodeCommentEnd);
			dug.begin(experiment, "Before Simulation Run code");
			c.append(beforeRunCodeStart);
			c.append(experiment.getBeforeSimulationRunCode());
			c.append(" ");
			dug.end();
		}
		c.append(beforeRunMethodEnd);
		c.append(afterRunMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(afterRunMethodStart);
		c.append(agentClassName);
		c.append(" root = (");
		c.append(agentClassName);
		c.append(") getEngine().getRoot();");
		if (experiment.getAfterSimulationRunCode() != null)
		{
			c.append(afterRunCodeCommentStart);
			c.append(CodegenMessages.AFTER_SIMULATION_RUN_SECTION);
			c.append(afterRunCodeCommentEnd);
			dug.begin(experiment, "After Simulation Run Code");
			c.append(afterRunCodeStart);
			c.append(experiment.getAfterSimulationRunCode());
			c.append(" ");
			dug.end();
			c.append(afterRunCodeEnd);
		}
		if (!requirements.isEmpty())
		{
			c.append(requirementsCheckCommentStart);
			c.append(CodegenMessages.REQUIREMENTS_CHECK_SECTION);
			c.append(requirementsCheckCommentEnd);
			ListIterator<Requirement> it2 = requirements.listIterator();
			while (it2.hasNext()) {
				final Requirement r = it2.next();
				c.append(requirementValueStart);
				dug.begin(experiment, experiment.formatPropertyNameForRequirement(r));
				c.append(requirementExpressionStart);
				// In generation mode 1, references to optimization parameters inside the
				// expression are rewritten against "root". Other modes emit the expression
				// unchanged.
				c.append(experiment.getGenerationMode() == 1 ? ExpressionRewriter.substituteParameters(experiment.getParameterValuesStore().getParametersAndValues().keySet(), r.getExpression(), "root") : r.getExpression());
				c.append(" ");
				dug.end();
				c.append(requirementValueEnd);
				c.append(it2.previousIndex());
				c.append(", _t );");
			}
			c.append(requirementsCheckEnd);
		}
		c.append(objectiveCommentStart);
		c.append(CodegenMessages.OBJECTIVE_SECTION);
		c.append(objectiveCommentEnd);
		dug.begin(experiment, "Objective Function Code");
		c.append(objectiveCodeStart);
		c.append(experiment.getObjectiveFunctionCode());
		c.append(" ");
		dug.end();
		c.append(objectiveEnd);
		if (!stopConditions.isEmpty())
		{
			boolean first = true;
			c.append(stopConditionsCommentStart);
			c.append(CodegenMessages.STOP_CONDITIONS_SECTION);
			// In generation mode 1 all stop conditions are ORed into a single if. The first flag
			// keeps " ||" from appearing before the first operand.
			if (experiment.getGenerationMode() == 1)
			{
				//Optimization export
				c.append(stopConditionsIfStart);
				for (ConditionBase s: stopConditions)
				{
					if (!first)
						c.append(" ||");
					c.append(stopConditionIndent);
					dug.begin(experiment, experiment.formatPropertyNameForStopCondition(s));
					c.append(stopConditionExpressionStart);
					c.append(ExpressionRewriter.substituteParameters(experiment.getParameterValuesStore().getParametersAndValues().keySet(), s.getExpression(), "root"));
					c.append(" ");
					dug.end();
					c.append(stopConditionExpressionEnd);
					first = false;
				}
				c.append(stopConditionsIfEnd);
			}
			else
			{
				for (ConditionBase s: stopConditions)
				{
					c.append(stopConditionCheckStart);
					dug.begin(experiment, experiment.formatPropertyNameForStopCondition(s));
					c.append(stopConditionCheckExpressionStart);
					c.append(s.getExpression());
					c.append(" ");
					dug.end();
					c.append(stopConditionCheckEnd);
				}
			}
		}
		c.append(afterRunMethodEnd);
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = entry.getKey();
			OptimizationExperimentParamValue val = entry.getValue();
			// This is the exact negation of the override filter in createRoot. It must stay in
			// step with that filter.
			if (key.isExcludeFromBuild() || !ModelUtilities.isMethod(key) || val.getType() != OptimizationParamTypeEnum.FIXED || ModelUtilities.isEmpty(val.getValue()))
				continue;
			c.append(rootMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(rootMethodStart);
			c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
			c.append(" root_");
			c.append(key.getName());
			c.append("_xjal( final ");
			c.append(agentClassName);
			c.append(" ");
			c.append("self");
			jumpman.writeTypedArguments(key.getArguments(), true, false, experiment, genericHolder);
			c.append(" ) {");
			jumpman.writeParameterValue(experiment, null, experiment.getActiveObjectClass(), key, val.getValue(), null, 2, genericHolder);
			c.append(rootMethodEnd);
		}
		c.append(rootMethodsEnd);

		// The after-iteration method is emitted only if it has user code or at least one
		// auto-updating element. The elements update in the order collected earlier: data elements
		// first, then charts.
		if (experiment.getAfterIterationCode() != null || !updElements.isEmpty())
		{		
			c.append(afterIterationMethodComment);
			c.append(afterIterationMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(afterIterationMethodStart);
			for (IDataUpdatingElement iDue: updElements)
			{
				if (iDue instanceof AbstractChart)
				{
					if (ModelUtilities.isReplicated((AbstractChart)iDue))
					{
						c.append(replicatedChartUpdateLoopStart);
						c.append(iDue.getName());
						c.append(".size(); _index < _cnt; _index++) {");
						c.append(replicatedChartUpdateStart);
						c.append(iDue.getName());
						c.append(replicatedChartUpdateEnd);
					}
					else
					{
						c.append(chartUpdateStart);
						c.append(iDue.getName());
						c.append(".updateData();");
					}
				}
				else
				{
					c.append(dataElementUpdateStart);
					c.append(iDue.getName());
					c.append(".update();");
				}
			}
			if (experiment.getAfterIterationCode() != null)
			{
				c.append(afterIterationCodeCommentStart);
				c.append(CodegenMessages.AFTER_ITERATION_SECTION);
				c.append(afterIterationCodeCommentEnd);
				dug.begin(experiment, "Experiment After Iteration Code");
				c.append(afterIterationCodeStart);
				c.append(experiment.getAfterIterationCode());
				c.append(" ");
				dug.end();
			}
			c.append(afterIterationMethodEnd);
		}
		
		if (experiment.getAfterExperimentCode() != null)
		{
			c.append(afterExperimentMethodComment);
			c.append(afterExperimentMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(afterExperimentMethodStart);
			c.append(CodegenMessages.AFTER_EXPERIMENT_SECTION);
			c.append(afterExperimentCodeCommentEnd);
			dug.begin(experiment, "After Experiment Code");
			c.append(afterExperimentCodeStart);
			c.append(experiment.getAfterExperimentCode());
			c.append(" ");
			dug.end();
			c.append(afterExperimentMethodEnd);
		}
		c.append(setupOptimizationMethodComment);
		c.append(setupOptimizationMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(setupOptimizationMethodStart);
		// 0 keeps the engine's default buffer size.
		if(logElementBufferSize != 0)
		{
			c.append(logBufferSizeStart);
			c.append(logElementBufferSize);
			c.append(" );");
		}
		c.append(objectiveTypeStart);
		// Case 1 emits maximize and case 2 minimize. Any other objective emits nothing after the
		// type prefix.
		switch (objectiveSwitchTable()[experiment.getObjective().ordinal()])
		{
		case 1:
			c.append(maximizeObjective);
			break;
		case 2:
			c.append(minimizeObjective);
			break;
		default:
			break;
		}
		c.append(stopSettingsCommentStart);
		c.append(CodegenMessages.STOP_SETTINGS_SECTION);
		if (modelTimeProps.isStopAfterIterationCount())
		{
			c.append(iterationCountStart);
			c.append(modelTimeProps.getIterationCount());
			c.append(" );");
		}
		c.append(automaticStopStart);
		c.append(modelTimeProps.isAutomaticStop());
		c.append(" );");
		if (!stopConditions.isEmpty())
		{
			c.append(stopConditionsEnable);
		}
		if (experiment.getBeforeEachExperimentRunCode() != null)
		{
			c.append(beforeEachRunCommentStart);
			c.append(CodegenMessages.BEFORE_EACH_RUN_SECTION);
			c.append(beforeEachRunCommentEnd);
			dug.begin(experiment, "Before Each Experiment Run Code");
			c.append(beforeEachRunCodeStart);
			c.append(experiment.getBeforeEachExperimentRunCode());
			c.append(" ");
			dug.end();
			c.append(beforeEachRunEnd);
		}

		c.append(parameterSettingsCommentStart);
		c.append(CodegenMessages.OPTIMIZATION_VARIABLES_SECTION);
		c.append(parameterSettingsCommentEnd);
		
		//Parameter definitions
		String convVarName = "_value";
		// _value is reused as the scratch variable for every step, min, max and suggested value.
		// Each writeParameterValue assignment is consumed by the very next emitted call.
		Map<Parameter, String> displayNames = CodegenHelper.getParameterDisplayNames(experiment);
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> e : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = e.getKey();
			OptimizationExperimentParamValue val = e.getValue();
			if(key.isExcludeFromBuild())
				continue;
			// The labeled block lets binary variables (case 4) skip the min/max settings and still
			// reach the addVariable call after it. Types matched by default use continue and are
			// not added at all. Case 1 gets no step but does get min and max. Cases 2, 3 and 5
			// need a step.
			bounds:
			{
				switch (paramValueTypeSwitchTable()[val.getType().ordinal()])
				{
					case 1:
						break;
					case 2:
					case 3:
					case 5:
						if (!ModelUtilities.isEmpty(val.getStep()))
						{
							jumpman.writeParameterValue(experiment, null, experiment.getActiveObjectClass(), key, val.getStep(), convVarName, 2, genericHolder);
							c.append(stepSettingStart);
							c.append(key.getName());
							c.append(", ");
							c.append(convVarName);
							c.append(");");
							break;
						}
						c.append(missingStepStart);
						c.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.STEP_NAME, key.getName()));
						c.append("\" );");
						break;
					case 4:
						break bounds;
					default:
						continue;
				}
				if (!ModelUtilities.isEmpty(val.getMin()))
				{
					jumpman.writeParameterValue(experiment, null, experiment.getActiveObjectClass(), key, val.getMin(), convVarName, 2, genericHolder);
					c.append(minSettingStart);
					c.append(key.getName());
					c.append(", ");
					c.append(convVarName);
					c.append(");");
				}
				else
				{
					c.append(missingMinStart);
					c.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.MIN_NAME, key.getName()));
					c.append("\" );");
				}
				if (!ModelUtilities.isEmpty(val.getMax()))
				{
					jumpman.writeParameterValue(experiment, null, experiment.getActiveObjectClass(), key, val.getMax(), convVarName, 2, genericHolder);
					c.append(maxSettingStart);
					c.append(key.getName());
					c.append(", ");
					c.append(convVarName);
					c.append(");");
				}
				else
				{
					c.append(missingMaxStart);
					c.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.MAX_NAME, key.getName()));
					c.append("\" );");
				}
			}
			c.append(addVariableStart);
			c.append(key.getName());
			c.append(", \"");
			c.append(displayNames.get(key));
			c.append(addVariableNameEnd);
			c.append(key.getName());
			c.append(" );");
		}
		
		//Suggested values
		boolean hasSuggested = false;
		// The suggested solution is added only if at least one variable has a suggestion and none
		// of cases 1, 2, 3 or 5 lacks one. A single binary variable (case 4) therefore disables
		// it. Types matched by default affect neither flag.
		boolean allSuggested = true;
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> par : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = par.getKey();
			OptimizationExperimentParamValue val = par.getValue();
			if(key.isExcludeFromBuild())
				continue;
			switch (paramValueTypeSwitchTable()[val.getType().ordinal()])
			{
			case 1:
			case 2:
			case 3:
			case 5:
				if (!ModelUtilities.isEmpty(val.getSuggestedValue()))
				{
					jumpman.writeParameterValue(experiment, null, experiment.getActiveObjectClass(), key, val.getSuggestedValue(), convVarName, 2, genericHolder);
					c.append(suggestedValueStart);
					c.append(key.getName());
					c.append(", ");
					c.append(convVarName);
					c.append(" );");
					hasSuggested = true;
				}
				else
					allSuggested = false;
				break;
			case 4:
				allSuggested = false;
				break;
			default:
				break;
			}
		}
		if (hasSuggested && allSuggested)
			c.append(suggestedSolutionAdd);
		c.append(parameterSettingsEnd);

		if (!constraints.isEmpty())
		{
			c.append(constraintsCommentStart);
			c.append(CodegenMessages.CONSTRAINTS_SECTION);
			c.append(constraintsCommentEnd);
			// Constraint numbering starts at 1 and advances for every constraint, including ones
			// checked in code. Requirement numbering starts at 0 (previousIndex).
			int index = 1;
			boolean hasNonlinear = false;
			List<String> variables = CodegenHelper.getVariableNames(displayNames);
			for (Constraint es: constraints)
			{
				// Generation mode 0 checks each constraint as plain Java code. The other mode
				// hands constraints to the optimizer objects.
				if(experiment.getGenerationMode() == 0)
				{
					c.append(constraintCheckStart);
					dug.begin(experiment, experiment.formatPropertyNameForConstraint(es));
					c.append(constraintExpressionStart);
					c.append(es.getExpression());
					c.append(" ");
					dug.end();
					c.append(constraintCheckEnd);
				}
				else
				{
					// A null result means the expression is not linear in the optimization
					// parameters. It is then passed on as a formatted string, and the note about
					// nonlinear constraints is appended once after the loop.
					final LinearConstraint linearConstraint = LinearConstraint.parse(experiment.getParameterValuesStore().getParametersAndValues().keySet(), es);
					if(linearConstraint != null)
					{
						c.append(linearConstraintStart);
						c.append(linearConstraint.getType().getOptQuestType());
						c.append(" _constraint");
						c.append(index);
						c.append(" = new ");
						c.append(linearConstraint.getType().getOptQuestType());
						c.append(linearConstraintArgsStart);
						c.append(index);
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(linearConstraint.getBound()));
						c.append(" );");
						for (final LinearConstraint.Term coeff: linearConstraint.getTerms())
						{
							c.append(linearConstraintTermStart);
							c.append(index);
							c.append(", _oqvar_");
							c.append(coeff.getParameter().getName());
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(coeff.getCoefficient()));
							c.append(" );");
						}
					}
					else {
						hasNonlinear = true;
						c.append(nonlinearConstraintStart);
						c.append(index);
						c.append(nonlinearConstraintArgsStart);
						c.append(index);
						c.append(", \"");
						c.append(CodegenHelper.formatConstraint(es.format(), variables));
						c.append("\" );");
					}
					c.append(constraintAddStart);
					c.append(index);
					c.append(constraintAddEnd);
				}
				index++;
			}
			if (hasNonlinear)
				c.append(nonlinearConstraintsNote);
		}

		if (!requirements.isEmpty())
		{
			c.append(requirementsSetupCommentStart);
			c.append(CodegenMessages.REQUIREMENTS_SECTION);
			c.append(requirementsSetupCommentEnd);
			ListIterator<Requirement> it2 = requirements.listIterator();
			while (it2.hasNext()) {
				final Requirement r = it2.next();
				switch (requirementTypeSwitchTable()[r.getType().ordinal()])
				{
				case 1:
					c.append(requirementUpperBoundStart);
					c.append(it2.previousIndex());
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(r.getBound()));
					c.append(" );");
					break;
				case 2:
					c.append(requirementLowerBoundStart);
					c.append(it2.previousIndex());
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(r.getBound()));
					c.append(" );");
					break;
				default:
					break;
				}
				c.append(requirementAddStart);
				c.append(it2.previousIndex());
				c.append(" );");
			}
			c.append(requirementsSetupEnd);
		}

		c.append(replicationsCommentStart);
		c.append(CodegenMessages.REPLICATIONS_SECTION);
		ReplicationProperties rep = experiment.getReplicationProperties();
		c.append(useReplicationsStart);
		c.append(rep.isUseReplication());
		c.append(" );");
		// A fixed replication count uses replications per iteration. Otherwise the minimum,
		// maximum, confidence level and error percent are passed.
		if (rep.isUseReplication())
		{
			if (rep.isFixedReplicationsNumber())
			{
				c.append(fixedReplicationsStart);
				c.append(rep.getReplicationPerIteration());
				c.append(" );");
			}
			else
			{
				c.append(variableReplicationsStart);
				c.append(rep.getMinimumReplication());
				c.append(", ");
				c.append(rep.getMaximumReplication());
				c.append(", ");
				c.append(rep.getConfidenceLevel().getEngineConstant());
				c.append(", ");
				c.append(CommonCodegenUtils.prepareDoubleForCodegen(rep.getErrorPercent()));
				c.append(" );");
			}
		}
		c.append(setupOptimizationMethodEnd);
		c.append(classEnd);

		return c.toString();
	}
}
