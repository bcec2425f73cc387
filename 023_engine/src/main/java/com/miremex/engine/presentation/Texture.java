/*
 * Holds a fixed set of surface colors and texture image URLs and acts as an AWT Paint for 2D
 * drawing. The paint is built on first use, from the 2D image or else from the first non-null
 * color, and is cached in a transient field. Both createContext and getTransparency go through
 * that cached paint. On deserialization, a named texture is replaced by the registered instance
 * with the same name.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Represents a texture (an appearance for a 2D shape element, or the surface of a 3D object).
 */
public class Texture implements Paint, Serializable {
	private static final long serialVersionUID = -590137493246379374L;

	/**
	 * Used as the key for the registry lookup in readResolve and as the text of toString. It takes
	 * no part in equals or hashCode.
	 */
	private final String name;

	private final Color ambientColor;
	private final Color diffuseColor;
	private final Color specularColor;

	private final URL texture2D;
	private final URL texture3D;
	private final URL texture3DNormals;
	private final URL texture3DHeightMap;
	private final double texture3DScale;

	/**
	 * Cached result of getPaint_xjal. Because the field is transient, a deserialized texture
	 * starts with null here and rebuilds the paint the first time it is used.
	 */
	private transient Paint paint;

	Texture(String name, Color ambientColor, Color diffuseColor, Color specularColor, URL texture2D, URL texture3D,
			URL texture3DNormals, URL texture3DHeightMap, double texture3DScale) {
		this.name = name;
		this.ambientColor = ambientColor;
		this.diffuseColor = diffuseColor;
		this.specularColor = specularColor;
		// Falls back to the 3D image, so the 2D paint still shows a picture when only a 3D texture
		// was given.
		this.texture2D = texture2D != null ? texture2D : texture3D;
		this.texture3D = texture3D;
		this.texture3DNormals = texture3DNormals;
		this.texture3DHeightMap = texture3DHeightMap;
		// The scale only means something when there is a 3D image. Without one it is forced to
		// NaN, whatever value was passed in.
		this.texture3DScale = texture3D != null ? texture3DScale : Double.NaN;
	}

	String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name != null ? name : super.toString();
	}

	public Color getAmbientColor() {
		return ambientColor;
	}

	public Color getDiffuseColor() {
		return diffuseColor;
	}

	public Color getSpecularColor() {
		return specularColor;
	}

	/**
	 * @return The 2D texture image, or the 3D texture if no 2D one was given. May be {@code null}.
	 */
	public URL getTexture2D() {
		return texture2D;
	}

	/**
	 * @return Primary texture for the representation in the 3D scene. May be {@code null}.
	 */
	public URL getTexture3D() {
		return texture3D;
	}

	/**
	 * @return A normals map for the 3D texture representation. May be {@code null}.
	 */
	public URL getTexture3DNormals_xjal() {
		return texture3DNormals;
	}

	/**
	 * @return An optional height map for the 3D texture representation. May be {@code null}. 
	 */
	public URL getTexture3DHeightMap_xjal() {
		return texture3DHeightMap;
	}

	/**
	 * @return Texture scale of the 3D representation, or NaN if there is no 3D texture.
	 */
	public double getTexture3DScale() {
		return texture3DScale;
	}
	
	/**
	 * Returns the paint used to draw this texture in 2D: the 2D texture image if there is one,
	 * otherwise one of the colors.
	 */
	public Paint getPaint_xjal() {
		if (paint == null) {
			if (texture2D != null) {
				try {
					// The decoded image is copied pixel by pixel into a new image from
					// EngineUtils.createImage, which keeps only whether the source had
					// transparency. For example, a 40 by 30 image goes through a 1200-element ARGB
					// buffer.
					final BufferedImage image0 = ImageIO.read(texture2D);
					final int width = image0.getWidth();
					final int height = image0.getHeight();
					final boolean hasAlpha = image0.getTransparency() != BufferedImage.OPAQUE;

					int[] pixels = new int[width * height];
					image0.getRGB(0, 0, width, height, pixels, 0, width);

					BufferedImage image = EngineUtils.createImage(width, height, hasAlpha);
					image.setRGB(0, 0, width, height, pixels, 0, width);
					pixels = null;

					// The anchor rectangle matches the image size, so the pattern repeats every
					// width by height user units, starting at the origin.
					paint = new TexturePaint(image, new Rectangle2D.Float(0, 0, width, height));
				} catch (IOException e) {
					// A read failure becomes an unchecked exception that names the URL. Since
					// paint stays null, a later call tries the read again.
					throw new RuntimeException(String.format(UiMessages.kfh, texture2D), e);
				}
			} else {
				// Without an image, the first non-null color is used, checking diffuse, then
				// ambient, then specular. If none is set, the paint is fully transparent.
				paint = diffuseColor != null ? diffuseColor :
					ambientColor != null ? ambientColor :
					specularColor != null ? specularColor : UtilitiesColor.transparent;
			}
		}
		return paint;
	}

	/** {@inheritDoc} */
	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		return getPaint_xjal().createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	/** {@inheritDoc} */
	@Override
	public int getTransparency() {
		return getPaint_xjal().getTransparency();
	}

	/**
	 * A named texture is swapped for the instance registered under that name in
	 * UtilitiesColor.texturesByKey, so deserialization returns the shared object. Unnamed or
	 * unregistered textures are kept as read.
	 */
	protected Object readResolve() throws ObjectStreamException {
		if (name != null) {
			Texture texture = UtilitiesColor.texturesByKey.get(name);
			if (texture != null) {
				return texture;
			}
		}
		return this;
	}

	/**
	 * Hashes the same fields that equals compares. The name and the height map are left out of
	 * both, so textures that differ only in those still count as equal and share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ambientColor == null) ? 0 : ambientColor.hashCode());
		result = prime * result + ((diffuseColor == null) ? 0 : diffuseColor.hashCode());
		result = prime * result + ((specularColor == null) ? 0 : specularColor.hashCode());
		result = prime * result + ((texture2D == null) ? 0 : texture2D.hashCode());
		result = prime * result + ((texture3D == null) ? 0 : texture3D.hashCode());
		result = prime * result + ((texture3DNormals == null) ? 0 : texture3DNormals.hashCode());
		long temp;
		temp = Double.doubleToLongBits(texture3DScale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Texture other = (Texture) obj;
		if (ambientColor == null) {
			if (other.ambientColor != null)
				return false;
		} else if (!ambientColor.equals(other.ambientColor))
			return false;
		if (diffuseColor == null) {
			if (other.diffuseColor != null)
				return false;
		} else if (!diffuseColor.equals(other.diffuseColor))
			return false;
		if (specularColor == null) {
			if (other.specularColor != null)
				return false;
		} else if (!specularColor.equals(other.specularColor))
			return false;
		if (texture2D == null) {
			if (other.texture2D != null)
				return false;
		} else if (!texture2D.equals(other.texture2D))
			return false;
		if (texture3D == null) {
			if (other.texture3D != null)
				return false;
		} else if (!texture3D.equals(other.texture3D))
			return false;
		if (texture3DNormals == null) {
			if (other.texture3DNormals != null)
				return false;
		} else if (!texture3DNormals.equals(other.texture3DNormals))
			return false;
		// Comparing bits makes two NaN scales equal, which plain == would not. This way, two
		// textures without a 3D image still match on this field.
		if (Double.doubleToLongBits(texture3DScale) != Double.doubleToLongBits(other.texture3DScale))
			return false;
		return true;
	}
}
