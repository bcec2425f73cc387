package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.FilledPolygon;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Group of parallel escalators connecting a lower and an upper ground.
 *
 */
public class EscalatorGroup extends AbstractGroundMarkup
                            implements GroundMarkup {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 2949350402663575966L;
    
    /**
     * Upper ground object (on which the escalator finishes).
     */
    private Ground upperGround;
    /** The level whose obstacles include this group (see Level.addEscalatorGroup). */
    private Level upperLevel;

    /**
     * X coordinate.
     */
    private double x;
    /**
     * Y coordinate.
     */
    private double y;
    /**
     * Z coordinate.
     */
    private double z;

    /**
     * Width of an escalator.
     */
    private double width = 20;
    /**
     * Length of an escalator.
     */
    private double length = 120;

    /**
     * Width of a single step.
     */
    private double stepWidth = 5;
    
    /**
     * Inclination angle of the escalator, in radians. The default value is PI/6.
     */
    private double angle = Math.PI / 6;
    
    /**
     * Escalator rotation along Z axis, in radians.
     */
    private double rotation;
    
    /**
     * Length of the lower landing.
     */
    private double lowerLandingLength = 15;
    /**
     * Length of the upper landing.
     */
    private double upperLandingLength = 15;
    
    /**
     * Width of the left balustrade.
     */
    private double leftBalustradeWidth = 15;
    /**
     * Width of the right balustrade.
     */
    private double rightBalustradeWidth = 15;
    /**
     * Width of the internal balustrade.
     */
    private double internalBalustradeWidth = 10;
    
    /**
     * True if balustrades will be drawn, otherwise - false.
     */
    private boolean drawBalustrades = true;
    /**
     * Color of balustrades.
     */
    private Color balustradeColor = UtilitiesColor.peru;
    
    /**
     * Behaviour of the pedestrian when the escalator goes upwards.
     */
    private EscalatorPedestrianBehavior pedestrianBehaviorUp = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
    
    /**
     * Behaviour of the pedestrian when the escalator goes downwards.
     */
    private EscalatorPedestrianBehavior pedestrianBehaviorDown = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
    
    /**
     * Internal escalators.
     */
    private List<Escalator> escalators;

    //For animation
    /**
     * Draw hash to detect steps' positions change.
     */
    private int lastHash = 0;
    /**
     * Escalator positions required for animation.
     */
    private double[] escalatorPositions;
    /**
     * Last time when the positions were calculated.
     */
    private double lastTime;

    /**
     * Creates an empty escalator group.
     */
    public EscalatorGroup() {
        escalators = new ArrayList<>();
    }

    /**
     * Creates an escalator group with the given parameters.
     */
    public EscalatorGroup(final Agent owner,
                          final ShapeDrawMode drawModes,
                          final boolean isVisible,
                          final Ground ground,
                          final double x,
                          final double y,
                          final double z,
                          final double width,
                          final double length,
                          final double escalatorSpeed,
                          final double stepWidth,
                          final double angle,
                          final double rotation,
                          final double lowerLandingLength,
                          final double upperLandingLength,
                          final double rightBalustradeWidth,
                          final double leftBalustradeWidth,
                          final double internalBalustradeWidth,
                          final Color balustradesColor,
                          final boolean drawBalustrades,
                          final EscalatorPedestrianBehavior pedestrianBehaviorUp,
                          final EscalatorPedestrianBehavior pedestrianBehaviorDown,
                          Escalator... escalators) {
        super(owner, drawModes, isVisible);
        // This links the group to the upper ground at construction. A null ground fails here,
        // before any other field is assigned.
        this.setUpperGround(ground);
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.length = length;
        this.stepWidth = stepWidth;
        this.angle = angle;
        this.rotation = rotation;
        this.lowerLandingLength = lowerLandingLength;
        this.upperLandingLength = upperLandingLength;
        this.rightBalustradeWidth = rightBalustradeWidth;
        this.leftBalustradeWidth = leftBalustradeWidth;
        this.internalBalustradeWidth = internalBalustradeWidth;
        this.balustradeColor = balustradesColor;
        this.drawBalustrades = drawBalustrades;
        this.pedestrianBehaviorUp = pedestrianBehaviorUp;
        this.pedestrianBehaviorDown = pedestrianBehaviorDown;
        this.escalators = EngineUtils.listOf(escalators);
        this.initialize();
        // Speed is set only after initialize, because setSpeed calls checkInitialized and works on
        // the escalator list that onInitialize prepares.
        this.setSpeed(escalatorSpeed);
    }

    //-------------------------------------  SINGLE LEVEL Escalator ---------------------------------------------------

    /**
     * Get lower ground.
     * @return lower ground
     */
    public Ground getLowerGround() {
        // The lower ground is the ground inherited from the base markup. createTransformElement
        // takes its z from it.
        return this.getGround();
    }

    public void setLowerGround(Ground ground) {
        this.setGround(ground);
    }

    /**
     * Get upper ground.
     * @return upper ground
     */
    public Ground getUpperGround() {
        return this.upperGround;
    }

    Level getUpperLevel() {
        return upperLevel;
    }

    /**
     * Set upper ground.
     */
    public void setUpperGround(Ground ground) {
        
        this.requireNotInitialized();
        if (ground == null) {
            throw this.formatError(UiMessages.ARGUMENT_IS_NULL, new Object[] {"ground"});
        }
        // Link ground to escalator group
        this.upperGround = ground;
        // Registers this group with the ground so the ground knows which escalator groups arrive
        // on it.
        ground.addLinkedEscalatorGroup(this);
    }

    /**
     * Get x coordinate.
     * @return x coordinate
     */
    public double getX() {
        return this.x;
    }

    /**
     * Set x coordinate.
     * @param x x coordinate.
     */
    public void setX(double x) {
        this.requireNotInitialized();
        this.x = x;
    }

    /**
     * Get y coordinate.
     * @return y coordinate
     */
    public double getY() {
        return this.y;
    }

    /**
     * Set y coordinate.
     * @param y y coordinate.
     */
    public void setY(double y) {
        this.requireNotInitialized();
        this.y = y;
    }

    /**
     * Get z coordinate.
     * @return z coordinate
     */
    public double getZ() {
        return this.z;
    }

    /**
     * Set z coordinate.
     * @param z z coordinate.
     */
    public void setZ(double z) {
        this.requireNotInitialized();
        this.z = z;
    }

    /**
     * Get length of the escalator.
     * @return length of the escalator.
     */
    public double getLength() {
        return this.length;
    }

    /**
     * Set length of the escalator.
     * @param length length of the escalator.
     */
    public void setLength(double length) {
        this.requireNotInitialized();
        this.length = length;
    }

    /**
     * Get width of the escalator.
     * @return width of the escalator.
     */
    public double getWidth() {
        return this.width;
    }

    /**
     * Set width of the escalator.
     * @param width width of the escalator.
     */
    public void setWidth(double width) {
        this.requireNotInitialized();
        this.width = width;
    }

    /**
     * Get inclination angle of the escalator.
     * @return inclination angle.
     */
    public double getAngle() {
        return this.angle;
    }

    /**
     * Set inclination angle of the escalator.
     * @param angle inclination angle.
     */
    public void setAngle(double angle) {
        this.requireNotInitialized();
        this.angle = angle;
    }

    /**
     * Get width of the single step of the escalator, in meters.
     * @return width of the single step, in meters.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getStepWidth() {
        return this.stepWidth;
    }

    /**
     * Get width of the single step of the escalator, converted to given units.
     * @param units Length units to convert to.
     * @return width of the single step
     */
    public double getStepWidth(LengthUnits units) {
        // The stored step width is in meters. This converts it to the requested units.
        return LengthUnits.METER.convertTo(this.stepWidth, units);
    }

    /**
     * Set width of the single step of the escalator. Value is in meters.
     * @param stepWidth width of the single step. In meters.
     */
    public void setStepWidth(double stepWidth) {
        this.requireNotInitialized();
        this.stepWidth = stepWidth;
    }

    /**
     * Set width of the single step of the escalator, in given units.
     * @param stepWidth width of the single step
     * @param units length units of the value.
     */
    public void setStepWidth(double stepWidth, LengthUnits units) {
        // The value is converted to meters before storing, so the same modifiability check
        // applies.
        this.setStepWidth(units.convertTo(stepWidth, LengthUnits.METER));
    }

    /**
     * Get length of the lower landing.
     * @return length of the lower landing.
     */
    public double getLowerLandingLength() {
        return this.lowerLandingLength;
    }

    /**
     * Set length of the lower landing.
     * @param lowerLandingLength length of the lower landing.
     */
    public void setLowerLandingLength(double lowerLandingLength) {
        this.requireNotInitialized();
        this.lowerLandingLength = lowerLandingLength;
    }

    /**
     * Get length of the upper landing.
     * @return length of the upper landing.
     */
    public double getUpperLandingLength() {
        return this.upperLandingLength;
    }

    /**
     * Set length of the upper newel.
     * @param upperLandingLength length of the upper newel.
     */
    public void setUpperNewelLength(double upperLandingLength) {
        this.requireNotInitialized();
        this.upperLandingLength = upperLandingLength;
    }

    /**
     * Get width of the right balustrade.
     * @return width of the right balustrade.
     */
    public double getRightBalustradeWidth() {
        return this.rightBalustradeWidth;
    }

    /**
     * Set width of the right balustrade.
     * @param rightBalustradeWidth width of the right balustrade.
     */
    public void setRightBalustradeLength(double rightBalustradeWidth) {
        this.requireNotInitialized();
        this.rightBalustradeWidth = rightBalustradeWidth;
    }

    /**
     * Get width of the left balustrade.
     * @return width of the left balustrade.
     */
    public double getLeftBalustradeWidth() {
        return this.leftBalustradeWidth;
    }

    /**
     * Set width of the left balustrade.
     * @param leftBalustradeWidth width of the left balustrade.
     */
    public void setLeftBalustradeWidth(double leftBalustradeWidth) {
        this.requireNotInitialized();
        this.leftBalustradeWidth = leftBalustradeWidth;
    }

    /**
     * Get width of the internal balustrade.
     * @return width of the internal balustrade.
     */
    public double getInternalBalustradeWidth() {
        return this.internalBalustradeWidth;
    }

    /**
     * Set width of the internal balustrade.
     * @param internalBalustradeWidth width of the internal balustrade.
     */
    public void setInternalBalustradeLength(double internalBalustradeWidth) {
        this.requireNotInitialized();
        this.internalBalustradeWidth = internalBalustradeWidth;
    }

    /**
     * Get rotation angle of the escalator along Z axis, in radians.
     * @return rotation angle along Z axis
     */
    public double getRotation() {
        return this.rotation;
    }

    /**
     * Set rotation angle of the escalator along Z axis, in radians.
     * @param rotation rotation angle along Z axis
     */
    public void setRotation(double rotation) {
        this.requireNotInitialized();
        this.rotation = rotation;
    }
//-------------------------------------  END SINGLE LEVEL Escalator ---------------------------------------------------

    @Override
    void checkOwner() {
        super.checkOwner();
        // initialize the escalators
        escalators = Collections.unmodifiableList(escalators);
        for (Escalator escalator : escalators) {
            escalator.setOwner(this);
        }

        escalatorPositions = new double[escalators.size()];
    }

    /**
     * Add new escalator to the list.
     * @param escalator escalator to add.
     */
    public void addEscalator(Escalator escalator) {
        this.requireNotInitialized();
        // This fails once the group is initialized, because onInitialize makes the list
        // unmodifiable. The position array is sized only in onInitialize.
        escalators.add(escalator);
    }

    /**
     * Get internal escalators of the group.
     * @return list of internal escalators.
     */
    public List<Escalator> getEscalators() {
        this.requireInitialized();
        return escalators;
    }

    //-------------------------------------  Space Markup Implementation ----------------------------------------------
    @Override
    public boolean contains(double x, double y) {
        // The group never reports a hit at any point.
        return false;
    }

    @Override
    public void draw(final Panel panel, final Graphics2D g, final AffineTransform transformation, final boolean is3D) {
        if (!checkEnabled(is3D)) {
            return;
        }
        //calculate escalator layers/corners/positions

        final int numEscalators = escalators.size();
        //escalator position
        LineArrowGeometry.applyTransform(g, transformation, x, y, rotation);
        // Balustrades are skipped when turned off or when no color is set. The dashed group border
        // is skipped with them.
        if (drawBalustrades && balustradeColor != null) {
            // The left balustrade lies at negative y, so escalator rows begin at y = 0.
            double leftBorderY = -leftBalustradeWidth;
            // The total width covers both outer balustrades, every escalator and one internal
            // balustrade between each neighbouring pair. With the defaults and two escalators this
            // is 15 + 15 + 2*20 + 1*10 = 80.
            double groupWidth = leftBalustradeWidth + rightBalustradeWidth + numEscalators * width + (numEscalators - 1) * internalBalustradeWidth;
            // The total length is the moving part plus both landings: 120 + 15 + 15 = 150 with the
            // defaults.
            double groupLength = length + lowerLandingLength + upperLandingLength;

            Rectangle2D.Double r = LineArrowGeometry.TEMP_RECTANGLE.get();

            // border
            LineArrowGeometry.setColor(g, Color.black);
            LineArrowGeometry.setStroke(g, 1, LineStyle.LINE_STYLE_DASHED, false);
            r.setRect(0, leftBorderY, groupLength, groupWidth);
            g.draw(r);

            LineArrowGeometry.setColor(g, balustradeColor);

            // left balustrade
            r.setRect(0, -leftBalustradeWidth, groupLength, leftBalustradeWidth);
            g.fill(r);

            // internal balustrades
            double balustradeY = width;
            for (int i = 0; i < numEscalators - 1; i++) {
                r.setRect(0, balustradeY, groupLength, internalBalustradeWidth);
                g.fill(r);
                // After the loop, balustradeY is numEscalators*width +
                // (numEscalators-1)*internalBalustradeWidth, which is the right edge of the last
                // escalator. The right balustrade starts there.
                balustradeY += width + internalBalustradeWidth;
            }

            // right balustrade
            r.setRect(0, balustradeY, groupLength, rightBalustradeWidth);
            g.fill(r);
        }

        // draw steps
        LineArrowGeometry.setColor(g, Color.black);
        for (int i = 0; i < numEscalators; i++) {
            drawStep(g, i);
        }
    }

    /**
     * Draws a single escalator of the group with its steps.
     * @param g Graphics2D to operate with
     * @param numEscalator number of escalator.
     */
    private void drawStep(Graphics2D g, int numEscalator) {
        
        // Calculate x borders in pixels
        final int x1 = 0;
        final int x2 = (int)(x1 + lowerLandingLength + length + upperLandingLength);

        // calculate y coordinates
        int y1 = (int)(numEscalator * (width + internalBalustradeWidth));
        int y2 = (int)(y1 + width);

        // draw lines along the steps
        LineArrowGeometry.setStroke(g, 2, LineStyle.LINE_STYLE_SOLID, false);
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x1, y2, x2, y2);


        // draw altitude lines
        LineArrowGeometry.setStroke(g, 1, LineStyle.LINE_STYLE_SOLID, false);
        int stepsStart = (int)lowerLandingLength;
        int stepsEnd = (int)(lowerLandingLength + length);
        // Cross lines mark both outer ends and the two places where landings meet the moving
        // steps. With the defaults these are x 0, 15, 135 and 150.
        Arrays.asList(x1, stepsStart, stepsEnd, x2).forEach(lineX -> g.drawLine(lineX, y1, lineX, y2));

        //draw the moving steps
        LineArrowGeometry.setStroke(g, 1, LineStyle.LINE_STYLE_DASHED, false);
        double stepWidthPx = this.getSpace().toPixels(this.getStepWidth(LengthUnits.METER), LengthUnits.METER);
        double stepPosition = stepPosition(this.getSpace().time(TimeUnits.SECOND), numEscalator);
        // The modulo wraps the accumulated offset into one step width, so the dashed step lines
        // shift as the belt moves. For example, with a lower landing of 15, steps 5 pixels wide
        // and an offset of 12, lines go at 17, 22, 27 and so on, up to stepsEnd. A step width of
        // zero makes the offset NaN, and then no step lines are drawn.
        for (double stepX = lowerLandingLength + stepPosition % stepWidthPx; stepX < stepsEnd; stepX += stepWidthPx) {
            g.drawLine((int)stepX, y1, (int)stepX, y2);
        }
    }

    //---------------------------------------------------------
    //
    // Escalator group interface
    //
    //---------------------------------------------------------

    /**
     * Turn off all escalators of the group.
     */
    public void turnOff() {
        // Each group operation needs an initialized group and acts on every escalator in list
        // order. The indexed variants throw for an index outside the list.
        requireInitialized();
        escalators.forEach(Escalator::turnOff);
    }

    /**
     * Turn off escalator with given index.
     * @param index index of the escalator to turn off.
     */
    public void turnOff(int index) {
        requireInitialized();
        escalators.get(index).turnOff();
    }

    /**
     * Turn on all escalators of the group.
     */
    public void turnOn() {
        requireInitialized();
        escalators.forEach(Escalator::turnOn);
    }

    /**
     * Turn on escalator with given index.
     * @param index index of the escalator to turn on.
     */
    public void turnOn(int index) {
        requireInitialized();
        escalators.get(index).turnOn();
    }

    /**
     * Returns true if given escalator is running and false if not.
     * @param index index of the escalator to check.
     * @return true if given escalator is running and false if not.
     */
    public boolean isRunning(int index) {
        requireInitialized();
        return escalators.get(index).isRunning();
    }

    /**
     * Block all escalators.
     */
    public void block() {
        requireInitialized();
        escalators.forEach(Escalator::block);
    }

    /**
     * Block escalator with given index.
     * @param index index of the escalator to block.
     */
    public void block(int index) {
        requireInitialized();
        escalators.get(index).block();
    }

    /**
     * Unblock all escalators.
     */
    public void unblock() {
        requireInitialized();
        escalators.forEach(Escalator::unblock);
    }

    /**
     * Unblock escalator with given index.
     * @param index index of the escalator to unblock.
     */
    public void unblock(int index) {
        requireInitialized();
        escalators.get(index).unblock();
    }

    /**
     * Returns true if given escalator is blocked and false if not.
     * @param index index of the escalator to check.
     * @return true if given escalator is blocked and false if not.
     */
    public boolean isBlocked(int index) {
        requireInitialized();
        return escalators.get(index).isBlocked();
    }

    /**
     * Set speed of all escalators, in meters per second.
     * @param speed The speed value, in meters per second.
     * @see #setSpeed(int, double)
     * @see #setSpeed(double, SpeedUnits)
     * @see #setSpeed(int, double, SpeedUnits)
     */
    public void setSpeed(double speed) {
        requireInitialized();
        escalators.forEach(e -> e.setSpeed(speed));
    }

    /**
     * Set speed of given escalator, in meters per second.
     * @param index index of the escalator to configure.
     * @param speed The speed value, in meters per second.
     * @see #setSpeed(int, double, SpeedUnits)
     * @see #setSpeed(double, SpeedUnits)
     * @see #setSpeed(double)
     */
    public void setSpeed(int index, double speed) {
        requireInitialized();
        escalators.get(index).setSpeed(speed);
    }

    /**
     * Set speed of all escalators of the group, next to the given {@link SpeedUnits}.
     * @param speed The speed value, in units specified in the second parameter.
     * @param units The units specification.
     * @see #setSpeed(int, double, SpeedUnits)
     * @see #setSpeed(double)
     * @see #setSpeed(int, double)
     */
    public void setSpeed(double speed, SpeedUnits units) {
        requireInitialized();
        escalators.forEach(e -> e.setSpeed(speed, units));
    }

    /**
     * Set speed of given escalator, next to the given {@link SpeedUnits}.
     * @param index index of the escalator to configure.
     * @param speed The speed value, in units specified in the second parameter.
     * @param units The units specification.
     * @see #setSpeed(double, SpeedUnits)
     * @see #setSpeed(double)
     * @see #setSpeed(int, double)
     */
    public void setSpeed(int index, double speed, SpeedUnits units) {
        requireInitialized();
        escalators.get(index).setSpeed(speed, units);
    }

    /**
     * Get speed of the given escalator, in meters per second.
     * @param index index of the escalator to check.
     * @return speed of the given escalator, in meters per second.
     * @see #getSpeed(int, SpeedUnits)
     */
    public double getSpeed(int index) {
        requireInitialized();
        return escalators.get(index).getSpeed();
    }

    /**
     * Get speed of the given escalator, converted to given units.
     * @param index index of the escalator to check.
     * @param units Units to convert the speed to.
     * @return speed of the given escalator, converted to given units.
     * @see #getSpeed(int)
     */
    public double getSpeed(int index, SpeedUnits units) {
        requireInitialized();
        return escalators.get(index).getSpeed(units);
    }

    /**
     * Set movement direction of all escalators.
     * @param movementDirection movement direction to set.
     */
    public void setMovementDirection(EscalatorMovementDirection movementDirection) {
        requireInitialized();
        escalators.forEach(e -> e.setMovementDirection(movementDirection));
    }

    /**
     * Set movement direction of given escalator.
     * @param index index of the escalator to configure.
     * @param movementDirection movement direction to set.
     */
    public void setMovementDirection(int index, EscalatorMovementDirection movementDirection) {
        requireInitialized();
        escalators.get(index).setMovementDirection(movementDirection);
    }

    /**
     * Get movement direction of the given escalator.
     * @param index index of the escalator to check.
     * @return movement direction of the given escalator.
     */
    public EscalatorMovementDirection getMovementDirection(int index) {
        requireInitialized();
        return escalators.get(index).getMovementDirection();
    }

    /**
     * Get the pedestrians behaviour when escalator goes upwards.
     * @return pedestrians behaviour when escalator goes upwards.
     */
    public EscalatorPedestrianBehavior getPedestrianBehaviorUp() {
        return pedestrianBehaviorUp;
    }

    /**
     * Set the pedestrians behaviour when escalator goes upwards.
     * @param pedestrianBehaviorUp pedestrians behaviour when escalator goes up.
     */
    public void setPedestrianBehaviorUp(EscalatorPedestrianBehavior pedestrianBehaviorUp) {
        this.pedestrianBehaviorUp = pedestrianBehaviorUp;
    }

    /**
     * The percentage of agents walking upstairs.
     */
    public double walkingPercentageUp() {
        // Always 0.5, whatever pedestrianBehaviorUp is set to.
        return 0.5;
    }

    /**
     * Get the pedestrians behaviour when escalator goes downwards.
     * @return pedestrians behaviour when escalator goes downwards.
     */
    public EscalatorPedestrianBehavior getPedestrianBehaviorDown() {
        return pedestrianBehaviorDown;
    }

    /**
     * Set the pedestrians behaviour when escalator goes downwards.
     * @param pedestrianBehaviorDown pedestrians behaviour when escalator goes down.
     */
    public void setPedestrianBehaviorDown(EscalatorPedestrianBehavior pedestrianBehaviorDown) {
        this.pedestrianBehaviorDown = pedestrianBehaviorDown;
    }

    /**
     * The percentage of agents walking downstairs.
     */
    public double walkingPercentageDown() {
        // Always 0.5, whatever pedestrianBehaviorDown is set to.
        return 0.5;
    }

    //---------------------------------------------------------
    //
    // Layer replication
    //
    //---------------------------------------------------------

    @Override
    protected final int getElementCount() {
        // One more draw element than the superclass has, used for the step positions.
        return super.getElementCount() + 1;
    }

    /**
     * This fills the extra slot reserved by getElementCount with the current step positions. The
     * two methods must agree on the slot index.
     */
    @Override
    protected final DrawCommand[] createElements() {
        DrawCommand[] elements = super.createElements();
        elements[super.getElementCount()] = resetFlags();
        return elements;
    }

    @Override
    RotationCommand createTransformElement() {
        // The local z is relative to the lower ground, so that ground's z is added to place the
        // group at the right height in 3D.
        double z = this.z;
        Ground ownerGround = getGround();
        if (ownerGround != null) {
            z += ownerGround.getZ();
        }
        return new RotationCommand(this, x, y, z, 1d, 1d, 1d, rotation);
    }

    /**
     * Creates the draw element holding the current step positions of all escalators.
     */
    DrawCommand resetFlags() {
        // Takes a snapshot of the current step offsets, one per escalator in list order, for the
        // layer draw element. The stored positions are not changed.
        int sz = escalators.size();
        double[] flags = new double[sz];
        double currentTime = this.getSpace().time(TimeUnits.SECOND);
        for (int i = 0; i < sz; i++) {
            flags[i] = stepPosition(currentTime, i);
        }
        return new FilledPolygon(this, drawBalustrades, balustradeColor, flags);
    }

    @Override
    protected final void addToWorld(RenderVisitor visitor) {
        super.addToWorld(visitor);
        // Step positions are redrawn only when updateDynamicProperties has marked the layer dirty.
        if (isFlagSet(FLAG_LAYER)) {
            visitor.draw(resetFlags());
        }
    }

    //---------------------------------------------------------
    //
    // 3D representation
    //
    //---------------------------------------------------------

    @MireMexInternalAPI
    @Override
    public void update3D(final Panel panel, final boolean is2D) {
        if (this.getDrawMode().has3D()) {
            registerIn3D(panel, is2D);
        }
    }

    @MireMexCustomProposalPriority(-2)
    @Override
    public void updateDynamicProperties(final boolean is2D) {
        // escalatorPositions is null until onInitialize, so nothing happens before the group is
        // initialized.
        if (escalatorPositions != null) {
            int sz = escalators.size();
            double currentTime = this.getSpace().time(TimeUnits.SECOND);
            Object[] flags = new Object[sz];
            for (int i = 0; i < sz; i++) {
                // Each position must be computed before lastTime is reset below, because
                // stepPosition measures elapsed time from the old lastTime.
                escalatorPositions[i] = stepPosition(currentTime, i);
                flags[i] = escalatorPositions[i];
            }
            lastTime = currentTime;
            // The layer is marked dirty only when the step positions change. Stopped or blocked
            // escalators keep the same values and so cause no redraw.
            int newHash = Objects.hash(flags);
            if (lastHash != newHash) {
                lastHash = newHash;
                markDirty(FLAG_LAYER);
            }
        }
    }
    
    /**
     * Extrapolates the step offset of escalator i from the position stored at lastTime. It only
     * moves while the escalator is running and not blocked; otherwise the stored value comes back
     * unchanged. Only the horizontal part of the belt speed counts, because the 2D plan shows the
     * inclined run from above. For example, at 10 pixels per meter, 0.5 m/s up and the default
     * angle PI/6, the offset grows by about 4.33 pixels per second. Down movement gives the
     * negative value. escalatorPositions must exist, so this only works after initialization.
     */
    private double stepPosition(double currentTime, int i) {
        double flag = escalatorPositions[i];
        if (isRunning(i) && !isBlocked(i)) {
            int dir = getMovementDirection(i) == EscalatorMovementDirection.UP ? 1 : -1;
            double speed = getSpeed(i, SpeedUnits.MPS);
            double px = dir * Math.cos(angle) * getSpace().toPixels(speed, LengthUnits.METER);
            // Results of this method are not written back here. Only updateDynamicProperties
            // stores them and advances lastTime, so draw and resetFlags can call it repeatedly
            // without drift.
            flag = escalatorPositions[i] + px * (currentTime - lastTime);

        }
        return flag;
    }

}
