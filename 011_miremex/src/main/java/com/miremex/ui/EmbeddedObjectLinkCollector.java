/*
 * Finds, for an active object class, the embedded objects that some build-included connector
 * reaches through a resolved reference to one of that object's variables. For each such object it
 * also adds the linked objects found inside the embedded object's own class, with names qualified
 * by a dot path. Results are built recursively through getEmbeddedLinks and cached per class as
 * unmodifiable lists until clearCache is called.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns embedded objects and references for the containing active object
 */
class EmbeddedObjectLinkCollector
{

  /**
   * Keyed by class; each value is the finished, unmodifiable list returned to callers, so a
   * repeated call for the same class does no scan.
   */
  private final Map<ActiveObjectClass, List<EmbeddedObjectInfo>> linkCache;

  public EmbeddedObjectLinkCollector()
  {
    super();
    linkCache = new HashMap<ActiveObjectClass, List<EmbeddedObjectInfo>>();
  }

  public List<EmbeddedObjectInfo> getEmbeddedLinks(ActiveObjectClass aoc)
  {
    List<EmbeddedObjectInfo> links = linkCache.get(aoc);
    if (links == null)
    {
      // Passing null makes collectEmbeddedLinks allocate the list; the list is cached only after
      // the whole recursive scan for this class has finished.
      links = Collections.unmodifiableList(collectEmbeddedLinks(null, aoc));
      linkCache.put(aoc, links);
    }
    return links;
  }

  private List<EmbeddedObjectInfo> collectEmbeddedLinks(List<EmbeddedObjectInfo> result, ActiveObjectClass aoc)
  {
    List<Connector> connectors = aoc.getConnectors();
    if (result == null)
      result = new ArrayList<EmbeddedObjectInfo>();
    for (EmbeddedObject obj : aoc.getEmbeddedObjects())
    {
      // Objects left out of the build, or whose class reference cannot be resolved, are never
      // listed, and their children are not visited.
      if (obj.isExcludeFromBuild() || !obj.getAocReference().isResolved())
        continue;

      boolean linked = false;
      for (Connector c : connectors)
      {
        if (c.isExcludeFromBuild())
          continue;

        IConnectable s = c.getSource();
        IConnectable t = c.getTarget();
        if (ModelCodegenUtils.isExcludedFromBuild(s) || ModelCodegenUtils.isExcludedFromBuild(t))
          continue;

        // The flag is overwritten on each connector, but the break on true means it ends true if
        // any usable connector touches the object at either end.
        linked = isConnectedTo(s, obj) || isConnectedTo(t, obj);
        if (linked)
          break;
      }
      if (linked)
      {
        result.add(new EmbeddedObjectInfo(obj, obj.getName()));
        // Recursion into the embedded object's class; that class's list is cached too, so shared
        // child classes are scanned once.
        List<EmbeddedObjectInfo> children = getEmbeddedLinks((ActiveObjectClass)obj.getAocReference().getElement());
        String prefix = obj.getName() + ".";
        // Child names get this object's name in front, e.g. child "b.c" under object "a" becomes
        // "a.b.c".
        for (EmbeddedObjectInfo info : children)
          result.add(new EmbeddedObjectInfo(info.getEmbeddedObject(), prefix + info.getFullName()));
      }
    }
    return result;
  }

  private boolean isConnectedTo(IConnectable connectable, EmbeddedObject obj)
  {
    if (!(connectable instanceof EmbeddedConnectableReference))
      return false;

    EmbeddedConnectableReference ep = (EmbeddedConnectableReference)connectable;
    if (!ep.isResolved())
      return false;

    // Matches by identity with the embedded object and only when the referenced item is a
    // Variable; other connectable items do not count as a link.
    if (ep.getEmbeddedObject() == obj && ep.getItem() instanceof Variable)
      return true;
    return false;
  }

  public void clearCache()
  {
    // Drops every cached list, so the next getEmbeddedLinks call rescans the model.
    linkCache.clear();
  }

}
