package com.miremex.components.switchbutton;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A two-state button beside a file path field: it switches the path between its form relative to the model folder
 * and its absolute form (a path outside the folder stays absolute), and hands the switched path on.
 */
public class FilePathExtraButton extends Composite {

    private final Button button;
    private boolean relative;

    /**
     * @param pathSetter  takes the switched path
     * @param modelFolder the folder relative paths start from
     * @param relative    whether the button starts in the relative state
     */
    public FilePathExtraButton(Composite parent, Text pathText, Consumer<String> pathSetter, String modelFolder, boolean relative) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.relative = relative;
        button = new Button(this, SWT.TOGGLE);
        showState();
        button.addListener(SWT.Selection, e -> {
            this.relative = !this.relative;
            showState();
            String path = pathText.getText();
            if (!path.isEmpty()) {
                pathSetter.accept(switchPath(path, modelFolder, this.relative));
            }
        });
    }

    private void showState() {
        button.setSelection(relative);
        button.setText(relative ? "Relative" : "Absolute");
    }

    /**
     * @return the path in the form asked for: relative to the folder (when it lies inside it) or absolute
     */
    static String switchPath(String path, String folder, boolean relative) {
        Path base = Path.of(folder).toAbsolutePath().normalize();
        Path absolute = base.resolve(path).normalize();
        return relative && absolute.startsWith(base) ? base.relativize(absolute).toString() : absolute.toString();
    }
}
