/*
 * Holds the visibility, line colour, width, style, arrow style and arrow location for drawing
 * links to agents, each exposed by a plain getter and setter. A settings object built with
 * explicit values or defaults is its own parent. One built from a parent must be given settings
 * accepted by EngineUtils.isLinkedToAgent, and it starts from a snapshot of that parent's values.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * The class that implements the LinkToAgentAnimationSettings.
 * 
 *
 */
public class LinkToAgentAnimationSettingsImpl implements LinkToAgentAnimationSettings
{
  private static final long serialVersionUID = 4896827994625708671L;

  /**
   * Refers to this object itself, or to the settings it was created from;
   * getLinkToAgentCommonAnimationSettings returns it.
   */
  private LinkToAgentAnimationSettings parent;

  private boolean visible;
  private Color lineColor;
  private double lineWidth;
  private LineStyle lineStyle;
  private LineArrowStyle arrowStyle;
  private double arrowLocation;

  /**
   * Creates and stores info about default animation properties for links to agents.
   */
  public LinkToAgentAnimationSettingsImpl()
  {
	// Defaults are a visible solid black line of width 1.0 with no arrow and an arrow location of
	// 0.9.
	this( true, Color.black, 1.0, LineStyle.LINE_STYLE_SOLID, LineArrowStyle.ARROW_NONE, 0.9 );
  }

  public LinkToAgentAnimationSettingsImpl( boolean visible, Color color, double lineWidth, LineStyle lineStyle, LineArrowStyle arrow, double arrowDirection )
  {
    // Marks this object as its own parent settings.
    this.parent = this;

	this.visible = visible;
	lineColor = color;

	this.lineWidth = lineWidth;
    this.lineStyle = lineStyle;

    arrowStyle = arrow;
	arrowLocation = arrowDirection;
  }

  LinkToAgentAnimationSettingsImpl( LinkToAgentAnimationSettings parent )
  {
    // Construction fails when EngineUtils.isLinkedToAgent rejects the given parent.
    if( !EngineUtils.isLinkedToAgent( parent ) )
    {
      throw new IllegalArgumentException( "Internal error: animation settings aren't global" );
    }
    this.parent = parent;
    // Values are copied once, so later changes to the parent are not seen here, and changes here
    // do not reach the parent.
    copyFrom_xjal( parent );
  }

  @Override
  @MireMexInternalAPI
  public LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings()
  {
    return parent;
  }

  @Override
  public boolean isVisible()
  {
	return visible;
  }

  @Override
  public void setVisible( boolean visible )
  {
	this.visible = visible;
  }

  @Override
  public Color getLineColor()
  {
	return lineColor;
  }

  @Override
  public void setLineColor( Color color )
  {
	this.lineColor = color;
  }

  @Override
  public double getLineWidth()
  {
	return lineWidth;
  }

  @Override
  public void setLineWidth( double width )
  {
	lineWidth = width;
  }

  @Override
  public LineStyle getLineStyle()
  {
	return lineStyle;
  }

  @Override
  public void setLineStyle( LineStyle style )
  {
	lineStyle = style;
  }

  @Override
  public LineArrowStyle getArrowStyle()
  {
	return arrowStyle;
  }

  @Override
  public void setArrowStyle( LineArrowStyle arrow )
  {
	arrowStyle = arrow;
  }

  @Override
  public double getArrowLocation()
  {
	return arrowLocation;
  }

  @Override
  public void setArrowLocation( double direction )
  {
	arrowLocation = direction;
  }

  @Override
  @MireMexInternalAPI
  public void copyFrom_xjal( LinkToAgentAnimationSettings anotherSettings )
  {
    // Copies each property field by field through the getters, and the Color reference is shared.
    visible = anotherSettings.isVisible();
    lineColor = anotherSettings.getLineColor();
    lineWidth = anotherSettings.getLineWidth();
    lineStyle = anotherSettings.getLineStyle();
    arrowStyle = anotherSettings.getArrowStyle();
    arrowLocation = anotherSettings.getArrowLocation();
  }
}
