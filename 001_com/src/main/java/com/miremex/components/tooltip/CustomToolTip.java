/*
 * Shows a balloon-shaped popup with a bold header, a close icon and wrapped body text, with an
 * arrow pointing at a screen position and fade-in and fade-out effects. show builds the
 * undecorated shell on first use, or again after close, dispose or the close icon has disposed it.
 * It places the shell so the arrow tip sits on the requested point and animates its alpha; hide
 * fades it out but only makes it invisible, so the next show reuses it. The shell's clip region
 * and its drawn border both come from createOutline, which walks the arrow and four rounded
 * corners. Clicking the close icon, or losing focus for two seconds, sets a preference flag that
 * the static canShow reads.
 */
package com.miremex.components.tooltip;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogsMessages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CustomToolTip {

    /**
     * Preference key shared by canShow and setDoNotShowAgain; once it is true, canShow returns
     * false for every instance.
     */
    private static final String DO_NOT_SHOW_AGAIN_KEY = "MireMex.ToolTip.DoNotShowAgain.ActionCharts";

    private static final int ICON_SIZE = 16;

    /**
     * Marker stored as the close icon's data while the pointer is over it: mouseEnter sets it,
     * mouseExit replaces it with SWT.OFF, and the paint listener draws the hovered image when the
     * data equals it.
     */
    private static int hoverState = SWT.ON;

    /**
     * Each rounded corner is approximated by cornerSegments + 1 points on a quarter circle of
     * radius cornerRadius pixels, and createOutline sizes its array from this count.
     */
    private int cornerSegments = 5;
    private double cornerRadius = 10;

    /**
     * X of the arrow tip inside the shell; show subtracts it so the tip lands on the requested
     * screen x.
     */
    private final int arrowOffsetX = 25;

    /**
     * Height of the strip above the balloon body that the arrow occupies; the body's top edge lies
     * at this y and the content starts below it.
     */
    private final int headerHeight = 30;

    private final int padding = 20;

    private Shell owner;

    private Shell tipShell;

    private String headerText;

    private String text;

    private static final Font boldFont;

    static {
        // Derives the header font from the dialog font, two points larger and bold, once for the
        // whole class.
        FontData[] data = JFaceResources.getDialogFont().getFontData();
        for (FontData fontData : data) {
            fontData.height += 2;
            fontData.setStyle(SWT.BOLD);
        }
        boldFont = new Font(Display.getCurrent(), data);
    }

    private FocusListener focusListener;

    public CustomToolTip(Shell owner) {
        super();
        this.owner = owner;
    }

    /**
     * Expects x and y in display coordinates; the shell opens almost transparent, and the fade
     * runs later from the event queue.
     */
    public void show(final int x, final int y){
        if (!isOpen()) {
            createTooltipShell(owner);
        }
        // The arrow tip is at (arrowOffsetX, 0) in shell coordinates, so shifting left by
        // arrowOffsetX points it at (x, y).
        tipShell.setLocation(x - arrowOffsetX, y);
        tipShell.setAlpha(5);
        tipShell.addFocusListener(focusListener);
        tipShell.setFocus();
        tipShell.open();
        // The fade loop runs on the UI thread and sleeps between steps, so the display handles no
        // other events for about half a second.
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                final int steps = 15;
                for (int i = 0; i <= steps; i++){
                    // With 15 steps, i = 0 gives alpha 5 and i = 15 gives 5 + 250 = 255; integer
                    // division makes the intermediate steps 16 or 17 apart.
                    tipShell.setAlpha(5 + 250 * i / steps);
                    tipShell.update();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * x and y are offsets from the control's top-left corner; the control's location is in its
     * parent's coordinates, so it is mapped from the parent to the display before calling show.
     */
    public void show(Control control, int x, int y){
        Point absXY = control.getDisplay().map(control.getParent(), null, control.getLocation());
        show(absXY.x + x, absXY.y + y);
    }

    /**
     * Closing disposes the shell, so isOpen reports false afterwards and the next show builds a
     * new shell with the current texts.
     */
    public void close(){
        if (isOpen()) {
            tipShell.close();
        }
    }

    /**
     * Unlike close, this keeps the shell and only hides it after fading alpha from 255 down to 5
     * over 16 steps of 40 ms. The isOpen check runs when the queued task executes, so a shell
     * disposed in the meantime is skipped.
     */
    public void hide(){
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    final int steps = 15;
                    for (int i = 0; i <= steps; i++){
                        tipShell.setAlpha(255 - 250 * i / steps);
                        tipShell.update();
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    tipShell.setVisible(false);
                }
            }
        });
    }

    /**
     * The flag lives in the preference store, so it stays set once any instance's close icon is
     * released or any instance's shell has lost focus for two seconds.
     */
    public static boolean canShow(){
        return !MireMexPreferences.getPreferenceStore().getBoolean(DO_NOT_SHOW_AGAIN_KEY);
    }

    private void setDoNotShowAgain(){
        MireMexPreferences.getPreferenceStore().setValue(DO_NOT_SHOW_AGAIN_KEY, true);
    }

    /**
     * Builds the widget tree, sizes the shell to the laid-out content plus the header strip and
     * margins, and clips it to the balloon outline.
     */
    private void createTooltipShell(final Shell parent){
        Color parentDefaultColor = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        tipShell = new Shell(parent, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM);
        tipShell.setBackground(parentDefaultColor);

        focusListener = new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // Two seconds after focus is lost, marks the tip as not to be shown again and
                // fades it out; the timer fires even if focus returns in the meantime.
                Display.getCurrent().timerExec(2000, new Runnable() {
                    @Override
                    public void run() {
                        setDoNotShowAgain();
                        hide();
                    }
                });
            }

            @Override
            public void focusGained(FocusEvent e) {}
        };

        Composite tipComposite = new Composite(tipShell, SWT.NONE);
        tipComposite.setBackground(parentDefaultColor);
        GridLayout gl = new GridLayout();
        tipComposite.setLayout(gl);
        gl.numColumns = 2;
        Label headerLabel = new Label(tipComposite, SWT.NONE);
        headerLabel.setText(headerText);
        headerLabel.setBackground(parentDefaultColor);
        headerLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        headerLabel.setFont(boldFont);
        final Canvas closeIcon = new Canvas(tipComposite, SWT.DOUBLE_BUFFERED);
        closeIcon.setBackground(parentDefaultColor);
        GridData data = new GridData();
        data.widthHint = ICON_SIZE;
        data.heightHint = ICON_SIZE;
        data.minimumWidth = ICON_SIZE;
        data.minimumHeight = ICON_SIZE;
        data.horizontalAlignment = SWT.END;
        data.verticalAlignment = SWT.TOP;
        closeIcon.setLayoutData(data);
        // Starts in the non-hover state; the paint listener compares this data to hoverState.
        closeIcon.setData(SWT.OFF);
        closeIcon.addPaintListener(new PaintListener() {
            public void paintControl(final PaintEvent event) {
                if ((Integer) closeIcon.getData() == hoverState)
                    event.gc.drawImage(PaletteConstants.CLOSE_HOVERED_IMAGE, 0, 0);
                else
                    event.gc.drawImage(PaletteConstants.CLOSE_IMAGE, 0, 0);
            }
        });

        closeIcon.addMouseListener(new MouseListener() {

            // Releasing the mouse on the icon both stores the opt-out and disposes the shell, so a
            // later show rebuilds it.
            public void mouseUp(MouseEvent e) {
                setDoNotShowAgain();
                tipShell.close();
            }

            public void mouseDown(MouseEvent e) {}
            public void mouseDoubleClick(MouseEvent e) {}
        });

        closeIcon.addMouseTrackListener(new MouseTrackListener() {

            public void mouseHover(MouseEvent e) {}

            public void mouseExit(MouseEvent e) {
                closeIcon.setData(SWT.OFF);
                closeIcon.redraw();
            }

            public void mouseEnter(MouseEvent e) {
                closeIcon.setData(hoverState);
                closeIcon.redraw();
            }
        });

        Label textLabel = new Label(tipComposite, SWT.WRAP);
        textLabel.setBackground(parentDefaultColor);
        textLabel.setText(text);
        // Spans both columns so the body text sits under the header and the icon together.
        GridData data1 = new GridData(SWT.BEGINNING, SWT.TOP,true, true);
        data1.verticalIndent = 5;
        data1.horizontalSpan = 2;
        textLabel.setLayoutData(data1);

        // This local margin, not the padding field, sets the space around the content composite.
        int padding = 10;
        GC gc = new GC(Display.getCurrent());
        gc.setFont(JFaceResources.getDialogFont());
        gc.setFont(boldFont);
        Point extentHeader = gc.textExtent(headerText);
        gc.dispose();

        // The content is at least 250 pixels wide, and wider if the bold header plus the icon
        // needs it; a header measuring 300 pixels gives 316.
        int prefWidth = Math.max(250, extentHeader.x + ICON_SIZE);

        Point prefSize = tipComposite.computeSize(prefWidth, SWT.DEFAULT, false);
        // Content laid out at 250 by 60 gives a 270 by 110 shell: 10 pixels of margin on each side
        // plus the 30-pixel header strip above.
        Point shellSize = new Point(prefSize.x + 2 * padding, prefSize.y + headerHeight
                + 2 * padding);
        tipShell.setSize(shellSize);

        Region region = new Region();

        // The outer outline clips the shell to the balloon shape, so pixels outside it are not
        // shown.
        region.add(createOutline(shellSize, true));
        tipShell.setRegion(region);

        // The inner outline is one pixel smaller, so the dark-grey border drawn by the paint
        // listener falls inside the clipped area.
        final int[] outline = createOutline(shellSize, false);

        tipShell.addPaintListener(new PaintListener() {
            public void paintControl(final PaintEvent event) {
                event.gc.setAntialias(SWT.ON);
                event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
                event.gc.drawPolygon(outline);
            }
        });

        // Places the content below the header strip and the margin, at (10, 40).
        tipComposite.setLocation(padding, headerHeight + padding);
        tipComposite.setSize(prefSize);
        tipComposite.layout();
    }

    // Balloon outline: the three arrow points followed by the four rounded corners
    private int [] createOutline(Point size, boolean outer){
        // The outer variant uses the full size for the clip region; the inner variant pulls the
        // right and bottom edges and the arrow tip in by one pixel for drawing.
        int shift = (outer ? 0 : 1);
        int width = (outer ? size.x : size.x - 1);
        int height = (outer ? size.y : size.y - 1);
        // Despite its name, this value is the x of the arrow's second base point, so the arrow
        // base spans from x = arrowOffsetX to 45 (or 43) along y = headerHeight.
        int arrowVerticalOffset = (outer ? 45 : 43);
        // With 5 segments this is 3 + 6 * 4 = 27 points, stored as 54 alternating x and y values,
        // the flat form that drawPolygon and Region.add take.
        int totalPoints = 3 + (cornerSegments + 1) * 4;
        final int[] points = new int[totalPoints * 2];
        int i = 0;
        points[i++] = arrowOffsetX;
        points[i++] = headerHeight;
        points[i++] = arrowOffsetX;
        points[i++] = shift;
        points[i++] = arrowVerticalOffset;
        points[i++] = headerHeight;
        for(int quadrant = 0; quadrant < 4; quadrant++) {
            // Quadrants are visited in the order 3, 0, 1, 2, giving top-right, bottom-right,
            // bottom-left and top-left in turn, so the polygon runs clockwise from the arrow and
            // closes back to its first point.
            fillCornerPoints(width, height, points, i, (quadrant + 3) % 4, outer);
            i += (cornerSegments + 1) * 2;
        }

        return points;
    }

    /**
     * Writes cornerSegments + 1 points of one quarter circle into points, starting at offset; quad
     * picks both the circle centre and the starting angle of quad times 90 degrees.
     */
    private void fillCornerPoints(int w, int h, int[] points, int offset, int quad, boolean outer){
        double centerX = w - cornerRadius;
        double centerY = h - cornerRadius;
        // Centres by quad: 0 bottom-right, 1 bottom-left, 2 top-left, 3 top-right. The top ones
        // sit cornerRadius below headerHeight, so each arc meets the body's top edge at y =
        // headerHeight.
        double xRadius[] = new double[] {centerX, cornerRadius, cornerRadius, centerX};
        double yRadius[] = new double[] {centerY, centerY, headerHeight + cornerRadius, headerHeight + cornerRadius};
        for(int i = 0; i <= cornerSegments; i++) {
            // For a 270-wide shell, quad 3 sweeps from 270 to 360 degrees around (260, 40),
            // running from (260, 30) to (270, 40); coordinates are truncated to int.
            double angle = quad * Math.PI / 2 + i * Math.PI / 2 / cornerSegments;
            points[offset + 2 * i] = (int) (xRadius[quad] + cornerRadius * Math.cos(angle));
            points[offset + 2 * i + 1] = (int) (yRadius[quad] + cornerRadius
                    * Math.sin(angle));
        }
    }

    /**
     * Disposes the shell if it still exists; a later show builds a new one.
     */
    public void dispose(){
        if (isOpen()) {
            tipShell.dispose();
        }
    }

    /**
     * False before the first show and after the shell has been disposed by close, dispose or the
     * close icon.
     */
    private boolean isOpen() {
        return tipShell != null && !tipShell.isDisposed();
    }

    /**
     * Standalone demo: pressing any key in the empty shell rebuilds the tooltip at the shell's
     * top-left corner.
     */
    public static void main(String[] args) {
        Display display = new Display ();
        final Shell shell = new Shell (display);
        shell.open();

        final CustomToolTip tooltip = new CustomToolTip (shell);

        tooltip.setHeaderText(DialogsMessages.toolTipHeader);
        tooltip.setText(DialogsMessages.toolTipText);

        shell.addKeyListener(new KeyListener(){
            public void keyReleased(KeyEvent e) {}
            // Closing first forces a fresh shell, so each key press replays creation and the
            // fade-in.
            public void keyPressed(KeyEvent e) {
                tooltip.close();
                tooltip.show(shell, 0, 0);
            }
        });

        shell.addMouseListener(new MouseListener() {

            public void mouseUp(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseDoubleClick(MouseEvent e) {
            }
        }) ;


        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }

    /**
     * Read only while the shell is built, so a change affects the next shell, not one already
     * open.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Same timing as setText: it must be set before the first show.
     */
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

}
