/*
 * Finishes time measurements in a process flowchart. An agent entering the in port passes into an
 * embedded PlainTransfer, whose onEnter hook calls processAgent. processAgent looks up the agent's
 * entry time in the entryTimes maps of the configured TimeMeasureStart blocks and records the
 * elapsed time in both the distribution histogram and the dataset, then calls the overridable
 * onEnter. The lifecycle must run in order: createBaseStructure builds the transfer, doCreate
 * creates it and maps the block's ports onto it, doStart starts it, and onStartup checks
 * startObjects and sizes the dataset. Shape, name, parameter and inspection queries are answered
 * by fixed index or name, with the superclass handling every other index or name.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.HistogramSmartData;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type carried through the block; the embedded transfer, processAgent,
 * recordTimeMeasure and the onEnter hook all share it, so an override of onEnter receives the
 * agent as T.
 */
public class TimeMeasureEnd<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock
{
   /**
   * The objects at which the time measurements are started.
   * <p>
   * When an agent arrives, the block looks for it among the agents
   * being measured by these objects:
   * <ol>
   *   <li>if the arriving agent can be found in the list of agents being measured
   *       (i.e. the time measurement has been started for the agent),
   *       the measurement will be successfully finished;</li>
   *   <li>otherwise, an error is raised.</li>
   * </ol>
   * <p>
   * You need to specify at least one object as {@code startObjects} parameter.
   */
   public TimeMeasureStart[] startObjects;

   /**
   * @return the default value of the startObjects parameter.
   */
   @MireMexInternalCodegenAPI
   public TimeMeasureStart[] _startObjects_DefaultValue_xjal(
   )
   {
      // An empty array is the default, so a block left at defaults fails the startObjects check in
      // onStartup and reports an error at model startup.
      return new TimeMeasureStart[]{};
   }

   /**
    * Compares by reference, so passing a different array with the same contents still calls
    * onChange, while passing the same instance after changing its elements in place does not.
    */
   public void set_startObjects(TimeMeasureStart[] value)
   {
      if( value == this.startObjects )
      {
         return;
      }
      // The field is assigned before onChange runs, so onChange sees the new array.
      this.startObjects = value;
      this.onChange();
   }

   /**
   * Capacity of the dataset that stores the time measurements.
   */
   public int datasetCapacity;

   /**
   * @return the default value of the datasetCapacity parameter.
   */
   @MireMexInternalCodegenAPI
   public int _datasetCapacity_DefaultValue_xjal(
   )
   {
      // Matches the initial capacity 100 that dataset is constructed with, so with defaults the
      // setCapacity call in onStartup changes nothing.
      return 100;
   }

   /**
    * Plain int comparison: setting 100 when the field already holds 100 returns early without
    * calling onChange. The new value reaches the dataset only through the setCapacity call in
    * onStartup.
    */
   public void set_datasetCapacity(int value)
   {
      if( value == this.datasetCapacity )
      {
         return;
      }
      this.datasetCapacity = value;
      this.onChange();
   }

   /**
    * Collects every measured duration; written only by recordTimeMeasure, cleared by resetStats,
    * and logged under the name "distribution" in onDestroy.
    */
   public HistogramSmartData distribution = new HistogramSmartData( 20, 0.1, true , false , 0.1 , 0.1 );

   /**
    * Holds (arrival time, measured duration) points; constructed with capacity 100, and resized to
    * datasetCapacity in onStartup.
    */
   public DataSet dataset = new DataSet( 100 );

   /**
    * Entry port of the block; doCreate maps it onto plainTransfer.in, so agents reach processAgent
    * only after that mapping.
    */
   public FlowchartMappedPort in = new FlowchartMappedPort( this );

   /**
    * Exit port of the block; doCreate maps it onto plainTransfer.out, and getInPort translates it
    * to that port.
    */
   public FlowchartMappedPort out = new FlowchartMappedPort( this );

   /**
    * Embedded transfer that actually moves agents from in to out; createBaseStructure replaces it
    * with a fresh instance each time it runs.
    */
   @MireMexInternalAPI
   public PlainTransfer<T> plainTransfer;

   /**
    * Shared by all instances; used only for the text shape with index 1.
    */
   @MireMexInternalCodegenAPI
   static private Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
   private static Color lineColorOff;
   private static Color lineColorOn;
   private static Color fillColorOff;
   private static Color fillColorOn;
   private static Color textColorOff;
   private static Color textColorOn;
   private static Color highlightColor;
   private static int infoOutShapeId = 1;
   private static int infoShapeId = 2;
   private static int ovalShapeId = 3;
   private static int line2ShapeId = 4;
   private static int line1ShapeId = 5;
   private static int line4ShapeId = 6;
   private static int line3ShapeId = 7;
   private static int line5ShapeId = 8;
   private static int line6ShapeId = 9;
   private static int mnemonicShapeId = 10;
   @MireMexInternalCodegenAPI
   private static int shapeCount = 11;
   @MireMexInternalCodegenAPI
   static private int[] emptyGroupContent = new int[0];
   private static int emptyShapeGroup = 0;
   @MireMexInternalCodegenAPI
   static private int[] rootGroupContent = new int[] { 2, 10 };
   private static int rootShapeGroup = -1;
   @MireMexInternalCodegenAPI
   static private int[] infoGroupContent = new int[] { 1 };
   @MireMexInternalCodegenAPI
   static private int[] mnemonicGroupContent = new int[] { 3, 4, 5, 6, 7, 8, 9 };
   @MireMexInternalCodegenAPI
   static private double[] pointsDx = createPointsDx();
   @MireMexInternalCodegenAPI
   static private double[] pointsDy = createPointsDy();

   /**
    * Leaves startObjects null and datasetCapacity 0 until setParametersToDefaultValues,
    * setParameter or the setters fill them, and does not build plainTransfer.
    */
   public TimeMeasureEnd()
   {
   }

   /**
    * Marks the parameters as set before assigning them directly, without onChange. Unlike the
    * engine constructor it does not call createBaseStructure, so plainTransfer stays null until
    * instantiateBaseStructure_xjal runs.
    */
   public TimeMeasureEnd(TimeMeasureStart[] startObjects, int datasetCapacity)
   {
      markParametersAreSet();
      this.startObjects = startObjects;
      this.datasetCapacity = datasetCapacity;
   }

   /**
   * Resets the statistics collected during the simulation run and restarts collecting new ones.
   * Call this function to collect information about the part of simulation run starting
   * at the time you call this function. For example, you can call this function to
   * gather statistics excluding initial transient period of the model.
   */
   public void resetStats()
   {
      // Clears both collections together, so the histogram and the dataset always describe the
      // same period.
      distribution.reset();
      dataset.reset();
   }

   /**
   * Is invoked when an agent arrives at the block, after its time measurement is recorded.
   */
   public void onEnter(T agent)
   {
   }

   @Override
   public void setParametersToDefaultValues()
   {
      // The superclass defaults are applied first, and this block's two parameters are assigned
      // after them.
      super.setParametersToDefaultValues();
      startObjects = _startObjects_DefaultValue_xjal();
      datasetCapacity = _datasetCapacity_DefaultValue_xjal();
   }

   @Override
   @SuppressWarnings("unchecked")
   public boolean setParameter(String parameterName, Object value, boolean useSetter)
   {
      // Matches exact parameter names; any other name, including a wrongly cased one, goes to the
      // superclass.
      switch(parameterName)
      {
         case "startObjects":
            if( useSetter )
            {
               // The cast throws ClassCastException if value is not a TimeMeasureStart array; a
               // null value passes and is stored.
               set_startObjects(  (TimeMeasureStart[])value);
            }
            else
            {
               // Direct assignment skips the reference check and onChange.
               this.startObjects = (TimeMeasureStart[])value;
            }
            return true;
         case "datasetCapacity":
            if( useSetter )
            {
               // Any Number is accepted and truncated by intValue, so a Double 150.9 becomes 150
               // and a Long becomes its low 32 bits.
               set_datasetCapacity(  ((Number)value).intValue());
            }
            else
            {
               this.datasetCapacity = ((Number)value).intValue();
            }
            return true;
      }
      // Reached only for names this class does not define.
      return super.setParameter(parameterName, value, useSetter);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T> T getParameter(String parameterName)
   {
      switch(parameterName)
      {
         case "startObjects":
            return (T)startObjects;
         case "datasetCapacity":
            return (T)(Integer)datasetCapacity;
      }
      return super.getParameter(parameterName);
   }

   /**
    * Static cache shared by all instances, built on the first getParameterNames call.
    */
   @MireMexInternalCodegenAPI
   private static String[] parameterNames = null;

   @Override
   @SuppressWarnings("unchecked")
   public String[] getParameterNames()
   {
      if( parameterNames == null )
      {
         // Copies into an ArrayList because the list from Arrays.asList is fixed-size and add
         // would throw UnsupportedOperationException.
         List<String> additionalParameterNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
         additionalParameterNames.add("startObjects");
         additionalParameterNames.add("datasetCapacity");
         // If the superclass returned [a, b], the cached result is [a, b, startObjects,
         // datasetCapacity].
         parameterNames = additionalParameterNames.toArray(new String[additionalParameterNames.size()]);
      }
      return parameterNames;
   }

   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors = null;

   @Override
   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors()
   {
      // Built once from the superclass descriptors plus this class, and then shared by every
      // instance.
      if( elementDescriptors == null )
      {
         elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TimeMeasureEnd.class);
      }
      return elementDescriptors;
   }

   @Override
   public String getNameOf(Agent agent)
   {
      // Reference comparison identifies the embedded transfer so the engine can show it by name.
      if( agent == this.plainTransfer ) {
         return "plainTransfer";
      }
      return super.getNameOf(agent);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
   {
      return super.getAnimationSettingsOf(agent);
   }

   @Override
   @SuppressWarnings("unchecked")
   public String getNameOf(AgentList<?> agentList)
   {
      return super.getNameOf(agentList);
   }

   @Override
   @SuppressWarnings("unchecked")
   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)
   {
      return super.getAnimationSettingsOf(agentList);
   }

   private PlainTransfer<T> createPlainTransfer()
   {
      // Anonymous subclass owned by this block; its onEnter override sends every agent the
      // transfer receives through processAgent, which is how measurements get recorded.
      return new PlainTransfer<T>( getEngine(), this , null )
      {
         // records the time measurement of each arriving agent
         @Override
         public void onEnter(T agent)
         {
            processAgent(agent);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = 180893032529425133L;

   @MireMexInternalCodegenAPI
   private static void setupStatics()
   {
   }

   @MireMexInternalCodegenAPI
   private static void initStatics()
   {
   }

   private static void finishStatics()
   {
   }

   @MireMexInternalCodegenAPI
   private static void cleanupStatics()
   {
   }

   @MireMexInternalCodegenAPI
   private static void triggerTransfer(PlainTransfer<?> transfer)
   {
      // Creating the transfer is the only step done here; scheduleTransfer reaches it from
      // doCreate.
      transfer.create();
   }

   public TimeMeasureEnd(Engine engine, Agent owner, AgentList<? extends TimeMeasureEnd> agentList)
   {
      // The superclass constructor runs first so that getEngine, used by createPlainTransfer, is
      // available when the transfer is built.
      super(engine, owner, agentList);
      createBaseStructure();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal()
   {
      super.onOwnerChanged_xjal();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal()
   {
      super.instantiateBaseStructure_xjal();
      // Runs createBaseStructure again, so a new PlainTransfer replaces any previous one.
      createBaseStructure();
   }

   @MireMexInternalCodegenAPI
   private void createBaseStructure()
   {
      plainTransfer = createPlainTransfer();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal()
   {

   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate()
   {
      super.doCreate();
      // The transfer is created before the block's ports are mapped onto its ports, and initial
      // conditions are applied only after both steps.
      scheduleTransfer(plainTransfer);

      // connect the block's ports to the embedded transfer
      in.map( plainTransfer.in );
      out.map( plainTransfer.out );

	  setupInitialConditions_xjal(TimeMeasureEnd.class);
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension extension)
   {
      // The speed is set only when the extension implements both interfaces; other extensions are
      // left unchanged.
      if( extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType )
      {
         ((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666, MPS);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart()
   {
      super.doStart();
      // The transfer is started after the superclass start, so it begins only once the block
      // itself has started.
      plainTransfer.start();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onStartup()
   {
      super.onStartup();

      // Without this check a null array would make recordTimeMeasure throw a NullPointerException,
      // and an empty array would make every arrival report the not-started error.
      if( startObjects == null ||  startObjects.length == 0 )
      {
         error(Messages.get( Messages.noStartObjectsError )) ;
      }
      // The capacity is applied here, once per startup; this is the only place where
      // datasetCapacity reaches the dataset.
      dataset.setCapacity(this.datasetCapacity);
   }

   private void handleTransfer(PlainTransfer<T> transfer){
   }

   @MireMexInternalCodegenAPI
   private void scheduleTransfer(PlainTransfer<T> transfer)
   {
      // Delegates to the static triggerTransfer, which creates the transfer.
      triggerTransfer(transfer);
   }

   private void processAgent(T agent)
   {
      // The measurement is recorded before the onEnter hook, so code in onEnter sees updated
      // statistics and the agent already removed from the start blocks' maps.
      recordTimeMeasure(agent);
      onEnter(agent);
   }

   @Override
   public List<Object> getEmbeddedObjects()
   {
      // The superclass may return null, in which case a new list is made so the transfer can still
      // be added.
      List<Object> embedded = super.getEmbeddedObjects();
      if( embedded == null ) {
         embedded = new LinkedList<Object>();
      }
      // Appends the embedded transfer so it is listed among this block's embedded objects.
      embedded.add(plainTransfer);
      return embedded;
   }

   @Override
   public String toString()
   {
      // String.valueOf prints "null" rather than throwing when the full name is null.
      StringBuilder sb = new StringBuilder( String.valueOf( getFullName() ) );
      sb.append( ": TimeMeasureEnd\n" );
      sb.append( Messages.get( Messages.inPortLabel ) ).append( in ).append( "\n" );
      sb.append( Messages.get( Messages.outPortLabel ) ).append( out ).append( "\n" );
      sb.append( Messages.get( Messages.distributionLabel ) );
      sb.append( distribution.toString() );
      return sb.toString();
   }

   private void recordTimeMeasure(T agent)
   {
      Object entryTime = null;
      // Start blocks are searched in array order, and the first one that holds the agent wins;
      // later start blocks are not searched, so any entry they hold for the same agent stays.
      for( TimeMeasureStart obj : startObjects )
      {
         // remove both reads and deletes the entry, so a second arrival of the same agent without
         // a new start produces the not-started error.
         entryTime = obj.entryTimes.remove(agent);
         if( entryTime != null )
         {
            // The Object is unboxed through Double, and a non-Double entry would throw
            // ClassCastException. Example: an entry time of 12.5 read at time 20 gives 7.5, which
            // is added to the histogram and stored as the point (20, 7.5).
            double measuredTime = time() - (double)entryTime;
            distribution.add( measuredTime);
            dataset.add(time(), measuredTime);
            // Returning here stops the search so the error below is skipped.
            return;
         }
      }
      // Reached when no start block held the agent, which includes the case of an empty
      // startObjects array.
      error(Messages.get( Messages.agentNotStartedError) );
   }

   @MireMexInternalCodegenAPI
   private static double[] createPointsDx()
   {
      // With pointsDy the polyline points are (0,0), (4,4) and (0,8) relative to shape 8, whose
      // position is (-8,-8).
      return new double[]{0.0, 4.0, 0.0};
   }

   @MireMexInternalCodegenAPI
   private static double[] createPointsDy()
   {
      return new double[]{0.0, 4.0, 8.0};
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined()
   {
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent)
   {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   @Override
   @MireMexInternalAPI
   public InPort getInPort(Port<?, ?> port)
   {
      // Only out is translated to the transfer's out port; any other port is passed to the
      // transfer unchanged.
      if( port == out )
      {
         port = plainTransfer.out;
      }
      return plainTransfer.getInPort( port );
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy()
   {
      // Ports and the transfer are destroyed first, then the data updaters are stopped, the final
      // data is logged, and the superclass runs last.
      in.onDestroy();
      out.onDestroy();
      plainTransfer.onDestroy();

      distribution.destroyUpdater_xjal();
      dataset.destroyUpdater_xjal();
      logToDB(distribution, "distribution");
      logToDB(dataset, "dataset");
      super.onDestroy();
   }

   @Override
   public AgentList<? extends TimeMeasureEnd> getPopulation()
   {
      return super.getPopulation();
   }

   @Override
   public List<? extends TimeMeasureEnd> agentsInRange(double radius)
   {
      return super.agentsInRange(radius);
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int index, int clickIndex, double mouseX, double mouseY)
   {
      switch (index)
      {
         case 2:
            setCountersVisible(false);
            break;
         case 3:
            return true;
         case 6:
            if (!isCountersVisible())
            {
               setCountersVisible(true);
            }
            else
            {
               setCountersVisible(false);
            }
            break;
         case 7:
            return true;
         case 8:
            if (!isCountersVisible())
            {
               setCountersVisible(true);
            }
            else
            {
               setCountersVisible(false);
            }
            break;
         case 9:
            return true;
         default:
            return super.onShapeClick(index, clickIndex, mouseX, mouseY);
      }
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int index)
   {
      // Only groups 0, -1, 2 and 10 have content here; any other index is resolved by the
      // superclass.
      switch (index)
      {
         default:
            return super.getShapeGroupContent(index);
         case 0:
            return emptyGroupContent;
         case -1:
            return rootGroupContent;
         case 2:
            return infoGroupContent;
         case 10:
            return mnemonicGroupContent;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOfShape(int index)
   {
      switch (index)
      {
         default:
            return super.getNameOfShape(index);
         case 1:
            return "iconInfoOut";
         case 2:
            return "iconInfo";
         case 3:
            return "iconOval";
         case 4:
            return "iconLine2";
         case 5:
            return "iconLine1";
         case 6:
            return "iconLine4";
         case 7:
            return "liconLine3";
         case 8:
            return "iconLine5";
         case 9:
            return "iconLine6";
         case 10:
            return "iconMnemonic";
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeType getShapeType(int index)
   {
      // The oval is 3, the polyline is 8, the groups are -1, 0, 2 and 10, and the remaining
      // mnemonic shapes are lines.
      switch (index)
      {
         default:
            return super.getShapeType(index);
         case 1:
            return SHAPE_TEXT;
         case 2:
            return SHAPE_GROUP;
         case 3:
            return SHAPE_OVAL;
         case 4:
            return SHAPE_LINE;
         case 5:
            return SHAPE_LINE;
         case 6:
            return SHAPE_LINE;
         case 7:
            return SHAPE_LINE;
         case 8:
            return SHAPE_POLYLINE;
         case 9:
            return SHAPE_LINE;
         case 10:
            return SHAPE_GROUP;
         case -1:
            return SHAPE_GROUP;
         case 0:
            return SHAPE_GROUP;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isShapeVisible(int index)
   {
      switch( index )
      {
         default:
            return super.isShapeVisible(index);
         case 2:
            // The info group is shown only while counters are visible, which onShapeClick
            // switches.
            return isCountersVisible();
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeX(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeX(index, additionalIndex);
         case 1:
            // The text shape 1 is placed at (5,3); the info group is at (50,50) and the mnemonic
            // group at (51,45).
            return 5.0;
         case 2:
            return 50.0;
         case 3:
            return 4.0;
         case 4:
            return 4.0;
         case 5:
            return 9.0;
         case 6:
            return -12.0;
         case 7:
            return 6.0;
         case 8:
            return -8.0;
         case 9:
            return 4.0;
         case 10:
            return 51.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeY(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeY(index, additionalIndex);
         case 1:
            return 3.0;
         case 2:
            return 50.0;
         case 3:
            return -4.0;
         case 4:
            return -2.0;
         case 5:
            return -2.0;
         case 6:
            return -4.0;
         case 7:
            return -11.0;
         case 8:
            return -8.0;
         case 9:
            return 2.0;
         case 10:
            return 45.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public Color getShapeLineColor(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeLineColor(index, additionalIndex);
         case 3:
            // The oval's line colour switches once in.count() exceeds zero, that is, after the
            // first agent has entered the block.
            return IndicatorColors.lineColor( in.count() > 0L );
         case 4:
            return getShapeLineColor(3);
         case 5:
            return getShapeLineColor(3);
         case 6:
            return IndicatorColors.fixedLine;
         case 7:
            return getShapeLineColor(3);
         case 8:
            return IndicatorColors.fixedLine;
         case 9:
            return getShapeLineColor(3);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public Color getShapeFillColor(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeFillColor(index, additionalIndex);
         case 1:
            return UtilitiesColor.blue;
         case 3:
            return UtilitiesColor.white;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public LineStyle getShapeLineStyle(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeLineStyle(index, additionalIndex);
         case 3:
            // Every mnemonic shape (3 to 9) is drawn solid.
            return LINE_STYLE_SOLID;
         case 4:
            return LINE_STYLE_SOLID;
         case 5:
            return LINE_STYLE_SOLID;
         case 6:
            return LINE_STYLE_SOLID;
         case 7:
            return LINE_STYLE_SOLID;
         case 8:
            return LINE_STYLE_SOLID;
         case 9:
            return LINE_STYLE_SOLID;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineWidth(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeLineWidth(index, additionalIndex);
         case 3:
            // Every mnemonic shape (3 to 9) has a line width of 2.
            return 2.0;
         case 4:
            return 2.0;
         case 5:
            return 2.0;
         case 6:
            return 2.0;
         case 7:
            return 2.0;
         case 8:
            return 2.0;
         case 9:
            return 2.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineDx(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeLineDx(index, additionalIndex);
         case 4:
            return 0.0;
         case 5:
            return -7.0;
         case 6:
            return 5.0;
         case 7:
            return -4.0;
         case 9:
            return 0.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineDy(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeLineDy(index, additionalIndex);
         case 4:
            return -5.0;
         case 5:
            return -2.0;
         case 6:
            return 0.0;
         case 7:
            return 0.0;
         case 9:
            return 8.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeWidth(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeWidth(index, additionalIndex);
         case 3:
            return 10.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeHeight(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeHeight(index, additionalIndex);
         case 3:
            return 80.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeRadiusX(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeRadiusX(index, additionalIndex);
         case 3:
            return 5.0;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeRadiusY(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeRadiusY(index, additionalIndex);
         case 3:
            // Returns the X radius, so the oval's two radii are always equal, 5 and 5.
            return getShapeRadiusX(index, additionalIndex);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public int getShapeNPoints(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeNPoints(index, additionalIndex);
         case 8:
            // Must match the length of pointsDx and pointsDy, which both hold 3 values.
            return 3;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double[] getShapePointsDx(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapePointsDx(index, additionalIndex);
         case 8:
            return pointsDx;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public double[] getShapePointsDy(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapePointsDy(index, additionalIndex);
         case 8:
            return pointsDy;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public Object getShapeText(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeText(index, additionalIndex);
         case 1:
            // The info text is taken from the embedded transfer for the same index.
            return plainTransfer.getShapeText(index);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public Font getShapeFont(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeFont(index, additionalIndex);
         case 1:
            return labelFont;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int index, int additionalIndex)
   {
      switch (index)
      {
         default:
            return super.getShapeTextAlignment(index, additionalIndex);
         case 1:
            return ALIGNMENT_CENTER;
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public Object getPersistentShape(int index)
   {
      switch (index)
      {
         default:
            return super.getPersistentShape(index);
         case 0:
            // Group 0 has no persistent shape.
            return null;
      }
   }

   @MireMexInternalCodegenAPI
   private void drawPorts(Panel panel, Graphics2D g, boolean notAtRuntime, boolean advanced)
   {
      // Ports are drawn unless advanced is true and notAtRuntime is true together, and
      // inspectPortAt applies the same condition.
      if( !( advanced && notAtRuntime ) )
      {
         drawPort(panel, g, 50, 50, -10, -20, null, in);
         drawPort(panel, g, 60, 50, -10, -20, null, out);
      }
   }

   @MireMexInternalCodegenAPI
   private void drawParameters(Panel panel, Graphics2D g, boolean notAtRuntime)
   {
      // Parameters, functions and data are drawn only when notAtRuntime is false.
      if( !notAtRuntime )
      {
         drawParameter(panel, g, 350, 50, 10, 0, "startObjects", startObjects, 0);
      }
      if( !notAtRuntime )
      {
         drawParameter(panel, g, 350, 100, 10, 0, "datasetCapacity", datasetCapacity, 0);
      }
      if( !notAtRuntime )
      {
         drawParameter(panel, g, 350, 150, 10, 0, "onEnter", null, 4096);
      }
   }

   @MireMexInternalCodegenAPI
   private void drawFunctions(Panel panel, Graphics2D g, boolean notAtRuntime)
   {
      if( !notAtRuntime )
      {
         drawFunction(panel, g, 500, 50, 10, 0, "resetStats");
      }
   }

   @MireMexInternalCodegenAPI
   private void drawData(Panel panel, Graphics2D g, boolean notAtRuntime)
   {
      if( !notAtRuntime )
      {
         drawHistogramData(panel, g, 200, 50, 10, 0, "distribution", distribution);
      }
      if( !notAtRuntime )
      {
         drawDataset(panel, g, 200, 100, 10, 0, "dataset", dataset);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D g, boolean notAtRuntime, boolean advanced)
   {
      // The superclass always gets advanced set to true, while this block's own ports use the
      // caller's value.
      super.drawModelElements(panel, g, notAtRuntime, true);
      drawPorts(panel, g, notAtRuntime, advanced);
      drawParameters(panel, g, notAtRuntime);
      drawFunctions(panel, g, notAtRuntime);
      drawData(panel, g, notAtRuntime);
   }

   @MireMexInternalCodegenAPI
   private boolean inspectParameterAt(Panel panel, double cursorX, double cursorY, boolean notAtRuntime)
   {
      // These positions must match those used in drawParameters, or clicks would miss the drawn
      // elements.
      if( !notAtRuntime && modelElementContains(cursorX, cursorY, 350.0, 50.0) )
      {
         panel.addInspect(350.0, 50.0, this, "startObjects");
         return true;
      }
      if( !notAtRuntime && modelElementContains(cursorX, cursorY, 350.0, 100.0) )
      {
         panel.addInspect(350.0, 100.0, this, "datasetCapacity");
         return true;
      }
      return false;
   }

   @MireMexInternalCodegenAPI
   private boolean inspectPortAt(Panel panel, double cursorX, double cursorY, boolean notAtRuntime, boolean advanced)
   {
      // Mirrors the condition in drawPorts, so ports that are not drawn cannot be inspected.
      if( advanced && notAtRuntime )
      {
         return false;
      }
      if( modelElementContains(cursorX, cursorY, 50.0, 50.0) )
      {
         panel.addInspect(50.0, 50.0, this, "in");
         return true;
      }
      if( modelElementContains(cursorX, cursorY, 60.0, 50.0) )
      {
         panel.addInspect(60.0, 50.0, this, "out");
         return true;
      }
      return false;
   }

   @MireMexInternalCodegenAPI
   private boolean inspectDataAt(Panel panel, double cursorX, double cursorY, boolean notAtRuntime)
   {
      // Matches the positions used in drawData, and like drawing applies only when notAtRuntime is
      // false.
      if( !notAtRuntime && modelElementContains(cursorX, cursorY, 200.0, 50.0) )
      {
         panel.addInspect(200.0, 50.0, this, "distribution");
         return true;
      }
      if( !notAtRuntime && modelElementContains(cursorX, cursorY, 200.0, 100.0) )
      {
         panel.addInspect(200.0, 100.0, this, "dataset");
         return true;
      }
      return false;
   }

   @MireMexInternalCodegenAPI
   @Override
   public boolean onClickModelAt(Panel panel, double cursorX, double cursorY, int shapeIndex, boolean notAtRuntime, boolean advanced)
   {
      // Parameters, then ports, then data are checked; the first hit wins, and the superclass is
      // asked, with advanced set to true, only when none matched.
      if( inspectParameterAt(panel, cursorX, cursorY, notAtRuntime) )
      {
         return true;
      }
      if( inspectPortAt(panel, cursorX, cursorY, notAtRuntime, advanced) )
      {
         return true;
      }
      if( inspectDataAt(panel, cursorX, cursorY, notAtRuntime) )
      {
         return true;
      }
      return super.onClickModelAt(panel, cursorX, cursorY, shapeIndex, notAtRuntime, true);
   }

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port)
   {
      // Reference comparison; only this block's own two ports get these names.
      if( port == in ) {
         return "in";
      }
      if( port == out ) {
         return "out";
      }
      return super.getNameOf(port);
   }

   static
   {
      new Color(0xff356bba, true);
      new Color(0xff356bba, true);
      new Color(0xff356bba, true);
      new Color(0xff356bba, true);
      new Color(0xff356bba, true);
      new Color(0xff356bba, true);
      new Color(0xff356bba, true);
   }
}
