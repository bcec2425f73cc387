package brilevia;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;

/**
 * The library's log: messages go to the model's console.
 */
public class Logger
{
	public static void logInfo(Agent agent, String message) {
		Utilities.traceln((agent != null ? agent.getName() + ": " : "") + message);
	}

	public static void logError(String message) {
		Utilities.traceln("ERROR: " + message);
	}
}
