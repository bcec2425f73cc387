/*
 * Collects value slices for a dimensioned variable and turns them either into one flat string
 * array or into per-slice custom expressions. addEntry stores each slice with its coordinates,
 * sorted by isPreferredOver so that broader slices come before narrower ones, and it clears both
 * cached results. flatten sizes the array from per-dimension item counts and strides, then replays
 * every entry through fillArray, whose recursion maps coordinates onto array offsets while a
 * ValueCursor supplies the values in order. toExpressions instead expands each entry over at most
 * two dimensions. After disableCaching, flatten returns null.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.engine.internal.x.TextConstants;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DimensionValueTable {

	/**
	 * One added slice: coordinates hold one item or dimension reference per dimension position,
	 * and each constructor sets either value or expression and leaves the other null.
	 */
	private static class SliceEntry {
		private final List<ISliceItemReference<?>> coordinates;
		private final ExpressionNode value;
		private final String expression;

		public SliceEntry(List<ISliceItemReference<?>> coordinates, ExpressionNode value) {
			super();
			this.coordinates = coordinates;
			this.value = value;
			this.expression = null;
		}
		public SliceEntry(List<ISliceItemReference<?>> coordinates, String expression) {
			this.coordinates = coordinates;
			this.value = null;
			this.expression = expression;
		}
		/**
		 * True when this entry should sort ahead of other, so it is written earlier by flatten and
		 * overwritten by other wherever the two overlap.
		 */
		public boolean comesBefore(SliceEntry other) {
			return isPreferredOver(coordinates, other.coordinates);
		}
	}

	private final List<OMDimension> dimensions;
	/**
	 * Cells per dimension position: the item count, the count of super-dimension item references
	 * for a sub-dimension, or the parsed range size for a range dimension.
	 */
	private final int[] itemCounts;
	/**
	 * Offset step per dimension in flatArray; the first dimension varies fastest, so with counts
	 * [2,3] the strides are [1,2] and cell (i,j) sits at i + 2j.
	 */
	private final int[] strides;
	private final List<SliceEntry> entries = new ArrayList<>(); 
	/**
	 * Cached flatten result, built lazily; null until flatten runs, and reset to null by addEntry.
	 */
	private String[] flatArray = null;
	private List<OMCustomExpression> expressions = null;
	private final OMDynamicVariable variable;
	/**
	 * When false, flatten builds nothing and returns null.
	 */
	private boolean cacheable = true;
	/**
	 * Union of the extraNames sets passed to addEntry; stays null until a non-null set is given.
	 */
	private Set<String> extraNames = null;

	DimensionValueTable(OMDynamicVariable variable) {
		this.variable = variable;
		dimensions = variable.getDimensions();
		itemCounts = new int[dimensions.size()];
		strides = new int[dimensions.size()];
		for(int i=0; i<dimensions.size(); i++) {
			OMDimension dimension = dimensions.get(i);
			int size;
			if(dimension.getType() != DimensionTypeEnum.range) {
				size = dimension.isSubDimension() ? dimension.getSuperDimensionItemReferenceCount() : dimension.getItemCount();
			} else {
				size = CommonCodegenUtils.getParsedRangeSize(dimension);
			}
			itemCounts[i] = size;
			// Each stride is the product of all earlier counts, e.g. counts [2,3,4] give strides
			// [1,2,6] over 24 cells.
			strides[i] = i == 0 ? 1 : strides[i-1] * itemCounts[i-1];
		}
	}

	void disableCaching() {
		cacheable = false;
	}

	/**
	 * @param logger optional for reporting
	 */
	void addEntry(List<ISliceItemReference<?>> coordinates, ExpressionNode value, String expression, Set<String> extraNames, ImportLogger logger) {
		// Only matrices and blocks can be flattened by flattenValues, so any other value node is
		// logged when a logger is given and then dropped without changing the table; a null value
		// makes an expression entry.
		if(value != null && !(value instanceof ExpressionMatrix) && !(value instanceof BlockNode)) {
			if(logger != null)
				logger.log(Severity.ERROR, variable, Messages.UNSUPPORTED_VALUE_TYPE, variable, value.getClass());
			return;
		}
		// A new entry invalidates both cached results, so the next flatten or toExpressions call
		// rebuilds them.
		flatArray = null;
		expressions = null;
		// The coordinates are copied into a new list, so later changes to the caller's list do not
		// alter this entry.
		SliceEntry newEntry = value == null ? new SliceEntry(new ArrayList<ISliceItemReference<?>>(coordinates), expression) : new SliceEntry(new ArrayList<ISliceItemReference<?>>(coordinates), value);
		// keep entries ordered from most abstract to most concrete, so that later (more concrete) entries overwrite earlier ones
		int insertionIndex = entries.size();
		// The new entry goes in front of the first existing entry it is preferred over, otherwise
		// at the end.
		for(int i=0; i<entries.size(); i++) {
			SliceEntry sliceEntry = entries.get(i);
			if(newEntry.comesBefore(sliceEntry)) {
				insertionIndex = i;
				break;
			}
		}
		entries.add(insertionIndex, newEntry);
		// Names from all calls are merged into one set, so duplicates collapse.
		if(extraNames != null) {
			if(this.extraNames == null) {
				this.extraNames = new HashSet<>();
			}
			this.extraNames.addAll(extraNames);
		}
	}

	/**
	 * Supplies one string per target cell: a constant expression repeats for every cell, while a
	 * value node yields its flattened elements in order and then null once they run out.
	 */
	private static class ValueCursor {
		final String constant;
		final Iterator<ExpressionNode> valueIterator;
		/**
		 * Reused by render for every element instead of allocating a builder per cell.
		 */
		StringBuilder buffer;

		public ValueCursor(String constant) {
			super();
			this.constant = constant;
			this.valueIterator = null;
		}

		public ValueCursor(ExpressionNode value) {
			constant = null;
			valueIterator = flattenValues(value).iterator();
			buffer = new StringBuilder();
		}

		public String next() {
			if(constant != null)
				return constant;
			if(valueIterator.hasNext())
				return render(valueIterator.next(), buffer);
			// Null tells fillArray to leave the cell unchanged, so a short value list leaves the
			// remaining cells with the default or with what earlier entries wrote.
			return null;
		}
	}

	/**
	 * Walks the coordinates recursively, one per dimension position, adding up the flat offset,
	 * and at full depth writes the cursor's next value. Earlier coordinates form the outer loops,
	 * so values are consumed with the last coordinate changing fastest: for two whole dimensions
	 * of 2 and 3 items, strides [1,2] put the writes at offsets 0,2,4,1,3,5.
	 */
	private void fillArray(ValueCursor valueCursor, List<ISliceItemReference<?>> coordinates, int coordinateIndex, int arrayIndex, Map<OMDimension, Map<Integer,Integer>> cacheMaps) {
		if(coordinateIndex >= coordinates.size()) {
			String value = valueCursor.next();
			if(value != null)
				flatArray[arrayIndex] = value;
			return;
		}
		ISliceItemReference<?> itemReference = coordinates.get(coordinateIndex);
		final int stride = strides[coordinateIndex];
		// A dimension reference covers several cells at this position; anything else is handled as
		// a single item reference.
		if(!(itemReference instanceof OMDimensionItemReference)) {
			OMDimension referencedDimension = (OMDimension)((OMDimensionReference)itemReference).getElement();
			// The whole dimension of this position is covered: every item is visited, stepping the
			// offset by the stride.
			if(referencedDimension == dimensions.get(coordinateIndex)) {
				for(int i=0, c=itemCounts[coordinateIndex]; i<c; ++i) {
					fillArray(valueCursor, coordinates, coordinateIndex + 1, arrayIndex, cacheMaps);
					arrayIndex += stride;
				}
			} else if(referencedDimension.isSubDimension() && referencedDimension.getSuperDimensionReference().referencesTo(dimensions.get(coordinateIndex))) {
				OMDimension superDimension = (OMDimension)referencedDimension.getSuperDimensionReference().getElement();
				if(superDimension.getType() == DimensionTypeEnum.enumeration) {
					for(OMDimensionItemReference superReference : referencedDimension.getSuperDimensionItemReferences()) {
						// The super item's position in the super-dimension's item list gives the
						// offset; if the item is not found there, the model is inconsistent and
						// the fill aborts.
						int superIndex = superDimension.getItems().indexOf(superReference.getElement());
						if(superIndex < 0) {
							throw new IllegalStateException(String.format(Messages.ITEM_NOT_IN_SUPER_DIMENSION, referencedDimension.getName(), superReference.getFullName(), superDimension.getName()));
						}
						fillArray(valueCursor, coordinates, coordinateIndex + 1, arrayIndex + superIndex*stride, cacheMaps);
					}
				} else {
					// For a range super-dimension, a map from each range value to its position is
					// built once per flatten call and shared through cacheMaps; e.g. a super range
					// yielding 5,6,7,8 maps 5 to 0, so a sub range yielding 6,7 writes at 1 and 2
					// times the stride.
					Map<Integer,Integer> superCacheMap = cacheMaps.get(superDimension);
					if(superCacheMap == null) {
						superCacheMap = new HashMap<>();
						int superIndex = 0;
						for(Iterator<Integer> i = new RangeIterator(superDimension.getRange()); i.hasNext(); ) {
							Integer superValue = i.next();
							superCacheMap.put(superValue, superIndex++);
						}
						cacheMaps.put(superDimension, superCacheMap);
					}
					for(Iterator<Integer> i = new RangeIterator(referencedDimension.getRange()); i.hasNext(); ) {
						Integer value = i.next();
						Integer superArrayIndex = superCacheMap.get(value);
						if(superArrayIndex == null) {
							throw new IllegalStateException(String.format(Messages.ITEM_NOT_IN_SUPER_DIMENSION, referencedDimension.getName(), value, superDimension.getName()));
						}
						fillArray(valueCursor, coordinates, coordinateIndex + 1, arrayIndex + superArrayIndex * stride, cacheMaps);
					}
				}
			} else {
				// A dimension that is neither this position's dimension nor one of its
				// sub-dimensions cannot be placed, so the fill aborts.
				throw new IllegalStateException(String.format(Messages.UNEXPECTED_DIMENSION, itemReference.getFullName(), referencedDimension.getName())); 
			}
		} else {
			OMDimension dimension = (OMDimension)((OMDimensionItemReference)itemReference).getClassElement();
			// The item's index is its position among the super-dimension item references for a
			// sub-dimension, or among the dimension's own items otherwise; -1 means the item was
			// not found and aborts the fill.
			int difference = dimension.isSubDimension() ? dimension.getSuperDimensionItemReferences().indexOf(itemReference) : dimension.getItems().indexOf(((OMDimensionItemReference)itemReference).getElement());
			arrayIndex += difference*stride;
			if(difference < 0)
				throw new IllegalStateException();
			fillArray(valueCursor, coordinates, coordinateIndex + 1, arrayIndex, cacheMaps);
		}
	}

	/**
	 * Builds the flat array once per set of entries: every cell starts as "0", then each entry in
	 * order overwrites the cells it covers, so narrower entries, which sort later, win. The result
	 * is reused until addEntry clears it; with no dimensions it is an empty array.
	 */
	String[] flatten(ImportLogger logger) {
		if(cacheable) {
			if(flatArray == null) {
				if(itemCounts.length > 0) {
					int length = 1;
					for(int c : itemCounts)
						length *= c;
					flatArray = new String[length];
					Arrays.fill(flatArray, "0");
					// Range lookups built here are shared by all entries of this call.
					Map<OMDimension, Map<Integer, Integer>> cacheMaps = new HashMap<>();
					for(SliceEntry entry : entries) {
						ValueCursor valueCursor = entry.value == null ? new ValueCursor(entry.expression) : new ValueCursor(entry.value);
						fillArray(valueCursor, entry.coordinates, 0, 0, cacheMaps);
					}
				} else {
					flatArray = new String[0];
				}
			}
		} else {
			flatArray = null;
		}
		return flatArray;
	}

	/**
	 * Turns each entry into custom expressions and caches the list until addEntry clears it.
	 * Expression entries map one to one, while value entries are expanded per item over their
	 * first one or two dimension references, with a single expression or a commented dump of the
	 * values when expansion is not possible.
	 */
	List<OMCustomExpression> toExpressions(ImportLogger logger) {
		if(expressions == null) {
			expressions = new ArrayList<>(entries.size());
			a:
				for(SliceEntry entry : entries) {
					ExpressionNode value = entry.value;
					if(value == null) {
						OMCustomExpression expression = (OMCustomExpression)OM8.newAME(OMCustomExpression.class);
						expression.setCoordinates(entry.coordinates);
						expression.setExpression(entry.expression);
						expressions.add(expression);
					} else {
						List<ExpressionNode> values = flattenValues(value);
						// The first two dimension references become the expansion axes, and their
						// positions are kept in rai and rbi for substitution; a third makes the
						// whole entry be skipped after a warning.
						OMDimension rangeA = null, rangeB = null;
						int rai = -1, rbi = -1;
						for(int i=0; i<entry.coordinates.size(); i++) {
							ISliceItemReference<?> sir = entry.coordinates.get(i);
							if(sir instanceof OMDimensionReference) {
								OMDimension dim = (OMDimension)((OMDimensionReference)sir).getElement();
								if(rangeA == null) {
									rangeA = dim;
									rai = i;
								} else if(rangeB == null) {
									rangeB = dim;
									rbi = i;
								} else {
									if(logger != null)
										logger.log(Severity.WARNING, variable, Messages.TOO_MANY_DIMENSIONS, variable, rangeA.getName(), rangeB.getName(), dim.getName());
									continue a; // cannot handle more then two range dimensions!
								}
							}
						}
						// Coordinates made only of items describe one cell, so only the first
						// value is used; the warning is logged whether or not a value was written.
						if(rangeA == null) {
							if(!values.isEmpty()) {
								OMCustomExpression expression = (OMCustomExpression)OM8.newAME(OMCustomExpression.class);
								expression.setCoordinates(entry.coordinates);
								expression.setExpression(render(values.get(0), new StringBuilder()));
								expressions.add(expression);
							}
							if(logger != null)
								logger.log(Severity.WARNING, variable, Messages.NO_DIMENSION_IN_COORDINATES, variable);
						} else if(getRootType(rangeA) != DimensionTypeEnum.range && getRootType(rangeB) != DimensionTypeEnum.range) {
							int valueIndex = 0;
							StringBuilder b = new StringBuilder();
							// Values are consumed in order, with the first axis as the outer loop
							// and the second as the inner loop, and both axis positions are
							// replaced by items; e.g. 5 values over 2×3 items cover (a0,b0)
							// through (a1,b1), and (a1,b2) gets no expression.
							List<OMDimensionItemReference> itemsA = itemReferences(rangeA);
							List<OMDimensionItemReference> itemsB = itemReferences(rangeB);
							c:
							for(OMDimensionItemReference ra : itemsA) {
								if(itemsB != null) {
									for(OMDimensionItemReference rb : itemsB) {
										if(valueIndex >= values.size()) {
											break c;
										}
										List<ISliceItemReference<?>> coordinates = new ArrayList<>(entry.coordinates);
										coordinates.set(rai, ra);
										coordinates.set(rbi, rb);
										OMCustomExpression expression = (OMCustomExpression)OM8.newAME(OMCustomExpression.class);
										expression.setCoordinates(coordinates);
										expression.setExpression(render(values.get(valueIndex++), b));
										expressions.add(expression);
									}
								} else {
									if(valueIndex >= values.size()) {
										break c;
									}
									List<ISliceItemReference<?>> coordinates = new ArrayList<>(entry.coordinates);
									coordinates.set(rai, ra);
									OMCustomExpression expression = (OMCustomExpression)OM8.newAME(OMCustomExpression.class);
									expression.setCoordinates(coordinates);
									expression.setExpression(render(values.get(valueIndex++), b));
									expressions.add(expression);
								}
							}
						} else {
							// Range axes cannot be expanded into items, so the values are kept as
							// text inside a block comment in one expression over the original
							// coordinates, and a warning is logged.
							StringBuilder rb = new StringBuilder();
							rb.append("/*\n");
							rb.append(Messages.UNCONVERTED_VALUES_HEADER).append(TextConstants.LINE_SEPARATOR);
							for(ExpressionNode value1 : values) {
								value1.appendTo(rb);
								rb.append(' ');
							}
							rb.append("\n*/");
							OMCustomExpression expression = (OMCustomExpression)OM8.newAME(OMCustomExpression.class);
							expression.setCoordinates(entry.coordinates);
							expression.setExpression(rb.toString());
							expressions.add(expression);
							if(logger != null)
								logger.log(Severity.WARNING, variable, Messages.RANGE_DIMENSIONS_UNSUPPORTED, variable, rangeA, rangeB);
						}
					}
				}
		}
		return expressions;
	}

	/**
	 * Orders matrix values row by row, which is the order in which fillArray and toExpressions
	 * consume them; a block's value list is returned as the node provides it, and any other node
	 * type is rejected.
	 */
	private static List<ExpressionNode> flattenValues(ExpressionNode value) {
			List<ExpressionNode> values;
			if(value instanceof ExpressionMatrix) {
				List<List<ExpressionNode>> rows = ((ExpressionMatrix)value).getRows();
				// The capacity assumes rows of equal length and only sizes the list.
				values = new ArrayList<>(rows.size() * (rows.isEmpty() ? 1 : rows.get(0).size()));
				for(List<ExpressionNode> row: rows) {
					values.addAll(row);
				}
			} else if(value instanceof BlockNode) {
				values = ((BlockNode)value).getValues();
			} else {
				throw new IllegalStateException();
			}
		return values;
	}

	/**
	 * @return string representation of value, built in the given (cleared) buffer
	 */
	private static String render(ExpressionNode value, StringBuilder buffer) {
			// Clearing first lets callers reuse one buffer; the returned String does not change
			// when the buffer is reused later.
			buffer.delete(0, buffer.length());
				value.appendTo(buffer);
		return buffer.toString();
	}

	/**
	 * Follows super-dimension references up to a dimension that is not a sub-dimension and returns
	 * its type; a null input gives null.
	 */
	private static DimensionTypeEnum getRootType(OMDimension rangeB) {
		if(rangeB == null) {
			return null;
		}
		while(rangeB.isSubDimension()) {
			rangeB = (OMDimension)rangeB.getSuperDimensionReference().getElement();
		}
		return rangeB.getType();
	}

	/**
	 * Items an axis can be expanded to: new references to each of a plain dimension's own items,
	 * or the super-dimension item references that a sub-dimension lists; null when there is no
	 * axis.
	 */
	private static List<OMDimensionItemReference> itemReferences(OMDimension dimension) {
		if(dimension == null) {
			return null;
		}
		if(!dimension.isSubDimension()) {
			List<OMDimensionItemReference> items = new ArrayList<>(dimension.getItemCount());
			for(OMDimensionItem item : dimension.getItems()) {
				items.add(new DimensionItemReference(item));
			}
			return items;
		} else {
			return dimension.getSuperDimensionItemReferences();
		}
	}

	Set<String> getExtraNames() {
		// Never null, so callers can iterate the result without a check.
		return extraNames != null ? extraNames : Collections.emptySet();
	}

	@Override
	public String toString() {
		String s = "dimCount=" + itemCounts.length;
		if(flatArray !=  null)
			s = s + ",with flatArray=" + Arrays.toString(flatArray);
		return s; 
	}

	/**
	 * Sets addEntry's order by scoring, over the shared coordinate positions, the extra cells each
	 * side covers beyond the other: a whole dimension against one of its items adds itemCount-1,
	 * and a super-dimension against its sub-dimension adds the difference in counts. Two different
	 * items at one position return false. a wins only with a strictly higher score; e.g. [X] with
	 * 3 items against [x1] scores 2 to 0, so the single-item entry is written later.
	 */
	static boolean isPreferredOver(List<ISliceItemReference<?>> a, List<ISliceItemReference<?>> b) {
		int sa = 0;
		int sb = 0;
		for(int i=0, n=Math.min(a.size(), b.size()); i<n; i++) {
			ISliceItemReference<?> ai = a.get(i);
			ISliceItemReference<?> bi = b.get(i);
			if(ai instanceof OMDimensionReference) {
				OMDimension ad = (OMDimension)((OMDimensionReference)ai).getElement();
				if(bi instanceof OMDimensionReference) {
					OMDimension bd = (OMDimension)((OMDimensionReference)bi).getElement();
					if(ad.isSubDimension()) {
						if(ad.getSuperDimensionReference().referencesTo(bd)) {
							sb += bd.getItemCount() - ad.getSuperDimensionItemReferenceCount();
						} 
					} else if(bd.isSubDimension()) {
						if(bd.getSuperDimensionReference().referencesTo(ad)) {
							sa += ad.getItemCount() - bd.getSuperDimensionItemReferenceCount();
						} 
					}
				} else {
					sa += getItemIndex(ad, (OMDimensionItem)((OMDimensionItemReference)bi).getElement());
				}
			} else {
				OMDimensionItem ai_i = (OMDimensionItem)((OMDimensionItemReference)ai).getElement();
				if(bi instanceof OMDimensionReference) {
					sb += getItemIndex((OMDimension)((OMDimensionReference)bi).getElement(), ai_i);
				} else if(!bi.referencesTo(ai_i)) {
					return false;
				} 
			}
		}
		return sa > sb;
	}

	/**
	 * Extra cells the dimension covers beyond the given item: its count minus one when the item
	 * belongs to it, otherwise 0, so unrelated pairs add nothing to the score.
	 */
	private static int getItemIndex(OMDimension ad, OMDimensionItem ai_i) {
		if(ad.isSubDimension()) {
			for(OMDimensionItemReference ref : ad.getSuperDimensionItemReferences()) {
				if(ref.referencesTo(ai_i)) {
					return ad.getSuperDimensionItemReferenceCount() - 1;
				}
			}
			return 0;
		} else {
			return ai_i.getParent() == ad ? ad.getItemCount() - 1 : 0;
		}
	}
}
