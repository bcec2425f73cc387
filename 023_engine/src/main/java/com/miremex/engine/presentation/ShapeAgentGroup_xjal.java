/*
 * Presents a set of agents inside an owner agent's presentation. Each agent gets an
 * AgentEmbeddedPresentation, kept in an insertion-ordered map keyed by agent, and the inherited
 * child list is left empty. Adding an agent that already has an owner shape detaches that shape
 * and remembers it. remove and clear then hand each remembered shape back to its agent, so every
 * add should be matched by a remove or a clear. Size, clicking, hit-testing, dynamic updates,
 * drawing and 3D updates all walk the map in insertion order. Index-based, shape-based, light and
 * camera list operations throw UnsupportedOperationException.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OwnerRestorer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@MireMexInternalAPI
public class ShapeAgentGroup_xjal extends ShapeGroup implements OwnerRestorer {

    private static final long serialVersionUID = -7823786006829427094L;

    /**
     * One presentation per agent, kept in insertion order; this order sets drawing order and which
     * presentation gets a click first.
     */
    private final Map<Agent, ShapeEmbeddedObjectPresentation> presentations;

    /**
     * Owner shapes taken from agents on add, kept so they can be given back to the same agents on
     * remove or clear.
     */
    private final Map<Agent, ShapeEmbeddedObjectPresentation> ownerShapes = new LinkedHashMap<>();

    public ShapeAgentGroup_xjal(Agent owner) {
        super(owner);
        // The draw mode is fixed to 2D/3D whatever the owner uses.
        setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
        this.presentations = new LinkedHashMap<Agent, ShapeEmbeddedObjectPresentation>();
    }

    @Override
    public int size() {
        // Counts agents in the map rather than entries in the inherited list, which is always
        // empty here.
        return presentations.size();
    }

    public ShapeEmbeddedObjectPresentation get(Agent agent) {
        return presentations.get(agent);
    }

    @MireMexInternalAPI
    public Collection<Agent> getAgents_xjal() {
        // A keySet view, so it reflects later add and remove calls on this group.
        return presentations.keySet();
    }

    public void add(Agent agent) {
        // An agent already shown in some other agent group is an internal error; a shape in any
        // other group is detached and remembered instead.
        ShapeEmbeddedObjectPresentation shapePresentation = agent.getOwnerShape();
        if (shapePresentation != null) {
            // should never happen
            if (shapePresentation.getGroup() instanceof ShapeAgentGroup_xjal) {
                throw EngineUtils.runtimeError(
                    "Internal error: Agent can't be added to the space agents group twice: %s -> %s",
                    agent, getPresentable()
                );
            }
            shapePresentation.setEmbeddedObject_xjal(null);
            ownerShapes.put(agent, shapePresentation);
        }
        // Built for this group's owner agent; put replaces any earlier presentation stored for the
        // same agent.
        ShapeEmbeddedObjectPresentation presentation = new AgentEmbeddedPresentation(getPresentable(), agent);
        presentations.put(agent, presentation);
        presentation.setGroup(this);
    }

    public boolean remove(Agent agent) {
        // An agent that was never added returns false and restores nothing.
        ShapeEmbeddedObjectPresentation presentation = presentations.remove(agent);
        if (presentation == null) {
            return false;
        }
        // The group's presentation is detached before the remembered shape gets the agent back.
        presentation.setEmbeddedObject_xjal(null);
        presentation.setGroup((ShapeGroup) null);
        // Restore ownership of the original shape
        ShapeEmbeddedObjectPresentation ownerShape = ownerShapes.remove(agent);
        if (ownerShape != null) {
            ownerShape.setEmbeddedObject_xjal(agent);
        }
        return true;
    }

    @Override
    public void clear() {
        // Copies the presentations, then empties the map before detaching them, so the loop runs
        // over the copy and not the map being cleared.
        ShapeEmbeddedObjectPresentation[] presentations =
            this.presentations.values().toArray(new ShapeEmbeddedObjectPresentation[this.presentations.size()]);
        this.presentations.clear();
        for (ShapeEmbeddedObjectPresentation presentation : presentations) {
            presentation.setEmbeddedObject_xjal(null);
            presentation.setGroup((ShapeGroup) null);
        }
        // Restore ownership of the original shapes
        Map<Agent, ShapeEmbeddedObjectPresentation> restored = new LinkedHashMap<>(ownerShapes);
        ownerShapes.clear();
        for (Map.Entry<Agent, ShapeEmbeddedObjectPresentation> entry : restored.entrySet()) {
            entry.getValue().setEmbeddedObject_xjal(entry.getKey());
        }
    }

    @Override
    boolean clickShapes(boolean clickMode, double x, double y) {
        boolean onClickApplied = false;
        // dirty becomes true if any presentation checked was hit; the loop stops at the first
        // presentation that handles the click, so later ones are not asked.
        dirty = false;
        for (ShapeEmbeddedObjectPresentation presentation : presentations.values()) {
            boolean localClick = presentation.onClickAt(x, y, clickMode);
            dirty |= presentation.dirty;
            if (localClick) {
                onClickApplied = true;
                break;
            }
        }
        return onClickApplied;
    }

    @Override
    boolean containsPoint(double x, double y) {
        // True as soon as any presentation contains the point; the group's own area is not tested.
        for (ShapeEmbeddedObjectPresentation presentation : presentations.values()) {
            if (presentation.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @MireMexCustomProposalPriority(-2)
    @Override
    public void updateDynamicProperties(boolean design) {
        if (!isInteractive(design)) {
            return;
        }
        for (ShapeEmbeddedObjectPresentation presentation : presentations.values()) {
            presentation.updateDynamicProperties(design);
        }
    }

    @Override
    void drawChildren(Panel panel, Graphics2D graphics, boolean animated) {
        // Every presentation gets the same starting transform, and the saved one is restored
        // afterwards because children such as phantoms change the graphics transform while
        // drawing.
        AffineTransform at = graphics.getTransform();
        for (ShapeEmbeddedObjectPresentation presentation : presentations.values()) {
            presentation.draw(panel, graphics, at, animated);
        }
        graphics.setTransform(at);
    }

    @MireMexInternalAPI
    @Override
    public void update3D(Panel panel, boolean design) {
        // Places the group itself first; children are updated only if that succeeds, the group is
        // selectable and resetFlags reports pending changes.
        if(!updateWorld3D(panel, design)){
            return;
        }
        if (!isSelectable(design) || !resetFlags()) {
            return;
        }
        for (ShapeEmbeddedObjectPresentation presentation : presentations.values()) {
            presentation.update3D(panel, design);
        }
    }

    @MireMexInternalAPI
    @Override
    public void refreshNonPublic3D() {
        super.refreshNonPublic3D();
        // Refreshes the group's own non-public 3D state before that of each presentation.
        for (ShapeEmbeddedObjectPresentation presentation : presentations.values()) {
            presentation.refreshNonPublic3D();
        }
    }


    @Override
    public Agent getPresentable() {
        // The cast holds while presentable is the Agent given to the constructor.
        return (Agent) presentable;
    }

    @MireMexInternalAPI
    @Override
    protected List<Object> createList(int expectedCapacity) {
        // An empty immutable list, so the inherited child list never stores anything;
        // presentations live only in the maps.
        return Collections.emptyList();
    }

    @Deprecated
    public void initialize_xjal(Object... objects) {
        // This and the overrides below are list operations that make no sense for an agent-keyed
        // group; all of them throw.
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    void addUnknown(Object object) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public Object get(int i) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public int indexOf(Object object) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void add(Shape shape) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void add(int referenceGroupId) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void add(ReplicatedShape<?> shape) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void insert(int i, Shape shape) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void insert(int i, int referenceGroupId) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void insert(int i, ReplicatedShape<?> shape) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean remove(Shape shape) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean remove(ReplicatedShape<?> shape) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    protected Shape cloneInGroup(ShapeGroup newOwner) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void add(Light3D light) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean remove(Light3D light) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void add(Camera3D camera) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean remove(Camera3D camera) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    void removeIndexed(int i) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    boolean removeIndexAt(int i) {
        throw new UnsupportedOperationException();
    }

}
