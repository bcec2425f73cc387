/*
 * Describes a traffic light as a list of signal elements, a duration in seconds for each phase,
 * and a signal table indexed [element][phase]. The constructor derives the light type from the
 * array's component type, builds an element-to-index map and checks the table's shape. Turning on
 * and off, switching phases and elapsed time all go to a delegate that may be set only once. Most
 * current-phase queries return -1 or null while the light is off. Durations are refreshed through
 * calcPhaseDurationInSeconds lazily on first use and, for the phase just left, on every phase
 * change. Conversions to model time go through the road network's owner.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class TrafficLight<T extends ISignalable> implements Serializable {
	private static final long serialVersionUID = -4780502985438811152L;
	private final TrafficLightType type;
    private final List<T> signalElements;
    private final List<Double> phaseDurations; // seconds
    /**
     * Set before the refresh loop runs, because calcPhaseDurationInSeconds calls
     * ensurePhaseDurations; the flag makes that nested call return the list instead of recursing.
     */
    private boolean durationsComputed = false;
    private final List<List<TrafficLightSignal>> phaseSignals;
    private TrafficLightDelegate delegate;
    private final Map<T, Integer> signalIndices;

    @MireMexCustomSerialization
    protected transient RoadNetwork roadNetwork;

    public TrafficLight(T[] signalables, double[] durations, TrafficLightSignal[][] signals){
        // A null array means a stop-line light with no elements; otherwise the array's element
        // class decides the type.
        this.type = signalables == null ? TrafficLightType.STOP_LINE : TrafficLightType.valueOf(signalables.getClass().getComponentType());
        this.signalElements = signalables == null ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(signalables));
        // Collectors.toMap throws IllegalStateException if the same signalable appears twice.
        this.signalIndices = signalables == null ? Collections.emptyMap() :
            IntStream.range(0, signalables.length).boxed().collect(Collectors.toMap(i -> signalables[i], i -> i));
        // Kept mutable because entries are overwritten in place by ensurePhaseDurations and
        // setCurrentPhaseIndex.
        phaseDurations = DoubleStream.of(durations).boxed().collect(Collectors.toList());
        phaseSignals = Collections.unmodifiableList(Stream.of(signals).map(Arrays::asList).collect(Collectors.toList()));
        validate();
    }

    private void validate() {
        // The table needs one row per element and one entry per phase in every row, e.g. 2
        // elements and 3 durations need a 2 by 3 signal array.
        if (signalElements.size() != phaseSignals.size()) {
            ErrorLogger.error("phaseSignals.length != signalElements.length");
        }
        for (int i = 0; i < signalElements.size(); i++) {
            if (phaseSignals.get(i).size() != phaseDurations.size()) {
                ErrorLogger.error("phaseSignals.[signalElements].length != phaseDurations.length");
            }
        }
    }

    /** 
     * Compute phase durations if not already done so.
     */
    private List<Double> ensurePhaseDurations() {
        if (!durationsComputed) {
            durationsComputed = true;
            // Replaces each stored value with what calcPhaseDurationInSeconds returns, so an
            // overriding subclass can supply the durations.
            for (int i = 0; i < phaseDurations.size(); ++i) {
                phaseDurations.set(i, calcPhaseDurationInSeconds(i));
            }
        }
        return phaseDurations;
    }

    void setRoadNetwork(RoadNetwork roadNetwork) {
        if (roadNetwork == null){
            throw ErrorLogger.errorFormatted(Messages.NULL_ARGUMENT, "roadNetwork");
        }
        // Passing the same network again changes nothing; a different one is reported and then
        // replaces the old.
        if (roadNetwork == this.roadNetwork) return;
        if (this.roadNetwork != null) {
            ErrorLogger.errorFormatted(Messages.ROAD_NETWORK_ALREADY_SET, this.roadNetwork.getName(), roadNetwork.getName());
        }
        this.roadNetwork = roadNetwork;
    }

    public RoadNetwork getRoadNetwork() {
        return roadNetwork;
    }

    @MireMexInternalAPI
    public TrafficLightType getType(){
        return this.type;
    }

    public List<T> getSignalElements() { return this.signalElements; }

    public List<List<TrafficLightSignal>> getPhaseSignals() { return this.phaseSignals; }

    public int getPhasesNumber(){
        return this.ensurePhaseDurations().size();
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getPhaseDuration(int phaseIndex){
        // Needs roadNetwork set; seconds are turned into model time by the network's owner.
        return roadNetwork.getOwner().toModelTime(ensurePhaseDurations().get(phaseIndex), TimeUnits.SECOND);
    }

    public double getPhaseDuration(int phaseIndex, TimeUnits timeUnits){
        return TimeUnits.SECOND.convertTo(ensurePhaseDurations().get(phaseIndex), timeUnits);
    }

    @MireMexInternalAPI
    public double calcPhaseDurationInSeconds(int phaseIndex){
        // Returns the stored seconds; this is the public, non-final hook that the refresh loops
        // call.
        return ensurePhaseDurations().get(phaseIndex);
    }

    @MireMexInternalAPI
    public void setDelegate(TrafficLightDelegate delegate){
        if (delegate == null){
            ErrorLogger.errorFormatted(Messages.NULL_ARGUMENT, "delegate");
        }
        // Setting the same delegate again changes nothing; a different one is reported and then
        // replaces the old.
        if (delegate == this.delegate) return;
        if (this.delegate != null){
            ErrorLogger.errorFormatted(Messages.DELEGATE_ALREADY_SET, delegate);
        }
        this.delegate = delegate;
    }

    /**
     * Starts the light at initial time 0.
     */
    public void turnOn() { turnOn(0); }

    public void turnOn(@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) double initTime) {
        this.getDelegate().turnOn(initTime);
    }

    public void turnOn(double initTime, TimeUnits timeUnits) {
        turnOn(this.getRoadNetwork().getOwner().toModelTime(initTime, timeUnits));
    }

    public void turnOff(){
        this.getDelegate().turnOff();
    }

    public boolean isOn(){
        // On means a delegate exists and reports a phase index other than -1.
        return !(this.delegate == null || this.delegate.getCurrentPhaseIndex() == -1);
    }

    private TrafficLightDelegate getDelegate(){
        if (this.delegate == null) {
            // Reports and throws instead of returning null, so delegate-backed calls fail with a
            // descriptive error.
            throw ErrorLogger.error(String.format("Internal error: library object hasn't been set to this traffic light,%n" +
                    "please ensure your traffic light controls some intersection or stoplines%n" +
                    "and you have Road Library flowchart and try checking isOn() function of this traffic light"));
        }
        return this.delegate;
    }

    public void switchToNextPhase(){
        getDelegate().switchToNextPhase();
    }

    public int getCurrentPhaseIndex(){
        return isOn() ? getDelegate().getCurrentPhaseIndex() : -1;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getCurrentPhaseDuration(){
        return isOn() ? getPhaseDuration(getCurrentPhaseIndex()) : -1;
    }

    public double getCurrentPhaseDuration(TimeUnits timeUnits){
        return isOn() ? getPhaseDuration(getCurrentPhaseIndex(), timeUnits) : -1;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getCurrentPhaseElapsedTime(){
        return isOn() ? getDelegate().getCurrentPhaseElapsedTime() : -1;
    }

    public double getCurrentPhaseElapsedTime(TimeUnits timeUnits){
        return isOn() ? roadNetwork.getOwner().toTimeUnits(getCurrentPhaseElapsedTime(), timeUnits) : -1;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getCurrentPhaseRemainingTime(){
        // Both terms are in model time, e.g. a 30 unit phase with 12 units elapsed leaves 18.
        return isOn() ? getCurrentPhaseDuration() - getCurrentPhaseElapsedTime() : -1;
    }

    public double getCurrentPhaseRemainingTime(TimeUnits timeUnits){
        return isOn() ? roadNetwork.getOwner().toTimeUnits(getCurrentPhaseRemainingTime(), timeUnits) : -1;
    }
    public TrafficLightSignal getCurrentSignal(ISignalable signalElement) {
        // Returns null both for an element this light does not control and while the light is off.
        Integer signalElementIndex = this.signalIndices.get(signalElement);
        if (signalElementIndex == null) return null;
        int currentPhaseIndex = getCurrentPhaseIndex();
        if (currentPhaseIndex == -1) return null;
        return this.phaseSignals.get(signalElementIndex).get(currentPhaseIndex);
    }

    @MireMexInternalAPI
    public void setCurrentPhaseIndex(int phaseIndex){
        // The hook runs before the duration refresh below.
        onPhaseChanged(phaseIndex);
        if (phaseIndex != -1){
            // The previous index wraps around, e.g. phase 0 of 4 gives (0 + 4 - 1) % 4 = 3;
            // getPhasesNumber also triggers the first lazy refresh.
            int previousPhaseIndex = (phaseIndex + this.getPhasesNumber() - 1) % this.getPhasesNumber();
            this.ensurePhaseDurations().set(previousPhaseIndex, calcPhaseDurationInSeconds(previousPhaseIndex));
        }
    }

    @MireMexInternalCodegenAPI
    public void onPhaseChanged(int currentPhaseIndex) {

    }

    @Override
    public String toString() {
        if (this.delegate == null){
            return  Messages.TRAFFIC_LIGHT_NOT_INITIALIZED;
        }
        if (!isOn()){
            return Messages.TRAFFIC_LIGHT_IS_OFF;
        }
        // Builds the ", <seconds unit name>" suffix for the duration and remaining-time labels.
        String stUnits = new StringBuilder(", ").append(TimeUnits.SECOND.getName()).toString();
        return Utilities.toStringAlignedNameValues(0,
                Messages.PHASES_NUMBER, getPhasesNumber(),
                Messages.CURRENT_PHASE_INDEX + " (0.." + (getPhasesNumber() - 1) + ")", getCurrentPhaseIndex(),
                "  " + Messages.PHASE_DURATION + stUnits, getCurrentPhaseDuration(TimeUnits.SECOND),
                "  " + Messages.PHASE_REMAINING_TIME + stUnits, getCurrentPhaseRemainingTime(TimeUnits.SECOND));
    }
}
