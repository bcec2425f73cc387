/*
 * Output side of a flowchart block's connection. On first use the port sends itself over the
 * connection; the receiving InPort's connectOutPort is given this port, and connectInPort records
 * the InPort. Entities leave through passEntity, which sets this port as the exit port and hands
 * the agent to the InPort's receiveEntity. takeAgent lets a subclass choose the agent, then counts
 * its passage and informs the block's entity tracker. For instant ports, pendingCount and lastTime
 * track deliveries still open at the current model time. If one is still open at a later time, a
 * model error is raised.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public abstract class OutPort extends DEPort {
   /**
    * When true, deliveries leaving through this port are marked with flag 4 and counted in
    * pendingCount.
    */
   private boolean instant;
   private boolean allowUnconnected = false;
   private boolean active = false;
   @MireMexCustomSerialization
   private transient InPort inPort;
   /**
    * Ensures the port sends itself over the connection at most once.
    */
   private boolean sent = false;
   /**
    * Number of instant deliveries marked at lastTime and not yet released.
    */
   private int pendingCount = 0;
   private double lastTime;
   private static final long serialVersionUID = 1L;

   @MireMexInternalAPI
   public OutPort(FlowchartBlock block, boolean instant) {
      this(block, instant, false);
   }

   @MireMexInternalAPI
   public OutPort(FlowchartBlock block, boolean instant, boolean allowUnconnected) {
      super(block);
      this.instant = instant;
      this.allowUnconnected = allowUnconnected;
   }

   @MireMexInternalAPI
   public boolean hasReadyEntities() {
      return false;
   }

   final void setInstant(boolean instant) {
      this.instant = instant;
   }

   final void setAllowUnconnected(boolean allowUnconnected) {
      this.allowUnconnected = allowUnconnected;
   }

   // On first use, sends this port over the connection so that the connected in port registers itself
   private InPort sendAndGetInPort() {
      if(!this.sent) {
         this.send(this);
         this.sent = true;
      }

      return this.inPort;
   }

   /**
    * Returns the in port or null. A null result with allowUnconnected false also marks this port
    * in error and reports OUT_PORT_NOT_CONNECTED on the block port's agent.
    */
   final InPort requireInPort() {
      InPort port = this.sendAndGetInPort();
      if(port == null && !this.allowUnconnected) {
         this.markError();
         Port blockPort = this.getBlockPort();
         blockPort.getAgent().error(Messages.format(Messages.OUT_PORT_NOT_CONNECTED, blockPort.getFullName()));
      }

      return port;
   }

   /**
    * Accepts the first InPort, or the same one again. A different second InPort marks all three
    * ports in error and reports it, keeping the stored one.
    */
   final void connectInPort(InPort port) {
      if(this.inPort != null && this.inPort != port) {
         this.markError();
         this.inPort.markError();
         port.markError();
         Port blockPort = this.getBlockPort();
         blockPort.getAgent().error(Messages.format(Messages.OUT_PORT_MULTIPLE_CONNECTIONS, this.getBlockPort().getFullName(), this.inPort.getBlockPort().getFullName(), port.getBlockPort().getFullName()));
      } else {
         this.inPort = port;
      }

   }

   final boolean isConnected() {
      return this.sendAndGetInPort() != null;
   }

   /**
    * Subclass hook choosing the leaving agent; a null result means takeAgent registers nothing.
    */
   abstract Agent pickAgent(List<DEPort> ports, boolean flag);

   final Agent takeAgent(List<DEPort> ports, boolean flag) {
      Agent agent = this.pickAgent(ports, flag);
      if(agent != null) {
         this.registerTransmit(agent);
      }

      return agent;
   }

   /**
    * The subclass prepares the departure first, then the agent is counted as passed.
    */
   final void completeTransmit(InPort port, Agent agent) {
      this.prepareTransmit(agent);
      this.registerTransmit(agent);
   }

   private void registerTransmit(Agent agent) {
      FlowchartAgentExtension extension = (FlowchartAgentExtension)agent.ext(ExtensionKeys.FLOWCHART);
      // If this port is the recorded exit port, its pending instant mark is settled before
      // counting.
      if(extension.getExitPort() == this) {
         this.releaseTransmit(extension);
      }

      ++this.passedCount;
      if(this.getAgent() instanceof DEBlock) {
         ((DEBlock)this.getAgent()).getEntityTracker().entityExited(extension);
      }

   }

   abstract void prepareTransmit(Agent agent);

   /**
    * Guards instant transmission: the agent actually produced must be the one expected, otherwise
    * the port is marked and an exception is thrown.
    */
   final void checkEntity(Agent expected, Agent actual) {
      if(actual != expected) {
         this.markError();
         throw new IllegalStateException(String.format("Internal error: instant transmission of entity %s from %s failed: block has no such entity.", new Object[]{expected, this.getFullName()}));
      }
   }

   private void reportError(String message) {
      this.markError();
      this.getAgent().error(message);
   }

   final void transmitEntity(Agent agent) {
      // With no in port, the entity stays put; requireInPort has already reported it unless
      // unconnected ports are allowed.
      if(this.requireInPort() != null) {
         this.passEntity(agent);
      }
   }

   final void passEntity(Agent agent) {
      FlowchartAgentExtension extension = (FlowchartAgentExtension)agent.ext(ExtensionKeys.FLOWCHART);
      // Must precede deliverEntity, whose instant check compares this port with the exit port.
      extension.setExitPort(this);
      this.deliverEntity(extension);
   }

   private void deliverEntity(FlowchartAgentExtension extension) {
      if(this.instant && this == extension.getExitPort()) {
         this.markTransmit(extension);
      }

      InPort port = this.requireInPort();
      extension.targetPort = port;
      // The instant flag passed on is read from the exit port recorded in the extension.
      port.receiveEntity(extension.getAgent(), extension.getExitPort().instant);
   }

   void onEntityEvent(Agent agent, boolean flag) {
   }

   @Override
   public String toString() {
      return super.toString();
   }

   // An instant transmission still pending from an earlier time means the entity got stuck
   private void checkTimeReset() {
      // Example: a mark made at time 10.0 still pending when time 10.5 is seen resets the count to
      // 0 and reports the stuck entity.
      if(this.pendingCount > 0 && this.lastTime != this.getAgent().time()) {
         this.pendingCount = 0;
         this.reportStuck();
      }

   }

   private void markTransmit(FlowchartAgentExtension extension) {
      // Runs before lastTime is overwritten, so stale marks from an earlier time are detected.
      this.checkTimeReset();
      this.lastTime = this.getAgent().time();
      extension.setFlag(4);
      ++this.pendingCount;
   }

   private void releaseTransmit(FlowchartAgentExtension extension) {
      if(this.pendingCount > 0) {
         // A release at a different time from the last mark means the delivery did not complete
         // instantly.
         if(this.lastTime != this.getAgent().time()) {
            this.reportStuck();
         }

         // Only flagged entities decrement the count, and clearing the flag stops a second
         // release.
         if(extension.hasFlag(4)) {
            --this.pendingCount;
            extension.clearFlag(4);
         }
      }

   }

   private void reportStuck() {
      this.markError();
      Port blockPort = this.getBlockPort();
      String message = Messages.format(Messages.INSTANT_TRANSMISSION_FAILED, blockPort.getFullName());
      // Adds a hint specific to ResourceTaskStart blocks.
      if(blockPort.getAgent() instanceof ResourceTaskStart) {
         message = message + String.format("%n%nResource unit can't leave ResourceTaskStart block.%nThis usually happens when there is some Delay, Queue, etc. block with limited capacity", new Object[0]);
      }

      blockPort.getAgent().errorInModel(message);
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Drops the link to the connected in port when the block is destroyed.
      this.inPort = null;
   }

   private static void doNothing() {
   }

   @MireMexInternalAPI
   public void receive(Object o) {
      // Reports INVALID_PORT_CONNECTION when the connection delivers something other than an
      // InPort.
      if(!(o instanceof InPort)) {
         this.reportError(Messages.format(Messages.INVALID_PORT_CONNECTION));
      }

      InPort port = (InPort)o;
      // Hands this port to the InPort so it can register the connection on its side.
      port.connectOutPort(this);
   }
}
