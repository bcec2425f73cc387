/*
 * Lines pedestrian agents up along a path and releases them in queue order. An agent arriving on
 * port in passes through enterBlock, which registers it, then into queue, and then through
 * exitBlock to port out. cancel hands agents taken out of queue to cancelBlock, whose output is
 * mapped to ccl. Registering gives each agent a QueueSfmCommand whose target sits at an offset
 * along queuePath; these are kept in queueEntries, and queueLength holds the offset of the last
 * target. Each exit or cancel drops that agent's command and re-places the remaining targets; the
 * blocks are built by a constructor or instantiateBaseStructure_xjal, wired in doCreate and
 * started in doStart.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Queue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedQueuePathSFM_xjal<T extends Agent> extends PedBlock_xjal {
   /**
    * Path along which targets are placed. registerAgent, recomputeOffsets and the queue start and
    * end getters all dereference it, so it must be set before the first agent arrives; its default
    * is null.
    */
   public PedQueuePath queuePath;
   public PedConstants.ExceededQueueLinePolicy exceededQueuePolicy;
   /**
    * Passed by value to each new PedTarget as its reach tolerance, so changing it later does not
    * alter targets already created.
    */
   public double targetReachTolerance;
   public boolean maximumCapacity;
   public int capacity;
   /**
    * Shared by all instances and filled once by getParameterNames.
    */
   @MireMexInternalCodegenAPI
   private static String[] parameterNamesCache;
   /**
    * Offset along queuePath of the last registered target. registerAgent grows it from the last
    * queued entry, and recomputeOffsets rebuilds it from zero.
    */
   private double queueLength;
   public static final PedConstants.ExceededQueueLinePolicy EXTEND_QUEUE_TO_THE_FREE_SPACE = PedConstants.ExceededQueueLinePolicy.EXTEND_QUEUE_TO_THE_FREE_SPACE;
   public static final PedConstants.ExceededQueueLinePolicy CROWD_ROUND_AT_THE_QUEUE_END = PedConstants.ExceededQueueLinePolicy.CROWD_ROUND_AT_THE_QUEUE_END;
   /**
    * Read-only live view of queueEntries' keys. Because it is transient it is not serialized, so
    * refreshPedsView and readCustomData rebuild it.
    */
   private transient Set<T> pedsView;
   /**
    * Maps each registered agent to its command, in registration order. An agent stays here from
    * the moment it enters enterBlock until it exits or is cancelled, and contains reports exactly
    * this membership.
    */
   private LinkedHashMap<T, QueueSfmCommand> queueEntries = new LinkedHashMap();
   /**
    * Lazily filled by getElementDesciptors and shared across instances.
    */
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors = null;
   @MireMexInternalCodegenAPI
   protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
   /**
    * Embedded blocks, created by instantiateBlocks, configured and wired in doCreate, and started
    * in doStart.
    */
   public Queue<T> queue;
   public Enter<T> cancelBlock;
   public PlainTransfer<T> enterBlock;
   public PlainTransfer<T> exitBlock;
   @MireMexInternalCodegenAPI
   protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
   @MireMexInternalCodegenAPI
   protected static final Font _VariablesLabel_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _FunctionsLabel_Font;
   @MireMexInternalCodegenAPI
   protected static final int _ParametersLabel = 2;
   @MireMexInternalCodegenAPI
   protected static final int _VariablesLabel = 3;
   @MireMexInternalCodegenAPI
   protected static final int _FunctionsLabel = 4;
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 5;
   @MireMexInternalCodegenAPI
   protected static final int[] _presentation_content;
   protected ShapeText ParametersLabel;
   protected ShapeText VariablesLabel;
   protected ShapeText FunctionsLabel;
   /**
    * Outer ports: doCreate maps in onto enterBlock.in, out onto exitBlock.out and ccl onto
    * cancelBlock.out.
    */
   public Port<Object, Object> in;
   public Port<Object, Object> out;
   public Port<Object, Object> ccl;
   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = -6331346495753286417L;

   @MireMexInternalCodegenAPI
   public PedQueuePath _queuePath_DefaultValue_xjal() {
      return null;
   }

   /**
    * Assigns only when the new value differs by reference, then passes the previous value to the
    * change hook before the general onChange. The other set_ methods follow the same pattern,
    * comparing by value for primitives and by reference for the enum.
    */
   public void set_queuePath(PedQueuePath val) {
      if(val != this.queuePath) {
         PedQueuePath _oldVal_ = this.queuePath;
         this.queuePath = val;
         this.onChange_queuePath_xjal(_oldVal_);
         this.onChange();
      }
   }

   /**
    * Re-runs the change hook without any change, passing the current value as the old-value
    * argument.
    */
   protected void onChange_queuePath() {
      this.onChange_queuePath_xjal(this.queuePath);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_queuePath_xjal(PedQueuePath _oldVal_) {
   }

   /**
    * Minimum spacing term for an arriving ped; registerAgent takes the larger of this and the last
    * entry's distance. It returns 0.25 for every ped, but being public and non-final it can be
    * overridden to vary per ped.
    */
   public double spaceForOnePed(T ped) {
      return 0.25D;
   }

   @MireMexInternalCodegenAPI
   public PedConstants.ExceededQueueLinePolicy _exceededQueuePolicy_DefaultValue_xjal() {
      return EXTEND_QUEUE_TO_THE_FREE_SPACE;
   }

   public void set_exceededQueuePolicy(PedConstants.ExceededQueueLinePolicy val) {
      if(val != this.exceededQueuePolicy) {
         PedConstants.ExceededQueueLinePolicy _oldVal_ = this.exceededQueuePolicy;
         this.exceededQueuePolicy = val;
         this.onChange_exceededQueuePolicy_xjal(_oldVal_);
         this.onChange();
      }
   }

   protected void onChange_exceededQueuePolicy() {
      this.onChange_exceededQueuePolicy_xjal(this.exceededQueuePolicy);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_exceededQueuePolicy_xjal(PedConstants.ExceededQueueLinePolicy _oldVal_) {
   }

   @MireMexInternalCodegenAPI
   public double _targetReachTolerance_DefaultValue_xjal() {
      return 0.25D;
   }

   public void set_targetReachTolerance(double val) {
      if(val != this.targetReachTolerance) {
         double _oldVal_ = this.targetReachTolerance;
         this.targetReachTolerance = val;
         this.onChange_targetReachTolerance_xjal(_oldVal_);
         this.onChange();
      }
   }

   protected void onChange_targetReachTolerance() {
      this.onChange_targetReachTolerance_xjal(this.targetReachTolerance);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_targetReachTolerance_xjal(double _oldVal_) {
   }

   @MireMexInternalCodegenAPI
   public boolean _maximumCapacity_DefaultValue_xjal() {
      return true;
   }

   public void set_maximumCapacity(boolean val) {
      if(val != this.maximumCapacity) {
         boolean _oldVal_ = this.maximumCapacity;
         this.maximumCapacity = val;
         this.onChange_maximumCapacity_xjal(_oldVal_);
         this.onChange();
      }
   }

   protected void onChange_maximumCapacity() {
      this.onChange_maximumCapacity_xjal(this.maximumCapacity);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_maximumCapacity_xjal(boolean _oldVal_) {
   }

   @MireMexInternalCodegenAPI
   public int _capacity_DefaultValue_xjal() {
      return 100;
   }

   public void set_capacity(int val) {
      if(val != this.capacity) {
         int _oldVal_ = this.capacity;
         this.capacity = val;
         this.onChange_capacity_xjal(_oldVal_);
         this.onChange();
      }
   }

   protected void onChange_capacity() {
      this.onChange_capacity_xjal(this.capacity);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_capacity_xjal(int _oldVal_) {
   }

   /**
    * Hooks left empty here. onEnter runs after the agent is registered; onExit and onCancel run
    * after its command is removed but before the remaining targets are re-placed; onAtExit runs
    * when the queue reports an agent at its exit.
    */
   public void onEnter(T ped) {
   }

   public void onExit(T ped) {
   }

   public void onAtExit(T ped) {
   }

   public void onCancel(T ped) {
   }

   /**
    * Resets this block's five parameters by direct assignment, after the superclass resets its
    * own, so no change hooks run.
    */
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      this.queuePath = this._queuePath_DefaultValue_xjal();
      this.exceededQueuePolicy = this._exceededQueuePolicy_DefaultValue_xjal();
      this.targetReachTolerance = this._targetReachTolerance_DefaultValue_xjal();
      this.maximumCapacity = this._maximumCapacity_DefaultValue_xjal();
      this.capacity = this._capacity_DefaultValue_xjal();
   }

   /**
    * Switches on the name's hash and confirms with equals, so a colliding name falls through to
    * super. With forceValue the setter runs and fires change hooks; otherwise the field is
    * assigned silently. Numbers are narrowed with intValue or doubleValue, so 7.9 for capacity
    * stores 7, and a null value for a primitive parameter throws NullPointerException on unboxing.
    * Returns true once the name has matched here.
    */
   public boolean setParameter(String parameterName, Object value, boolean forceValue) {
      String name = parameterName;
      switch(parameterName.hashCode()) {
      case -1739587370:
         if(name.equals("queuePath")) {
            if(forceValue) {
               this.set_queuePath((PedQueuePath)value);
            } else {
               this.queuePath = (PedQueuePath)value;
            }

            return true;
         }
         break;
      case -123662598:
         if(name.equals("maximumCapacity")) {
            if(forceValue) {
               this.set_maximumCapacity(((Boolean)value).booleanValue());
            } else {
               this.maximumCapacity = ((Boolean)value).booleanValue();
            }

            return true;
         }
         break;
      case -67824454:
         if(name.equals("capacity")) {
            if(forceValue) {
               this.set_capacity(((Number)value).intValue());
            } else {
               this.capacity = ((Number)value).intValue();
            }

            return true;
         }
         break;
      case 1788890192:
         if(name.equals("exceededQueuePolicy")) {
            if(forceValue) {
               this.set_exceededQueuePolicy((PedConstants.ExceededQueueLinePolicy)value);
            } else {
               this.exceededQueuePolicy = (PedConstants.ExceededQueueLinePolicy)value;
            }

            return true;
         }
         break;
      case 2055492555:
         if(name.equals("targetReachTolerance")) {
            if(forceValue) {
               this.set_targetReachTolerance(((Number)value).doubleValue());
            } else {
               this.targetReachTolerance = ((Number)value).doubleValue();
            }

            return true;
         }
      }

      return super.setParameter(parameterName, value, forceValue);
   }

   /**
    * The method's own type parameter T shadows the class's. Primitive fields come back boxed and
    * the cast to T is unchecked, so a mismatched caller type fails only where the result is used.
    */
   public <T> T getParameter(String parameterName) {
      String name = parameterName;
      switch(parameterName.hashCode()) {
      case -1739587370:
         if(name.equals("queuePath")) {
            return (T)this.queuePath;
         }
         break;
      case -123662598:
         if(name.equals("maximumCapacity")) {
            return (T)Boolean.valueOf(this.maximumCapacity);
         }
         break;
      case -67824454:
         if(name.equals("capacity")) {
            return (T)Integer.valueOf(this.capacity);
         }
         break;
      case 1788890192:
         if(name.equals("exceededQueuePolicy")) {
            return (T)this.exceededQueuePolicy;
         }
         break;
      case 2055492555:
         if(name.equals("targetReachTolerance")) {
            return (T)Double.valueOf(this.targetReachTolerance);
         }
      }

      return (T)super.getParameter(parameterName);
   }

   /**
    * Builds the list once, from the superclass names plus this block's five, and caches it
    * statically. Later calls return that same array rather than a copy.
    */
   public String[] getParameterNames() {
      String[] result = parameterNamesCache;
      if(result == null) {
         ArrayList names = new ArrayList(Arrays.asList(super.getParameterNames()));
         names.add("queuePath");
         names.add("exceededQueuePolicy");
         names.add("targetReachTolerance");
         names.add("maximumCapacity");
         names.add("capacity");
         parameterNamesCache = result = (String[])names.toArray(new String[names.size()]);
      }

      return result;
   }

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      if(elementDescriptors == null) {
         Map m = super.getElementDesciptors();
         elementDescriptors = this.createElementDescriptors(m, PedQueuePathSFM_xjal.class);
      }

      return elementDescriptors;
   }

   /**
    * Matches by identity against the four embedded blocks; anything else is deferred to the
    * superclass.
    */
   public String getNameOf(Agent agent) {
      return agent == this.queue?"queue":(agent == this.cancelBlock?"cancelBlock":(agent == this.enterBlock?"enterBlock":(agent == this.exitBlock?"exitBlock":super.getNameOf(agent))));
   }

   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   public String getNameOf(AgentList<?> agentList) {
      return super.getNameOf(agentList);
   }

   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
      return super.getAnimationSettingsOf(agentList);
   }

   /**
    * The queue never logs to the database, and it forwards its at-exit callback to notifyAtExit,
    * which runs the onAtExit hook.
    */
   protected Queue<T> instantiate_queue_xjal() {
      Queue result = new Queue(this.getEngine(), this, (AgentList)null) {
         @MireMexInternalCodegenAPI
         private static final long serialVersionUID = -6331346491710218769L;

         @MireMexInternalCodegenAPI
         public final boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public final void onAtExit(Agent agent) {
            PedQueuePathSFM_xjal.this.notifyAtExit((T)agent);
         }
      };
      return result;
   }

   private void initQueue(Queue<T> queue) {
      configureQueue(queue);
   }

   @MireMexInternalCodegenAPI
   private void finishQueue(Queue<T> queue) {
      createQueue(queue);
   }

   /**
    * Starts from the Queue's own default values but forces maximumCapacity to true and
    * restoreEntityLocationOnExit to false; capacity is the Queue's own default.
    */
   private static void configureQueue(Queue queue) {
      queue.capacity = queue._capacity_DefaultValue_xjal();
      queue.maximumCapacity = true;
      queue.entityLocation = queue._entityLocation_DefaultValue_xjal();
      queue.queuing = queue._queuing_DefaultValue_xjal();
      queue.enableTimeout = queue._enableTimeout_DefaultValue_xjal();
      queue.enablePreemption = queue._enablePreemption_DefaultValue_xjal();
      queue.restoreEntityLocationOnExit = false;
      queue.forceStatisticsCollection = queue._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private static void createQueue(Queue queue) {
      queue.create();
   }

   /**
    * The cancel block is reached only through take calls from cancel. Its onEnter runs
    * notifyCancel, so the agent's command is dropped and the remaining targets close up.
    */
   protected Enter<T> instantiate_cancelBlock_xjal() {
      Enter result = new Enter(this.getEngine(), this, (AgentList)null) {
         @MireMexInternalCodegenAPI
         private static final long serialVersionUID = -6331346491710222914L;

         @MireMexInternalCodegenAPI
         public final boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public final void onEnter(Agent agent) {
            PedQueuePathSFM_xjal.this.notifyCancel((T)agent);
         }
      };
      return result;
   }

   private void initCancelBlock(Enter<T> cancelBlock) {
      configureEnter(cancelBlock);
   }

   @MireMexInternalCodegenAPI
   private void finishCancelBlock(Enter<T> cancelBlock) {
      createEnter(cancelBlock);
   }

   /**
    * Copies the Enter block's own defaults for location, population and push protocol.
    */
   private static void configureEnter(Enter enter) {
      enter.locationType = enter._locationType_DefaultValue_xjal();
      enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
      enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
      enter.pushProtocol = enter._pushProtocol_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private static void createEnter(Enter enter) {
      enter.create();
   }

   /**
    * Agents arriving at the in port reach this transfer first. Its onEnter registers them through
    * notifyEnter before they move on into queue.
    */
   protected PlainTransfer<T> instantiate_enterBlock_xjal() {
      PlainTransfer result = new PlainTransfer(this.getEngine(), this, (AgentList)null) {
         @MireMexInternalCodegenAPI
         private static final long serialVersionUID = -6331346491656679958L;

         @MireMexInternalCodegenAPI
         public final boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public final void onEnter(Agent agent) {
            PedQueuePathSFM_xjal.this.notifyEnter((T)agent);
         }
      };
      return result;
   }

   private void initEnterBlock(PlainTransfer<T> enterBlock) {
   }

   @MireMexInternalCodegenAPI
   private void finishEnterBlock(PlainTransfer<T> enterBlock) {
      createEnterTransfer(enterBlock);
   }

   private static void emptyStaticHook() {
   }

   @MireMexInternalCodegenAPI
   private static void createEnterTransfer(PlainTransfer enterTransfer) {
      enterTransfer.create();
   }

   /**
    * Receives agents from queue.out. Its onEnter runs notifyExit, which drops the agent's command
    * and re-places the targets of the agents still queued.
    */
   protected PlainTransfer<T> instantiate_exitBlock_xjal() {
      PlainTransfer result = new PlainTransfer(this.getEngine(), this, (AgentList)null) {
         @MireMexInternalCodegenAPI
         private static final long serialVersionUID = -6331346491656496897L;

         @MireMexInternalCodegenAPI
         public final boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public final void onEnter(Agent agent) {
            PedQueuePathSFM_xjal.this.notifyExit((T)agent);
         }
      };
      return result;
   }

   private void initExitBlock(PlainTransfer<T> exitBlock) {
   }

   @MireMexInternalCodegenAPI
   private void finishExitBlock(PlainTransfer<T> exitBlock) {
      createExitTransfer(exitBlock);
   }

   private static void resetStaticState() {
   }

   @MireMexInternalCodegenAPI
   private static void createExitTransfer(PlainTransfer exitTransfer) {
      exitTransfer.create();
   }

   private void notifyAtExit(T agent) {
      this.onAtExit(agent);
   }

   /**
    * The command is removed and obstacle avoidance is switched off before the hook runs, so
    * onCancel sees the agent already detached; the targets are re-placed last.
    */
   private void notifyCancel(T agent) {
      this.unregisterAgent(agent);
      this.onCancel(agent);
      this.recomputeOffsets();
   }

   /**
    * Registration comes before the hook, so onEnter already sees the agent through contains and
    * getPeds_2.
    */
   private void notifyEnter(T agent) {
      this.registerAgent(agent);
      this.onEnter(agent);
   }

   private void notifyExit(T agent) {
      this.unregisterAgent(agent);
      this.onExit(agent);
      this.recomputeOffsets();
   }

   /**
    * Computes the newcomer's offset from the last queued agent's entry as queueLength + d + max(d,
    * space) + radius, where d is that entry's getDistance. With queueLength 1.0, d 0.3, space 0.25
    * and radius 0.25, the target goes at 1.0 + 0.3 + 0.3 + 0.25 = 1.85, which becomes the new
    * queueLength. With an empty queue the target sits at offset 0 and queueLength is left
    * unchanged. The last agent in queue must have an entry in queueEntries.
    */
   private void registerAgent(T agent) {
      PedExtension ped = PedExtensionUtils.getExtension(agent);
      double pedRadius = ped.getRadius(LengthUnits.METER);
      double space = this.spaceForOnePed(agent);
      double newLength = 0.0D;
      // A fresh point location on the path's ground. placeTarget then moves its point and the
      // target's point together.
      GroundPointLocation groundPointLocation = new GroundPointLocation(this.queuePath.getGround(), new PedPoint2D());
      PedTarget target = new PedTarget(groundPointLocation, new PedPoint2D(), this.targetReachTolerance);
      // the newcomer's target goes behind the last ped already in the queue
      if(this.queue.size() > 0) {
         T last = this.queue.getLast();
         QueueSfmCommand lastCommand = this.queueEntries.get(last);
         newLength = this.queueLength + lastCommand.getDistance() + Math.max(lastCommand.getDistance(), space) + pedRadius;
         this.queueLength = newLength;
      }

      this.placeTarget(target, newLength);
      // Obstacle avoidance is switched on only while the target lies within the path's length;
      // beyond that the flag is left as it was.
      if(newLength < this.queuePath.getTotalLength(true)) {
         agent.ext(PedExtension.class).setObstacleAvoidance(true);
      }

      // The same command object is kept in queueEntries and handed to the ped's path follower, so
      // unregisterAgent can remove that same object later.
      QueueSfmCommand queueSfmCommand = new QueueSfmCommand(pedRadius, space, target);
      this.queueEntries.put(agent, queueSfmCommand);
      ped.getPathFollower().add(queueSfmCommand);
   }

   /**
    * Removes the entry, removes its command from the agent's command list, and always turns
    * obstacle avoidance off. For an agent that was never registered, remove returns null and that
    * null is passed on.
    */
   private void unregisterAgent(T agent) {
      QueueSfmCommand queueSfmCommand = this.queueEntries.remove(agent);
      PedExtensionUtils.getCommands(agent).remove(queueSfmCommand);
      agent.ext(PedExtension.class).setObstacleAvoidance(false);
   }

   // re-places every queued ped's target along the path in queue order
   private void recomputeOffsets() {
      // Starting from zero, the first queued agent sits at offset 0, and each later one adds the
      // previous agent's distance, the larger of the two getSpeed values, and its own distance.
      // For example, distances 0.3 and 0.3 with speeds 1.0 and 1.2 put the second target at 0.3 +
      // 1.2 + 0.3 = 1.8. An empty queue leaves queueLength at 0.
      this.queueLength = 0.0D;
      QueueSfmCommand prevCommand = null;
      Iterator iterator = this.queue.iterator();

      while(iterator.hasNext()) {
         Agent agent = (Agent)iterator.next();
         // Relies on every agent still in queue having an entry here.
         QueueSfmCommand curCommand = this.queueEntries.get(agent);
         if(prevCommand != null) {
            this.queueLength += prevCommand.getDistance();
            this.queueLength += Math.max(prevCommand.getSpeed(), curCommand.getSpeed());
            this.queueLength += curCommand.getDistance();
         }

         this.placeTarget(curCommand.currentPoint(), this.queueLength);
         // As in registerAgent, avoidance is only ever switched on here, never off.
         if(this.queueLength < this.queuePath.getTotalLength(true)) {
            agent.ext(PedExtension.class).setObstacleAvoidance(true);
         }

         prevCommand = curCommand;
      }

   }

   /**
    * Sets both the feature's point and the target's own point to the path point at offset, so the
    * two always match.
    */
   private void placeTarget(PedTarget<GroundPointLocation> target, double offset) {
      PedPoint2D pt = this.queuePath.getPointAtOffset(offset);
      target.getFeature().getPoint().set(pt);
      target.getPoint().set(pt);
   }

   /**
    * One unit past the last target's offset along the path.
    */
   final PedPoint2D getQueueEnd() {
      return this.queuePath.getPointAtOffset(this.queueLength + 1.0D);
   }

   final PedPoint2D getQueueStart() {
      return this.queuePath.getPointAtOffset(0.0D);
   }

   /**
    * A ped in a solid-cancelling group cancels the whole group, whether or not this ped is held
    * here. Otherwise the ped is cancelled only if it is registered, and a non-solid group loses
    * just this member. The agent goes to cancelBlock, and so through notifyCancel and out on ccl,
    * only when queue.remove returned it.
    */
   public void cancel(T ped) {
      PedGroup group = PedExtensionUtils.getGroup(ped);
      if(group != null && group.isSolidCancelling()) {
         this.cancel(group);
      } else if(this.contains(ped)) {
         if(group != null && !group.isSolidCancelling()) {
            group.remove(ped);
         }

         if(this.queue.remove(ped) != null) {
            this.cancelBlock.take(ped);
         }

      }
   }

   public void cancelAll() {
      // Copies the keys because each cancel can drop entries from queueEntries during the loop.
      // Agents already cancelled along with a solid group fail the contains check and are skipped.
      ArrayList agents = new ArrayList(this.queueEntries.keySet());
      Iterator iterator = agents.iterator();

      while(iterator.hasNext()) {
         Agent agent = (Agent)iterator.next();
         this.cancel((T)agent);
      }

   }

   public void cancel(PedGroup group) {
      // Copies the group's peds so the loop does not depend on the group's own list. Members that
      // are not registered here or not in queue are skipped, and group membership is left
      // unchanged.
      List<Agent> groupPeds = new ArrayList<>(group.getPeds());

      for(Agent ped : groupPeds) {
         if(this.contains(ped) && this.queue.remove(ped) != null) {
            this.cancelBlock.take((T)ped);
         }
      }

   }

   public boolean contains(Agent ped) {
      return this.queueEntries.containsKey(ped);
   }

   /**
    * Returns the live read-only view, which is null until doCreate, setupPlainVariables_xjal or
    * readCustomData has built it.
    */
   public Set<T> getPeds_2() {
      return this.pedsView;
   }

   /**
    * Rebuilds the transient view after deserialization; the stream itself is not read.
    */
   public void readCustomData(ObjectInputStream ois) {
      this.pedsView = Collections.unmodifiableSet(this.queueEntries.keySet());
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
   }

   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   @MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int groupId) {
      // Group 0 is this block's presentation content: the parent's ids followed by the three label
      // ids 2, 3 and 4.
      switch(groupId) {
      case 0:
         return _presentation_content;
      default:
         return super.getShapeGroupContent(groupId);
      }
   }

   @MireMexInternalCodegenAPI
   private void createLabels() {
      // Three hidden labels placed above the parameter, variable and function columns, at x 70,
      // 370 and 670.
      this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
      this.ParametersLabel.setVisible(false);
      this.VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
      this.VariablesLabel.setVisible(false);
      this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
      this.FunctionsLabel.setVisible(false);
   }

   @MireMexInternalCodegenAPI
   private static void clearStaticState() {
   }

   @MireMexInternalCodegenAPI
   public Object getPersistentShape(int id) {
      // These ids match the _ParametersLabel, _VariablesLabel and _FunctionsLabel constants.
      switch(id) {
      case 2:
         return this.ParametersLabel;
      case 3:
         return this.VariablesLabel;
      case 4:
         return this.FunctionsLabel;
      default:
         return super.getPersistentShape(id);
      }
   }

   @MireMexInternalCodegenAPI
   public String getNameOfShape_xjal(Object s) {
      // Null yields null, and so does any exception thrown while comparing against the labels;
      // unmatched shapes go to the superclass.
      if(s == null) {
         return null;
      } else {
         try {
            String e = this.checkNameOfShape_xjal(s, this.ParametersLabel, "ParametersLabel");
            if(e != null) {
               return e;
            }

            e = this.checkNameOfShape_xjal(s, this.VariablesLabel, "VariablesLabel");
            if(e != null) {
               return e;
            }

            e = this.checkNameOfShape_xjal(s, this.FunctionsLabel, "FunctionsLabel");
            if(e != null) {
               return e;
            }
         } catch (Exception ex) {
            return null;
         }

         return super.getNameOfShape_xjal(s);
      }
   }

   @MireMexInternalCodegenAPI
   private void drawParameters(Panel panel, Graphics2D gx, boolean hiddenDummy) {
      // Each entry is drawn only when not hidden, and these positions must match the hit areas in
      // inspectParameters. Method-backed entries such as spaceForOnePed and the hooks pass no
      // value.
      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 100, 10, 0, "queuePath", this.queuePath, 0);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 150, 10, 0, "spaceForOnePed", null, 4096);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 130, 10, 0, "exceededQueuePolicy", this.exceededQueuePolicy, 0);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 180, 10, 0, "targetReachTolerance", this.targetReachTolerance, 0);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 210, 10, 0, "maximumCapacity", this.maximumCapacity, 0);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 230, 10, 0, "capacity", this.capacity, 0);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 260, 10, 0, "onEnter", null, 4096);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 280, 10, 0, "onExit", null, 4096);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 300, 10, 0, "onAtExit", null, 4096);
      }

      if(!hiddenDummy) {
         this.drawParameter(panel, gx, 100, 320, 10, 0, "onCancel", null, 4096);
      }

   }

   @MireMexInternalCodegenAPI
   private void drawVariables(Panel panel, Graphics2D gx, boolean hiddenDummy) {
      if(!hiddenDummy) {
         this.drawPlainVariable(panel, gx, 400, 100, 10, 0, "EXTEND_QUEUE_TO_THE_FREE_SPACE", EXTEND_QUEUE_TO_THE_FREE_SPACE, true);
      }

      if(!hiddenDummy) {
         this.drawPlainVariable(panel, gx, 400, 120, 10, 0, "CROWD_ROUND_AT_THE_QUEUE_END", CROWD_ROUND_AT_THE_QUEUE_END, true);
      }

   }

   @MireMexInternalCodegenAPI
   private void drawFunctions(Panel panel, Graphics2D gx, boolean hiddenDummy) {
      if(!hiddenDummy) {
         // The two cancel entries, at y 100 and 120, stand for the two cancel overloads.
         this.drawFunction(panel, gx, 700, 100, 10, 0, "cancel");
      }

      if(!hiddenDummy) {
         this.drawFunction(panel, gx, 700, 140, 10, 0, "cancelAll");
      }

      if(!hiddenDummy) {
         this.drawFunction(panel, gx, 700, 120, 10, 0, "cancel");
      }

      if(!hiddenDummy) {
         this.drawFunction(panel, gx, 700, 170, 10, 0, "contains");
      }

      if(!hiddenDummy) {
         this.drawFunction(panel, gx, 700, 190, 10, 0, "getPeds");
      }

      if(!hiddenDummy) {
         this.drawFunction(panel, gx, -500, 320, 10, 0, "readCustomData");
      }

   }

   @MireMexInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D gx, boolean hiddenDummy, boolean collapsedDummy) {
      // The superclass is always drawn with collapsed set to true, whatever this call received.
      super.drawModelElements(panel, gx, hiddenDummy, true);
      this.drawParameters(panel, gx, hiddenDummy);
      this.drawVariables(panel, gx, hiddenDummy);
      this.drawFunctions(panel, gx, hiddenDummy);
   }

   @MireMexInternalCodegenAPI
   private boolean inspectParameters(Panel panel, double cx, double cy, boolean hiddenDummy) {
      // Checks the five value parameters from top to bottom at the coordinates drawParameters
      // uses, and opens an inspector on the first hit.
      if(!hiddenDummy && this.modelElementContains(cx, cy, 100.0D, 100.0D)) {
         panel.addInspect(100.0D, 100.0D, this, "queuePath");
         return true;
      } else if(!hiddenDummy && this.modelElementContains(cx, cy, 100.0D, 130.0D)) {
         panel.addInspect(100.0D, 130.0D, this, "exceededQueuePolicy");
         return true;
      } else if(!hiddenDummy && this.modelElementContains(cx, cy, 100.0D, 180.0D)) {
         panel.addInspect(100.0D, 180.0D, this, "targetReachTolerance");
         return true;
      } else if(!hiddenDummy && this.modelElementContains(cx, cy, 100.0D, 210.0D)) {
         panel.addInspect(100.0D, 210.0D, this, "maximumCapacity");
         return true;
      } else if(!hiddenDummy && this.modelElementContains(cx, cy, 100.0D, 230.0D)) {
         panel.addInspect(100.0D, 230.0D, this, "capacity");
         return true;
      } else {
         return false;
      }
   }

   @MireMexInternalCodegenAPI
   private boolean inspectVariables(Panel panel, double cx, double cy, boolean hiddenDummy) {
      // Hit areas match the two constants drawn by drawVariables.
      if(!hiddenDummy && this.modelElementContains(cx, cy, 400.0D, 100.0D)) {
         panel.addInspect(400.0D, 100.0D, this, "EXTEND_QUEUE_TO_THE_FREE_SPACE");
         return true;
      } else if(!hiddenDummy && this.modelElementContains(cx, cy, 400.0D, 120.0D)) {
         panel.addInspect(400.0D, 120.0D, this, "CROWD_ROUND_AT_THE_QUEUE_END");
         return true;
      } else {
         return false;
      }
   }

   @MireMexInternalCodegenAPI
   public boolean onClickModelAt(Panel panel, double cx, double cy, int clickNumber, boolean hiddenDummy, boolean collapsedDummy) {
      // Parameters take priority over variables, and the superclass handles the click only if
      // neither matched.
      return this.inspectParameters(panel, cx, cy, hiddenDummy)?true:(this.inspectVariables(panel, cx, cy, hiddenDummy)?true:super.onClickModelAt(panel, cx, cy, clickNumber, hiddenDummy, true));
   }

   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      return port == this.in?"in":(port == this.out?"out":(port == this.ccl?"ccl":super.getNameOf(port)));
   }

   public PedQueuePathSFM_xjal(Engine engine, Agent owner, AgentList<? extends PedQueuePathSFM_xjal> arg) {
      // Creates the labels, ports and four blocks but wires nothing; doCreate connects them.
      super(engine, owner, arg);
      this.createLabels();
      this.in = new Port(this);
      this.out = new Port(this);
      this.ccl = new Port(this);
      this.instantiateBlocks();
   }

   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
   }

   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      this.instantiateBlocks();
   }

   @MireMexInternalCodegenAPI
   private void instantiateBlocks() {
      // Each block is an anonymous subclass whose callbacks reach this instance. doCreate and
      // doStart dereference all four, so this must run before them.
      this.queue = this.instantiate_queue_xjal();
      this.cancelBlock = this.instantiate_cancelBlock_xjal();
      this.enterBlock = this.instantiate_enterBlock_xjal();
      this.exitBlock = this.instantiate_exitBlock_xjal();
   }

   @MireMexInternalCodegenAPI
   private static void initStaticState() {
   }

   public PedQueuePathSFM_xjal() {
      // Does not instantiate the blocks, so instantiateBaseStructure_xjal must run before
      // doCreate.
      this.createLabels();
      this.in = new Port(this);
      this.out = new Port(this);
      this.ccl = new Port(this);
   }

   public PedQueuePathSFM_xjal(PedQueuePath queuePath, PedConstants.ExceededQueueLinePolicy exceededQueuePolicy, double targetReachTolerance, boolean maximumCapacity, int capacity) {
      this.createLabels();
      this.in = new Port(this);
      this.out = new Port(this);
      this.ccl = new Port(this);
      // Marks the parameters as set and assigns them directly, so no change hooks fire; the blocks
      // are not instantiated here either.
      this.markParametersAreSet();
      this.queuePath = queuePath;
      this.exceededQueuePolicy = exceededQueuePolicy;
      this.targetReachTolerance = targetReachTolerance;
      this.maximumCapacity = maximumCapacity;
      this.capacity = capacity;
   }

   @MireMexInternalCodegenAPI
   private static void releaseStaticState() {
   }

   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      // Builds the view before any block can register agents. The queue and cancel block are
      // configured and then created, while the enter and exit transfers keep their own defaults.
      // cancelBlock gets no input connection because cancel feeds it with take.
      this.refreshPedsView();
      this.icon.initialize_xjal(true, true, new Object[0]);
      this.initQueue(this.queue);
      this.finishQueue(this.queue);
      this.initCancelBlock(this.cancelBlock);
      this.finishCancelBlock(this.cancelBlock);
      this.finishEnterBlock(this.enterBlock);
      this.finishExitBlock(this.exitBlock);
      this.in.map((Port)this.enterBlock.in);
      this.out.map((Port)this.exitBlock.out);
      this.ccl.map((Port)this.cancelBlock.out);
      this.enterBlock.out.connect((Port)this.queue.in);
      this.queue.out.connect((Port)this.exitBlock.in);
      this.setupInitialConditions_xjal(PedQueuePathSFM_xjal.class);
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension ext) {
      // Sets a speed of 10 MPS only on extensions that are both spatial-metric and space-typed;
      // all others are left alone.
      if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
         ((ExtAgentWithSpatialMetrics)ext).setSpeed(10.0D, MPS);
      }

   }

   @MireMexInternalCodegenAPI
   public void doStart() {
      // The superclass starts first, then the four blocks in the order they were created.
      super.doStart();
      this.queue.start();
      this.cancelBlock.start();
      this.enterBlock.start();
      this.exitBlock.start();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      super.setupPlainVariables_xjal();
      // Rebuilds the view after the plain variables are set up, so getPeds_2 reflects the current
      // map.
      this.refreshPedsView();
   }

   @MireMexInternalCodegenAPI
   private void refreshPedsView() {
      this.pedsView = Collections.unmodifiableSet(this.queueEntries.keySet());
   }

   public PedQueue_xjal get_PedQueue_xjal() {
      Agent owner = this.getOwner();
      // Null when the owner is not a PedQueue_xjal. The getters below go through it and return
      // null when any step is missing.
      return owner instanceof PedQueue_xjal?(PedQueue_xjal)owner:null;
   }

   public PedService_queue_xjal get_PedService_queue_xjal() {
      PedQueue_xjal myPedEntity = this.get_PedQueue_xjal();
      if(myPedEntity != null) {
         PedService_queue_xjal parentPedEntity = myPedEntity.get_PedService_queue_xjal();
         if(parentPedEntity != null) {
            return parentPedEntity;
         }
      }

      return null;
   }

   public PedServices_xjal get_PedServices_xjal() {
      PedQueue_xjal myPedEntity = this.get_PedQueue_xjal();
      if(myPedEntity != null) {
         PedServices_xjal parentPedEntity = myPedEntity.get_PedServices_xjal();
         if(parentPedEntity != null) {
            return parentPedEntity;
         }
      }

      return null;
   }

   public PedGround_xjal get_PedGround_xjal() {
      PedQueue_xjal myPedEntity = this.get_PedQueue_xjal();
      if(myPedEntity != null) {
         PedGround_xjal parentPedEntity = myPedEntity.get_PedGround_xjal();
         if(parentPedEntity != null) {
            return parentPedEntity;
         }
      }

      return null;
   }

   public PedSettings get_PedSettings() {
      PedQueue_xjal myPedEntity = this.get_PedQueue_xjal();
      if(myPedEntity != null) {
         PedSettings parentPedEntity = myPedEntity.get_PedSettings();
         if(parentPedEntity != null) {
            return parentPedEntity;
         }
      }

      return null;
   }

   public List<Object> getEmbeddedObjects() {
      // Appends the four blocks to the superclass list, or to a new list when the superclass
      // returns null.
      List list = super.getEmbeddedObjects();
      if(list == null) {
         list = new LinkedList();
      }

      list.add(this.queue);
      list.add(this.cancelBlock);
      list.add(this.enterBlock);
      list.add(this.exitBlock);
      return list;
   }

   public AgentList<? extends PedQueuePathSFM_xjal> getPopulation() {
      return (AgentList<? extends PedQueuePathSFM_xjal>)super.getPopulation();
   }

   public List<? extends PedQueuePathSFM_xjal> agentsInRange(double distance) {
      return (List<? extends PedQueuePathSFM_xjal>)super.agentsInRange(distance);
   }

   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(LoggingType loggingType) {
      return false;
   }

   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // Ports are torn down before the blocks, and the superclass last.
      this.in.onDestroy();
      this.out.onDestroy();
      this.ccl.onDestroy();
      this.queue.onDestroy();
      this.cancelBlock.onDestroy();
      this.enterBlock.onDestroy();
      this.exitBlock.onDestroy();
      super.onDestroy();
   }

   static {
      // The variable and function labels share the parameter font, and the presentation content
      // appends label ids 2, 3 and 4 to the parent's.
      _VariablesLabel_Font = _ParametersLabel_Font;
      _FunctionsLabel_Font = _ParametersLabel_Font;
      _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{2, 3, 4});
   }
}
