package com.miremex.views.database.editor.filter;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.ComboBoxFilterRowConfiguration;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.FilterRowComboUpdateEvent;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.IFilterRowComboUpdateListener;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ClearAllFiltersCommand;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ClearFilterCommand;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ToggleFilterRowCommand;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;

/**
 * Filter row which uses a combo box for filtering (if a filter is applied).
 * 
 * @param <E> type of row object
 * @param <F> filter type
 */
public class ComboBoxFilterRowHeaderComposite<E, F> extends CompositeLayer implements IFilterRowComboUpdateListener {
    
    protected final IFilterModel<E,F> filterModel;
    
    /**
     * The underlying FilterRowDataLayer of this FilterRowHeaderComposite.
     */
    protected final FilterRowDataLayer<E,F> filterRowDataLayer;
    
    /**
     * Whether the filter row is currently visible to the user.
     */
    protected boolean filterRowVisible = true;
    
    /**
     * Constructs a {@link ComboBoxFilterRowHeaderComposite} with row objects of type E and filter data of type F.
     * 
     * @param filterModel The filter model that supplies the filter values.
     * @param bodyLayer The column header layer.
     * @param columnHeaderDataProvider The data provider of the column header.
     * @param registry The current {@link IConfigRegistry}.
     * @param withComboBoxConfiguration If <i>true</i>, the default combo box configuration is added.
     */
    public ComboBoxFilterRowHeaderComposite(
    		IFilterModel<E,F> filterModel, ILayer bodyLayer,
            IDataProvider columnHeaderDataProvider, IConfigRegistry registry,
            boolean withComboBoxConfiguration) {
        // One column and two rows of child layers: the column header in row 0 and the filter row
        // in row 1.
        super(1, 2);
        
        //register the columnHeaderLayer manually
        setChildLayer("columnHeader", bodyLayer, 0, 0);
    	
        this.filterModel = filterModel;
        
        this.filterRowDataLayer = new FilterRowDataLayer<E,F>(filterModel, bodyLayer, columnHeaderDataProvider, registry);
        // An empty index-to-object map means every value is selected, so the filter row starts
        // unfiltered.
        setAllValuesSelected();
        //register the FilterRowDataLayer manually
        setChildLayer("FILTER_ROW", this.filterRowDataLayer, 0, 1);
        
        if(withComboBoxConfiguration){
            addConfiguration(new ComboBoxFilterRowConfiguration(this.filterModel));
        }
    }

    /**
     * Returns the same model instance, viewed as a strategy.
     */
    public IFilterStrategy<F> getFilterStrategy() {
		return filterModel;
	}

	public boolean isFilterRowVisible() {
        return this.filterRowVisible;
    }
    
    /**
     * Sets the visibility of the filter row and fires a {@link RowStructuralRefreshEvent}
     * to update calculations of positions.
     * @param filterRowVisible <code>true</code> if the filter row is visible, <code>false</code> if it is not
     *        rendered out.
     */
    public void setFilterRowVisible(boolean filterRowVisible) {
        this.filterRowVisible = filterRowVisible;
        // The event's source is the filter row layer, so positions are recomputed for that row.
        fireLayerEvent(new RowStructuralRefreshEvent(this.filterRowDataLayer));
    }
    
    public void setAllValuesSelected() {
        filterRowDataLayer.getFilterRowDataProvider().getFilterIndexToObjectMap().clear();
    }
    
    @Override
    public int getHeight() {
        if (this.filterRowVisible) {
            return super.getHeight();
        }
        // When hidden, the height is the offset of row 1, which is the header row's height alone.
        return getHeightOffset(1);
    }
    
    @Override
    public int getRowCount() {
        // a hidden filter row is not counted
        if (this.filterRowVisible) {
            return super.getRowCount();
        }
        return super.getRowCount() - 1;
    }
    
    @Override
    public boolean doCommand(ILayerCommand command) {
    	boolean commandHandled = false;
        // Returns right away: setFilterRowVisible already fires its own refresh event.
        if (command instanceof ToggleFilterRowCommand) {
            setFilterRowVisible(!this.filterRowVisible);
            return true;
        } else if (command instanceof ClearFilterCommand && command.convertToTargetLayer(this)) {
        	int columnPosition = ((ClearFilterCommand) command).getColumnPosition();
        	// Row 0 of the filter data layer is reset to the full value list for that column. The
        	// column position also serves as the model's index.
        	this.filterRowDataLayer.setDataValueByPosition(columnPosition, 0, filterModel.getValues(columnPosition, 0));
        	commandHandled = true;
        } else if (command instanceof ClearAllFiltersCommand){
            setAllValuesSelected();
            commandHandled = true;
        } else if (command instanceof ClearFilterSourceCommand){
            this.filterModel.clearCachedColumnFilterValues();
        	commandHandled = true;
        }
        
        if (commandHandled){
        	// Every clear command handled here fires a structural refresh so that row positions
        	// are recomputed.
        	fireLayerEvent(new RowStructuralRefreshEvent(this));
        	return true;
        } else {
            return super.doCommand(command);
        }
    }
    
    @Override
    public void handleEvent(FilterRowComboUpdateEvent event) {
        Object filterValues = this
                .filterRowDataLayer.getFilterRowDataProvider().getFilterIndexToObjectMap().get(event.getColumnIndex());
        // Only entries that hold a collection are updated. A column with no entry, meaning all
        // values are selected, is left alone.
        if (filterValues != null && filterValues instanceof Collection<?>) {
        	@SuppressWarnings("unchecked")
        	Collection<Object> selected = (Collection<Object>) filterValues;
        	if (event.getAddedItems() != null && !event.getAddedItems().isEmpty()){
        		// Only new items are added, so there are no duplicates. For example, selected [a,
        		// b] plus added [b, c] gives [a, b, c]. The stored collection is changed in place.
        		Collection<Object> all = new ArrayList<Object>(event.getAddedItems());
        		all.removeAll(selected);
        		selected.addAll(all);
        	}
        	if (event.getRemovedItems() != null && !event.getRemovedItems().isEmpty()){
        		selected.removeAll(event.getRemovedItems());
        	}
        }
    }

}
