package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a database: a whole table or an SQL statement; a mapping query puts each row it
 * reads into a new agent of a population or a new item of a collection.
 */
public class Query extends AbstractTableStatementElement {
    private QueryTypeEnum queryType = QueryTypeEnum.TABLE;
    private String sqlStatement;
    private boolean mapping;
    private boolean executeOnStartup;
    private QueryMappingTypeEnum mappingType = QueryMappingTypeEnum.ACTIVE_OBJECT;
    private final List<Pair<String, String>> mappingList = new ArrayList<>();
    private ItemReference embeddedObjectReference;
    private ItemReference collectionReference;
    public QueryTypeEnum getQueryType() { return queryType; }
    public void setQueryType(QueryTypeEnum queryType) { this.queryType = queryType; }
    public String getSqlStatement() { return sqlStatement; }
    public void setSqlStatement(String sqlStatement) { this.sqlStatement = sqlStatement; }
    public boolean isMapping() { return mapping; }
    public void setMapping(boolean mapping) { this.mapping = mapping; }
    public boolean isExecuteOnStartup() { return executeOnStartup; }
    public void setExecuteOnStartup(boolean executeOnStartup) { this.executeOnStartup = executeOnStartup; }
    public QueryMappingTypeEnum getMappingType() { return mappingType; }
    public void setMappingType(QueryMappingTypeEnum mappingType) { this.mappingType = mappingType; }
    /** @return the pairs (column, field of the agent or item) a row is mapped with */
    public List<Pair<String, String>> getMappingList() { return mappingList; }
    /** @return the population (replicated embedded object) rows become agents of */
    public ItemReference getEmbeddedObjectReference() { return embeddedObjectReference; }
    public void setEmbeddedObjectReference(ItemReference embeddedObjectReference) { this.embeddedObjectReference = embeddedObjectReference; }
    /** @return the collection rows become items of */
    public ItemReference getCollectionReference() { return collectionReference; }
    public void setCollectionReference(ItemReference collectionReference) { this.collectionReference = collectionReference; }
}
