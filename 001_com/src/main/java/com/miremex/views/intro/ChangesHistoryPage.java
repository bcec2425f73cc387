/*
 * Builds the intro page that shows the changes history from the XML resource whatsNew.xml.
 * createControls parses that file into a memento, places two image canvases and two scrolled
 * columns, and fills the left column with one hyperlink per "items" child through
 * populateVersions. Activating a version link highlights it and calls showVersionDetails, which
 * rebuilds the right column with a heading, one bulleted FormText per "item" child and a link to
 * the full history. The first version's listener is kept in linkListener, so createControls and
 * resetView can select that version from code. Item links starting with "help:" open help, and
 * those starting with "model:" open an example project through openExampleProject.
 */
package com.miremex.views.intro;

import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.help.ChangesHistoryAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.examples.ExamplesPlugIn;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.intro.IIntroPart;
import org.osgi.framework.Bundle;

/*
 * Changes History Page that can be found on MireMex introductory screen
 */
@SuppressWarnings("nls")
public class ChangesHistoryPage implements MireMexIntroPage {

  /**
   * Both images are static, so every page instance shares them; their bounds set the size of the
   * two title canvases.
   */
  private static final Image whatsNewImage = MireMexIntroPart.loadImage("whatsNewText.png"); //$NON-NLS-1$$
  private static final Image verticalBarImage = MireMexIntroPart.loadImage("verticalBar.png"); //$NON-NLS-1$

  /**
   * Right-hand column; showVersionDetails disposes its children and rebuilds them on each version
   * selection.
   */
  private Composite detailComposite;
  /**
   * Left-hand column holding one hyperlink per version.
   */
  private Composite versionListComposite;
  private IIntroPart introPart;
  /**
   * Adapter of the first version link, set by populateVersions; calling it with a null event
   * selects that version.
   */
  private IHyperlinkListener linkListener;

  /*
   * Listener for version list resize events
   */
  private Listener versionResizeListener = new Listener() {
    // Fits the version list to the scrolled composite's client width, with a right margin of a
    // tenth of it: a width of 300 gives marginRight 30 and a content size computed for width 300.
    @Override
    public void handleEvent(Event event) {
      Rectangle r = null;
      // resize for version list
      ScrolledComposite sc = (ScrolledComposite)versionListComposite.getParent();
      r = sc.getClientArea();
      GridLayout gl = (GridLayout)versionListComposite.getLayout();
      gl.marginRight = r.width / 10;
      Point size = versionListComposite.computeSize(r.width, SWT.DEFAULT);
      versionListComposite.setSize(size);
      sc.setMinWidth(size.x);
      // A minimum height is set only when the content is taller than a nonzero viewport, so a
      // short list or a zero-height area not yet laid out gives min height 0 and no vertical
      // scrolling.
      boolean needVScroll = r.height != 0 && size.y > r.height;
      sc.setMinHeight(needVScroll ? size.y : 0);
      ScrollBar vb = sc.getVerticalBar();
      // Each scroll-arrow step moves 24 pixels.
      vb.setIncrement(24);
    }
  };

  /*
   * Listener for version details resize events
   */
  private Listener detailResizeListener = new Listener() {
    // Same sizing as versionResizeListener, for the detail column; showVersionDetails also calls
    // it directly after every rebuild.
    @Override
    public void handleEvent(Event event) {
      Rectangle r = null;
      // resize for version detail
      ScrolledComposite sc = (ScrolledComposite)detailComposite.getParent();
      r = sc.getClientArea();
      GridLayout gl = (GridLayout)detailComposite.getLayout();
      gl.marginRight = r.width / 10;
      Point size = detailComposite.computeSize(r.width, SWT.DEFAULT);
      detailComposite.setSize(size);
      sc.setMinWidth(size.x);
      boolean needVScroll = r.height != 0 && size.y > r.height;
      sc.setMinHeight(needVScroll ? size.y : 0);
      ScrollBar vb = sc.getVerticalBar();
      vb.setIncrement(24);
    }
  };

  /*
   * Changes History Page that can be found on MireMex introductory screen
   */
  public ChangesHistoryPage(IIntroPart introPart) {
    // Kept so that link handlers can close the intro before opening help, the full history or an
    // example.
    this.introPart = introPart;
  }

  @Override
  public void createControls(final Composite introParent) {
    // content of changes history file, may be malformed
    XMLMemento content = null;
    // Any failure while locating or parsing the resource is logged and leaves content null, so the
    // page builds nothing.
    try {
      URL url = MireMexIntroPart.getResourceUrl("whatsNew.xml"); //$NON-NLS-1$
      File f = new File(url.getFile());
      // A file that cannot be read also leaves content null.
      if (f.canRead()) {
        InputStream is = new FileInputStream(f);
        content = XMLMemento.createReadRoot(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
      }
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
    if (content == null) {
      return;
    }
    // Forced background inheritance lets the transparent children show the parent's background.
    introParent.setBackgroundMode(SWT.INHERIT_FORCE);

    introParent.setLayout(new FormLayout());

    // changes history title indicators
    Canvas verticalBar = new Canvas(introParent, SWT.TRANSPARENT);
    // The canvas is exactly the image size; its left edge sits at 33% of the parent width, 80 px
    // from the top.
    FormData verticalBarData = new FormData(verticalBarImage.getBounds().width, verticalBarImage.getBounds().height);
    verticalBarData.left = new FormAttachment(33, 0);
    verticalBarData.top = new FormAttachment(0, 80);
    verticalBar.setLayoutData(verticalBarData);
    // Outside the win32 windowing system the canvas background is set explicitly to pageColor.
    if (!"win32".equals(Platform.getWS())) {
      verticalBar.setBackground(pageColor);
    }
    verticalBar.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent event) {
        event.gc.drawImage(getVerticalBarImage(), 0, 0);
      }
    });

    Canvas whatsNew = new Canvas(introParent, SWT.TRANSPARENT);
    FormData whatsNewData = new FormData(whatsNewImage.getBounds().width, whatsNewImage.getBounds().height);
    // The title image is placed at 7% of the width from the left and 40 px from the top.
    whatsNewData.left = new FormAttachment(7, 0);
    whatsNewData.top = new FormAttachment(0, 40);
    whatsNew.setLayoutData(whatsNewData);
    if (!"win32".equals(Platform.getWS())) {
      whatsNew.setBackground(pageColor);
    }
    whatsNew.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent event) {
        event.gc.drawImage(whatsNewImage, 0, 0);
      }
    });

    // setup version list scrollbar
    final ScrolledComposite scrVersionList = new ScrolledComposite(introParent, SWT.TRANSPARENT | SWT.V_SCROLL);
    FormData formData = new FormData();
    // The version list runs from the 7% line to the vertical bar, 20 px below the title, and ends
    // 40 px above the bottom.
    formData.right = new FormAttachment(verticalBar, 0);
    formData.left = new FormAttachment(7, 0);
    formData.top = new FormAttachment(whatsNew, 20);
    formData.bottom = new FormAttachment(100, -40);
    scrVersionList.setLayoutData(formData);
    scrVersionList.setLayout(new GridLayout());
    scrVersionList.setBackground(pageColor);

    // The list expands horizontally only; its height comes from the minimum height that the resize
    // listener sets.
    scrVersionList.setMinSize(0, 0);
    scrVersionList.setExpandHorizontal(true);
    scrVersionList.setExpandVertical(false);

    versionListComposite = new Composite(scrVersionList, SWT.TRANSPARENT);
    GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    versionListComposite.setLayoutData(data);
    GridLayout gl = new GridLayout(1, false);
    gl.verticalSpacing = 6;
    versionListComposite.setLayout(gl);

    // The links must exist before setContent and the first sizing pass, so that computeSize
    // includes them.
    populateVersions(content);

    scrVersionList.setContent(versionListComposite);
    scrVersionList.addListener(SWT.Resize, versionResizeListener);
    // Called once by hand because no Resize event may have arrived yet; the listener never reads
    // its event, so null is accepted.
    versionResizeListener.handleEvent(null);
    versionListComposite.layout(true);

    // setup version details scrollbar
    final ScrolledComposite scrVersionDetail = new ScrolledComposite(introParent, SWT.TRANSPARENT | SWT.V_SCROLL);
    FormData detailFormData = new FormData();
    // The detail column starts 10 px to the right of the 36% line, past the bar at 33%, and runs
    // to the right edge.
    detailFormData.left = new FormAttachment(36, 10);
    detailFormData.right = new FormAttachment(100, 0);
    detailFormData.top = new FormAttachment(0, 40);
    detailFormData.bottom = new FormAttachment(100, -40);
    scrVersionDetail.setLayoutData(detailFormData);
    scrVersionDetail.setLayout(new GridLayout());
    scrVersionDetail.setBackground(pageColor);

    scrVersionDetail.setMinSize(0, 0);
    scrVersionDetail.setExpandHorizontal(true);
    scrVersionDetail.setExpandVertical(false);

    detailComposite = new Composite(scrVersionDetail, SWT.TRANSPARENT);
    GridData detailCompositeGrid = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    detailComposite.setLayoutData(detailCompositeGrid);
    // Two columns: the bullet or spacer goes in the first and the text in the second, while the
    // heading spans both.
    GridLayout detailCompositeLayout = new GridLayout(2, false);
    detailCompositeLayout.verticalSpacing = 6;
    detailComposite.setLayout(detailCompositeLayout);
    detailComposite.getClientArea();
    scrVersionDetail.setContent(detailComposite);
    // The resize listener is attached before the first selection so that later resizes reflow the
    // rebuilt content.
    scrVersionDetail.addListener(SWT.Resize, detailResizeListener);

    // Selects the first version so that details appear at once; this depends on populateVersions
    // having set linkListener.
    linkListener.linkActivated(null);

    // Sizes the column again now that its content exists.
    detailResizeListener.handleEvent(null);
    detailComposite.layout(true);
    detailComposite.setFocus();
  }

  /*
   * Show list of versions
   */
  private void populateVersions(XMLMemento content) {
    // One list shared by every adapter made in this loop; it is filled as the loop runs, so by the
    // time a link is clicked it holds all links.
    final ArrayList<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();
    for (final IMemento versionMemento : content.getChildren("items")) {
      final Hyperlink link = new Hyperlink(versionListComposite, SWT.TRANSPARENT);
      link.setText(DialogsMessages.versionLabel + " " + versionMemento.getString("version")); //$NON-NLS-1$
      link.setForeground(linkColor);
      link.setUnderlined(true);
      link.setData(versionMemento);
      GridData g = new GridData(SWT.FILL);
      g.horizontalIndent = 0;
      link.setLayoutData(g);
      HyperlinkAdapter hyperlinkAdapter = new HyperlinkAdapter() {
        @Override
        public void linkActivated(HyperlinkEvent e) {
          // Restores the normal link style on every other link, marks the chosen one black and not
          // underlined, then rebuilds the details.
          for (Hyperlink hl : hyperlinks) {
            if (hl != link) {
              hl.setForeground(linkColor);
              hl.setUnderlined(true);
            }
          }
          link.setForeground(blackColor);
          link.setUnderlined(false);
          showVersionDetails(versionMemento);
        }
      };
      link.addHyperlinkListener(hyperlinkAdapter);
      // Only the first adapter is kept, so a selection made from code always shows the first
      // "items" entry.
      if (linkListener == null) {
        linkListener = hyperlinkAdapter;
      }
      hyperlinks.add(link);
    }
  }

  /**
   * Selects the first version again.
   */
  @Override
  public void resetView() {
    // show first version in version details
    linkListener.linkActivated(null);
  }

  /*
   * Show details of selected version
   */
  @SuppressWarnings("restriction")
  private void showVersionDetails(IMemento version) {
    // Removing the old children first keeps repeated selections from piling up widgets.
    ComponentUtils.disposeCompositeChildren(detailComposite);
    Label l = new Label(detailComposite, SWT.TRANSPARENT);
    l.setText(DialogsMessages.versionLabel + " " + version.getString("version")); //$NON-NLS-1$
    l.setForeground(headingColor);
    l.setFont(IntroFonts.headingFont);
    l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1));

    // build detail items
    Rectangle r = detailComposite.getClientArea();
    HyperlinkSettings settings = new HyperlinkSettings(Display.getDefault());
    settings.setForeground(linkColor);
    settings.setActiveForeground(linkColor);
    for (IMemento item : version.getChildren("item")) {
      Label bullet = new Label(detailComposite, SWT.TRANSPARENT);
      bullet.setText("\u2022"); //$NON-NLS-1$
      bullet.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
      FormText ft = new FormText(detailComposite, SWT.TRANSPARENT | SWT.NO_BACKGROUND | SWT.WRAP | SWT.READ_ONLY);
      ft.setCapture(false);
      ft.setWhitespaceNormalized(false);
      ft.setHyperlinkSettings(settings);
      ft.setForeground(blackColor);
      String itemText = item.getTextData().trim();
      // convert [ to < and ] to >
      itemText = itemText.replace('[', '<').replace(']', '>');
      ft.setText("<form><p>" + itemText + "</p></form>", true, true); //$NON-NLS-1$ //$NON-NLS-2$
      GridData ftData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
      ft.setLayoutData(ftData);

      ft.addHyperlinkListener(new HyperlinkAdapter() {
        @Override
        public void linkActivated(HyperlinkEvent e) {
          final String eventString = e.getHref().toString();
          // Prefix checks: "help:page.html" passes "page.html" to the help system and
          // "model:dir/Name" passes "dir/Name" to openExampleProject; any other href does nothing.
          if (eventString.indexOf("help:") == 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(eventString.substring("help:".length()));
          }
          if (eventString.indexOf("model:") == 0) {
            openExampleProject(introPart, e.getHref().toString().substring("model:".length()));
          }
        }
      });

      ft.setSize(ft.computeSize(r.width, SWT.DEFAULT));
    }

    // all version details link
    Label spacer = new Label(detailComposite, SWT.TRANSPARENT);
    spacer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
    FormText ft = new FormText(detailComposite, SWT.TRANSPARENT | SWT.NO_BACKGROUND | SWT.WRAP | SWT.READ_ONLY);
    ft.setCapture(false);
    ft.setWhitespaceNormalized(false);
    ft.setForeground(blackColor);
    ft.setHyperlinkSettings(settings);
    ft.setText(DialogsMessages.allChangesLink, true, true);

    ft.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      public void linkActivated(HyperlinkEvent e) {
        // Closes the intro first, then runs the history action on the active workbench window.
        PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
        final ChangesHistoryAction action = new ChangesHistoryAction(Workbench.getInstance().getActiveWorkbenchWindow());
        action.run();
      }
    });
    GridData ftData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
    ft.setLayoutData(ftData);
    ft.setSize(ft.computeSize(r.width, SWT.DEFAULT));
    // Sized by hand because the content height changed without any resize event.
    detailResizeListener.handleEvent(null);
    detailComposite.layout(true);
  }

  /*
   * open example model
   * @param href "folder/modelname"
   */
  static void openExampleProject(IIntroPart introPart, String href) {
    Bundle bundle = ExamplesPlugIn.getDefault().getBundle();
    // Splits at the last slash: "demos/Supply" gives relative "demos" and name "Supply", so the
    // bundle path is demos/Supply/Supply.alp; an href without a slash returns silently.
    int i = href.lastIndexOf('/');
    if (i == -1) {
      return;
    }
    // folder/modelname
    String relative = href.substring(0, i);
    String name = href.substring(i+1);
    // Any exception while locating, resolving or opening the model is logged.
    try {
      Path modelPath = new Path(relative + File.separatorChar + name + File.separatorChar +
                                name + ".alp");
      URL modelURL = FileLocator.find(bundle , modelPath, null);
      URL fileURL = FileLocator.resolve(modelURL);
      IPath p = new Path(fileURL.getFile());
      String arg = p.makeAbsolute().toOSString();
      // The intro closes before the job runs; busyCursorWhile runs the job with a busy cursor.
      PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);

      OpenProjectsJob job =  new OpenProjectsJob(new String[] {arg}, false, true);
      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
  }

  /**
   * @return the verticalBarImage
   */
  static Image getVerticalBarImage() {
    return verticalBarImage;
  }
}
