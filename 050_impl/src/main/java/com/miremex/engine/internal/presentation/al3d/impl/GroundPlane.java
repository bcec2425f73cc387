/*
 * Draws a flat, double-sided square ground a little below z = 0 and, when built with a shader,
 * feeds that shader four uniforms: an alpha, two colours and a size. Each setter stores its value
 * in a small float array. It then writes the shader arguments directly or, if the node is live in
 * the scene graph, calls dataChanged so that updateNodeDataChanges writes them during the
 * renderer's update pass. Whether the plane shows is decided by shouldBeVisible, which reads both
 * initPending and the two stored colour alphas.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.Arrays;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.GLSLangShader;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.ShaderArguments;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleStripArray;

import com.miremex.engine.internal.PackedStringDecoder;
import com.miremex.engine.internal.shape.GroundSettings;

public final class GroundPlane implements NodeUpdateListener {
    
    /**
     * The five names are decoded once at class load. The first four are the uniform names that
     * updateUniforms writes; the fifth is the source name passed to ShaderFactory twice, once with
     * true and once with false.
     */
    private static final String secondaryColorUniform = (new PackedStringDecoder(new long[] { -7145549045513315453L, 5675236009296705734L, -6358262336059985484L })).toString();
    private static final String primaryColorUniform = (new PackedStringDecoder(new long[] { -1067979399041186882L, -8964046387337551970L, 246533024965486339L })).toString();
    private static final String alphaUniform = (new PackedStringDecoder(new long[] { -4506273752936119041L, -2995534530662469788L })).toString();
    private static final String sizeUniform = (new PackedStringDecoder(new long[] { 2730251564905438041L, 8334449019718105147L, 8086576457875359656L })).toString();
    private static final String shaderSourceName = (new PackedStringDecoder(new long[] { 8053683577727732388L, -912622864711894904L, -2740647682567937540L })).toString();
    /**
     * Each uniform value sits in its own array because setUniform takes an array: one element for
     * scalars, four for RGBA colours.
     */
    private final float[] alphaValue = new float[] { 100F };
    private final float[] primaryColor = new float[] { 0.0F, 0.0F, 0.0F, 0.0F };
    private final float[] secondaryColor = new float[] { 0.0F, 0.0F, 0.0F, 0.0F };
    private final float[] sizeValue = new float[] { 200F };
    /**
     * True from construction until applyVisibility runs; shouldBeVisible returns false whenever
     * this is false, so it gates every attempt to show the plane.
     */
    private boolean initPending;
    private ShaderArguments shaderArgs;
    private final Shape3D shape = new Shape3D();
    private final TriangleStripArray stripArray = new TriangleStripArray();
    
    private static final float GROUND_HALF_SIZE = 5000F;
    private static final float GROUND_HEIGHT = -0.05F;
    /**
     * Two strips of four vertices cover the same 10000 by 10000 square at z = -0.05. The second
     * strip uses the opposite winding and has -z normals, so the plane has a face seen from either
     * side.
     */
    private static final float groundVertices[] = {
        -GROUND_HALF_SIZE, GROUND_HALF_SIZE, GROUND_HEIGHT, 
        -GROUND_HALF_SIZE, -GROUND_HALF_SIZE, GROUND_HEIGHT, 
        GROUND_HALF_SIZE, GROUND_HALF_SIZE, GROUND_HEIGHT, 
        GROUND_HALF_SIZE, -GROUND_HALF_SIZE, GROUND_HEIGHT, 
        -GROUND_HALF_SIZE, GROUND_HALF_SIZE, GROUND_HEIGHT, 
        GROUND_HALF_SIZE, GROUND_HALF_SIZE, GROUND_HEIGHT, 
        -GROUND_HALF_SIZE, -GROUND_HALF_SIZE, GROUND_HEIGHT, 
        GROUND_HALF_SIZE, -GROUND_HALF_SIZE, GROUND_HEIGHT
    };
    private static final float groundNormals[] = {
        0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 
        0.0F, 0.0F, -1F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, -1F
    };
    private static final int stripCounts[] = {
        4, 4
    };
    private final Appearance appearance;
    
    /**
     * Geometry comes first. With useShader, the shader and its uniforms are attached and
     * initPending stays true; otherwise applyVisibility clears initPending at once. In both cases
     * the appearance starts hidden, and applyStyle decides visibility later.
     */
    GroundPlane(boolean useShader) {
        initPending = true;
        stripArray.setVertices(3, groundVertices, groundVertices.length / 3);
        stripArray.setStripCount(stripCounts, stripCounts.length);
        stripArray.setNormals(groundNormals);
        shape.setGeometry(stripArray);
        appearance = new Appearance();
        if(useShader)
            initShader();
        else
            applyVisibility();
        appearance.setVisible(false);
        shape.setAppearance(appearance);
    }

    private void initShader(){
        GLSLangShader shader = new GLSLangShader();
        shader.setShaderProgram(ShaderFactory.createProgram(ShaderFactory.createShader(shaderSourceName, true), ShaderFactory.createShader(shaderSourceName, false), null));
        shaderArgs = new ShaderArguments();
        // Uniforms are filled before the arguments are attached, so the program starts with alpha
        // 100, size 200 and zero colours.
        updateUniforms();
        shader.setShaderArguments(shaderArgs);
        // A live appearance may only be changed inside the scene graph's update callback, so the
        // shader is attached from an anonymous listener in that case and directly otherwise.
        if (appearance.isLive())
            appearance.dataChanged(new NodeUpdateListener(){
                public final void updateNodeBoundsChanges(Object obj){
                }

                public final void updateNodeDataChanges(Object obj){
                    appearance.setShader(shader);
                }

            });
        else
            appearance.setShader(shader);
    }

    // Turns the ground plane off for good; after this it is never shown again.
    final void applyVisibility(){
        // Runs at most once; any later call returns here.
        if (!initPending)
            return;
        initPending = false;
        // When live, the change reaches updateNodeDataChanges, which calls
        // setVisible(shouldBeVisible()). Either way the result is false, because initPending has
        // just been cleared.
        if(appearance.isLive())
            appearance.dataChanged(this);
        else
            appearance.setVisible(shouldBeVisible());
    }

    public final void setSize(int size){
        // Sizes below 200 are raised to 200. For example, setSize(50) stores 200, which equals the
        // initial value, so nothing is pushed; setSize(300) stores 300.
        float value = Math.max(200F, size);
        if(value == sizeValue[0])
            return;
        sizeValue[0] = value;
        // Uniforms are pushed only while the plane should show. Otherwise the new size waits in
        // sizeValue until applyStyle next pushes all four uniforms.
        if(shouldBeVisible())
            if(shaderArgs.isLive())
                shaderArgs.dataChanged(this);
            else
                updateUniforms();
    }

    /**
     * Writes all four uniforms every time. The second argument is the component count (1 for
     * scalars, 4 for colours) and the last is the number of elements.
     */
    private void updateUniforms(){
        shaderArgs.setUniform(alphaUniform, 1, alphaValue, 1);
        shaderArgs.setUniform(primaryColorUniform, 4, primaryColor, 1);
        shaderArgs.setUniform(secondaryColorUniform, 4, secondaryColor, 1);
        shaderArgs.setUniform(sizeUniform, 1, sizeValue, 1);
    }

    final Node getShape(){
        return shape;
    }

    final void applyStyle(GroundSettings style){
        // Visibility is compared before and after the update, so the appearance is only touched
        // when it flips.
        boolean wasVisible = shouldBeVisible();
        // With no primary colour, both colours are cleared, which makes shouldBeVisible false
        // whatever the secondary was.
        if(style.primaryColor != null){
            style.primaryColor.getRGBComponents(primaryColor);
            if(style.secondaryColor != null)
                style.secondaryColor.getRGBComponents(secondaryColor);
            else
                Arrays.fill(secondaryColor, 0.0F);
            // The primary is stored as primary minus secondary, per component. For example,
            // primary (1, 0.5, 0, 1) and secondary (0.2, 0.2, 0.2, 1) give primaryColor (0.8, 0.3,
            // -0.2, 0) and secondaryColor unchanged.
            for (int i = 0; i < 4; i++)
                primaryColor[i] -= secondaryColor[i];

        } else{
            Arrays.fill(primaryColor, 0.0F);
            Arrays.fill(secondaryColor, 0.0F);
        }
        // Copied as given, with no range check.
        alphaValue[0] = style.alpha;
        boolean isVisible = shouldBeVisible();
        if(isVisible != wasVisible)
            if(appearance.isLive())
                appearance.dataChanged(this);
            else
                appearance.setVisible(isVisible);
        // All four uniforms are pushed whenever the plane should show, even if only the colours
        // changed.
        if(isVisible)
            if(shaderArgs.isLive())
                shaderArgs.dataChanged(this);
            else
                updateUniforms();
    }

    private boolean shouldBeVisible(){
        // Because primaryColor holds a difference, equal alphas make primaryColor[3] zero, and the
        // plane then shows only through secondaryColor[3]. A primary with alpha 1 and no secondary
        // shows through primaryColor[3].
        if(initPending && (primaryColor[3] != 0.0F || secondaryColor[3] != 0.0F))
            return true;
        return false;
    }

    public final void updateNodeBoundsChanges(Object obj) {}

    /**
     * One callback serves dataChanged on both shaderArgs and appearance; the source object tells
     * which one to refresh.
     */
    public final void updateNodeDataChanges(Object obj) {
        if(obj == shaderArgs){
            updateUniforms();
            return;
        }
        if(obj == appearance)
            appearance.setVisible(shouldBeVisible());
    }

}
