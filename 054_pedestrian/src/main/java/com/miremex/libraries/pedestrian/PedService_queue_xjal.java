/*
 * A queue block that sits inside a services element and lines pedestrians up in front of its
 * services. Pedestrians enter through a SelectOutputOut whose selector comes from the parent's
 * selectQueueBlock. They wait in an embedded PedQueue, then pass into a Hold that starts blocked
 * before they reach the out port. doCreate links, creates and wires the three embedded blocks.
 * loadSettings copies shape, direction and capacity from queueUnit into the queue before the queue
 * loads its own settings. The queue's callbacks are forwarded through private notify methods to
 * the overridable hooks, and the services sorted by distance from the queue head are cached
 * lazily.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.QueueArea;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Queue element inside services generating queue of pedestrians near service.
 */
public class PedService_queue_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
	/**
	 * Parent services element.
	 */
	public PedServices_xjal<T> container;

	@MireMexInternalCodegenAPI
	public PedServices_xjal<T> _container_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Returns early on the same reference, so hooks fire only on a real change. Otherwise it
	 * stores the new value, runs the change handler with the previous value, then calls the
	 * general onChange.
	 */
	public void set_container(PedServices_xjal<T> val) {
		if (val == container) {
			return;
		}
		PedServices_xjal<T> _old = container;
		container = val;
		onChange_container_xjal(_old);
		onChange();
	}

	/**
	 * Passes the current value as the "old" argument; the handler below ignores its argument
	 * anyway.
	 */
	protected void onChange_container() {
		onChange_container_xjal(container);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_container_xjal(PedServices_xjal<T> _old) {
		// Reads the newly stored container, not the _old argument, and re-points the enter block's
		// selector at that container's selectQueueBlock.
		SelectOutputIn selectBlock = container.selectQueueBlock;
		enterBlock.set_selectOutputIn(selectBlock);
	}

	/**
	 * Preconfigured queue of this service element.
	 */
	public QueueUnit queueUnit;

	@MireMexInternalCodegenAPI
	public QueueUnit _queueUnit_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Same change pattern as set_container; the queueUnit change handler is empty, so only
	 * onChange has an effect.
	 */
	public void set_queueUnit(QueueUnit val) {
		if (val == queueUnit) {
			return;
		}
		QueueUnit _old = queueUnit;
		queueUnit = val;
		onChange_queueUnit_xjal(_old);
		onChange();
	}

	protected void onChange_queueUnit() {
		onChange_queueUnit_xjal(queueUnit);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_queueUnit_xjal(QueueUnit _old) {
	}

	/**
	 * Flag indicating whether queue is reversed in comparison to queue path direction. Taken from the path when the queue is based on a path.
	 */
	public boolean reverse;

	@MireMexInternalCodegenAPI
	public boolean _reverse_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Same change pattern; the reverse change handler is empty.
	 */
	public void set_reverse(boolean val) {
		if (val == reverse) {
			return;
		}
		boolean _old = reverse;
		reverse = val;
		onChange_reverse_xjal(_old);
		onChange();
	}

	protected void onChange_reverse() {
		onChange_reverse_xjal(reverse);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_reverse_xjal(boolean _old) {
	}

	/**
	 * Returns the estimated space occupied by the pedestrian in the queue. Default return value is 0.5
	 */
	public double spaceForOnePed(T ped) {
		// The embedded queue's spaceForOnePed override reaches this method through queryPedSpace,
		// so overriding it changes the spacing the queue uses for each pedestrian.
		return 0.5;
	}

	/**
	 * Called when a pedestrian enters the queue
	 */
	public void onEnter(T ped) {
	}

	/**
	 * Called when a pedestrian starts waiting in the queue
	 */
	public void onQueueUp(T ped) {
	}

	/**
	 * Called when a pedestrian reaches the exit point of the queue
	 */
	public void onAtExit(T ped) {
	}

	/**
	 * Called when a pedestrian leaves the queue
	 */
	public void onExit(T ped) {
	}

	/**
	 * Called when a pedestrian is cancelled from the queue
	 */
	public void onCancel(T ped) {
	}

	@Override
	public void setParametersToDefaultValues() {
		// Assigns the defaults directly (null container, null queueUnit, false reverse), so no
		// setter or change hook fires here.
		super.setParametersToDefaultValues();
		container = _container_DefaultValue_xjal();
		queueUnit = _queueUnit_DefaultValue_xjal();
		reverse = _reverse_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callSetFunction) {
		// When callSetFunction is true the value goes through the setter, so change hooks run;
		// otherwise the field is assigned raw. Unknown names fall through to the parent block.
		switch (name) {
			case "container":
				if (callSetFunction) {
					set_container((PedServices_xjal<T>)value);
				} else {
					container = (PedServices_xjal<T>)value;
				}
				return true;
			case "queueUnit":
				if (callSetFunction) {
					set_queueUnit((QueueUnit)value);
				} else {
					queueUnit = (QueueUnit)value;
				}
				return true;
			case "reverse":
				if (callSetFunction) {
					set_reverse((Boolean)value);
				} else {
					reverse = (Boolean)value;
				}
				return true;
			default:
				return super.setParameter(name, value, callSetFunction);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		// The method's own type parameter T shadows the class's T; reverse is boxed to Boolean
		// before the unchecked cast.
		switch (name) {
			case "container":
				return (T)container;
			case "queueUnit":
				return (T)queueUnit;
			case "reverse":
				return (T)(Boolean)reverse;
			default:
				return super.getParameter(name);
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] cachedParameterNames;

	@Override
	public String[] getParameterNames() {
		// The cache is static and shared by all instances: the parent's names followed by
		// container, queueUnit and reverse, built on the first call only.
		if (cachedParameterNames == null) {
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("container");
			names.add("queueUnit");
			names.add("reverse");
			cachedParameterNames = names.toArray(new String[names.size()]);
		}
		return cachedParameterNames;
	}

	/**
	 * Services sorted by distance from the queue, built lazily.
	 */
	@MireMexCustomSerialization
	private transient List<PedService_service_xjal> sortedServices;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> cachedElementDescriptors = null;

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once per class from the parent's descriptors plus this class's, then reused by
		// every instance.
		if (cachedElementDescriptors == null) {
			Map<String, IElementDescriptor> generatedDescriptors = createElementDescriptors(super.getElementDesciptors(), PedService_queue_xjal.class);
			cachedElementDescriptors = generatedDescriptors;
		}
		return cachedElementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Matches by reference identity against the three embedded blocks before deferring to the
		// parent.
		if (agent == enterBlock) {
			return "enterBlock";
		}
		if (agent == queue) {
			return "queue";
		}
		if (agent == exitHold) {
			return "exitHold";
		}

		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(com.miremex.engine.AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	public SelectOutputOut<T> enterBlock;

	protected SelectOutputOut<T> instantiate_enterBlock_xjal() {
		// Anonymous subclass whose only behavioural change is turning off database logging for
		// this enter block.
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768615120455443772L;

			private PedService_queue_xjal service;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType logging) {
				return false;
			}


		};
	}

	/**
	 * Reads container.selectQueueBlock, so container must already be set when doCreate runs.
	 */
	private void linkEnterBlock(SelectOutputOut<T> element) {
		// Link to selectOutputIn: container.selectQueueBlock
		setEnterBlockSelector(element);
	}

	@MireMexInternalCodegenAPI
	private void setupEnterBlock(SelectOutputOut<T> element) {
		// create
		createEnterBlock(element);
	}

	/**
	 * Select queue for every agent depending on current situation
	 */
	private void setEnterBlockSelector(SelectOutputOut<T> block) {
		// Assigns the field directly, whereas the container change handler goes through
		// set_selectOutputIn.
		block.selectOutputIn = container.selectQueueBlock;
	}

	@MireMexInternalCodegenAPI
	private static void createEnterBlock(SelectOutputOut<?> element) {
		element.create();
	}

	/**
	 * Queue for the service
	 */
	public PedQueue_xjal<T> queue;

	protected PedQueue_xjal<T> instantiate_queue_xjal() {
		// Each queue callback is final here and forwards to this outer element's notify method,
		// which calls the matching public hook, so users customise behaviour on the outer block
		// rather than on the queue.
		return new PedQueue_xjal<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768615120458326136L;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType logging) {
				return false;
			}
			@Override
			public final double spaceForOnePed(T ped) {
				return PedService_queue_xjal.this.queryPedSpace(ped);
			}

			@Override
			public final void onEnter(T ped) {
				PedService_queue_xjal.this.notifyEnter(ped);
			}

			@Override
			public final void onQueueUp(T ped) {
				PedService_queue_xjal.this.notifyQueueUp(ped);
			}

			@Override
			public final void onExit(T ped) {
				PedService_queue_xjal.this.notifyExit(ped);
			}

			@Override
			public final void onAtExit(T ped) {
				PedService_queue_xjal.this.notifyAtExit(ped);
			}

			@Override
			public final void onCancel(T ped) {
				PedService_queue_xjal.this.notifyCancel(ped);
			}


		};
	}

	/**
	 * Resets every queue parameter to its default; loadSettings later overwrites the type, path or
	 * area, and capacity from queueUnit.
	 */
	private void linkQueue(PedQueue_xjal<T> element) {
		// Assign default elements for unassigned parameters
		resetQueueDefaults(element);
	}

	@MireMexInternalCodegenAPI
	private void setupQueue(PedQueue_xjal<T> element) {
		// create
		createQueue(element);
	}

	private static void resetQueueDefaults(PedQueue_xjal<?> element) {
		// Assign default elements for unassigned parameters
		element.queueType = element._queueType_DefaultValue_xjal();
		element.queuePathSFM = element._queuePathSFM_DefaultValue_xjal();
		element.queuePathPM = element._queuePathPM_DefaultValue_xjal();
		element.queueArea = element._queueArea_DefaultValue_xjal();
		// Set to false literally rather than from a default-value method, unlike the other queue
		// parameters.
		element.maximumCapacity = false;
		element.capacity = element._capacity_DefaultValue_xjal();
		element.exceededQueuePolicy = element._exceededQueuePolicy_DefaultValue_xjal();
		element.targetReachTolerance = element._targetReachTolerance_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createQueue(PedQueue_xjal<?> element) {
		element.create();
	}

	/**
	 * Initially blocked hold after the queue exit, unblocked by clearSettings().
	 */
	public Hold<Agent> exitHold;

	protected Hold<Agent> instantiate_exitHold_xjal() {
		return new Hold<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768615121264894076L;

			private PedService_queue_xjal service;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType logging) {
				return false;
			}


		};
	}

	private void linkExitHold(Hold<Agent> element) {
		// Assign default elements for unassigned parameters
		resetExitHoldDefaults(element);
	}

	@MireMexInternalCodegenAPI
	private void setupExitHold(Hold<Agent> element) {
		// create
		createExitHold(element);
	}

	private static void resetExitHoldDefaults(Hold<Agent> element) {
		// Assign default elements for unassigned parameters
		element.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		element.nEntitiesForSelfBlock = element._nEntitiesForSelfBlock_DefaultValue_xjal();
		element.initiallyBlocked = true;
	}

	@MireMexInternalCodegenAPI
	private static void createExitHold(Hold<Agent> element) {
		element.create();
	}

	private double queryPedSpace(T ped) {
		// Custom action
		double returnValue;
		// Indirection between the queue's callback and the overridable spaceForOnePed hook.
		returnValue = spaceForOnePed(ped);
		return returnValue;
	}

	private void notifyEnter(T ped) {
		// Custom action
		onEnter(ped);
	}

	private void notifyQueueUp(T ped) {
		// Custom action
		onQueueUp(ped);
	}

	private void notifyExit(T ped) {
		// Custom action
		onExit(ped);
	}

	/**
	 * The at-exit and cancel forwarders are package-visible finals, while the enter, queue-up and
	 * exit forwarders are private.
	 */
	final void notifyAtExit(T ped) {
		// Custom action
		onAtExit(ped);
	}

	final void notifyCancel(T ped) {
		// Custom action
		onCancel(ped);
	}

	@Override
	final void loadSettings() {
		// Order matters: the parent loads first, then the queue type, path or area, and capacity
		// are set from queueUnit, and only then does the queue load, so it sees those values. A
		// queueUnit that is neither a path nor an area leaves the defaults from
		// resetQueueDefaults.
		super.loadSettings();
		if (queueUnit instanceof QueuePath) {
			configureFromPath((QueuePath) queueUnit);
		} else if (queueUnit instanceof QueueArea) {
			configureFromArea((QueueArea) queueUnit);
		}
		queue.loadSettings();
	}

	private void configureFromPath(QueuePath path) {
		// The (Object) casts let instanceof and the cast compile across the markup types. A
		// serpentine goes to the PATH_PM slot; any other path goes to PATH_SFM.
		if ((Object) path instanceof QueueSerpentine) {
			queue.queueType = PedConstants.QueueType.PATH_PM;
			queue.queuePathPM = (QueueSerpentine) (Object) path;
		} else {
			queue.queueType = PedConstants.QueueType.PATH_SFM;
			queue.queuePathSFM = path;
		}
		// Copied into the field directly, so set_reverse's change hooks do not fire; capacity is
		// likewise assigned without the queue's setter.
		reverse = path.isReverse();

		queue.capacity = path.capacity();
	}

	private void configureFromArea(QueueArea area) {
		// Areas always use the AREA type, with capacity taken from the area.
		queue.queueType = PedConstants.QueueType.AREA;
		queue.queueArea = area;

		queue.capacity = area.capacity();
	}

	final boolean isFull() {
		return queue.isFull();
	}

	/**
	 * The queue's head point; the distance comparator measures from here to each service.
	 */
	final PedPoint2D emptyHook() {
		return queue.getHeadPoint();
	}

	@SuppressWarnings({"unchecked"})
	public void cancel(T ped) {
		queue.cancel(ped);
	}

	public void cancelAll() {
		queue.cancelAll();
	}

	final PedPoint2D getEntryPoint() {
		// New arrivals join at the tail, so the tail point is the entry point.
		return queue.getTailPoint();
	}

	final void clearSettings() {
		exitHold.unblock();
	}

	final Set<T> getTopBlock() {
		// All pedestrians the queue holds, in contrast with getPedsInside, which asks the queue
		// only for those inside it.
		return queue.getPeds();
	}

	final Set<T> getPedsInside() {
		return queue.getPedsInsideQueue();
	}

	private List<PedService_service_xjal> getSortedServices() {
		// Copies container.services into a list and sorts it ascending by distance from the queue
		// head. For example, with service A at distance 3 and B at distance 1 the result is [B,
		// A]. The list is cached after the first call, so later changes to services, reverse or
		// the head point are not reflected.
		if (sortedServices == null) {
			sortedServices = new ArrayList<>(container.services.size());
			for (int i = 0; i < container.services.size(); i++) {
				sortedServices.add((PedService_service_xjal) container.services.get(i));
			}
			Collections.sort(sortedServices, new ServiceDistanceComparator(this));
		}
		return sortedServices;
	}

	/**
	 * Raw Comparator that casts both arguments to services and recomputes both distances on every
	 * comparison.
	 */
	final class ServiceDistanceComparator implements Comparator {
		@MireMexCustomSerialization
		private final transient PedService_queue_xjal owner;

		private PedService_queue_xjal queueBlock;

		ServiceDistanceComparator(PedService_queue_xjal queueBlock) {
			this.owner = queueBlock;
		}

		private int compareByDistance(PedService_service_xjal s1, PedService_service_xjal s2) {
			// Each service's availability point depends on the owner's current reverse flag, so
			// the ordering follows the queue direction.
			return Double.compare(
					GeometryHelper.distance(owner.emptyHook(), s1.getServiceAvailability(owner.reverse)),
					GeometryHelper.distance(owner.emptyHook(), s2.getServiceAvailability(owner.reverse)));
		}

		@Override
		public final int compare(Object s1, Object s2) {
			return compareByDistance((PedService_service_xjal) s1, (PedService_service_xjal) s2);
		}

	}

	final T getFirstPedInside() {
		// Returns null when nobody is inside; otherwise the first element in the set's iteration
		// order.
		Set<T> peds = getPedsInside();
		if (peds.isEmpty()) {
			return null;
		}
		return peds.iterator().next();
	}

	public boolean updateCoordinates(Agent agent, boolean teleport) {
		// Delegates to the queue and always reports true, whatever the queue did.
		queue.updateCoordinates(agent, teleport);
		return true;
	}

	final void setQueueCapacity(int val) {
		// Goes through the queue's setter, unlike configureFromPath and configureFromArea, which
		// assign capacity directly.
		queue.set_capacity(val);
	}

	final int getQueueCapacity() {
		return queue.capacity;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;

	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif",1,16);

	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;

	// Shares the same font instance as the parameters label
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 4;

	/**
	 * Appends the two label ids, 2 and 3, to the parent's presentation content.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content,new int[]{_ParametersLabel,_FunctionsLabel});

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		switch(id) {
			// Group 0 is this element's combined presentation; other ids go to the parent.
			case 0:
				return _presentation_content;
		}
		return super.getShapeGroupContent(id);
	}

	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;

	@MireMexInternalCodegenAPI
	private void createLabels()
	{
		// Gray bold labels at y 60, with Parameters at x 70 and Functions at x 370, sitting above
		// the columns drawn by drawParameters and drawFunctions.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70.0,60.0,0.0,0.0,UtilitiesColor.gray,"Parameters",_ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,370.0,60.0,0.0,0.0,UtilitiesColor.gray,"Functions",_FunctionsLabel_Font, ALIGNMENT_LEFT);
	}

	@MireMexInternalCodegenAPI
	private static void initPresentationStatics() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id) {
		switch(id) {
			case _ParametersLabel:
				return ParametersLabel;
			case _FunctionsLabel:
				return FunctionsLabel;
		}
		return super.getPersistentShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		// A null shape, or any exception while matching, yields null instead of propagating.
		if (shape == null) {
			return null;
		}
		try {
			{
				String name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
				if (name != null) return name;
			}
			{
				String name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
				if (name != null) return name;
			}
		}
		catch (Exception e) {
				return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g2d, boolean inspectHidden) {
		// Value parameters are drawn with their current values; the callback hooks are drawn with
		// a null value and a flag argument.
		if (!inspectHidden) drawParameter(panel, g2d, 100, 100, 10, 0, "container", container, 0);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 130, 10, 0, "queueUnit", queueUnit, 0);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 150, 10, 0, "reverse", reverse, 0);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 170, 10, 0, "spaceForOnePed", null, 4096);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 200, 10, 0, "onEnter", null, 4096);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 220, 10, 0, "onQueueUp", null, 4096);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 240, 10, 0, "onAtExit", null, 4096);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 260, 10, 0, "onExit", null, 4096);
		if (!inspectHidden) drawParameter(panel, g2d, 100, 280, 10, 0, "onCancel", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g2d, boolean inspectHidden) {
		if (!inspectHidden) drawFunction(panel, g2d, 400, 100, 10, 0, "cancel");
		if (!inspectHidden) drawFunction(panel, g2d, 400, 120, 10, 0, "cancelAll");
		if (!inspectHidden) drawFunction(panel, g2d, -500, 270, 10, 0, "updateCoordinates");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g2d, boolean inspectHidden, boolean onPresentation) {
		// Always passes true for onPresentation to the parent, whatever value it received.
		super.drawModelElements(panel, g2d, inspectHidden, true);
		drawParameters(panel,g2d,inspectHidden);
		drawFunctions(panel,g2d,inspectHidden);
	}

	@MireMexInternalCodegenAPI
	private boolean checkInspectAt(Panel panel, double x, double y, boolean inspectHidden) {
		// Only the three value parameters are inspectable, and the first matching row wins; the
		// order of checks therefore decides overlaps.
		if (!inspectHidden && modelElementContains(x, y, 100.0, 100.0)) {
			panel.addInspect(100.0, 100.0, this, "container");
			return true;
		}
		if (!inspectHidden && modelElementContains(x, y, 100.0, 130.0)) {
			panel.addInspect(100.0, 130.0, this, "queueUnit");
			return true;
		}
		if (!inspectHidden && modelElementContains(x, y, 100.0, 150.0)) {
			panel.addInspect(100.0, 150.0, this, "reverse");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double modelX, double modelY, int button, boolean inspectHidden, boolean onPresentation) {
		// custom inspect checking
		if (checkInspectAt(panel, modelX, modelY, inspectHidden)) return true;
		return super.onClickModelAt(panel, modelX, modelY, button, inspectHidden, true);
	}

	/**
	 * Service pedestrian output
	 */
	public Port<Object,Object> out;
	/**
	 * Mapped to the queue's ccl port
	 */
	public Port<Object,Object> ccl;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		if (port == out) {
			return "out";
		}
		if (port == ccl) {
			return "ccl";
		}
		return super.getNameOf(port);
	}

	/**
	 * Creates labels and ports, then the three embedded blocks; linking, creation and wiring wait
	 * until doCreate.
	 */
	public PedService_queue_xjal(Engine _engine, Agent _owner, AgentList<? extends PedService_queue_xjal> _population) {
		super(_engine, _owner, _population);
		
		createLabels();
		out = new Port<Object,Object>(this);
		ccl = new Port<Object,Object>(this);

		instantiateElements();

	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Also instantiates the embedded blocks, which the no-argument constructors do not do
		// themselves.
		instantiateElements();
	}

	@MireMexInternalCodegenAPI
	private void instantiateElements() {
		enterBlock = instantiate_enterBlock_xjal();
		queue = instantiate_queue_xjal();
		exitHold = instantiate_exitHold_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void initStaticDefaults() {
	}

	/**
	 * Leaves enterBlock, queue and exitHold null until instantiateBaseStructure_xjal runs.
	 */
	public PedService_queue_xjal() {
		createLabels();
		out = new Port<Object,Object>(this);
		ccl = new Port<Object,Object>(this);

	}

	public PedService_queue_xjal(PedServices_xjal<T> container, QueueUnit queueUnit, boolean reverse) {
		createLabels();
		out = new Port<Object,Object>(this);
		ccl = new Port<Object,Object>(this);

		// Marks parameters as set and assigns the fields directly, so no setter or change hook
		// fires from construction.
		markParametersAreSet();
		this.container = container;
		this.queueUnit = queueUnit;
		this.reverse = reverse;
	}

	@MireMexInternalCodegenAPI
	private static void initStaticHooks() {

	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		
		// Each block is linked (selector or defaults) before it is created. Afterwards ccl is
		// mapped to the queue's ccl and the chain enterBlock, queue, exitHold is connected, with
		// out mapped to the hold's output. The raw Port casts bridge the hold's Agent-typed ports
		// to the queue's T-typed ports.
		icon.initialize_xjal(true, true);
		linkEnterBlock(enterBlock);
		setupEnterBlock(enterBlock);
		linkQueue(queue);
		setupQueue(queue);
		linkExitHold(exitHold);
		setupExitHold(exitHold);
		ccl.map(queue.ccl);
		enterBlock.out.connect(queue.in);
		queue.out.connect((Port) exitHold.in);
		out.map((Port) exitHold.out);

		setupInitialConditions_xjal(PedService_queue_xjal.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(final AgentExtension agentExt)
	{
		// The 10 m/s speed applies only when the extension is both a spatial-metrics extension and
		// a space-type extension.
		if (agentExt instanceof ExtAgentWithSpatialMetrics && (Object) agentExt instanceof ExtWithSpaceType) {
			ExtAgentWithSpatialMetrics ext = (ExtAgentWithSpatialMetrics)agentExt;
			ext.setSpeed(10.0, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The parent starts first, then the blocks in flow order: enter, queue, hold.
		super.doStart();
		enterBlock.start();
		queue.start();
		exitHold.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void initStaticLinks() {

	}

	/**
	 * Collaboration with another entity.
	 */
	public PedServices_xjal get_PedServices_xjal() {
		// Returns the owner only when it is a services element; any other owner gives null.
		Agent owner = getOwner();
		if(owner instanceof PedServices_xjal) {
			return (PedServices_xjal)owner;
		}
		return null;
	}

	/**
	 * Collaboration with another entity.
	 */
	public PedGround_xjal get_PedGround_xjal() {
		// Walks owner to services to ground, returning null as soon as a hop is missing.
		PedServices_xjal entity = get_PedServices_xjal();
		if (entity == null) {
			return null;
		}
		PedGround_xjal collaboration = entity.get_PedGround_xjal();
		if (collaboration == null) {
			return null;
		}
		return collaboration;
	}

	/**
	 * Collaboration with another entity.
	 */
	public PedSettings get_PedSettings() {
		// Same chain as get_PedGround_xjal but ends at the services element's settings.
		PedServices_xjal entity = get_PedServices_xjal();
		if (entity == null) {
			return null;
		}
		PedSettings collaboration = entity.get_PedSettings();
		if (collaboration == null) {
			return null;
		}
		return collaboration;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// Creates a list when the parent returns null, then appends the three blocks in flow
		// order.
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null) {
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(this.enterBlock);
		embeddedObjects.add(this.queue);
		embeddedObjects.add(this.exitHold);
		return embeddedObjects;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends PedService_queue_xjal> getPopulation() {
		return (AgentList<? extends PedService_queue_xjal>)super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends PedService_queue_xjal> agentsInRange(double maxDistance) {
		return (List<? extends PedService_queue_xjal>)super.agentsInRange(maxDistance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType logging) {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are torn down before the embedded blocks, and the parent is destroyed last.
		out.onDestroy();
		ccl.onDestroy();

		enterBlock.onDestroy();
		queue.onDestroy();
		exitHold.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 768615115891007784L;
}
