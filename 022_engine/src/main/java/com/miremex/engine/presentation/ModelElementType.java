/*
 * Builds the incremental animation updates for each kind of model element. computeInfo reads the
 * element's current value from the model through its descriptor and compares it with the state
 * saved for that element on the previous call. It returns a string of "key:value|" pairs
 * describing what changed, or null when nothing needs to be sent. Before returning changes, every
 * branch passes the new state to saveState, so the next call compares against it. Constants with a
 * body override computeInfo; the others use the default, driven by their InfoKind.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Event;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.HyperArray;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Port;
import com.miremex.engine.Presentable;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionRate;
import com.miremex.engine.TransitionTimeout;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.Objects;
import java.util.function.BiConsumer;

@MireMexInternalAPI
public enum ModelElementType {
	/**
	 * Constants given InfoKind.BY_OBJECT compare the raw value. Constants without an argument,
	 * such as PARAMETER_DYNAMIC, get InfoKind.NONE and never produce updates.
	 */
	PARAMETER_STATIC(InfoKind.BY_OBJECT), PARAMETER_DYNAMIC, VARIABLE(InfoKind.BY_OBJECT), CONSTANT(InfoKind.BY_OBJECT),

	COLLECTION {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {

			// The saved state is the brief info string, so changes are detected by text rather
			// than by collection contents.
			String currentInfo = briefInfo(element.getValue(model));
			if(!initialization && Objects.equals(currentInfo, oldState)) {
				return null;
			}

			String changes = "";
			if (element.showLabel) {
				changes += "info:" + currentInfo + "|";
			}

			// The "empty" key is sent on initialization or when either side is the "{0}" text. For
			// example, old "{0}" and new non-empty info gives "empty:false|"; two non-empty values
			// send no empty key.
			boolean oldEmpty = oldState == null || oldState.equals("{0}");
			boolean newEmpty = currentInfo == null || currentInfo.equals("{0}");
			if (initialization || oldEmpty || newEmpty) {
				changes += "empty:" + newEmpty + "|";
			}

			// Without a label, an ordinary change between two non-empty values yields nothing
			// here, and the state is not saved, so the next call still compares against the older
			// info.
			if (changes.length() == 0) {
				return null;
			}

			saveState.accept(element, currentInfo);
			return changes;
		}
	},

	FUNCTION, TABLE_FUNCTION, CUSTOM_DISTRIBUTION,

	EVENT {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
			Event event = (Event) element.getValue(model);

			EventState state = (EventState) oldState;

			// An infinite rest means the event is INACTIVE and a finite rest means SCHEDULED;
			// isCurrent overrides both. For example, rest 5.0 while not current gives SCHEDULED.
			double newRest = event.getRest();
			ScheduleState newScheduleState = ScheduleState.INACTIVE;
			if (newRest < Double.POSITIVE_INFINITY) {
				newScheduleState = ScheduleState.SCHEDULED;
			}
			if (event.isCurrent()) {
				newScheduleState = ScheduleState.CURRENT;
			}
			// Neither the rest nor the state (inactive/scheduled/current) has changed:
			if (state != null && newRest == state.rest && newScheduleState == state.state) {
				// The initialization flag is not consulted, so an unchanged saved state yields no
				// update even during initialization.
				return null;
			}
			String changes = "";
			// Info needs updating only when there is no saved state or the rest has changed,
			// and the current shape indeed shows the label
			if ((state == null || (newRest != state.rest && element.showLabel)) && element.showLabel) {
				changes += "info:";
				// Do not set the info text to Infinity
				if (newScheduleState != ScheduleState.INACTIVE && newRest < Double.POSITIVE_INFINITY) {
					changes += briefInfo(event);
				}
				// When the event is inactive, the key is still sent but with an empty value, as
				// "info:|".
				changes += "|";
			}
			// Communicate the change of the schedule state:
			if (state == null || newScheduleState != state.state) {
				changes += "event-state:" + newScheduleState + "|";
			}

			// On the first call a new EventState is created; afterwards the saved object is
			// updated in place and handed back to saveState.
			if (state == null) {
				state = new EventState();
			}
			state.rest = newRest;
			state.state = newScheduleState;
			saveState.accept(element, state);
			return changes;
		}
	},

	DYNAMIC_EVENT, SCHEDULE(InfoKind.BY_BRIEF_INFO), STATECHART_ENTRY_POINT,

	STATE {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {

			IStatechartState state = (IStatechartState) element.getValue(model);
			// The model is cast to Agent to reach the owning statechart, and the saved state is
			// the Boolean activity flag.
			boolean newActive = state.getStatechart((Agent) model).isStateActive(state);
			if (!initialization && Objects.equals(newActive, oldState)) {
				return null;
			}

			saveState.accept(element, newActive);
			return "state-active:" + newActive + "|";
		}
	},

	TRANSITION {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {

			Transition transition = (Transition) element.getValue(model);
			// A null transition produces no update and saves no state, so the next non-null value
			// is treated as a first call.
			if (transition == null) {
				return null;
			}

			EventState state = (EventState) oldState;

			double newRest = transition.getRest();
			ScheduleState newScheduleState = ScheduleState.INACTIVE;
			if (newRest < Double.POSITIVE_INFINITY) {
				newScheduleState = ScheduleState.SCHEDULED;
			}
			if (transition.isCurrent()) {
				newScheduleState = ScheduleState.CURRENT;
			}
			// Neither the rest nor the state (inactive/scheduled/current) has changed:
			if (state != null && newRest == state.rest && newScheduleState == state.state) {
				return null;
			}
			String changes = "";
			// Info needs updating only when there is no saved state or the rest has changed,
			// and the current shape indeed shows the label
			// Also, only display time-critical transitions (TransitionTimeout or TransitionRate)
			if (element.showLabel && (transition instanceof TransitionTimeout || transition instanceof TransitionRate)
					&& (state == null || (newRest != state.rest && element.showLabel))) {
				// Label text is shown only while SCHEDULED; CURRENT and INACTIVE both send
				// "info:|".
				changes += "info:" + (newScheduleState == ScheduleState.SCHEDULED ? briefInfo(transition) : "") + "|";
			}

			// Communicate the change of the schedule state:
			if (state == null || newScheduleState != state.state) {
				changes += "transition-state:" + newScheduleState + "|";
			}

			if (state == null) {
				state = new EventState();
			}
			state.rest = newRest;
			state.state = newScheduleState;
			saveState.accept(element, state);
			return changes;
		}
	},

	/**
	 * BRANCH has no body and so uses InfoKind.NONE, while FINAL_STATE repeats the STATE activity
	 * check.
	 */
	BRANCH, FINAL_STATE {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
			IStatechartState state = (IStatechartState) element.getValue(model);
			boolean newActive = state.getStatechart((Agent) model).isStateActive(state);
			if (!initialization && Objects.equals(newActive, oldState)) {
				return null;
			}

			saveState.accept(element, newActive);
			return "state-active:" + newActive + "|";
		}
	},

	/**
	 * These data and file elements use BY_BRIEF_INFO: they send only label text, and only when the
	 * label is shown.
	 */
	INITIAL_STATE_POINTER, HISTORY_STATE, DEEP_HISTORY_STATE, STATISTICS(InfoKind.BY_BRIEF_INFO),
	DATASET(InfoKind.BY_BRIEF_INFO), HISTOGRAM_DATA(InfoKind.BY_BRIEF_INFO),
	HISTOGRAM_2D_DATA(InfoKind.BY_BRIEF_INFO), OUTPUT(InfoKind.BY_OBJECT), EXCEL_FILE(InfoKind.BY_BRIEF_INFO),
	TEXT_FILE(InfoKind.BY_BRIEF_INFO), DATABASE(InfoKind.BY_BRIEF_INFO), QUERY(InfoKind.BY_BRIEF_INFO),
	KEY_VALUE_TABLE(InfoKind.BY_BRIEF_INFO), INSERT(InfoKind.BY_BRIEF_INFO), UPDATE(InfoKind.BY_BRIEF_INFO),

	ROUTE_PROVIDER,

	LINK_TO_AGENTS {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {

			// The saved state is the brief info text, compared exactly like COLLECTION but against
			// Messages.elf.
			String currentInfo = briefInfo(element.getValue(model));
			if(!initialization && Objects.equals(currentInfo, oldState)) {
				return null;
			}

			String changes = "";
			if (element.showLabel) {
				changes += "info:" + currentInfo + "|";
			}

			// This follows the COLLECTION rules, with Messages.elf as the empty value and link-empty as
			// the key. Here currentInfo must not be null.
			boolean oldEmpty = oldState == null || oldState.equals(Messages.elf);
			boolean newEmpty = currentInfo.equals(Messages.elf);
			if (initialization || oldEmpty || newEmpty) {
				changes += "link-empty:" + newEmpty + "|";
			}

			if (changes.length() == 0) {
				return null;
			}

			saveState.accept(element, currentInfo);
			return changes;
		}
	},

	LINK_TO_CONTAINER(InfoKind.BY_OBJECT),

	STOCK {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
			// The stock value is either a HyperArray or a value unboxed as a double.
			Object stock = element.getValue(model);

			StockState state = (StockState) oldState;
			// infoChanged tracks the negative flag, which drives the warning marker, while
			// stateChanged tracks the formatted values.
			boolean infoChanged = false;
			boolean stateChanged = false;
			if (state == null) {
				infoChanged = true;
				stateChanged = true;

				state = new StockState();
				if (stock instanceof HyperArray) {
					HyperArray stockArray = (HyperArray) stock;
					state.negative = stockArray.hasNegativeValues();
					// Format at most the first few values
					int num = Math.min(5, stockArray.getData().length);
					state.values = new String[num];
					for (int i = 0; i < num; i++) {
						state.values[i] = SharedUtils.svgNumberFormat(stockArray.getData()[i]);
					}
				} else {
					double stockValue = (double) stock;
					state.negative = stockValue < 0.0;
					state.values = new String[] { SharedUtils.svgNumberFormat(stockValue) };
				}
			} else {
				if (stock instanceof HyperArray) {
					HyperArray stockArray = (HyperArray) stock;
					boolean newNegative = stockArray.hasNegativeValues();
					if (initialization || newNegative != state.negative) {
						infoChanged = true;
						state.negative = newNegative;
					}
					// The loop runs over the length captured on the first call, not over the
					// current data length.
					for (int i = 0; i < state.values.length; i++) {
						String formatted = SharedUtils.svgNumberFormat(stockArray.getData()[i]);
						if (initialization || !formatted.equals(state.values[i])) {
							stateChanged = true;
							state.values[i] = formatted;
						}
					}
				} else {
					double stockValue = (double) stock;
					String formatted = SharedUtils.svgNumberFormat(stockValue);
					if (initialization || stockValue < 0.0 != state.negative) {
						infoChanged = true;
						state.negative = stockValue < 0.0;
					}
					if (initialization || !formatted.equals(state.values[0])) {
						stateChanged = true;
						state.values[0] = formatted;
					}
				}
			}
			if (!infoChanged && !stateChanged) {
				return null;
			}
			saveState.accept(element, state);

			StringBuilder animationOptions = new StringBuilder();
			// The warning flag is sent only when the label is shown and negativity changed;
			// "warning" means at least one negative value.
			if (element.showLabel && infoChanged) {
				animationOptions.append("info-flag:").append(state.negative ? "warning" : "none")
						.append("|");
			}
			if (stateChanged) {
				animationOptions.append("stock-state:");
				for (int i = 0; i < state.values.length; i++) {
					animationOptions.append(state.values[i]).append(",");
				}
				animationOptions.append("|");
				if (element.showLabel) {
					// Label text is refreshed only when the values changed, not on a change of
					// negativity alone.
					animationOptions.append("info:").append(briefInfo(stock)).append("|");
				}
			}

			return animationOptions.toString();
		}
	},

	FLOW {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
			Object rate = element.getValue(model);

			FlowState state = (FlowState) oldState;

			int sign;
			if (rate instanceof HyperArray) {
				HyperArray rateArray = (HyperArray) rate;
				// Any negative element gives -1, and a true equal(0.0) gives 0; otherwise the sign
				// is 1. For scalars, -2.5 gives -1, 0.0 gives 0 and 3.0 gives 1.
				sign = rateArray.hasNegativeValues() ? -1 : (rateArray.equal(0.0) ? 0 : 1);
			} else {
				double rateValue = (double) rate;
				sign = rateValue < 0.0 ? -1 : (rateValue == 0.0 ? 0 : 1);
			}
			String label = briefInfo(rate);
			boolean signChanged = false;
			boolean labelChanged = false;
			if (state == null) {
				state = new FlowState();
				signChanged = true;
				labelChanged = true;
			}

			if (initialization || sign != state.sign) {
				state.sign = sign;
				signChanged = true;
			}

			// Label comparison uses the unsanitized-free briefInfo text, so a change in formatting
			// alone also counts as a change.
			if (initialization || !label.equals(state.label)) {
				state.label = label;
				labelChanged = true;
			}

			if (!signChanged && !labelChanged) {
				return null;
			}

			saveState.accept(element, state);

			StringBuilder animationOptions = new StringBuilder();
			if (signChanged) {
				if (element.showLabel) {
					animationOptions.append("info-flag:")
							.append(state.sign < 0 ? "warning" : "none").append("|");
				}
				// flow-sign is sent on every sign change whether or not the label is shown; only
				// the info-flag depends on showLabel.
				animationOptions.append("flow-sign:").append(state.sign).append("|");
			}
			if (labelChanged && element.showLabel) {
				animationOptions.append("info:").append(briefInfo(rate)).append("|");
			}

			return animationOptions.toString();
		}
	},

	DYNAMIC_VARIABLE(InfoKind.BY_BRIEF_INFO), SHADOW, LINK, CAUSAL_LOOP, TRAFFIC_LIGHT,

	EMBEDDED_AGENT_ICON {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
			IconState state = (IconState) oldState;
			if (state == null) {
				state = new IconState();
				// A missing saved state forces initialization, so every key is emitted on the
				// first call even if the caller passed false.
				initialization = true;
			}
			String changes = "";

			Agent agent = (Agent) element.getValue(model);
			// The value sent under standard-icon is the negation of IconState.isStandard(agent),
			// and label info is sent only while that value is true.
			boolean newStandardIcon = !IconState.isStandard(agent);
			if (initialization || state.standardIcon != newStandardIcon) {
				changes += "standard-icon:" + newStandardIcon + "|";
				state.standardIcon = newStandardIcon;
			}

			if (element.showLabel && newStandardIcon) {
				String newInfo = briefInfo(agent);
				if (initialization || !Objects.equals(state.info, newInfo)) {
					changes += "info:" + newInfo + "|";
					state.info = newInfo;
				}
			}

			if (changes.length() == 0) {
				return null;
			}

			saveState.accept(element, state);
			return changes;
		}
	},

	EMBEDDED_POPULATION_ICON {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
			IconState state = (IconState) oldState;
			if (state == null) {
				state = new IconState();
				initialization = true;
			}
			String changes = "";

			AgentList<?> agentList = (AgentList<?>) element.getValue(model);
			boolean newStandardIcon = !IconState.isStandard(agentList);
			if (initialization || state.standardIcon != newStandardIcon) {
				changes += "standard-icon:" + newStandardIcon + "|";
				state.standardIcon = newStandardIcon;
			}

			boolean newEmpty = agentList.isEmpty();
			if (initialization || state.empty != newEmpty) {
				changes += "empty:" + newEmpty + "|";
				state.empty = newEmpty;
			}

			if (element.showLabel) {
				String newLabel = element.name;
				// When newStandardIcon is false, the count is appended to the element name. For
				// example, name "X" with 3 agents gives "X [3]".
				if (!newStandardIcon) {
					newLabel += " [" + agentList.size() + "]";
				}
				if (initialization || !Objects.equals(state.label, newLabel)) {
					changes += "label:" + newLabel + "|";
					state.label = newLabel;
				}

				// When newStandardIcon is false, info stays empty, so "info:|" is sent once and
				// then only if it changes.
				String newInfo = "";
				if (newStandardIcon) {
					// The info is the simple class name of the first agent plus the count, such as
					// "Person [12]". An empty list uses Messages.fk.
					newInfo = agentList.isEmpty() ? Messages.fk
							: agentList.get(0).getClass().getSimpleName() + " [" + agentList.size() + "]";
				}
				if (initialization || !Objects.equals(state.info, newInfo)) {
					changes += "info:" + newInfo + "|";
					state.info = newInfo;
				}
			}

			if (changes.length() == 0) {
				return null;
			}

			saveState.accept(element, state);
			return changes;
		}
	},

	PORT {
		@Override
		String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
				BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {

			Port port = (Port) element.getValue(model);

			// Ports that are not FlowchartPorts always stay NORMAL. ERROR takes priority over
			// everything else, and CANNOT_ACCEPT takes priority over READY_TO_EXIT. Both of those
			// are considered only when port state animation is on.
			PortState newState = PortState.NORMAL;
			if (port instanceof FlowchartPort) {
				FlowchartPort fp = (FlowchartPort) port;
				if (fp.isError()) {
					newState = PortState.ERROR;
				} else {
					if (fp.isPortStateAnimated()) {
						if (fp.isCannotAccept()) {
							newState = PortState.CANNOT_ACCEPT;
						} else if (fp.isReadyToExit()) {
							newState = PortState.READY_TO_EXIT;
						}
					}
				}
			}

			if (!initialization && Objects.equals(newState, oldState)) {
				return null;
			}

			saveState.accept(element, newState);
			return "port-state:" + newState + "|";
		}
	},

	CONNECTOR;

	/**
	 * Selects which default computeInfo branch a constant without its own body uses.
	 */
	private static enum InfoKind {
		NONE, BY_OBJECT, BY_BRIEF_INFO
	}

	private final InfoKind infoKind;

	/**
	 * Constants declared without an argument get InfoKind.NONE.
	 */
	ModelElementType() {
		this.infoKind = InfoKind.NONE;
	}

	ModelElementType(InfoKind infoKind) {
		this.infoKind = infoKind;
	}

	String computeInfo(Presentable model, ModelElementDescriptor element, Object oldState,
			BiConsumer<ModelElementDescriptor, Object> saveState, boolean initialization) {
		switch (infoKind) {
		case BY_OBJECT:
			Object currentValue;
			// A failing getter is reported as the text "info n/a", which is then compared, shown
			// and saved like an ordinary value.
			try {
				currentValue = element.getValue(model);
			} catch (Exception e) {
				currentValue = "info n/a";
			}

			if(!initialization && Objects.equals(currentValue, oldState)) {
				return null;
			}

			String changes = "";
			if (element.showLabel) {
				changes += "info:" + briefInfo(currentValue) + "|";
			}

			// The null key is sent on initialization, on the first call, or whenever the value is
			// null. For example, going from 3 to null sends "null:true|", and going back to 4
			// sends "null:false|" because the old state is null.
			if (initialization || oldState == null || currentValue == null) {
				changes += "null:" + (currentValue == null) + "|";
			}

			if (changes.length() == 0) {
				return null;
			}

			saveState.accept(element, currentValue);
			return changes;

		case BY_BRIEF_INFO:
			// Without a label nothing is sent or saved, even on initialization.
			if (!element.showLabel) {
				return null;
			}
			String currentInfo = briefInfo(element.getValue(model));
			if (!initialization && Objects.equals(currentInfo, oldState)) {
				return null;
			}

			saveState.accept(element, currentInfo);
			return "info:" + currentInfo + "|";

		case NONE:
		default:
			return null;
		}
	}

	/**
	 * Returns sanitized 'brief info' representation of an object that can be used for animation updates.
	 */
	private static String briefInfo(Object obj) {
		String info = Utilities.briefInfoOn(obj);
		if (info == null) {
			return null;
		}
		// Pipe, colon and newline would break the "key:value|" format, so each is replaced by a
		// space. For example, "a:b|c" becomes "a b c".
		return info.replaceAll("[\\|\\:\n]", " ");
	}
}
