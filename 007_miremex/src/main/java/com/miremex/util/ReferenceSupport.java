/*
 * Copies and resolves model references. copyWithoutElement rebuilds a reference from the names
 * collected by walking its item, class and package parts, while copyWithElement rebuilds it from a
 * concrete referenced element. doResolve returns an already resolved reference unchanged and
 * otherwise rebinds a known element through copyWithElement. If there is no element, it searches
 * the context tree depth-first through findReference and falls back to the original reference when
 * nothing matches.
 */
package com.miremex.util;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;

public class ReferenceSupport {


  // =============================================================================================
  // Copying

  /**
   * Copies specified reference without associating it to specific reference element.
   *
   * @param source
   *          reference to copy
   * @return copy of reference
   */
  public static <T extends IReferencable> IReference<T> copyWithoutElement(final IReference<T> source) {
    String p = null;
    String c = null;
    String r = null;

    // Walks outward from the source: an item reference supplies r and moves on to its class
    // reference, a class reference supplies c and moves on to its package reference, and a package
    // reference supplies p. For an item in class C of package P this gives p=P, c=C, r=item; a
    // package reference alone sets only p, and a null link stops the walk with the remaining names
    // null.
    Object visitee = source;
    if (visitee instanceof OMItemReference) {
      r = ((IReference<?>) visitee).getElementName();
      visitee = ((OMItemReference) visitee).getClassReference();
    }
    if (visitee instanceof OMClassReference) {
      c = ((IReference<?>) visitee).getElementName();
      visitee = ((OMClassReference) visitee).getPackageReference();
    }
    if (visitee instanceof OMPackageReference) {
      p = ((IReference<?>) visitee).getElementName();
    }

    // The first matching type decides the result, so the order of these checks matters for a
    // reference that implements several of these types.
    if (source instanceof OMPackageReference) {
      // Version numbers are read directly from the source, because the name walk above collects
      // only names.
      return (IReference<T>) new PackageReference(
          p,
          ((OMPackageReference) source).getVersionMajor(),
          ((OMPackageReference) source).getVersionMinor(),
          ((OMPackageReference) source).getVersionBuild());
    } else if (source instanceof OMDimensionReference) {
      return (IReference<T>) new DimensionReference(p, c);
    } else if (source instanceof OMResourceReference) {
      return (IReference<T>) new ResourceReference(p, c);
    } else if (source instanceof OMClassReference) {
      return OM8.newClassReference(p, c);
    } else if (source instanceof OMDimensionItemReference) {
      return (IReference<T>) new DimensionItemReference(p, c, r);
    } else if (source instanceof OMItemReference) {
      return (IReference<T>) new ItemReference(p, c, r);
    }

    throw new IllegalArgumentException(String.format("Unsupported reference type: %s", source));
  }

  /**
   * Copies specified reference and associates it to the provided new reference element.
   *
   * @param source
   *          reference to copy
   * @param re
   *          referenced element of new reference
   * @return copy of reference
   */
  public static <T extends IReferencable> IReference<T> copyWithElement(
      final IReference<T> source,
      final T re) {
    // The element is cast to the type that each reference kind expects; an element of any other
    // type causes a ClassCastException.
    if (source instanceof OMPackageReference) {
      return (IReference<T>) new PackageReference((IModule) re);
    } else if (source instanceof OMDimensionReference) {
      return (IReference<T>) new DimensionReference((OMDimension) re);
    } else if (source instanceof OMResourceReference) {
      return (IReference<T>) new ResourceReference((OMResource) re);
    } else if (source instanceof OMClassReference) {
      return OM8.newClassReference((IClassReferencable) re);
    } else if (source instanceof OMDimensionItemReference) {
      return (IReference<T>) new DimensionItemReference((OMDimensionItem) re);
    } else if (source instanceof OMItemReference) {
      return OM8.newItemReference((IItemReferencable) re);
    }

    throw new IllegalArgumentException(String.format("Unsupported reference type: %s", source));
  }

  // =============================================================================================
  // Resolution

  /**
   * Resolves a reference.
   * 
   * <p>
   * Note: it searches only inside the provided context.
   *
   * @param source
   *          reference to resolve
   * @param ctx
   *          workspace context
   * @return resolved reference, or the source reference if it could not be resolved
   */
  public static <T extends IReference<?>> T doResolve(final T source, final IWorkspaceContext ctx) {
    /* If the reference is already resolved, it is already good -- no need for any checks. */
    if (source.isResolved()) {
      return source;
    }

    /* Try simply resolving with known element. */
    IReferencable element = source.getElement();
    // An element that is held but unresolved is used only if the reference matches it; otherwise
    // the source is returned without any context search.
    if (element != null) {
      if (source.referencesTo(element)) {
        return (T) copyWithElement((IReference) source, element);
      } else {
        return source;
      }
    }

    /* Do the lookup. */
    IReference<?> result = findReference(source, ctx);
    // A null result means nothing in the context tree matched, so the unresolved source is
    // returned.
    return result != null
        ? (T) result
        : source;
  }

  /**
   * Searches depth-first starting at re itself: a match is rebound with copyWithElement, otherwise
   * each referencable child is searched in order and the first hit is returned.
   */
  private static <T extends IReference<?>> T findReference(
      final T reference,
      final IReferencable re) {
    IReference<?> result = null;

    if (reference.referencesTo(re)) {
      return (T) copyWithElement((IReference) reference, re);
    }
    if (re instanceof IReadContainer) {
      for (OMAbstractModelElement c : (Collection<OMAbstractModelElement>) (Collection) ((IReadContainer) re).getChildren()) {
        // A child that is not referencable is skipped together with everything below it.
        if (!(c instanceof IReferencable)) {
          continue;
        }
        result = findReference(reference, (IReferencable) c);
        if (result != null) {
          return (T) result;
        }
      }
    }

    // Null means no match in this subtree, so the caller moves on to the next sibling.
    return null;
  }

}
