/*
 * Represents a six-link robot arm on a level: it stores the arm's base position, link lengths,
 * colors, maximum reach, obstacle flag and blocked zone, and reports them to the presentation as
 * named properties. Moving, seizing, releasing, end effector and gripper length, failures and
 * statistics are all forwarded to a library descriptor. Each constructor links that descriptor
 * back to this markup before anything reads it. Most geometry setters may only run before
 * initialization. Once initialized, collectChangedProperties turns change flags into name/value
 * pairs and also sends joint poses while the descriptor reports a state other than IDLE.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationTransforms;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IRobotDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
* <p><b> Robot markup </b></p>
* <p>
* A robotic arm with six links placed in the hosting agent. It has a base position (X, Y, Z),
* link lengths and colors, an end effector color, an initial end effector position, a maximum arm reach,
* a gripper and an optional blocked zone defined by its start angle and angle.
* </p><p>
* The robot's behaviour (moving to agents, seizing, releasing, failures and statistics) is delegated
* to the material handling library descriptor.
* </p>
*/
public class Robot<T extends Agent> extends AbstractLevelMarkup implements IRobotDescriptor<T> {
	
	private static final long serialVersionUID = 5859330337523215561L;
	
	/**
	 * Ratio of the 2D base radius to the maximum arm reach
	 */
	private static final double BASE_RADIUS_2D_RATIO = 0.165;
	
	/**
	 * Count of links
	 */
	private static final int JOINT_COUNT = 6;
	
	//
	// Parameters
	//
	
	private double positionX = 0.0;
	private double positionY = 0.0;
	private double positionZ = 0.0;
	
	/**
	 * Initial end effector coordinates are stored here and exposed through getters; their setters
	 * work only before initialization and mark nothing as changed.
	 */
	private double initialEndEffectorX = 0.0;
	private double initialEndEffectorY = -10.0;
	private double initialEndEffectorZ = 20.0;
	
	/**
	 * Default link lengths in meters, one per joint, matching JOINT_COUNT; getters convert each
	 * entry through getValue(this) or to the units asked for.
	 */
	private LengthValue[] linksLength = new LengthValue[] {
			new LengthValue(0.5, LengthUnits.METER),
			new LengthValue(1.5, LengthUnits.METER),
			new LengthValue(0.3, LengthUnits.METER),
			new LengthValue(1.2, LengthUnits.METER),
			new LengthValue(0.2, LengthUnits.METER),
			new LengthValue(0.1, LengthUnits.METER)
	};
	
	/**
	 * Assigned once in each constructor and never replaced, so every delegating method below
	 * reaches the same descriptor.
	 */
	private IRobotDescriptor<T> libraryDescriptor;
	
	/**
	 * The same color is sent for every joint under "joint-color-i".
	 */
	private Color linksColor = UtilitiesColor.ORANGE;
	
	/**
	 * Has no default, so the no-argument constructor leaves it null until setEndEffectorColor is
	 * called; the value is sent to the presentation as stored.
	 */
	private Color endEffectorColor;
	
	/**
	 * Also sizes the base drawing: with the default 2 m, doInitialize gives baseRadius 0.2 and the
	 * 2D base radius is 2 * 0.165 = 0.33.
	 */
	private LengthValue maxArmReach = new LengthValue(2, LengthUnits.METER);
	/**
	 * Only stored and returned here; it can be changed only before initialization.
	 */
	private boolean obstacle = true;
	private boolean blockedZoneEnabled = false;
	/**
	 * Angles are kept in radians; the defaults give a 90° span that starts at 135°.
	 */
	private double blockedZoneStartAngle = Math.toRadians(135d);
	private double blockedZoneAngle = Math.toRadians(90d);
	
	//
	// Internal
	//
	
	private double baseRadius;
	/**
	 * True right after initialization so the first property collection sends joint poses even when
	 * no flag is set; after each collection it holds whether the descriptor was not IDLE.
	 */
	private boolean busy;
	
	/**
	 * Assigned from the gripper length by the constructors and updated by setGripperWidth.
	 */
	private LengthValue gripperWidth;

	//
	// Constructors
	//

	/**
	 * Creates a Robot markup with all its settings
	 */
	@MireMexInternalAPI
	public Robot(Agent owner, ShapeDrawMode drawMode, boolean is2DOnTop, boolean obstacle, IRobotDescriptor<T> library,
			double positionX, double positionY, double positionZ,
			double[] linksLength, Color linksColor, Color endEffectorColor,
			double initialEndEffectorX, double initialEndEffectorY, double initialEndEffectorZ,
			double maxArmReach, boolean blockedZoneEnabled, double blockedZoneStartAngle,
			double blockedZoneAngle) {
		super(owner, drawMode, is2DOnTop);
		
		this.positionX = positionX;
		this.positionY = positionY;
		this.positionZ = positionZ;
		
		// The link count follows the given array, and collectChangedProperties sends that many
		// joints.
		this.linksLength = Arrays.stream(linksLength).mapToObj(len -> new LengthValue(len, LengthUnits.METER))
				.toArray(LengthValue[]::new);
		
		this.linksColor = linksColor;
		
		this.maxArmReach = new LengthValue(maxArmReach, LengthUnits.METER);
		this.obstacle = obstacle;
		this.blockedZoneEnabled = blockedZoneEnabled;
		this.blockedZoneStartAngle = blockedZoneStartAngle;
		this.blockedZoneAngle = blockedZoneAngle;
		
		this.initialEndEffectorX = initialEndEffectorX;
		this.initialEndEffectorY = initialEndEffectorY;
		this.initialEndEffectorZ = initialEndEffectorZ;
		
		this.endEffectorColor = endEffectorColor;
		
		// A null library means the factory supplies the default robot descriptor.
		if (library == null) {
			library = IMaterialLibraryDescriptorFactory.create(IRobotDescriptor.class);
		}
		this.libraryDescriptor = library;
		
		// This link must be in place before the next line, because getGripperLength is answered by
		// the descriptor.
		libraryDescriptor.setMarkup(this);
		
		// The gripper starts as wide as it is long, so a 0.1 m gripper starts 0.1 m wide.
		this.gripperWidth = new LengthValue(getGripperLength(), LengthUnits.METER);
		
	}
	
	/**
	 * Creates a Robot with default settings
	 */
	public Robot() {
		// Field defaults above stay in force; only the descriptor link and the gripper width are
		// set up here.
		this.libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IRobotDescriptor.class);
		libraryDescriptor.setMarkup(this);
		this.gripperWidth = new LengthValue(getGripperLength(), LengthUnits.METER);
	}
	
	@Override
	void doInitialize() {
		super.doInitialize();
		
		// Written as a negated range check so NaN is rejected too, because every comparison with
		// NaN is false; zero is allowed, negative and infinite values are not.
		if (!(blockedZoneAngle >= 0 && blockedZoneAngle < Double.POSITIVE_INFINITY)) {
			error("Blocked zone angle is invalid:" + blockedZoneAngle);
		}
		
		// Any finite start angle passes, including negative angles and angles beyond a full turn.
		if (!Double.isFinite(blockedZoneStartAngle)) {
			error("Blocked zone start angle is invalid:" + blockedZoneStartAngle);
		}
		
		if (!maxArmReach.isValid()) {
			error("Maximum arm reach is invalid:" + maxArmReach);
		}
		
		// Computed once here, which is enough because setMaxArmReach refuses to run after
		// initialization; a reach of 2 gives a radius of 0.2.
		baseRadius = maxArmReach.getValue(this) / 10d;
		
		busy = true;
		
	}
	
	public double getX() {
		return positionX;
	}
	
	public double getY() {
		return positionY;
	}
	
	public double getZ() {
		return positionZ;
	}
	
	public Point getXYZ() {
		return new Point(positionX, positionY, positionZ);
	}
	
	public void setX(double newX) {
		// Position is fixed once initialized; an equal value returns early so no change flag is
		// raised.
		requireNotInitialized();
		if (newX == positionX) {
			return;
		}
		positionX = newX;
		// X and Y share the LOCATION flag, while Z uses VERTICAL_OFFSET and is sent as "3d-z".
		markChanged(PresentationTransforms.LOCATION);
	}
	
	public void setY(double newY) {
		requireNotInitialized();
		if (newY == positionY) {
			return;
		}
		positionY = newY;
		markChanged(PresentationTransforms.LOCATION);
	}
	
	public void setZ(double newZ) {
		requireNotInitialized();
		if (positionZ == newZ) {
			return;
		}
		positionZ = newZ;
		markChanged(PresentationTransforms.VERTICAL_OFFSET);
	}
	
	public void setXYZ(Point point) {
		// Each coordinate marks its own flag, and all three need the markup to be uninitialized.
		setX(point.getX());
		setY(point.getY());
		setZ(point.getZ());
	}
	
	@MireMexInternalLibraryAPI
	public void setGripperWidth(double width) {
		// Unlike most setters this one may run after initialization. The null test covers a call
		// made before a constructor assigns the field. Differences of 1e-4 m or less are ignored,
		// so 0.05 against a stored 0.05005 raises no flag.
		if (gripperWidth == null ||
				Math.abs(gripperWidth.getValue(this, LengthUnits.METER) - width) > 1e-4) {
			this.gripperWidth = new LengthValue(width, LengthUnits.METER);
			markChanged(PresentationTransforms.PROPERTIES);
		}
	}
	
	@Override
	@MireMexInternalAPI
	protected void collectChangedProperties(List<String> aChangedPropertiesNames, List<String> aChangedPropertiesValues) {
		
		// Base properties are collected first, so the empty-list test further down also counts
		// them.
		super.collectChangedProperties(aChangedPropertiesNames, aChangedPropertiesValues);
		
		// location
		if (isChanged(PresentationTransforms.LOCATION)) {
			PresentationTransforms.addLocation(aChangedPropertiesNames, aChangedPropertiesValues, getX(),
					getY());
		}
		
		// vertical offset
		if (isChanged(PresentationTransforms.VERTICAL_OFFSET)) {
			// Sent as an absolute height: a level at Z 3 and a robot Z of 1 give 4.
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues, "3d-z",
					getOutsideLevelZ() + getZ());
		}
		
		// standard properties/custom properties
		if (isChanged(PresentationTransforms.PROPERTIES)) {
			
			// One entry per link, each carrying linksColor.
			for (int i = 0; i < linksLength.length; i++) {
				PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
						"joint-color-" + i, linksColor);
			}
			
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"end-effector-color", endEffectorColor);
			
			// Link lengths are joined with colons, so three lengths a, b and c are sent as
			// "a:b:c".
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"joints-length",
					Arrays.stream(linksLength).map(len -> len.getValue(this))
							.map(value -> Double.toString(value)).collect(Collectors.joining(":")));
			
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"base-radius", baseRadius);
			
			// Scales with reach rather than using baseRadius: a reach of 2 gives 0.33.
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"base-radius-2d", maxArmReach.getValue(this) * BASE_RADIUS_2D_RATIO);
			
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"gripper-length", getGripperLength());
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"gripper-width", gripperWidth.getValue(this));
			
		}
		
		// end effector specific properties
		if (isChanged(PresentationTransforms.SPECIFIC_PROPERTIES)) {
			// True only for the plain gripper; none, vacuum gripper and welding gun all send
			// false.
			PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
					"gripper-visible",
					getEndEffector() == RobotEndEffector.ROBOT_END_EFFECTOR_GRIPPER);
		}
		
		// joints are sent when something has changed or the robot was busy:
		
		if (aChangedPropertiesNames.isEmpty() && !busy) {
			// nothing to send to Presentation Area
		} else {
			// Joint poses go out when any property was collected or busy holds. Busy is recomputed
			// only after this block, so the call after the robot turns IDLE still sends its final
			// pose, and later calls stay silent until a flag is set.
			for (int i = 0; i < linksLength.length; i++) {
				
				// joints positions
				double[] linkEnd = libraryDescriptor.getLinkEnd(i);
				
				// Only rotations at indexes 0 to 2 are read, and they are sent colon-joined as
				// "3d-rot-i".
				double[] linkRotations = libraryDescriptor.getLinkRotations(i);
				
				// Indexes 0, 1 and 2 of the link end are taken as its x, y and z.
				PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
						"joint-x-" + i, linkEnd[0]);
				PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
						"joint-y-" + i, linkEnd[1]);
				PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
						"joint-z-" + i, linkEnd[2]);
				
				// joints rotations
				PresentationTransforms.addProperty(aChangedPropertiesNames, aChangedPropertiesValues,
						"3d-rot-" + i,
						("" + linkRotations[0] + ":" + linkRotations[1] + ":" + linkRotations[2]));
				
			}
		}
		
		// update is it busy
		busy = libraryDescriptor.getState() != RobotState.IDLE;
		
	}
	
	@Override
	protected String getMarkupTypeName() {
		return "MarkupRobot";
	}
	
	@Override
	public boolean contains(double x, double y) {
		// Compares planar distance only, ignoring Z, and the edge counts as inside: with a base at
		// (0,0) and reach 2, the point (1.2,1.6) lies at exactly 2 and is contained.
		if (Utilities.getDistance(getX(), getY(), x, y) <= getMaxArmReach()) {
			return true;
		}
		return false;
	}
	
	public double getInitialEndEffectorX() {
		return initialEndEffectorX;
	}
	
	public void setInitialEndEffectorX(double initialEndEffectorX) {
		// Only stored; nothing is marked as changed, so the presentation is not told.
		requireNotInitialized();
		this.initialEndEffectorX = initialEndEffectorX;
	}
	
	public double getInitialEndEffectorY() {
		return initialEndEffectorY;
	}
	
	public void setInitialEndEffectorY(double initialEndEffectorY) {
		requireNotInitialized();
		this.initialEndEffectorY = initialEndEffectorY;
	}
	
	public double getInitialEndEffectorZ() {
		return initialEndEffectorZ;
	}
	
	public void setInitialEndEffectorZ(double initialEndEffectorZ) {
		requireNotInitialized();
		this.initialEndEffectorZ = initialEndEffectorZ;
	}
	
	public double[] getLinksLength() {
		// Builds a fresh array on each call, so changing it does not change the robot.
		return Arrays.stream(linksLength).mapToDouble(len -> len.getValue(this)).toArray();
	}
	
	public double[] getLinksLength(LengthUnits units) {
		return Arrays.stream(linksLength).mapToDouble(len -> len.getValue(this, units)).toArray();
	}
	
	public void setLinksLength(double[] linksLength) {
		requireNotInitialized();
		// Any count other than JOINT_COUNT (6) is reported as an error through errorFormatted.
		if (linksLength.length != JOINT_COUNT) {
			errorFormatted("Robot should have %d links", JOINT_COUNT);
		}
		// Plain doubles are taken as meters.
		this.linksLength = Arrays.stream(linksLength).mapToObj(len -> new LengthValue(len, LengthUnits.METER))
				.toArray(LengthValue[]::new);
	}
	
	public void setLinksLength(double[] linksLength, LengthUnits units) {
		requireNotInitialized();
		if (linksLength.length != JOINT_COUNT) {
			errorFormatted("Robot should have %d links", JOINT_COUNT);
		}
		// Each length keeps the given units; getters convert on read.
		this.linksLength = Arrays.stream(linksLength).mapToObj(len -> new LengthValue(len, units))
				.toArray(LengthValue[]::new);
	}
	
	/**
	 * Returns the library descriptor of the markup. It is used to link the markup with the corresponding shared entity.
	 * @return material handling library descriptor
	 */
	@MireMexInternalAPI
	public IRobotDescriptor<T> getLibraryDescriptor() {
		return libraryDescriptor;
	}
	
	public Color getLinksColor() {
		return linksColor;
	}
	
	public void setEndEffectorColor(Color endEffectorColor) {
		// Objects.equals lets null be compared and set like any other color.
		if (Objects.equals(endEffectorColor, this.endEffectorColor)) {
			return;
		}
		this.endEffectorColor = endEffectorColor;
		markChanged(PresentationTransforms.PROPERTIES);
	}
	
	public Color getEndEffectorColor() {
		return endEffectorColor;
	}
	
	public void setLinksColor(Color linksColor) {
		if (Objects.equals(linksColor, this.linksColor)) {
			return;
		}
		this.linksColor = linksColor;
		markChanged(PresentationTransforms.PROPERTIES);
	}
	
	@Override
	@MireMexInternalAPI
	public double[] getLinkEnd(int linkIdx) {
		// The index goes to the descriptor unchanged; getEndEffectorPosition uses 5 for the last
		// link.
		return libraryDescriptor.getLinkEnd(linkIdx);
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public double[] getLinkRotations(int linkIdx) {
		return libraryDescriptor.getLinkRotations(linkIdx);
	}
	
	@Override
	public boolean canReach(double x, double y, double z, RobotApproachType approachType) {
		return libraryDescriptor.canReach(x, y, z, approachType);
	}
	
	@Override
	public boolean canReach(Agent agentToCheck, RobotApproachType approachType) {
		return libraryDescriptor.canReach(agentToCheck, approachType);
	}
	
	public double getMaxArmReach() {
		return maxArmReach.getValue(this);
	}
	
	public double getMaxArmReach(LengthUnits units) {
		return maxArmReach.getValue(this, units);
	}
	
	public void setMaxArmReach(double length, LengthUnits units) {
		requireNotInitialized();
		// Zero and negative reach are reported here; doInitialize checks the stored value again
		// with isValid.
		if (length <= 0) {
			error("Maximum arm reach is invalid: " + length);
		}
		this.maxArmReach = new LengthValue(length, units);
		markChanged(PresentationTransforms.PROPERTIES);
	}
	
	public void setMaxArmReach(double length) {
		requireNotInitialized();
		if (length <= 0) {
			error("Maximum arm reach is invalid: " + length);
		}
		this.maxArmReach = new LengthValue(length);
		markChanged(PresentationTransforms.PROPERTIES);
	}
	
	@Override
	public double getGripperLength() {
		return libraryDescriptor.getGripperLength();
	}
	
	public double getGripperLength(LengthUnits units) {
		// The descriptor works in meters, so a 0.1 m gripper read in centimeters gives 10.
		return LengthUnits.METER.convertTo(getGripperLength(), units);
	}
	
	@Override
	public void setGripperLength(double gripperLengthMeters) {
		requireNotInitialized();
		// Changing the length also resets the width to match, raising the PROPERTIES flag through
		// setGripperWidth when the width differs.
		libraryDescriptor.setGripperLength(gripperLengthMeters);
		setGripperWidth(gripperLengthMeters);
		markChanged(PresentationTransforms.PROPERTIES);
	}
	
	public void setGripperLength(double gripperLength, LengthUnits units) {
		// Converts to meters first, because the one-argument overload expects meters.
		setGripperLength(units.convertTo(gripperLength, LengthUnits.METER));
	}
	
	@Override
	public RobotEndEffector getEndEffector() {
		return libraryDescriptor.getEndEffector();
	}
	
	@Override
	public void setEndEffector(RobotEndEffector endEffector) {
		// Setting the current end effector again returns early without flagging
		// SPECIFIC_PROPERTIES.
		if (libraryDescriptor.getEndEffector() == endEffector) {
			return;
		}
		libraryDescriptor.setEndEffector(endEffector);
		markChanged(PresentationTransforms.SPECIFIC_PROPERTIES);
	}
	
	public void uninstallEndEffector() {
		// NONE makes the next collection send "gripper-visible" as false.
		setEndEffector(RobotEndEffector.ROBOT_END_EFFECTOR_NONE);
	}
	
	public boolean isObstacle() {
		return obstacle;
	}
	
	public void setObstacle(boolean obstacle) {
		requireNotInitialized();
		this.obstacle = obstacle;
	}
	
	public boolean isBlockedZoneEnabled() {
		return blockedZoneEnabled;
	}
	
	public void setBlockedZoneEnabled(boolean blockedZoneEnabled) {
		requireNotInitialized();
		this.blockedZoneEnabled = blockedZoneEnabled;
	}
	
	public double getBlockedZoneStartAngle() {
		return blockedZoneStartAngle;
	}
	
	public double getBlockedZoneStartAngle(AngleUnits units) {
		// Stored in radians, so a 135° start angle is kept as about 2.356 rad and read back as 135
		// in degrees.
		return AngleUnits.RADIAN.convertTo(blockedZoneStartAngle, units);
	}
	
	public void setBlockedZoneStartAngle(double blockedZoneStartAngle) {
		requireNotInitialized();
		this.blockedZoneStartAngle = blockedZoneStartAngle;
	}
	
	public double getBlockedZoneAngle() {
		return blockedZoneAngle;
	}
	
	public double getBlockedZoneAngle(AngleUnits units) {
		return AngleUnits.RADIAN.convertTo(blockedZoneAngle, units);
	}
	
	public void setBlockedZoneAngle(double blockedZoneAngle) {
		requireNotInitialized();
		this.blockedZoneAngle = blockedZoneAngle;
	}
	
	public void setBlockedZoneAngle(double blockedZoneAngle, AngleUnits units) {
		requireNotInitialized();
		// Converted to radians so doInitialize and the getters see a single unit.
		this.blockedZoneAngle = units.convertTo(blockedZoneAngle, AngleUnits.RADIAN);
	}
	
	public void setBlockedZoneStartAngle(double blockedZoneStartAngle, AngleUnits units) {
		requireNotInitialized();
		this.blockedZoneStartAngle =
				units.convertTo(blockedZoneStartAngle, AngleUnits.RADIAN);
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public boolean isFailed() {
		return libraryDescriptor.isFailed();
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void fail() {
		libraryDescriptor.fail();
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void repair() {
		libraryDescriptor.repair();
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void onFailed() {
		libraryDescriptor.onFailed();
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void onRepaired() {
		libraryDescriptor.onRepaired();
	}
	
	public void setBlockedZone(double startAngle, double angle, AngleUnits units) {
		// Each of the three calls needs the markup to be uninitialized, so the whole zone must be
		// set up before initialization.
		setBlockedZoneEnabled(true);
		setBlockedZoneAngle(angle, units);
		setBlockedZoneStartAngle(startAngle, units);
	}
	
	@Override
	public T getAgent() {
		return libraryDescriptor.getAgent();
	}
	
	@Override
	public List<T> getAgentsInQueue() {
		return libraryDescriptor.getAgentsInQueue();
	}
	
	@Override
	public RobotState getState() {
		return libraryDescriptor.getState();
	}
	
	/**
	 * Returns current position of this robot's end effector: the end of the last link
	 * offset by the robot's position.
	 *
	 * @return current end effector's x, y, z, rotation and vertical rotation.
	 */
	public Position getEndEffectorPosition() {
		Position position = new Position();
		
		// Link 5 is the last of the six; its end is taken relative to the base and shifted by
		// getXYZ to get the model position.
		double[] linkEnd = getLinkEnd(5);
		double[] angles = getLinkRotations(5);
		
		position.x = linkEnd[0];
		position.y = linkEnd[1];
		position.z = linkEnd[2];
		
		position.add(getXYZ());
		
		// Rotation index 2 is the horizontal rotation and index 1 the vertical one; index 0 is not
		// used here.
		position.rotation = angles[2];
		position.verticalRotation = angles[1];
		
		return position;
	}
	
	/**
	 * Returns current vertical rotation of robot's last arm's joint.
	 *
	 * @return vertical rotation of last arm joint.
	 */
	public double getEndEffectorVerticalRotation() {
		double[] angles = getLinkRotations(5);
		return angles[1];
	}
	
	/**
	 * Returns current horizontal rotation of robot's last arm's joint.
	 *
	 * @return horizontal rotation of last arm joint.
	 */
	public double getEndEffectorHorizontalRotation() {
		double[] angles = getLinkRotations(5);
		return angles[2];
	}
	
	@Override
	public void onSeize(T agent) {
		// Seize and release callbacks are passed to the descriptor unchanged.
		libraryDescriptor.onSeize(agent);
	}
	
	@Override
	public void onRelease(T agent) {
		libraryDescriptor.onRelease(agent);
	}
	
	@Override
	public void onRobotMovementStart() {
		// Movement and processing callbacks are forwarded unchanged; this markup keeps no state of
		// its own for them.
		libraryDescriptor.onRobotMovementStart();
	}
	
	@Override
	public void onRobotMovementEnd() {
		libraryDescriptor.onRobotMovementEnd();
	}
	
	@Override
	public void onAgentProcessingStart(T agent) {
		libraryDescriptor.onAgentProcessingStart(agent);
	}
	
	@Override
	public void onAgentProcessingEnd(T agent) {
		libraryDescriptor.onAgentProcessingEnd(agent);
	}
	
	@Override
	public void onRobotStateChanged(T agent, RobotState newState) {
		// State changes are tracked by the descriptor; collectChangedProperties reads that state
		// back through getState.
		libraryDescriptor.onRobotStateChanged(agent, newState);
	}
	
	@Override
	@MireMexInternalAPI
	public double getStatisticsStartTime() {
		return libraryDescriptor.getStatisticsStartTime();
	}
	
	@Override
	public void resetStats() {
		// Statistics are stored and reset by the descriptor, along with utilization, time in
		// state, item counts and cycle times.
		libraryDescriptor.resetStats();
	}
	
	@Override
	public double getUtilization() {
		return libraryDescriptor.getUtilization();
	}
	
	@Override
	public double timeInState(RobotState state, TimeUnits units) {
		return libraryDescriptor.timeInState(state, units);
	}
	
	@Override
	public double timeInState(RobotState state) {
		return libraryDescriptor.timeInState(state);
	}
	
	@Override
	public int numberOfItemsProcessed() {
		return libraryDescriptor.numberOfItemsProcessed();
	}
	
	@Override
	public double averageCycleTime(TimeUnits units) {
		return libraryDescriptor.averageCycleTime(units);
	}
	
	@Override
	public double averageCycleTime() {
		return libraryDescriptor.averageCycleTime();
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void moveTo(Point point, RobotApproachType approachType, double pickUpTimeout,
			TimeUnits pickUpTimeoutUnits, boolean takeFirst) {
		// Motion is handled entirely by the descriptor; the markup sees its result only through
		// the link ends and rotations it reads.
		libraryDescriptor.moveTo(point, approachType, pickUpTimeout, pickUpTimeoutUnits,
				takeFirst);
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void moveTo(T agent, RobotApproachType approachType, double pickUpTimeout,
			TimeUnits pickUpTimeoutUnits, boolean takeFirst) {
		libraryDescriptor.moveTo(agent, approachType, pickUpTimeout, pickUpTimeoutUnits,
				takeFirst);
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void attachAgent(T agent) {
		// Attaching and detaching agents is also left to the descriptor.
		libraryDescriptor.attachAgent(agent);
	}
	
	@Override
	@MireMexInternalLibraryAPI
	public void detachAgent() {
		libraryDescriptor.detachAgent();
	}
}
