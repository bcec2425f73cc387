/*
 * Keeps a running total for each element, remembers the order in which elements first appear, and
 * keeps a grand total in step with every change so getSum needs no loop. Every mutating method
 * updates map, list and sum together; the variants getSum, getDifference and getMultiplied work on
 * a copy and leave this one untouched.
 */
package brilevia;

import com.miremex.engine.Pair;
import com.miremex.engine.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stores some elements and the number that corresponds to each of them. 
 * 
 * Allows change the numbers with the elements. Get the sum. 
 * 
 * Its possible to create a copy, or subtract an accumulator from another. 
 * 
 */
public class Accumulator<T>{
	private HashMap<T, Double> map = new HashMap<>();
	private List<T> list = new ArrayList<>();
	/**
	 * Equals the total of all values in map; each change adjusts it by the difference rather than
	 * adding everything up again.
	 */
	private double sum; 

	public void add(T element, double d) {
		sum += d;
		Double d2 = map.get(element);
		// First sighting: record the element for ordering, even if d is 0, and start from zero.
		if(d2 == null) {
			list.add(element);
			d2 = 0.0;
		}
		map.put(element, d2+d);
	}
	
	public void add(Accumulator<T> a) {
		for(T e : a.getElements()) {
			add(e, a.get(e)); 
		}
	}
	
	
	public Accumulator<T> getSum(Accumulator<T> a) {
		Accumulator<T> copy  = getCopy();
		copy.add(a); 
		return copy; 
	}
	
	/**
	 * Works over the union of both element sets, so elements only in a are added here with negated
	 * values; e.g. {x=5} minus {x=2, y=3} gives {x=3, y=-3} with sum 0.
	 */
	public void remove(Accumulator<T> a) {
		Set<T> elements = new HashSet<>();
		elements.addAll( a.getElements());
		elements.addAll(getElements());
		for(T e: elements) {
			add(e, -a.get(e));
		}
	}
	
	public Accumulator<T> getDifference(Accumulator<T> a) {
		Accumulator<T> copy  = getCopy();
		copy.remove(a); 
		return copy; 
	}

	
	public void multiply(double d) {
		for(T e: list) {
			map.put(e,  d * map.get(e));
		}
		// Scaling every value scales their total by the same factor, so sum stays consistent.
		sum *= d; 
	}
	
	public Accumulator<T> getMultiplied(double d) {
		Accumulator<T> copy  = getCopy();
		copy.multiply(d);
		return copy; 
	}
	
	public void set(T element, double d) {
		if(!map.containsKey(element)) {
			list.add(element); 
		}else {
			// Take the old value out of the total first; e.g. x=4 set to 7 changes sum by -4 then
			// +7.
			sum -= map.get(element); 
		}
		sum += d; 
		map.put(element, d); 
	}

	public double get(T element) {
		Double d = map.get(element);
		if(d==null) {
			d = 0.0;
		}
		return d;
	}
	
	public boolean contains(T element) {
		return map.containsKey(element); 
	}
	/**
	 * Returns the elements in this accumulator, in the order they were added. 
	 */
	public List<T> getElements() {
		return list;
	}
	
	/**
	 * Returns a list of Pairs with the elements and corresponding values in the accumulator. 
	 */
	public List<Pair<T, Double> > getPairs() {
		List<Pair<T,Double>> result = new ArrayList<>(); 
		for(T e: list) {
			result.add(new Pair<>(e, get(e))); 
		}
		return result; 
	}
	
	public void clear() {
		map.clear(); 
		list.clear();
		sum = 0.0; 
	}

	public Accumulator<T> getCopy() {
		Accumulator<T> result = new Accumulator<>(); 
		result.map.putAll(map); 
		result.list.addAll(list);
		result.sum = sum; 
		return result;
	}

	public double getSum() {
		return sum; 
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof Accumulator) {
			Accumulator<T> a = (Accumulator<T>) o; 
			Set<T> elements = new HashSet<>(); 
			elements.addAll(getElements());
			elements.addAll(a.getElements());
			Iterator<T> iter = elements.iterator(); 
			while(iter.hasNext()) {
				T e = iter.next();
				// Missing elements read as 0, so an element stored with value 0 matches one that
				// is absent.
				if(get(e)!= a.get(e)) {
					return false; 
				}
			}
			return true; 
		} else {
			return super.equals(o);
		}
	}
	
	@Override
	public String toString() {
		return "Sum = "+ Utilities.format(getSum())+", "+list.size()+" elements"; 
	}
	
	public String toDetailedString() {
		StringBuilder sb = new StringBuilder(); 
		sb.append('[');
		for(int i = 0 ; i<list.size(); i++ ) {
			T e = list.get(i);
			sb.append(String.valueOf(e)); 
			sb.append('=');
			sb.append(get(e));
			if(i < list.size()-1) {
				sb.append(", ");
			}
		}
		sb.append(']');
		return sb.toString();
	}
	
	
}
