/*
 * Turns a paint into the colours, texture units and shader of one Aviatrix3D Appearance and its
 * Material; a Color is used directly, a Texture is used for its colours and maps, and any other
 * paint renders as black. applyPaint and the other mutators only update fields on this holder and
 * then call notifyChanged. notifyChanged either asks a live scene-graph object to call back
 * through dataChanged or, when the object is not live, applies the change at once.
 * updateNodeDataChanges is the one place that copies the fields into the Material and Appearance,
 * so every field must be set before notifyChanged runs. The texturesChanged flag links the two
 * sides: the mutators raise it and the Appearance callback consumes it.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.PaintSpec;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.Material;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SceneGraphObject;
import org.j3d.aviatrix3d.Shader;
import org.j3d.aviatrix3d.TextureUnit;

/**
 * The fields hold the values written into the scene graph on the next callback. The Appearance is
 * created once and kept, while the Material object is replaced whenever a new material reference
 * is needed.
 */
final class AppearanceHolder implements NodeUpdateListener {

  private final Appearance appearance;
  private Material material;
  private float ambientColor[];
  private float diffuseColor[];
  private float specularColor[];
  private float transparency;
  private TextureUnit textureUnits[];
  private Shader shader;
  private boolean visible = true;
  /**
   * Raised whenever textureUnits or shader differ from what the Appearance was last given, and
   * cleared only in updateNodeDataChanges, so texture units and shader are not reassigned on every
   * colour change.
   */
  private boolean texturesChanged;

  AppearanceHolder() {
    appearance = new Appearance();
    // Stores this holder as the Appearance's user data so it can be reached from the Appearance.
    appearance.setUserData(this);
  }

  final Appearance getAppearance() {
    return appearance;
  }

  final void applyState(PaintSpec state, TextureCache textureCache, AppearanceBase appearanceBase) {
    applyPaint(state.paint, state.isTexture(), textureCache, appearanceBase);
  }

  final void applyPaint(Paint paint, boolean is3dPaint, TextureCache textureCache,
      AppearanceBase appearanceBase) {
    boolean materialModified = false;
    // A new Material is made on the first call, and when a textured appearance gets a paint that
    // is not a Texture; in that case the texture units are also dropped and flagged.
    // materialModified forces an Appearance update so it takes the new Material.
    if (material == null || (textureUnits != null && !is3dPaint)) {
      material = new Material();
      if (!is3dPaint) {
        textureUnits = null;
        texturesChanged = true;
      }
      materialModified = true;
    }
    if (paint instanceof Color) {
      Color c = (Color) paint;
      // getRGBColorComponents refills the array passed to it when that array is non-null, so these
      // arrays are reused after the first call. Ambient is the colour times 0.7 and specular the
      // colour divided by 0.7, capped at 1; for example Color.RED gives ambient {0.7, 0, 0},
      // diffuse {1, 0, 0} and specular {1, 0, 0}.
      ambientColor = scaleColor(c.getRGBColorComponents(ambientColor));
      diffuseColor = c.getRGBColorComponents(diffuseColor);
      specularColor = clampColor(c.getRGBColorComponents(specularColor));
      // Holds the alpha fraction, so an opaque colour gives 1.0, which is the value that enables a
      // shader below.
      transparency = c.getAlpha() / 255.0f;
      texturesChanged |= textureUnits != null;
      textureUnits = null;

    } else if (is3dPaint) {
      Texture t = (Texture) paint;
      ambientColor = defaultIfNull(t.getAmbientColor()).getRGBColorComponents(ambientColor);
      diffuseColor = defaultIfNull(t.getDiffuseColor()).getRGBColorComponents(diffuseColor);
      specularColor = defaultIfNull(t.getSpecularColor()).getRGBColorComponents(specularColor);
      // A texture with no diffuse colour gets 0.
      transparency =
          t.getDiffuseColor() == null ? 0.0f : t.getDiffuseColor().getAlpha() / 255.0f;
      TextureSet textureSet = textureCache.getTexture(t);
      org.j3d.aviatrix3d.Texture mapped;
      // With no source texture, the Texture paint supplies only its colours.
      if ((mapped = textureSet.source) == null) {
        texturesChanged = textureUnits != null;
        textureUnits = null;
      } else {
        org.j3d.aviatrix3d.Texture diffuse = textureSet.getDiffuse();
        org.j3d.aviatrix3d.Texture specular = textureSet.getSpecular();
        // Unit 0 always holds the source texture; a diffuse map adds unit 1 and a specular map
        // adds unit 2. A specular map is ignored when there is no diffuse map, so source plus
        // specular alone gives n = 1.
        int n = diffuse == null ? 1 : (specular == null ? 2 : 3);
        textureUnits = new TextureUnit[n];
        textureUnits[0] = new TextureUnit();
        textureUnits[0].setTexture(mapped);
        if (diffuse != null) {
          textureUnits[1] = new TextureUnit();
          textureUnits[1].setTexture(diffuse);
          if (specular != null) {
            textureUnits[2] = new TextureUnit();
            textureUnits[2].setTexture(specular);
          }
        }
        texturesChanged = true;
      }

    } else {
      // Paints that are neither Color nor Texture render as black with transparency 0, which keeps
      // the shader off.
      ambientColor = Color.BLACK.getRGBColorComponents(ambientColor);
      diffuseColor = Color.BLACK.getRGBColorComponents(diffuseColor);
      specularColor = Color.BLACK.getRGBColorComponents(specularColor);
      transparency = 0.0f;
      texturesChanged |= textureUnits != null;
      textureUnits = null;
    }

    // A shader is wanted only when transparency is exactly 1.0 and the base enables shaders. The
    // XOR flags a change whenever having a shader and wanting one disagree. The variant then
    // follows the unit count: plain for none, then single, double, or triple for three or more.
    boolean shouldHaveShader = transparency == 1.0f && appearanceBase.isShaderEnabled();
    texturesChanged |= shader != null ^ shouldHaveShader;
    if (texturesChanged) {
      if (!shouldHaveShader) {
        this.shader = null;
      } else if (textureUnits == null) {
        this.shader = appearanceBase.getPlainShader();
      } else if (textureUnits.length == 1) {
        this.shader = appearanceBase.getSingleTextureShader();
      } else if (textureUnits.length == 2) {
        this.shader = appearanceBase.getDoubleTextureShader();
      } else {
        this.shader = appearanceBase.getTripleTextureShader();
      }
    }

    // The Material is notified on every call because its colours may have changed. The Appearance
    // is notified only when its Material reference, texture units or shader must be replaced.
    notifyChanged(material);
    if (materialModified || texturesChanged) {
      notifyChanged(appearance);
    }
  }

  /**
   * Works like the Color branch of applyPaint, except that it always creates a new Material,
   * always notifies the Appearance and does not reselect the shader.
   */
  private void applyColor(final Color color) {
    material = new Material();
    ambientColor = scaleColor(color.getRGBColorComponents(ambientColor));
    diffuseColor = color.getRGBColorComponents(diffuseColor);
    specularColor = clampColor(color.getRGBColorComponents(specularColor));
    transparency = color.getAlpha() / 255.0f;
    texturesChanged = textureUnits != null;
    textureUnits = null;
    notifyChanged(material);
    notifyChanged(appearance);
  }

  final void dropExtraTextures() {
    // Keeps only the first texture unit and removes the shader. It returns without notifying when
    // there is no shader and at most one unit. Example: three units with the triple shader become
    // one unit with no shader.
    if (shader == null && (textureUnits == null || textureUnits.length <= 1)) {
      return;
    }
    shader = null;
    if (textureUnits != null && textureUnits.length > 0) {
      textureUnits = new TextureUnit[] {textureUnits[0]};
    }
    texturesChanged = true;
    notifyChanged(appearance);
  }

  private static Color defaultIfNull(final Color color) {
    return color == null ? Color.BLACK : color;
  }

  private static final float colorScale = 0.7f;

  /**
   * Scales the first three components in place and returns the same array.
   */
  private static float[] scaleColor(float[] color) {
    color[0] *= colorScale;
    color[1] *= colorScale;
    color[2] *= colorScale;
    return color;
  }

  /**
   * An all-black colour becomes a uniform floor value. Otherwise each positive component below
   * that floor is raised to it and zeros stay zero. Every component is then divided by colorScale
   * and capped at 1, so 0.35 becomes 0.5 and 0.9 becomes 1.
   */
  private static float[] clampColor(float[] color) {
    if (color[0] == 0 && color[1] == 0 && color[2] == 0) {
      color[0] = color[1] = color[2] = 0.013071896f;
    } else {
      if (color[0] > 0 && color[0] < 0.013071896f) {
        color[0] = 0.013071896f;
      }
      if (color[1] > 0 && color[1] < 0.013071896f) {
        color[1] = 0.013071896f;
      }
      if (color[2] > 0 && color[2] < 0.013071896f) {
        color[2] = 0.013071896f;
      }
      color[0] = Math.min(color[0] / colorScale, 1);
      color[1] = Math.min(color[1] / colorScale, 1);
      color[2] = Math.min(color[2] / colorScale, 1);
    }
    return color;
  }

  final void setVisible(final boolean visible) {
    // Skipping an unchanged value avoids a needless Appearance update.
    if (visible == this.visible) {
      return;
    }
    this.visible = visible;
    notifyChanged(appearance);
  }

  private void notifyChanged(final SceneGraphObject changedObject) {
    // A live object is updated by requesting the dataChanged callback; an object not yet in a live
    // graph is updated directly by calling the listener method here.
    if (changedObject.isLive()) {
      changedObject.dataChanged(this);
    } else {
      updateNodeDataChanges(changedObject);
    }
  }

  /**
   * No bounds changes are requested through this listener, so nothing happens here.
   */
  @Override
  public final void updateNodeBoundsChanges(Object src) {}

  @Override
  public final void updateNodeDataChanges(Object src) {
    // Visibility and Material are reassigned on every Appearance update, but texture units and
    // shader only when flagged, and the flag is cleared before they are set. The Material branch
    // copies all four colour values.
    if (src == appearance) {
      appearance.setVisible(visible);
      appearance.setMaterial(material);
      if (texturesChanged) {
        texturesChanged = false;
        appearance.setTextureUnits(textureUnits, textureUnits == null ? 0 : textureUnits.length);
        appearance.setShader(shader);
      }
    } else if (src == material) {
      material.setDiffuseColor(diffuseColor);
      material.setSpecularColor(specularColor);
      material.setAmbientColor(ambientColor);
      material.setTransparency(transparency);
    }
  }
}
