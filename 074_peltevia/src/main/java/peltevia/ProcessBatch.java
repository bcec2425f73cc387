package peltevia;

/**
 * Option list: how a process batch is sized (Scenario.processBatchConfiguration).
 */
public enum ProcessBatch
{
	EXPLICIT;
}
