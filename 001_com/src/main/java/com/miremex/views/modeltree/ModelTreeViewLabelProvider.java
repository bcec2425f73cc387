/*
 * Builds the icon and styled text for each model-tree node. getImage maps a run-configuration
 * group to its first node, then tries an embedded object's library image, then a library's icon
 * file in the model folder, then a generic ImageManager lookup. Every image it creates is cached
 * in an ImageRegistry owned by this instance, which dispose releases. getStyledText starts from
 * the element's name, or a fixed label for run configurations, and appends one type-specific
 * suffix, such as model state, a parameter value, text, chart titles, a root class or connector
 * ends. Free text and parameter values are cut to 15 characters plus "...".
 */
package com.miremex.views.modeltree;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.support.cloud.RCVirtualGroupNode;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.SvnAccess;
import com.miremex.ui.ModelTreeLabels;

import java.io.File;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNException;

public class ModelTreeViewLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	private static final boolean logEnabled = false;
	private static final boolean traceEnabled = false;
	/**
	 * Shared across instances; it resolves image names and builds decorated descriptors for this
	 * plugin's bundle.
	 */
	public static final ImageManager MIREMEX_IMAGE_MANAGER = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	/**
	 * Images put here are disposed with the registry in dispose, so callers must not dispose the
	 * images they get back.
	 */
	private final ImageRegistry imageRegistry = new ImageRegistry();

	/**
	 * Longer suffixes keep their first 15 characters plus "...", for example "Hello wonderful
	 * world" becomes "Hello wonderful...".
	 */
	private static final int maxLabelLength = 15;

	/**
	 * Created once when the class loads, on the loading thread's display, and shared by all
	 * instances as the colour of the "[cloud]" tag.
	 */
	private static final Color cloudTextColor = new Color(Display.getCurrent(), 10, 92, 165);

	@Override
	public Image getImage(Object element) {

		if (element instanceof RCVirtualGroupNode) {
			// The virtual group shows the icon of its first run configuration node.
			element = ((RCVirtualGroupNode) element).getRCNodes()[0];
		}

		if (element instanceof EmbeddedObject) {
			// A null result falls through to the library and generic lookups.
			Image img = ImageManager.getEOLIbraryImage((EmbeddedObject) element, imageRegistry);
			if (img != null) {
				return img;
			}
		}

		if (element instanceof Library) {
			Library lib = (Library) element;
			String libIconName = lib.getIconFileName();
			// A null icon name skips this block, and an empty name also falls through to the
			// generic lookup.
			if (libIconName != null) {
				try {
					String modelFolder = lib.getModel().getModelFolder();
					String pathStr = lib.getIconFileName();
					if (!libIconName.equals("")) {
						// The separator is quoted because the Windows backslash is special in a
						// regex. Only the last segment is kept and resolved in the model folder,
						// so "icons\lib.png" becomes modelFolder + "\lib.png".
						Pattern p = Pattern.compile(Pattern.quote(File.separator));
						String[] pathParts = p.split(pathStr);
						String iconFileName = pathParts[pathParts.length - 1];

						String uPath = modelFolder + File.separator + iconFileName;
						// The cache key is the full path, so each icon file is loaded only once.
						Image image = imageRegistry.get(uPath);
						if (image == null) {
							image = new Image(null, uPath);
							imageRegistry.put(uPath, image);
						}
						return image;
					}
				} catch (Exception exc) {
					System.err.println("Library image not found");
				}
			}
		}

		String imgName = MIREMEX_IMAGE_MANAGER.findImageName(element);

		if (imgName == null) {
			System.err.println("Image name not found for " + element);
			return null;
		}

		String key = imgName;

		if (ImageManager.requires3DDecoration(element)) {
			// The overlay variant gets its own key, so plain and 3D images of the same name do not
			// replace each other.
			key += "_3D_Overlay";
		}

		Image image = imageRegistry.get(key);

		if (image == null) {
			ImageDescriptor imgDes = MIREMEX_IMAGE_MANAGER.findImage(imgName, ImageManager.ImageType.OBJECT);

			// A missing descriptor is not cached, so the lookup is repeated on the next call.
			if (imgDes == null)
				return null;

			// The decorated image is cached by key, so every element with the same key reuses it
			// and the decoration varies only by the 3D suffix.
			image = MIREMEX_IMAGE_MANAGER.decorateImage(element, imgDes).createImage();
			imageRegistry.put(key, image);
		}

		return image;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The registry disposes every image it holds, including the library icons created here.
		imageRegistry.dispose();
	}

	@Override
	public StyledString getStyledText(final Object element) {
		if (element instanceof IModelElement) {
			StyledString styledString;

			if (element instanceof RunConfiguration) {
				// Run configurations show a fixed label instead of their own name.
				styledString = new StyledString(ModelTreeLabels.runConfigurationLabel);
			} else
				styledString = new StyledString(((IModelElement) element).getName());

			// Only the first matching branch adds a suffix.
			if (element instanceof Model) {
				final Model m = (Model) element;
				styledString = appendModelInfo(styledString, m);
			} else if (element instanceof Parameter) {
				styledString = appendParameterValue(styledString, (Parameter) element);
			} else if (element instanceof Text) {
				styledString = appendText(styledString, ((Text) element).getText());
			} else if (element instanceof AbstractChart && !((AbstractChart) element).getItemExpressions().isEmpty()) {
				final AbstractChart element1 = (AbstractChart) element;
				styledString =
						appendText(
								styledString,
								element1.getItemExpressions().stream()
										.filter(x -> x instanceof ITitledExpression)
										.map(x -> (ITitledExpression) x)
										.map(ITitledExpression::getTitle)
										.collect(Collectors.joining(", ")));
			}
			else if (element instanceof IExperimentWithRoot) {
				styledString = appendObjectClass(styledString, ((IExperimentWithRoot) element).getActiveObjectClass());
			} else if (element instanceof Connector) {
				styledString = appendConnector(styledString, (Connector) element);
			}
			else if (element instanceof RunConfiguration) {
				styledString = appendObjectClass(styledString, ((RunConfiguration) element).getActiveObjectClass());
			}
			else if (element instanceof EmbeddedObject && ((EmbeddedObject) element).isReplicatedFlag()) {
				// This replaces the string entirely, so a replicated object reads as its name plus
				// " [..]".
				styledString = new StyledString(((EmbeddedObject) element).getName() + " [..]");
			}

			return styledString;
		} else if (element instanceof AbstractGroup) {
			final AbstractGroup ag = (AbstractGroup) element;
			return new StyledString(ag.getName());
		}

		return new StyledString(element.toString());
	}

	private static StyledString appendConnector(StyledString ss, final Connector conn) {
		String source = "";
		String target = "";
		// The cast to Object lets instanceof compile even though the getter's declared type is not
		// related to EmbeddedConnectableReference.
		if ((Object) conn.getSource() instanceof EmbeddedConnectableReference) {
			source = ((EmbeddedConnectableReference) (Object) conn.getSource()).formatName();
		} else if (conn.getSource() instanceof IModelElement) {
			source = ((IModelElement) conn.getSource()).getName();

		}
		if ((Object) conn.getTarget() instanceof EmbeddedConnectableReference) {
			target = ((EmbeddedConnectableReference) (Object) conn.getTarget()).formatName();
		} else if (conn.getTarget() instanceof IModelElement) {
			target = ((IModelElement) conn.getTarget()).getName();
		}
		// The separator is always written, so a source of unknown type gives ":  - B".
		ss = ss.append(": ").append(source);
		ss.append(" - ").append(target);

		return ss;
	}

	private static StyledString appendObjectClass(StyledString ss, final OMActiveObjectClass c) {
		if (c != null) {
			ss = ss.append(": ").append(c.getName());
		}
		return ss;
	}

	private static StyledString appendText(StyledString ss, String text) {
		// A null text skips truncation and goes straight to append.
		if (text != null && text.length() > maxLabelLength) {
			text = text.substring(0, maxLabelLength).concat("...");
		}
		return ss.append(": ").append(text);
	}

	private static StyledString appendParameterValue(final StyledString ss, final Parameter p) {
		final ICodeValue value = p.getDefaultValue();
		if (value != null) {
			String code = value.getCode();
			// A blank or missing default value leaves the label unchanged.
			if (code != null && code.trim().length() > 0) {
				if (p.getUnitType() != UnitType.NONE) {
					// The unit is added before truncation, so a long value can cut off part of the
					// unit.
					code = code + " (" + p.getUnitOfValue().getText() + ")";
				}
				if (code.length() > maxLabelLength) {
					code = code.substring(0, maxLabelLength).concat("...");
				}
				return ss.append(": ").append(code);
			}
		}
		return ss;
	}

	private static StyledString appendModelInfo(StyledString ss, final Model m) {
		if (m.isDirty()) {
			ss = ss.append("*");
		}
		// start and count mark the "[cloud]" span to colour; a count of 0 leaves the styling
		// empty.
		int start = 0, count = 0;
		final boolean enableMireMexCloud = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud");

		if (m.getCloudModelUuid() != null && enableMireMexCloud) {
			ss.append("  ");
			// start is taken after the two spaces, so it points at the "[".
			start = ss.length();
			String appended = "[cloud]";
			ss.append(appended);
			count = appended.length();
		}

		final String int_revNumber_rev = m.getSvnFileRevision();

		if (int_revNumber_rev != null) {
			ss.append("  ");

			// The revision is drawn in the qualifier style.
			ss.append(int_revNumber_rev, StyledString.QUALIFIER_STYLER);

			if (isModelFileInSvn(m)) {
				// Prefixing ">" shifts every character right by one, so start moves too. For name
				// "M", dirty and in the cloud: "M*  " gives start 4, and after the prefix start is
				// 5.
				ss = new StyledString(">").append(ss);
				++start;
			}

		}
		// When no cloud tag was added, count is 0 and this styles nothing.
		ss.setStyle(start, count, new StyledString.Styler() {
			@Override
			public void applyStyles(TextStyle style) {
				style.foreground = cloudTextColor;
			}

		});

		return ss;
	}

	private static boolean isModelFileInSvn(final Model m) {
		boolean isUnderSvn = false;
		try {
			// An SVNException is read as the file not being versioned.
			isUnderSvn = SvnAccess.getInstance().isVersioned(new File(m.getFileName()));
		} catch (SVNException e) {
			// treated as not versioned
		}
		return isUnderSvn;
	}
}
