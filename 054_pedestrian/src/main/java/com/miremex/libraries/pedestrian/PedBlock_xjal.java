/*
 * Base flowchart block for the pedestrian library, tying every block in one model tree to a single
 * StartupConfiguration kept as a custom object on the root agent's ExtRootModelAgent extension.
 * Blocks register themselves there in onCreate and unregister in onDestroy. onStartup makes sure a
 * PedSettings instance exists by building, defaulting, creating and starting one owned by the
 * calling block when the configuration has none. Each block caches those settings in a transient
 * field that is cleared on create and dispose, and getSettings falls back to the shared
 * configuration whenever the cache is null. The shape-group overrides answer for presentation id 0
 * and icon holder id -1 and pass every other id to FlowchartBlock.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeType;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

public class PedBlock_xjal extends FlowchartBlock {

    /**
     * The list is cast to a raw AgentList so the wildcard-typed population fits the superclass
     * constructor signature.
     */
    public PedBlock_xjal(final Engine engine, final Agent owner, final AgentList<? extends PedBlock_xjal> list) {
        super(engine, owner, (AgentList) list);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @MireMexInternalCodegenAPI
    private void emptyHook() {
    }

    @MireMexInternalCodegenAPI
    private static void emptyStaticHook() {
    }

    public PedBlock_xjal() {
    }

    /**
     * Being transient, this field is null after deserialization, so callers must go through
     * getSettings rather than read the field directly.
     */
    @MireMexCustomSerialization
    private transient PedSettings settings;
    private boolean flag;

    /**
     * Caches whatever settings the shared configuration holds now. If it holds none yet, null is
     * cached and getSettings keeps querying the configuration.
     */
    void loadSettings() {
        settings = getStartupConfiguration().getSettings();
    }

    @MireMexInternalAPI
    public PedSettings getSettings() {
        // When the cache is empty, for example before loadSettings or after dispose or
        // clearSettings, the lookup goes back to the shared configuration on every call.
        if (settings == null)
            return getStartupConfiguration().getSettings();
        return settings;
    }

    /**
     * Drops only the cached reference. The shared configuration and its settings are not touched
     * here.
     */
    void dispose() {
        settings = null;
    }

    /**
     * Follows getOwner links until one returns null. For a block owned by a sub-agent that is
     * owned by the top-level agent, this returns the top-level agent.
     */
    private Agent getTopAgent() {
        Agent agent = this;
        while (agent.getOwner() != null) {
            agent = agent.getOwner();
        }
        return agent;
    }

    // Returns the startup configuration stored at the root agent, creating it on first access
    final StartupConfiguration getStartupConfiguration() {
        StartupConfiguration configuration;
        Agent root = getTopAgent();
        ExtRootModelAgent extension = (ExtRootModelAgent)root.ext(ExtRootModelAgent.class);
        // Every block in the tree uses the same key on the same root extension, so the first
        // caller stores the configuration and all later callers get that same object back.
        if ((configuration = (StartupConfiguration)extension.getCustomObject(PedConstants.CustomObjectKey.STARTUP_CONFIGURATION)) == null) {
            configuration = new StartupConfiguration();
            extension.setCustomObject(PedConstants.CustomObjectKey.STARTUP_CONFIGURATION, configuration);
        }
        return configuration;
    }

    //*******************shapes group start********************//
    // static fields
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;
    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
    /**
     * Id of next shape.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 1;
    // presentation shape group
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = { };
    /**
     * Model element of type {@link ShapeGroup}
     */
    protected static final int presentation = 0;
    // shape holders
    @MireMexInternalCodegenAPI
    protected static final int _icon = -1;
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 3026994250389055354L;
    // presentation shapes
    protected ShapeGroup icon;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // The descriptor map is static, so it is built once from the superclass map and then
        // shared by every instance of this class.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedBlock_xjal.class);
        }
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(final int shapeId) {
        switch (shapeId) {
            // The presentation group has no member shapes, so its content array is empty.
            case presentation: { // presentation
                return _presentation_content;
            }
            default: {
                return super.getShapeGroupContent(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(final int shapeId) {
        switch (shapeId) {
            case presentation: { // presentation
                return SHAPE_GROUP;
            }
            default: {
                return super.getShapeType(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(final int shapeId) {
        switch (shapeId) {
            // -1 is the _icon holder id and yields the icon group built in doCreate. The
            // presentation id has no persistent shape object.
            case -1: {
                return icon;
            }
            case presentation: { // presentation
                return null;
            }
            default: {
                return super.getPersistentShape(shapeId);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(final Object shape) {
        // A null shape has no name. Any exception thrown while matching against icon also returns
        // null instead of propagating. Shapes that do not match fall through to the superclass
        // lookup.
        if (shape == null) return null;
        try {
            String res;
            if ((res = checkNameOfShape_xjal(shape, icon, "icon")) != null)
                return res;
        } catch (Exception ex) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(final Panel panel, final Graphics2D g, final boolean isToExport, final boolean draw) {
        super.drawModelElements(panel, g, isToExport, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(final Panel panel, final double clickX, final double clickY, final int clickModifier, final boolean twoFingerClick, final boolean doubleClick) {
        return super.onClickModelAt(panel, clickX, clickY, clickModifier, twoFingerClick, true);
    }

    //*******************shapes group end********************//
    /**
     * Sets the default speed on extensions that have spatial metrics and a space type.
     */
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(final AgentExtension extension) {
        // Only an extension that implements both interfaces gets the default speed. Any other
        // extension is left unchanged.
        if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
            ExtAgentWithSpatialMetrics agentExtension = ExtAgentWithSpatialMetrics.class.cast(extension);
            agentExtension.setSpeed(0.016666666666666666, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The settings cache is reset after the superclass has created its own state, so the next
        // getSettings call reads from the shared configuration.
        super.doCreate();
        clearSettings();
        // Presentation shapes
        icon = new ShapeGroup(this, true, 0.0, 0.0, 0.0 / 180 * Math.PI);
        setupInitialConditions_xjal(PedBlock_xjal.class);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Resets the cached settings so a later getSettings call reads from the shared
        // configuration.
        clearSettings();
    }

    @MireMexInternalCodegenAPI
    private void clearSettings() {
        settings = null;
    }

    @Override
    public AgentList<? extends PedBlock_xjal> getPopulation() {
        return (AgentList<? extends PedBlock_xjal>) super.getPopulation();
    }

    @Override
    public List<? extends PedBlock_xjal> agentsInRange(double range) {
        return (List<? extends PedBlock_xjal>) super.agentsInRange(range);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(final LoggingType type) {
        return false;
    }

    public void onCreate() {
        // Registers this block in the configuration shared by the whole tree. onDestroy removes it
        // again.
        StartupConfiguration configuration = getStartupConfiguration();
        configuration.addBlock(this);
    }

    @Override
    public RuntimeException error(String errorText) {
        // Resolves the outermost enclosing block before handing the message to the superclass
        // error factory.
        getTopBlock();
        return super.error(errorText);
    }

    @Override
    public RuntimeException error(String pattern, Object... params) {
        getTopBlock();
        return super.error(pattern, params);
    }

    @Override
    public RuntimeException errorInModel(String errorText) {
        getTopBlock();
        return super.errorInModel(errorText);
    }

    @Override
    public RuntimeException errorInModel(String pattern, Object... params) {
        getTopBlock();
        return super.errorInModel(pattern, params);
    }

    /**
     * Climbs owners for as long as each one is a PedBlock_xjal and stops at the first owner that
     * is not. For block C inside block B inside block A inside a plain agent, it returns A.
     */
    private PedBlock_xjal getTopBlock() {
        PedBlock_xjal block = this;
        Agent agent = getOwner();
        while (agent instanceof PedBlock_xjal) {
            block = (PedBlock_xjal)agent;
            agent = agent.getOwner();
        }
        return block;
    }

    public void onStartup() {
        StartupConfiguration configuration = getStartupConfiguration();
        PedSettings settings = configuration.getSettings();
        // If the configuration already holds settings, nothing happens. Otherwise a new
        // PedSettings is made with this block as owner, given default parameters, then created and
        // started in that order.
        if (settings == null) {
            settings = new PedSettings(getEngine(), this, null);
            settings.setParametersToDefaultValues();
            settings.create();
            settings.start();
        }
    }

    @Override
    public void onDestroy() {
        // The configuration is fetched before super.onDestroy runs, and the same reference is then
        // used to unregister this block at the end.
        StartupConfiguration configuration = getStartupConfiguration();
        PedSettings settings = configuration.getSettings();
        // Settings are torn down only by the block that owns them, so other blocks being destroyed
        // leave them in place.
        if (settings != null && settings.getOwner() == this)
            settings.onDestroy();
        dispose();
        super.onDestroy();
        configuration.removeBlock(this);
    }

    static {
        // Runs once when the class is initialized, before any block instance can be created.
        PedExtensionFactory.register2();
    }
}
