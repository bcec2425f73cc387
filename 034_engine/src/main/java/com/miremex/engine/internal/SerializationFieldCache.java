/*
 * Finds, for each class, the non-static transient fields marked with REFERENCE custom
 * serialization, merged with those of every superclass. It also determines whether the class or a
 * superclass is a Presentable subtype declaring one of two custom hook methods. Results are cached
 * per class, so each class is reflected once per cache instance. Matched fields are made
 * accessible when collected, and clearFieldAccess reverts that for every cached field.
 */
package com.miremex.engine.internal;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class SerializationFieldCache {
	
	/**
	 * Result per class: fields maps "canonical class name:field name" to the field, and needsHooks
	 * marks classes whose custom data must be written after the fields.
	 */
	static class FieldSet{
		private FieldSet(final Map<String,Field> map,final boolean customHook){
			this.fields=map;
			this.needsHooks=customHook;
		}
		
		final Map<String, Field> fields;
		final boolean needsHooks;
		
		final boolean hasFields(){
			return !fields.isEmpty();
		}
	}
	
	private Map<java.lang.Class<?>,FieldSet> cache=new HashMap<Class<?>,FieldSet>();
	private static final Map<String,Field> noFields=Collections.emptyMap();
	private static final FieldSet emptyFieldSet=new FieldSet(noFields, false);
	
	/**
	 * Collects the transient, non-static reference fields of the class and its superclasses,
	 * caching the result per class.
	 */
	public FieldSet collectFields(Class<?> theClass){
		FieldSet result=cache.get(theClass);
		if (result==null){
			boolean subClassNeedsHook=false;
			Map<String,Field> map=new LinkedHashMap<String,Field>();
			
			for (Field f:theClass.getDeclaredFields()){
				MireMexCustomSerialization custom=f.getAnnotation(MireMexCustomSerialization.class);
				if (custom!=null && custom.value()==MireMexCustomSerializationMode.REFERENCE){
					int mod=f.getModifiers();
					// Fields marked REFERENCE that are not transient, or are static, are not
					// collected; a message naming the class and field is printed instead. A field
					// whose setAccessible call fails is silently skipped.
					if ((mod&Modifier.TRANSIENT)==Modifier.TRANSIENT && (mod&Modifier.STATIC)==0){
						try{
							f.setAccessible(true);
							// Prefixing the class name keeps a subclass field from replacing a
							// same-named superclass field when the maps are merged.
							map.put(theClass.getCanonicalName()+":"+f.getName(),f);
						}catch(Exception ignore){ }
					}else
						System.err.println(SharedUtils.formatSafe(new StringDecoder(new long[]{8481513284355131268L,
								-3686094371019164307L, 1333318343986239741L, 1989883197607893420L, 1059445040450187414L,
								2411083867422858446L, 5552057769008099455L, -883065683316508037L, 4792443918436230954L,
								-9118414014014304464L, -3118738181439784687L, 3129769737814189341L,
								7845127399864434450L, -1411115304326178700L}).toString(),
								theClass.getName()+" : "+f));
				}
			}
			
			Class<?> superClass=theClass.getSuperclass();
			// Recursion ends at Object or at an interface, whose superclass is null. The
			// superclass's fields follow this class's own in the map's iteration order.
			final FieldSet superSet=superClass!=null ? collectFields(superClass) : null;
			if (superSet!=null){
				map.putAll(superSet.fields);
				subClassNeedsHook |= superSet.needsHooks;
			}
	
			map=map.isEmpty() ? noFields : Collections.unmodifiableMap(map);
			subClassNeedsHook |= hasCustomHook(theClass);
			
			// Classes with nothing to record share one empty FieldSet instance.
			result = map.isEmpty() && !subClassNeedsHook
					? emptyFieldSet
					: new FieldSet(map, subClassNeedsHook);
			cache.put(theClass, result);
		}
		return result;
	}

	/**
	 * Only methods declared on the class itself are checked; hooks in superclasses reach
	 * subclasses through the superclass's needsHooks.
	 */
	private static boolean hasCustomHook(final Class<?> theClass) {
		return Presentable.class.isAssignableFrom(theClass) && theClass!=Presentable.class &&
				(declaresMethod(theClass, readMethodName, ObjectInputStream.class) ||
				 declaresMethod(theClass, writeMethodName, ObjectOutputStream.class));
	}

	private static final boolean declaresMethod(
			final Class<?> theClass,
			final String methodName,
			final Class<?>... parameterTypes
	) {
		// A SecurityException is printed and treated as the method being absent.
		try{
			theClass.getDeclaredMethod(methodName, parameterTypes);
			return true;
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(NoSuchMethodException ignore){ }
		
		return false;
	}
	
	private static final String writeMethodName;
	private static final String readMethodName;
	static{
		writeMethodName=new StringDecoder(new long[]{-7133440330882413041L,-4927381586906310069L,-5330722028909765937L}).toString();
		readMethodName=new StringDecoder(new long[]{-4964036750391236341L,7895736177566202968L,490073950391797536L}).toString();
	}

	public void clearFieldAccess(){
		for (FieldSet set:cache.values())
			for (Field f:set.fields.values()){
				try{
					f.setAccessible(false);
				}catch(Exception ignore){}
			}
	}

}
