/*
 * Gives an agent a pedestrian model: the model keeps its position, velocity and speed in meters
 * and seconds, and the engine's agent keeps a pixel position. While settings are present and the
 * pedestrian is not blocked, the model drives the agent. In that mode updatePosition moves the
 * drawn position forward by the elapsed part of the current step and writes it to the agent, and
 * the engine's movement commands throw UnsupportedOperationException. When blocked, or before
 * settings are assigned, every such call goes to the superclass and the resulting pixel position
 * is copied back into the meter position. Package code assigns the settings, ground, dynamics,
 * group and area descriptor. Comfortable speed and color are taken from the group when the
 * pedestrian belongs to one.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityContinuousDelegate;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path2D;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.io.Serializable;

public final class PedExtension extends ExtEntityContinuousDelegate<ExtEntity> implements IPedestrian, Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * These transient references are skipped by default Java serialization; the annotation marks
    * each one for the engine's own serialization handling.
    */
   @MireMexCustomSerialization
   private transient PedSettings settings;
   @MireMexCustomSerialization
   private transient PedGround_xjal ground;
   @MireMexCustomSerialization
   private transient GridCell dynamics;
   @MireMexCustomSerialization
   private transient PedGroup group;
   @MireMexCustomSerialization
   private transient PedAreaDescriptor areaDescriptor;
   /**
    * NaN, the value the constructor sets, means no fixed heading; applyHeading then turns the
    * agent to face its current target instead.
    */
   private double heading;
   /**
    * Stored in meters: the getters and setters that take units all convert from or to
    * LengthUnits.METER.
    */
   private double diameter;
   /**
    * Model position in meters; updatePosition converts it to pixels for the agent, or fills it
    * from the agent's pixel position.
    */
   private final Vector3D position;
   /**
    * The pedestrian's own speed in m/s; a group leader reports the group's value instead, through
    * getComfortableSpeed.
    */
   private double comfortableSpeed;
   private double targetDistance;
   /**
    * Measured planar speed: its length is what getSpeed returns in m/s while the model drives the
    * pedestrian.
    */
   private final Vector2D speedometer;
   private final Vector2D accelerationTracker;
   private final CommandList pathFollower;
   /**
    * Added to the meter position after scaling by the elapsed fraction of a pedestrian step, so it
    * holds the displacement over one full step.
    */
   private final Vector3D velocity;
   private boolean groupFormationEnabled;
   private PedParameters parameters;
   private PedMotionState behavior;
   private Position agentPosition;
   /**
    * Starts at -1 so that, unless the first time seen is exactly -1, the first updatePosition call
    * always does its work.
    */
   private double lastUpdateTime;
   /** Whether the pedestrian passes through other pedestrians (no forces from them) */
   private boolean obstacleAvoidance;
   /** Whether the pedestrian passes through walls (no forces from obstacles) */
   private boolean collisionFree;
   /** What the pedestrian does in the flowchart, and in which block */
   private FlowchartActivityType activityType = FlowchartActivityType.NONE;
   private Agent activityBlock;

   /**
    * NaN heading and target distance mean none has been set yet; group formation starts on, and
    * the model state objects are created empty.
    */
   PedExtension(Agent agent) {
      super(agent);
      this.agentPosition = new Position();
      this.lastUpdateTime = -1.0D;
      this.position = new Vector3D();
      this.speedometer = new Vector2D();
      this.accelerationTracker = new Vector2D();
      this.pathFollower = new CommandList();
      this.groupFormationEnabled = true;
      this.heading = Double.NaN;
      this.targetDistance = Double.NaN;
      this.parameters = new PedParameters();
      this.behavior = new PedMotionState();
      this.velocity = new Vector3D();
   }

   public final PedSettings getSettings() {
      return this.settings;
   }

   public final Ground getGround() {
      return this.ground == null ? null : this.ground.ground;
   }

   public final PedGroup getGroup() {
      return this.group;
   }

   @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
   public final double getDiameter() {
      return this.diameter;
   }

   public final double getDiameter(LengthUnits newUnits) {
      return LengthUnits.METER.convertTo(this.getDiameter(), newUnits);
   }

   public final void setDiameter(double newDiameter) {
      this.diameter = newDiameter;
   }

   public final void setDiameter(double newDiameter, LengthUnits newUnits) {
      this.setDiameter(newUnits.convertTo(newDiameter, LengthUnits.METER));
   }

   @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
   public final double getRadius() {
      return this.diameter * 0.5D;
   }

   public final double getRadius(LengthUnits newUnits) {
      return LengthUnits.METER.convertTo(this.getRadius(), newUnits);
   }

   public final void setRadius(double newRadius) {
      this.diameter = newRadius * 2.0D;
   }

   public final void setRadius(double newRadius, LengthUnits newUnits) {
      this.setRadius(newUnits.convertTo(newRadius, LengthUnits.METER));
   }

   @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
   public final double getComfortableSpeed() {
      // Only the group leader reports the group's comfortable speed; other members and pedestrians
      // without a group report their own value.
      return this.group != null && this.group.getLeader() == this.getAgent() ? this.group.comforatableSpeed() : this.comfortableSpeed;
   }

   /**
    * Reads the pedestrian's own value even when it leads a group, where getComfortableSpeed would
    * give the group's.
    */
   final double getOwnComfortableSpeed() {
      return this.comfortableSpeed;
   }

   public final double getComfortableSpeed(SpeedUnits newUnits) {
      return SpeedUnits.MPS.convertTo(this.getComfortableSpeed(), newUnits);
   }

   public final void setComfortableSpeed(double newComfortableSpeed) {
      // The accepted range is 0 to 10 m/s inclusive; NaN needs its own test because every
      // comparison with NaN is false.
      if (Double.isNaN(newComfortableSpeed) || newComfortableSpeed < 0.0D || newComfortableSpeed > 10.0D) {
         this.error(Messages.ParameterError.PARAMETER_SHOULD_BE_IN_RANGE.format("comfortableSpeed", "0 mps", "10 mps"));
      }

      this.setComfortableSpeedValue(newComfortableSpeed);
      // The group recomputes from its members after this one changes, so a leader's reported
      // comfortable speed follows the new value.
      if (this.group != null) {
         this.group.updateComfortableSpeed();
      }

   }

   /**
    * Stores the value with no range check and no group update; setComfortableSpeed adds both.
    */
   final void setComfortableSpeedValue(double newComfortableSpeed) {
      this.comfortableSpeed = newComfortableSpeed;
   }

   public final void setComfortableSpeed(double newComfortableSpeed, SpeedUnits newUnits) {
      this.setComfortableSpeed(newUnits.convertTo(newComfortableSpeed, SpeedUnits.MPS));
   }

   public final double getX() {
      return this.getAgent().getX();
   }

   public final double getY() {
      return this.getAgent().getY();
   }

   public final double getZ() {
      return this.getAgent().getZ();
   }

   final void setTargetDistance(double newTargetDistance) {
      this.targetDistance = newTargetDistance;
   }

   final double getTargetDistance() {
      return this.targetDistance;
   }

   /**
    * Blocking clears the measured speed and the step velocity, so the pedestrian restarts from
    * rest when unblocked; unblocking leaves both vectors unchanged.
    */
   final void setBlocked(boolean isBlocked) {
      this.parameters.setBlocked(isBlocked);
      if (isBlocked) {
         this.getSpeedometer().setXY(0.0D, 0.0D);
         this.getVelocityVector().setAll(0.0D, 0.0D, 0.0D);
      }

   }

   final boolean isBlocked() {
      return this.parameters.isBlocked();
   }

   final void setWaiting(boolean isWaiting) {
      this.parameters.setWaiting(isWaiting);
   }

   final boolean isWaiting() {
      return this.parameters.isWaiting();
   }

   final void setHalted(boolean isHalted) {
      this.parameters.setHalted(isHalted);
   }

   final boolean isHalted() {
      return this.parameters.isHalted();
   }

   /** The speed (m/s) the pedestrian enters with: its speed until its first step measures one */
   final void setInitialSpeed(double speed) {
      // The vector points along x; only its length matters to getSpeed, so for example 1.3 gives a
      // speed of 1.3 m/s.
      this.speedometer.set(speed, 0.0D);
   }

   final void setObstacleAvoidance(boolean on) {
      this.obstacleAvoidance = on;
   }

   final boolean isObstacleAvoidance() {
      return this.obstacleAvoidance;
   }

   final void setCollisionFree(boolean on) {
      this.collisionFree = on;
   }

   final boolean isCollisionFree() {
      return this.collisionFree;
   }

   final void setFlowchartActivityType(FlowchartActivityType type, Agent block) {
      this.activityType = type;
      this.activityBlock = block;
   }

   final void setSettings(PedSettings newSettings) {
      this.settings = newSettings;
   }

   final PedGround_xjal getGroundWrapper() {
      return this.ground;
   }

   final void setGroundWrapper(PedGround_xjal newGround) {
      this.ground = newGround;
   }

   final GridCell getDynamics() {
      return this.dynamics;
   }

   final void setDynamics(GridCell newDynamics) {
      this.dynamics = newDynamics;
   }

   final PedAreaDescriptor getAreaDescriptor() {
      return this.areaDescriptor;
   }

   final void setAreaDescriptor(PedAreaDescriptor newAreaDescriptor) {
      this.areaDescriptor = newAreaDescriptor;
   }

   final void setGroup(PedGroup newGroup) {
      this.group = newGroup;
   }

   public final boolean isGroupFormationEnabled_xjal() {
      return this.groupFormationEnabled;
   }

   public final void setGroupFormationEnabled_xjal(boolean enabled) {
      this.groupFormationEnabled = enabled;
   }

   final PedParameters getParameters() {
      return this.parameters;
   }

   public final double getMass() {
      return this.parameters.getMass();
   }

   public final void setMass(double newMass) {
      this.parameters.setMass(newMass);
   }

   public final double getRelaxationTime() {
      return this.parameters.getRelaxationTime();
   }

   public final void setRelaxationTime(double relaxationTime) {
      this.parameters.setRelaxationTime(relaxationTime);
   }

   final PedMotionState getBehavior() {
      return this.behavior;
   }

   final void setHeading(double newHeading) {
      this.heading = newHeading;
   }

   final double getHeading() {
      return this.heading;
   }

   final Vector3D getVelocityVector() {
      return this.velocity;
   }

   final Vector2D getSpeedometer() {
      return this.speedometer;
   }

   final Vector2D getAccelerationTracker() {
      return this.accelerationTracker;
   }

   final CommandList getPathFollower() {
      return this.pathFollower;
   }

   final PedTarget getPathTarget() {
      // Null when the path follower has no current point; getTargetX and getTargetY then fall back
      // to the pedestrian's own coordinates.
      return this.pathFollower.getCurrentPoint();
   }

   final Vector3D getPositionVector() {
      return this.position;
   }

   final void setPositionVector(double xPos, double yPos) {
      this.position.set(xPos, yPos);
   }

   final void setPositionVector(double xPos, double yPos, double zPos) {
      this.position.setAll(xPos, yPos, zPos);
   }

   final void setPositionVector(PedPoint2D point) {
      this.position.set(point);
   }

   final void setPositionVector(Vector3D vec) {
      this.position.copyFrom(vec);
   }

   final void setPositionZ(double z) {
      this.position.setZ(z);
   }

   /**
    * Uses the scale of the agent's space with the meter as the length unit; pixelsToMeters is the
    * inverse.
    */
   private double metersToPixels(double metersValue) {
      return this.getSpace().getScale().toPixels(metersValue, AgentConstants.METER);
   }

   private double pixelsToMeters(double pixelsValue) {
      return this.getSpace().getScale().toLengthUnits(pixelsValue, AgentConstants.METER);
   }

   /**
    * Does its work at most once per model time value, so repeated calls at one time do not
    * recompute or re-set the agent's position.
    */
   public final void updatePosition() {
      if (this.getAgent().time() != this.lastUpdateTime) {
         this.lastUpdateTime = this.getAgent().time();
         if (!this.isBlocked() && this.settings != null) {
            // interpolate the drawn position within the current simulation step
            double fraction = this.getTimeStepFraction();
            // Example: x = 2.0 m, velocity.x = 0.5 m per step, fraction 0.4 gives 2.2 m, which is
            // then converted to pixels.
            this.agentPosition.x = this.metersToPixels(this.position.x + this.velocity.x * fraction);
            this.agentPosition.y = this.metersToPixels(this.position.y + this.velocity.y * fraction);
            this.agentPosition.z = this.metersToPixels(this.position.z + this.velocity.z * fraction);
            this.applyHeading();
            this.agentPosition.rotation = this.heading;
            this.getAgent().setPosition(this.agentPosition);
         } else {
            // The engine moves the agent; its pixel coordinates are then converted back to meters,
            // so the model resumes from where the engine left the agent.
            super.updatePosition();
            this.agentPosition.x = this.getX();
            this.agentPosition.y = this.getY();
            this.agentPosition.z = this.getZ();
            this.position.x = this.pixelsToMeters(this.agentPosition.x);
            this.position.y = this.pixelsToMeters(this.agentPosition.y);
            this.position.z = this.pixelsToMeters(this.agentPosition.z);
         }

      }
   }

   /**
    * With no fixed heading, the angle is atan2 of the pixel offset to the target: a target 10 px
    * along x and 10 px along y gives pi/4. With no target both offsets are 0 and atan2(0, 0) gives
    * 0.
    */
   private void applyHeading() {
      if (!Double.isNaN(this.heading)) {
         this.getAgent().setRotation(this.heading);
      } else {
         double targetDx = this.getTargetX() - this.getX();
         double targetDy = this.getTargetY() - this.getY();
         this.getAgent().setRotation(Math.atan2(targetDy, targetDx));
      }

   }

   /**
    * The scale conversion applies only while the model drives the pedestrian; otherwise the stored
    * diameter is returned unchanged.
    */
   final double getDiameterInPixels() {
      return !this.isBlocked() && this.settings != null ? this.metersToPixels(this.getDiameter()) : this.getDiameter();
   }

   private double getRadiusInPixels() {
      return !this.isBlocked() && this.settings != null ? this.metersToPixels(this.getRadius()) : this.getRadius();
   }

   // part of the pedestrian time step already elapsed since the last step
   private double getTimeStepFraction() {
      // Example: a 0.1 s step that last ran at 5.00 s, read at 5.03 s, gives 0.3. The fraction is
      // measured in seconds on both sides.
      return (this.settings.time(AgentConstants.SECOND) - this.settings.getLastStepTime()) / this.settings.timeStep(TimeUnits.SECOND);
   }

   public final double getTargetX() {
      if (!this.isBlocked() && this.settings != null) {
         // The path target is stored in meters and converted to pixels, as the agent's own
         // coordinates are.
         return this.pathFollower.getCurrentPoint() == null ? this.getX() : this.metersToPixels(this.pathFollower.getCurrentPoint().getPoint().x);
      } else {
         return super.getTargetX();
      }
   }

   public final double getTargetY() {
      if (!this.isBlocked() && this.settings != null) {
         return this.pathFollower.getCurrentPoint() == null ? this.getY() : this.metersToPixels(this.pathFollower.getCurrentPoint().getPoint().y);
      } else {
         return super.getTargetY();
      }
   }

   public final double getTargetZ() {
      // The model gives no vertical target, so the agent's current z stands as the target z.
      return !this.isBlocked() && this.settings != null ? this.getZ() : super.getTargetZ();
   }

   /**
    * Converts m/s to pixels per model time unit. Example: 1.2 m/s at 10 px per meter, with one
    * second equal to 1/60 of a model time unit, gives 1.2 * 10 / (1/60) = 720.
    */
   public final double getVelocity() {
      if (!this.isBlocked() && this.settings != null) {
         double m2px = this.getSpace().getScale().toPixels(1.0D, LengthUnits.METER);
         double t2mod = this.getSpace().toModelTime(1.0D, TimeUnits.SECOND);
         return this.speedometer.length() * m2px / t2mod;
      } else {
         return super.getVelocity();
      }
   }

   public final void setVelocity(double newSpeed) {
      if (!this.isBlocked() && this.settings != null) {
         // While the model drives the pedestrian, its speed comes only from the simulation and
         // cannot be assigned.
         throw new UnsupportedOperationException();
      } else {
         super.setVelocity(newSpeed);
      }
   }

   public final double getSpeed() {
      return !this.isBlocked() && this.settings != null ? this.speedometer.length() : super.getSpeed();
   }

   public final void setSpeed(double newSpeed) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.setSpeed(newSpeed);
      }
   }

   public final void setSpeed(double speed, SpeedUnits units) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.setSpeed(speed, units);
      }
   }

   public final double getSpeed(SpeedUnits units) {
      return !this.isBlocked() && this.settings != null ? SpeedUnits.MPS.convertTo(this.speedometer.length(), units) : super.getSpeed(units);
   }

   /**
    * Each movement and jump command below follows one rule: it throws while the model drives the
    * pedestrian, and goes to the engine's own movement only when blocked or when no settings are
    * assigned.
    */
   public final void moveTo(double x, double y) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveTo(x, y);
      }
   }

   public final void moveTo(double x, double y, double z) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveTo(x, y, z);
      }
   }

   public final void moveTo(double x, double y, double z, Path3D path) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveTo(x, y, z, path);
      }
   }

   public final void moveTo(double x, double y, Path2D path) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveTo(x, y, path);
      }
   }

   public final void moveTo(Point target) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveTo(target);
      }
   }

   public final void moveTo(Point target, Path3D path) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveTo(target, path);
      }
   }

   public final void moveToNearestAgent(Iterable<? extends Agent> otherAgents) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.moveToNearestAgent(otherAgents);
      }
   }

   public final void jumpTo(double x, double y) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.jumpTo(x, y);
      }
   }

   public final void jumpTo(double x, double y, double z) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.jumpTo(x, y, z);
      }
   }

   public final void jumpTo(Point target) {
      if (!this.isBlocked() && this.settings != null) {
         throw new UnsupportedOperationException();
      } else {
         super.jumpTo(target);
      }
   }

   public final Color getColor() {
      // Group members other than the leader are drawn in the leader's color; the leader and
      // pedestrians without a group use their own color.
      return this.group != null && this.group.getLeader() != this.getAgent() ? this.group.getLeader().getColor() : super.getColor();
   }

   @MireMexInternalAPI
   public final ShapeTopLevelPresentationGroup createDefaultAnimation() {
      // The default animation is a single pedestrian shape built for this agent.
      return new ShapeTopLevelPresentationGroup(this.getAgent(), true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[]{new PedAgentShape(this.getAgent())});
   }

   @MireMexInternalAPI
   public final boolean onClick() {
      // A click selects the pedestrian only when settings exist and allow selection by click;
      // returning true reports the click as handled.
      if (this.getSettings() != null && this.getSettings().allowPedestrianSelectionByClick) {
         this.getSettings().selectPed(this.getAgent());
         return true;
      } else {
         return false;
      }
   }
}
