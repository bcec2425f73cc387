/*
 * Extends the service group with a line type, a waiting-area flag, two queue colours and a list of
 * the services the line leads to; queue choice settings and the service colour are inherited from
 * Services.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import java.util.List;

import java.util.ArrayList;

/**
 * Pedestrian services with a queue line; it may have a waiting area (area markup inside it), shown
 * to the user as "Waiting Are Enabled".
 */
public class ServiceWithLine extends Services implements OMServiceWithLine {

    /**
     * Null until set; each enum value carries the engine class name used for the service units of
     * that type.
     */
    private ServiceWithLineTypeEnum serviceType;
    /**
     * False by default, so a new instance has no waiting area until the setter is called.
     */
    private boolean waitingAreEnabled;

    @Override public ServiceWithLineTypeEnum getServiceType() { return serviceType; }
    public void setServiceType(ServiceWithLineTypeEnum serviceType) { this.serviceType = serviceType; }
    public boolean isWaitingAreEnabled() { return waitingAreEnabled; }
    public void setWaitingAreEnabled(boolean waitingAreEnabled) { this.waitingAreEnabled = waitingAreEnabled; }
    /**
     * Final and created once; getServices returns this live list rather than a copy, so callers
     * add and remove services through it and it is never null.
     */
    private final List<OMAbstractServiceUnit> services = new ArrayList<>();
    @Override public List<OMAbstractServiceUnit> getServices() { return services; }
    /**
     * Colours of the queue and of the reverse queue, both null until set.
     */
    private Integer queueColor;
    private Integer reverseQueueColor;
    public Integer getQueueColor() { return queueColor; }
    public void setQueueColor(Integer queueColor) { this.queueColor = queueColor; }
    public Integer getReverseQueueColor() { return reverseQueueColor; }
    public void setReverseQueueColor(Integer reverseQueueColor) { this.reverseQueueColor = reverseQueueColor; }
}
