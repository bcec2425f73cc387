/*
 * Extends Java object serialization by recording objects as they pass through writeObject:
 * replaceObject uses the shared SerializationFieldCache to note objects whose class has
 * reference-marked transient fields, and Presentables that have custom hooks. writePendingData
 * then appends a marker-delimited section. It holds each recorded object followed by its field
 * name/value pairs, and each recorded Presentable followed by its own custom data. close disables
 * replacement and resets field accessibility before closing the underlying stream.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomObjectOutputStream extends ObjectOutputStream {
	
	private List<Object> pendingObjects=new ArrayList<Object>();
	private List<Presentable> pendingPresentables=new ArrayList<Presentable>();
	SerializationFieldCache fieldCache=new SerializationFieldCache();

	public CustomObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		enableReplaceObject(true);
	}
	
	@Override
	protected Object replaceObject(Object obj) throws IOException {
		// Objects are returned unchanged; this hook only records them. The cast below holds
		// because needsHooks is true only for Presentable subtypes.
		if (obj!=null){
			SerializationFieldCache.FieldSet fields=fieldCache.collectFields(obj.getClass());
			if (fields.hasFields())
				pendingObjects.add(obj);
			if (fields.needsHooks)
				pendingPresentables.add((Presentable)obj);
		}
		return super.replaceObject(obj);
	}

	/**
	 * Writes the collected reference fields and custom presentable data, repeating
	 * while writing them registers more pending objects.
	 */
	public void writePendingData() throws IOException {
		try{
		do{
			writeObject(SerializationMarker.SPECIFIC_DATA_START);
			try{
				
				while(!pendingObjects.isEmpty()){
					// Writing an object re-enters replaceObject and may append to the list, so a
					// snapshot is iterated and the list is cleared to collect the next pass.
					final Object[] pendingClone = pendingObjects.toArray();
					pendingObjects.clear();
					for (Object o:pendingClone){
						writeObject(o);
						// A failing field read is logged and the rest of this object's fields are
						// skipped. The finally block still writes the end marker, so the reader
						// stays aligned.
						try{
							SerializationFieldCache.FieldSet fields=fieldCache.collectFields(o.getClass());
							for (Map.Entry<String,Field> e:fields.fields.entrySet()){
								writeObject(e.getKey());
								writeObject(e.getValue().get(o));
							}
							
						}catch(Exception e){
							System.err.println(SharedUtils.formatSafe(Messages.CUSTOM_DATA_WRITE_ERROR,ObjectDescriptions.describeType(o),ObjectDescriptions.describeInstance(o)));
							e.printStackTrace();
						}finally{
							writeObject(SerializationMarker.CUSTOM_CHILD_END);
						}
					}
				}
			
			}finally{
				// Each end marker is written in a finally block so the section stays well formed
				// even when an inner write throws.
				writeObject(SerializationMarker.CUSTOM_CHILDREN_END_OF_ALL);
			}
			
			try{
				// Same snapshot pattern as above: writeCustomData may write objects that register
				// further Presentables, which the outer loop picks up on its next pass.
				final Presentable[] pendingClone=pendingPresentables.toArray(new Presentable[0]);
				pendingPresentables.clear();
				for (Presentable p:pendingClone){
					writeObject(p);
					try{
						p.writeCustomData(this);
					}catch(Exception e){
						System.err.println(SharedUtils.formatSafe(Messages.CUSTOM_DATA_WRITE_ERROR,ObjectDescriptions.describeType(p),ObjectDescriptions.describeInstance(p)));
						e.printStackTrace();
					}finally{
						writeObject(SerializationMarker.CUSTOM_PRESENTABLE_END);
					}
					
				}
				
			}finally{
				writeObject(SerializationMarker.CUSTOM_PRESENTABLES_END_OF_ALL);
			}
			
		}while(!pendingObjects.isEmpty() || !pendingPresentables.isEmpty());
		
		}finally{
			writeObject(SerializationMarker.SPECIFIC_DATA_END_OF_ALL);
		}
	}

	@Override
	public void close() throws IOException {
		try{
			enableReplaceObject(false);
			fieldCache.clearFieldAccess();
		} finally {
			super.close();
		}
	}

}
