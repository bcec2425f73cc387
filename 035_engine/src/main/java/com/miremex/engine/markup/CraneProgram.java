package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An object representing the program to move a crane with the following commands:
 * <ul>
 *     <li>Move hook, trolley, or bridge</li>
 *     <li>Move hook, trolley, and bridge concurrently</li>
 *     <li>Move hook to point</li>
 *     <li>Delay</li>
 * </ul>
 */
public final class CraneProgram implements Serializable {

    /**
     * Changing this value makes previously serialized programs fail to deserialize.
     */
    private static final long serialVersionUID = -5146132939502697669L;

    /**
     * Commands run in insertion order. getCommandsInternal hands out this live list, and
     * appendProgram and clone copy only references to the command objects.
     */
    private List<Command> commands = new ArrayList<>();

    /**
     * Extends the crane program by adding the command to move the bridge.
     *
     * @param x     bridge movement value
     * @param units distance measurement units
     * @return the same crane program object
     */
    public final CraneProgram moveBridge(double x, LengthUnits units) {
        // The distance is converted to meters when the command is built. The trolley and hook
        // offsets of this command stay NaN.
        commands.add(new CommandMoveAtomic(CommandType.MOVE_BRIDGE, x, units));
        return this;
    }

    /**
     * Extends the crane program by adding the command to move the trolley.
     *
     * @param y     trolley movement value
     * @param units distance measurement units
     * @return the same crane program object
     */
    public final CraneProgram moveTrolley(double y, LengthUnits units) {
        commands.add(new CommandMoveAtomic(CommandType.MOVE_TROLLEY, y, units));
        return this;
    }

    /**
     * Extends the crane program by adding the command to move the hook.
     *
     * @param z     hook movement value
     * @param units distance measurement units
     * @return the same crane program object
     */
    public final CraneProgram moveHook(double z, LengthUnits units) {
        commands.add(new CommandMoveAtomic(CommandType.MOVE_HOOK, z, units));
        return this;
    }

    /**
     * Extends the crane program by adding the command to move all crane components (the bridge, trolley,
     * and hook) concurrently by the specified offsets.
     *
     * @param bridgeOffset offset of the bridge
     * @param trolleyOffset offset of the trolley
     * @param hookOffset offset of the hook
     * @param units distances measurement units
     * @return the same crane program object
     */
    public final CraneProgram moveComponentsConcurrently(double bridgeOffset, double trolleyOffset, double hookOffset, LengthUnits units) {
        // All three offsets are converted to meters with the same units.
        commands.add(new CommandMoveAtomic(bridgeOffset, trolleyOffset, hookOffset, units));
        return this;
    }

    /**
     * Extends the crane program by adding the command to move the crane hook to the specified point
     * using the given safe height.
     *
     * @param point          point to move the hook to
     * @param safeHeight     safe height
     * @param safeDimensions safe height measurement units
     * @return the same crane program object
     */
    public final CraneProgram moveToPoint(Point point, double safeHeight, LengthUnits safeDimensions) {
        // The point is stored as given and is not converted. Only the safe height is converted to
        // meters.
        commands.add(new CommandMoveComposite(point, safeHeight, safeDimensions));
        return this;
    }

    /**
     * Extends the crane program by adding the delay command (for the given duration).
     *
     * @param duration delay duration
     * @param units time measurement units
     * @return the same crane program object
     */
    public final CraneProgram delay(double duration, TimeUnits units) {
        // The duration is stored in seconds.
        commands.add(new CommandWait(duration, units));
        return this;
    }

    /**
     * Appends the given crane program to the end of the current crane program.
     *
     * @param program the program to append
     * @return the same crane program object
     */
    public final CraneProgram appendProgram(CraneProgram program) {
        // ArrayList.addAll copies the argument before adding, so appending a program to itself
        // doubles its commands once. A null program throws NullPointerException.
        commands.addAll(program.getCommandsInternal());
        return this;
    }

    /**
     * Returns a new crane program containing the same commands as this one.
     *
     * @return the copy of this object
     */
    @Override
    public CraneProgram clone() {
        // This builds a fresh list rather than using Object.clone. The copy shares the same
        // command objects.
        var newProgram = new CraneProgram();
        newProgram.appendProgram(this);
        return newProgram;
    }

    @Override
    public String toString() {
        var sb = new StringBuilder("CRANE PROGRAM: ");
        if (commands.isEmpty()) {
            sb.append("empty");
        } else {
            sb.append("start\n");
            commands.forEach(command -> sb.append("\t").append(command).append("\n"));
            sb.append("CRANE PROGRAM: end");
        }
        return sb.toString();
    }

    /**
     * Commands extend Serializable because the program is serialized together with its command
     * list.
     */
    @MireMexInternalAPI
    public interface Command extends Serializable {
        CommandType getType();
    }

    @MireMexInternalAPI
    public enum CommandType {
        MOVE_HOOK, MOVE_TROLLEY, MOVE_BRIDGE, MOVE_CONCURRENTLY, MOVE_TO_POINT, DELAY
    }

    /**
     * A single-axis or concurrent move. For a single-axis type, the offsets of the other two
     * components remain NaN.
     */
    @MireMexInternalAPI
    public static class CommandMoveAtomic implements Command {
        private static final long serialVersionUID = -6547999196452900291L;

        // meters
        private double hookOffset = Double.NaN;

        // meters
        private double bridgeOffset = Double.NaN;

        // meters
        private double trolleyOffset = Double.NaN;

        private CommandType type;

        /**
         * The conversion runs before the type check. Any type other than hook, trolley or bridge
         * is rejected with UnsupportedOperationException.
         */
        private CommandMoveAtomic(CommandType type, double unitsOffset, LengthUnits units) {
            double metersOffset = units.convertTo(unitsOffset, LengthUnits.METER);
            this.type = type;
            switch (type) {
                case MOVE_HOOK:
                    this.hookOffset = metersOffset;
                    break;
                case MOVE_TROLLEY:
                    this.trolleyOffset = metersOffset;
                    break;
                case MOVE_BRIDGE:
                    this.bridgeOffset = metersOffset;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported movement type");
            }
        }

        private CommandMoveAtomic(double bridgeOffset, double trolleyOffset, double hookOffset, LengthUnits units) {
            this.type = CommandType.MOVE_CONCURRENTLY;
            this.bridgeOffset = units.convertTo(bridgeOffset, LengthUnits.METER);
            this.trolleyOffset = units.convertTo(trolleyOffset, LengthUnits.METER);
            this.hookOffset = units.convertTo(hookOffset, LengthUnits.METER);
        }

        public double getBridgeOffset() {
            return this.bridgeOffset;
        }

        public double getTrolleyOffset() {
            return this.trolleyOffset;
        }

        public double getHookOffset() {
            return this.hookOffset;
        }

        /**
         * Returns bridge, trolley and hook as x, y and z. For single-axis commands, two of them
         * are NaN.
         */
        public Point getOffsets() {
            return new Point(this.bridgeOffset, this.trolleyOffset, this.hookOffset);
        }

        @Override
        public CommandType getType() {
            return type;
        }

        /**
         * Every variant, including MOVE_CONCURRENTLY, ends with " m" because all offsets are
         * stored in meters.
         */
        @Override
        public String toString() {
            var sb = new StringBuilder("MOVE ");
            switch (type) {
                case MOVE_HOOK:
                    sb.append("HOOK ").append(hookOffset);
                    break;
                case MOVE_TROLLEY:
                    sb.append("TROLLEY ").append(trolleyOffset);
                    break;
                case MOVE_BRIDGE:
                    sb.append("BRIDGE ").append(bridgeOffset);
                    break;
                case MOVE_CONCURRENTLY:
                    sb.append("CONCURRENTLY ");
                    sb.append("[").append(bridgeOffset);
                    sb.append(", ").append(trolleyOffset);
                    sb.append(", ").append(hookOffset);
                    sb.append("]");
                    break;
                default:
                    break;
            }
            sb.append(" m");
            return sb.toString();
        }
    }

    @MireMexInternalAPI
    public static class CommandMoveComposite implements Command {
        private static final long serialVersionUID = -2279969294591000192L;
        // meters
        private double safeHeight;
        private Point xyz;

        /**
         * The target point keeps its original coordinates, while the safe height is converted to
         * meters.
         */
        private CommandMoveComposite(Point xyz, double safeHeight, LengthUnits units) {
            this.xyz = xyz;
            this.safeHeight = units.convertTo(safeHeight, LengthUnits.METER);
        }

        public double getSafeHeight() {
            return this.safeHeight;
        }

        public Point getXYZ() {
            return this.xyz;
        }

        @Override
        public CommandType getType() {
            return CommandType.MOVE_TO_POINT;
        }

        @Override
        public String toString() {
            var sb = new StringBuilder("MOVE ");
            // The point is labelled in pixels because it is never converted. The safe height is in
            // meters.
            sb.append("TO_POINT ").append(xyz);
            sb.append(" px");
            sb.append(", SAFE_HEIGHT ").append(safeHeight).append(" m");
            return sb.toString();
        }
    }

    @MireMexInternalAPI
    public static class CommandWait implements Command {

        private static final long serialVersionUID = -723898015640600550L;
        // sec
        private double time;

        private CommandWait(double duration, TimeUnits units) {
            this.time = units.convertTo(duration, TimeUnits.SECOND);
        }

        public double getTime() {
            return this.time;
        }

        @Override
        public CommandType getType() {
            return CommandType.DELAY;
        }

        @Override
        public String toString() {
            return "DELAY " + time + " sec";
        }
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    @MireMexInternalAPI
    public Command getCommandInternal(int index) {
        return commands.get(index);
    }

    /**
     * Returns the backing list itself, so changes to it change this program.
     */
    @MireMexInternalAPI
    public List<Command> getCommandsInternal() {
        return commands;
    }
}
