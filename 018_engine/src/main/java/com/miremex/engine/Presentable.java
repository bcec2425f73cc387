package com.miremex.engine;

import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.support.EncodedString;
import com.miremex.engine.internal.support.MessageTemplates;
import com.miremex.engine.internal.support.RuntimeErrors;
import com.miremex.engine.internal.support.VMethodsHolder;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.ViewArea;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class that encapsulates functionality responsible for element shape representation.
 * It also loads element descriptors from serialized resources.
 */
public abstract class Presentable implements Serializable {

    /**
     * serialVersionUID - required for Serializable classes
     */
    private static final long serialVersionUID = 4139754851030496823L;

    //Static constants
    public static final ShapeDrawMode    SHAPE_DRAW_2D3D = ShapeDrawMode.SHAPE_DRAW_2D3D;
    public static final ShapeDrawMode    SHAPE_DRAW_2D   = ShapeDrawMode.SHAPE_DRAW_2D;
    public static final ShapeDrawMode    SHAPE_DRAW_3D   = ShapeDrawMode.SHAPE_DRAW_3D;

    /**
     * These aliases let subclasses and generated code name the draw modes, line styles, arrow
     * styles and alignments without qualifying the enum types.
     */
    public static final LineStyle        LINE_STYLE_SOLID  = LineStyle.LINE_STYLE_SOLID;
    public static final LineStyle        LINE_STYLE_DOTTED = LineStyle.LINE_STYLE_DOTTED;
    public static final LineStyle        LINE_STYLE_DASHED = LineStyle.LINE_STYLE_DASHED;

    public static final LineArrowStyle   ARROW_NONE     = LineArrowStyle.ARROW_NONE;
    public static final LineArrowStyle   ARROW_THIN     = LineArrowStyle.ARROW_THIN;
    public static final LineArrowStyle   ARROW_FILLED   = LineArrowStyle.ARROW_FILLED;

    public static final TextAlignment    ALIGNMENT_LEFT   = TextAlignment.ALIGNMENT_LEFT;
    public static final TextAlignment    ALIGNMENT_CENTER = TextAlignment.ALIGNMENT_CENTER;
    public static final TextAlignment    ALIGNMENT_RIGHT  = TextAlignment.ALIGNMENT_RIGHT;

    /**
     * The values are distinct powers of two, so they can be OR-ed into one int, e.g. 3 carries
     * both.
     */
    public static final int CAD_INVERTED = 1;
    public static final int CAD_ANTIALIASING = 2;

    /**
     * Returns the engine associated with this element.
     */
    public abstract Engine getEngine();

    /**
     * Retrieves experiment host associated with Experiment owning this agent
     *
     * @return experiment host, set if present. Null otherwise.
     */
    public abstract IExperimentHost getExperimentHost();

    /**
     * Retrieves experiment host associated with Experiment owning this agent
     *
     * @return experiment host, set if present. Null otherwise.
     * @deprecated Use {@link #getExperimentHost()} instead.
     */
    @Deprecated
    public IExperimentHost getPresentation() {
        return getExperimentHost();
    }

    /**
     * Retrieves experiment associated with this element
     *
     * @return experiment currently executed, null if executed experiment not <code>Experiment</code>
     */
    public Experiment<?> getExperiment() {
        // getEngine() must not return null here, or this throws NullPointerException.
        return getEngine().getExperiment();
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        // The base implementation has no shape; updateShapeDynamicProperties skips a null shape,
        // but presentationContains does not.
        return null;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return null;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public boolean getShapeControlDefaultValueBoolean(int i, int j) {
        return false;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public int getShapeControlDefaultValueInt(int i, int j) {
        return 0;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public double getShapeControlDefaultValueDouble(int i, int j) {
        return 0;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public String getShapeControlDefaultValueString(int i, int j) {
        return null;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void executeShapeControlAction(int i, int j) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void executeShapeControlAction(int i, int j, boolean value) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void executeShapeControlAction(int i, int j, int value) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void executeShapeControlAction(int i, int j, double value) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void executeShapeControlAction(int i, int j, String value) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void executeShapeControlAction(int i, int j, String value, String[] values) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void onSelectionChanged_xjal(int i, int j, int[] selection, boolean added) {
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    public int getViewAreas(final Map<String, ViewArea> viewAreas) {
        return 0;
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    public final void updateShapeDynamicProperties(boolean timeout) {
        // The presentation shape is updated before the icon shape, and a null shape is skipped.
        updateShape(getPresentationShape(), timeout);
        updateShape(getModelElementsShape(), timeout);
    }

    private static void updateShape(Shape shape, boolean timeout) {
        if (shape != null) {
            shape.updateDynamicPropertiesStructural(timeout);
        }
    }

    /** For internal use */
    @Deprecated
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeHash, int templateShapeHash, double x, double y) {
        return false;
    }

    /** For internal use */
    @Deprecated
    @MireMexInternalCodegenAPI
    public void onShapeGroupDraw(int shapeGroupHash, int templateShapeHash) {
    }

    /**
     * Checks if point is inside agent presentation shape
     *
     * @param x point coordinate x
     * @param y point coordinate y
     * @return true - if point is inside Agent shape
     */
    public final boolean presentationContains(double x, double y) {
        return shapeContains(true, x, y);
    }

    /**
     * Checks if point is inside agent icon shape
     *
     * @param x point coordinate x
     * @param y point coordinate y
     * @return true - if point is inside Agent shape
     */
    public final boolean iconContains(double x, double y) {
        return shapeContains(false, x, y);
    }

    /**
     * Checks if point is inside the presentation shape or the icon shape
     */
    private boolean shapeContains(boolean presentation, double x, double y) {
        // No null check: calling this while the chosen getter returns null, as the base
        // implementation does, throws NullPointerException.
        return (presentation ? getPresentationShape() : getModelElementsShape()).contains(x, y);
    }

    @MireMexInternalAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // With this empty default, getElementProperty returns null for every element name.
        return Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    @MireMexInternalCodegenAPI
    public <T> T getElementProperty(String elementName, String propertyName) {
        // An unknown element name gives null. The cast is unchecked, so a wrong T fails with
        // ClassCastException at the caller's assignment, not here.
        IElementDescriptor d = getElementDesciptors().get(elementName);
        if (d != null) {
            return (T) d.getProperty(propertyName);
        }
        return null;
    }

    @MireMexInternalCodegenAPI
    public static Map<String, IElementDescriptor> createElementDescriptors(Class<?> x) {
        // The map is filled while still mutable, then returned as a read-only view.
        Map<String, IElementDescriptor> res = new HashMap<>();
        loadElementDescriptors(x, res);
        return Collections.unmodifiableMap(res);
    }

    /**
     * Reads descriptors from the "&lt;SimpleName&gt;.data" resource of the class,
     * superclasses outside the engine package first
     */
    private static void loadElementDescriptors(Class<?> x,
                                               Map<String, IElementDescriptor> map) {
        // Superclasses are loaded first, so a subclass entry with the same key replaces the
        // inherited one. Recursion stops at a class in the engine package or when the superclass
        // is null.
        Class<?> base = x.getSuperclass();
        if ((base != null) && !base.getCanonicalName().startsWith("com.miremex.engine.")) {
            loadElementDescriptors(base, map);
        }
        // The name is relative to the class's package, e.g. class a.b.Foo reads a/b/Foo.data.
        String fname = x.getSimpleName() + ".data";
        InputStream is = x.getResourceAsStream(fname);
        // A class without a data resource adds nothing and is not an error.
        if (is == null) {
            return;
        }
        // An IOException is ignored, keeping whatever was merged before it. Closing the
        // ObjectInputStream also closes the resource stream.
        try (ObjectInputStream ois = new ObjectInputStream(is)) {
            @SuppressWarnings("unchecked")
            Map<String, IElementDescriptor> data = (Map<String, IElementDescriptor>) ois.readObject();
            map.putAll(data);
        } catch (IOException e) {
            // skip
        } catch (ClassNotFoundException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    /** For internal use */
    @MireMexInternalCodegenAPI
    public void writeCustomData(ObjectOutputStream out) throws IOException {}

    /** For internal use */
    @MireMexInternalCodegenAPI
    public void readCustomData(ObjectInputStream in) throws IOException, ClassNotFoundException {}

    final void checkExperimentLicense() {
        // The experiment is looked up in this order: this object if it is an Experiment, then the
        // engine's experiment, then the engine's custom experiment.
        Object exp = this instanceof Experiment ? this : getEngine().getExperiment();
        if (exp == null) {
            exp = getEngine().getExperimentCustom();
        }
        // launch modes 1 and 8 skip the check
        if  ((exp instanceof Experiment && (((Experiment)exp).launchMode == 1 || ((Experiment)exp).launchMode == 8)) ||
            (exp instanceof ExperimentCustom && (((ExperimentCustom) exp).launchMode == 1 || ((ExperimentCustom)exp).launchMode == 8))) {
            return;
        }
        VMethodsHolder vm = getEngine().getVMethodsHolder();
        // The check runs when the mode is 0 or when bit 1 of the flags is set.
        boolean needCheck = (vm.getMode() == 0) || ((vm.getFlags() & 1) == 1);
        if (needCheck) {
            // Any exception from this reflective call is ignored, so the second step below still
            // runs.
            try {
                Class.forName(new EncodedString(new long[]{588299539891609683L, -2250646802920776298L,
                        4418644689942340530L, -5884493218434226804L, -3578679686246589457L}).toString())
                        .getMethod(new EncodedString(new long[]{7803863237218204316L, 8512542222212731790L,
                        -7209286573757948563L}).toString(),
                        Class.forName(new EncodedString(
                                new long[]{-5351196704306494978L, 970083405454981900L, -2464614139724161534L}
                        ).toString())
                ).invoke(getEngine(), new VMethodsHolder(VMethodsHolder.defaultState()));
            } catch (Exception e) {
            }
            // Any exception from this step becomes a RuntimeException with checkFailedMessage,
            // prepared through RuntimeErrors.
            try {
                Class<?> checker = Class.forName(
                        new EncodedString(new long[]{-5528535034621216097L, 5580507977925497681L, 3311784309103496010L,
                                7409397006334846938L, 8958025118095701634L, 5033912792817410879L,
                                9211628416906932768L}
                        ).toString()
                );
                Object obj = checker.getConstructor(String.class).newInstance(
                        new EncodedString(new long[]{-3574950255764421864L,-4057123545707986379L,
                                -5601074058084709547L, 6910073874906003754L, 58853537762469407L,
                                -1423616264619643082L, -2158677374445930956L}
                        ).toString());
                checker.getMethod(new EncodedString(new long[]{-1532514387530533337L, 6783693311191817816L}).toString())
                        .invoke(obj);
            }
            catch (Exception e) {
                throw RuntimeErrors.prepare(new RuntimeException(MessageTemplates.checkFailedMessage));
            }
        }
    }
}
