package com.miremex.engine.internal;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoArray;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the reader with capability to rewind lines
 * Instance of this object must be closed
 *
 */
public class RewindableLineReader implements TextSource
{
	private LineNumberReader reader;
	 
	/**
	 * lines holds every line read since remember(); position is the index of the next one to
	 * replay and equals lines.size() when nothing is pending.
	 */
	private List<String> lines;
	private int position;
	private boolean remembering;
	
	public RewindableLineReader(Reader reader)
	{
		lines = new ArrayList<String>();
		position = 0;
		remembering = false;
		this.reader = new LineNumberReader(reader);
	}

	@Override
	public final String read() throws IOException
	{
		// While remembering, every line read is kept so that after forget() the same lines can be
		// returned again.
		if (remembering)
		{
			if (position < lines.size())
				return lines.get(position++);
			// A null at end of stream is stored too, so replay reproduces the end of input.
			String line = reader.readLine();
			lines.add(line);
			position = lines.size();
			return line;
		}
		else
		{
			// After forget(), buffered lines are replayed before reading on; each slot is nulled
			// once returned but the list size is kept, which count() relies on.
			if (position < lines.size())
				return lines.set(position++, null);
			else
			{
				return reader.readLine();
			}
		}
	}

	public final void remember()
	{
		if (remembering)
			throw new IllegalStateException("Already has remembered line");
		remembering = true;
		// Replayed lines are dropped; lines not yet replayed move to the front so they are still
		// returned first.
		if (position >= lines.size())
			lines.clear();
		else if (position > 0)
			lines = new ArrayList<String>(lines.subList(position, lines.size()));
		position = 0;
	}
	
	public final void forget(boolean readAll)
	{
		if (!remembering)
			throw new IllegalStateException("Has no remembered line");
		remembering = false;
		// Rewinds to the first line read since remember(), or marks those lines consumed.
		position = readAll ? 0 : lines.size();
	}
	
	public final void close() throws IOException
	{
		remembering = false;
		lines.clear();
		position = 0;
		reader.close();
	}

	/**
	 * Returns the current line number of the input stream.
	 */
	@Override
	public final int count() 
	{	
		// Lines already read from the reader but not yet returned are subtracted: reader at line
		// 10, 4 buffered, position 1 gives 7.
		return reader.getLineNumber() - (lines.size() - position);
	}

	public RewindableLineReader()
	{
		this(Reader.nullReader());
	}

    /**
	 * @param points sequence of coordinates in degrees,
	 *               order: latitude, longitude.
	 * @return area of surface enclosed by a polygon formed by
	 *         points, in units of square meters.
	 */
	public static double sphericalPolygonArea(double[] points)
	{
		GeoArray polygon = GeoArray.Double.createFromLatLonDegrees(points);

		int sides = 0;
		double degrees_turned = 0;

		Geo k = polygon.get(0, new Geo());
		Geo j = polygon.get(1, new Geo());
		Geo jminus = new Geo(k);
		Geo jplus = new Geo(j);

		// a closing vertex equal to the first one is skipped
		Geo iplus = polygon.get(polygon.getSize()-1, new Geo());
		// A repeated closing vertex is left out of the loop.
		boolean closed = jminus.equals(iplus);

		for(int i = 2; i < polygon.getSize()-(closed?1:0); i++)
		{
			++sides;
			polygon.get(i, iplus);
			degrees_turned += exteriorAngle(jminus, jplus, iplus);
			jminus.initialize(jplus);
			jplus.initialize(iplus);
		}


		// angle at the last vertex, turning back to the first one
		++sides;
		iplus.initialize(k);
		degrees_turned += exteriorAngle(jminus, jplus, iplus);
		jminus.initialize(jplus);
		jplus.initialize(iplus);

		// angle at the first vertex
		++sides;
		iplus.initialize(j);
		degrees_turned += exteriorAngle(jminus, jplus, iplus);
		jminus.initialize(jplus);
		jplus.initialize(iplus);


		/*
		 * spherical excess: sum of the angles minus (n - 2) * pi
		 */
		double excessSquareRadians = degrees_turned - (sides - 2) * Math.PI;

		/*
		 * Earth radius in meters.
		 */
		double surfaceRadius = 6378137;

		return excessSquareRadians * surfaceRadius * surfaceRadius;
	}

	/**
	 * angle at vertex b of the path a-b-c.
	 */
	static double exteriorAngle(final Geo a, final Geo b, final Geo c)
	{
		return Math.PI - signedAngle(a.cross(b), b.cross(c), b);
	}

	/**
	 * signed angle between vectors in radians, in range (-Pi:+Pi].
	 */
	static double signedAngle(final Geo a, final Geo b, Geo refvector)
	{
		return Math.atan2(b.cross(a).dot(refvector), b.dot(a));
	}
}
