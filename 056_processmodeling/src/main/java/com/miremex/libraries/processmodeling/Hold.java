/*
 * Models a flowchart block that passes entities from an input sub-block to an output sub-block and
 * can hold them back. Arriving entities go through enterAgent, which either queues them in arrival
 * order or, in conditional mode, parks them in a held set. setBlocked and recalculateConditions
 * move entities between those states and tell the output block which queued entities are ready or
 * no longer ready. exitAgent removes a leaving entity, runs the onEnter callback and counts exits
 * toward self-blocking. The sub-blocks are built by createBlocks, created and mapped to the in and
 * out ports in doCreate, and started in doStart; onStartup sets the initial blocked state and
 * counter. The rest of the class answers the engine's per-shape queries for the block's icon and
 * its model-element view.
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hold block blocks entities from proceeding further under certain conditions.
 */
public class Hold<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {
   
   /**
    * Selects how holding is decided; onStartup, enterAgent, cancelAgent, exitAgent and the icon
    * visibility rules all branch on it, and set_mode reports an error on any runtime change.
    */
   public enum Mode
   {
       MANUAL, //Manual Blocking of entities
       BLOCK_AFTER_N_ENTITIES, //Blocking of entities after a given number of entities went through
       CONDITIONAL //Blocking according to the condition.
   }
   
   public Mode mode;
   /**
    * Number of exits after which BLOCK_AFTER_N_ENTITIES mode blocks itself; 0 makes onStartup
    * start the block already blocked, and negative values are reported as invalid.
    */
   public int nEntitiesForSelfBlock;
   public boolean initiallyBlocked;
   
   /**
    * Entities that entered and were not parked by the condition, in arrival order; while the block
    * is unblocked the output block has been told each of them is ready. An entity stays here until
    * exitAgent or cancelAgent removes it.
    */
   private ArrayDeque<T> queue = new ArrayDeque<T>();
   /**
    * Entities parked because condition returned true in CONDITIONAL mode; they are never in queue
    * at the same time, and the insertion order makes recalculateConditions release them in arrival
    * order.
    */
   private LinkedHashSet<T> conditionallyBlocked = new LinkedHashSet<T>();
   
   /** Whether the block is currently blocked */
   private boolean blocked;
   
   /**
    * Exits left before self-blocking in BLOCK_AFTER_N_ENTITIES mode; set to nEntitiesForSelfBlock
    * at startup and on every unblock, decremented by exitAgent. With a limit of 3 it goes 3, 2, 1,
    * 0 and the third exit blocks.
    */
   private int blockCounter;
   
   @MireMexInternalAPI
   public InputBlock<T> input;
   
   /**
    * External entry port; doCreate maps it onto input.in, so entities arriving here reach the
    * input sub-block.
    */
   public FlowchartMappedPort in = new FlowchartMappedPort(this);
   
   @MireMexInternalAPI
   public OutputBlock<T> output;
   
   /**
    * External exit port; doCreate maps it onto output.out, and its count and error state drive the
    * info text and the could-not-exit indicator.
    */
   public FlowchartMappedPort out = new FlowchartMappedPort(this);

   /**
    * Aliases of the Mode values used in every mode comparison in the class and shown by
    * drawPlainVariables.
    */
   public static final Mode 
   
   MANUAL = Mode.MANUAL,
   
   BLOCK_AFTER_N_ENTITIES = Mode.BLOCK_AFTER_N_ENTITIES,
   
   CONDITIONAL = Mode.CONDITIONAL;
   
   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = -6905694832272609146L;
   
   /**
    * Default for mode, read by setParametersToDefaultValues.
    */
   @MireMexInternalCodegenAPI
   public Mode _mode_DefaultValue_xjal() {
      return MANUAL;
   }
   
   /**
    * Does nothing when the mode is unchanged; otherwise the field is assigned first and
    * onModeChange then reports that the mode cannot change at runtime, before onChange runs.
    */
   public void set_mode(Mode mode) {
      if (mode == this.mode)
         return;
      this.mode = mode;
      onModeChange();
      onChange();
   }
   
   /** The mode can't be changed at runtime */
   @MireMexInternalCodegenAPI
   private void onModeChange() {
      error(Messages.get(Messages.PARAMETER_CANNOT_BE_CHANGED, "mode"));
   }
   
   /**
    * Default limit of 1 for setParametersToDefaultValues, so a default BLOCK_AFTER_N_ENTITIES
    * block blocks after the first exit.
    */
   @MireMexInternalCodegenAPI
   public int _nEntitiesForSelfBlock_DefaultValue_xjal() {
      return 1;
   }
   
   /**
    * The old value is kept so onNEntitiesForSelfBlockChange can shift the running counter by the
    * difference instead of restarting it.
    */
   public void set_nEntitiesForSelfBlock(int nEntitiesForSelfBlock) {
      if (nEntitiesForSelfBlock == this.nEntitiesForSelfBlock)
         return;
      int oldValue = this.nEntitiesForSelfBlock;
      this.nEntitiesForSelfBlock = nEntitiesForSelfBlock;
      onNEntitiesForSelfBlockChange(oldValue);
      onChange();
   }
   
   /**
    * Keeps the exits already counted. Example: limit 5 with 2 exits done leaves a counter of 3;
    * lowering the limit to 2 gives 3 + (2 - 5) = 0.
    */
   @MireMexInternalCodegenAPI
   private void onNEntitiesForSelfBlockChange(int oldValue) {
      if (nEntitiesForSelfBlock < 0)
         error(Messages.get(Messages.INVALID_PARAMETER_VALUE, "nEntitiesForSelfBlock", nEntitiesForSelfBlock));
      // shift the remaining count by the change of the limit
      blockCounter += nEntitiesForSelfBlock - oldValue;
      // A counter at or below zero means the new limit has already been reached. In
      // BLOCK_AFTER_N_ENTITIES mode the block is blocked at once, and setBlocked later resets the
      // counter when it unblocks.
      if (blockCounter <= 0) {
         if (mode == BLOCK_AFTER_N_ENTITIES) {
            block();
            return;
         }
         // In the other modes the counter is not used for blocking, so it is simply restarted at
         // the new limit.
         blockCounter = nEntitiesForSelfBlock;
      }
   }
   
   /** 
    * Checks whether to block this entity or not.
    * 
    * @param someEntity 
    */
   public boolean condition(T someEntity) {
      // Returning false means no entity is ever parked in CONDITIONAL mode until this is
      // overridden; the rule is tested on entry by enterAgent and again for every entity by
      // recalculateConditions.
      return false;
   }
   
   @MireMexInternalCodegenAPI
   public boolean _initiallyBlocked_DefaultValue_xjal() {
      return false;
   }
   
   /**
    * Only stores the flag. The blocked state is derived from it in onStartup, so changing it later
    * does not block or unblock the running block.
    */
   public void set_initiallyBlocked(boolean initiallyBlocked) {
      if (initiallyBlocked == this.initiallyBlocked)
         return;
      this.initiallyBlocked = initiallyBlocked;
      onChange();
   }
   
   /**  
    * Code to be executed upon entity exit.
    * @param someEntity  the exiting entity
    */
   public void onEnter(T someEntity) {
      
   }
   
   /**
    * Fills the three parameters from their _DefaultValue_xjal methods: MANUAL mode, a limit of 1
    * and not initially blocked.
    */
   @Override
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      mode = _mode_DefaultValue_xjal();
      nEntitiesForSelfBlock = _nEntitiesForSelfBlock_DefaultValue_xjal();
      initiallyBlocked = _initiallyBlocked_DefaultValue_xjal();
   }
   
   /**
    * Does not create the sub-blocks; instantiateBaseStructure_xjal does that for blocks built this
    * way.
    */
   public Hold() {
      super();
   }
   
   /**
    * Creates the input and output sub-blocks right away, which doCreate later needs when it
    * initialises and maps them.
    */
   public Hold(Engine engine, Agent owner, AgentList<? extends Hold> population) {
      super(engine, owner, population);
      createBlocks();
   }
   
   /**
    * Stores the given values directly, bypassing the set_ methods, so none of their change
    * callbacks or range checks run here.
    */
   public Hold(Mode mode, int nEntitiesForSelfBlock, boolean initiallyBlocked) {
      super();
      markParametersAreSet();
      
      this.mode = mode;
      this.nEntitiesForSelfBlock = nEntitiesForSelfBlock;
      this.initiallyBlocked = initiallyBlocked;
   }
   
   /** Blocks out going entities. Useful when Hold is in {@link Mode#MANUAL} mode. <br>
    * @param newState new blocking state 
    */
   public void setBlocked(boolean newState) {
      // In CONDITIONAL mode holding is decided only by condition and blocked is never set, so
      // manual blocking is refused with an error.
      if (mode == CONDITIONAL)
         throw error("Hold block doesn't support manual blocking when in Conditional mode");
      
      // Repeating the current state returns early, so a second block() does not cancel readiness
      // again and a second unblock() does not restart the counter.
      if (newState == blocked)
         return;
      
      // Explicit blocking is possible only in states other than CONDITIONAL
      if (newState) {
         // Blocking withdraws readiness from the output block for every queued entity; parked
         // entities are unaffected.
         blocked = true;
         for (T e : queue) {
            output.cancelReady(e);
         }
      }
      else {
         // Unblocking restarts the self-block count from the full limit and announces each queued
         // entity as ready again, oldest first.
         blocked = false;
         blockCounter = nEntitiesForSelfBlock;
         for (T e : queue) {
            output.notifyReady(e);
         }
      }
   }
   
   public boolean isBlocked() {
      return blocked;
   }
   
   /** @y.exclude */
   @Override
   public String toString() {
      // Builds a multi-line status text; in CONDITIONAL mode the state line shows conditional
      // blocking instead of the blocked flag, and the queue size is appended only while blocked.
      String res = getFullName() + ": Hold\n";
      res += Messages.get(Messages.IN_PORT_LABEL) + in + "\n";
      res += Messages.get(Messages.OUT_PORT_LABEL) + out + "\n";
      res += Messages.get(Messages.STATE_LABEL) + 
            (mode == CONDITIONAL ? "<conditional blocking>" : ( blocked ? Messages.get(Messages.BLOCKED) : Messages.get(Messages.UNBLOCKED) )) + "\n";
      if (blocked)
         res += "Number of blocked entities: " + queue.size();
      
      return res;
   }

   /** Blocks out going entities. Useful when Hold is in {@link Mode#MANUAL} mode. */
   public void block() {
      setBlocked(true);
   }

   /** Unblocks out going entities. Useful when Hold is in {@link Mode#MANUAL} mode. */
   public void unblock() {
      setBlocked(false);
   }
   
   /** 
    * Recalculate condition for all entities.
    * Entities whose condition no longer holds are unblocked.   
    * */
   public void recalculateConditions() {
      // Re-tests the condition for every held and queued entity and moves each to the side its
      // current result calls for; only valid in CONDITIONAL mode.
      if (mode != CONDITIONAL)
         throw error("Conditional mode isn't set: %s", mode);
      
      // Released entities are collected first and only appended to the queue after the second
      // pass, so the same call does not test them twice.
      List<T> unblockedAfterRecalc = new ArrayList<T>();
      
      // release blocked entities whose condition no longer holds
      for (Iterator<T> iterator = conditionallyBlocked.iterator(); iterator.hasNext();) {
         T e = iterator.next();
         if (!condition(e)) {
            iterator.remove();
            unblockedAfterRecalc.add(e);
         }
      }
      
      // Queued entities whose condition now holds are parked and lose their readiness with the
      // output block.
      for (Iterator<T> it = queue.iterator(); it.hasNext();) {
         T e = it.next();
         if (condition(e)) {
            it.remove();
            conditionallyBlocked.add(e);
            output.cancelReady(e);
         }
      }
      
      // Released entities join the tail of the queue in their parked order and become ready.
      // Example: held {A}, queue [B], condition(A) false and condition(B) true gives held {B},
      // queue [A].
      for (T e : unblockedAfterRecalc) {
         queue.addLast(e);
         output.notifyReady(e);
      }
   }
   
   final InputBlock<T> getInputBlock() {
      return input;
   }
   
   final OutputBlock<T> getOutputBlock() {
      return output;
   }
   
   /** Switches between blocked/unblocked states */
   public boolean toggleBlock() {
      boolean nowBlocked = !isBlocked();
      setBlocked(nowBlocked);
      return nowBlocked;
   }

   /** @y.exclude */
   @Override
   @MireMexInternalAPI
   public InPort getInPort(Port<?,?> port) {
      // Maps the output sub-block's out port back to the input sub-block's in port; any other port
      // gets null.
      if (port == output.out)
         return input.in;
      return null;
   }
      
   /** @y.exclude */
   @MireMexInternalCodegenAPI
   @Override
   public Map<String, IElementDescriptor> getElementDesciptors() {
      // built once and cached for the class
      if (elementDescriptors == null) {
         // The descriptor map is stored in a static field, so every Hold instance shares the one
         // built from the parent's descriptors on the first call.
         elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Hold.class);
      }
      return elementDescriptors;
   }

   @Override
   public String getNameOf(Agent agent) {
      // Gives the embedded sub-blocks the names input and output; anything else is named by the
      // parent.
      if (agent == input)
        return "input";
      else if (agent == output)
        return "output";
      else
        return super.getNameOf(agent);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   @Override
   public String getNameOf(AgentList<?> agentList) {
      return super.getNameOf(agentList);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
      return super.getAnimationSettingsOf(agentList);
   }
   
   /** Creates the input block. */
   private InputBlock<T> newInputBlock() {
      // Builds a HoldInputBlock tied to this Hold; it is only instantiated here and is set up and
      // created in doCreate through initInputBlock.
      return new HoldInputBlock<T>(this, getEngine(), this, null);
   }

   /** Configuration method for the input block */
   private void setupInputBlock(InputBlock<T> input) {
      // empty hook
   }

   @MireMexInternalCodegenAPI
   private void initInputBlock(InputBlock<T> input) {
      // The setup hook runs before create, so any configuration made in it is in place when the
      // sub-block is created.
      setupInputBlock(input);
      input.create();   
   }

   /** Creates the output block. */
   private OutputBlock<T> newOutputBlock() {
      // Builds a HoldOutputBlock tied to this Hold; doCreate configures it through
      // setupOutputBlock before initOutputBlock creates it.
      return new HoldOutputBlock<T>(this, getEngine(), this, null);
   }
   
   /** Sets the output block parameters to their default values. */
   private void setupOutputBlock(OutputBlock<T> output) {
    // Puts the output block's push protocol and disconnected-port setting at the output block's
    // own defaults before it is created.
    output.pushProtocol = output._pushProtocol_DefaultValue_xjal();
    output.allowDisconnectedOutPort = output._allowDisconnectedOutPort_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void initOutputBlock(OutputBlock<T> output) {
    output.create();
   }
   
   /**
    * Records an arriving entity and returns whether it may leave at once. In CONDITIONAL mode an
    * entity whose condition holds is parked and gets false; any other entity joins the queue tail
    * and gets true unless the block is blocked, which never happens in CONDITIONAL mode.
    */
   boolean enterAgent(T e) {
      boolean onEnter;
        if (mode == CONDITIONAL && condition(e)) {
           conditionallyBlocked.add(e);
           onEnter = false;
        }
        else {
           onEnter = !blocked;
           queue.addLast(e);
        }
        
        return onEnter;
   }
   
   /**
    * With the flag false the entity is only taken out of the queue. With it true, CONDITIONAL mode
    * takes it out of the parked set, and the other modes require the block to be blocked before
    * dequeuing it; a missing entity or an unblocked block raises IllegalStateException.
    */
   void cancelAgent(T e, boolean onCancelled) {
      if (!onCancelled) 
         removeFromQueue(e);
      else {
         switch (mode) {
            case CONDITIONAL: {
               boolean wasBlocked = conditionallyBlocked.remove(e);
               if (!wasBlocked)
                  throw new IllegalStateException(
                     String.format("Internal error: Entity %s at blocked Hold %s hasn't registered in it.", e, getFullName()));
            } break;
            default:
               if (!blocked)
                  throw new IllegalStateException(
                     String.format("Internal error: %s received cancel notification for %s in unblocked state", getFullName(), e));
               
               removeFromQueue(e);
         }
      }
   }

   final boolean isUnblocked() {
      return !blocked;
   }

   /**
    * The queue head is checked first, so an entity leaving in arrival order is removed without a
    * search; otherwise the queue is scanned from the tail. An entity in neither place raises
    * IllegalStateException.
    */
   private void removeFromQueue(T e) {
      if (!queue.isEmpty() && queue.getFirst() == e)
         queue.removeFirst();
      else {
         boolean wasInQueue = queue.removeLastOccurrence(e);
         if (!wasInQueue) 
            throw new IllegalStateException(
              String.format("Internal error: Entity %s passing through Hold block %s hasn't registered in it.", e, getFullName()));
      }
   }
   
   /**
    * Handles an entity leaving: it must still be in the queue, and the onEnter callback runs for
    * it only after it has been removed.
    */
   void exitAgent(T someEntity) {
      removeFromQueue(someEntity);
      
      onEnter(someEntity); 
      
      // The && short-circuit means the counter changes only in BLOCK_AFTER_N_ENTITIES mode. Block
      // happens exactly when the count hits 0: with a limit of 2 the counter goes 2, 1, 0 and the
      // second exit blocks.
      if (mode == BLOCK_AFTER_N_ENTITIES && --blockCounter == 0) {
         block();
      }
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent obj) {
      return super.isEmbeddedAgentPresentationVisible(obj);
   }

   /////////////////////////////////////////////////////
   // Default Presentation
   /////////////////////////////////////////////////////
   private static final int clickSensorShapeId = 1;
   /**
    * Shape ids are the keys every presentation override switches on; the group arrays below list
    * them by number, so renumbering an id means editing those arrays as well.
    */
   private static final int infoOutShapeId = 2;
   private static final int infoShapeId = 3;
   private static final int backgroundShapeId = 4;
   private static final int infoButtonShapeId = 5;
   private static final int infoButtonLineShapeId = 6;
   private static final int barShapeId = 7;
   private static final int qMarkShapeId = 8;
   private static final int mnemonicShapeId = 9;
   private static final int decoratorInShapeId = 10;
   private static final int couldNotExitShapeId = 11;
   private static final int indicatorsShapeId = 12;
   
   @MireMexInternalCodegenAPI
   private static int extraShapeId = 13;
   
   @MireMexInternalCodegenAPI
   private static int [] emptyShapeGroup = new int[]{};
   
   private static final int noShapeId = 0;
   
   @MireMexInternalCodegenAPI
   private static int [] rootShapeGroup = new int[]{1,3,4,5,6,9,12};
   /**
    * Group id for which getShapeGroupContent returns rootShapeGroup and getShapeType reports a
    * group.
    */
   private static final int rootShapeGroupId = -1;
   
   /**
    * The info group holds only the out-count text shape.
    */
   @MireMexInternalCodegenAPI
   private static int [] infoShapeGroup = new int[]{2};
   
   /**
    * The mnemonic group holds the bar and the question-mark text.
    */
   @MireMexInternalCodegenAPI
   private static int [] mnemonicShapeGroup = new int[]{7,8};
   
   /**
    * The indicators group holds the blocked-port oval and the could-not-exit oval.
    */
   @MireMexInternalCodegenAPI
   private static int [] indicatorsShapeGroup = new int[]{10, 11};
   
   /**
    * Point offsets for the info button polyline; getShapeNPoints reports 6 points for it, matching
    * these arrays.
    */
   @MireMexInternalCodegenAPI
   private static double [] polyline5PointsDx = createPolyline5DxPoints();
   @MireMexInternalCodegenAPI
   private static double [] polyline5PointsDy = createPolyline5DyPoints();

   /**
    * Point offsets for the info button line polyline; getShapeNPoints reports 3 points for it,
    * matching these arrays.
    */
   @MireMexInternalCodegenAPI
   private static double [] polyline6PointsDx = createPolyline6DxPoints();
   @MireMexInternalCodegenAPI
   private static double [] polyline6PointsDy = createPolyline6DyPoints();
   
   @MireMexInternalCodegenAPI
   private static double [] createPolyline5DxPoints() {
      return new double[] {	0.0,	8.0,	6.625,	4.5,	2.0,	0.0};
   }
   @MireMexInternalCodegenAPI
   private static double [] createPolyline5DyPoints() {
      return new double[] {		0.0,	0.0,	-2.5,	-4.25,	-5.625,	-6.0	};
   }

   @MireMexInternalCodegenAPI
   private static double [] createPolyline6DxPoints() {
      return new double[] {	0.0,	-8.0,		-8.0};
   }
   @MireMexInternalCodegenAPI
   private static double [] createPolyline6DyPoints() {
      return new double[] {		0.0,	0.0,	-6.0};
   }
   
   /**
    * Fonts for the out-count text and the question mark; being static, they are shared by all
    * instances.
    */
   @MireMexInternalCodegenAPI
   private static Font counterFont = new Font("SansSerif", Font.PLAIN, 10); 
   @MireMexInternalCodegenAPI
   private static Font questionMarkFont = new Font("SansSerif", Font.PLAIN, 16);
   
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int shapeId, int shapeTag, double x,
         double y) {
      // Clicks on the click sensor are consumed by returning true. The info button toggles counter
      // visibility and a click on the info group hides it; both then return false. Other shapes go
      // to the parent.
      switch(shapeId) {
         case clickSensorShapeId:
            return true;
         case infoButtonShapeId:
            if (isCountersVisible()) {
               setCountersVisible(false);
            }
            else {
               setCountersVisible(true);
            }
            break;
         case infoShapeId:
            setCountersVisible(false);
            break;
         default:
            return super.onShapeClick(shapeId, shapeTag, x, y);
      }
      return false;
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int groupId) {
      // Group ids reuse the ids of the group shapes themselves, while noShapeId yields an empty
      // group.
      switch(groupId) {
         case rootShapeGroupId:
            return rootShapeGroup;
         case infoShapeId:
            return infoShapeGroup;
         case noShapeId:
            return emptyShapeGroup;
         case mnemonicShapeId:
            return mnemonicShapeGroup;
         case indicatorsShapeId:
            return indicatorsShapeGroup;
         default:
            return super.getShapeGroupContent(groupId);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public String getNameOfShape(int shapeId) {
      switch(shapeId) {
         case clickSensorShapeId:
            return "iconClickSensor";
         case infoOutShapeId:
            return "iconInfoOut";
         case infoShapeId:
            return "iconInfo";
         case backgroundShapeId:
            return "iconBackground";
         case infoButtonShapeId:
            return "iconInfoButton";
         case infoButtonLineShapeId:
            return "iconInfoButtonLine";
         case barShapeId:
            return "iconBar";
         case qMarkShapeId:
            return "iconQMark";
         case mnemonicShapeId:
            return "iconMnemonic";
         case decoratorInShapeId:
            return "decoratorIn";
         case couldNotExitShapeId:
            return "indicatorCouldNotExit";
         case indicatorsShapeId:
            return "iconIndicators";
         default:
            return super.getNameOfShape(shapeId);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public ShapeType getShapeType(int shapeId) {
      // The click sensor is drawn as an arc, the three group ids and noShapeId as groups, and the
      // other shapes as text, ovals, polylines or a rectangle.
      switch(shapeId) {
         case clickSensorShapeId:
            return SHAPE_ARC;
         case infoOutShapeId:
            return SHAPE_TEXT;
         case infoShapeId:
            return SHAPE_GROUP;
         case backgroundShapeId:
            return SHAPE_OVAL;
         case infoButtonShapeId:
            return SHAPE_POLYLINE;
         case infoButtonLineShapeId:
            return SHAPE_POLYLINE;
         case barShapeId:
            return SHAPE_RECTANGLE;
         case qMarkShapeId:
            return SHAPE_TEXT;
         case mnemonicShapeId:
            return SHAPE_GROUP;
         case decoratorInShapeId:
            return SHAPE_OVAL;
         case couldNotExitShapeId:
            return SHAPE_OVAL;
         case indicatorsShapeId:
            return SHAPE_GROUP;
         case noShapeId:
            return SHAPE_GROUP;
         case rootShapeGroupId:
            return SHAPE_GROUP;
         default:
            return super.getShapeType(shapeId);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public boolean isShapeVisible(int shapeId) {
      // The bar shows only while blocked outside CONDITIONAL mode and the question mark only in
      // CONDITIONAL mode, so at most one of them is visible. The blocked-port oval also needs
      // port-state animation, and the could-not-exit oval follows out.isError().
      switch(shapeId) {
         case infoShapeId:
            return isCountersVisible();
         case barShapeId:
            return mode != CONDITIONAL && isBlocked() ? true : false;
         case qMarkShapeId:
            return mode == CONDITIONAL ? true : false;
         case decoratorInShapeId:
            return isPortStateAnimated() && blocked? true: false;
         case couldNotExitShapeId:
            return out.isError();
         default:
            return super.isShapeVisible(shapeId);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeX(int shapeId, int index) {
      // The click sensor, background, info group, mnemonic group and indicators group share an x
      // of 60 or 50; nested shapes use small values around 0.
      switch(shapeId) {
         case clickSensorShapeId:
            return 60;
         case infoOutShapeId:
            return 21;
         case infoShapeId:
            return 50;
         case backgroundShapeId:
            return 60;
         case infoButtonShapeId:
            return 61;
         case infoButtonLineShapeId:
            return 69;
         case barShapeId:
            return -5;
         case qMarkShapeId:
            return 0;
         case mnemonicShapeId:
            return 60;
         case decoratorInShapeId:
            return 0;
         case couldNotExitShapeId:
            return 20;
         case indicatorsShapeId:
            return 50;
         default:
            return super.getShapeX(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeY(int shapeId, int index) {
      // Most top-level shapes sit at y 50; the bar and question mark use small negative values,
      // and the port indicators sit at 0.
      switch(shapeId) {
         case clickSensorShapeId:
            return 50;
         case infoOutShapeId:
            return 0;
         case infoShapeId:
            return 50;
         case backgroundShapeId:
            return 50;
         case infoButtonShapeId:
            return 46;
         case infoButtonLineShapeId:
            return 46;
         case barShapeId:
            return -2;
         case qMarkShapeId:
            return -9;
         case mnemonicShapeId:
            return 50;
         case decoratorInShapeId:
            return 0;
         case couldNotExitShapeId:
            return 0;
         case indicatorsShapeId:
            return 50;
         default:
            return super.getShapeY(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public java.awt.Color getShapeLineColor(int shapeId, int index) {
      // The info button line is the only shape given an explicit line color, white; the listed
      // shapes return null and all others defer to the parent.
      switch(shapeId) {
         case clickSensorShapeId:
            return null;
         case backgroundShapeId:
            return null;
         case infoButtonShapeId:
            return null;
         case infoButtonLineShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.white;
         case barShapeId:
            return null;
         case decoratorInShapeId:
            return null;
         case couldNotExitShapeId:
            return null;
         default:
            return super.getShapeLineColor(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public java.awt.Color getShapeFillColor(int shapeId, int index) {
      // The background color is chosen from the blocked flag on every call, so it changes as soon
      // as setBlocked runs.
      switch(shapeId) {
         case infoOutShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.blue;
         case backgroundShapeId:
            if (isBlocked()) 
               return IndicatorColors.BLOCKED;	
            else 
               return IndicatorColors.UNBLOCKED;
         case infoButtonShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.orange;
         case barShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.white;
         case qMarkShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.white;
         case decoratorInShapeId: 
            return IndicatorColors.BLOCKED_PORT;
         case couldNotExitShapeId:
            return IndicatorColors.COULD_NOT_EXIT;
         default:
            return super.getShapeFillColor(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public LineStyle getShapeLineStyle(int shapeId, int index) {
      // Every shape this class styles uses a solid line; all others defer to the parent.
      switch(shapeId) {
         case clickSensorShapeId:
            return LINE_STYLE_SOLID;
         case backgroundShapeId:
            return LINE_STYLE_SOLID;
         case infoButtonShapeId:
            return LINE_STYLE_SOLID;
         case infoButtonLineShapeId:
            return LINE_STYLE_SOLID;
         case barShapeId:
            return LINE_STYLE_SOLID;
         case decoratorInShapeId:
            return LINE_STYLE_SOLID;
         case couldNotExitShapeId:
            return LINE_STYLE_SOLID;
         default:
            return super.getShapeLineStyle(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineWidth(int shapeId, int index) {
      // Both indicator ovals have a line width of 0.
      switch(shapeId) {
         case decoratorInShapeId: 
            return 0.0;
         case couldNotExitShapeId:
            return 0.0;
         default:
            return super.getShapeLineWidth(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeWidth(int shapeId, int index) {
      // Widths for the sized shapes: click sensor 19, background 20, bar 10, blocked-port oval 8,
      // could-not-exit oval 12.
      switch(shapeId) {
         case clickSensorShapeId:
            return 19;
         case backgroundShapeId:
            return 20;
         case barShapeId:
            return 10;
         case decoratorInShapeId:
            return 8;
         case couldNotExitShapeId:
            return 12;
         default:
            return super.getShapeWidth(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeHeight(int shapeId, int index) {
      // Heights for the same shapes: 80 for the click sensor, background and blocked-port oval, 4
      // for the bar and 20 for the could-not-exit oval.
      switch(shapeId) {
         case clickSensorShapeId:
            return 80;
         case backgroundShapeId:
            return 80;
         case barShapeId:
            return 4;
         case decoratorInShapeId:
            return 80;
         case couldNotExitShapeId:
            return 20;
         default:
            return super.getShapeHeight(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeRadiusX(int shapeId, int index) {
      // Horizontal radii are half the widths above: 9.5, 10, 4 and 6.
      switch(shapeId) {
         case clickSensorShapeId:
            return 9.5;
         case backgroundShapeId:
            return 10;
         case decoratorInShapeId:
            return 4;
         case couldNotExitShapeId:
            return 6;
         default:
            return super.getShapeRadiusX(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeRadiusY(int shapeId, int index) {
      // The vertical radius repeats the horizontal one for all four round shapes, so changing
      // getShapeRadiusX changes both.
      switch(shapeId) {
         case clickSensorShapeId:
            return getShapeRadiusX(shapeId, index);
         case backgroundShapeId:
            return getShapeRadiusX(shapeId, index);
         case decoratorInShapeId:
            return getShapeRadiusX(shapeId, index);
         case couldNotExitShapeId:
            return getShapeRadiusX(shapeId, index);
         default:
            return super.getShapeRadiusY(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeArcAngle(int shapeId, int index) {
      switch(shapeId) {
         case clickSensorShapeId:
            // The value equals 3π/2, three quarters of a full turn, and the arc starts at angle 0
            // as getShapeArcStartAngle gives.
            return 4.71238898038469;
         default:
            return super.getShapeArcAngle(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double getShapeArcStartAngle(int shapeId, int index) {
      switch(shapeId) {
         case clickSensorShapeId:
            return 0.0;
         default:
            return super.getShapeArcStartAngle(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public int getShapeNPoints(int shapeId, int index) {
      // These counts must match the lengths of the point arrays returned by getShapePointsDx and
      // getShapePointsDy: 6 for the info button and 3 for its line.
      switch(shapeId) {
         case infoButtonShapeId:
            return 6;
         case infoButtonLineShapeId:
            return 3;
         default:
            return super.getShapeNPoints(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public boolean isShapeClosed(int shapeId, int index) {
      // Only the info button polyline is closed; the info button line stays open.
      switch(shapeId) {
         case infoButtonShapeId:
            return true;
         default:
            return super.isShapeClosed(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double[] getShapePointsDx(int shapeId, int index) {
      switch(shapeId) {
         case infoButtonShapeId:
            return polyline5PointsDx;
         case infoButtonLineShapeId:
            return polyline6PointsDx;
         default:
            return super.getShapePointsDx(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public double[] getShapePointsDy(int shapeId, int index) {
      switch(shapeId) {
         case infoButtonShapeId:
            return polyline5PointsDy;
         case infoButtonLineShapeId:
            return polyline6PointsDy;
         default:
            return super.getShapePointsDy(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public Object getShapeText(int shapeId, int index) {
      // The info text shows out.count(), read on each call so it follows the exits; the question
      // mark text is fixed.
      switch(shapeId) {
         case infoOutShapeId:
            return out.count();
         case qMarkShapeId:
            return "?";
         default:
            return super.getShapeText(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public Font getShapeFont(int shapeId, int index) {
      // The out-count text uses the size-10 counter font and the question mark the size-16 font.
      switch(shapeId) {
         case infoOutShapeId:
            return counterFont;
         case qMarkShapeId:
            return questionMarkFont;
         default:
            return super.getShapeFont(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int shapeId, int index) {
      // The out-count text is left-aligned and the question mark is centered.
      switch(shapeId) {
         case infoOutShapeId:
            return ALIGNMENT_LEFT;
         case qMarkShapeId:
            return ALIGNMENT_CENTER;
         default:
            return super.getShapeTextAlignment(shapeId, index);
      }
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public Object getPersistentShape(int shapeId) {
      // noShapeId has no persistent shape object; other ids defer to the parent.
      switch(shapeId) {
         case noShapeId:
            return null;
         default:
            return super.getPersistentShape(shapeId);
      }
   }
   
   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private void drawPorts(Panel panel, Graphics2D g, boolean forExternalPreview, boolean hidePort){
      // Ports are skipped only when both hidePort and forExternalPreview are set; the in and out
      // ports are drawn at (50, 50) and (70, 50), which inspectPorts hit-tests.
      if (hidePort && forExternalPreview) 
         return;
      
      drawPort(panel, g, 50, 50, -10, -20, null, in);
      drawPort(panel, g, 70, 50, -10, -20, null, out);
   }
   
   
   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private void drawParameters(Panel panel, Graphics2D g, boolean forExternalPreview){
      // Draws nothing in external preview. The positions here must match those in
      // inspectParameters for the inspectable entries; condition and onEnter are drawn with a null
      // value and are not inspectable.
      if (!forExternalPreview) drawParameter(panel, g, 350, 100, 10, 0, "mode", mode, 0);
      if (!forExternalPreview) drawParameter(panel, g, 370, 170, 10, 0, "nEntitiesForSelfBlock", nEntitiesForSelfBlock, 0);
      if (!forExternalPreview) drawParameter(panel, g, 370, 220, 10, 0, "condition", null, 4096);
      if (!forExternalPreview) drawParameter(panel, g, 350, 250, 10, 0, "initiallyBlocked", initiallyBlocked, 0);
      if (!forExternalPreview) drawParameter(panel, g, 350, 50, 10, 0, "onEnter", null, 4096);
   }
   
   
   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private void drawPlainVariables(Panel panel, Graphics2D g, boolean forExternalPreview){
      // Draws the three mode aliases at the same positions that inspectPlainVariables hit-tests.
      if (!forExternalPreview) drawPlainVariable(panel, g, 360, 120, 10, 0, "MANUAL", MANUAL, true);
      if (!forExternalPreview) drawPlainVariable(panel, g, 360, 150, 10, 0, "BLOCK_AFTER_N_ENTITIES", BLOCK_AFTER_N_ENTITIES, true);
      if (!forExternalPreview) drawPlainVariable(panel, g, 360, 200, 10, 0, "CONDITIONAL", CONDITIONAL, true);
   }
   
   
   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private void drawFunctions(Panel panel, Graphics2D g, boolean forExternalPreview){
      // Draws entries for the public operations setBlocked, isBlocked, block, unblock,
      // recalculateConditions and toggleBlock; none of them is inspectable.
      if (!forExternalPreview) drawFunction(panel, g, 550, 50, 10, 0, "setBlocked");
      if (!forExternalPreview) drawFunction(panel, g, 550, 250, 10, 0, "isBlocked");
      if (!forExternalPreview) drawFunction(panel, g, 550, 100, 10, 0, "block");
      if (!forExternalPreview) drawFunction(panel, g, 550, 150, 10, 0, "unblock");
      if (!forExternalPreview) drawFunction(panel, g, 550, 350, 10, 0, "recalculateConditions");
      if (!forExternalPreview) drawFunction(panel, g, 550, 200, 10, 0, "toggleBlock");
   }
   
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D g,
         boolean forExternalPreview, boolean parametersOnly) {
      // The parent always gets true for parametersOnly, while this class passes the caller's flag
      // on as hidePort for its own ports.
      super.drawModelElements(panel, g, forExternalPreview, true);
       drawPorts(panel, g, forExternalPreview, parametersOnly);
       drawParameters(panel, g, forExternalPreview);
       drawPlainVariables(panel, g, forExternalPreview);
       drawFunctions(panel, g, forExternalPreview);
   }
   
   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private boolean inspectParameters(Panel panel, double x, double y, boolean forExternalPreview)
   {
      // Only mode, nEntitiesForSelfBlock and initiallyBlocked can be inspected, and the first
      // position that contains the click wins.
      if (!forExternalPreview && modelElementContains(x, y, 350.0, 100.0)) {panel.addInspect(350.0, 100.0, this, "mode"); return true;}
      if (!forExternalPreview && modelElementContains(x, y, 370.0, 170.0)) {panel.addInspect(370.0, 170.0, this, "nEntitiesForSelfBlock"); return true;}
      if (!forExternalPreview && modelElementContains(x, y, 350.0, 250.0)) {panel.addInspect(350.0, 250.0, this, "initiallyBlocked"); return true;}
      return false;
   }

   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private boolean inspectPlainVariables(Panel panel, double x, double y, boolean forExternalPreview)
   {
      if (!forExternalPreview && modelElementContains(x, y, 360.0, 120.0)) {panel.addInspect(360.0, 120.0, this, "MANUAL"); return true;}
      if (!forExternalPreview && modelElementContains(x, y, 360.0, 150.0)) {panel.addInspect(360.0, 150.0, this, "BLOCK_AFTER_N_ENTITIES"); return true;}
      if (!forExternalPreview && modelElementContains(x, y, 360.0, 200.0)) {panel.addInspect(360.0, 200.0, this, "CONDITIONAL"); return true;}
      return false;
   }
   
   /** @y.exclude **/
   @MireMexInternalCodegenAPI
   private boolean inspectPorts(Panel panel, double x, double y, boolean forExternalPreview, boolean hidePort)
   {
      if (hidePort && forExternalPreview) 
         return false;
      
      // Port inspection does not depend on forExternalPreview unless hidePort is also set,
      // matching the drawing rule in drawPorts.
      if(modelElementContains(x, y, 50.0, 50.0)) {panel.addInspect(50.0, 50.0, this, "in"); return true;}
      if(modelElementContains(x, y, 70.0, 50.0)) {panel.addInspect(70.0, 50.0, this, "out"); return true;}
        return false;
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public boolean onClickModelAt(Panel panel, double x, double y, int detail, boolean forExternalPreview, boolean hidePort) {
      // Clicks are tried in order against parameters, then plain variables, then ports, and only
      // then the parent; the first match stops the search.
      if (inspectParameters(panel, x, y, forExternalPreview)) return true;
      if (inspectPlainVariables(panel, x, y, forExternalPreview)) return true;
      if (inspectPorts(panel, x, y, forExternalPreview, hidePort)) return true;
      return super.onClickModelAt(panel, x, y, detail, forExternalPreview, true);
   }
   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      // Names the external ports in and out; other ports are named by the parent.
      if (port == in)
        return "in";
      else if (port == out)
        return "out";
      else
        return super.getNameOf(port);
   }   
   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      // Gives instances built by the no-argument constructor their sub-blocks, which doCreate
      // needs before it can initialise and map them.
      super.instantiateBaseStructure_xjal();
      createBlocks();
   }

   /** @y.exclude **/
   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
   }
   
   @MireMexInternalCodegenAPI
   private void createBlocks() {
      // Only instantiates the sub-blocks; they are configured and created in doCreate, and
      // getInPort, getEmbeddedObjects and onDestroy all use these fields.
      input = newInputBlock();
      output = newOutputBlock();
   }
   
   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      // Order matters here: state is reset, each sub-block is configured and created, and only
      // then are the external ports mapped onto the sub-blocks' ports.
      super.doCreate();
      resetState();
      initInputBlock(input);
      setupOutputBlock(output);
      initOutputBlock(output);
      in.map(input.in);
      out.map(output.out);
      setupInitialConditions_xjal(Hold.class);
   }
   
   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension ext_) {
     // Only an extension of both types gets a speed of 1/60 in MPS; any other extension is left
     // unchanged.
     if (ext_ instanceof ExtAgentWithSpatialMetrics && ext_ instanceof ExtWithSpaceType) {
         ExtAgentWithSpatialMetrics ext = (ExtAgentWithSpatialMetrics)ext_;
         ext.setSpeed(1.0/60.0, MPS);
     }
   }
   
   /**
    * @y.exclude
    */
   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      // The sub-blocks are started after the parent's start, input first.
      super.doStart();
      input.start();
      output.start();
   }
   
   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      // Clears blocked and the counter; onStartup later derives their real starting values from
      // the parameters.
      resetState();
   }
   
   @MireMexInternalCodegenAPI
   private void resetState() {
      blocked = false;
      blockCounter = 0;
   }
   
   /** 
    * @y.exclude
    */
   @Override
   @MireMexInternalCodegenAPI
   public void onStartup() {
      // Sets the starting state from the parameters. In BLOCK_AFTER_N_ENTITIES mode a limit of 0
      // blocks, and the case falls through so initiallyBlocked can also block. MANUAL uses
      // initiallyBlocked alone, and CONDITIONAL ignores it.
      super.onStartup();
      switch(mode) {
         case BLOCK_AFTER_N_ENTITIES:
            if (nEntitiesForSelfBlock < 0)
               error(Messages.get(Messages.INVALID_PARAMETER_VALUE, "nEntitiesForSelfBlock", 
                     nEntitiesForSelfBlock));
            // Example: a limit of 0 blocks regardless of initiallyBlocked; a limit of 3 with
            // initiallyBlocked false leaves the block open.
            blocked = (nEntitiesForSelfBlock == 0);
            // falls through
         case MANUAL:
            blocked |= initiallyBlocked;
            break;
         case CONDITIONAL: {
            // no special handling
         } break;
         default: {
            error(Messages.get(Messages.INVALID_PARAMETER_VALUE, "mode", mode));
         }
      }      
      // The counter is set to the full limit in every mode, so a later switch to counting starts
      // from it.
      blockCounter = nEntitiesForSelfBlock;
   }
   
   /**
    * Returns the owner cast to Batch when the owner is one, otherwise null; the three methods
    * below work the same way for their own types.
    */
   public Batch get_Batch() {
      Agent owner;
      return (owner = getOwner()) instanceof Batch ? (Batch)owner : null;
   }

   public RestrictedAreaStart get_RestrictedAreaStart() {
      Agent owner;
      return (owner = getOwner()) instanceof RestrictedAreaStart ? (RestrictedAreaStart)owner : null;
   }

   public Assembler get_Assembler() {
      Agent owner;
      return (owner = getOwner()) instanceof Assembler ? (Assembler)owner : null;
   }

   public Conveyor get_Conveyor() {
      Agent owner;
      return (owner = getOwner()) instanceof Conveyor ? (Conveyor)owner : null;
   }
   
   /** @y.exclude **/
   @Override
   public List<Object> getEmbeddedObjects() {
          // Starts from the parent's list, or a new list when it is null, and appends both
          // sub-blocks.
          List<Object> list = super.getEmbeddedObjects();
          if (list == null) list = new LinkedList<Object>();
          
          list.add(input);
          list.add(output);
          
          return list;
   }
   
   /** @y.exclude **/
   @Override
   public AgentList<? extends Hold> getPopulation() {
      // Casts the parent's population to a population of Hold blocks.
      return (AgentList<? extends Hold>)super.getPopulation();
   }
   
   /** @y.exclude **/
   @Override
   public List<? extends Hold> agentsInRange(double range) {
      return super.agentsInRange(range);
   }
   
   /**
    * @y.exclude
    */
   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // The external ports and the sub-blocks are torn down before the parent's own teardown.
      in.onDestroy();
      out.onDestroy();
      input.onDestroy();
      output.onDestroy();
      super.onDestroy();
   }
   
   /* sets a parameter */
   @Override
   public boolean setParameter(String parameterName, Object value, boolean ignoreRestrictions) {
      // When ignoreRestrictions is true the value goes through the set_ method, with its change
      // checks and callbacks, so a mode change is reported as an error. When false the field is
      // assigned directly. Any Number is accepted for the limit and converted with intValue;
      // unknown names go to the parent.
      switch (parameterName) { 
       case "mode": if(ignoreRestrictions) set_mode((Mode)value); else mode = (Mode)value; return true;
       case "nEntitiesForSelfBlock": if(ignoreRestrictions) set_nEntitiesForSelfBlock(((Number)value).intValue()); else nEntitiesForSelfBlock = ((Number)value).intValue(); return true;
       case "initiallyBlocked": if(ignoreRestrictions) set_initiallyBlocked((Boolean)value); else initiallyBlocked = (Boolean)value; return true;
       default: return super.setParameter(parameterName, value, ignoreRestrictions);
      }
   }
   
   /* gets the value of a parameter */
   @SuppressWarnings("unchecked")
   @Override
   public <T> T getParameter(String parameterName) {
      // Returns the three own parameters boxed and cast to the caller's type; unknown names go to
      // the parent.
      switch (parameterName) {
       case "mode": return (T)mode;
       case "nEntitiesForSelfBlock": return (T)(Integer)nEntitiesForSelfBlock;
       case "initiallyBlocked": return (T)(Boolean)initiallyBlocked;
       default: return super.getParameter(parameterName);
      }
   }
   
   @MireMexInternalCodegenAPI
   private static String[] parameterNamesCache = null;
   
   @Override
   public java.lang.String[] getParameterNames() {
      // Built on the first call as the parent's names followed by the three own ones, then kept in
      // a static field shared by all instances.
      if(parameterNamesCache == null) {
         List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
         //own parameters
         list.add("mode");
         list.add("nEntitiesForSelfBlock");
         list.add("initiallyBlocked");
         parameterNamesCache = list.toArray( new String[list.size()] );
      }
      return parameterNamesCache;
   }
   
   /**
    * Shared cache filled by getElementDesciptors on its first call.
    */
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors = null;
}
