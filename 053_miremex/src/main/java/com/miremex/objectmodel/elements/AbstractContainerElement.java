/*
 * A container element whose children, held in order by its superclass, can be asked for one kind
 * at a time. Each getter passes a class to getChildren and returns what it gives. This covers view
 * areas, schedules, analysis data elements and the connectivity elements: databases, queries,
 * tables, inserts, updates, text files and Excel files.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;

import java.util.List;

/**
 * A model element holding an ordered list of children (an agent type, an experiment, a group, ...),
 * with the children of each kind the code writers ask for.
 */
public abstract class AbstractContainerElement extends AbstractOrderedContainer implements OMAbstractContainerElement {

    @Override
    public AbstractContainerElement clone() {
        // Narrows super.clone's result to this type, so callers of a container's clone need no
        // cast of their own.
        return (AbstractContainerElement) super.clone();
    }

    @Override
    public List<ViewArea> getViewAreas() { return getChildren(ViewArea.class); }
    public List<Schedule> getSchedules() { return getChildren(Schedule.class); }
    public List<AbstractDataElement> getAnalysisDataElements() { return getChildren(AbstractDataElement.class); }
    public List<Database> getDatabases() { return getChildren(Database.class); }
    public List<Query> getQueries() { return getChildren(Query.class); }
    /**
     * Tables here means key-value tables only.
     */
    public List<KeyValueTable> getTables() { return getChildren(KeyValueTable.class); }
    public List<Insert> getInserts() { return getChildren(Insert.class); }
    public List<Update> getUpdates() { return getChildren(Update.class); }
    public List<TextFile> getTextFiles() { return getChildren(TextFile.class); }
    public List<ExcelFile> getExcelFiles() { return getChildren(ExcelFile.class); }
}
