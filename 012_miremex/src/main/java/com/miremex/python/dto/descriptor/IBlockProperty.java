package com.miremex.python.dto.descriptor;

import java.util.List;

/**
 * A property of a block type (a param or an action): the condition under which it counts and its
 * arguments.
 */
public interface IBlockProperty {

	String getWhen();

	void setWhen(String when);

	List<String> getArgs();

	void setArgs(List<String> args);
}
