package com.miremex.objectmodel.elements;

import java.util.Collection;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.Indicator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the elements of a user's model: a name, an id unique in this session, a parent and the
 * exclude-from-build flag.
 */
public abstract class AbstractModelElement implements OMAbstractModelElement, ITreeNode, IIndicatable, IReferencable, Cloneable {

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private long id = NEXT_ID.incrementAndGet();
    @Property("Name")
    private String name;
    private OMAbstractModelElement parent;
    private boolean excludeFromBuild;
    private String description;
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private List<Indicator> indicators = new ArrayList<>();

    /**
     * @param deep whether to add the indicators of the elements inside this one
     * @return the problems found in this element (and inside it)
     */
    @Override
    public List<Indicator> getIndicators(boolean deep) {
        List<Indicator> result = new ArrayList<>(indicators);
        if (deep && this instanceof IReadContainer) {
            for (OMAbstractModelElement child : ((IReadContainer<?>) this).getChildren()) {
                if (child instanceof AbstractModelElement) {
                    result.addAll(((AbstractModelElement) child).getIndicators(true));
                }
            }
        }
        return result;
    }

    /**
     * The element's Java file in a generation mode, given by its code (GenerationMode.encode); null
     * for an element in no model or one without a Java file.
     */
    public JavaResource getJavaResource() {
        return getJavaResource(GenerationMode.MODE_DEVELOPMENT.encode());
    }

    public JavaResource getJavaResource(int mode) {
        return ModelWorkSupport.tryGetJavaResource(this, mode == GenerationMode.MODE_BUILD.encode() ? GenerationMode.MODE_BUILD : GenerationMode.MODE_DEVELOPMENT);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public AbstractModelElement getParent() {
        return (AbstractModelElement) parent;
    }

    @Override
    public void setParent(OMAbstractModelElement parent) {
        this.parent = parent;
    }

    /**
     * @return the generation mode of the sources of the element's model: 1 while the build's are
     *         generated, else 0 (also for an element in no model)
     */
    public int getGenerationMode() {
        Model model = getModel();
        return model != null ? model.getGenerationMode() : 0;
    }

    /**
     * @return the model this element is in (the nearest ancestor that is a model), or null
     */
    @Override
    public Model getModel() {
        for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
            if (e instanceof Model) {
                return (Model) e;
            }
        }
        return null;
    }

    /**
     * @return true if the element is in a model or library open in the editor's workspace
     */
    public boolean isInWorkspace() {
        OMAbstractModelElement root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root == MiremexWorkspace.getWorkspace().getContext();
    }

    /**
     * @return the agent type this element is in (itself if it is one), or null
     */
    public ActiveObjectClass getActiveObjectClass() {
        for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
            if (e instanceof ActiveObjectClass) {
                return (ActiveObjectClass) e;
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the nearest ancestor that references point at by class name (agent type,
     *         experiment, ...), or null: the class of an item-level element
     */
    public IClassReferencable getClassReferencableParent() {
        for (OMAbstractModelElement e = getParent(); e != null; e = e.getParent()) {
            if (e instanceof IClassReferencable) {
                return (IClassReferencable) e;
            }
        }
        return null;
    }

    @Override
    public boolean isExcludeFromBuild() {
        return excludeFromBuild;
    }

    @Override
    public void setExcludeFromBuild(boolean excludeFromBuild) {
        this.excludeFromBuild = excludeFromBuild;
    }

    /**
     * @return the kind of the element as shown to the user: the words of its class name
     *         ("PlainVariable" gives "Plain Variable")
     */
    @Override
    public String getObjectTypeName() {
        return getClass().getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1 $2");
    }

    @Override
    public ITreeNode getTreeParent() {
        return parent instanceof ITreeNode ? (ITreeNode) parent : null;
    }

    /**
     * @return the children of a container; none for other elements
     */
    @Override
    public ITreeNode[] getTreeChildren() {
        if (this instanceof IReadContainer) {
            return ((IReadContainer<?>) this).getChildren().stream()
                    .filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
        }
        return new ITreeNode[0];
    }

    /**
     * @return the value of the property with that name (as in
     *         {@link PropertyChangeCommand}: "Array", "Lock Shape", ...)
     *         or null if the element has no such readable property (the decorators ask every element)
     */
    public Object getPropertyValue(String propertyName) {
        Method getter;
        try {
            getter = PropertyChangeCommand.findProperty(getClass(), propertyName).getReadMethod();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (getter == null) {
            return null;
        }
        try {
            return getter.invoke(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /**
     * Tells the listeners that the property changed (nothing is told if both values are equal and
     * not null).
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        listeners.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Tells the listeners that something named {@code propertyName} changed.
     */
    public void firePropertyChange(String propertyName) {
        listeners.firePropertyChange(propertyName, null, this);
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    /**
     * @return a copy of the element with a new id, in no container, with no listeners, problems or
     *         connections; the lists it holds are copied, the elements in them are shared (a
     *         container copies its children: {@link AbstractContainerElement#clone()})
     */
    @Override
    public AbstractModelElement clone() {
        AbstractModelElement copy;
        try {
            copy = (AbstractModelElement) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().isAssignableFrom(ArrayList.class)) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(this);
                        if (value instanceof ArrayList) {
                            field.set(copy, new ArrayList<>((ArrayList<?>) value));
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        copy.id = NEXT_ID.incrementAndGet();
        copy.parent = null;
        copy.listeners = new PropertyChangeSupport(copy);
        copy.indicators = new ArrayList<>();
        copy.incomingConnections = new ArrayList<>();
        copy.outgoingConnections = new ArrayList<>();
        return copy;
    }

    // Shown on the diagram and at run time: graphical elements give these through OMAbstractGraphicalElement.
    private boolean publicFlag = true;
    private boolean showLabel;
    private boolean showAtRuntime = true;

    public boolean isPublicFlag() { return publicFlag; }
    public void setPublicFlag(boolean publicFlag) { this.publicFlag = publicFlag; }
    public boolean isShowLabel() { return showLabel; }
    public void setShowLabel(boolean showLabel) { this.showLabel = showLabel; }
    public boolean isShowAtRuntime() { return showAtRuntime; }
    public void setShowAtRuntime(boolean showAtRuntime) { this.showAtRuntime = showAtRuntime; }

    /**
     * @return whether the element has type parameters; only agent types can have them
     */
    public boolean isGeneric() { return false; }

    // The connections ending and starting at the element, for elements that can be connected.
    private List<IConnection> incomingConnections = new ArrayList<>();
    private List<IConnection> outgoingConnections = new ArrayList<>();

    public Collection<IConnection> getIncomingConnections() { return incomingConnections; }
    public Collection<IConnection> getOutgoingConnections() { return outgoingConnections; }
    /** The element becomes the connection's target. */
    public void addIncomingConnection(IConnection connection) {
        if (!incomingConnections.contains(connection)) {
            incomingConnections.add(connection);
        }
        if (this instanceof com.miremex.objectmodel.elements.graphical.connections.IConnectable) {
            connection.setTarget((com.miremex.objectmodel.elements.graphical.connections.IConnectable) this);
        }
    }

    /** The element becomes the connection's source. */
    public void addOutgoingConnection(IConnection connection) {
        if (!outgoingConnections.contains(connection)) {
            outgoingConnections.add(connection);
        }
        if (this instanceof com.miremex.objectmodel.elements.graphical.connections.IConnectable) {
            connection.setSource((com.miremex.objectmodel.elements.graphical.connections.IConnectable) this);
        }
    }
    public void removeIncomingConnection(IConnection connection) { incomingConnections.remove(connection); }
    public void removeOutgoingConnection(IConnection connection) { outgoingConnections.remove(connection); }

    // The modifiers the user writes before the generated declaration of a variable or parameter.
    private String customModifierCode = "";

    public String getCustomModifierCode() { return customModifierCode; }
    public void setCustomModifierCode(String customModifierCode) { this.customModifierCode = customModifierCode; }

    @Override
    public boolean isIgnored() {
        return com.miremex.objectmodel.elements.util.ModelUtilities.isIgnored(this);
    }
}
