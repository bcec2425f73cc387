package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A group of tables and views of the model's database; the database is its parent and each table
 * names its group.
 */
public class DatabaseGroup extends AbstractModelElement implements OMDatabaseGroup {

    @Override
    public List<OMDatabaseTable> getTables() {
        return getParent() instanceof OMMireMexDatabase
                ? ((OMMireMexDatabase) getParent()).getAllTables().stream().filter(t -> t.getGroup() == this).collect(Collectors.toList())
                : List.of();
    }

    @Override
    public List<OMDatabaseView> getViews() {
        if (!(getParent() instanceof OMMireMexDatabase)) {
            return List.of();
        }
        OMMireMexDatabase database = (OMMireMexDatabase) getParent();
        return Stream.concat(database.getViews().stream(), database.getLogViews().stream())
                .filter(v -> v.getGroup() == this).collect(Collectors.toList());
    }
}
