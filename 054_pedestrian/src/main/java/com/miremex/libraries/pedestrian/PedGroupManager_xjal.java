package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents pedestrian groups management
 */
public class PedGroupManager_xjal extends com.miremex.engine.Agent {
public PedSettings settings;


public PedSettings _settings_DefaultValue_xjal() { return null; }


public void set_settings(PedSettings _settings){
    // Compared by reference; the same instance triggers no callbacks. The hook receives the
    // previous value.
    if (_settings == settings) return;
    PedSettings _settings_old = settings;
    settings = _settings;

    onChange_settings_xjal(_settings_old);

    onChange();
}

/**
 * This method is called when parameter 'settings' changed
 */
protected void onChange_settings(){
    // Passes the current value as the old one, because no earlier value is kept here.
    onChange_settings_xjal(settings);
}

/**
 * This is internal method for engine and may be called only in specific cases
 * @param _settings_old - old value of parameter 'settings' 
 */
@MireMexInternalCodegenAPI
protected void onChange_settings_xjal(PedSettings _settings_old) {
}

@Override
public void setParametersToDefaultValues(){
    super.setParametersToDefaultValues();
    settings =  _settings_DefaultValue_xjal();
}

/**
 * Sets the value of parameter
 *
 * @param name Name of the parameter to set value to
 * @param value New value of the parameter
 * @return {@code true}, if value was set successfully, {@code false} otherwise
 */
@Override
public boolean setParameter(String name, Object value, boolean withNotification) {
	switch(name) {
	case "settings":
	    // Without notification the field is written directly and neither change hook runs.
	    if (withNotification) {
	    set_settings((PedSettings)value);
	    } else {
	    settings = (PedSettings)value;
	    }
	    return true;
	}
	return super.setParameter(name, value, withNotification);
}


/**
 * Gets value of parameter
 *
 * @param name Name of parameter
 * @return value of parameter
 */
@SuppressWarnings("unchecked")
@Override
public <T> T getParameter(String name) {
	switch(name) {
	case "settings":
	return (T) settings;
	}
	return super.getParameter(name);
}

@MireMexInternalCodegenAPI
private static String[] parameterNames;


@Override
public String[] getParameterNames() {
	// Built lazily once and cached statically for all instances: superclass names followed by
	// "settings".
	if(parameterNames==null){
		List<String> res_names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			res_names.add("settings");

		parameterNames = res_names.toArray(new String[res_names.size()]);
	}
	return parameterNames;
}

/**
 * Collection for functions element descriptors
 */
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = null;

/**
 * @return - collection of descriptors for element of this or super agent types
 */
@Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
	// Static cache shared by all instances, created on the first call.
	if (elementDescriptors == null) {
		elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroupManager_xjal.class);
	}
	return elementDescriptors;
}
/**
 * Transient, so this view is not restored by deserialization; readCustomData rebuilds it from
 * groupSet, which is serialized.
 */
private transient Set<PedGroup> groups;
private IdCounter idGenerator;
private LinkedHashSet<PedGroup> groupSet = new LinkedHashSet<>();
private LinkedList<PedGroupListener> listeners = new LinkedList<>();

/**
 * Creates a new group from a collection of agents, a leader and a behaviour.
 *
 * @param peds collection of agents assigned to the group
 * @param leader a single leader assigned to the group
 * @param formation the formation of the group
 *
 * @return an instance of {@link PedGroup}
 */
public PedGroup assemble(Collection<? extends Agent> peds, Agent leader, PedGroupFormation formation) {
    PedGroup newGroup = new PedGroup(this);
    // Needs idGenerator from initCollections, which runs in doCreate or setupPlainVariables_xjal;
    // before that it is null.
    assignId(newGroup);
    // An empty collection still yields a registered group with no members.
    for (Agent ped : peds) {
        PedExtension pedExt = PedExtensionUtils.getExtension(ped);
        newGroup.addPed(ped);
        pedExt.setGroup(newGroup);
    }
    // The leader is set as given; it is not checked to be among peds.
    newGroup.setLeader(leader);
    newGroup.setPedFormation(formation);
    groupSet.add(newGroup);
    // The formation is registered before notifyAdded, so it also receives groupAdded for its own
    // group. Registering one formation for several groups adds it once per group, and each
    // removeListener takes out only one entry.
    addListener(formation);
    notifyAdded(newGroup);
    return newGroup;
}
/**
 * Removes all agents from the group and destroys the group.
 *
 * @param group the group to be disassembled
 */
public void disassemble(PedGroup group) {
    // The formation stops listening before members leave, so it gets none of the pedRemoved or
    // groupRemoved calls for this group.
    removeListener((PedGroupFormation) group.getPedFormation());
    // Walks members from last index down because each removePed shrinks the list; going upward by
    // index would skip every other member.
    for (int i = group.size() - 1; i >= 0; --i) {
        Agent ped = group.getPeds().get(i);
        PedExtension pedExt = PedExtensionUtils.getExtension(ped);
        group.removePed(ped);
        pedExt.setGroup(null);
        notifyPedRemoved(group, ped);
    }
    group.setLeader(null);
    groupSet.remove(group);
    notifyRemoved(group);
}

/**
 * Sets a other leader to a group of pedestrians
 *
 * @param group the group that its leader will be updated.
 * @param newLeader new leader of the group
 */
public void setLeader(PedGroup group, Agent newLeader) {
    if (group.getLeader() == newLeader) return;
    Agent oldLeader = group.getLeader();
    group.setLeader(newLeader);
    notifyLeaderChanged(group, oldLeader, newLeader);
}

@SuppressWarnings("unchecked")
/**
 * Changes the behavior of a given group of pedestrians.
 *
 * @param group the group that its behavior will be updated.
 * @param newFormation new behavior of the group
 */
public void setFormation(PedGroup group, PedGroupFormation newFormation) {
    // Compared by reference; assigning the same formation again sends no notification.
    if (group.getPedFormation() == newFormation) return;
    PedGroupFormation oldFormation = (PedGroupFormation) group.getPedFormation();
    removeListener(oldFormation);
    group.setPedFormation(newFormation);
    addListener(newFormation);
    notifyFormationChanged(group, oldFormation, newFormation);
    // The old formation is dereferenced, so the group must already have one. It is cleared only
    // after listeners, which no longer include it, have been told of the change.
    oldFormation.clearGroup();
}
/**
 * Adds a pedestrian to a group of pedestrians.
 *
 * @param group the group the pedestrian is added to.
 * @param ped the pedestrian to be added
 */
public void addPed(PedGroup group, Agent ped) {
    PedExtension pedExt = PedExtensionUtils.getExtension(ped);
    group.addPed(ped);
    pedExt.setGroup(group);
    // Only the extension's group reference is replaced. A group the ped was in before still lists
    // it.
    notifyPedAdded(group, ped);
}

/**
 * Removes a single pedestrian from a pedestrian group.
 * If the pedestrian is the leader, another member becomes the leader.
 * The group is removed once it becomes empty.
 *
 * @param group the group that the pedestrian belongs to.
 * @param ped the agent to be removed
 */
public void removePed(PedGroup group, Agent ped) {
    // The leader is replaced while the ped is still a member, so listeners get leaderChanged
    // before pedRemoved. The first member is chosen, or the second if the first is the leaving
    // ped; size above 1 guarantees that index exists.
    if (group.getLeader() == ped && group.size() > 1) {
        Agent newLeader = group.get(0);
        if (newLeader == ped) {
            newLeader = group.get(1);
        }
        setLeader(group, newLeader);
    }
    PedExtension pedExt = PedExtensionUtils.getExtension(ped);
    group.removePed(ped);
    pedExt.setGroup(null);
    notifyPedRemoved(group, ped);
    // The group is dropped only once its last member leaves. A sole member leaving keeps its
    // leader reference, since the reassignment above needs two members.
    if (group.size() == 0) {
        groupSet.remove(group);
        notifyRemoved(group);
    }
}

/* these methods are used only be pedestrian group manager */
private void notifyAdded(PedGroup group) {
    for (PedGroupListener listener : listeners) {
        listener.groupAdded(group);
    }
}

private void notifyRemoved(PedGroup group) {
    for (PedGroupListener listener : listeners) {
        listener.groupRemoved(group);
    }
}

private void notifyLeaderChanged(PedGroup group, Agent oldLeader, Agent newLeader) {
    for (PedGroupListener listener : listeners) {
        listener.leaderChanged(group, oldLeader, newLeader);
    }
}

private void notifyFormationChanged(PedGroup group, FormationState oldState, FormationState newState) {
    for (PedGroupListener listener : listeners) {
        listener.formationChanged(group, oldState, newState);
    }
}

private void notifyPedAdded(PedGroup group, Agent ped) {
    for (PedGroupListener listener : listeners) {
        listener.pedAdded(group, ped);
    }
}

private void notifyPedRemoved(PedGroup group, Agent ped) {
    for (PedGroupListener listener : listeners) {
        listener.pedRemoved(group, ped);
    }
}

/**
 * Gives the list of all groups available in the simulation.
 */
public Set<PedGroup> getGroups() {
    return groups;
}

protected void addListener(PedGroupListener listener) {
    listeners.add(listener);
}

protected void removeListener(PedGroupListener listener) {
    listeners.remove(listener);
}

/**
 * Updates targets for every group in insertion order; every registered group must have a non-null
 * formation.
 */
protected void update() {
    for (PedGroup group : groupSet) {
        group.getPedFormation().updateTargets();
    }
}



private void assignId(PedGroup group) {
    // A group whose id is already non-negative keeps it; only a negative id draws a new one.
    if (group.getId() >= 0) return;
    group.setId(idGenerator.next());
}

/**
 * The stream is not read; this only rebuilds the transient groups view over the restored groupSet.
 */
public void readCustomData(ObjectInputStream in) {
    groups = Collections.unmodifiableSet(groupSet);
}

@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
    return false;
}

@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
}

@MireMexInternalCodegenAPI
protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

/**
 * Labels (mock shapes) of the agent
 */
@MireMexInternalCodegenAPI
protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

@MireMexInternalCodegenAPI
protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

@MireMexInternalCodegenAPI
protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

@SuppressWarnings("unused")
@MireMexInternalCodegenAPI
protected static final int _ParametersLabel = 1;

@MireMexInternalCodegenAPI
protected static final int _FunctionsLabel = 2;

@MireMexInternalCodegenAPI
protected static final int _VariablesLabel = 3;

@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 4;

/** Content of the shape group presentation */
@MireMexInternalCodegenAPI
protected static final int[] _presentation_content = new int[]{
_ParametersLabel,
_FunctionsLabel,
_VariablesLabel
};

/** Index of the presentation shape group */
protected static final int presentation = 0;

/** Index of the icon shape group */
protected static final int icon = -1;

protected ShapeText ParametersLabel;

protected ShapeText FunctionsLabel;

protected ShapeText VariablesLabel;


@Override
@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(int groupShapeIndex) {
	switch(groupShapeIndex) {
	case 0:
		return _presentation_content;
	}
	return super.getShapeGroupContent(groupShapeIndex);
}


@Override
@MireMexInternalCodegenAPI
public ShapeType getShapeType(int groupShapeIndex) {
	switch(groupShapeIndex) {
	// Both the icon (-1) and the presentation (0) indices are shape groups.
	case -1:
		return SHAPE_GROUP;
	case 0:
		return SHAPE_GROUP;
	}
	return super.getShapeType(groupShapeIndex);
}

/**
 * Creates mock shapes.
 */
@MireMexInternalCodegenAPI
private void createLabels() {
    // The labels are created hidden and are never shown by this class.
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);

    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel.setVisible(false);

    VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
    VariablesLabel.setVisible(false);

}
@MireMexInternalCodegenAPI
private static void initStatics() {
}

@Override
@MireMexInternalCodegenAPI
public Object getPersistentShape(int participantId) {
    switch (participantId) {
        // Id 0 is the presentation group itself, which has no persistent shape.
        case 0: return null;
        case (_ParametersLabel): return ParametersLabel;
        case (_FunctionsLabel): return FunctionsLabel;
        case (_VariablesLabel): return VariablesLabel;
    }
    return super.getPersistentShape(participantId);
}
@Override
@MireMexInternalCodegenAPI
public String getNameOfShape_xjal(Object o) {
    if (o == null) return null;
    // Any exception while matching yields null and skips the superclass lookup.
    try {
        String res;
        if ((res = checkNameOfShape_xjal(o, ParametersLabel, "ParametersLabel")) != null) return res;
        if ((res = checkNameOfShape_xjal(o, FunctionsLabel, "FunctionsLabel")) != null) return res;
        if ((res = checkNameOfShape_xjal(o, VariablesLabel, "VariablesLabel")) != null) return res;

    } catch(Exception e) {
        return null;
    }
    return super.getNameOfShape_xjal(o);
}

@MireMexInternalCodegenAPI
private void drawParameters(Panel panel, java.awt.Graphics2D g, boolean select) {
	if (!select) drawParameter(panel, g, 100, 100, 10, 0, "settings", settings, 0);
}

@MireMexInternalCodegenAPI
private void drawFunctions(Panel panel, java.awt.Graphics2D g, boolean select) {
	if (!select) drawFunction(panel, g, 700, 120, 10, 0, "assemble");
	if (!select) drawFunction(panel, g, 700, 140, 10, 0, "disassemble");
	if (!select) drawFunction(panel, g, 700, 160, 10, 0, "setLeader");
	if (!select) drawFunction(panel, g, 700, 180, 10, 0, "setFormation");
	if (!select) drawFunction(panel, g, 700, 200, 10, 0, "addPed");
	if (!select) drawFunction(panel, g, 700, 220, 10, 0, "removePed");
	if (!select) drawFunction(panel, g, 700, 100, 10, 0, "getGroups");
	if (!select) drawFunction(panel, g, 700, 480, 10, 0, "readCustomData");
}

@Override
@MireMexInternalCodegenAPI
public void drawModelElements(Panel panel, java.awt.Graphics2D g, boolean isExport, boolean p) {
    super.drawModelElements(panel, g, isExport, true);
    // isExport is passed as select, so parameters and functions are not drawn during export.
    drawParameters(panel, g, isExport);
    drawFunctions(panel, g, isExport);

}
@MireMexInternalCodegenAPI
private boolean handleSettingsClick(Panel panel, double xPanel, double yPanel, boolean select) {
	double x = 100;
	double y = 100;
	if (!select && modelElementContains(xPanel, yPanel, x, y)) {
	    panel.addInspect(x, y, this, "settings");
	    return true;
	}
    return false;
}
@MireMexInternalCodegenAPI
@Override
public boolean onClickModelAt(Panel panel, double xPanel, double yPanel, int p, boolean doubleClick, boolean ctrlClick) {
    // doubleClick is passed as select, so the settings inspector opens only on a single click.
    if (handleSettingsClick(panel, xPanel, yPanel, doubleClick)) return true;
    return super.onClickModelAt(panel, xPanel, yPanel, p, doubleClick, true);
}

/**
 * Created agent with specified parameters
 * 
 * @param engineToBelongTo - engine to which created agent will belong to 
 * @param owner - parent of the created agent
 * @param population - the collection the agent belongs to
  */
public PedGroupManager_xjal(Engine engineToBelongTo, Agent owner, AgentList<? extends PedGroupManager_xjal> population) {
    super(engineToBelongTo, owner, population);
    createLabels();


}

@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal(){
	super.instantiateBaseStructure_xjal();
}

@MireMexInternalCodegenAPI
private void resetState() {
}

@MireMexInternalCodegenAPI
private static void resetStaticState() {
}

@SuppressWarnings("unused")
@MireMexInternalCodegenAPI
private static final long serialVersionUID = -6329060253254734563L;
/**
 * Default constructor is necessary for MireMex engine only.
 * Usually it is not recommended to be used in code as it may
 * lead to inconsistent object state. Use {@link #PedGroupManager_xjal(Engine, Agent, AgentList) alternative} in such cases.
 */
public PedGroupManager_xjal() {
	createLabels();
}



/**
 * Constructor with all the inline variables passed in parameters
 */
public PedGroupManager_xjal(PedSettings _settings) {
	// Delegates so the labels are created before settings is assigned.
	this();
	// Parameters are marked as set before assignment, so default values do not overwrite settings
	// later.
	markParametersAreSet();
    settings=_settings;
}


@Override
@MireMexInternalCodegenAPI
public void doCreate() {
    super.doCreate();
    // Each call replaces idGenerator with a fresh instance, so running initCollections again
    // restarts id assignment.
    initCollections();
    setupInitialConditions_xjal(PedGroupManager_xjal.class);
}

@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ax) {
    if(ax instanceof ExtAgentWithSpatialMetrics && ((Object) ax instanceof ExtWithSpaceType)) {
        ExtAgentWithSpatialMetrics spatialExt = (ExtAgentWithSpatialMetrics)ax ;
        // Sets a speed of 1/60 m/s, only when the extension has both spatial metrics and a space
        // type.
        spatialExt.setSpeed( 1.0/60.0, MPS);
    }
}

/*
 This method is called after doCreate and setting default values
*/
@Override
@MireMexInternalCodegenAPI
public void doStart() {
    super.doStart();

}

/**
 * This is internal API for engine to setup agent plain variables
 * and it is not intended to be called in user code. Do not use it if you are not
 * sure what you are doing.
 */
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
    initCollections();
}

@MireMexInternalCodegenAPI
private void initCollections() {
    // An unmodifiable live view of groupSet: callers see later additions and removals but cannot
    // change the set through it.
    groups = Collections.unmodifiableSet(groupSet);
    idGenerator = new IdCounter();
}






/**
 * @return  the enclosing PedSettings agent this agent belongs to, or null
 */
public PedSettings get_PedSettings() {
	// Returns null when the owner is not a PedSettings, including when there is no owner.
	Agent ownerAgent = getOwner();
	if (ownerAgent instanceof PedSettings)
		return (PedSettings) ownerAgent;
	return null;
}

@Override
public AgentList<? extends PedGroupManager_xjal> getPopulation() {
	return (AgentList<? extends PedGroupManager_xjal> ) super.getPopulation();
}

@Override
public List<? extends PedGroupManager_xjal> agentsInRange(double range) {
	return super.agentsInRange(range);
}
@MireMexInternalCodegenAPI
public boolean isLoggingToDB(LoggingType type) {
	return false;
}




}
