/*
 * Defines SQL functions used by the logging objects. Each constant carries a name with "_log"
 * appended, such as al_format_agent_type_name_log, and a full CREATE FUNCTION statement built once
 * in the constructor from that name and the body. getType and getCreateSQL give callers what they
 * need to create each function.
 */
package com.miremex.engine.database;

public enum DatabaseLogFunctions implements DatabaseLoggingObjectDescriptor{

	/**
	 * Reverses the text to find the last dot and returns what follows it, or returns the input
	 * unchanged when it has no dot.
	 */
	FORMAT_AGENT_TYPE_NAME("al_format_agent_type_name",
			"(agentType LONGVARCHAR) RETURNS LONGVARCHAR\n" +
			"BEGIN ATOMIC\n" +
				"\tDECLARE dotIndex INT;\n" +
				"\tSET dotIndex = LOCATE ('.', REVERSE (agentType));\n" +
				"\tIF dotIndex = 0 THEN\n" +
				"\t\tRETURN agentType;\n" +
				"\tEND IF;\n" +
				"\tRETURN REVERSE (SUBSTRING (REVERSE (agentType), 0, dotIndex));\n" +
			"END"),
	/**
	 * Drops a leading "root." prefix and, when the rest contains '[', appends " : " and the id;
	 * for example, "root.agents[2]" with id 7 gives "agents[2] : 7".
	 */
	FORMAT_AGENT_NAME("al_format_agent_name",
		"(name LONGVARCHAR, id INT) RETURNS LONGVARCHAR\n" +
		"BEGIN ATOMIC\n" +
			"\tDECLARE index INT;\n" +			
			"\tDECLARE result LONGVARCHAR;\n" +			
			"\tSET result = name;\n" +			
			"\tSET index = LOCATE ('root.', name);\n" +			
			"\tIF index = 1 THEN\n" +				
				"\t\tSET result = SUBSTRING (result, LENGTH('root.') + 1, LENGTH(result));\n" +			
			"\tEND IF;\n" +	
			"\tSET index = LOCATE('[', result);" +
			"\tIF index > 0 THEN\n" +				
			"\t\tSET result = CONCAT (result, ' : ', id);\n" +			
			"\tEND IF;\n" +	
			"\tRETURN result;\n" +	
		"END"),
	
    ;
    private String name;
    private String functionDefinition;

    private String createSql;

    DatabaseLogFunctions(String name, String functionDefinition) {
        this.name = name + "_log";
        this.functionDefinition = functionDefinition;
        this.createSql = buildCreateSql(this.name, functionDefinition);
    }

    /** @inheritDoc */
    @Override
    public String getName() 
    {
        return name;
    }

    public String getFunctionDefinition() {
		return functionDefinition;
	}
    
    private static String buildCreateSql(String name, String triggerFunctionDefinition)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE FUNCTION ");
        builder.append(name);
        builder.append(" ");
        builder.append(triggerFunctionDefinition);
        return builder.toString();
    }

    /** @inheritDoc */
    @Override
    public String getType() 
    {
        return "FUNCTION";
    }

    /** @inheritDoc */
    @Override
    public String getCreateSQL() 
    {
        return createSql;
    }
}
