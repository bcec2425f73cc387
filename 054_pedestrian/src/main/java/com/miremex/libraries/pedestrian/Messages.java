package com.miremex.libraries.pedestrian;

final class Messages {
	
	/**
	 * One counter is shared by every nested enum below. Each constant takes the next number when
	 * its enum is initialized, so a key depends on how many constants were numbered before it
	 * across all these enums.
	 */
	private static int counter = 0;
	
	/**
	 * Returns the current count as a string, then increments it: the first call gives "0", the
	 * second "1".
	 */
	static String nextKey() {
		return String.valueOf(counter++);
	}
	
	/**
	 * Within one enum, keys follow declaration order. Inserting, removing or reordering a constant
	 * shifts the key of every constant after it, and so changes the key handed to
	 * PedResourceBundle.
	 */
	enum ParameterError {
		PAREMETER_IS_NOT_SPECIFIED(nextKey()), 
		PARAMETER_MUST_BE_GREATHER_THAN(nextKey()), 
		PARAMETER_SHOULD_NOT_BE(nextKey()), 
		PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY(nextKey()), 
		PARAMETER_SHOULD_BE_IN_RANGE(nextKey()),
		MORE_THAN_ONE_SETTINGS_ON_DIAGRAM(nextKey()),
		UNREACHABLE_TARGET(nextKey()),
		POINT_IS_OUT_OF_GROUND_BOUNDS(nextKey()),
		ARGUMENT_IS_NULL(nextKey()),
		ELEMENT_DOES_NOT_BELONG_TO(nextKey()),
		PATHWAY_LOCATED_DIFFERENT_GROUND(nextKey()),
		QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES(nextKey())
		;
		private final String key;

		ParameterError(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		/**
		 * Looks up the key with no arguments.
		 */
		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}

		/**
		 * Same key as getMessage, with args also passed to the lookup.
		 */
		public final String format(Object ... args) {
			return PedResourceBundle.lookup(key, args);
		}
	}

	/**
	 * Continues the shared numbering, so the same reordering rule as ParameterError applies.
	 */
	enum BlockType {
		AREA_DESCRIPTOR(nextKey()),
		AREA_DESCRIPTOR_MAXIMUM_SPEED(nextKey()),
		AREA_DESCRIPTOR_SPEED_FACTOR(nextKey()),
		AREA_DESCRIPTOR_THROUGHPUT(nextKey()),
		AREA_DESCRIPTOR_MOVING_SPEED(nextKey()),
		CHANGE_GROUND(nextKey()), 
		DENSITY_MAP(nextKey()), 
		ENTER(nextKey()),
		ENTER_GROUPS(nextKey()),
		EXIT(nextKey()),
		GO_TO(nextKey()),
		GROUP_ASSEMBLE(nextKey()),
		GROUP_CHANGE_FORMATION(nextKey()),
		GROUP_DISASSEMBLE(nextKey()),
		SERVICE(nextKey()),
		ESCALATOR(nextKey()),
		SETTINGS(nextKey()),
		SINK(nextKey()),
		SOURCE(nextKey()),
		SOURCE_GROUPS(nextKey()),
		SOURCE_ARRIVAL(nextKey()),
		SOURCE_ARRIVAL_RATE(nextKey()),
		SOURCE_MAXIMUM_ARRIVALS(nextKey()),
		WAIT(nextKey()),
		WAIT_DELAY_STARS_WHEN(nextKey()),
		WAIT_CAPACITY(nextKey()),
		WAIT_TOUCH_TOLERANCE(nextKey())
		;
		private final String key;

		BlockType(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		/**
		 * Private, so other classes get BlockType text only through format.
		 */
		private String getMessage() {
			return PedResourceBundle.lookup(key);
		}

		public final String format(Object ... args) {
			return PedResourceBundle.lookup(key, args);
		}

	}
	
	/**
	 * The trailing comma before the semicolon is legal and adds no constant.
	 */
	enum ModelCheckError {
		ERROR_EDUCATIONAL_BLOCK_COUNT(nextKey()),
		ERROR_EDUCATIONAL_UNSUPPORTED_BLOCKS(nextKey()),
		ERROR_EDUCATIONAL_BLOCK_TOTAL_COUNT(nextKey()),
		ERROR_EDUCATIONAL_SIMULATION_TIME(nextKey()),
		ERROR_PLE_BLOCK_COUNT(nextKey()),
		ERROR_PLE_UNSUPPORTED_BLOCKS(nextKey()),
		ERROR_PLE_BLOCK_TOTAL_COUNT(nextKey()),
		ERROR_PLE_SIMULATION_TIME(nextKey()),
		ERROR_ADVANCED_BLOCK_COUNT(nextKey()),
		ERROR_ADVANCED_UNSUPPORTED_BLOCKS(nextKey()),
		ERROR_ADVANCED_BLOCK_TOTAL_COUNT(nextKey()),
		ERROR_ADVANCED_SIMULATION_TIME(nextKey()),
		ERROR_NOT_AVAILABLE(nextKey()),
		;
		private String key;

		ModelCheckError(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}

		public final String format(Object ... args) {
			return PedResourceBundle.lookup(key, args);
		}

	}

	/**
	 * Strategy for choosing queue inside a service by a pedestrian or a group of pedestrians
	 */
	public enum QueueChoicePolicy  {
	/**
	 * Chooses the shortest queue
	 */
	 SHORTEST_QUEUE(nextKey()),
	 
	 /**
	  * Chooses the closest queue
	  */
	 CLOSEST_QUEUE(nextKey()),
	 
	 /**
	  * Chooses the queue that is returned by the appropriate custom logic specified as function
	  */
	 CUSTOM(nextKey());

		/**
		 * Set once by the constructor and never changed in this enum, although it is not final.
		 */
		private String key;

		QueueChoicePolicy(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}
		
	}
	
	/**
	 * Used to choose an escalator on each floor 
	 */
	public enum EscalatorChoicePolicy  {
	/**
	 * Chooses the closest escalator queue
	 */
	 CLOSEST_QUEUE(nextKey()),
	 
	 /**
	  * Chooses the queue that is returned by the appropriate custom logic specified as function
	  */
	 CUSTOM(nextKey());

		private String key;

		EscalatorChoicePolicy(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}
		
	}
	
	/**
	 * Behavior of an individual pedestrian during the service. Relevant for the group of pedestrians.
	 */
	public enum ServiceGroupBehavior {
		/**
		 * Each pedestrian waits in queue until he is served and then continues to move.
		 */
		INDIVIDUAL_SERVING(nextKey()), 
		
		/**
		 * One group member is served, others wait in queue.
		 */
		ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE(nextKey()),
		
		/**
		 * One group member is served, others wait in service area.
		 */
		ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA(nextKey());
		
		private String key;

		ServiceGroupBehavior(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}
	}
	
	

	/**
	 * One or more condition should be used if group of pedestrians is assembling.
	 */
	enum AssemblyCondition {
		/**
		 * Group is complete when the required number of pedestrians is reached.
		 */
		SIZE_REACHED(nextKey()),
		
		/**
		 * Group is complete when there are no new pedestrians for a specified period of time.
		 */
		TIMEOUT(nextKey()),
		
		/**
		 * Group is complete when a large enough gap occurs between arrivals.
		 */
		TIME_GAP(nextKey()),
		
		/**
		 * Group is complete when met the specified condition.
		 */
		CUSTOM(nextKey());
		private String key;

		AssemblyCondition(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}
	}
	
	/**
	 * Defines conditions for groups assembling from ungrouped pedestrians.
	 */
	public enum AssemblingMode {
		/**
		 * Formed group is determined by conditions specified as parameter of Group Assemble block.
		 */
		BY_CONDITIONS(nextKey()),
		
		/**
		 * Formed group of pedestrians with equal assembling keys of Group Assemble block.
		 */
		BY_MATCHING(nextKey());
		
		private String key;

		AssemblingMode(String key) {
			this.key = key;
		}

		/**
		 * Private here, unlike the other enums, so only this enum can read its key.
		 */
		private String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}
	}

	
	public enum AttractorChoice {

		/**
		 * Attractor is not chosen. Pedestrians go to the specified target.
		 */
		NONE(nextKey()),

		/**
		 * Attractor is chosen randomly each new destination..
		 */
		RANDOM(nextKey()),

		/**
		 * Freely chosen by pedestrian from the place where he is..
		 */
		FREE(nextKey()),
		
		/**
		 * Chosen from the specified attractor list.
		 */
		CUSTOM(nextKey());
		
		private String key;


		AttractorChoice(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}
	}
	
	
	/**
	 * Logic by using of which pedestrian changes group formation.
	 * Relevant for the group of pedestrians.
	 */
	public enum GroupFormation {
		/**
		 * Different pedestrians in group can have different preferred speed. 
		 */
		SWARM(nextKey()),
		
		/**
		 * Formation can be arbitrary irregular but all group members have the same preferred speed
		 */
		CHAIN(nextKey()),
		
		/**
		 * Formation is regular. All group members have the same preferred speed
		 */
		FRONT(nextKey());
		
		private String key;


		GroupFormation(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}

	}
	
	/**
	 * Logic by using of which pedestrian stop at some block to wait on arrival of other pedestrian(s).
	 */
	public enum DelayType {
		/**
		 * Waiting until end of delay time
		 */
		TIMEOUT(nextKey()),
		
		/**
		 * Waiting until leave
		 */
		MANUAL(nextKey());
		
		private String key;


		DelayType(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}

	}

	/**
	 * Logic by using of which pedestrian dynamically  change arrival rate of source.
	 */
	enum RateScale {
		/**
		 * Linear changes
		 */
		LINEAR(nextKey()),
		
		/**
		 * Logarithmic  changes
		 */
		LOGARITHMIC(nextKey()),
		
		/**
		 * Custom  changes
		 */
		CUSTOM(nextKey());
		
		private String key;


		RateScale(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		/**
		 * Private, so no other class reads RateScale text through this method.
		 */
		private String getMessage() {
			return PedResourceBundle.lookup(key);
		}

	}
	
	/**
	 * Defines the moment from which the waiting delay is counted.
	 */
	public enum DelayStartsWhen {
		/**
		 * Starts when pedestrian enters a block.
		 */
		SINCE_ENTER_BLOCK(nextKey()),
		
		/**
		 * Starts when pedestrian begins waiting until arrival of other pedestrians. 
		 */
		SINCE_BEGIN_WAIT(nextKey()),

		/**
		 * Starts when pedestrian restore target which he lost (going and straight to the leader)
		 */
		SINCE_MANUAL_CALL(nextKey());
		
		private String key;


		DelayStartsWhen(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}

	}

	/**
	 * Logic by using of which pedestrian dynamically  change arrival rate of source.
	 */
	public enum ArrivalType {
		/**
		 * Rate is used
		 */
		RATE(nextKey()),
		
		/**
		 * Interarrival time is used.
		 */
		INTERARRIVAL_TIME(nextKey()),
		
		/**
		 * Rate schedule is used to set time dependent rates.
		 */
		RATE_SCHEDULE(nextKey()),

		/**
		 * Arrival time schedule is used to generate pedestrian arrivals at specified time moments. 
		 */
		ARRIVAL_SCHEDULE(nextKey()),

		/**
		 * Call an enter() method to eject pedestrians at time moments.
		 */
		MANUAL(nextKey());

		private String key;


		ArrivalType(String key) {
			this.key = key;
		}

		final String getKey() {
			return key;
		}

		public final String getMessage() {
			return PedResourceBundle.lookup(key);
		}

	}

}
