/*
 * Builds two Maven artifacts from the UI plugin's 3D data and deploys each one by running an
 * external mvn process. The first is a render cache of pre-rendered PNG images plus a
 * descriptor.json; the second is a 3D asset bundle holding the raw asset files, the palette XML,
 * preview PNGs and a 3d_palette.json. start checks the registry credentials and arguments and
 * prepares the workbench environment. Then, for each requested version, it lays out a temporary
 * Maven project, fills its resources folder through exportDescriptors or exportPalette, and passes
 * it to deployToRegistry. exportDescriptors walks each palette item's figure tree and calls
 * renderImages per pose, which appends to a shared list of entries serialized at the end.
 */
package com.miremex.application;

import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.database.ExportDatabaseManager;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.UiAppearance;
import com.miremex.ui.UiSettings;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.DigestUtils;
import com.miremex.util.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.jdom2.Element;

/**
 * Application that exports the render cache and the 3D assets and deploys them as Maven artifacts.
 */
public class AssetsExporterApplication implements IApplication {

	/**
	 * Fills the artifactId, version and name placeholders in that order, with a fixed groupId and
	 * only release artifacts resolved. The deploy repository id releases must match the server id
	 * in SETTINGS_XML_TEMPLATE, or Maven will not apply the credentials when deploying.
	 */
	@SuppressWarnings("nls")
	private static String buildPomXml(String artifactId, String version, String name) {
		return """
				<project xmlns="http://maven.apache.org/POM/4.0.0" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
				  xsi:schemaLocation="http://maven.apache.org/POM/4.0.0 http://maven.apache.org/maven-v4_0_0.xsd">
				  <modelVersion>4.0.0</modelVersion>
				  <groupId>com.miremex</groupId>
				  <artifactId>%s</artifactId>
				  <version>%s</version>
				  <packaging>jar</packaging>
				  <name>%s</name>
				  <repositories>
				    <repository>
				      <id>central</id>
				      <name>central</name>
				      <url>https://registry.example/repository/maven-public/</url>
				      <snapshots>
				        <enabled>false</enabled>
				      </snapshots>
				      <releases>
				        <enabled>true</enabled>
				        <updatePolicy>never</updatePolicy>
				      </releases>
				    </repository>
				  </repositories>
				  <pluginRepositories>
				    <pluginRepository>
				      <id>central</id>
				      <name>central</name>
				      <url>https://registry.example/repository/maven-public/</url>
				      <snapshots>
				        <enabled>false</enabled>
				      </snapshots>
				      <releases>
				        <enabled>true</enabled>
				        <updatePolicy>never</updatePolicy>
				      </releases>
				    </pluginRepository>
				  </pluginRepositories>
				  <distributionManagement>
				    <repository>
				      <id>releases</id>
				      <name>releases</name>
				      <url>https://registry.example/repository/maven-releases/</url>
				    </repository>
				  </distributionManagement>
				</project>
				""".formatted(artifactId, version, name);
	}

	/**
	 * Names of the environment variables holding the deploy credentials. The settings file refers
	 * to them as ${env.NAME}, so Maven reads the values from the environment at deploy time and
	 * they are never written into the file.
	 */
	private static final String USER_ENV_KEY = "MVN_REGISTRY_USER";
	private static final String PASSWORD_ENV_KEY = "MVN_REGISTRY_PASSWORD";
	@SuppressWarnings("nls")
	private static final String SETTINGS_XML_TEMPLATE = """
			<settings xsi:schemaLocation="http://maven.apache.org/SETTINGS/1.1.0 http://maven.apache.org/xsd/settings-1.1.0.xsd"
			    xmlns="http://maven.apache.org/SETTINGS/1.1.0" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
			  <servers>
			    <server>
			      <id>releases</id>
			      <username>${env.%s}</username>
			      <password>${env.%s}</password>
			    </server>
			  </servers>
			</settings>
			""".formatted(USER_ENV_KEY, PASSWORD_ENV_KEY);

	/**
	 * The resource file from which the palette descriptor will be read.
	 */
	private final String resourcePath = "/resources/3dobjects.xml"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	@SuppressWarnings("nls")
	@Override
	public Object start(IApplicationContext context) throws Exception {
		try {
			// requireNonNull uses the variable name as its message, so a missing credential stops
			// the run with a NullPointerException naming the unset variable.
			Objects.requireNonNull(System.getenv(USER_ENV_KEY), USER_ENV_KEY);
			Objects.requireNonNull(System.getenv(PASSWORD_ENV_KEY), PASSWORD_ENV_KEY);

			MireMexPreferences.getPreferenceStore().setDefault("MireMex.SUT",
					Long.MAX_VALUE);
			MireMexPreferences.getPreferenceStore().setDefault("MireMex.IncomingDataPort", 12345);

			TestExperimentExporterApplication.startALIncomingThread();

			WorkspaceManagers.registerManager(WorkspaceManagerType.DATABASE, ExportDatabaseManager::new);
			MireMexApplication.preloadPlugins(true);

			UiAppearance.apply(UiAppearance.DEFAULT);
			UiSettings.apply(74);

			// Log any UI that is shown during the export
			PlatformUI.createDisplay().addFilter(SWT.Show, (Event e) -> {
				Logger.log(new RuntimeException("Stopped by popped up UI dialog: " + e));
			});

			MireMexWorkbenchAdvisor.detectLicense();
			MireMexWorkbenchWindowAdvisor.restoreWorkspaceLibraries();

			final Object argumentsObject = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
			if (!(argumentsObject instanceof String[] args)) {
				Logger.error("Expected arguments: {versionRenderCache|-} {version3DAssets|-}");
				return -1;
			}

			// first argument is the asset folder, the following two are versions
			if (args.length < 3 || !Stream.of(args).skip(1).allMatch(this::isValidArgument)) {
				Logger.error("Expected arguments: {versionRenderCache|-} {version3DAssets|-}");
				return -1;
			}

			final String versionRenderCache = args[1];
			final String version3DAssets = args[2];
			// Passed to exportDescriptors as the folder under which each asset file is read from
			// resources/<className>.
			final Path outputRenderCache = Path.of(args[0]);

			// A version of - skips that artifact. Each export gets its own temporary Maven project
			// whose src/main/resources subtree becomes the jar content, so files land under
			// com/miremex/render/cache inside the artifact.
			if (!versionRenderCache.equals("-")) { // $NON-NLS-1$
				// Render Cache
				final var tempDirRenderCache = Files.createTempDirectory("render_cache");
				try {
					final Path renderCacheLocation = tempDirRenderCache
							.resolve(Path.of("src", "main", "resources", "com", "miremex", "render", "cache")); // $NON-NLS-1 $NON-NLS-2 $NON-NLS-3 $NON-NLS-4 $NON-NLS-5
					renderCacheLocation.toFile().mkdirs();
					exportDescriptors(renderCacheLocation, outputRenderCache);
					deployToRegistry(tempDirRenderCache, "miremex-render-cache", versionRenderCache, "MireMex Render Cache"); //$NON-NLS-1
					// Reached only after a successful deploy.
					CommonFileUtils.deleteDirectoryIfExists(tempDirRenderCache);
				}
				catch (Exception e) {
					// On failure the temporary directory is kept and its path is logged. The
					// exception is not rethrown, so the 3D asset export still runs and start still
					// returns 0.
					Logger.log(e, "Error happened, it may be useful to look into temp dir: %s", tempDirRenderCache); //$NON-NLS-1
				}
			}

			// 3D assets

			if (!version3DAssets.equals("-")) { // $NON-NLS-1$
				final var tempDir3DAssets = Files.createTempDirectory("3d_assets");
				try {
					final Path location3DAssets = tempDir3DAssets
							.resolve(Path.of("src", "main", "resources", "com", "miremex", "spring", "util")); // $NON-NLS-1 $NON-NLS-2 $NON-NLS-3 $NON-NLS-4 $NON-NLS-5
					location3DAssets.toFile().mkdirs();
					exportPalette(location3DAssets);
					deployToRegistry(tempDir3DAssets, "miremex-3d-assets", version3DAssets, "MireMex 3D Assets"); //$NON-NLS-1 //$NON-NLS-2
					CommonFileUtils.deleteDirectoryIfExists(tempDir3DAssets);
				}
				catch (Exception e) {
					Logger.log(e, "Error happened, it may be useful to look into temp dir: %s", tempDir3DAssets); //$NON-NLS-1
				}
			}
		}
		catch (Exception e) {
			// Failures outside the two per-artifact blocks, such as missing credentials, bad setup
			// or a failed temp directory creation, are printed, logged and rethrown to the
			// application runtime.
			e.printStackTrace();
			Logger.log(e);
			throw e;
		}

		return 0;
	}

	/**
	 * Writes pom.xml and pom_settings.xml into dir, then runs mvn clean deploy through cmd /c, so
	 * a Windows shell with mvn on its path is required. The child's output goes to this process's
	 * console, and the call blocks until Maven exits. A nonzero exit code becomes a
	 * RuntimeException, which start's per-artifact catch logs.
	 */
	private void deployToRegistry(Path dir, String artifactId, String version, String name)
			throws IOException, InterruptedException {
		Files.writeString(dir.resolve("pom.xml"), buildPomXml(artifactId, version, name)); // $NON-NLS-1
		Files.writeString(dir.resolve("pom_settings.xml"), SETTINGS_XML_TEMPLATE); // $NON-NLS-1 

		final var exitCode = new ProcessBuilder(List.of("cmd", "/c", "mvn clean deploy --batch-mode --settings pom_settings.xml")) // $NON-NLS-1 $NON-NLS-2
				.directory(dir.toFile()) 
				.redirectOutput(ProcessBuilder.Redirect.INHERIT) 
				.redirectError(ProcessBuilder.Redirect.INHERIT) 
				.start().waitFor();

		if (exitCode != 0) {
			throw new RuntimeException("Process exited with code %s".formatted(exitCode)); //$NON-NLS-1
		}
	}

	/**
	 * Export 3D palette in the form of json and all the images and 3d assets that
	 * are immediately used
	 */
	@SuppressWarnings("nls")
	private void exportPalette(Path outputDirectory2) throws Exception {
		// rootElement and strings come from the same descriptor resource; strings maps element Id
		// texts to display names.
		Element rootElement = ParsePicturesUtils.getResource(resourcePath);
		final Properties strings = ParsePicturesUtils.getStrings(resourcePath);
		// Indexes the top-level Picture elements by their Id text; Collectors.toMap throws
		// IllegalStateException if two share an Id.
		final Map<String, Element> id2Picture = rootElement.getChildren("Picture").stream()
				.collect(Collectors.toMap(e -> e.getChildText("Id"), e -> e));
		final Path previewsOutputDirectory = outputDirectory2.resolve("3d").resolve("preview");
		previewsOutputDirectory.toFile().mkdirs();

		// copy all 3d assets
		for (final Iterator<String> nestedEntryPaths = MireMexUIPlugin.getDefault()
				.getBundle()
				.getEntryPaths("/resources/3d") //
				.asIterator(); nestedEntryPaths.hasNext();) {
			// Each bundle entry under /resources/3d is copied into the 3d folder using only its
			// file name.
			final String entry = nestedEntryPaths.next();
			final Path p = Path.of(entry);
			copyResource(entry, outputDirectory2.resolve("3d").resolve(p.getFileName().toString()).toString()); // $NON-NLS-1$
		}

		// The palette XML itself is shipped alongside the assets.
		copyResource("/resources/3dobjects.xml", outputDirectory2.resolve("3dobjects.xml").toString()); // $NON-NLS-1$ $NON-NLS-2 

		final List<CategoryEntry> categories = new ArrayList<>();

		for (final Element category : rootElement.getChildren("Category")) {
			final CategoryEntry c = new CategoryEntry();
			// Category display names come from the strings properties keyed by the category Id; a
			// missing entry stops the export with a NullPointerException.
			c.name = Objects.requireNonNull(strings.getProperty(category.getChildText("Id")));
			categories.add(c);

			for (final Element picture : category.getChildren("Picture")) {
				// A category's Picture children hold only an Id reference, and the full definition
				// is looked up in id2Picture, so each reference must match a top-level Picture Id.
				final Element tillia = id2Picture.get(picture.getText());
				final var item = new PaletteItemEntry();
				item.name = Objects.requireNonNull(strings.getProperty(tillia.getChildText("Id")));
				final String className = tillia.getChild("ActiveObjectClass").getChildText("Name");
				// The preview is named after the active object class: for example, class Crane
				// gives 3d/preview/Crane.png. item.path stores this relative path in the JSON.
				final String imageFile = "3d/preview/" + className + ".png";
				item.path = imageFile;
				final Path imagePath = outputDirectory2.resolve(imageFile);
				// the preview is stored encoded and has to be decoded into a PNG file
				final Image image = PaletteUtilities.decodeImage(tillia.getChildText("Image"));
				final ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { image.getImageData() };
				loader.save(imagePath.toString(), SWT.IMAGE_PNG);
				c.items.add(item);
			}
		}

		// Jackson serializes the public fields, so the JSON keys are the field names of
		// CategoryEntry and PaletteItemEntry; renaming a field changes the output format.
		final String str = new ObjectMapper().writeValueAsString(categories);
		Files.write(outputDirectory2.resolve("3d_palette.json"), str.getBytes()); // $NON-NLS-1
		Logger.info("3D Palette:%n%s", str);
	}

	/**
	 * A category of the 3D palette
	 */
	class CategoryEntry {
		public String name;
		/**
		 * Filled in the document order of the category's Picture children.
		 */
		public List<PaletteItemEntry> items = new ArrayList<>();
	}

	/**
	 * An item of the 3D palette
	 */
	class PaletteItemEntry {
		public String name;
		/**
		 * Every palette item is emitted with the constant type Object3D.
		 */
		public String type = "Object3D"; //$NON-NLS-1
		public String path;
		@SuppressWarnings({ "unused" })
		public boolean selected = false;
	}

	/**
	 * Render images of all 3D assets and write the descriptor of the rendered images.
	 */
	@SuppressWarnings({ "nls", "boxing" })
	private void exportDescriptors(Path outputFolder2, Path renderFolder2) throws Exception {
		// One descriptor per palette item. For every Figure3D in each item's picture data, the
		// asset file is hashed and rendered once per animation pose, or once with an empty pose.
		// All collected entries are finally written to descriptor.json in outputFolder2.
		final List<GraphicsItemDescriptor> items = ParsePicturesUtils.getItemDescriptors(resourcePath,
				MireMexUIPlugin.getDefault());
		final List<RenderedAssetEntry> descriptions = new ArrayList<>();
		final long startTime = System.currentTimeMillis();
		for (int assetIndexCurrent = 0; assetIndexCurrent < items.size(); ++assetIndexCurrent) {
			final GraphicsItemDescriptor item =  items.get(assetIndexCurrent);
			final List<Element> figures = new ArrayList<>();
			collectFigures(item.getPictureData(), figures);
			for (final Element figure : figures) {
				final String className = figure.getChild("ResourceReference").getChildText("ClassName");
				className.substring(className.length() - 4);
				// className2 drops the first three characters and serves as the image file prefix
				// and the descriptor className, while the full className locates the asset file.
				final String className2 = className.substring(3);
				final List<String> poses = figure.getChildren("AnimationPose").stream().map(Element::getText)
						.collect(Collectors.toUnmodifiableList());
				final Path uncompressedAssetPath = renderFolder2.resolve("resources/" + className); // $NON-NLS-1
				// This digest of the asset file is stored as hash in every entry rendered from it.
				final String md5 = DigestUtils.getHashSHA1(uncompressedAssetPath);
				// Time estimate: the elapsed time divided by the items already passed, multiplied
				// by the items left counting the current one. For example, index 4 of 10 after
				// 120000 ms gives 30000 ms per item and 6 items left, so 180000 ms, logged as 3
				// minutes.
				final int assetsLeft = items.size() - assetIndexCurrent;
				final long timeMillis = System.currentTimeMillis() - startTime;
				final double millisPerAsset = (double) timeMillis / assetIndexCurrent;
				final double nmillisLeft = millisPerAsset * assetsLeft;
				// At index 0 no rate exists yet, so -1 is logged instead.
				final int nminutesLeft = assetIndexCurrent == 0 ? -1 : (int) Math.ceil(nmillisLeft / 60000.0);
				// With poses, a renderer is requested per pose, and each pose's image file names
				// carry the pose name.
				if (!poses.isEmpty()) {
					for (int poseIndex = 0; poseIndex < poses.size(); ++poseIndex) {
						final String pose = poses.get(poseIndex);
						Logger.info("Asset %s of %s --> Pose %s of %s ... approx. time left: %s minutes ...",
								assetIndexCurrent, items.size(), poseIndex, poses.size(), nminutesLeft);
						final Renderer renderer = RendererRegistry.getRendererForFile(uncompressedAssetPath.toString(),
								pose);
						renderImages(renderer, className2, pose, md5, outputFolder2, descriptions);
					}
				}
				else {
					Logger.info("Asset %s of %s ... approx. time left: %s minutes ...", assetIndexCurrent, items.size(),
							nminutesLeft);

					// Without poses the empty pose is used, and the thread waits one second before
					// rendering; an interrupt during the wait is ignored.
					final Renderer renderer = RendererRegistry.getRendererForFile(uncompressedAssetPath.toString(), ""); // $NON-NLS-1
					try {
						Thread.sleep(1000);
					}
					catch (Exception e) {
						// Intentionally left blank
					}
					renderImages(renderer, className2, "", md5, outputFolder2, descriptions);
				}
				// Releases the renderer for this asset file once all its poses are done, so a
				// later figure with the same class gets a fresh one.
				RendererRegistry.dropRendererForFile(uncompressedAssetPath.toString());
			}
		}

		// The same field-name rule as the palette JSON applies to RenderedAssetEntry and
		// ImageVariant.
		final String str = new ObjectMapper().writeValueAsString(descriptions);
		Files.writeString(outputFolder2.resolve("descriptor.json"), str); // $NON-NLS-1
	}

	/**
	 * Gather all Figure3D that are defined in this element
	 */
	private void collectFigures(Element pictureData, List<Element> result) {
		// Takes the Figure3D children of the content element, then recurses into each Group.
		// Figures nested in groups at any depth are gathered, with the current level's figures
		// added before those of its groups.
		final Element baseElement = findContentElement(pictureData);
		result.addAll(baseElement.getChildren("Figure3D"));
		for (final Element e : baseElement.getChildren("Group")) {
			collectFigures(e, result);
		}
	}

	/**
	 * Order matters: at each level, the first of these names present as a child is the one
	 * descended into.
	 */
	private static String[] CONTAINER_NAMES = { "Level", "Presentation", "Shapes" }; //$NON-NLS-1$ //$NON-NLS-2 //$NON-NLS-3$

	/**
	 * Repeatedly descends into the first container child found until none of the names is present,
	 * and returns that innermost element, or pictureData itself when it has no container child.
	 * For example, pictureData > Level > Shapes yields the Shapes element.
	 */
	private Element findContentElement(Element pictureData) {
		return Stream.of(CONTAINER_NAMES)
				.map(pictureData::getChild)
				.filter(Objects::nonNull)
				.findFirst()
				.map(this::findContentElement)
				.orElse(pictureData);
	}

	/**
	 * The rendered images of an asset for one axis order
	 */
	class RenderedAssetEntry {
		/**
		 * Stores the AxisOrderEnum ordinal, so reordering that enum changes the meaning of
		 * existing descriptors.
		 */
		public int axisOrder;
		public List<ImageVariant> images = new ArrayList<>();
		public String className;
		public String hash;
	}

	/**
	 * A single rendered image of an asset
	 */
	class ImageVariant {
		public String fileName;
		public double scale;
		public int x;
		public int y;
		public int height;
		public int width;
		public double[] sizes;
		@SuppressWarnings("unused")
		public String pose;
	}

	/**
	 * Render all images for a single asset and pose using multiple scales
	 */
	@SuppressWarnings("boxing")
	private void renderImages(Renderer renderer, String resourceName, String pose, String md5,
			Path imageOutputFolder,
			List<RenderedAssetEntry> descriptions) {
		// Produces one RenderedAssetEntry per axis order, each with four images at scales 1, 2, 5
		// and 10. The entry is added to descriptions before its images are rendered.
		for (final AxisOrderEnum axisOrder : AxisOrderEnum.values()) {
			final RenderedAssetEntry result = new RenderedAssetEntry();
			result.axisOrder = axisOrder.ordinal();
			result.className = resourceName;
			result.hash = md5;
			descriptions.add(result);
			for (final double scale : List.of(1.0, 2.0, 5.0, 10.0)) {

				Image image = null;

				// Up to ten attempts: a null image waits one second before the next try, while an
				// exception is swallowed and retried at once.
				for (int retryIndex = 0; retryIndex < 10; ++retryIndex) {
					try {
						// retry until the renderer provides an image
						image = renderer.getImage(axisOrder.ordinal(), scale, "", pose); //$NON-NLS-1
						if (image != null) {
							break;
						}
						Thread.sleep(1000);
					}
					catch (Exception e) {
						// Intentionally left blank
					}
				}

				final ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { image.getImageData() };

				// The axis label is the constant's name up to its first underscore, lowercased, so
				// every constant name needs an underscore; for example, ABC_DEF gives abc.
				final String axis = axisOrder.name().substring(0, axisOrder.name().indexOf('_')).toLowerCase();
				final OMRectangle scaledBounds = renderer.getScaledBounds(axisOrder.ordinal(), scale);
				// The pattern is the resource name, an optional _pose, the axis label, then the
				// scaled x, y, width and height, for example Crane_lift_abc_0_0_128_96.png.
				final String filename = String.format("%s%s_%s_%s_%s_%s_%s.png",
						resourceName,
						pose.isBlank() ? "" : '_' + pose,
						axis,
						scaledBounds.getX(),
						scaledBounds.getY(),
						scaledBounds.getWidth(),
						scaledBounds.getHeight());

				loader.save(imageOutputFolder.resolve(filename).toString(), SWT.IMAGE_PNG);
				// SWT images hold native resources, so each one is disposed as soon as it is
				// saved.
				image.dispose();

				final var imageVariant = new ImageVariant();
				imageVariant.scale = scale;
				imageVariant.fileName = filename;
				imageVariant.x = scaledBounds.getX();
				imageVariant.y = scaledBounds.getY();
				imageVariant.height = scaledBounds.getHeight();
				imageVariant.width = scaledBounds.getWidth();
				// sizes come from the renderer for the same axis order and scale as the saved
				// image.
				imageVariant.sizes = renderer.getSizes(axisOrder.ordinal(), scale);
				result.images.add(imageVariant);
			}
		}
	}

	/**
	 * Copy an embedded resource of the UI plugin into a file.
	 */
	@SuppressWarnings("nls")
	private void copyResource(String string, String outputFilePath) throws IOException {
		// Streams the bundle entry into the target file; try-with-resources closes both streams
		// even if the copy fails.
		try (
				final InputStream resourceStream = MireMexUIPlugin.getDefault()
						.getBundle()
						.getEntry(string)
						.openStream();
				final OutputStream outputStream = new FileOutputStream(outputFilePath);) {
			resourceStream.transferTo(outputStream);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {

	}

	private boolean isValidArgument(String arg) {
		// matches requires the whole string to fit, so 2.10.3 passes while 2.10 or 2.10.3-SNAPSHOT
		// fail.
		return arg.equals("-") || arg.matches("\\d+\\.\\d+\\.\\d+"); // $NON-NLS-1
	}

}
