/*
 * Extends the OpenMap AreaHandler to group map shapes into political areas by an upper-cased,
 * interned key, built lazily. Every lookup first calls ensureInitialized, which reinitializes the
 * handler, loads the graphics and their attribute records once, and fills the inherited
 * politicalAreas table. Point queries fetch the graphics whose bounds meet a narrow band at the
 * point, turn each shape index into a key through the info file or DBF model, and look up the
 * matching areas. Calling initialize clears the initialized flag, so the next lookup rebuilds the
 * areas.
 */
package com.miremex.engine.internal.presentation;

import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.layer.shape.areas.AreaHandler;
import com.bbn.openmap.layer.shape.areas.PoliticalArea;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class PoliticalAreaHandler extends AreaHandler {
    /**
     * False until ensureInitialized has grouped the graphics; initialize resets it.
     */
    private boolean initialized = false;

    public PoliticalAreaHandler(SpatialIndex spatialIndex, DrawingAttributes da) {
        super(spatialIndex, da);
    }

    @Override
    public void initialize(String prefix, Properties props) {
        initialized = false;
        super.initialize(prefix, props);
    }

    /**
     * Returns null for a null or unknown key. Keys are compared after upper-casing, so "fr" and
     * "FR" find the same area. If the table is still missing after initialization, it logs an
     * error and returns null.
     */
    public PoliticalArea findPoliticalArea(String key) {
        ensureInitialized();
        if (politicalAreas != null) {
            if (key == null) {
                return null;
            } else {
                key = key.toUpperCase().intern();
            }
            return (PoliticalArea) politicalAreas.get(key);
        } else {
            Debug.error("AreaHandler: initialization failed for " + originalPrefix
                    + "\n\tNo data will be displayed");
            return null;
        }
    }

    /**
     * Adds each graphic to the area for its key in fillHashtable, creating the area on the first
     * graphic seen for that key. For example, three graphics sharing key "X" end up in one area
     * holding three graphics. Graphics with a null or unsupported app object are skipped. The same
     * table is returned; with a null list it comes back unchanged.
     */
    public Hashtable determinePoliticalAreas(OMGraphicList graphicList, Hashtable fillHashtable) {
        String name = null;
        String key = null;

        if (graphicList != null) {
            int nGraphics = graphicList.size();
            for (int i = 0; i < nGraphics; i++) {
                OMGraphic g = graphicList.getOMGraphicAt(i);
                Object appObject = g.getAppObject();
                if (appObject == null) {
                    if (Debug.debugging("verbose"))
                        Debug.error("AreaHandler: Caught a null app object for graphic #" + i);
                    continue;
                } else if (appObject instanceof List) {
                    List v = (List) appObject;
                    name = String.valueOf(v.get(nameIndex));
                    // The key is upper-cased here, as is a String app object used as the key.
                    key = String.valueOf(v.get(keyIndex)).toUpperCase().intern();
                    if (Debug.debugging("areas")) {
                        Debug.output("AreaHandler: looking at " + name + ", " + key);
                    }
                } else if (appObject instanceof String) {
                    key = ((String) appObject).toUpperCase().intern();
                    if (Debug.debugging("areas")) {
                        Debug.output("AreaHandler: String app object, looking at " + key);
                    }
                } else {
                    System.err.println("AreaHandler: Unidentified app object type " + appObject);
                    if (Debug.debugging("verbose")) {
                        Debug.output("AreaHandler: Unidentified app object type " + appObject);
                    }
                    continue;
                }

                PoliticalArea pa = (PoliticalArea) fillHashtable.get(key);
                if (pa == null) {
                    pa = new PoliticalArea(name, key);
                    fillHashtable.put(key, pa);
                }
                pa.addGraphic(g);
            }
            if (Debug.debugging("areas")) {
                Debug.output("AreaHandler: Finished determinePoliticalAreas: "
                        + fillHashtable.size() + " areas defined.");
            }
        }
        return fillHashtable;
    }

    /**
     * Takes longitude first, unlike getPoliticalAreaAt. Collects the distinct keys of all shapes
     * hit, then returns the areas found for them in set iteration order.
     */
    public PoliticalArea[] getPoliticalAreasAt(double lon, double lat, Projection projection) {
        ensureInitialized();

        // Get all shapes at this point, by looking to see if the
        // point overlaps the bounding box of any shape.
        Set names = new HashSet(1);
        // Latitude is passed as both edges of the box, so the query is a thin band in longitude
        // around the point.
        OMGraphicList list = getGraphics((float) lat, (float) lon - 0.0005F,
                (float) lat, (float) lon + 0.0051F, projection);

        for (int index = 0; index < list.size(); index++) {
            OMGraphic g = list.getOMGraphicAt(index);
            // Here each graphic's app object is expected to be an Integer shape index; a null one
            // is skipped.
            Integer shapeIndexObj = (Integer) g.getAppObject();
            String key = null;
            if (shapeIndexObj != null) {

                // Get the key for this shapeIndex
                key = getKeyForShapeIndex(shapeIndexObj);
                if (key != null) {
                    names.add(key.toUpperCase().intern());
                }
            }
        }

        // Keys with no matching area leave unused slots at the end. For example, 3 keys with 2
        // areas found give index 2, so the array is copied down to length 2.
        PoliticalArea[] areas = new PoliticalArea[names.size()];
        int index = 0;
        for (Iterator iter = names.iterator(); iter.hasNext(); ) {
            PoliticalArea pa = findPoliticalArea((String) iter.next());
            if (pa != null) {
                areas[index++] = pa;
            }
        }
        if (index < areas.length) {
            PoliticalArea[] tmp = new PoliticalArea[index];
            System.arraycopy(areas, 0, tmp, 0, index);
            areas = tmp;
        }
        return areas;
    }

    /**
     * Get the first PoliticalArea that has this point in it.
     */
    public PoliticalArea getPoliticalAreaAt(double lat, double lon, Projection projection) {
        ensureInitialized();

        // Get all shapes at this point, by looking to see if the
        // point overlaps the bounding box of any shape.
        OMGraphicList list = getGraphics((float) lat, (float) lon - 0.0005F,
                (float) lat, (float) lon + 0.0051F, projection);

        for (int index = 0; index < list.size(); index++) {
            OMGraphic g = list.getOMGraphicAt(index);
            Integer shapeIndexObj = (Integer) g.getAppObject();
            String key = null;
            if (shapeIndexObj != null) {

                // Get the key for this shapeIndex
                key = getKeyForShapeIndex(shapeIndexObj);
                if (key != null) {
                    PoliticalArea rvalue = findPoliticalArea(key);
                    if (rvalue != null) {
                        return rvalue;
                    }
                }
            }
        }

        return null;
    }

    /**
     * initialize is called first because it clears the flag. The flag is set only after
     * politicalAreas is filled, so an exception along the way leaves it false and the next call
     * retries. Graphics are loaded only while omgraphics is still null, with attributes from the
     * DBF model if one exists, otherwise from the info file.
     */
    private void ensureInitialized() {
        if (politicalAreas == null || !initialized) {
            Debug.message("areas", "AreaHandler: initializing graphic attributes");
            initialize(originalPrefix, originalProperties);

            if (omgraphics == null) {
                omgraphics = getGraphics();

                if (dbfModel != null) {
                    loadDbfModelIntoGraphics(omgraphics);
                } else {
                    infoFile.loadIntoGraphics(omgraphics);
                }
            }

            determinePoliticalAreas(omgraphics, politicalAreas);
            initialized = true;
            Debug.message("areas", "AreaHandler: completed initialization");
        }
    }

    /**
     * Attaches to each graphic the DBF record at its stored shape index. Does nothing for a null
     * list or a model with no rows. A graphic that raises a cast or null error is skipped, and the
     * loop continues with the next one.
     */
    public void loadDbfModelIntoGraphics(OMGraphicList list) {
        if (list == null || dbfModel.getRowCount() <= 0)
            return;
        int nrecs = list.size();
        for (int i = 0; i < nrecs; i++) {
            try {
                OMGraphic g = list.getOMGraphicAt(i);
                Integer shapeIndex = (Integer) g.getAttribute("SHAPE_INDEX_ATTRIBUTE");
                System.out.println(shapeIndex);
                g.putAttribute("SHAPE_DBF_INFO_ATTRIBUTE", dbfModel.getRecord(shapeIndex));
            } catch (ClassCastException cce) {
                if (Debug.debugging("shape")) {
                    cce.printStackTrace();
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }

    /**
     * Triggers initialization, then returns a read-only view backed by the area table, so later
     * additions to that table show through it.
     */
    public Collection<PoliticalArea> getAllPoliticalAreas() {
        ensureInitialized();
        return Collections.unmodifiableCollection(politicalAreas.values());
    }

    /**
     * Shape indexes are 1-based while records are 0-based, so shape index 1 reads record 0. The
     * info file wins when both sources exist. A non-String DBF value is converted with toString,
     * and a non-String info-file key yields null through the caught ClassCastException.
     */
    public String getKeyForShapeIndex(Integer shapeIndex) {
        try {
            if (infoFile != null) {
                List record = infoFile.getRecord(shapeIndex.intValue() - 1);
                if (record != null) {
                    return (String) record.get(keyIndex);
                }
            } else if (dbfModel != null) {
                Object value = dbfModel.getValueAt(shapeIndex.intValue() - 1, keyIndex);
                if (value == null) {
                    return null;
                }
                if (value instanceof String) {
                    return (String) value;
                }
                return value.toString();
            }
        } catch (ClassCastException e) {
        }
        return null;
    }
}
