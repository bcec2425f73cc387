package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Class PieChart is a specialized component for displaying a set of data in a pie chart.</p>
 * See {@link Chart} for common chart properties.
 */
public class PieChart extends Chart1DSum {

	private static final long serialVersionUID = 2375309794965686239L;

	private transient Arc2D.Double arcShape = new Arc2D.Double();

	/**
	 * Constructor
	 *
	 * @deprecated
	 * Use {@link #PieChart(Presentable, boolean, double, double, double, double, Color, Color, double, double,
	 *  double, double, Color, Color, Color, double, Direction, List, List, List)} instead.
	 *
	 * @param owner                containing presentable object
	 * @param dynamicPresentation  flag if the object presentation can change dynamically
	 * @param x location of top left corner (x coordinate)
	 * @param y location of top left corner (y coordinate)
	 * @param width chart width
	 * @param height chart height
	 * @param backColor color of the chart background
	 * @param borderColor color of the chart border
	 * @param rx border horizontal offset
	 * @param ry border vertical offset
	 * @param ro legend offset
	 * @param ra chart area offset
	 * @param depth3DColor line color (3D effect)
	 * @param fontColor color of chart title text
	 * @param statsColor color of statistics text
	 * @param statsPosition statistics text position
	 * @param legendPosition legend position
	 * @param dataItems list of DataItem
	 * @param legendLabels list of labels for items of the legend
	 * @param dataColors list of dataItem color
	 */
	@Deprecated

	public PieChart(Presentable owner, boolean dynamicPresentation, int x, int y, int width, int height, Color backColor, Color borderColor, int rx, int ry, int ro,
			int ra, Color depth3DColor, Color fontColor, Color statsColor, int statsPosition, Direction legendPosition, List<DataItem> dataItems, List<String> legendLabels,
			List<Color> dataColors) {
		this(owner, dynamicPresentation, (double) x, (double) y, (double) width, (double) height, backColor, borderColor, rx, ry, ro, ra, depth3DColor, fontColor,
				statsColor, (double) statsPosition, legendPosition, dataItems, legendLabels, dataColors);
	}

	public PieChart(Presentable owner, boolean dynamicPresentation, double x, double y, double w, double h, Color backColor, Color borderColor, double rx, double ry, double ro, double ra,
			Color depth3DColor, Color fontColor, Color statsColor, double statsPosition, Direction legendPosition, List<DataItem> dataItems, List<String> legendLabels, List<Color> dataColors)
	{
		super(owner, dynamicPresentation, x, y, w, h, backColor, borderColor, rx, ry, ro, ra, depth3DColor, fontColor, statsColor, statsPosition, legendPosition, dataItems, legendLabels, dataColors);
	}

	/**
	 * This is a constructor system prototype. Used internally in MireMex.
	 * <p><p>This constructor should not be used in user models or experiments.
	 */
	@MireMexInternalAPI
	public PieChart(Presentable owner, int apiUsage, int apiVersion) {
		super(owner, apiUsage, apiVersion);
	}

	/**
	 * Rebuild shares for the chart elements and redraw chart
	 */
	@Override
	public void refresh() {
		updateShares();
		super.refresh();
	}

	@Override
	protected void paintBackground(Graphics2D g, int w, int h) {
		if (dataItems.size() > 0 && total > 0) {
			double startAngle = 0;
			double angle;
			for (int i = 0; i < dataItems.size(); i++) {
				angle = 2 * Math.PI * shares.get(i);
				arcShape.setArc(0, 0, w, h, 90 - Math.toDegrees(startAngle), -Math.toDegrees(angle), Arc2D.PIE);
				if (!isSelected(i) && hasSelection()) {
					g.setColor(gainsboroColor);
					g.fill(arcShape);
					g.setColor(whiteSmokeColor);
					g.setStroke(LineArrowGeometry.outlineStroke());
					g.draw(arcShape);
				} else {
					g.setColor(dataColors.get(i));
					g.fill(arcShape);
				}
				startAngle += angle;
			}
		} else if (properties.picBackgroundColor != null) {
			g.setColor(properties.picBackgroundColor);
			g.fillOval(0, 0, w - 1, h - 1);
		}
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		// re-init tmp variables
		arcShape = new Arc2D.Double();
	}
}
