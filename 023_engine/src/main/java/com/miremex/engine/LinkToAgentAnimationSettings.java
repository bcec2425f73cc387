package com.miremex.engine;

import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * How links to agents are drawn.
 */
public interface LinkToAgentAnimationSettings {

	/** The settings shared by all links of the kind. */
	LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings();

	boolean isVisible();

	void setVisible(boolean visible);

	Color getLineColor();

	void setLineColor(Color lineColor);

	double getLineWidth();

	void setLineWidth(double lineWidth);

	LineStyle getLineStyle();

	void setLineStyle(LineStyle lineStyle);

	LineArrowStyle getArrowStyle();

	void setArrowStyle(LineArrowStyle arrowStyle);

	/** Position of the arrow along the link. */
	double getArrowLocation();

	void setArrowLocation(double arrowLocation);

	@MireMexInternalAPI
	void copyFrom_xjal(LinkToAgentAnimationSettings source);
}
