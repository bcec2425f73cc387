package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.PositionChoiceMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Распределяет позиции агентов в зонах резервирования (узлах разметки)
 * с подсчётом занятости клеток в каждой зоне.
 */
final class PositionAllocator implements Serializable {
  
  /** 
   * Пулы клеток по зонам резервирования. 
   */
  private Map<INode, NodeSlots> slotsByNode = new HashMap<INode, NodeSlots>();
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Возвращает пул клеток указанной зоны резервирования,
   * создавая его при необходимости.
   */
  private NodeSlots slotFor(INode node) {
    NodeSlots s;
    // The pool for a node is created on first use and kept for the allocator's lifetime. Nodes are
    // matched by equals and hashCode.
    if ((s = slotsByNode.get(node)) == null) {
      slotsByNode.put(node, s = new NodeSlots(node));
    }
    return s;
  }
  
  /**
   * Резервирует клетку в указанной зоне резервирования.
   * 
   * @param node  зона резервирования
   * @param occupier агент, позиция которого сейчас распределяется
   * @return  зарезервированная позиция
   */
  final HomeLocation acquire(INode node, Agent occupier) {
    return bindPosition(slotFor(node), node, occupier);
  }

  /**
   * Освобождает позицию.
   *
   * @param position
   * @return  true, если позиция освобождена, false, если позиция не задана,
   * не привязана к зоне или её зона неизвестна этому распределителю
   */
  final boolean release(HomeLocation position) {
    // Clearing position.node makes a second release of the same position return false instead of
    // freeing its cell twice.
    if (position != null && position.node != null) {
      NodeSlots s = slotsByNode.get(position.node);
      if (s != null) {
        s.release(position);
        position.node = null;
        return true;
      } 
    }
    return false;
  }
  
  /**
   * Резервирует count клеток, распределяя их по указанным зонам
   * резервирования по кругу.
   * 
   * Начинает с наименее загруженной зоны и, пока где-то есть свободные клетки,
   * пропускает заполненные зоны.
   * 
   * @param nodes зоны резервирования, по которым будут искаться клетки
   * @param count количество резервируемых клеток
   * @param occupier агент, позицию которого аллоцируем
   * @return  зарезервированные позиции
   */
  final HomeLocation[] allocateAll(INode[] nodes, int count, Agent occupier) {
    if (nodes == null || nodes.length == 0) {
      throw new IllegalArgumentException(Messages.a(Messages.et, "nodes"));
    }
 
    // находим наименее загруженную ноду
    NodeSlots[] slots = new NodeSlots[nodes.length];
    double minLoad = Double.POSITIVE_INFINITY;
    int iStart = 0;
    for (int i = 0; i < nodes.length; i++) {
      NodeSlots s = slotFor(nodes[i]);
      slots[i] = s;
      // Strict comparison keeps the earliest node on ties. For example, with loads 2/4, 1/4 and
      // 1/4 the round starts at index 1.
      if (s.load() < minLoad) {
        minLoad = s.load();
        iStart = i;
      }
    }
    
    // A count of 0 returns an empty array without touching the pools.
    HomeLocation[] positions = new HomeLocation[count];
    if (count > 0) {
      int iPosition = 0;
      int iSlots = iStart;
      // If every node is already full, no node is skipped and cells are handed out past the
      // limits, round-robin from iStart.
      boolean lookingForVacant = hasFreeSlot(slots);
      while (true) {
        NodeSlots p = slots[iSlots];
        boolean vacant = false;
        // Full nodes are skipped only while some node still has room. Because of that, the loop
        // always reaches count and ends.
        if (!lookingForVacant || (vacant = p.hasRoom())) {
          positions[iPosition] = bindPosition(p, nodes[iSlots], occupier);
          if (++iPosition >= count) {
            break;
          }
          // Room is re-checked across all nodes only when the node just used has filled up.
          if (vacant && !p.hasRoom()) {
            lookingForVacant = hasFreeSlot(slots);
          }
        }
        iSlots = (iSlots + 1) % slots.length;
      }
    }
    
    return positions;
  }
  
  /**
   * Освобождает все указанные позиции в пулах.
   * @param positions
   */
  private void releaseAll(HomeLocation[] positions) {
    for (HomeLocation p : positions) {
      release(p);
    }
  }
  
  /**
   * Создаёт позицию в зоне резервирования и занимает для неё клетку.
   * 
   * @param slots  пул клеток зоны, из которого будет выбрана клетка
   * @param node  зона резервирования
   * @param occupier каким агентом занимается
   * @return созданная позиция
   */
  private static HomeLocation bindPosition(NodeSlots slots, INode node, Agent occupier) {
    HomeLocation position = new HomeLocation();
    position.node = node;
    // The position object itself is the occupier key, so every bound position owns exactly one
    // cell. Its index and the pool limit are passed to the node to place it.
    node.getPosition(slots.acquire(position, occupier), slots.limit, position);
    return position;
  }
  
  /**
   * Возвращает true, если в каком-то слоте ещё есть свободное место.
   * @param slots
   * @return
   */
  private static boolean hasFreeSlot(NodeSlots[] slots) {
    for (NodeSlots slot : slots) {
      if (slot.hasRoom()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Класс клеток одной выбранной зоны резервирования
   */
  private final class NodeSlots 
  implements Serializable {

    /** 
     * Зона резервирования данного пула 
     */
    private INode node;
    
    /** 
     * Максимальное количество клеток в данном пуле
     */
    final int limit;
    
    /** 
     * Освобождённые индексы клеток
     */
    private LinkedHashSet<Integer> freeIndices = new LinkedHashSet<Integer>();

    
    /** Занятые клетки. Значения - индексы клеток.
     * Индекс освобождённой клетки удаляется из этого отображения. */
    private Map<Object, Integer> occupied = new HashMap<Object, Integer>();
    
    private static final long serialVersionUID = 1L;
    
    NodeSlots(INode node) {
      if (node == null) {
        throw new RuntimeException(Messages.a(Messages.et, "node"));
      }
      this.node = node;
      if (node instanceof AreaNode) {
        AreaNode an = (AreaNode)node;
        // Areas that choose positions by attractors have one cell per attractor. Other areas and
        // GIS regions get 100 cells, and any other node gets 1.
        limit = (an.getPositionChoiceMode() == PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS)
            ? an.getAttractors().size()
            : 100;
      } else
      if (node instanceof GISRegion) {
        limit = 100;
      } else {
        limit = 1;
      }
      // Only an area with no attractors can reach zero here.
      if (limit == 0) {
        throw new RuntimeException(String.format(
            "Zero limit of positions in node %s", node.getName()));
      }
    }
 
    /**
     * Привязывает клетку к occupier: берёт первый освобождённый индекс
     * или следующий новый.
     * Если occupier уже занимал клетку, сообщает об ошибке.
     *
     * @param occupier  владелец позиции
     * @param agent  агент, через которого сообщается об ошибке
     * @return  индекс занятой клетки
     */
    final int acquire(Object occupier, Agent agent) {
      Integer index;
      // Freed indices are reused oldest-first, since a LinkedHashSet keeps insertion order.
      if (!freeIndices.isEmpty()) {
        Iterator<Integer> it = freeIndices.iterator();
        index = it.next();
        it.remove();
      } else {
        // When nothing is free, the occupied indices are exactly 0..size-1, so size is the next
        // unused index. For example, with 3 occupied the new index is 3. Past the limit this keeps
        // growing.
        index = occupied.size();
      }
      
      Integer previous;
      // An occupier that already holds a cell is reported through agent.error.
      if ((previous = occupied.put(occupier, index)) != null) {
        agent.error("Trying to acquire two positions in node %s: %s and %s", 
            node.getName(), previous, index);
      }
      
      return index;
    }
    
    /**
     * Делает указанную клетку свободной, удаляя её из списка занятых.
     * @param occupier владелец клетки
     */
    final void release(Object occupier) {
      Integer i;
      // Releasing an unknown occupier does nothing.
      if ((i = occupied.remove(occupier)) != null) {
        freeIndices.add(i);
      }
    }
    
    /**
     * Возвращает коэффициент загрузки.
     * @return
     */
    final double load() {
      // With 3 of 4 cells taken this is 0.75. It exceeds 1 once cells are handed out past the
      // limit.
      return ((double)occupied.size()) / limit;
    }
    
    /**
     * Возвращает true, если в этом слоте ещё есть свободное место.
     * @return
     */
    final boolean hasRoom() {
      return occupied.size() < limit;
    }
  }
}
