package com.miremex.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

/**
 * Static helpers over Iterable and arrays. Results are new ArrayLists, so changing a result leaves
 * the input untouched. Apart from the sort methods, each function or predicate runs at most once
 * per element, in iteration order.
 */
public final class UtilitiesCollection {

    /**
     * Returns a filtered collection of elements.
     * 
     * Example
     * <blockquote>
     * For example to filter {@code population} collection and get all the men:
     * 
     * <pre>{@code Predicate<AbstractPerson> isMan = person -> person.gender == Person.Gender.Male;
     * UtilitiesCollection.filter(population, isMan);}</pre>
     * 
     * </blockquote>
     * 
     * @param collection a collection to be filtered
     * @param predicate predicate to apply to each element of the original collection
     * @param <T> type of the collection elements
     * @return new collection containing only the elements satisfying the condition
     * @see #findAll(Iterable, Predicate)
     * @see #findFirst(Iterable, Predicate)
     */
    public static <T> List<T> filter(Iterable<T> collection, Predicate<T> predicate) {
        // The list is sized for the whole input even though the predicate may keep fewer elements.
        // Kept elements stay in input order, and nulls pass through if the predicate accepts them.
        List<T> list = createListFor(collection);
        for (T t : collection)
            if (predicate.test(t))
                list.add(t);
        return list;
    }

    /**
     * @see #filter(Iterable, Predicate)
     */
    public static <T> List<T> filter(T[] collection, Predicate<T> predicate) {
        // Capacity is the array length, so an empty array gives a zero-capacity list that grows on
        // its first add.
        List<T> list = newArrayList(collection.length);
        for (T t : collection)
            if (predicate.test(t))
                list.add(t);
        return list;
    }

    /**
     * Returns all elements satisfying the condition.
     * 
     * Example
     * <blockquote>
     * For example, the following code snippet returns the list of overhead items:
     * 
     * <pre>{@code Predicate<ItemType> isOverhead = itemType -> itemType == ItemType.OVERHEAD;
     * UtilitiesCollection.findAll(itemTypes, isOverhead);}</pre>
     * 
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the predicate
     * @param predicate predicate to apply to each of the elements
     * @param <T> type of the collection elements
     * @return new list that contains the elements of the input collection that satisfy the condition
     * @see #findFirst(Iterable, Predicate)
     * @see #filter(Iterable, Predicate)
     */
    public static <T> List<T> findAll(Iterable<T> collection, Predicate<T> predicate) {
        // Same as filter: a new list in input order, never a view of the collection.
        List<T> list = createListFor(collection);
        for (T t : collection)
            if (predicate.test(t))
                list.add(t);
        return list;
    }

    /**
     * @see #findAll(Iterable, Predicate)
     */
    public static <T> List<T> findAll(T[] collection, Predicate<T> predicate) {
        List<T> list = newArrayList(collection.length);
        for (T t : collection)
            if (predicate.test(t))
                list.add(t);
        return list;
    }

    /**
     * Returns first element satisfying the condition.
     * 
     * Example
     * <blockquote>
     * For example, to find the first group of wheelchair persons:
     * 
     * <pre>{@code Predicate<Group> isWheelchairPersons = group -> group.ptype ==
     * ProcessorPatientType.WHEELCHAIRPERSONS;
     * UtilitiesCollection.findFirst(patientsGroups, isWheelchairPersons);}</pre>
     * 
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the predicate
     * @param predicate predicate to apply to each of the elements
     * @param <T> type of the collection elements
     * @return first element (if any) satisfying the condition or {@code null} if there is no such element
     * @see #findAll(Iterable, Predicate)
     */
    public static <T> T findFirst(Iterable<T> collection, Predicate<T> predicate) {
        // A null result is ambiguous. It is returned both when nothing matches and when the first
        // matching element is itself null. Iteration stops at the first match, so later elements
        // are never tested.
        for (T t : collection) {
            if (predicate.test(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * @see #findFirst(Iterable, Predicate)
     */
    public static <T> T findFirst(T[] collection, Predicate<T> predicate) {
        for (T t : collection) {
            if (predicate.test(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns number of elements satisfying the condition.
     * 
     * @param collection a collection of elements to be checked by the predicate
     * @param predicate predicate to apply to each of the elements
     * @return number of elements satisfying the condition.
     */
    public static <T> int count(Iterable<T> collection, Predicate<T> predicate) {
        int count = 0;
        for (T t : collection) {
            if (predicate.test(t))
                count++;
        }
        return count;
    }

    /**
     * Returns maximum value of {@code valueSelector} applied on the elements of collection.
     * 
     * @param collection a collection of elements to be checked by the function
     * @param valueSelector a function to apply to each of the elements
     * @param <T> type of the collection elements
     * @return a maximum value
     * @see #min(Iterable, ToDoubleFunction)
     */
    public static <T> double max(Iterable<T> collection, ToDoubleFunction<T> valueSelector) {
        // An empty collection yields negative infinity. Math.max returns NaN once any value is
        // NaN, and the NaN then sticks for the rest of the loop.
        double max = Double.NEGATIVE_INFINITY;
        for (T t : collection) {
            max = Math.max(max, valueSelector.applyAsDouble(t));
        }
        return max;
    }

    /**
     * Conditionally Returns maximum value of {@code valueSelector} applied on the elements of
     * collection. Only elements where {@code predicate === true} are considered.
     * 
     * Example
     * <blockquote>
     * <pre>{@code int male = 1, female = 0;
     * Predicate<AbstractPerson> isSmoker = person -> person.smoker; // only smokers
     * ToDoubleFunction<AbstractPerson> maxAgeFunction = person -> person.age;
     * UtilitiesCollection.maxWhere(population, maxAgeFunction, isSmoker); // max age of smokers
     * UtilitiesCollection.maxWhere(population, maxAgeFunction, isSmoker.and(p -> p.gender == female)); // max age of female smokers
     * UtilitiesCollection.maxWhere(population, maxAgeFunction, isSmoker.and(p -> p.gender ==
     * male)); // max age of male smokers} </pre>
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the predicate and function
     * @param valueSelector a function to apply to each of the elements not filtered out by
     *            {@code predicate}
     * @param predicate predicate to apply to each of the elements
     * @param <T> type of the collection elements
     * @return maximum value or negative infinity if there is no such element
     * @see #minWhere(Iterable, ToDoubleFunction, Predicate)
     */
    public static <T> double maxWhere(Iterable<T> collection, ToDoubleFunction<T> valueSelector, Predicate<T> predicate) {
        // Rejected elements never reach the selector. If none pass, the result is negative
        // infinity, with the same NaN propagation as max.
        double max = Double.NEGATIVE_INFINITY;
        for (T t : collection) {
            if (predicate.test(t))
                max = Math.max(max, valueSelector.applyAsDouble(t));
        }
        return max;
    }

    /**
     * Returns minimum value of {@code valueSelector} applied on the elements of collection.
     * 
     * @param collection a collection of elements to be checked by the function
     * @param valueSelector a function to apply to each of the elements
     * @param <T> type of the collection elements
     * @return a minimum value
     * @see #max(Iterable, ToDoubleFunction)
     */
    public static <T> double min(Iterable<T> collection, ToDoubleFunction<T> valueSelector) {
        // An empty collection yields positive infinity. Any NaN value makes the result NaN.
        double min = Double.POSITIVE_INFINITY;
        for (T t : collection) {
            min = Math.min(min, valueSelector.applyAsDouble(t));
        }
        return min;
    }

    /**
     * Conditionally Returns minimum value of {@code valueSelector} applied on the elements of
     * collection. Only elements where {@code predicate === true} are considered.
     * 
     * @see #maxWhere(Iterable, ToDoubleFunction, Predicate)
     */
    public static <T> double minWhere(Iterable<T> collection, ToDoubleFunction<T> valueSelector, Predicate<T> predicate) {
        // If no element passes, the result is positive infinity.
        double min = Double.POSITIVE_INFINITY;
        for (T t : collection) {
            if (predicate.test(t))
                min = Math.min(min, valueSelector.applyAsDouble(t));
        }
        return min;
    }

    /**
     * Returns sum of {@code valueSelector} applied on the elements of collection.
     * 
     * Example
     * <blockquote>
     *
     * {@code UtilitiesCollection.sum(population, p -> p.age)}
     * 
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the function
     * @param valueSelector a function to apply to each of the elements
     * @param <T> type of the collection elements
     * @return a sum of values
     */
    public static <T> double sum(Iterable<T> collection, ToDoubleFunction<T> valueSelector) {
        // Empty input sums to 0. Values are added in iteration order, so rounding can differ for
        // the same elements in another order.
        double sum = 0;
        for (T t : collection) {
            sum += valueSelector.applyAsDouble(t);
        }
        return sum;
    }

    /**
     * Conditionally Returns sum of {@code valueSelector} applied on the elements of collection. Only
     * elements where {@code predicate === true} are considered.
     * 
     * Example
     * <blockquote>
     * For example to calculate number of smokers in the {@code population} :
     * 
     * <pre>{@code Predicate<AbstractPerson> isSmoker = person -> person.smoker; // only smokers
     * ToDoubleFunction<AbstractPerson> smokerFunction =  person -> 1.0;
     * UtilitiesCollection.sumWhere(population, smokerFunction, isSmoker); // number of smokers} </pre>
     * 
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the predicate and function
     * @param valueSelector a function to apply to each of the elements
     * @param predicate a predicate to apply to each of the elements
     * @param <T> type of the collection elements
     * @return the sum of the sequence of values or 0 if there is no such element
     * 
     * @see #sum(Iterable, ToDoubleFunction)
     */
    public static <T> double sumWhere(Iterable<T> collection, ToDoubleFunction<T> valueSelector, Predicate<T> predicate) {
        double sum = 0;
        for (T t : collection) {
            if (predicate.test(t))
                sum += valueSelector.applyAsDouble(t);
        }
        return sum;
    }

    /**
     * Returns average value of {@code valueSelector} applied on the elements of collection.
     * 
     * Example
     * <blockquote>
     *
     * {@code UtilitiesCollection.average(population, p -> p.getAge())}
     * 
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the function
     * @param valueSelector a function to apply to each of the elements
     * @param <T> type of the collection elements
     * @return an average value
     * @see #sum(Iterable, ToDoubleFunction)
     */
    public static <T> double average(Iterable<T> collection, ToDoubleFunction<T> valueSelector) {
        // count is kept alongside sum so the mean takes one pass, which also works for Iterables
        // without a size.
        double sum = 0;
        int count = 0;
        for (T t : collection) {
            sum += valueSelector.applyAsDouble(t);
            ++count;
        }
        // Example: values 2, 4 and 9 give 15 / 3 = 5.0. An empty collection gives 0.0 / 0, which
        // is NaN rather than an exception, because sum is a double.
        return sum / count;
    }

    /**
     * Conditionally Returns average value of {@code valueSelector} applied on the elements of
     * collection. Only elements where {@code predicate === true} are considered.
     * 
     * Example
     * <blockquote>
     * For example to calculate average age of smokers in the {@code population} :
     * 
     * <pre>{@code Predicate<AbstractPerson> isSmoker = person -> person.smoker; // only smokers
     * ToDoubleFunction<AbstractPerson> avgAgeFunction =  person -> person.age;
     * UtilitiesCollection.averageWhere(population, avgAgeFunction, isSmoker); // average age of smokers} </pre>
     * 
     * </blockquote>
     * 
     * @param collection a collection of elements to be checked by the predicate and function
     * @param valueSelector a function to apply to each of the elements
     * @param predicate a predicate to apply to each of the elements
     * @param <T> type of the collection elements
     * @return average value of the sequence of values or NaN if there is no such element
     * @see #max(Iterable, ToDoubleFunction)
     * @see #min(Iterable, ToDoubleFunction)
     * @see #sum(Iterable, ToDoubleFunction)
     */
    public static <T> double averageWhere(Iterable<T> collection, ToDoubleFunction<T> valueSelector, Predicate<T> predicate) {
        double sum = 0;
        int count = 0;
        for (T t : collection) {
            if (predicate.test(t)) {
                sum += valueSelector.applyAsDouble(t);
                ++count;
            }
        }
        return sum / count;
    }

    /**
     * Returns element of the collection at which maximum value of {@code valueSelector} applied
     * on the elements of {@code collection} is reached (the largest one).
     * 
     * @param collection a collection of elements to be checked by the function and provides the output value
     * @param valueSelector a function to apply to each of the elements
     * @param <T> type of the collection elements
     * @return element corresponding to the maximum or {@code null} if the collection is empty
     */
    public static <T> T top(Iterable<T> collection, ToDoubleFunction<T> valueSelector) {
        // The comparison is strict, so on ties the first element reached wins. NaN never wins
        // because comparisons with NaN are false. A non-empty collection whose values are all NaN
        // or negative infinity therefore also yields null.
        T top = null;
        double max = Double.NEGATIVE_INFINITY;
        for (T t : collection) {
            final double value = valueSelector.applyAsDouble(t);
            if (max < value) {
                max = value;
                top = t;
            }
        }
        return top;
    }

    /**
     * Sort the given collection. The given collection does not change.
     * 
     * @param collection a collection to be sorted
     * @param keyFunction function to extract a key for sorting
     * @param <T> type of the collection elements
     * @return new sorted collection
     * @see List#sort(Comparator)
     */
    public static <T> List<T> sortAscending(Iterable<T> collection, ToDoubleFunction<T> keyFunction) {
        // The copy is sorted, never the input. List.sort is stable, so equal keys keep iteration
        // order. The key function runs for both sides of every comparison, so it should be cheap
        // and must return the same value for an element throughout the sort.
        List<T> list = createListFor(collection);
        for (T t : collection)
            list.add(t);
        list.sort(new Comparator<T>() {

            @Override
            public int compare(T o1, T o2) {
                // Double.compare puts -0.0 before 0.0 and NaN after positive infinity, which keeps
                // the order total.
                return Double.compare(keyFunction.applyAsDouble(o1), keyFunction.applyAsDouble(o2));
            }
        });
        return list;
    }

    /**
     * Sort the given collection in descending order. The given collection does not change.
     * 
     * @param collection a collection to be sorted
     * @param keyFunction function to extract a key for sorting
     * @param <T> type of the collection elements
     * @return new sorted collection
     * @see List#sort(Comparator)
     */
    public static <T> List<T> sortDescending(Iterable<T> collection, ToDoubleFunction<T> keyFunction) {
        List<T> list = createListFor(collection);
        for (T t : collection)
            list.add(t);
        list.sort(new Comparator<T>() {

            @Override
            public int compare(T o1, T o2) {
                double i1 = keyFunction.applyAsDouble(o1);
                double i2 = keyFunction.applyAsDouble(o2);
                // Swapped arguments reverse the order. NaN keys therefore come first, and equal
                // keys still keep iteration order.
                return Double.compare(i2, i1);
            }
        });
        return list;
    }

    /**
     * @see java.util.Collections#addAll(Collection, Object[])
     */
    @SafeVarargs
    public static <T> boolean addAll(Collection<? super T> c, T... elements) {
        // Returns true only if the collection changed, so adding elements a set already holds
        // gives false.
        return Collections.addAll(c, elements);
    }

    /**
     * @see java.util.Collection#addAll(Collection)
     */
    public static <T> boolean addAll(Collection<? super T> c, Collection<T> elements) {
        return c.addAll(elements);
    }

    private UtilitiesCollection() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * @return new ArrayList with initial capacity equal to the collection size, if known
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> createListFor(Iterable<T> collection) {
        // An AgentList supplies its size when the Iterable is not a Collection. Any other Iterable
        // starts at capacity 10 and the list grows as needed.
        return newArrayList(collection instanceof Collection ? ((Collection<T>) collection).size()
            : (collection instanceof AgentList ? ((AgentList<?>) collection).size() : 10));
    }

    private static <T> List<T> newArrayList(int initialCapacity) {
        return new ArrayList<>(initialCapacity);
    }

    /**
     * Collections and AgentLists report their size directly. Any other Iterable is traversed once,
     * at a cost linear in its length.
     */
    static int sizeOf(Iterable<?> collection) {
        if (collection instanceof Collection) {
            return ((Collection<?>) collection).size();
        }
        if (collection instanceof AgentList) {
            return ((AgentList<?>) collection).size();
        }
        int s = 0;
        for (Object o : collection)
            ++s;
        return s;
    }

    /**
     * Only sized types are checked. Any other Iterable reports false without being iterated, even
     * when empty, so false means "not known to be empty" and callers must still cope with no
     * elements.
     */
    static boolean isEmptyIterable(Iterable<?> collection) {
        if (collection instanceof Collection) {
            return ((Collection<?>) collection).isEmpty();
        }
        if (collection instanceof AgentList) {
            return ((AgentList<?>) collection).isEmpty();
        }
        return false;
    }

    @MireMexInternalAPI
    @SafeVarargs
    public static <T> Stream<T> streamOfElements(Collection<? extends T>... collections) {
        // Concatenation is lazy. Each collection is streamed, in argument order, only when the
        // result is consumed, so changes made before then are visible.
        return Arrays.stream(collections).flatMap(Collection::stream);
    }

    @MireMexInternalAPI
    @SafeVarargs
    public static <T> Stream<T> streamOfElements(Stream<? extends T>... streams) {
        // flatMap closes each inner stream after passing on its elements. Each argument stream can
        // therefore be consumed only once, through the result.
        return Arrays.stream(streams).flatMap(x -> x);
    }

	/**
	 * Returns the index of the first element matching the predicate, or -1 if there is none.
	 */
	public static <T> int indexOfFirst(List<T> list, Predicate<? super T> predicate) {
		for (int i = 0; i < list.size(); i++) {
			if (predicate.test(list.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
