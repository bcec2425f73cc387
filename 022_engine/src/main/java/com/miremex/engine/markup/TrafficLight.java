package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.Errors;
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

/**
 * Holds per-element phase signals and per-phase durations in seconds; phase timing itself is
 * driven by the delegate, and most runtime methods need one to be set.
 */
public class TrafficLight<T extends ISignalable> implements Serializable {
    private static final long serialVersionUID = -4780502985438811152L;

    private final TrafficLightType type;
	private final List<T> signalElements;
	private final List<Double> phaseDurations;
	private boolean durationsComputed = false;
	private final List<List<TrafficLightSignal>> phaseSignals;
	private TrafficLightDelegate delegate;
	private final Map<T, Integer> signalIndexes;
	
	/**
	 * Transient, so it is null after deserialization until set again; getPhaseDuration(int) and
	 * the TimeUnits overloads dereference it.
	 */
	@MireMexCustomSerialization
    protected transient RoadNetwork roadNetwork;
	
	public TrafficLight(T[] signalElements, double[] phaseDurations, TrafficLightSignal[][] phaseSignals) {
		// The type comes from the runtime component type of the array, not from T; a null array
		// means a stop-line light with no elements.
		this.type = signalElements == null ? TrafficLightType.STOP_LINE : TrafficLightType.valueOf(signalElements.getClass().getComponentType());
		this.signalElements = signalElements == null ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(signalElements)) ; 
		// Maps each element to its row in phaseSignals for getCurrentSignal; duplicate elements
		// make Collectors.toMap throw IllegalStateException.
		this.signalIndexes = signalElements == null ? Collections.emptyMap() : 
			IntStream.range(0, signalElements.length).boxed().collect(Collectors.toMap(integer -> signalElements[integer], integer -> integer));
		// Left unwrapped because computePhaseDurations and setCurrentPhaseIndex overwrite entries
		// in place; a null array throws NullPointerException here.
		this.phaseDurations = DoubleStream.of(phaseDurations).boxed().collect(Collectors.toList());
		// The outer list is unmodifiable and each row is a fixed-size Arrays.asList view, so
		// signals can be replaced but not added or removed.
		this.phaseSignals = Collections.unmodifiableList(Stream.of(phaseSignals).map(signals -> Arrays.asList(signals)).collect(Collectors.toList()));
		validate();
	}
	
	/**
	 * Rule: one signal row per element, and each row holds exactly one signal per phase.
	 */
	private void validate() {
		if(signalElements.size() != phaseSignals.size()) { 
			Errors.internalError("phaseSignals.length != signalElements.length");
		}
		for(int i=0; i<signalElements.size(); i++) {
			if(phaseSignals.get(i).size() != phaseDurations.size()) { 
				Errors.internalError("phaseSignals.[signalElements].length != phaseDurations.length");
			}
		}
	}
	
	
	
	/**
	 * Runs its loop only on the first call; later calls return the stored list.
	 */
	private List<Double> computePhaseDurations() {
		if(!durationsComputed) {	
			// Set before the loop because calcPhaseDurationInSeconds calls back into this method;
			// set later, that callback would re-enter the loop without end.
			durationsComputed = true;
			for(int i=0; i<phaseDurations.size(); i++) {
				phaseDurations.set(i, calcPhaseDurationInSeconds(i));
			}
		}
		return phaseDurations;
	}
	
	public void setRoadNetwork(RoadNetwork roadNetwork) {
        if (roadNetwork == null) {
            throw Errors.error(Messages.NULL_PARAMETER, "roadNetwork");
        }
        if (roadNetwork == this.roadNetwork) {
            return;
        }
        if (this.roadNetwork != null) {
            Errors.error(Messages.ROAD_NETWORK_REPLACED, this.roadNetwork.getName(), roadNetwork.getName());
        }
        this.roadNetwork = roadNetwork;
    }

    public RoadNetwork getRoadNetwork() {
        return roadNetwork;
    }
	
	
	/**
	 * @api
	 * Hidden API.<br> 
	 * Returns type of this traffic light<br>
	 * Can be used if you want customize an algorithm depending on traffic light type.<br>
	 */
	@MireMexInternalAPI
	public TrafficLightType getType() {
		return type;
	}

	/**
	 * Returns list of signalable elements of this traffic light<br>
	 * For stoplines traffic lights, signal elements are stoplines.<br>
	 * For intersection traffic lights, signal elements are movements between stoplines to and from.<br> 
	 */
	public List<T> getSignalElements() {
		return signalElements;
	}

	/**
	 * Returns list of phase signals for every signal element<br> For example, if traffic light has 3 phases and 2 stoplines controlled, 
	 * result is list of two lists with phase signal for every signal element like this:<br>
	 * {<br>
	 *  { red, green, green} // phases for stopline 1<br>
	 *  { green, red, yellow } // phases for stopline 2<br>
	 * }<br>
	 */
	public List<List<TrafficLightSignal>> getPhaseSignals() {
		return phaseSignals;
	}
	
	/**
	 * Returns phases number of this traffic light
	 */
	public int getPhasesNumber() {
		// The first call here also triggers the one-time duration pass.
		return computePhaseDurations().size();
	}
	
	/**
	 * Returns the model time duration of the requested phase.<br>  
	 *   
	 * See {@link TrafficLight#getPhaseDuration(int, TimeUnits)} for documentation
	 * 
	 * @param index index of the phase, any value from 0 to getPhasesNumber() - 1
	 * @return Returns duration of the phase in the model time units of the road network
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getPhaseDuration(int index) {
		// Durations are stored in seconds and converted with the road network owner, so this needs
		// setRoadNetwork first. An out-of-range index throws IndexOutOfBoundsException.
		return roadNetwork.getOwner().toModelTime(computePhaseDurations().get(index), TimeUnits.SECOND);
	}

	/**
	 * Returns the duration of the requested phase in the given time units.<br>  
	 *   
	 * @param index index of the phase, any value from 0 to getPhasesNumber() - 1
	 * @param resultTimeUnits time units in which the result should be returned
	 * @return Returns duration of the phase in time units given.
	 */
	public double getPhaseDuration(int index, TimeUnits resultTimeUnits) {
		// Pure unit conversion, so unlike the overload above this needs no road network.
		return TimeUnits.SECOND.convertTo(
				computePhaseDurations().get(index),
				resultTimeUnits
				); 
	}
	
	/**
	 * @api
	 * For internal use only.
	 */
	@MireMexInternalAPI
	public double calcPhaseDurationInSeconds(int index) {
		return computePhaseDurations().get(index);		
	}

	/**
	 * @api
	 * For internal use only!
	 */
	@MireMexInternalAPI
	public void setDelegate(TrafficLightDelegate delegate) {
		// A null delegate is reported. The same delegate again does nothing, and a different one
		// is reported as a replacement before being stored.
		if(delegate == null) {
			Errors.error(Messages.NULL_PARAMETER, "delegate");
		}
		if(delegate != this.delegate) {
			if(this.delegate != null) {
				Errors.error(Messages.DELEGATE_REPLACED, delegate);
			}
			this.delegate = delegate;
		}
	}

	
	public void turnOn() {
		turnOn(0);
	}
	

	/**
	 * The value is in model time units and goes to the delegate unchanged.
	 */
	public void turnOn(@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) double phaseRemainingTime) {
		getDelegate().turnOn(phaseRemainingTime);
	}

	public void turnOn(double remainingTime, TimeUnits remainingTimeUnits) {
		// Needs the road network, because the owner converts the given units to model time.
		turnOn(
				getRoadNetwork().getOwner().toModelTime(remainingTime, remainingTimeUnits)
			); 
	}
	
	public void turnOff() {
		getDelegate().turnOff();
	}

	
	public boolean isOn() {
		// A missing delegate counts as off instead of throwing, and the delegate reports -1 when
		// off.
		if(delegate == null || delegate.getCurrentPhaseIndex() == -1) {
			return false;
		}
		return true;
	}

	private TrafficLightDelegate getDelegate() {
		// turnOn, turnOff and switchToNextPhase fail here until a delegate is attached.
		if(delegate == null) {
			throw Errors.internalError(String.format(
					"Internal error: library object hasn't been set to this traffic light,%n" + 
					"please ensure your traffic light controls some intersection or stoplines%n" +
					"and you have Road Library flowchart and try checking isOn() function of this traffic light"
					));
		}
		return delegate;
	}

	public void switchToNextPhase() {
		getDelegate().switchToNextPhase();		
	}
	
	public int getCurrentPhaseIndex() {		
		return isOn() ? getDelegate().getCurrentPhaseIndex() : -1;
	}
	
	/**
	 * Returns duration of current phase in the model time units of the road network
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getCurrentPhaseDuration() {
		return isOn() ? getPhaseDuration(getCurrentPhaseIndex()) : -1;
	}

	/**
	 * Returns duration of current phase 
	 */
	public double getCurrentPhaseDuration(TimeUnits resultTimeUnits) {
		return isOn() ? getPhaseDuration(getCurrentPhaseIndex(), resultTimeUnits) : -1;
	}
	
	/**
	 * Returns time in model time units that has elapsed since begin of the current phase. 
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getCurrentPhaseElapsedTime() {
		// This and the getters around it return -1 while the light is off.
		return isOn() ? getDelegate().getCurrentPhaseElapsedTime() : -1;
	}
	
	/**
	 * Returns time that has elapsed since begin of the current phase. 
	 */
	public double getCurrentPhaseElapsedTime(TimeUnits unit) {
		return isOn() ? roadNetwork.getOwner().toTimeUnits(getCurrentPhaseElapsedTime(), unit) : -1;
	}
	
	/**
	 * Returns time in model time units remaining till end of the current phase.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getCurrentPhaseRemainingTime() {
		// Both terms are in model time, e.g. duration 30 and elapsed 12 give 18.
		return isOn() ? getCurrentPhaseDuration() - getCurrentPhaseElapsedTime() : -1;
	}
	
	/**
	 * Returns time remaining till end of the current phase. 
	 */
	public double getCurrentPhaseRemainingTime(TimeUnits unit) {
		return isOn() ? roadNetwork.getOwner().toTimeUnits(getCurrentPhaseRemainingTime(), unit) : -1;
	}

	public TrafficLightSignal getCurrentSignal(ISignalable signalable) {
		// Lookup uses the elements' equals and hashCode. Returns null for an element this light
		// does not control, or while the light is off.
		Integer indexOfSignalable = signalIndexes.get(signalable);
		if(indexOfSignalable == null) return null;
		int phaseIndex = getCurrentPhaseIndex();
		if(phaseIndex == -1) return null;
		return phaseSignals.get(indexOfSignalable).get(phaseIndex);
	}
	
	/**
	 * @api
	 * For internal use only. <br><br>
	 * Notifies about the new current phase of the traffic light<br>
	 * and recalculates the duration of the previous phase.
	 */
	@MireMexInternalAPI
	public void setCurrentPhaseIndex(int phaseIndex) {								
		// The hook runs before the previous phase is recalculated; -1 means off and skips that
		// step.
		onPhaseChanged(phaseIndex);
		if(phaseIndex != -1) {
			// Wraps to the last phase, e.g. with 4 phases index 0 gives (4 + 0 - 1) % 4 = 3 and
			// index 2 gives 1. Zero phases here would divide by zero.
			int lastPhaseIndex = (getPhasesNumber() + phaseIndex - 1) % getPhasesNumber();		
			computePhaseDurations().set(lastPhaseIndex, calcPhaseDurationInSeconds(lastPhaseIndex));
		}		
	}
	
	/**
     * Executed each time the new phase of the traffic light is set. Hidden.
     */
    @MireMexInternalCodegenAPI
	public void onPhaseChanged(int value) {
		//for code generation
	}
	
	
	
	
	@Override
	public String toString() {
		// Reports only "not connected" or "off" without a delegate or while off; otherwise times
		// are shown in seconds.
		if(delegate == null) return Messages.TRAFFIC_LIGHT_NOT_CONNECTED;
		if(!isOn()) return Messages.TRAFFIC_LIGHT_OFF;
		String timesUnitsName =  ", " + TimeUnits.SECOND.getName();
		return Utilities.toStringAlignedNameValues(
					0,
					 Messages.PHASES_NUMBER, getPhasesNumber(),
					 Messages.CURRENT_PHASE_INDEX + " (0.." + (getPhasesNumber() - 1) + ")", getCurrentPhaseIndex(), 
					"  " + Messages.PHASE_DURATION + timesUnitsName, getCurrentPhaseDuration(TimeUnits.SECOND),
					"  " + Messages.PHASE_REMAINING_TIME + timesUnitsName, getCurrentPhaseRemainingTime(TimeUnits.SECOND)
					);
			
	}
}
