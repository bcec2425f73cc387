/*
 * Holds per-run logging counters, seen names, id lookup maps and an enabled flag, in
 * package-private fields that other classes in this package update directly.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Pair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@MireMexInternalAPI
public class DatabaseLogProperties implements Serializable {
	private static final long serialVersionUID = -4002893644036580916L;
	int eventCount = 0;
	int errorCount = 0;
	Set<String> seenNames = new HashSet<>();
	int warningCount = 0;
	int droppedCount = 0;
	final Map<Class<?>, Integer> classIds = new HashMap<>(); // type -> code
	final Map<Pair<Integer, String>, Integer> pairIds = new HashMap<>();
	final Map<Long, Integer> longIds = new HashMap<>();
	boolean enabled = true;
	
	@MireMexInternalAPI
	public void resetBeforeStart(){
		eventCount = 0;
		errorCount = 0;
		seenNames.clear();
		warningCount = 0;
		droppedCount = 0;
		classIds.clear();
		pairIds.clear();
		longIds.clear();
		enabled = true;
	}
	
}
