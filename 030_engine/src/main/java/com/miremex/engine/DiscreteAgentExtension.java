/*
 * Gives an agent a position in a grid of rows and columns and lets it move, swap places, find
 * neighbors and message them. Every query and move first goes through getDiscreteEnvironment,
 * which fails unless the agent sits in an environment with a discrete extension. The environment
 * does the actual placing: setCell, jumpToCell and the swap methods call into it. Its callback
 * setRC_xjal then stores the row and column here and converts them to x/y coordinates on the
 * agent, which the animation getters read back. A static block registers a factory for the
 * extension and fills the supported-interface set.
 */
package com.miremex.engine;

import com.miremex.engine.internal.fg;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.x.TextConstants;

import java.util.Set;

/**
 * Discrete space agent extension.
 */
class DiscreteAgentExtension extends fm implements ExtAgentDiscrete {

  private static final long serialVersionUID = -1007755691572453678L;

  /**
   * Filled once in the static block at the end of the class and only read by
   * supportsInterface_xjal.
   */
  private static final Set<Class<?>> SUPPORTED_INTERFACES;

  static final int NO_CELL = -1;
  static final int NO_INDEX = -1;

  /**
   * Both coordinates start at NO_CELL (-1) until the environment places the agent through
   * setRC_xjal.
   */
  int row = NO_CELL;
  int column = NO_CELL;

  public DiscreteAgentExtension(Agent agent) {
    super(agent);
  }

  @Override
  public SpaceType getSpaceType() {
    return SPACE_DISCRETE;
  }

  @MireMexInternalAPI
  @Override
  public boolean supportsInterface_xjal(Class<?> intrfc) {
    return SUPPORTED_INTERFACES.contains(intrfc);
  }

  @MireMexInternalAPI
  @Override
  public void setRC_xjal(int row, int column) {
    // Row and column are stored before the conversion, so they stay set even when the catch below
    // returns without updating x/y.
    this.row = row;
    this.column = column;
    try {
      ExtEnvironmentDiscrete envExt = environmentAgent.tryExt(EXT_ENVIRONMENT_DISCRETE);
      agent.setXY(envExt.cToX_xjal(column), envExt.rToY_xjal(row));
    } catch (NullPointerException e) {
      /* can occur when the environment is not set yet
       */
      return;
    }
  }

  @Override
  public void setCell(int row, int column) {
    // engine will do all the work to update the position
    getDiscreteEnvironment().putAgent_xjal(this.agent, row, column);
  }

  @Override
  public int getC() {
    // The result is discarded; the call matters only because it throws when the agent has no
    // discrete environment.
    this.getDiscreteEnvironment(); // Check that agent is inserted into environment
    return column;
  }

  @Override
  public int getR() {
    // Same environment check as in getC before the stored row is returned.
    this.getDiscreteEnvironment();
    return row;
  }

  @Override
  public void jumpToCell(int r, int c) {
    ExtEnvironmentDiscrete env = getDiscreteEnvironment();
    if (!env.isCellInsideSpace(r, c)) {
      error(SharedUtils.formatSafe(fg.hn, r, c));
    }
    // A target holding this same agent is a no-op; a target held by another agent is reported as
    // an error.
    Agent a = env.getAgentAtCell(r, c);
    if (a != null) {
      if (a == this.agent) {
        return;
      } else {
        error(fg.mf);
      }
    }
    // The target is empty here, so swapping the two cells moves the agent and leaves its old cell
    // empty.
    env.swapAgents_xjal(this.row, this.column, r, c);
  }

  @Override
  public void moveToNextCell(CellDirection dir) {
    // Row numbers grow southward and column numbers grow eastward, so NORTHEAST from (2, 3) gives
    // (1, 4); bounds and occupancy are left to jumpToCell.
    final int r;
    final int c;
    switch (dir) {
      case NORTH:
        r = this.row - 1;
        c = this.column;
        break;
      case EAST:
        r = this.row;
        c = this.column + 1;
        break;
      case SOUTH:
        r = this.row + 1;
        c = this.column;
        break;
      case WEST:
        r = this.row;
        c = this.column - 1;
        break;
      case NORTHEAST:
        r = this.row - 1;
        c = this.column + 1;
        break;
      case SOUTHEAST:
        r = this.row + 1;
        c = this.column + 1;
        break;
      case SOUTHWEST:
        r = this.row + 1;
        c = this.column - 1;
        break;
      case NORTHWEST:
        r = this.row - 1;
        c = this.column - 1;
        break;
      default:
        throw error(SharedUtils.formatSafe(fg.na, dir));
    }

    jumpToCell(r, c);
  }

  @Override
  public boolean isNextCellInsideSpace(CellDirection dir) {
    // Uses the same direction offsets as moveToNextCell but only asks the environment whether the
    // cell exists, so (0, c) with NORTH gives false.
    final int r;
    final int c;
    switch (dir) {
      case NORTH:
        r = this.row - 1;
        c = this.column;
        break;
      case EAST:
        r = this.row;
        c = this.column + 1;
        break;
      case SOUTH:
        r = this.row + 1;
        c = this.column;
        break;
      case WEST:
        r = this.row;
        c = this.column - 1;
        break;
      case NORTHEAST:
        r = this.row - 1;
        c = this.column + 1;
        break;
      case SOUTHEAST:
        r = this.row + 1;
        c = this.column + 1;
        break;
      case SOUTHWEST:
        r = this.row + 1;
        c = this.column - 1;
        break;
      case NORTHWEST:
        r = this.row - 1;
        c = this.column - 1;
        break;
      default:
        throw error(SharedUtils.formatSafe(fg.na, dir));
    }

    return getDiscreteEnvironment().isCellInsideSpace(r, c);
  }

  @Override
  public void swapWithCell(int r, int c) {
    // Unlike jumpToCell there is no occupancy check: the agent trades places with whatever the
    // target cell holds, empty or not.
    ExtEnvironmentDiscrete env = getDiscreteEnvironment();
    if (!env.isCellInsideSpace(r, c)) {
      error(SharedUtils.formatSafe(fg.hn, r, c));
    }
    env.swapAgents_xjal(this.row, this.column, r, c);
  }

  @Override
  public void swapWithNextCell(CellDirection dir) {
    final int r;
    final int c;
    switch (dir) {
      case NORTH:
        r = this.row - 1;
        c = this.column;
        break;
      case EAST:
        r = this.row;
        c = this.column + 1;
        break;
      case SOUTH:
        r = this.row + 1;
        c = this.column;
        break;
      case WEST:
        r = this.row;
        c = this.column - 1;
        break;
      case NORTHEAST:
        r = this.row - 1;
        c = this.column + 1;
        break;
      case SOUTHEAST:
        r = this.row + 1;
        c = this.column + 1;
        break;
      case SOUTHWEST:
        r = this.row + 1;
        c = this.column - 1;
        break;
      case NORTHWEST:
        r = this.row - 1;
        c = this.column - 1;
        break;
      default:
        // This default returns after reporting, where moveToNextCell and isNextCellInsideSpace
        // throw the result of error instead.
        error(SharedUtils.formatSafe(fg.na, dir));
        return;
    }

    swapWithCell(r, c);
  }

  @Override
  public void swapWithAgent(Agent agent) {
    // The two environments are compared by identity, and the target's stored row and column then
    // decide the cell to swap with.
    DiscreteAgentExtension target = agent.ext(DiscreteAgentExtension.class);
    if (this.getDiscreteEnvironment() != target.getDiscreteEnvironment()) {
      error(fg.df);
    }
    swapWithCell(target.row, target.column);
  }

  @Override
  public CellPosition randomEmptyCell() {
    return getDiscreteEnvironment().randomEmptyCell();
  }

  @Override
  public boolean jumpToRandomEmptyCell() {
    CellPosition pos = getDiscreteEnvironment().randomEmptyCell();
    // A null position means the environment found no empty cell; the result is then false and the
    // agent stays where it is.
    if (pos == null) return false;
    jumpToCell(pos.r, pos.c);
    return true;
  }

  @Override
  public Agent getAgentAtCell(int r, int c) {
    return getDiscreteEnvironment().getAgentAtCell(r, c);
  }

  @Override
  public Agent getAgentNextToMe(CellDirection dir) {
    ExtEnvironmentDiscrete env = getDiscreteEnvironment();
    int rowCount = env.spaceRows();
    int columnCount = env.spaceColumns();
    // Bounds are checked here instead of in the environment, so a step off the grid gives null
    // rather than an error; at row 0, NORTH returns null.
    switch (dir) {
      case NORTH:
        if (this.row - 1 < 0) return null;
        else return env.getAgentAtCell(this.row - 1, this.column);
      case EAST:
        if (this.column + 1 >= columnCount) return null;
        else return env.getAgentAtCell(this.row, this.column + 1);
      case SOUTH:
        if (this.row + 1 >= rowCount) return null;
        else return env.getAgentAtCell(this.row + 1, this.column);
      case WEST:
        if (this.column - 1 < 0) return null;
        else return env.getAgentAtCell(this.row, this.column - 1);
      case NORTHEAST:
        if (this.row - 1 < 0 || this.column + 1 >= columnCount) return null;
        else return env.getAgentAtCell(this.row - 1, this.column + 1);
      case SOUTHEAST:
        if (this.row + 1 >= rowCount || this.column + 1 >= columnCount) return null;
        else return env.getAgentAtCell(this.row + 1, this.column + 1);
      case SOUTHWEST:
        if (this.row + 1 >= rowCount || this.column - 1 < 0) return null;
        else return env.getAgentAtCell(this.row + 1, this.column - 1);
      case NORTHWEST:
        if (this.row - 1 < 0 || this.column - 1 < 0) return null;
        else return env.getAgentAtCell(this.row - 1, this.column - 1);
      default :
        this.error(SharedUtils.formatSafe(fg.na, dir));
        return null;
    }
  }

  // Max 8 neighbors
  private static final int[] MOORE_ROW_OFFSETS = new int[]{-1, -1, -1,  0, 0,  1, 1, 1};
  /**
   * Each index i pairs a row offset with a column offset: the Moore arrays list all eight
   * surrounding cells and the Euclidean arrays the four sharing an edge.
   */
  private static final int[] MOORE_COLUMN_OFFSETS = new int[]{-1, 0, 1, -1, 1, -1, 0, 1};
  private static final int[] EUCLIDEAN_ROW_OFFSETS = new int[]{-1, 0, 0, 1};
  private static final int[] EUCLIDEAN_COLUMN_OFFSETS = new int[]{0, -1, 1, 0};

  @Override
  public Agent[] getNeighbors() {
    // Sized for the Moore maximum of eight. Zero neighbors gives null, not an empty array, and a
    // full result is returned without copying.
    Agent[] result = new Agent[8];
    int count = collectNeighbors(result);
    if (count == 0) {
      return null;
    }
    if (count == 8) {
      return result;
    }
    Agent[] bounded = new Agent[count];
    System.arraycopy(result, 0, bounded, 0, count);
    return bounded;
  }

  /**
   * Fills collected from index 0 with the occupants of in-bounds neighbor cells and returns how
   * many it wrote; collected needs room for eight.
   */
  private int collectNeighbors(Agent[] collected) {
    ExtEnvironmentDiscrete env = getDiscreteEnvironment();
    final int rows = env.spaceRows();
    final int columns = env.spaceColumns();
    int[] rowOffsets;
    int[] columnOffsets;
    switch (env.getNeighborhoodType()) {
      case NEIGHBORHOOD_MOORE:
        rowOffsets = DiscreteAgentExtension.MOORE_ROW_OFFSETS;
        columnOffsets = DiscreteAgentExtension.MOORE_COLUMN_OFFSETS;
        break;
      case NEIGHBORHOOD_EUCLIDEAN:
        rowOffsets = DiscreteAgentExtension.EUCLIDEAN_ROW_OFFSETS;
        columnOffsets = DiscreteAgentExtension.EUCLIDEAN_COLUMN_OFFSETS;
        break;
      default:
        // Any neighborhood type other than the two handled yields zero neighbors.
        return 0;
    }
    int count = 0;
    for (int i = 0; i < rowOffsets.length; i++) {
      int r = this.row + rowOffsets[i];
      int c = this.column + columnOffsets[i];
      // Cells outside the grid are skipped: in a Moore neighborhood an agent at (0, 0) checks only
      // (0, 1), (1, 0) and (1, 1).
      if (r < 0 || r >= rows || c < 0 || c >= columns) {
        continue;
      }
      Agent a = env.getAgentAtCell(r, c);
      if (a != null) {
        collected[count++] = a;
      }
    }
    return count;
  }

  @Override
  public void deliver(Object message, MessageDeliveryType deliveryType) {
    switch (deliveryType) {
      case ALL_NEIGHBORS:
        Agent[] all = new Agent[8];
        int count = collectNeighbors(all);
        for (int i = 0; i < count; i++) {
          // Each neighbor receives the message with this extension's agent as the sender.
          all[i].receiveMessage(message, agent);
        }
        break;
      case RANDOM_NEIGHBOR:
        Agent[] neighbors = new Agent[8]; // max 8 neighbors
        count = collectNeighbors(neighbors);
        if (count == 0) {
          return;
        }
        // The index comes from uniform_discr with count - 1 as its bound, so it selects among the
        // count collected entries.
        int nextRecipientIndex = agent.uniform_discr(count - 1);
        neighbors[nextRecipientIndex].receiveMessage(message, agent);
        break;
      default:
        // Delivery types that are not about neighbors go to the superclass.
        super.deliver(message, deliveryType);
        break;
    }
  }

  @Override
  ExtEnvironmentInteractive getInteractiveEnvironment() {
    return getDiscreteEnvironment();
  }

  ExtEnvironmentDiscrete getDiscreteEnvironment() {
    ExtEnvironmentDiscrete environment;
    // The assignment inside the condition runs only when environmentAgent is non-null, so
    // environment is always set when the method returns normally.
    if (environmentAgent == null ||
            (environment = environmentAgent.ext(EXT_ENVIRONMENT_DISCRETE)) == null) {
      throw error(fg.di);
    }
    return environment;
  }

  @Override
  void appendInfo(StringBuilder s) {
    // Uses getR and getC rather than the fields, so building the info text also fails for an agent
    // without a discrete environment.
    s.append(fg.jd).append(getR())
            .append(TextConstants.LINE_SEPARATOR);
    s.append(fg.ih).append(getC())
            .append(TextConstants.LINE_SEPARATOR);
  }

  @Override
  public double getAnimationX() {
    // The x/y set by setRC_xjal from the cell are what the animation reads; no separate cell-based
    // value is kept.
    return agent.getX();
  }

  @Override
  public double getAnimationY() {
    return agent.getY();
  }

  @Override
  public double getAnimationZ() {
    return agent.getZ();
  }

  @Override
  public Position getAnimationPosition(Position p) {
    return agent.getPosition(p);
  }

  static {
    AgentExtensionFactory.register(ExtAgentDiscrete.class, new AgentExtensionFactory() {
              @Override
              public DiscreteAgentExtension create(Agent agent) {
                // An agent that already has an interactive extension for some space type gets an
                // error naming both that type and the discrete type before the new extension is
                // created.
                ExtAgentInteractive ext = agent.tryExt(com.miremex.engine.DiscreteAgentExtension.EXT_AGENT_INTERACTIVE);
                if (ext != null) {
                  agent.error(fg.jmn, ext.getSpaceType().formatName(),
                          com.miremex.engine.DiscreteAgentExtension.SPACE_DISCRETE.formatName());
                }
                return new DiscreteAgentExtension(agent);
              }
            });
    // Assigned here rather than at the declaration, so the static final field is set once, after
    // the factory registration.
    SUPPORTED_INTERFACES = getSupportedInterfaces_xjal(DiscreteAgentExtension.class);
  }
}
