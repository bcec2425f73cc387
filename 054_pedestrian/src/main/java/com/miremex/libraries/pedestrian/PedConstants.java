/*
 * Groups the option enums and private default values used by the pedestrian library. Most enums
 * pair each constant with a Messages entry, and getMessage returns that entry's display text.
 * Several enums also wrap an engine-level value, such as a Source.ArrivalType, a Delay.Type, or an
 * AgentConstants queue, service-group or exceeded-queue policy. Some of these provide a static
 * reverse lookup from the engine value back to the library constant, and those lookups differ in
 * how they handle unmatched input. CustomObjectKey supplies the key under which PedBlock_xjal
 * stores its shared startup configuration on the root agent.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.markup.ExceededQueuePolicy;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;

public final class PedConstants {

    public enum StopReason {
        OBSTACLES,
        PEDS,
        NONE
    }

    /**
     * Each constant keeps its Messages.AttractorChoice entry, and getMessage returns that entry's
     * text.
     */
    public enum AttractorChoice {
        NONE(Messages.AttractorChoice.NONE),
        RANDOM(Messages.AttractorChoice.RANDOM),
        FREE(Messages.AttractorChoice.FREE),
        CUSTOM(Messages.AttractorChoice.CUSTOM);

        private Messages.AttractorChoice messages;

        AttractorChoice(Messages.AttractorChoice messages) {
            this.messages = messages;
        }


        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    private static Color lightGreen;
    /**
     * The default numbers are private, static and not final, so only code inside this class can
     * read or change them.
     */
    private static double epsilon = 0.00001;
    private static double defaultSpeedFactor = 0.6;
    private static double defaultRadius = 0.25;
    private static double defaultWeight = 0.5;
    private static double defaultSpacing = 0.25;
    private static double defaultLength = 80.0;
    private static double defaultWidth = 10.0;
    private static double defaultRange = 100.0;
    private static boolean debugFlag = false;

    private static boolean enabled = false;

    static {
        new Color(225, 240, 190);
    }

    /**
     * getMessage is private here, so only code inside PedConstants can ask this enum for its
     * display text.
     */
    public static enum AssemblingMode {
        BY_CONDITIONS(Messages.AssemblingMode.BY_CONDITIONS),
        BY_MATCHING(Messages.AssemblingMode.BY_MATCHING);

        private Messages.AssemblingMode messages;

        AssemblingMode(Messages.AssemblingMode messages) {
            this.messages = messages;
        }

        private String getMessage() {
            return this.messages.getMessage();
        }
    }

    /**
     * Each constant carries both the matching Source arrival type and a message. For example,
     * RATE.getSourceType() returns Source.RATE, which lets a library option configure an engine
     * Source directly.
     */
    public enum ArrivalType {
        RATE(Source.RATE, Messages.ArrivalType.RATE),
        INTERARRIVAL_TIME(Source.INTERARRIVAL_TIME, Messages.ArrivalType.INTERARRIVAL_TIME),
        RATE_SCHEDULE(Source.RATE_SCHEDULE, Messages.ArrivalType.RATE_SCHEDULE),
        ARRIVAL_SCHEDULE(Source.ARRIVAL_SCHEDULE, Messages.ArrivalType.ARRIVAL_SCHEDULE),
        MANUAL(Source.MANUAL, Messages.ArrivalType.MANUAL);

        private Source.ArrivalType sourceType;
        private Messages.ArrivalType messages;

        ArrivalType(Source.ArrivalType sourceType, Messages.ArrivalType messages) {
            this.sourceType = sourceType;
            this.messages = messages;
        }

        final Source.ArrivalType getSourceType() {
            return this.sourceType;
        }

        public final String getMessage() {
            return this.messages.getMessage();
        }
    }

    public enum DelayStartsWhen {
        SINCE_ENTER_BLOCK(Messages.DelayStartsWhen.SINCE_ENTER_BLOCK),
        SINCE_BEGIN_WAIT(Messages.DelayStartsWhen.SINCE_BEGIN_WAIT),
        SINCE_MANUAL_CALL(Messages.DelayStartsWhen.SINCE_MANUAL_CALL);

        private Messages.DelayStartsWhen messages;

        DelayStartsWhen(Messages.DelayStartsWhen messages) {
            this.messages = messages;
        }

        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    /**
     * getDelayType turns the library option into the Delay.Type used by the process-modeling
     * Delay, for example TIMEOUT becomes Delay.TIMEOUT.
     */
    public enum DelayType {
        TIMEOUT(Delay.TIMEOUT, Messages.DelayType.TIMEOUT),
        MANUAL(Delay.MANUAL, Messages.DelayType.MANUAL);

        private Delay.Type delayType;
        private Messages.DelayType messages;

        DelayType(Delay.Type delayType, Messages.DelayType messages) {
            this.delayType = delayType;
            this.messages = messages;
        }

        final Delay.Type getDelayType() {
            return this.delayType;
        }

        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    /**
     * CLOSEST shows the text of the CLOSEST_QUEUE message entry, not an entry of its own name.
     */
    public enum EscalatorChoicePolicy {
        CLOSEST(Messages.EscalatorChoicePolicy.CLOSEST_QUEUE),
        CUSTOM(Messages.EscalatorChoicePolicy.CUSTOM);

        private Messages.EscalatorChoicePolicy messages;

        EscalatorChoicePolicy(Messages.EscalatorChoicePolicy messages) {
            this.messages = messages;
        }

        public final String getMessage() {
            return this.messages.getMessage();
        }
    }

    /**
     * Each constant wraps the engine's ExceededQueuePolicy for queue lines that run out of room.
     * getPolicy and fromPolicy convert in each direction.
     */
    public enum ExceededQueueLinePolicy {
        EXTEND_QUEUE_TO_THE_FREE_SPACE(AgentConstants.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE),
        CROWD_ROUND_AT_THE_QUEUE_END(AgentConstants.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END);

        private ExceededQueuePolicy policy;

        ExceededQueueLinePolicy(ExceededQueuePolicy policy) {
            this.policy = policy;
        }

        private ExceededQueuePolicy getPolicy() {
            return this.policy;
        }

        private static ExceededQueueLinePolicy fromPolicy(ExceededQueuePolicy policy) {
            // Each engine value maps to the same-named library constant, and any other value
            // throws IllegalArgumentException. A null policy throws NullPointerException, because
            // Java cannot switch on a null enum.
            switch(policy) {
                case EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE:
                    return EXTEND_QUEUE_TO_THE_FREE_SPACE;
                case EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END:
                    return CROWD_ROUND_AT_THE_QUEUE_END;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public static enum GoToMode {
        ReachTarget,
        FollowRoute;
    }

    public enum GroupFormation {
        SWARM(Messages.GroupFormation.SWARM),
        CHAIN(Messages.GroupFormation.CHAIN),
        FRONT(Messages.GroupFormation.FRONT);

        private Messages.GroupFormation messages;

        GroupFormation(Messages.GroupFormation messages) {
            this.messages = messages;
        }

        /**
         * Returns a new strategy object on every call, so group members do not share formation
         * state through this method. The three cases cover every constant, so the null default is
         * never reached for them.
         */
        final PedGroupFormation createStrategy() {
            switch(this) {
                case CHAIN:
                    return new ChainFormation();
                case FRONT:
                    return new FrontFormation();
                case SWARM:
                    return new SwarmFormation();
                default:
                    return null;
            }
        }

        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    /**
     * The display text comes from the Messages.AssemblyCondition entries, not from an entry named
     * after this enum.
     */
    public enum GroupingMode {
        SIZE_REACHED(Messages.AssemblyCondition.SIZE_REACHED),
        TIMEOUT(Messages.AssemblyCondition.TIMEOUT),
        TIME_GAP(Messages.AssemblyCondition.TIME_GAP),
        CUSTOM(Messages.AssemblyCondition.CUSTOM);

        private Messages.AssemblyCondition messages;

        GroupingMode(Messages.AssemblyCondition messages) {
            this.messages = messages;
        }

        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    public enum LocationType {
        POINT,
        LINE,
        AREA;
    }

    public enum PathChoice {
        AUTO,
        CUSTOM;
    }

    public enum QueueChoicePolicy {
        SHORTEST_QUEUE(Messages.QueueChoicePolicy.SHORTEST_QUEUE),
        CLOSEST_QUEUE(Messages.QueueChoicePolicy.CLOSEST_QUEUE),
        CUSTOM(Messages.QueueChoicePolicy.CUSTOM);

        private Messages.QueueChoicePolicy messages;

        QueueChoicePolicy(Messages.QueueChoicePolicy messages) {
            this.messages = messages;
        }

        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    public enum QueueType {
        PATH_SFM,
        PATH_PM,
        AREA,
        MANUAL;
    }

    /**
     * The constant itself is the key passed to getCustomObject and setCustomObject. The
     * constructor does not keep its integer argument.
     */
    enum CustomObjectKey {
        STARTUP_CONFIGURATION(0);

        CustomObjectKey(int id) {
        }
    }

    /**
     * Each constant wraps an AgentConstants service-queue policy. getQueuePolicy and
     * fromQueuePolicy convert between the two forms.
     */
    public enum ServiceChoicePolicy {
        LONGEST_QUEUE(AgentConstants.SERVICE_QUEUE_LONGEST),
        CLOSEST_STRICT(AgentConstants.SERVICE_QUEUE_CLOSEST_STRICT),
        CLOSEST_NON_EMPTY(AgentConstants.SERVICE_QUEUE_CLOSEST_NON_EMPTY),
        CUSTOM(AgentConstants.SERVICE_QUEUE_CUSTOM);

        private ServiceQueueChoicePolicy queuePolicy;

        ServiceChoicePolicy(ServiceQueueChoicePolicy policy) {
            this.queuePolicy = policy;
        }

        private ServiceQueueChoicePolicy getQueuePolicy() {
            return this.queuePolicy;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose wrapped policy
         * is the same object as the argument. For example, SERVICE_QUEUE_CLOSEST_STRICT yields
         * CLOSEST_STRICT. An unmatched value returns null instead of throwing, unlike the
         * switch-based converters in this class.
         */
        private static ServiceChoicePolicy fromQueuePolicy(ServiceQueueChoicePolicy policy) {
            ServiceChoicePolicy[] values;
            int length = (values = values()).length;

            for (int i = 0; i < length; i++) {
                ServiceChoicePolicy candidate;
                if ((candidate = values[i]).queuePolicy == policy) {
                    return candidate;
                }
            }

            return null;
        }
    }

    /**
     * This enum wraps the engine's service-group behavior mode. fromMode throws
     * IllegalArgumentException for any mode outside the two listed.
     */
    public static enum ServiceGroupBehaviorModeType {
        SAME_FOR_ALL_GROUPS(AgentConstants.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS),
        DEPENDS_ON_INCOMING_GROUP(AgentConstants.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP);

        private ServiceGroupBehaviorMode mode;

        private ServiceGroupBehaviorModeType(ServiceGroupBehaviorMode mode) {
            this.mode = mode;
        }

        private ServiceGroupBehaviorMode getMode() {
            return this.mode;
        }

        private static ServiceGroupBehaviorModeType fromMode(ServiceGroupBehaviorMode mode) {
            switch(mode) {
                case SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS:
                    return SAME_FOR_ALL_GROUPS;
                case SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP:
                    return DEPENDS_ON_INCOMING_GROUP;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Each constant pairs an engine ServiceGroupBehavior with its message.
     */
    public enum ServiceGroupBehaviorType {
        INDIVIDUAL_SERVING(AgentConstants.SERVICE_GROUP_INDIVIDUAL_SERVING, Messages.ServiceGroupBehavior.INDIVIDUAL_SERVING),
        ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE(AgentConstants.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE, Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE),
        ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA(AgentConstants.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA, Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA);

        private ServiceGroupBehavior behavior;
        private Messages.ServiceGroupBehavior messages;

        ServiceGroupBehaviorType(ServiceGroupBehavior behavior, Messages.ServiceGroupBehavior messages) {
            this.behavior = behavior;
            this.messages = messages;
        }

        private ServiceGroupBehavior getBehavior() {
            return this.behavior;
        }

        static ServiceGroupBehaviorType fromBehavior(ServiceGroupBehavior behavior) {
            // The case order differs from the declaration order, but each engine value still maps
            // to the same-named constant. An unknown value throws IllegalArgumentException, and a
            // null value throws NullPointerException from the enum switch.
            switch(behavior) {
                case SERVICE_GROUP_INDIVIDUAL_SERVING:
                    return INDIVIDUAL_SERVING;
                case SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
                    return ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;
                case SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE:
                    return ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
                default:
                    throw new IllegalArgumentException();
            }
        }

        final String getMessage() {
            return this.messages.getMessage();
        }
    }

    public enum ServiceType {
        POINT,
        PASSAGE;
    }

    /**
     * This enum is package-private, so only code in the pedestrian package can refer to these
     * action kinds.
     */
    enum PedAction {
        GO_TO,
        WAIT,
        QUEUE_SFM,
        QUEUE_PM,
        ESCALATOR,
        CHANGE_GROUND,
        NULL;
    }
}
