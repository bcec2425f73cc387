/*
 * Builds a lit, double-sided rectangle whose corner positions are written into one shared vertex
 * array and whose single texture comes from a TextureCache. Changes are handed to scheduleUpdate.
 * The overridden callbacks then reapply the vertices, set the texture sources or toggle visibility
 * before passing on to NodeHolder. The quad is shown only while a texture source is loaded.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.Material;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.Texture2D;
import org.j3d.aviatrix3d.TextureSource;
import org.j3d.aviatrix3d.TextureUnit;
import org.j3d.aviatrix3d.TriangleStripArray;

import com.miremex.engine.internal.shape.Size;
import com.miremex.engine.internal.shape.TextureSpec;

/**
 * Represents a textured rectangle with its origin at one corner,
 * spanning the given width along +x and the given height along -y
 *
 */
final class TexturedQuad extends NodeHolder {

    private final Shape3D shape;
    private final TriangleStripArray stripArray;
    /**
     * Coordinates follow the vertex order set in updateSize, so the texture's t = 1 edge lies
     * along y = 0 on both faces.
     */
    private static final float textureCoords[][] = {
        {
            0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 
            0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F
        }
    };
    /**
     * Eight vertices of three floats each. All start at zero; updateSize only writes x and y
     * slots, so z stays 0.
     */
    private final float vertexData[];
    private static final int VERTEX_STRIDE = 8;
    private static final float normals[] = {
        0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 
        0.0F, 0.0F, -1F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, -1F
    };
    private static final int stripCounts[] = {
        4, 4
    };
    private final Appearance appearance;
    private final Texture2D texture;
    private final TextureSource textureSources[] = new TextureSource[1];

    TexturedQuad(){
        shape = new Shape3D();
        appearance = new Appearance();
        Material material = new Material();
        material.setAmbientColor(new float[] {
            1.0F, 1.0F, 1.0F
        });
        material.setDiffuseColor(new float[] {
            1.0F, 1.0F, 1.0F
        });
        material.setSpecularColor(new float[] {
            1.0F, 1.0F, 1.0F
        });
        material.setLightingEnabled(true);
        appearance.setMaterial(material);
        // Starts hidden, because no texture source has been loaded yet.
        appearance.setVisible(hasTexture());
        TextureUnit texUnit = new TextureUnit();
        texture = new Texture2D();
        texUnit.setTexture(texture);
        appearance.setTextureUnits(new TextureUnit[] {
            texUnit
        }, 1);
        shape.setAppearance(appearance);
        stripArray = new TriangleStripArray();
        vertexData = new float[24];
        // 8 is the vertex count, that is 24 floats divided by 3.
        stripArray.setVertices(3, vertexData, 8);
        stripArray.setStripCount(stripCounts, stripCounts.length);
        stripArray.setNormals(normals);
        stripArray.setTextureCoordinates(textureCoordType, textureCoords);
        shape.setGeometry(stripArray);
        rootGroup.addChild(shape);
    }

    final void updateSize(Size size){
        // Slot 3v is the x of vertex v and slot 3v+1 its y; unwritten slots stay 0. For width 4
        // and height 2, the front strip becomes (0,0), (0,-2), (4,0), (4,-2) and the back strip
        // (0,-2), (0,0), (4,-2), (4,0).
        vertexData[4] = vertexData[13] = -size.height;
        vertexData[6] = vertexData[21] = size.width;
        vertexData[9] = vertexData[18] = size.width;
        vertexData[10] = vertexData[19] = -size.height;
        scheduleUpdate(stripArray);
    }

    final void setTextureSource(TextureSpec textureSrc, TextureCache textureCache){
        boolean hadTexture = hasTexture();
        // A null result from loadComponent counts as having no texture, which leaves the quad
        // hidden.
        textureSources[0] = textureCache.loadComponent((Object) textureSrc.source);
        scheduleUpdate(texture);
        // The texture is always rescheduled, but the appearance only when the presence of a
        // texture flips.
        if(hasTexture() != hadTexture){
            scheduleUpdate(appearance);
        }
    }

    private boolean hasTexture(){
        if(textureSources[0] != null)
            return true;
        return false;
    }

    @Override
    public final void updateNodeDataChanges(Object obj){
        if(obj == texture)
            texture.setSources(0, hasTexture() ? TextureSet.toGlFormat(textureSources[0]) : 6407, textureSources, hasTexture() ? 1 : 0);
        else
        if(obj == appearance)
            appearance.setVisible(hasTexture());
        super.updateNodeDataChanges(obj);
    }

    @Override
    public final void updateNodeBoundsChanges(Object obj){
        if(obj == stripArray)
            stripArray.setVertices(3, vertexData, 8);
        super.updateNodeBoundsChanges(obj);
    }

}
