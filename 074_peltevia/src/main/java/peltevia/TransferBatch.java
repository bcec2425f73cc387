package peltevia;

/**
 * Option list: how a transfer batch is sized (Scenario.transferBatchConfiguration); PROCESS_BATCH moves
 * the process batch as it is.
 */
public enum TransferBatch
{
	PROCESS_BATCH;
}
