package com.miremex.engine.markup;

public enum RobotEndEffector {
	/**
	 * Only this value makes collectChangedProperties report the gripper as visible.
	 */
	ROBOT_END_EFFECTOR_GRIPPER, //!< Gripper
	ROBOT_END_EFFECTOR_NONE, //!< No end effector object
	ROBOT_END_EFFECTOR_VACUUM_GRIPPER, //!< Vacuum gripper
	ROBOT_END_EFFECTOR_WELDING_GUN //!< Welding gun
}
