/*
 * Keeps a set of pedestrian agents and a cell grid laid over the ground's top block, so callers
 * can ask for nearby pedestrians, nearby obstacles, local density and whether a straight path
 * crosses any cell. buildGrid must run before any pedestrian is added, moved or queried, because
 * grid and densityGrid stay null until then. The four parameters feed that build, and they can be
 * read and set by name through the engine's parameter methods. The iterator classes walk the agent
 * or obstacle lists of a cell's neighbors, and setCell lets a caller reuse one iterator. An
 * animator child is created with the manager, linked and created in doCreate, started in doStart
 * and destroyed first in onDestroy.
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
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class PedGroundGridManager_xjal extends Agent {
    public PedGround_xjal ground;
    public double cellSize;
    public int neighourOffset;
    public int offset;
    @MireMexInternalCodegenAPI private static String[] parameterNames;
    /**
     * Insertion-ordered membership set, so updateAllPeds visits pedestrians in the order they were
     * added and adding the same agent twice keeps one entry. It is transient and rebuilt empty in
     * readObject, so after deserialization it holds no agents until addPed is called again.
     */
    @MireMexCustomSerialization private transient LinkedHashSet<Agent> agents = new LinkedHashSet<>();
    /**
     * Null until buildGrid runs; every pedestrian, obstacle and path method here goes through it.
     */
    private CellGrid grid;
    private DensityGrid densityGrid;
    @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors;
    @MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal;
    public PedGroundGridAnimator_xjal animator_xjal;
    @MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font;
    @MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font;
    @MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font;
    @MireMexInternalCodegenAPI protected static final int _ParametersLabel = 1;
    @MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 2;
    @MireMexInternalCodegenAPI protected static final int _VariablesLabel = 3;
    @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 4;
    @MireMexInternalCodegenAPI protected static final int[] _presentation_content;
    protected static final int presentation = 0;
    protected static final int icon = -1;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
    @MireMexInternalCodegenAPI private static final long serialVersionUID = 729725059363261562L;

    @MireMexInternalCodegenAPI
    public PedGround_xjal _ground_DefaultValue_xjal() { return null; }

    /**
     * The identity check returns early, so setting the same object again fires no hooks. Otherwise
     * the old value goes to the hook, and onChange() runs after the field already holds the new
     * value.
     */
    public void set_ground(PedGround_xjal ground) {
        if(ground == this.ground) return;
        PedGround_xjal oldGround = this.ground;
        this.ground = ground;
        onChange_ground_xjal(oldGround);
        onChange();
    }
    /**
     * Passes the current value, not a previous one, to the same hook the setter calls with the old
     * value.
     */
    protected void onChange_ground() { onChange_ground_xjal(ground); }
    @MireMexInternalCodegenAPI
    protected void onChange_ground_xjal(PedGround_xjal ground_xjal) {}

    @MireMexInternalCodegenAPI
    public double _cellSize_DefaultValue_xjal(){ return 0.5; }

    /**
     * Uses exact double equality, so any different value, even one that differs by a rounding
     * error, counts as a change. The hook is empty, so a new cellSize does not alter a grid
     * already built; it takes effect only on the next buildGrid.
     */
    public void set_cellSize(double cellSize) {
        if(cellSize == this.cellSize) return;
        double oldCellSize = this.cellSize;
        this.cellSize = cellSize;
        onChange_cellSize_xjal(oldCellSize);
        onChange();
    }
    protected void onChange_cellSize() { onChange_cellSize_xjal(cellSize); }
    @MireMexInternalCodegenAPI
    protected void onChange_cellSize_xjal(double oldCellSize) {}

    @MireMexInternalCodegenAPI
    public int _neighourOffset_DefaultValue_xjal(){ return 2; }

    /**
     * Same pattern as the other setters: the old value goes to the empty hook, then onChange(). An
     * existing grid keeps the neighbor offset it was built with.
     */
    public void set_neighourOffset(int neighourOffset) {
        if(neighourOffset == this.neighourOffset) return;
        int oldNeighourOffset = this.neighourOffset;
        this.neighourOffset = neighourOffset;
        onChange_neighourOffset_xjal(oldNeighourOffset);
        onChange();
    }
    protected void onChange_neighourOffset() { onChange_neighourOffset_xjal(neighourOffset); }
    @MireMexInternalCodegenAPI
    protected void onChange_neighourOffset_xjal(int oldNeighourOffset) {}

    @MireMexInternalCodegenAPI
    public int _offset_DefaultValue_xjal(){ return 4; }

    /**
     * Like cellSize and neighourOffset, a new offset is only read when buildGrid constructs the
     * next CellGrid.
     */
    public void set_offset(int offset) {
        if(offset == this.offset) return;
        int oldOffset = this.offset;
        this.offset = offset;
        onChange_offset_xjal(oldOffset);
        onChange();
    }
    protected void onChange_offset() { onChange_offset_xjal(offset); }
    @MireMexInternalCodegenAPI
    protected void onChange_offset_xjal(int oldOffset) {}

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        ground = _ground_DefaultValue_xjal();
        cellSize = _cellSize_DefaultValue_xjal();
        neighourOffset = _neighourOffset_DefaultValue_xjal();
        offset = _offset_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(final String name, final Object _value, final boolean callOnChanged) {
        // callOnChanged chooses between the setter (hooks and onChange) and a plain assignment.
        // Numeric values are read through Number, so an Integer 1 passed for cellSize becomes 1.0.
        // A value of the wrong type fails with ClassCastException, and names not listed here go to
        // the superclass.
        switch(name) {
            case "ground":
                if(callOnChanged) set_ground((PedGround_xjal)_value); else ground = (PedGround_xjal)_value;
                return true;
            case "cellSize":
                if(callOnChanged) set_cellSize(((Number)_value).doubleValue()); else cellSize = ((Number)_value).doubleValue();
                return true;
            case "neighourOffset":
                if(callOnChanged) set_neighourOffset(((Number)_value).intValue()); else neighourOffset = ((Number)_value).intValue();
                return true;
            case "offset":
                if(callOnChanged) set_offset(((Number)_value).intValue()); else offset = ((Number)_value).intValue();
                return true;
        }
        return super.setParameter(name, _value, callOnChanged);
    }

    @Override
    public <T> T getParameter(final String name) {
        switch(name) {
            case "ground":
                return (T)ground;
            case "cellSize":
                // The double is boxed through Object so the generic cast compiles; callers get a
                // Double.
                return (T)(Object) cellSize;
            case "neighourOffset":
                return (T)(Integer) neighourOffset;
            case "offset":
                return (T)(Integer) offset;
        }
        return super.getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
        String[] _staticContainer;
        // The static cache is shared by every instance, so the list is built once: the superclass
        // names followed by the four names added here.
        if((_staticContainer = parameterNames) != null) return _staticContainer;
        List list1 = new ArrayList(Arrays.asList(super.getParameterNames()));
        list1.add("ground");
        list1.add("cellSize");
        list1.add("neighourOffset");
        list1.add("offset");
        return parameterNames = (String[])list1.toArray(new String[list1.size()]);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Builds the descriptor map lazily on first call and keeps it in a static field for all
        // later calls.
        return elementDescriptors == null ? (elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroundGridManager_xjal.class)) : elementDescriptors;
    }


    @Override
    public String getNameOf(Agent _ch) {
        // Compares by identity, so only the current animator instance is reported under this name.
        if (_ch == this.animator_xjal) return "animator_xjal";
        return super.getNameOf(_ch);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent _ch) {
        return super.getAnimationSettingsOf(_ch);
    }

    @Override
    public String getNameOf(AgentList<?> _ch) {
        return super.getNameOf(_ch);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> _ch) {
        return super.getAnimationSettingsOf(_ch);
    }

    protected PedGroundGridAnimator_xjal instantiate_animator_xjal_xjal() {
        // Anonymous subclass whose only change is to switch off database logging. It receives this
        // manager as owner and no population.
        return new PedGroundGridAnimator_xjal(getEngine(), PedGroundGridManager_xjal.this, null) {

            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 729725072248151403L;

            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType failure) {
                return false;
            }
        };
    }


    private void attachAnimator(PedGroundGridAnimator_xjal animator_xjal) {
        // Gives the animator its back-reference to this manager. doCreate calls this before
        // initAnimator so the reference is set before the animator's create runs.
        linkAnimator(animator_xjal);
    }
    @MireMexInternalCodegenAPI
    private void initAnimator(PedGroundGridAnimator_xjal animator_xjal) {
        createAnimator(animator_xjal);
    }
    private void linkAnimator(PedGroundGridAnimator_xjal animator_xjal) {
        animator_xjal.gridManager = this;
    }
    @MireMexInternalCodegenAPI
    private static void createAnimator(PedGroundGridAnimator_xjal animator_xjal) {
        animator_xjal.create();
    }


    // Add new agent to manager.
    protected void addPed(Agent ped) {
        // The grid is told about the agent right after it joins the set; if buildGrid has not run
        // yet, grid is null and this call fails.
        agents.add(ped);
        grid.reindexAgent(ped);
    }

    // Remove agent from manager
    protected void removePed(Agent ped) {
        agents.remove(ped);
        // Detaches the agent through a static CellGrid method, so the agent's cell is found
        // without using this manager's grid field.
        CellGrid.removeAgent(ped);
    }

    protected void updatePed(Agent ped)
    {
        // Moves the agent within the grid; there is no check that the agent is in the agents set.
        grid.moveAgent(ped);
    }

    protected void updateAllPeds() {
        // Walks the membership set in insertion order. Adding or removing pedestrians from inside
        // this loop would change the set while it is being iterated.
        for (Agent agent : agents)
            updatePed(agent);
    }

    /**
     * Build grid and add obstacles.
     */
    final void buildGrid() {
        // grid
        CellBounds gbb = ground.getTopBlock().getBoundingBox();
        // The grid spans the bounding box of the ground's top block, using the current cellSize,
        // offset and neighourOffset. Calling buildGrid again replaces the grid, so agents added
        // earlier are not carried over to the new one.
        grid = new CellGrid(gbb.getMinX(), gbb.getMinY(), gbb.getMaxX(), gbb.getMaxY(), cellSize, offset, neighourOffset);

        // obstacles
        for (PedObstacle obstacle : ground.getTopBlock().getObstacles())
        {
            // Each obstacle is treated as the segment between the first two vertices of its shape;
            // any further vertices are ignored here. The obstacle is added to every cell that
            // segment passes through.
            Set<GridCell> cells = grid.cellsAlongSegment(obstacle.getShape().getVertex(0).getX(),
                    obstacle.getShape().getVertex(0).getY(),
                    obstacle.getShape().getVertex(1).getX(),
                    obstacle.getShape().getVertex(1).getY());

            for (GridCell cell : cells)
                cell.addObject(obstacle);
        }

        // density grid
        this.densityGrid = new DensityGrid(grid, 2, true);
    }

    ///////////////////////////// iterator interface ///////////////////////////

    protected AgentIterator getNeighourPeds(PedPoint2D coordinate) { return getNeighourPeds(coordinate.getX(), coordinate.getY());}
    /**
     * findCell returning null becomes a RuntimeException that names the coordinates, so callers
     * get an exception rather than a null iterator. The returned iterator is already positioned on
     * the first agent in the cell's neighbors.
     */
    protected AgentIterator getNeighourPeds(double x, double y) {
        GridCell cell = grid.findCell(x, y);
        if(cell == null)
            throw new RuntimeException(String.format("Not found grid cell {%s, %s}", x, y));
        return new AgentIterator(cell);
    }

    protected Iterator<PedObstacle> getNeighourObstacles(PedPoint2D coordinate) { return getNeighourObstacles(coordinate.getX(), coordinate.getY());}
    /**
     * Same lookup and failure rule as getNeighourPeds(x, y), but the iterator walks the cell's
     * neighbor obstacle list instead of agent lists.
     */
    protected Iterator<PedObstacle> getNeighourObstacles(double x, double y) {
        GridCell cell = grid.findCell(x, y);
        if(cell == null)
            throw new RuntimeException(String.format("Not found grid cell {%s, %s}", x, y));
        return new ObstacleIterator(cell);
    }

    // density
    protected double getDensity(PedPoint2D coordinate) { return getDensity(coordinate.getX(), coordinate.getY());}
    /**
     * Density comes from the separate density grid, so a point can fail here even when the cell
     * grid holds it, and the reverse.
     */
    protected double getDensity(double x, double y) {
        CellDensity cell = densityGrid.getCellAt(x, y);
        if(cell == null)
            throw new RuntimeException(String.format("Not found grid cell {%s, %s}", x, y));
        return cell.getDensity();
    }

    final CellGrid getGrid() { return grid; }

    final DensityGrid getDensityGrid() { return densityGrid; }

    /**
     * Finds the cell through the static CellGrid lookup for the agent, not from its coordinates.
     * The location is read only to build the error message when no cell is found.
     */
    protected AgentIterator getNeighourPeds(Agent ped) {
        GridCell cell = CellGrid.getAgentCell(ped);
        if(cell == null)
        {
            PedPoint2D coords = PedExtensionUtils.getLocation(ped);
            throw new RuntimeException(String.format("Not found grid cell %s", coords.toString()));
        }
        return new AgentIterator(cell);
    }

    /**
     * Reuses the caller's iterator: setCell resets both of its indexes and moves to the first
     * agent, so no new object is allocated.
     */
    protected void getNeighourPeds(Agent ped, AgentIterator iterator) {
        GridCell cell = CellGrid.getAgentCell(ped);
        if(cell == null)
        {
            PedPoint2D coords = PedExtensionUtils.getLocation(ped);
            throw new RuntimeException(String.format("Not found grid cell %s", coords.toString()));
        }
        iterator.setCell(cell);
    }

    // Turns density updating of the density grid on or off.
    private void updateDensity(boolean enable) {
        // setActive receives the flag unchanged; true turns density updating on and false turns it
        // off.
        densityGrid.setActive(enable);
    }

    protected void getNeighourObstacles(PedPoint2D coordinate, ObstacleIterator iterator) {
        // Uses getCellAt, while the coordinate-based getNeighourObstacles uses findCell. As with
        // the other lookups, a null cell is turned into a RuntimeException.
        GridCell cell = grid.getCellAt(coordinate);
        if(cell == null)
            throw new RuntimeException(String.format("Not found grid cell %s", coordinate.toString()));

        iterator.setCell(cell);
    }

    protected void addObstacle(PedObstacle obstacle) {
        // Must cover the same cells as buildGrid, so it also uses only vertices 0 and 1 of the
        // shape.
        Set<GridCell> cells = grid.cellsAlongSegment(obstacle.getShape().getVertex(0).getX(),
                obstacle.getShape().getVertex(0).getY(),
                obstacle.getShape().getVertex(1).getX(),
                obstacle.getShape().getVertex(1).getY());
        for (GridCell cell : cells)
            cell.addObject(obstacle);
    }

    protected void removeObstacle(PedObstacle obstacle) {
        // Finds the cells with the same segment walk as addObstacle, so an obstacle whose shape
        // has not changed since it was added is removed from the same cells it was put in.
        Set<GridCell> cells = grid.cellsAlongSegment(obstacle.getShape().getVertex(0).getX(),
                obstacle.getShape().getVertex(0).getY(),
                obstacle.getShape().getVertex(1).getX(),
                obstacle.getShape().getVertex(1).getY());
        for (GridCell cell : cells)
            cell.removeObject(obstacle);
    }

    final PedGroundGridAnimator_xjal getAnimator() {
        return this.animator_xjal;
    }


    /**
     * Both endpoints must fall inside grid cells, or a RuntimeException names the one that failed.
     * The result is true only when the segment between them hits no cell, as grid.hitsAnyCell
     * reports.
     */
    final boolean isPathClear(double x1, double y1, double x2, double y2) {
        GridCell cell1 = grid.findCell(x1, y1);
        if(cell1 == null)
            throw new RuntimeException(String.format("Not found grid cell {%s, %s}", x1, y1));

        GridCell cell2 = grid.findCell(x2, y2);
        if(cell2 == null)
            throw new RuntimeException(String.format("Not found grid cell {%s, %s}", x2, y2));

        return !grid.hitsAnyCell(x1, y1, x2, y2);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent _embedded) {
        return super.isEmbeddedAgentPresentationVisible(_embedded);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int nShapeGroup) {
        // Group 0 lists the three label ids in the order set by the static initializer; other
        // group ids go to the superclass.
        switch(nShapeGroup) {
            case presentation:
                return _presentation_content;
        }
        return super.getShapeGroupContent(nShapeGroup);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        switch(shapeId) {
            case presentation:
                return SHAPE_GROUP;
            case icon:
                return SHAPE_GROUP;
        }
        return super.getShapeType(shapeId);
    }

    @MireMexInternalCodegenAPI
    private void initLabels() {
        // All three labels share one bold sans-serif font and start hidden. Their x positions are
        // 70, 670 and 370 for Parameters, Functions and Variables.
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70.0,60.0,0,0.0,UtilitiesColor.gray, "Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
        ParametersLabel.setVisible(false);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,670.0,60.0,0,0.0,UtilitiesColor.gray, "Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
        FunctionsLabel.setVisible(false);
        VariablesLabel = new ShapeText(SHAPE_DRAW_2D,false,370.0,60.0,0,0.0,UtilitiesColor.gray, "Variables",_VariablesLabel_Font,ALIGNMENT_LEFT);
        VariablesLabel.setVisible(false);
    }
    
    @MireMexInternalCodegenAPI
    private static void emptyShapesHook() {}

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int id) {
        switch(id) {
            // The presentation group has no persistent shape object, so 0 maps to null; ids 1 to 3
            // return the labels.
            case presentation:
                return null;
            case _ParametersLabel : return ParametersLabel;
            case _FunctionsLabel : return FunctionsLabel;
            case _VariablesLabel : return VariablesLabel;
        }        
        return super.getPersistentShape(id);    
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {    
        if (shape == null) return null;    
        // Any exception thrown while matching the shape against a label gives null and skips the
        // superclass lookup.
        try {
            String name;
            if((name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
				return name;
			if((name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
				return name;
			if((name = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null)
				return name;
        } catch (Exception e) {
            return null;
        }    
        return super.getNameOfShape_xjal(shape);    
    }
    
    @MireMexInternalCodegenAPI
    private void drawParameters(final Panel panel, final Graphics2D g, boolean disableContextMenuFlag) {
        // Each parameter is drawn at x 100 with its own y, and the y values here must match
        // inspectParameterAt. The y values are not in call order: ground 100, cellSize 120, offset
        // 140 and neighourOffset 160.
        if(!disableContextMenuFlag)
            drawParameter(panel, g, 100, 100, 10, 0, "ground", ground, 0);
        if(!disableContextMenuFlag)
            drawParameter(panel, g, 100, 120, 10, 0, "cellSize", cellSize, 0);
        if(!disableContextMenuFlag)
            drawParameter(panel, g, 100, 160, 10, 0, "neighourOffset", neighourOffset, 0);
        if(!disableContextMenuFlag)
            drawParameter(panel, g, 100, 140, 10, 0, "offset", offset, 0);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(final Panel panel, final Graphics2D g, boolean disableContextMenuFlag, boolean topAgent) {
        // Always passes true for topAgent to the superclass, whatever the caller gave.
        super.drawModelElements(panel, g, disableContextMenuFlag, true);
        drawParameters(panel, g, disableContextMenuFlag);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameterAt(final Panel panel, final double mouseX, final double mouseY, boolean disableContextMenu) {
        // Hit tests use the same positions as drawParameters, in the same order, and the first
        // match wins. For a click near (100, 140), the ground, cellSize and neighourOffset tests
        // run first without matching, then offset is added for inspection.
        if(!disableContextMenu && modelElementContains(mouseX, mouseY, 100, 100)) {
            panel.addInspect(100, 100, PedGroundGridManager_xjal.this, "ground");
            return true;
        }
        if(!disableContextMenu && modelElementContains(mouseX, mouseY, 100, 120)) {
            panel.addInspect(100, 120, PedGroundGridManager_xjal.this, "cellSize");
            return true;
        }
        if(!disableContextMenu && modelElementContains(mouseX, mouseY, 100, 160)) {
            panel.addInspect(100, 160, PedGroundGridManager_xjal.this, "neighourOffset");
            return true;
        }
        if(!disableContextMenu && modelElementContains(mouseX, mouseY, 100, 140)) {
            panel.addInspect(100, 140, PedGroundGridManager_xjal.this, "offset");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int modifiers, boolean disableContextMenu, boolean topAgent) {
        // A click on a parameter is handled here; any other click goes to the superclass with
        // topAgent forced to true.
        if(inspectParameterAt(panel, mouseX, mouseY, disableContextMenu))
            return true;
        return super.onClickModelAt(panel, mouseX, mouseY, modifiers, disableContextMenu, true);
    }

    /**
     * The labels and the animator exist from construction on, but the animator is only linked and
     * created later in doCreate.
     */
    public PedGroundGridManager_xjal(Engine _engine, Agent _owner, AgentList<? extends PedGroundGridManager_xjal> _population) {
        super(_engine, _owner, _population);
        initLabels();
        instantiateAnimator();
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
        instantiateAnimator();
    }

    @MireMexInternalCodegenAPI
    private void instantiateAnimator() {
        animator_xjal = instantiate_animator_xjal_xjal();
    }
    
    @MireMexInternalCodegenAPI
    private static void emptyEmbeddedObjectsHook() {}

    /**
     * Creates no animator; instantiateBaseStructure_xjal must run before doCreate, or doCreate is
     * handed a null animator.
     */
    public PedGroundGridManager_xjal() {
        initLabels();
    }

    public PedGroundGridManager_xjal(PedGround_xjal ground, double cellSize, int neighourOffset, int offset) {
        initLabels();
        // The values are then assigned directly, so none of the change hooks or onChange run for
        // them.
        markParametersAreSet();
        this.ground = ground;
        this.cellSize = cellSize;
        this.neighourOffset = neighourOffset;
        this.offset = offset;
    }

    @MireMexInternalCodegenAPI
    private static void emptyConstructorsHook() {}

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The order matters: the superclass creates first, then the animator gets its gridManager
        // reference, then it is created, and initial conditions are applied last.
        super.doCreate();
        attachAnimator(animator_xjal);
        initAnimator(animator_xjal);
        setupInitialConditions_xjal(PedGroundGridManager_xjal.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension agentExtension) {
        // The speed is set only for an extension that implements both interfaces. The expression
        // 1/(60.) uses a double literal, so it gives about 0.0167 in MPS rather than the 0 that
        // integer division would give.
        if (agentExtension instanceof ExtAgentWithSpatialMetrics) {
            final ExtAgentWithSpatialMetrics agentExtension1 = (ExtAgentWithSpatialMetrics) agentExtension;
            if (agentExtension instanceof ExtWithSpaceType) {
                agentExtension1.setSpeed(1/(60.), MPS);
            }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The animator is started only after the superclass start has finished.
        animator_xjal.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {}

    @MireMexInternalCodegenAPI
    private static void emptyVariablesHook() {}

    static 
    { 
        // One Font instance is created and reused for all three labels.
        _ParametersLabel_Font = new Font("SansSerif",Font.BOLD,16); 
        _FunctionsLabel_Font = _ParametersLabel_Font; 
        _VariablesLabel_Font = _ParametersLabel_Font; 
    }
    static 
    { 
        // Fixes the member order of the presentation group as Parameters, Functions, Variables,
        // the list getShapeGroupContent returns for group 0.
        int i = 3; 
        _presentation_content = new int[i];
        _presentation_content[0] = _ParametersLabel;
        _presentation_content[1] = _FunctionsLabel;
        _presentation_content[2] = _VariablesLabel;
        _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
    }
    public PedGround_xjal get_PedGround_xjal() {
        // Returns null when the owner is missing or is not a PedGround_xjal, so callers must
        // check.
        Agent parent = getOwner();
        if(parent instanceof PedGround_xjal) {
            return (PedGround_xjal)parent;
        }
        return null;
    }

    public PedSettings get_PedSettings() {
        // Gives the owning ground's settings, or null at either step; the second null check
        // returns the same value as returning root directly.
        PedGround_xjal owner1 = get_PedGround_xjal();
        if(owner1 == null) return null;
        PedSettings root = owner1.get_PedSettings();
        if(root == null) return null;
        return root;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> _objects = super.getEmbeddedObjects();
        // Makes a new list when the superclass gives null, then appends the animator so it is
        // always included.
        if(_objects == null) _objects = new LinkedList<Object>();
        _objects.add(animator_xjal);
        return _objects;
    }

    @Override
    public AgentList<? extends PedGroundGridManager_xjal> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends PedGroundGridManager_xjal> agentsInRange(double r) {
        return super.agentsInRange(r);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType failure) {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The animator is destroyed before the superclass tears down this agent.
        animator_xjal.onDestroy();
        super.onDestroy();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The default read does not restore the transient agents set, so it is replaced with an
        // empty one here.
        in.defaultReadObject();
        agents = new LinkedHashSet<>();
    }

    /**
     * Reads the cell's neighbor obstacle list by position on each call instead of copying it. When
     * made with the no-argument constructor, setCell must be called before hasNext, because a null
     * cell fails there.
     */
    static final class ObstacleIterator implements java.util.Iterator {

        private GridCell cell = null;
        private int index = 0;

        protected ObstacleIterator() {
            this.cell = null;
            this.index = 0;
        }

        protected ObstacleIterator(GridCell cell) {
            this.cell = cell;
            this.index = 0;
        }

        protected final void setCell(GridCell cell) {
            this.cell = cell;
            this.index = 0;
        }

        @Override
        public final boolean hasNext() {
            // A cell whose neighbor list is empty gives false on the first call.
            if (index < cell.getNeighborObjects().size()) return true;
            else return false;
        }

        public final PedObstacle nextObstacle() {
            if(hasNext() == false) throw new NoSuchElementException();
            // Takes the element at the current index, then moves the cursor one step forward.
            PedObstacle result = cell.getNeighborObjects().get(index);
            ++index;
            return result;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextObstacle();
        }
    }

    /**
     * Two-level cursor over the agent lists of a cell's neighbors: neighborIndex picks the
     * neighbor and agentIndex the agent in its list. After every advance, either agentIndex points
     * at a real agent or it is -1, meaning no agents are left.
     */
    static final class AgentIterator implements java.util.Iterator {

        private GridCell cell = null;
        private int neighborIndex = -1;
        private int agentIndex = -1;

        protected AgentIterator() {
            this.cell = null;
            this.neighborIndex = -1;
            this.agentIndex = -1;
        }

        protected AgentIterator(GridCell cell) {
            this.cell = cell;
            this.neighborIndex = -1;
            this.agentIndex = -1;
            // Positions on the first agent right away, so hasNext is correct before the first next
            // call.
            advance();
        }

        protected final void setCell(GridCell cell) {
            this.cell = cell;
            this.neighborIndex = -1;
            this.agentIndex = -1;
            advance();
        }

        /**
         * Returns early while the current neighbor still has agents; otherwise it skips empty
         * neighbors. Example with neighbors A (empty), B (two agents), C (one): the cursor goes to
         * B[0], then B[1], then C[0], and after C's last agent neighborIndex reaches 3 and
         * agentIndex becomes -1.
         */
        private void advance() {
            if(hasNext()) return;

            ++neighborIndex;
            while( neighborIndex < cell.getNeighbors().length)
            {
                List<Agent> agents = cell.getNeighbors()[neighborIndex].getAgents();
                if(!agents.isEmpty()) {
                    agentIndex = 0;
                    return;
                }
                ++neighborIndex;
            }
            // Marks the iterator as done; neighborIndex now equals the neighbor count.
            agentIndex = -1;
        }

        @Override
        public final boolean hasNext() {
            // Testing agentIndex first keeps neighborIndex from being used when it is -1 or past
            // the end.
            if(agentIndex >= 0 && agentIndex < cell.getNeighbors()[neighborIndex].getAgents().size())
                return true;
            else return false;
        }

        public final Agent nextAgent() {
            if(!hasNext()) throw new NoSuchElementException();
            Agent result = cell.getNeighbors()[neighborIndex].getAgents().get(agentIndex);
            ++agentIndex;
            // Calling advance right away moves the cursor to the next non-empty neighbor, so
            // hasNext never has to search.
            advance();
            return result;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextAgent();
        }
    }

    /**
     * Same two-level cursor as AgentIterator, but it walks the agent lists of a given array of
     * cells instead of one cell's neighbors. Outside the class it can only be made empty, so
     * setCells must be called before use.
     */
    final static class CellIterator implements java.util.Iterator {

        private GridCell[] cells = null;
        private int cellIndex = -1;
        private int agentIndex = -1;

        CellIterator() {
            this.cells = null;
            this.cellIndex = -1;
            this.agentIndex = -1;
        }


        private CellIterator(GridCell[] cells) {
            this.cells = cells;
            this.cellIndex = -1;
            this.agentIndex = -1;
            advance();
        }

        final void setCells(GridCell[] cells) {
            this.cells = cells;
            this.cellIndex = -1;
            this.agentIndex = -1;
            advance();
        }


        private void advance() {
            if(hasNext()) return;

            ++cellIndex;
            // Skips cells with no agents; when it runs past the array, agentIndex becomes -1 and
            // hasNext returns false.
            while( cellIndex < cells.length)
            {
                if(!cells[cellIndex].getAgents().isEmpty()) {
                    agentIndex = 0;
                    return;
                }
                ++cellIndex;
            }
            agentIndex = -1;
        }

        @Override
        public final boolean hasNext() {
            // Checks agentIndex before reading cells[cellIndex], so an exhausted or fresh cursor
            // is never used as an index.
            if(agentIndex >= 0 && agentIndex < cells[cellIndex].getAgents().size())
                return true;
            else return false;
        }

        public final Agent nextAgent() {
            if(!hasNext()) throw new NoSuchElementException();
            // Reads the agent, moves to the next index, then calls advance so the next non-empty
            // cell is found before this agent is returned.
            Agent result = cells[cellIndex].getAgents().get(agentIndex);
            ++agentIndex;
            advance();
            return result;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextAgent();
        }
    }

}
