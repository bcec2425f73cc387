/*
 * Lists four parts of a member: name, type, arguments and fields.
 */
package com.miremex.engine.internal;

public enum MemberPart {
	NAME,
	TYPE,
	ARGUMENTS,
	FIELDS;
}
