/*
 * Turns the graphics of a map's shapefiles into markup elements (points, routes and regions)
 * inside one compound command. run() shows the settings dialog and calls convertShapes.
 * convertShapes loads each shapefile layer and records a name for each graphic from the DBF name
 * column in markupNames. It then collects the graphics by kind and splits routes where they share
 * vertices. Routes may be chained through an endpoint index keyed by approximate LatLonKey
 * positions and, when a network is built, linked to one node point per endpoint. Elements are
 * created inside command callbacks, so nothing is added until the command stack executes the
 * compound command.
 */
package com.miremex.actions.convert;

import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction.MarkupType;
import com.miremex.objectmodel.commands.CommandCallback;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DatabaseStrings;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.ErrorHandlingUtils;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphic;
import com.bbn.openmap.dataAccess.shape.EsriPoint;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class ConvertToMarkupAction extends Action {

	/**
	 * Element count from which the confirmation alert is shown when the target type is ROAD; other
	 * target types use ALERT_LIMIT.
	 */
	private static final int ROAD_ALERT_LIMIT = 200;

    /**
     * Options chosen in ConvertToMarkupDialog; run() reads shapeFiles once the dialog returns OK,
     * so it must be set by then.
     */
    public static class ConvertMarkupSettings {

        /**
         * Target after conversion: GIS leaves the markup as it is, while any other type makes
         * run() also convert the map into a new space.
         */
        public MarkupType furtherConvertationType;
    	public boolean convertPoints = true;
        public boolean convertRoutes = true;
        public boolean joinRoutes = true;
		public boolean buildNetwork = true;
        public boolean convertRegions = true;
        /**
         * When true, only graphics that lie in or intersect the map's current view bounds are
         * collected.
         */
        public boolean convertOnlyVisible = true;

        List<GISShapeFile> shapeFiles;
    }

    /**
     * Element count from which the confirmation alert is shown for target types other than ROAD.
     */
    private static final int ALERT_LIMIT = 1000;

    GISMap gisMap;

    /**
     * Name from the DBF name column for each graphic. Entries move to the new lines when routes
     * are split or merged, and elementName uses a default when a graphic has no entry.
     */
    Map<OMGraphic, String> markupNames = new HashMap<OMGraphic, String>();

    public ConvertToMarkupAction(GISMap gisMap) {
        this.gisMap = gisMap;
        this.setText(ActionStrings.CONVERT_TO_MARKUP_TEXT);
    }

    @Override
    public void run() {
        ConvertMarkupSettings settings = new ConvertMarkupSettings();

        // Open dialog
        ConvertToMarkupDialog dialog = new ConvertToMarkupDialog(settings, this.gisMap);

		boolean converted = false;

		// Reopens the settings dialog until a conversion succeeds or the user cancels it. An empty
		// shapefile selection, a cancelled space alert or a cancelled element-count alert all lead
		// back to the settings dialog.
		while (!converted && dialog.open() == Dialog.OK) {
			// convert shapes
			if (settings.shapeFiles.size() > 0) {
				ConvertGISSpaceAlertDialog alert = new ConvertGISSpaceAlertDialog();
				// A GIS target needs no change of space, so no extra alert is shown.
				if (settings.furtherConvertationType == MarkupType.GIS) {
					converted = convertShapes(settings);	
				} else {
					if (alert.open() == Dialog.OK) {
						boolean convertationDone = convertShapes(settings);
						if (convertationDone) {
							// Runs only after convertShapes has executed its compound command.
							new ConvertGISSpaceToContinuousAction(gisMap, settings.furtherConvertationType).convertToNewSpace();	
							converted = true;
						}
					}
				}

			}
		}
    }

	private boolean convertShapes(ConvertMarkupSettings settings) {
		List<EsriPoint> markupPoints = new ArrayList<EsriPoint>();
		List<EsriPolyline> markupRoutes = new ArrayList<EsriPolyline>();
		List<EsriPolygon> markupPolygons = new ArrayList<EsriPolygon>();
		
		// A fresh map for each attempt, so entries from an earlier attempt are dropped.
		markupNames = new HashMap<OMGraphic, String>();
		
		for (GISShapeFile shapeFile : settings.shapeFiles) {
			EsriLayer layer = loadShapeLayer(shapeFile, settings);
			OMGraphicList list = layer.getList();
			int listSize = list.size();;
			DbfTableModel dbfModel = layer.getModel();
			if (dbfModel != null) {
				int nameColumnIdx = shapeFile.getNameColumnIndex();
				// DBF row i describes graphic i of the layer list; rows whose name is null get no
				// entry.
				for (int i = 0; i < listSize; i++) {
					Object name = dbfModel.getValueAt(i, nameColumnIdx);
					if (name != null) {
						markupNames.put(list.get(i), name.toString());
					}
				}
			}
			
			collectGraphics(list, settings, markupPoints, markupRoutes, markupPolygons);
			// Re-splits every route gathered so far, including those of earlier files, so vertices
			// shared across files also become cut points.
			markupRoutes = splitAtSharedVertices(markupRoutes);
			
		}

		int selectedElementCount = markupPoints.size() + markupRoutes.size() + markupPolygons.size();
		ConvertToMarkupAlertDialog dialog = new ConvertToMarkupAlertDialog(selectedElementCount);

		// The alert appears only at 1000 or more elements for non-ROAD targets, or at 200 or more
		// for ROAD. For example, 250 elements with ROAD show it, but with GIS they do not. Any
		// answer other than CANCEL proceeds.
		if (!(((ALERT_LIMIT <= selectedElementCount) && settings.furtherConvertationType != MarkupType.ROAD) ||
			((ROAD_ALERT_LIMIT <= selectedElementCount) && settings.furtherConvertationType == MarkupType.ROAD)) 
				|| (dialog.open() != Dialog.CANCEL)) {
        	// Every creation goes into one compound command, so the whole conversion is executed
        	// on the command stack as a single step.
        	CompoundCommand command = new CompoundCommand("Convert to markup");
        	
			for (EsriPoint esriPoint : markupPoints) {
				command.addCommand(createPointCommand(gisMap, esriPoint));
		
			}

			// Closed lines, whose first point equals their last, are skipped in every route
			// branch.
			if (!settings.joinRoutes
					&& !settings.buildNetwork) {
				for (EsriPolyline line : markupRoutes) {
					if (!isClosed(line)) {
						command.addCommand(createRouteCommand(gisMap, line));
					}
				}
			} else {
				// join routes and/or build a network
				Map<LatLonKey, List<EsriPolyline>> endpointMap = buildEndpointIndex(markupRoutes);
				
				if (settings.joinRoutes) {
					endpointMap = joinPolylines(endpointMap);
				}

				// A line sits under two keys in the map, so the set keeps one copy of each.
				Set<EsriPolyline> joinedPathLines = new HashSet<EsriPolyline>();
				for (Entry<LatLonKey, List<EsriPolyline>> entry : endpointMap.entrySet()) {
					for (EsriPolyline line : entry.getValue()) {
						joinedPathLines.add(line);
					}
				}

				if (settings.buildNetwork) {
					Map<LatLonKey, GISPoint> netmap = new HashMap<LatLonKey, GISPoint>();
					for (Entry<LatLonKey, List<EsriPolyline>> entry : endpointMap.entrySet()) {
						// One node per distinct endpoint key. Its position comes from the key's
						// unscaled lat/lon, converted from radians by Math.toDegrees.
						if (entry.getValue().size() > 0) {
							// The node object is made now so that route commands can reference it;
							// its name and position are set only when its own command runs.
							GISPoint netPoint = ElementFactory.create(GISPoint.class, gisMap);
							LatLonKey pointPosition = entry.getKey();
							netmap.put(entry.getKey(), netPoint);
							command.addCommand(createNetworkNodeCommand(gisMap, netPoint, Math.toDegrees(pointPosition.lat), Math.toDegrees(pointPosition.lon)));							
						}
					}
					
					
					for (EsriPolyline line : joinedPathLines) {
						if (!isClosed(line)) {
							command.addCommand(createNetworkRouteCommand(netmap, gisMap, line));
						}
					}
					
				} else {
					for (EsriPolyline line : joinedPathLines) {
						if (!isClosed(line)) {
							command.addCommand(createRouteCommand(gisMap, line));
						}
					}
				}

			}

			for (EsriPolygon esriPolygon : markupPolygons) {
	        	command.addCommand(createRegionCommand(gisMap, esriPolygon));
	        }
			MiremexWorkspace.getCommandStack().execute(command);
			// True tells run() the conversion was executed; false means the element-count alert
			// was cancelled.
			return true;
		}
		
		return false;
	}

	// Coordinates are scaled and truncated, so nearly equal points share a key
	static class LatLonKey {
		/**
		 * Unscaled coordinates, kept so that network nodes can use the key's own position.
		 */
		private Double lat;
		private Double lon;
		
		/**
		 * Truncated products of seed and coordinate; equality and hashing use only these. For lat
		 * 0.5, latKey is (long)(12345678901 * 0.5) = 6172839450.
		 */
		private long latKey;
		private long lonKey;

		private final long seed = 12345678901L;
		
		/**
		 * Set in the constructor from the XOR of both keys; hashCode recomputes it only when that
		 * XOR happened to equal -1.
		 */
		private int cachedHash;
		
		public LatLonKey(double lat, double lon) {
			super();
			this.cachedHash = -1;
			this.lat = lat;
			this.lon = lon;
			this.latKey = (long)(seed * lat);
			this.lonKey = (long)(seed * lon);
			
			this.cachedHash = Long.hashCode(latKey) ^ Long.hashCode(lonKey);
		}
	  
		@Override
		public int hashCode() {
			if (cachedHash == -1) {
				final int prime = 31;
				int result = 1;
				result = prime * result + (int) (latKey ^ (latKey >>> 32));
				result = prime * result + (int) (lonKey ^ (lonKey >>> 32));
				cachedHash = result;
			}
			
			return cachedHash;
		}
	
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			// Two keys match when both truncated products match. Coordinates closer than about
			// 1/seed (roughly 8e-11) usually share a key, but points on either side of a
			// truncation boundary do not.
			LatLonKey other = (LatLonKey) obj;
			//approximate
			if (this.latKey != other.latKey)
				return false;
			if (this.lonKey != other.lonKey)
				return false;
			return true;
		} 
	}

	/**
	 * Merges chains of lines that pass through vertices with exactly two lines into single
	 * polylines, and returns a new endpoint index. For A (P to Q) and B (Q to R), where P and R
	 * have one line each and Q has two, the walk starts at P and takes A. Q has two lines, so B
	 * follows; R has one, so the walk stops and the merged P-Q-R is added under P and R.
	 */
	private Map<LatLonKey, List<EsriPolyline>> joinPolylines(Map<LatLonKey, List<EsriPolyline>> endpointMap) {
		HashMap<LatLonKey, List<EsriPolyline>> result = new HashMap<LatLonKey, List<EsriPolyline>>();

		// Lines already placed in a chain, so a chain reached again from its other end is not
		// emitted twice.
		Set<EsriPolyline> doneLines = new HashSet<EsriPolyline>();
		for (Entry<LatLonKey, List<EsriPolyline>> entry : endpointMap.entrySet()) {
			LatLonKey firstPoint = entry.getKey();
			List<EsriPolyline> values = entry.getValue();

			int valuesCount = values.size();
			
			// chains start only at vertices with 1 or more than 2 lines; vertices with 2 lines are in the middle
			if (valuesCount != 1 && valuesCount <= 2) {
				continue;
			}
			
			for (EsriPolyline startLine : values) {
				if (!doneLines.contains(startLine)) {
					List<EsriPolyline> mergeChain = new ArrayList<EsriPolyline>();
					
					mergeChain.add(startLine);
					doneLines.add(startLine);
					
					EsriPolyline nextLine = startLine;
					
					// Walks forward from the start vertex; lastPoint is always an endpoint key of
					// an indexed line, so the lookup finds a list.
					LatLonKey lastPoint = otherEndKey(startLine, firstPoint);
					List<EsriPolyline> lastPointList = endpointMap.get(lastPoint);
					while (lastPointList.size() == 2) {
						// At a two-line vertex, the next line is whichever of the pair was not
						// just walked.
						if (lastPointList.get(0) == nextLine) {
							nextLine = lastPointList.get(1);
						} else {
							nextLine = lastPointList.get(0);
						}
						
						// We are in the loop
						if (doneLines.contains(nextLine)) {
							break;
						}

						mergeChain.add(nextLine);
						doneLines.add(nextLine);

						lastPoint = otherEndKey(nextLine, lastPoint);
						lastPointList = endpointMap.get(lastPoint);
					} 
					
					// A one-line chain is kept unchanged under both of its endpoints.
					if (mergeChain.size() > 1) {
						EsriPolyline mergeResult = mergePolylines(mergeChain, firstPoint);
						addToEndpointMap(result, firstPoint, mergeResult);
						addToEndpointMap(result, lastPoint, mergeResult);
						
					} else {
						addToEndpointMap(result, firstPoint, startLine);
						addToEndpointMap(result, lastPoint, startLine);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the end opposite to key, compared by approximate key equality; if neither end
	 * matches, the start is returned.
	 */
	private LatLonKey otherEndKey(EsriPolyline line, LatLonKey key) {
		return startKey(line).equals(key) ? endKey(line) : startKey(line);
	}
	
	private LatLonKey startKey(EsriPolyline line) {
		double[] latLonArray = line.getLatLonArray();
		return new LatLonKey(latLonArray[0], latLonArray[1]);
	}

	private LatLonKey endKey(EsriPolyline line) {
		double[] latLonArray = line.getLatLonArray();
		// Coordinates are stored as lat, lon pairs, so the last point is the final two entries.
		return new LatLonKey(latLonArray[latLonArray.length - 2], latLonArray[latLonArray.length - 1]);
	}

	/**
	 * Merge polylines in mergeList in specified order.
	 * If startPoint is not the first key in the first line - it works as well.
	 * @param mergeList
	 * @param startPoint
	 * @return merged
	 */
	private EsriPolyline mergePolylines(List<EsriPolyline> mergeList, LatLonKey startPoint) {
		// sum last all-1 line's lengths 
		int newLineSize = 2;
		// The output holds the start point once plus each line's points minus one; two 3-point
		// lines (6 values each) give 2 + 4 + 4 = 10 values, which is 5 points.
		for (EsriPolyline line: mergeList) {
			newLineSize += line.getRawllpts().length - 2;
		}
				
		double[] result = new double[newLineSize];
		
		// The first point is written from the key's unscaled coordinates, not read from a line's
		// array.
		result[0] = startPoint.lat;
		result[1] = startPoint.lon;
		
		int index = 2;
		LatLonKey lastKey = startPoint;

		// возможно, переворачивать некоторые линии
		for (EsriPolyline line: mergeList) {
			double[] current = line.getRawllpts(); 
			// A line whose start matches the current end is copied forward from its second point.
			// Otherwise it is copied backwards from its second-to-last point, skipping the shared
			// point.
			if (startKey(line).equals(lastKey)) {
				// copy all but the first point
				for (int j = 2; j < current.length; j++) {
					result[index++] = current[j];
				}
				lastKey = endKey(line);
			} else {
				//copy from end to begin
				for (int j = current.length - 4; j >= 0 ; j -= 2) {
					result[index++] = current[j];
					result[index++] = current[j + 1];
				}
				lastKey = startKey(line);
			}
		}

		// Built with units value 1, the value the create*Command methods check before passing a
		// path through toDegrees.
		EsriPolyline result2 = new EsriPolyline(result, 1, 0);
		// The merged line takes the name of the first line in the chain.
		markupNames.put(result2, markupNames.get(mergeList.get(0)));
		return result2;
	}

	/**
	 * Cuts routes at each vertex that occurs more than once across all routes, interior points
	 * included, so shared crossings become endpoints for joining and network building. A vertex
	 * repeated within one route also counts more than once.
	 */
	private List<EsriPolyline> splitAtSharedVertices(List<EsriPolyline> routes) {
		List<EsriPolyline> result = new ArrayList<EsriPolyline>();
		
		Map<LatLonKey, Integer> elementCounter = new HashMap<LatLonKey, Integer>();
		for (EsriPolyline polyline : routes) {
			double[] latLonArray = polyline.getLatLonArray();
			for (int i = 0; i < latLonArray.length; i+=2) {
				LatLonKey key = new LatLonKey(latLonArray[i], latLonArray[i+1]);
				elementCounter.put(key, elementCounter.getOrDefault(key, 0)+1);
			}
		}
		
		Set<LatLonKey> breakingPoints = new HashSet<LatLonKey>();
		for (Entry<LatLonKey, Integer> entry : elementCounter.entrySet()) {
			if (entry.getValue() > 1) {
				breakingPoints.add(entry.getKey());
			}			
		}
		
		for (EsriPolyline polyline : routes) {
			result.addAll(splitPolyline(breakingPoints, polyline));
		}

		return result;
	}

	/**
	 * Splits one polyline at breaking points after its first vertex, so the cut vertex ends one
	 * piece and starts the next. With points P0..P3 and P1 breaking, the pieces are P0-P1 and
	 * P1-P2-P3; a line with no breaking point comes back as one copy.
	 */
	private List<EsriPolyline> splitPolyline(Set<LatLonKey> breakingPoints, EsriPolyline polyline) {
		List<EsriPolyline> result = new ArrayList<EsriPolyline>();
		
		double[] latLonArray = polyline.getLatLonArray();
		int totalSize = latLonArray.length;
				
		int cutBegin = 0;
		
		// Index 0 is skipped, since a cut at the first point would make an empty piece.
		for (int i = 2; i < totalSize; i+=2) {
			double lat = latLonArray[i];
			double lon = latLonArray[i+1];
			if (breakingPoints.contains(new LatLonKey(lat, lon))) {
				double[] copyOfRange = Arrays.copyOfRange(latLonArray, cutBegin, i+2);
				result.add(new EsriPolyline(copyOfRange, 1, 0));
				cutBegin = i;
			}
		}
		
		// Adds the tail unless the last cut was at the final point; if P3 was breaking, cutBegin
		// equals totalSize - 2 and no one-point piece is made.
		if (cutBegin < totalSize-2) {
			double[] copyOfRange = Arrays.copyOfRange(latLonArray, cutBegin, totalSize);
			result.add(new EsriPolyline(copyOfRange, 1, 0));
		}
		// Every piece takes over the original line's name, and the original's entry is removed.
		String name = markupNames.remove(polyline);
		for (OMGraphic omGraphic : result) {
			markupNames.put(omGraphic, name);
		}
		return result;
	}

	/**
	 * Indexes each line under its start and end keys; a line whose ends share a key appears twice
	 * in that key's list.
	 */
	private Map<LatLonKey, List<EsriPolyline>> buildEndpointIndex(List<EsriPolyline> markupRoutes) {
		HashMap<LatLonKey, List<EsriPolyline>> endpointMap = new HashMap<LatLonKey, List<EsriPolyline>>();
		for (EsriPolyline line : markupRoutes) {
			
			LatLonKey firstPoint = startKey(line);
			LatLonKey lastPoint = endKey(line);

			// add to HashMap
			addToEndpointMap(endpointMap, firstPoint, line);
			addToEndpointMap(endpointMap, lastPoint, line);
		}
		return endpointMap;
	}

	/**
	 * Appends the line to the list for the key, creating the list on first use; repeated lines are
	 * kept.
	 */
	private void addToEndpointMap(Map<LatLonKey, List<EsriPolyline>> endpointMap, LatLonKey firstPoint,
			EsriPolyline line) {
		List<EsriPolyline> values = endpointMap.get(firstPoint);
		if (values == null){
			values = new ArrayList<EsriPolyline>();
			endpointMap.put(firstPoint, values);
		}
		values.add(line);
	}

    /**
     * Opens the shapefile's DBF, shape and SHX files from the model folder as an OpenMap layer;
     * returns null if a URL cannot be formed.
     */
    private EsriLayer loadShapeLayer(GISShapeFile shapeFile, ConvertMarkupSettings settings) {
        String modelFolder = shapeFile.getModel().getModelFolder();

        File dbfFile = new File(modelFolder + File.separator + shapeFile.getDbfFileName());
        File shapeFileFile = new File(modelFolder + File.separator + shapeFile.getShapeFileName());
        File shxFile = new File(modelFolder + File.separator + ModelUtilities.getShxFileName(shapeFile));
        try {
            return new EsriLayer("layer", dbfFile.toURI().toURL(), shapeFileFile.toURI().toURL(), shxFile.toURI().toURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void collectGraphics(OMGraphicList shapes, ConvertMarkupSettings settings,
    		List<EsriPoint> markupPoints, List<EsriPolyline> markupRoutes, 
    		List<EsriPolygon> markupPolygons) {

    	// Inverse-projects the view's bottom-left and top-right screen corners to get its minimum
    	// and maximum geographic corners.
    	Projection projection = GISUtils.createProjection(gisMap);
    	Point2D pc1 = projection.inverse(0.0, gisMap.getHeight());
    	Point2D pc2 = projection.inverse(gisMap.getWidth(), 0.0);
    	
		// The rectangle uses latitude as x and longitude as y, the same order isInBounds uses for
		// points and extents.
		Rectangle2D bounds = 
			// latMin = y, lonMin = x, latMax - latMin (y2 - y), lonMax - lonMin (x2 - x)
			new Rectangle2D.Double(pc1.getY(), pc1.getX(), pc2.getY() - pc1.getY(), pc2.getX() - pc1.getX());
		
    	collectGraphicsInBounds(shapes, settings, markupPoints, markupRoutes, markupPolygons, bounds);
    }
    
	private void collectGraphicsInBounds(OMGraphicList shapes, ConvertMarkupSettings settings, List<EsriPoint> markupPoints,
			List<EsriPolyline> markupRoutes, List<EsriPolygon> markupPolygons, Rectangle2D bounds) {
		// Nested graphic lists are searched recursively with the same filters and bounds.
		for (OMGraphic entity : shapes) {
			if (entity instanceof OMGraphicList) {
				collectGraphicsInBounds((OMGraphicList)entity, settings, markupPoints, markupRoutes, markupPolygons, bounds);
			} else {
				// A graphic whose kind is switched off in settings, or one of any other class,
				// reaches the last branch and is logged as an unknown type.
				if (!settings.convertOnlyVisible || isInBounds(bounds, entity)) {
					if ((entity instanceof EsriPoint) && settings.convertPoints) {
						markupPoints.add((EsriPoint)entity);
					} else if ((entity instanceof EsriPolyline) && settings.convertRoutes) {
						markupRoutes.add((EsriPolyline)entity);
					} else if ((entity instanceof EsriPolygon) && settings.convertRegions) {
						markupPolygons.add((EsriPolygon)entity);
					} else {
						ErrorHandlingUtils.log("Unknown markup type: " + entity.getClass());
					}
				}
			}
		}
	}

	/**
	 * Compares the first and last points by exact double equality, not by LatLonKey approximation.
	 */
	private boolean isClosed(EsriPolyline posiblycycledLine) {
		double[] vertexes = posiblycycledLine.getLatLonArray();
		int vertexesSize = vertexes.length;
		if (vertexes[0] == vertexes[vertexesSize - 2] && vertexes[1] == vertexes[vertexesSize - 1]) {
			return true;
		}
		return false;
	}

    /**
     * The lambda runs when the command executes, so the point is created then and not here.
     */
    private ICommand createPointCommand(IContainer parent, final EsriPoint esriPoint) {
    	return PropertyChangeCommandFactory.createCreateCommand(parent,
    			(CommandCallback) container -> createPoint(container, esriPoint.getLat(), esriPoint.getLon(), elementName(esriPoint)));
    }
    
    private ICommand createNetworkNodeCommand(IContainer parent, final GISPoint netPoint, final double lat, final double lon) {
   		return PropertyChangeCommandFactory.createCreateCommand(parent,
   				(CommandCallback) container -> configurePoint(container, netPoint, lat, lon, DatabaseStrings.DEFAULT_POINT_NAME));
    }

    private ICommand createRegionCommand(IContainer parent, final EsriPolygon polygon) {
        // Works on a copy, since toDegrees changes the array in place; paths with units value 1
        // are converted to degrees.
        final double[] path = polygon.getLatLonArrayCopy();
        if (polygon.getUnits() == 1) {
            toDegrees(path);
        }

    	return PropertyChangeCommandFactory.createCreateCommand(parent,
    			(CommandCallback) container -> createRegion(container, path, elementName(polygon)));
	}

    private ICommand createRouteCommand(IContainer parent, final EsriPolyline polyline) {
        final double[] path = polyline.getLatLonArrayCopy();
        if (polyline.getUnits() == 1) {
            toDegrees(path);
        }

    	return PropertyChangeCommandFactory.createCreateCommand(parent,
    			(CommandCallback) container -> createRoute(container, path, elementName(polyline)));
    }

    private ICommand createNetworkRouteCommand(Map<LatLonKey, GISPoint> netmap, IContainer parent, final EsriPolyline polyline) {
        final double[] path = polyline.getLatLonArrayCopy();
        if (polyline.getUnits() == 1) {
            toDegrees(path);
        }

        // Finds the nodes made for this line's end keys, using the same approximate keys that
        // built netmap.
        final GISPoint source = netmap.get(startKey(polyline));
        final GISPoint target = netmap.get(endKey(polyline));
        return PropertyChangeCommandFactory.createCreateCommand(parent,
        		(CommandCallback) container -> createNetworkRoute(container, path, source, target, elementName(polyline)));
    }

    /**
     * A missing or empty name falls back to the default for its kind, and anything that is neither
     * a point nor a polyline counts as a region. A given name is lowercased and turned into a Java
     * identifier.
     */
    private String elementName(OMGraphic omGraphic) {
        String markupName = markupNames.get(omGraphic);
        String elementName;
		if (markupName == null || markupName.equals("")) {
			if (omGraphic instanceof EsriPoint) {
				elementName = DatabaseStrings.DEFAULT_POINT_NAME;
			} else if (omGraphic instanceof EsriPolyline) {
				elementName = DatabaseStrings.DEFAULT_ROUTE_NAME;
			} else {
				elementName = DatabaseStrings.DEFAULT_REGION_NAME;
			}
		} else {
			elementName = StringUtilities.getJavaIdentifier(markupName.toLowerCase(), true, false).getFirst();
		}
		return elementName;
    }

    GISPoint createPoint(IContainer parent, double lat, double lon, String name) {
        GISPoint newPoint = ElementFactory.create(GISPoint.class, parent);
        newPoint.setName(parent.getFreeElementName(name));
        newPoint.setLatitude(lat);
        newPoint.setLongitude(lon);
        return newPoint;
    }

    GISPoint configurePoint(IContainer parent, GISPoint existingPoint, double lat, double lon, String name) {
        // Fills in a node object created earlier in convertShapes instead of creating a new one.
        existingPoint.setName(parent.getFreeElementName(name));
        existingPoint.setLatitude(lat);
        existingPoint.setLongitude(lon);
        return existingPoint;
    }

    GISRegion createRegion(IContainer parent, double[] path, String name) {
        GISRegion newRegion = ElementFactory.create(GISRegion.class, parent);
        newRegion.setName(parent.getFreeElementName(name));
        newRegion.setPointList(EclipseGeometry.toPointList(new PrecisionPointList(path)));
        return newRegion;
    }

    GISRoute createRoute(IContainer parent, double[] path, String name) {
        GISRoute newRoute = ElementFactory.create(GISRoute.class, parent);
        newRoute.setName(parent.getFreeElementName(name));
        newRoute.setPointList(EclipseGeometry.toPointList(new PrecisionPointList(path)));
        return newRoute;
    }
    
    GISRoute createNetworkRoute(IContainer parent, double[] path, GISPoint source, GISPoint target, String name) {
        GISRoute newRoute = ElementFactory.create(GISRoute.class, parent);
        newRoute.setName(parent.getFreeElementName(name));
        newRoute.setPointList(EclipseGeometry.toPointList(new PrecisionPointList(path)));
        newRoute.setSource(source);
        newRoute.setTarget(target);
        return newRoute;
    }

    /**
     * Converts every value in place and returns the same array.
     */
    double[] toDegrees(double[] coords) {
        for (int i = 0; i < coords.length; i++) {
            coords[i] = Math.toDegrees(coords[i]);
        }
        return coords;
    }
    
    // rectangle bounds should be created with LatMin, LonMin, LatMax-LatMin, LonMax-LonMin
    // EsriGraphic return latMin, lonMin, latMax, LonMax 
    private static boolean isInBounds(Rectangle2D canvasBounds, OMGraphic entity) {
    	// A point must lie inside the view, while other Esri graphics pass if their extent box
    	// intersects it. Any other graphic counts as outside the view.
    	if (entity instanceof EsriPoint) {
    		EsriPoint point = (EsriPoint)entity;
    		return canvasBounds.contains(point.getLat(), point.getLon());
    	} else if (entity instanceof EsriGraphic) {
			//latMin, lonMin, latMax, LonMax
    		EsriGraphic graphic = (EsriGraphic)entity;
			double[] box = graphic.getExtents();
			Rectangle2D intersectingBox = 
				new Rectangle2D.Double(box[0], box[1], box[2] - box[0], box[3] - box[1]);
			return canvasBounds.intersects(intersectingBox);
		}
		return false;
	}
}
