/*
 * Draws a large two-sided ground quad that shows a blurred shadow coloured through GLSL uniforms.
 * applyStyle and setMinSize change the uniform arrays and the visibility, and isShadowVisible
 * decides visibility from the initialized flag and the two colour alphas. Changes to a live
 * appearance or shader-argument object are deferred through dataChanged with this object as
 * listener; updateNodeDataChanges later tells them apart by source and applies them. Objects that
 * are not yet live are changed directly.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.LongArrayString;
import com.miremex.engine.internal.y.ShapeStyle;

import java.util.Arrays;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.GLSLangShader;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.ShaderArguments;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleStripArray;

public class ShadowPlane implements NodeUpdateListener
{
	ShadowPlane(boolean useShaders)
	{
		// The geometry is fixed: eight vertices in two strips of four. The first strip faces +z
		// and the second repeats the corners with -z normals, so the plane is lit from both sides.
		stripGeometry.setVertices(TriangleStripArray.COORDINATE_3, planeVertices, planeVerticesXCount);
		stripGeometry.setStripCount(stripCounts, stripCounts.length);
		stripGeometry.setNormals(planeNormals);
		
		shape.setGeometry(stripGeometry);
		appearance = new Appearance();
		// Without shaders, updateVisibility runs once here and clears initialized, so
		// isShadowVisible returns false from then on.
		if (useShaders)
		{
			createShader();
		}
		else
		{
			updateVisibility();
		}
		// The shadow starts hidden whichever path ran; applyStyle turns it on when a colour with
		// nonzero alpha arrives.
		appearance.setVisible(false);// by default, shadow is not visible
		shape.setAppearance(appearance);
	}
	
	private void createShader()
    {
    	GLSLangShader shader = new GLSLangShader();
		// The program is linked from one source string, loaded twice, once with each flag value.
		shader.setShaderProgram(ShaderFactory.linkProgram(
			ShaderFactory.loadShaderSource(shaderSource, true),
			ShaderFactory.loadShaderSource(shaderSource, false), null));
		shaderArguments = new ShaderArguments();
		// Uniforms are pushed before the arguments are attached, so the shader starts with the
		// current colours, blur and size.
		pushUniforms();
		shader.setShaderArguments(shaderArguments);
		// A live appearance is changed through a data-change callback, so the shader is set there;
		// otherwise it is set at once.
		if (appearance.isLive())
		{
			appearance.dataChanged(new NodeUpdateListener()
			{
				@Override public void updateNodeDataChanges(Object src)
				{
					appearance.setShader(shader);
				}
				@Override public void updateNodeBoundsChanges(Object src)
				{
				}
			});
		}
		else
		{
			appearance.setShader(shader);
		}
    }
	
	/**
	 * On the first call disables the shadow and updates the appearance visibility;
	 * later calls do nothing
	 */
	void updateVisibility()
	{
		if (!initialized)
			return;
		initialized = false;
		if (appearance.isLive())
			appearance.dataChanged(this);
		else
			appearance.setVisible(isShadowVisible());
	}
		
	public void setMinSize(int newMinSize)
	{
		// The value is clamped to at least 200; e.g. setMinSize(150) stores 200. Repeating the
		// stored value returns early without pushing.
		float newVal = Math.max(200f, newMinSize);
		if (newVal == minSize[0])
			return;
		minSize[0] = newVal;
		// While the shadow is hidden only the stored array changes; it is pushed with the other
		// uniforms when applyStyle next makes the shadow visible.
		if (!isShadowVisible())
			return;
		if (shaderArguments.isLive())
			shaderArguments.dataChanged(this);
		else
			pushUniforms();
	}
	
	private void pushUniforms()
    {
	    shaderArguments.setUniform(blurUniformName, 1, blurRadiusUniform, 1);
	    shaderArguments.setUniform(primaryColorUniformName, 4, primaryColor, 1);
	    shaderArguments.setUniform(secondaryColorUniformName, 4, secondaryColor, 1);
	    shaderArguments.setUniform(minSizeUniformName, 1, minSize, 1);
    }



	/**
	 * @return the shape node that should be added to scene graph
	 */
	Node getNode()
	{
		return shape;
	}
	public void updateNodeBoundsChanges(Object src)
	{
	}
	public void updateNodeDataChanges(Object src)
	{
		// src tells whose deferred change this is: the shader arguments receive all four uniforms,
		// and the appearance receives its visibility.
		if (src == shaderArguments)
			pushUniforms();
		else if (src == appearance)
			appearance.setVisible(isShadowVisible());
	}
	/**
	 * Updates the shadow colors and blur radius from the given style
	 */
	void applyStyle(ShapeStyle style)
	{
		boolean wasVisible = isShadowVisible();
		if (style.color != null)
		{
			// primaryColor ends up as the primary colour minus the secondary one, component by
			// component; with no secondary colour it is the primary colour itself.
			style.color.getRGBComponents(primaryColor);
			if (style.secondaryColor != null)
				style.secondaryColor.getRGBComponents(secondaryColor);
			else
				Arrays.fill(secondaryColor, 0f);
			for (int i=0; i<4; i++)
				primaryColor[i] -= secondaryColor[i];
		}
		else
		{
			Arrays.fill(primaryColor, 0f);
			Arrays.fill(secondaryColor, 0f);
		}
		blurRadiusUniform[0] = style.blur;
		boolean isVisible = isShadowVisible();
		// Visibility is changed only when it flips, but the uniforms are pushed on every call
		// while the shadow is visible.
		if (isVisible != wasVisible)
		{
			if (appearance.isLive())
				appearance.dataChanged(this);
			else
				appearance.setVisible(isVisible);
		}
		if (isVisible)
		{
			if (shaderArguments.isLive())
				shaderArguments.dataChanged(this);
			else
				pushUniforms();
		}
	}
	/**
	 * Decides whether to make this shadow plane visible
	 */
	private boolean isShadowVisible()
	{
		if (!initialized)
			return false;
		// This checks the stored primary alpha, which already has the secondary alpha subtracted;
		// e.g. alphas of 0.5 and 0.5 leave primary 0 and secondary 0.5, which still counts as
		// visible.
		if (primaryColor[3] == 0 && secondaryColor[3] == 0)
			return false; // both alpha values are zero
		return true;
	}
	
	private final float[] blurRadiusUniform = { 100f }; // uniform value for blur radius
	private final float[] primaryColor    = { 0,0,0,0 }; // first style color with the secondary color subtracted
	private final float[] secondaryColor  = { 0,0,0,0 }; // second style color
	private final float[] minSize         = { 200 }; // minimal shadow size
	private boolean initialized = true;     // cleared by updateVisibility(), which keeps the shadow hidden afterwards
	
	private ShaderArguments shaderArguments; // handle to shader args - to push new color values into them
	private final Shape3D shape = new Shape3D();
	private final TriangleStripArray stripGeometry = new TriangleStripArray();
	// ground plane where shadows are cast
	
	private final static float extent = 5000f;
	/**
	 * Just below z = 0; with extent 5000 the quad is 10000 units across.
	 */
	private final static float groundZ = -0.05f;
	private final static float[] planeVertices = new float[]
	{
		-extent,  extent, groundZ,
		-extent, -extent, groundZ,
		 extent,  extent, groundZ,
		 extent, -extent, groundZ,
		-extent,  extent, groundZ,
		 extent,  extent, groundZ,
		-extent, -extent, groundZ,
		 extent, -extent, groundZ,
	};
	private final static float[] planeNormals = new float[]
	{
		0,0,1,
		0,0,1,
		0,0,1,
		0,0,1,
		0,0,-1,
		0,0,-1,
		0,0,-1,
		0,0,-1
	};
	private final static int[] stripCounts = new int[] { 4, 4 }; // strips for front and back side quads
	private final static int planeVerticesXCount = 8; // number of vertices in planeVertices

	private final Appearance appearance;
	
	/**
	 * Uniform names and the shader source are built from LongArrayString values when the class
	 * loads.
	 */
	private final static String secondaryColorUniformName = new LongArrayString(new long[] {
            -7145549045513315453L, 5675236009296705734L, -6358262336059985484L
    }).toString();
	private final static String primaryColorUniformName = new LongArrayString(new long[] {
            -1067979399041186882L, -8964046387337551970L, 246533024965486339L
    }).toString();
	private final static String blurUniformName = new LongArrayString(new long[] {
            -4506273752936119041L, -2995534530662469788L
    }).toString();
	private final static String minSizeUniformName = new LongArrayString(new long[] {
            2730251564905438041L, 8334449019718105147L, 8086576457875359656L
    }).toString();
	private final static String shaderSource = new LongArrayString(new long[] {
            8053683577727732388L, -912622864711894904L, -2740647682567937540L
    }).toString();
}
