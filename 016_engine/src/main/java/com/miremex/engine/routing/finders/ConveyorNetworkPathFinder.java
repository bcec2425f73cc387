/*
 * Finds conveyor routes between any mix of path offsets and nodes, optionally forced through an
 * ordered list of via paths. Without via paths, each public find passes the request to a private
 * search. That search gathers candidate routes: the plain route from the inherited findRoute, plus
 * detours that leave a path through a split spur or enter a path through a merge spur. Each detour
 * is wrapped with the path and port movements needed at its ends, and findShortestRoute chooses
 * among the candidates. With via paths, the route is built leg by leg: each leg ends at the full
 * length of the next via path, and the following leg starts there. If any leg is missing, the
 * whole result is null.
 */
package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.routing.RouteData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ConveyorNetworkPathFinder extends AbstractNetworkPathFinder<ConveyorNode<?>,ConveyorPath<?>>
{
   /**
    * Convenience form with no filters and no via paths, so the search ends in findPathToPath.
    */
   public RouteData find(IPathFinderProviderFactory factory, ConveyorPath<?> first, double firstOffset, ConveyorPath<?> second, double secondOffset, LengthUnits units)
   {
      return find(factory, first, firstOffset, second, secondOffset, units, null, null);
   }

   public RouteData find(IPathFinderProviderFactory factory, ConveyorPath<?> first, double firstOffset, ConveyorPath<?> second, double secondOffset, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?>... viaPaths)
   {
      // A null or empty via list means a single leg, and the caller's filters are passed on
      // unchanged.
      if (viaPaths == null || viaPaths.length == 0)
         return findPathToPath(factory, first, firstOffset, second, secondOffset, units, nodeFilter, pathFilter);

      RouteData route = new RouteData();

      // firstPath and firstPathOffset carry the end of the previous leg. Each via path is reached
      // at its full length, and the next leg starts from that same point. For example, via paths
      // of length 4 and 9 give the legs first@firstOffset to p1@4, p1@4 to p2@9, and p2@9 to
      // second@secondOffset.
      ConveyorPath<?> firstPath = first;
      double firstPathOffset = firstOffset;
      for (ConveyorPath<?> p : viaPaths)
      {
         double lenUnits = p.length(units);
         // This recursive call passes no via paths, so it resolves to findPathToPath for a single
         // leg.
         RouteData partialRoute = find(factory, firstPath, firstPathOffset, p, lenUnits, units, nodeFilter, pathFilter);
         //partial route not found, stop search further
         if(partialRoute == null){
            return null;
         }
         // Legs are appended in travel order, and the partly built route is discarded if any later
         // leg fails.
         route.add(partialRoute);
         firstPath = p;
         firstPathOffset = lenUnits;
      }
      RouteData partialRoute = find(factory, firstPath, firstPathOffset, second, secondOffset, units, nodeFilter, pathFilter);
      //partial route not found, stop search further
      if(partialRoute == null){
         return null;
      }
      route.add(partialRoute);
      return route;
   }

   /**
    * Convenience form with no filters and no via paths, so the search ends in findPathToNode.
    */
   public RouteData find(IPathFinderProviderFactory factory, ConveyorPath<?> from, double fromOffset, ConveyorNode<?> to, LengthUnits units)
   {
      return find(factory, from, fromOffset, to, units, null, null);
   }

   public RouteData find(IPathFinderProviderFactory factory, ConveyorPath<?> from, double fromOffset, ConveyorNode<?> to, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?>... viaPaths)
   {
      if (viaPaths == null || viaPaths.length == 0)
         return findPathToNode(factory, from, fromOffset, to, units, nodeFilter, pathFilter);

      RouteData route = new RouteData();

      ConveyorPath<?> fromPath = from;
      double fromPathOffset = fromOffset;
      for (ConveyorPath<?> p : viaPaths)
      {
         // Same leg chaining as the path-to-path overload, but the last leg targets the node,
         // which sends it through findPathToNode.
         double lenUnits = p.length(units);
         RouteData partialRoute = find(factory, fromPath, fromPathOffset, p, lenUnits, units, nodeFilter, pathFilter);
         //partial route not found, stop search further
         if(partialRoute == null){
            return null;
         }
         route.add(partialRoute);
         fromPath = p;
         fromPathOffset = lenUnits;
      }
      RouteData partialRoute = find(factory, fromPath, fromPathOffset, to, units, nodeFilter, pathFilter);
      //partial route not found, stop search further
      if(partialRoute == null){
         return null;
      }
      route.add(partialRoute);
      return route;
   }

   public RouteData find(IPathFinderProviderFactory factory, ConveyorNode<?> from, ConveyorPath<?> to, double toOffset, LengthUnits units)
   {
      return find(factory, from, to, toOffset, units, null, null);
   }

   public RouteData find(IPathFinderProviderFactory factory, ConveyorNode<?> from, ConveyorPath<?> to, double toOffset, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?>... viaPaths)
   {
      if (viaPaths == null || viaPaths.length == 0)
         return findNodeToPath(factory, from, to, toOffset, units, nodeFilter, pathFilter);

      RouteData route = new RouteData();

      // There is no start path here. prevPath stays null until the first via path is reached, so
      // the first leg is a node-to-path search and every later leg is path-to-path.
      ConveyorPath<?> prevPath = null;
      double prevPathLenUnits = 0;

      for (ConveyorPath<?> p : viaPaths)
      {
         double lenUnits = p.length(units);

         RouteData partialRoute;
         if (prevPath == null)
            partialRoute = find(factory, from, p, lenUnits, units, nodeFilter, pathFilter);
         else
            partialRoute = find(factory, prevPath, prevPathLenUnits, p, lenUnits, units, nodeFilter, pathFilter);

         //partial route not found, stop search further
         if(partialRoute == null) {
            return null;
         }
         route.add(partialRoute);
         prevPath = p;
         prevPathLenUnits = lenUnits;
      }

      // prevPath is set at this point because the via list had at least one element.
      RouteData partialRoute = find(factory, prevPath, prevPathLenUnits, to, toOffset, units, nodeFilter, pathFilter);
      //partial route not found, stop search further
      if(partialRoute == null) {
         return null;
      }
      route.add(partialRoute);
      return route;
   }

   public RouteData find(IPathFinderProviderFactory factory, ConveyorNode<?> from, ConveyorNode<?> to, LengthUnits units)
   {
      return find(factory, from, to, units, null, null);
   }

   public RouteData find(IPathFinderProviderFactory factory, ConveyorNode<?> from, ConveyorNode<?> to, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?>... viaPaths)
   {
      // Two nodes without via paths go straight to the inherited findRoute, so no spur detours are
      // considered when both endpoints are nodes.
      if (viaPaths == null || viaPaths.length == 0)
         return findRoute(factory, from, null, to, null, units, nodeFilter, pathFilter);

      RouteData route = new RouteData();

      // As in the node-to-path overload, the first leg starts at the node and ends at the first
      // via path's full length. The last leg uses the path-to-node overload and so goes through
      // findPathToNode.
      ConveyorPath<?> fromPath = null;
      double fromPathOffset = 0;

      for (ConveyorPath<?> p : viaPaths)
      {
         double lenUnits = p.length(units);

         RouteData partialRoute;
         if (fromPath == null)
            partialRoute = find(factory, from, p, lenUnits, units, nodeFilter, pathFilter);
         else
            partialRoute = find(factory, fromPath, fromPathOffset, p, lenUnits, units, nodeFilter, pathFilter);

         //partial route not found, stop search further
         if(partialRoute == null) {
            return null;
         }
         route.add(partialRoute);
         fromPath = p;
         fromPathOffset = lenUnits;
      }

      RouteData partialRoute = find(factory, fromPath, fromPathOffset, to, units, nodeFilter, pathFilter);
      //partial route not found, stop search further
      if(partialRoute == null) {
         return null;
      }
      route.add(partialRoute);
      return route;
   }


   /**
    * Collects every candidate from a point on first to a point on second. The candidates are the
    * direct route; merge detours via first's target node; split detours to second's source node;
    * and split-to-merge detours for every pair of spurs. The best candidate is then chosen by
    * findShortestRoute.
    */
   private RouteData findPathToPath(IPathFinderProviderFactory factory, ConveyorPath<?> first, double firstOffset, ConveyorPath<?> second, double secondOffset, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter)
   {
      List<RouteData> variants = new ArrayList<>();

      RouteData route = findRoute(factory, first, firstOffset, null, second, secondOffset, null, units, nodeFilter, pathFilter);
      if (route != null)
         variants.add(route);

      // Merge detours leave first at its end, so they need a target node. Such a detour travels
      // first from firstOffset to first.length(units), routes from that node to the merge spur's
      // paired node, then rides second from the merge point to secondOffset.
      if (first.getTarget() != null)
      {
         // use all spurs of merge type
         for (ConveyorSpur<?> spur : second.getSpurs())
         {
            if (!spur.isMerge())
               continue;

            // A merge spur helps only if items enter second at or before secondOffset. For
            // example, with secondOffset 4, a merge at 7 is skipped, while one at 2 adds the
            // movement 2 to 4 on second.
            double mergeOffset = spur.getItemEnterOffset(units);

            // out of affected for second path
            if (mergeOffset > secondOffset)
               continue;

            RouteData toSpurRoute = findNodeToSpur(factory, first.getTarget(), spur, units, nodeFilter, pathFilter);
            if (toSpurRoute != null)
            {
               // The movement along first is inserted at index 0, so it precedes the node-to-spur
               // movements already in the route.
               toSpurRoute.addMovement(0, RouteData.createPathMovement(first, firstOffset, first.length(units), units));
               toSpurRoute.addPathMovement(second, mergeOffset, secondOffset, units);
               variants.add(toSpurRoute);
            }
         }
      }

      // Split detours leave first at a split spur at or beyond firstOffset. For example, with
      // firstOffset 3, a split at 5 adds the movement 3 to 5, while a split at 2 lies behind the
      // start and is skipped.
      for (ConveyorSpur<?> spur : first.getSpurs())
      {
         if (!spur.isSplit())
            continue;

         double splitOffset = spur.getItemEnterOffset(units);

         // looking for route only in affected part of path
         if (splitOffset < firstOffset)
            continue;

         // The split-to-source variant needs second to have a source node, and second is then
         // ridden from offset 0 up to secondOffset.
         if (second.getSource() != null)
         {
            RouteData fromSpurRoute = findSpurToNode(factory, spur, second.getSource(), units, nodeFilter, pathFilter);
            if (fromSpurRoute != null)
            {
               fromSpurRoute.addMovement(0, RouteData.createPathMovement(first, firstOffset, splitOffset, units));
               fromSpurRoute.addPathMovement(second, 0, secondOffset, units);
               variants.add(fromSpurRoute);
            }
         }

         // use all spurs of merge type
         for (ConveyorSpur<?> spur2 : second.getSpurs())
         {
            if (!spur2.isMerge())
               continue;

            double mergeOffset = spur2.getItemEnterOffset(units);

            // out of affected for second path
            if (mergeOffset > secondOffset)
               continue;

            // Every usable split/merge pair is tried, so this inner loop runs over all of second's
            // spurs once for each usable split spur of first.
            RouteData spurToSpurRoute = findSpurToSpur(factory, spur, spur2, units, nodeFilter, pathFilter);
            if (spurToSpurRoute != null)
            {
               spurToSpurRoute.addMovement(0, RouteData.createPathMovement(first,firstOffset, splitOffset, units));
               spurToSpurRoute.addPathMovement(second, mergeOffset, secondOffset, units);
               variants.add(spurToSpurRoute);
            }
         }
      }

      // All collected variants, possibly none, are handed to findShortestRoute.
      return findShortestRoute(factory, variants, units);
   }

   /**
    * Routes between the nodes paired with the two spurs. The result is wrapped with a port
    * movement from the split spur to its node at the front, and from the second node into the
    * merge spur at the end. Returns null if either paired port is not a ConveyorNode or no node
    * route exists.
    */
   private RouteData findSpurToSpur(IPathFinderProviderFactory factory, ConveyorSpur<?> spur, ConveyorSpur<?> spur2, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter)
   {
      if (spur.getPairedPort() instanceof ConveyorNode && spur2.getPairedPort() instanceof ConveyorNode)
      {
         RouteData route = findRoute(factory, (ConveyorNode<?>)spur.getPairedPort(), null, (ConveyorNode<?>)spur2.getPairedPort(), null, units, nodeFilter, pathFilter);
         if (route == null)
            return null;

         route.addMovement(0, RouteData.createPortMovement(spur, spur.getPairedPort()));
         route.addPortMovement(spur2.getPairedPort(), spur2);

         return route;
      }

      return null;
   }


   /**
    * Collects the direct route from the path offset, plus one variant for each split spur at or
    * after fromOffset. Each variant is led by the path movement from fromOffset to that split
    * point.
    */
   private RouteData findPathToNode(IPathFinderProviderFactory factory, ConveyorPath<?> from, double fromOffset, ConveyorNode<?> to, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter)
   {
      // The capacity of one per spur plus one for the direct route covers the most variants this
      // method can add.
      List<RouteData> variants = new ArrayList<>(from.getSpurs().size() + 1);

      RouteData route = findRoute(factory, from, fromOffset, null, to, null, units, nodeFilter, pathFilter);
      if (route != null)
         variants.add(route);

      for (ConveyorSpur<?> spur : from.getSpurs())
      {
         if (!spur.isSplit())
            continue;

         double splitOffset = spur.getItemEnterOffset(units);

         // looking for route only in affected part of path
         if (splitOffset < fromOffset)
            continue;

         RouteData spurRoute = findSpurToNode(factory, spur, to, units, nodeFilter, pathFilter);
         if (spurRoute != null)
         {
            spurRoute.addMovement(0, RouteData.createPathMovement(from, fromOffset, splitOffset, units));
            variants.add(spurRoute);
         }
      }

      return findShortestRoute(factory, variants, units);
   }

   /**
    * Starts from the node paired with the spur and puts the spur-to-node port movement first.
    * Returns null when the paired port is not a ConveyorNode or the node search fails.
    */
   private RouteData findSpurToNode(IPathFinderProviderFactory factory, ConveyorSpur<?> spur, ConveyorNode<?> node, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter)
   {
      MarkupPort port = spur.getPairedPort();
      if (!(port instanceof ConveyorNode))
         return null;

      RouteData route = findRoute(factory, (ConveyorNode<?>)port, null, node, null, units, nodeFilter, pathFilter);
      if (route == null)
         return null;

      route.addMovement(0, RouteData.createPortMovement(spur, port));
      return route;
   }

   /**
    * Mirror of findPathToNode: the direct route, plus one variant for each merge spur at or before
    * toOffset. Each variant is followed by riding the path from the merge point to toOffset.
    */
   private RouteData findNodeToPath(IPathFinderProviderFactory factory, ConveyorNode<?> from, ConveyorPath<?> to, double toOffset, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter)
   {
      List<RouteData> variants = new ArrayList<>(to.getSpurs().size() + 1);

      RouteData route = findRoute(factory, from, null, to, toOffset, null, units, nodeFilter, pathFilter);
      if (route != null)
         variants.add(route);

      for (ConveyorSpur<?> spur : to.getSpurs())
      {
         if (!spur.isMerge())
            continue;

         double mergeOffset = spur.getItemEnterOffset(units);

         // out of affected for route
         if (mergeOffset > toOffset)
            continue;

         RouteData spurRoute = findNodeToSpur(factory, from, spur, units, nodeFilter, pathFilter);
         if (spurRoute != null)
         {
            spurRoute.addPathMovement(to, mergeOffset, toOffset, units);
            variants.add(spurRoute);
         }
      }

      return findShortestRoute(factory, variants, units);
   }

   /**
    * Routes to the spur's paired node and appends the movement from that port into the spur.
    * Returns null when the port is not a ConveyorNode or no node route exists.
    */
   private RouteData findNodeToSpur(IPathFinderProviderFactory factory, ConveyorNode<?> node, ConveyorSpur<?> spur, LengthUnits units, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter)
   {
      MarkupPort port = spur.getPairedPort();
      if (!(port instanceof ConveyorNode))
         return null;

      RouteData route = findRoute(factory, node, null, (ConveyorNode<?>)port, null, units, nodeFilter, pathFilter);
      if (route == null)
         return null;

      route.addPortMovement(port, spur);
      return route;
   }
}
