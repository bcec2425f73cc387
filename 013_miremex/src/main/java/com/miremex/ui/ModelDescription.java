/*
 * Holds a model's statuses, tasks, resources, transitions, guards, events and observers, most of
 * them paired with an upper limit, on top of the two lists kept by ElementListPair. Every list
 * passes through unmodifiableOrEmpty in the constructor, and the getters return those stored lists
 * directly. The limit checks and isEmpty read only the stored fields.
 */
package com.miremex.ui;

import com.miremex.util.Status;

import java.util.List;

public final class ModelDescription extends ElementListPair {

    private final List<Status> statuses;

    private final List<PropertyDescriptor> tasks;
    private final int maxTasks;

    private final List<PropertyDescriptor> resources;
    private final int maxResources;

    private final List<ExternalConnectorSpec> transitions;
    private final int maxTransitions;

    private final List<ExternalConnectorSpec> guards;
    private final int maxGuards;

    private final List<ExpressionVariable> events;
    private final int maxEvents;

    private final List<EmbeddedObjectDescriptor> observers;
    private final boolean trackingEnabled;


    /**
     * The obvious properties and the delay configurations go to the superclass. Each remaining
     * list is paired with the int that follows it, so swapping two int arguments still compiles
     * but attaches the wrong limit.
     */
    public ModelDescription(List<Status> stat, List<PropertyDescriptor> obviousProps,
                                 List<VariableDelayConfig> twidActual,
                                 List<PropertyDescriptor> tsk, int maxTsk,
                                 List<PropertyDescriptor> res, int maxRes,
                                 List<ExternalConnectorSpec> trn, int maxTrn,
                                 List<ExternalConnectorSpec> grd, int maxGrd,
                                 List<ExpressionVariable> evt, int maxEvt,
                                 List<EmbeddedObjectDescriptor> obs, boolean track) {

        super(obviousProps, twidActual);


        statuses = unmodifiableOrEmpty(stat);

        tasks = unmodifiableOrEmpty(tsk);
        maxTasks = maxTsk;

        resources = unmodifiableOrEmpty(res);
        maxResources = maxRes;

        transitions = unmodifiableOrEmpty(trn);
        maxTransitions = maxTrn;

        guards = unmodifiableOrEmpty(grd);
        maxGuards = maxGrd;

        events = unmodifiableOrEmpty(evt);
        maxEvents = maxEvt;

        observers = unmodifiableOrEmpty(obs);

        trackingEnabled = track;


    }

    public List<Status> getStatuses() {
        return statuses;
    }

    public List<PropertyDescriptor> getTasks() {
        return tasks;
    }

    public int getMaxTasks() {
        return maxTasks;
    }

    public List<PropertyDescriptor> getResources() {
        return resources;
    }

    public int getMaxResources() {
        return maxResources;
    }

    public List<ExternalConnectorSpec> getTransitions() {
        return transitions;
    }

    public int getMaxTransitions() {
        return maxTransitions;
    }

    public List<ExternalConnectorSpec> getGuards() {
        return guards;
    }

    public int getMaxGuards() {
        return maxGuards;
    }

    public List<ExpressionVariable> getEvents() {
        return events;
    }

    public int getMaxEvents() {
        return maxEvents;
    }

    public List<EmbeddedObjectDescriptor> getObservers() {
        return observers;
    }

    /**
     * A limit counts only when positive; zero or a negative value means none. Example: maxGuards 0
     * with maxTransitions 3 gives true.
     */
    public boolean hasLimits() {
        return maxGuards > 0 || maxTransitions > 0 || maxEvents > 0;
    }

    /**
     * Applies the same rule to the resource and task limits, which hasLimits does not consider.
     */
    public boolean hasTaskLimits() {
        return maxResources > 0 || maxTasks > 0;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Statuses, tasks, resources, transitions, guards and events are not consulted. A description
     * holding only tasks is therefore empty whenever the superclass lists and observers are.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty() && observers.isEmpty();
    }

    /**
     * Passes null for every list, zero for every limit and false for tracking, leaving each list
     * to whatever unmodifiableOrEmpty yields for null.
     */
    public static ModelDescription empty() {
        return new ModelDescription(
            null,
            null, null,
            null, 0,
            null, 0,
            null, 0,
            null, 0,
            null, 0,
            null, false);
    }

}
