package peltevia;

import java.io.Serializable;

/**
 * Plain holder of run settings with package-private fields, so callers read and write them
 * directly.
 */
public class Scenario implements Serializable
{
    RawMaterialType productionPriority = RawMaterialType.Q; // Production priority
    boolean useFixedSchedule = false; // Use fixed schedule: true or false
    boolean allowSwitching = true; // Allow switching between production types: true or false
    
    // Processing times for components and final products
    int var_RawMaterial_1_ServiceA_time = 15; // Processing time for component 1 at machine A
    int var_RawMaterial_1_ServiceC_time = 10; // Processing time for component 1 at machine C
    int var_RawMaterial_1and2_ServiceD_time = 15; // Processing time for components 1 and 2 at machine D
    int var_RawMaterial_2_ServiceB_time = 15; // Processing time for component 2 at machine B
    int var_RawMaterial_2_ServiceC_time = 5; // Processing time for component 2 at machine C
    int var_RawMaterial_2and3_ServiceD_time = 5; // Processing time for components 2 and 3 at machine D
    int var_RawMaterial_3_ServiceA_time= 10;
    int var_RawMaterial_3_ServiceB_time= 15;

    
    // Batch configuration settings
    ProcessBatch processBatchConfiguration = ProcessBatch.EXPLICIT; // Process batch configuration
    TransferBatch transferBatchConfiguration = TransferBatch.PROCESS_BATCH; // Transfer batch configuration
    /**
     * A quantity of 1 with EXPLICIT and PROCESS_BATCH settings means items move one at a time.
     */
    int processBatchQuantity = 1; // Process batch quantity
    int transferBatchQuantity = 1; // Transfer batch quantity
    
    // Weekly demand for P and Q
    int var_P_Demand_perWeek = 100; // Weekly demand for P
    int var_Q_Demand_perWeek = 50; // Weekly demand for Q
    
    // Weekly production plan for P and Q
    int var_P_Plan_perWeek = 100; // Weekly production plan for P
    int var_Q_Plan_perWeek = 50; // Weekly production plan for Q
    
    // Other parameters
    int numberOfDays = 5; // Number of days
    /**
     * One week is 5 × 480 = 2400 time units of working time.
     */
    int minutesPerDay = 480; // Number of minutes per day

    private static final long serialVersionUID = 1L;

    @Override
    public String toString()
    {
        // Gives the default identity string from Object, not the field values.
        return super.toString();
    }
}
