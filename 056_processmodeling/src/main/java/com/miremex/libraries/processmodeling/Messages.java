/*
 * Holds the library's user-facing texts as public static strings, filled once from the messages
 * resource bundle when the class is initialized, together with helpers that put arguments into
 * them. A caller reads a field such as CAPACITY_LABEL, which triggers class initialization and so
 * the static block. It then passes the text and any arguments to format or one of its five
 * aliases, each of which calls format directly. All state is static and shared by every caller,
 * and the private constructor means no instance is ever made. A text passed with no arguments is
 * returned untouched, so it is never parsed as a format string.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.internal.MessagesBase;

// The public fields are filled by name from the resource bundle when the class loads.
public final class Messages extends MessagesBase
{
	/**
	 * Fully qualified base name of the bundle, handed to the loader in the static block together
	 * with this class. As a compile-time constant it already holds its value when that block runs.
	 * The trailing marker tells the Eclipse string externalization check to leave this literal
	 * alone.
	 */
	private static final String BUNDLE_NAME = "com.miremex.libraries.processmodeling.messages"; //$NON-NLS-1$

	/**
	 * The text fields have no initializer and are not final, so the static block is the only place
	 * in this class that gives them values, and they are null until it has run. Names that differ
	 * only in style, such as BLOCKED_LABEL and blockedLabel, are separate fields, and each holds
	 * its own value.
	 */
	public static String ACCUMULATING_LABEL;
	public static String AGENT_NOT_FOUND;
	public static String AGENT_NOT_IN_RACK;
	public static String ARGUMENT_IS_NULL;
	public static String ARRIVALS_HEADER;
	public static String ARRIVAL_SCHEDULE_DESCRIPTION;
	public static String ASSEMBLER_DELAY;
	public static String ASSEMBLER_IN1;
	public static String ASSEMBLER_IN2;
	public static String ASSEMBLER_IN3;
	public static String ASSEMBLER_IN4;
	public static String ASSEMBLER_IN5;
	public static String ASSEMBLER_INVALID_QUEUE_INDEX;
	public static String ASSEMBLER_QUANTITY1;
	public static String ASSEMBLER_QUANTITY2;
	public static String ASSEMBLER_QUANTITY3;
	public static String ASSEMBLER_QUANTITY4;
	public static String ASSEMBLER_QUANTITY5;
	public static String ASSEMBLER_QUEUE1;
	public static String ASSEMBLER_QUEUE2;
	public static String ASSEMBLER_QUEUE3;
	public static String ASSEMBLER_QUEUE4;
	public static String ASSEMBLER_QUEUE5;
	public static String BATCH_SIZE_LABEL;
	public static String BATCH_SIZE_NOT_POSITIVE;
	public static String BLOCKED;
	public static String BLOCKED_LABEL;
	public static String BLOCKED_VALUE;
	public static String CANNOT_CHANGE_START_TIME;
	public static String CANNOT_DETACH_STATIC;
	public static String CAPACITY;
	public static String CAPACITY_LABEL;
	public static String CAPACITY_NOT_POSITIVE;
	public static String CONTAINS;
	public static String CONTENTS_SIZE_LABEL;
	public static String COUNT_PREFIX;
	public static String DELAYED_INFO;
	public static String DELAY_NOT_USED_INFO;
	public static String DELAY_SIZE_LABEL;
	public static String DELAY_USED_INFO;
	public static String DESTINATION_TYPE_CHANGED;
	public static String DESTINATION_TYPE_LABEL;
	public static String DEST_ATTRACTOR_TEXT;
	public static String DEST_ENTITY_TEXT;
	public static String DEST_NODE_TEXT;
	public static String DEST_RESOURCE_HOME_TEXT;
	public static String DEST_RESOURCE_TEXT;
	public static String DISABLED;
	public static String DUPLICATE_ENTRY;
	public static String EMPTY_RESOURCE_SETS;
	public static String ENABLED;
	public static String ENTITIES_INSIDE_LABEL;
	public static String ENTITY_CONFLICT;
	public static String ENTITY_STUCK_IN_PORT;
	public static String ENTRY_COUNT;
	public static String ERROR_AGENT_NOT_IN_NODE;
	public static String ERROR_EMPTY_PARAMETER;
	public static String ERROR_NOT_ALL_ATTACHED;
	public static String ERROR_NO_NETWORK;
	public static String ERROR_STATIC_POOL;
	public static String ERROR_UNEXPECTED_PARAMETER_VALUE;
	public static String FALSE_TEXT;
	public static String FALSE_VALUE;
	public static String GEO_PLACE_NOT_FOUND;
	public static String INPUT_LABEL;
	public static String INSTANT_TRANSMISSION_FAILED;
	public static String INTERARRIVAL_TIME_DESCRIPTION;
	public static String INVALID_CONNECTION;
	public static String INVALID_PARAMETER_VALUE;
	public static String INVALID_PORT_CONNECTION;
	public static String INVALID_VALUE;
	public static String IN_LABEL;
	public static String IN_PORT;
	public static String IN_PORT_INFO;
	public static String IN_PORT_LABEL;
	public static String IN_PORT_PREFIX;
	public static String LENGTH_LABEL;
	public static String MANUAL_DESCRIPTION;
	public static String MATCH_CAPACITY1;
	public static String MATCH_CAPACITY2;
	public static String MATCH_IN1;
	public static String MATCH_IN2;
	public static String MATCH_OUT1;
	public static String MATCH_OUT2;
	public static String MATCH_OUT_PREEMPTED1;
	public static String MATCH_OUT_PREEMPTED2;
	public static String MATCH_OUT_TIMEOUT1;
	public static String MATCH_OUT_TIMEOUT2;
	public static String MATCH_PREEMPTION1;
	public static String MATCH_PREEMPTION2;
	public static String MATCH_QUEUE1_CONTENTS;
	public static String MATCH_QUEUE2_CONTENTS;
	public static String MATCH_TIMEOUT1;
	public static String MATCH_TIMEOUT2;
	public static String MAX_ARRIVALS_DESCRIPTION;
	public static String MEAN_SIZE_LABEL;
	public static String MISSING_BLOCK;
	public static String MISSING_PARAMETER;
	public static String MOVING_INFO;
	public static String MOVING_UNIT_NOT_FOUND;
	public static String NEGATIVE_VALUE;
	public static String NO;
	public static String NOT_ALL_DETACHED;
	public static String NOT_ALL_UNITS_SEIZED;
	public static String NOT_BLOCKED_VALUE;
	public static String NOT_ENOUGH_SEIZED_UNITS;
	public static String NO_APPROACH_DIRECTION;
	public static String NO_DESTINATION;
	public static String NO_NETWORK;
	public static String NO_RACK_SYSTEM;
	public static String NO_RESTRICTED_AREA_START;
	public static String NO_TEXT;
	public static String NULL_ARGUMENT;
	public static String NULL_PARAMETER;
	public static String OUTPUT_DESCRIPTION;
	public static String OUT_LABEL;
	public static String OUT_PORT;
	public static String OUT_PORT_ALREADY_CONNECTED;
	public static String OUT_PORT_INFO;
	public static String OUT_PORT_LABEL;
	public static String OUT_PORT_MULTIPLE_CONNECTIONS;
	public static String OUT_PORT_NOT_CONNECTED;
	public static String OUT_PORT_PREFIX;
	public static String OUT_PREEMPTED_LABEL;
	public static String OUT_PREEMPTED_PORT_LABEL;
	public static String OUT_TIMEOUT_LABEL;
	public static String OUT_TIMEOUT_PORT_LABEL;
	public static String PARAMETER_CANNOT_BE_CHANGED;
	public static String PARAMETER_CANNOT_CHANGE;
	public static String PARAMETER_CHANGE_NOT_SUPPORTED;
	public static String PARAMETER_INVALID_VALUE;
	public static String PARAMETER_IS_NULL;
	public static String PARAMETER_NOT_CHANGEABLE;
	public static String PARAMETER_NOT_SET;
	public static String PARAMETER_NOT_SPECIFIED;
	public static String PENDING_TIMEOUTS_SUFFIX;
	public static String PERMANENT_LABEL;
	public static String PLACE_NOT_FOUND;
	public static String PORT_CONNECTED_BUT_DISABLED;
	public static String PORT_IN;
	public static String PORT_NOT_CONNECTED;
	public static String PORT_OUT;
	public static String PORT_OUT_COPY;
	public static String PREEMPTED_PORT;
	public static String PREEMPTION_ENABLED;
	public static String PREEMPTION_ENABLED_LABEL;
	public static String PREEMPTION_LABEL;
	public static String PREEMPTION_OPTION;
	public static String QUEUE_CAPACITY_LABEL;
	public static String QUEUE_SIZE_LABEL;
	public static String RATE_DESCRIPTION;
	public static String RATE_SCHEDULE_DESCRIPTION;
	public static String REMOVE_NOT_SUPPORTED;
	public static String RESERVATION_NOT_FOUND;
	public static String RESOURCES_NOT_USED_INFO;
	public static String RESOURCES_USED_INFO;
	public static String RESOURCE_FLOWCHART_HINT;
	public static String SEIZED_UNITS_NOT_RELEASED;
	public static String SEIZED_UNITS_ON_DESTROY;
	public static String SEIZE_QUEUE_INFO;
	public static String SELECT_OUTPUT_IN_PREFIX;
	public static String SIZE;
	public static String SIZE_LABEL;
	public static String SPEED_LABEL;
	public static String STATE_BUSY;
	public static String STATE_IDLE;
	public static String STATE_LABEL;
	public static String STATIC_RESOURCE_POOL_NOT_ALLOWED;
	public static String TIMEOUT_ENABLED;
	public static String TIMEOUT_ENABLED_LABEL;
	public static String TIMEOUT_LABEL;
	public static String TIMEOUT_OPTION;
	public static String TIMEOUT_PORT;
	public static String TIMEOUT_SUFFIX;
	public static String TRUE_TEXT;
	public static String TRUE_VALUE;
	public static String UNBLOCKED;
	public static String UNEXPECTED_PARAMETER_VALUE;
	public static String UNIT_DESCRIPTION;
	public static String UNKNOWN_ARRIVAL_TYPE;
	public static String UNKNOWN_PARAMETER_VALUE;
	public static String UNSUPPORTED_MODE;
	public static String USE_DELAY_INFO;
	public static String USE_RESOURCES_INFO;
	public static String VALUE_IS_NULL;
	public static String YES;
	public static String YES_TEXT;
	public static String agentNotInBlock;
	public static String agentNotStartedError;
	public static String biasToBase;
	public static String biasToFront;
	public static String blockedLabel;
	public static String capacityLabel;
	public static String capacityPrefix;
	public static String cellChoiceAuto;
	public static String cellChoiceLabel;
	public static String cellChoiceManual;
	public static String contentsCaption;
	public static String delayNotUsed;
	public static String delaySizeLabel;
	public static String delayUsed;
	public static String distributionLabel;
	public static String emptyParameterError;
	public static String emptyResourceSets;
	public static String en;
	public static String entitiesInsideLabel;
	public static String et;
	public static String falseText;
	public static String inCountLabel;
	public static String inLabel;
	public static String inPortCaption;
	public static String inPortLabel;
	public static String input1Caption;
	public static String input2Caption;
	public static String invalidParameterValue;
	public static String movingSizeLabel;
	public static String movingUnitNotFound;
	public static String negativeCapacity;
	public static String negativeEntitiesInside;
	public static String noFreeCell;
	public static String noStartObjectsError;
	public static String notAQueueError;
	public static String notOutPortError;
	public static String nullParameterError;
	public static String nullReturnedBy;
	public static String out1PortLabel;
	public static String out2PortLabel;
	public static String out3PortLabel;
	public static String out4PortLabel;
	public static String out5PortLabel;
	public static String outCountLabel;
	public static String outDropoffPortLabel;
	public static String outFPortLabel;
	public static String outLabel;
	public static String outPortLabel;
	public static String outTPortLabel;
	public static String outputCaption;
	public static String parameterChangeError;
	public static String pickedUpCountLabel;
	public static String portInLabel;
	public static String queueConnectionError;
	public static String rackSystemNotSpecified;
	public static String racksPrefix;
	public static String racksSuffix;
	public static String reservedPrefix;
	public static String resourcesNotUsed;
	public static String resourcesUsed;
	public static String seizeQueueSizeLabel;
	public static String sizePrefix;
	public static String sizeSuffix;
	public static String trueText;
	public static String unknownCombineModeError;
	public static String useDelayLabel;
	public static String useResourcesLabel;
	public static String utilizationPrefix;

	/**
	 * Only static members are used, so construction from outside is shut off.
	 */
	private Messages()
	{
	}

	/**
	 * Runs once, when the class is first used. Static field initializers and static blocks run in
	 * textual order, so a text field declared below this block with an initializer would overwrite
	 * the value loaded here.
	 */
	static
	{
		// Passing Messages.class gives the base class the type whose public static fields it
		// fills.
		MessagesBase.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The message with the arguments put in its format specifiers.
	 */
	static String format(String message, Object... args)
	{
		// With no arguments the message comes back as is, so a text holding a lone percent sign,
		// as in "100% full", is not parsed and cannot throw. With arguments, String.format fills
		// the text using the default locale; for example, format("Capacity: %d", 5) gives
		// "Capacity: 5". Extra arguments are ignored, while a missing argument or a bad specifier
		// throws an IllegalFormatException. A null varargs array throws NullPointerException at
		// args.length.
		return args.length == 0 ? message : String.format(message, args);
	}

	/**
	 * Returns exactly what format returns for the same arguments. The get, getString, getText,
	 * text and a methods all delegate this way, so a change to format changes every one of them.
	 */
	static String get(String message, Object... args)
	{
		return format(message, args);
	}

	/**
	 * Delegates to format. The message is used as the text itself, not looked up as a bundle key,
	 * so passing a key name with no arguments returns that name unchanged.
	 */
	static String getString(String message, Object... args)
	{
		return format(message, args);
	}

	/**
	 * Delegates to format, with the same rules: the text is unchanged when there are no arguments,
	 * and String.format runs when there are any.
	 */
	static String getText(String message, Object... args)
	{
		return format(message, args);
	}

	/**
	 * Delegates to format. A null message with no arguments comes back as null, while a null
	 * message with arguments makes String.format throw NullPointerException.
	 */
	static String text(String message, Object... args)
	{
		return format(message, args);
	}

	/**
	 * Delegates to format like the other aliases, with the same results on empty, extra or failing
	 * arguments.
	 */
	static String a(String message, Object... args)
	{
		return format(message, args);
	}
}
