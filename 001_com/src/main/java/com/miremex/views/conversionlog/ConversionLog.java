/*
 * Holds the one shared list of conversion log entries and tells listeners whenever it changes.
 * setLogEntries replaces the entries wholesale, and a workspace listener drops the entries of a
 * removed model. Both paths fire a "logView" event with no values. propertyChange passes any event
 * it receives, unchanged, to the same listeners.
 */
package com.miremex.views.conversionlog;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.LogEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * List of all {@link LogEntry}s that are produced by the conversion process
 */
public class ConversionLog implements PropertyChangeListener {
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	private final List<LogEntry> logEntries = new ArrayList<LogEntry>(); 
	
	private final PropertyChangeListener workspaceListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only child removals matter, and entries are matched to the removed model by model
			// folder, not by identity.
			if (!evt.getPropertyName().equals("Child removed")){
				return;
			}
			if (evt.getOldValue() instanceof Model) {	
				boolean needNotification = false;
				// Iterates over a copy so entries can be removed from the live list during the
				// loop.
				for (LogEntry e: new ArrayList<LogEntry>(logEntries)) {
					if ((e.getModel() != null) && (e.getModel().getModelFolder().equals(((Model)evt.getOldValue()).getModelFolder()))) {
						logEntries.remove(e);
						needNotification=true;
					}
				}
				if (needNotification) {
					fireLogViewChanged();
				}
			}
		}
	};
	
	private static final ConversionLog instance = new ConversionLog();
	
	public static ConversionLog getInstance() {
		return instance;
	}

	
	/**
	 * Registration happens in the constructor, so the eagerly built instance listens to the
	 * workspace as soon as the class loads.
	 */
	private ConversionLog() {
		MiremexWorkspace.getWorkspace().addPropertyChangeListener(workspaceListener);
	}
	
	public List<LogEntry> getLogEntries() {
		// Returns the live list, not a copy, so callers see later changes.
		return logEntries;
	}
	
	public void setLogEntries(List<? extends LogEntry> entries) {
		logEntries.clear();
		logEntries.addAll(entries);
		fireLogViewChanged();
	}
	
	private void fireLogViewChanged() {
		// Old and new values are both null; PropertyChangeSupport still fires such an event,
		// because it suppresses only events whose non-null old and new values are equal.
		propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "logView", null, null));
	}
	

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		propertyChangeSupport.firePropertyChange(evt);		
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
