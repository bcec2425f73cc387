/*
 * Keeps a live 3D preview of one root active object class in step with edits to the model. start
 * registers this object as a property listener on the root and as a workspace transaction
 * listener, then builds a ServerImpl from the converted root and wraps it in a Preview3DServer
 * that serves it over HTTP. propertyChange filters each event and turns it into
 * AgentConverter.Event records through convertChange. Outside a transaction those records go to
 * serverImpl at once; inside one they are queued until end sends the add/remove events first and
 * then the latest update for each element. Workbench selection changes are passed on as lists of
 * element ids.
 */
package com.miremex.views.preview3d;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.internal.util.EncodedString;
import com.miremex.internal.util.LanguageSettings;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageServiceTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueSerpentine;
import com.miremex.preview3d.AgentConverter;
import com.miremex.preview3d.EmptyDescriptors;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.ex.OMConverterEx;
import com.miremex.preview3d.dto.generator.DtoGenerator;
import com.miremex.preview3d.server.ServerImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class Preview3DManager implements
        IModelChangeTransactionListener,
        PropertyChangeListener,
        ISelectionChangedListener {

	private final OMActiveObjectClass rootAoc;

	// updates collected during a transaction, keyed by element id
	private final Map<Long, AgentConverter.Event> pendingUpdates;
	/**
	 * Add and remove events queued during a transaction, in arrival order; addToTransactionQueue
	 * drops earlier entries for the same DTO or its direct children before appending.
	 */
	private final List<AgentConverter.Event> transactionEvents;

	/**
	 * Null until start runs, which is why getPort returns 0 before that.
	 */
	private Preview3DServer server;
	private ServerImpl serverImpl;
	/**
	 * Shared with serverImpl through getCache(); its cache of element-to-DTO mappings decides in
	 * convertChange which elements have a 3D object, and removals are deleted from it.
	 */
	private OMConverterEx converter;

	/**
	 * Both static settings are process-wide: the engine is flagged as running inside the app, and
	 * the material library descriptor factory is replaced with EmptyDescriptors before any
	 * conversion happens.
	 */
	public Preview3DManager(OMActiveObjectClass rootAoc) {
		MireMexRuntimePreferences.setMireMexEngineRunsInApp(true);
		IMaterialLibraryDescriptorFactory.CustomFactory.factory = new EmptyDescriptors();
		this.converter = new OMConverterEx();
		this.rootAoc = rootAoc;
		this.pendingUpdates = new LinkedHashMap<>();
		this.transactionEvents = new ArrayList<>();
	}

	/**
	 * Debug and the developer panel are switched off; the model is named by its Java package name
	 * and the agent by the root class name.
	 */
	private ServerImpl.PreviewLaunchConfiguration createLaunchConfiguration() {
		ServerImpl.PreviewLaunchConfiguration configuration = new ServerImpl.PreviewLaunchConfiguration();
		configuration.language = LanguageSettings.getLanguage();
		configuration.debug = false;
		configuration.developerPanelEnabled = false;
		configuration.developerPanelVisibleOnStart = false;
		configuration.startOrigin = new EncodedString(new long[]{2181212515298497983L, 4208686320439440275L}).toString();
		configuration.modelName = rootAoc.getModel().getJavaPackageName();
		configuration.agentName = rootAoc.getName();
		return configuration;
	}

	/**
	 * The initial scene is converter.convertAOC(rootAoc), so the converter cache is filled before
	 * any change event is converted. The anonymous subclass routes the three client callbacks to
	 * this manager's public hooks, which are empty in this class.
	 */
	private void createServer() {
		this.serverImpl = new ServerImpl(converter.convertAOC(rootAoc), converter.getCache(), createLaunchConfiguration()) {
			@Override
			public void onElementSelected(long elementId, boolean selected) {
				Preview3DManager.this.onElementSelected(elementId, selected);
			}

			@Override
			public void onCameraPositionChanged(long elementId, String location) {
				Preview3DManager.this.onCameraPositionChanged(elementId, location);
			}

			@Override
			public void onRestart() {
				Preview3DManager.this.onRestart();
			}
		};
	}

	public OMActiveObjectClass getRootAoc() {
		return rootAoc;
	}

	/**
	 * Listeners are registered before the server exists; propertyChange and selectionChanged
	 * return early while serverImpl is null, so events arriving in that gap are dropped.
	 */
	public void start() {
		((AbstractModelElement) rootAoc).addPropertyChangeListener(this);
		MireMexWorkspace.getWorkspace().addTransactionListener(this);
		createServer();
		server = new Preview3DServer(serverImpl, rootAoc);
	}

	public void onElementSelected(long elementId, boolean selected) {
	}

	public void onCameraPositionChanged(long elementId, String location) {
	}

	public void onRestart() {
	}

	public int getPort() {
		if (server == null) return 0;
		return server.getPort();
	}

	/**
	 * With permanent false the listeners stay registered and only the servers are shut down; in
	 * both cases the fields keep their references.
	 */
	public void close(boolean permanent) {
		if (permanent) {
			((AbstractModelElement) rootAoc).removePropertyChangeListener(this);
			MireMexWorkspace.getWorkspace().removeTransactionListener(this);
		}
		if (server != null) {
			server.close();
		}
		if (serverImpl != null) {
			serverImpl.dispose();
		}
	}

	/**
	 * True only when the source is a ParamValue whose grandparent's class is assignable to a key
	 * of DtoGenerator.validParamValues and whose parameter name is in that key's set.
	 */
	private boolean isParamValueChange(PropertyChangeEvent e) {
		final Object source = e.getSource();
		if (!(source instanceof ParamValue)) return false;
		final ParamValue pv = (ParamValue) source;
		for (Class<?> clazz : DtoGenerator.validParamValues.keySet()) {
			if (!clazz.isAssignableFrom(pv.getParent().getParent().getClass())) continue;
			if (!DtoGenerator.validParamValues.get(clazz).contains(pv.getParameter().getName())) continue;
			return true;
		}
		return false;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (serverImpl == null) return;
		// A change passes if DtoGenerator accepts the property name (told whether the new value is
		// text or code) or if it is a relevant parameter value.
		if (!DtoGenerator.isValidProperty(e.getPropertyName(), e.getNewValue() instanceof String || e.getNewValue() instanceof ICodeValue) && !isParamValueChange(e)) {
			return;
		}

		for (AgentConverter.Event conv : convertChange(e)) {
			// Events without a DTO for the element carry nothing the preview can apply.
			if (conv.ame() == null) continue;
			// Within a transaction, updates collapse by element id, so three moves of element 7
			// leave one entry for 7 and only its last state is sent at end; adds and removes keep
			// their order instead.
			if (MireMexWorkspace.getWorkspace().isTransactionActive()) {
				if (conv.added() || conv.removed()) {
					addToTransactionQueue(conv, transactionEvents);
				} else {
					pendingUpdates.put(conv.ame().getId(), conv);
				}
			} else {
				// The full-frame request is issued before the change itself is delivered.
				forwardEvent(conv);
				serverImpl.propertyChange(conv);
			}
		}
	}

	/**
	 * Plain update (neither added nor removed) with a freshly converted parent; used for an
	 * element that became the new value of a reference property.
	 */
	private AgentConverter.Event createElementEvent(OMAbstractModelElement element, boolean forceFullFrame) {
		return new AgentConverter.Event(converter.convertAmeOnly(element, null), converter.convertAmeOnly(element.getParent(), null),
				false, false, forceFullFrame);
	}

	/**
	 * Removes queued events whose DTO is the same instance as this event's or whose parent id
	 * equals this element's id, and its pending update, so the later add or remove supersedes what
	 * was queued for the element and its direct children.
	 */
	private void addToTransactionQueue(AgentConverter.Event event, List<AgentConverter.Event> queue) {
		for (Iterator<AgentConverter.Event> iter = queue.iterator(); iter.hasNext(); ) {
			Preview3dDto dto = iter.next().ame();
			if (dto == event.ame() || dto.getParentId() == event.ame().getId()) {
				iter.remove();
			}
		}
		pendingUpdates.remove(event.ame().getId());
		queue.add(event);
	}

	/**
	 * These kinds are parts of another element; convertChange reports a change to one of them as a
	 * change to its owner.
	 */
	private boolean isStructuralElement(OMAbstractModelElement element) {
		return (element instanceof OMOverheadCraneBridge
				|| element instanceof OMEscalator
				|| element instanceof OMQueueLine
				|| element instanceof OMQueueSerpentine
				|| element instanceof OMStackerCrane);
	}

	private List<AgentConverter.Event> convertChange(PropertyChangeEvent e) {
		if ("Child added".equals(e.getPropertyName())) {
			// primary is the added child, an embedded object is represented by its presentation
			OMAbstractModelElement primary = (OMAbstractModelElement) e.getNewValue();
			// element is the element the child was added to
			OMAbstractModelElement element = (OMAbstractModelElement) e.getSource();
			if (primary instanceof OMEmbeddedObject) {
				primary = ((OMEmbeddedObject) primary).getPresentation();
				if (primary == null) {
					return Collections.emptyList();
				}
			}
			// a structural part is reported through its owner, placed under the owner's parent
			final boolean isStructuralElement = isStructuralElement(primary);
			if (isStructuralElement) {
				primary = element;
				element = element.getParent();
			}
			// For an add, the container must already be in the cache; children of unmapped
			// elements are ignored.
			if (!converter.getCache().isDtoExists(element)) {
				// the parent is not mapped to a 3D object
				return Collections.emptyList();
			}
			// If a fresh conversion of the container yields nothing, the cached DTO is used
			// instead.
			Preview3dDto parentDto = converter.convertAmeOnly(element, null);
			if (parentDto == null) {
				parentDto = converter.getCache().getDto(element.getId());
				if (parentDto == null) {
					return Collections.emptyList();
				}
			}
			boolean fullFrame = isFullRebuildRequired(primary, element, e.getOldValue(), e.getNewValue(), "Child added");
			// A structural part is not added on its own: the owner is re-sent as an update under
			// its parent, so the added flag is set only for ordinary children.
			AgentConverter.Event mainEvent = new AgentConverter.Event(converter.convertEx(primary, parentDto, true),
					parentDto, !isStructuralElement, false, fullFrame);

			// A new connection also re-sends its source and target endpoints as updates, each with
			// its parent DTO.
			if (primary instanceof IConnection) {
				IConnection conn = (IConnection) primary;
				final List<AgentConverter.Event> result = new ArrayList<>();
				result.add(mainEvent);
				if (conn.getSource() instanceof OMAbstractModelElement) {
					OMAbstractModelElement src = (OMAbstractModelElement) conn.getSource();
					result.add(
							createParentedEvent(src, fullFrame)
					);
				}
				if (conn.getTarget() instanceof OMAbstractModelElement) {
					OMAbstractModelElement t = (OMAbstractModelElement) conn.getTarget();
					result.add(
							createParentedEvent(t, fullFrame)
					);
				}
				return result;
			}
			return List.of(mainEvent);
		}
		if ("Child removed".equals(e.getPropertyName())) {
			// primary is the removed child, an embedded object is represented by its presentation
			OMAbstractModelElement primary = (OMAbstractModelElement) e.getOldValue();
			// element is the element the child was removed from
			OMAbstractModelElement element = (OMAbstractModelElement) e.getSource();
			if (primary instanceof OMEmbeddedObject) {
				primary = ((OMEmbeddedObject) primary).getPresentation();
				if (primary == null) {
					return Collections.emptyList();
				}
			}
			// a structural part is reported through its owner, placed under the owner's parent
			final boolean isStructuralElement = isStructuralElement(primary);
			if (isStructuralElement) {
				primary = element;
				element = element.getParent();
			}
			// For a removal, the removed element itself must have a 3D object.
			if (!converter.getCache().isDtoExists(primary)) {
				// primary is not a 3D object
				return Collections.emptyList();
			}
			final boolean fullFrame = isFullRebuildRequired(primary, element, e.getOldValue(), e.getNewValue(), "Child removed");
			// The removed flag is set only for ordinary children; for a structural part the owner
			// is sent as an update.
			AgentConverter.Event event = new AgentConverter.Event(converter.convertAmeOnly(primary, element),
					converter.convertAmeOnly(element, null),
					false, !isStructuralElement, fullFrame);
			// The cache entry goes only after the event's DTOs are built, and a structural owner
			// stays cached because it still exists.
			if (!isStructuralElement) {
				converter.getCache().removeDto(primary);
			}
			return List.of(event);
		}
		// Any other property is traced to the element that owns the 3D object: an embedded object
		// to its presentation, a parameter value to its grandparent, a structural part to its
		// owner.
		OMAbstractModelElement element = (OMAbstractModelElement) e.getSource();
		if (element instanceof OMEmbeddedObject) {
			element = ((OMEmbeddedObject) element).getPresentation();
			if (element == null) {
				return Collections.emptyList();
			}
		}
		if (element instanceof ParamValue) {
			element = element.getParent().getParent();
		}
		if (isStructuralElement(element)) {
			element = element.getParent();
		}
		if (!converter.getCache().isDtoExists(element)) {
			// either the element or the parent of the structural element are not mapped to a 3D object
			return Collections.emptyList();
		}
		final boolean fullFrame = isFullRebuildRequired(element, null, e.getOldValue(), e.getNewValue(), e.getPropertyName());
		AgentConverter.Event mainEvent = createParentedEvent(element, fullFrame);

		// When a reference property now points to a model element, that element is re-sent as
		// well.
		if (e.getNewValue() instanceof OMAbstractModelElement) {
			OMAbstractModelElement newValue = (OMAbstractModelElement) e.getNewValue();
			List<AgentConverter.Event> result = new ArrayList<>();
			result.add(mainEvent);
			result.add(
					createElementEvent(newValue, fullFrame)
			);
			return result;
		}
		return List.of(mainEvent);
	}

	/**
	 * Example: setting STORAGE_SERVICE_TYPE to STACKER_CRANES on a rack storage returns true,
	 * setting it to any other value returns false, and changing STORAGE_NUMBER_OF_UNITS returns
	 * true only while the rack is already served by stacker cranes.
	 */
	private static boolean isFullRebuildRequired(OMAbstractModelElement primary, OMAbstractModelElement parent, Object oldValue, Object newValue, String propertyName) {
		// adding or removing a rack storage or a stacker crane system needs a full frame
		if (propertyName.equals("Child added") && primary instanceof OMRackStorage) {
			return true;
		}
		if (propertyName.equals("Child added") && primary instanceof OMStackerCraneSystem) {
			return true;
		}
		if (propertyName.equals("Child removed") && (primary instanceof OMRackStorage || primary instanceof OMStackerCraneSystem)) {
			return true;
		}
		// rack storage changes involving stacker cranes need a full frame
		if (primary instanceof OMRackStorage) {
			if (propertyName.equals("STORAGE_SERVICE_TYPE") && newValue == StorageServiceTypeEnum.STACKER_CRANES) {
				return true;
			}
			if (propertyName.equals("STORAGE_NUMBER_OF_UNITS") && ((OMRackStorage) primary).getServiceType() == StorageServiceTypeEnum.STACKER_CRANES) {
				return true;
			}
		}

		return false;
	}


	/**
	 * When the parent is an active object class its DTO comes from the cache; any other parent is
	 * converted afresh.
	 */
	private AgentConverter.Event createParentedEvent(final OMAbstractModelElement element, boolean fullFrame) {
		Preview3dDto dto = element.getParent() instanceof OMActiveObjectClass ? converter.getCache().getDto(element.getParent().getId()) : converter.convertAmeOnly(element.getParent(), null);
		return new AgentConverter.Event(converter.convertAmeOnly(element, null), dto, false, false, fullFrame);
	}

	public void begin() {

	}

	/**
	 * Only requests a full frame; each caller delivers the change itself with
	 * serverImpl.propertyChange right after.
	 */
	private void forwardEvent(AgentConverter.Event event) {
		if (event.forceFullFrame()) {
			serverImpl.forceFullFrame();
		}
	}

	/**
	 * Add/remove events are sent first, then coalesced updates in the map's insertion order; an
	 * update re-put after addToTransactionQueue removed its id lands at the end. Both queues are
	 * cleared afterwards.
	 */
	public void end() {
		for (AgentConverter.Event event : transactionEvents) {
			forwardEvent(event);
			serverImpl.propertyChange(event);
		}
		for (AgentConverter.Event event : pendingUpdates.values()) {
			forwardEvent(event);
			serverImpl.propertyChange(event);
		}
		pendingUpdates.clear();
		transactionEvents.clear();
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (serverImpl == null) return;
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			List<Long> l = new ArrayList<>();
			for (Object o : ss) {
				if (o instanceof OMAbstractModelElement) {
					final OMAbstractModelElement ame = (OMAbstractModelElement) o;
					l.add(ame.getId());
				}
			}
			serverImpl.selectionChanged(l);
		} else {
			serverImpl.selectionChanged(Collections.emptyList());
		}
	}
}
