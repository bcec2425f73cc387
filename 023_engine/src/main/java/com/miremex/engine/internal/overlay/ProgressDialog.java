/*
 * A modal progress dialog that the user cannot close. It shows a message, a progress bar and, when
 * estimateDelay is non-negative, a remaining-time row. The bar stays indeterminate until a
 * non-negative progress value arrives and switches back on a negative one. The time row appears
 * once estimateDelay milliseconds have passed since the dialog was first shown. showDialog sizes
 * the dialog wide enough for that row in advance. finish and the disposed flag close it and stop a
 * late setVisible call from reopening it.
 */
package com.miremex.engine.internal.overlay;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ProgressDialog extends JDialog {
    private static final long   serialVersionUID        = -7255203096118242975L;

    private JPanel              panel                   = null;
    private JProgressBar        progressBar             = null;
    private JLabel              messageLabel            = null;
    private JLabel              timeLabel               = null;

    /**
     * True until a progress value of zero or more arrives; a negative value sets it again.
     */
    private boolean             indeterminate           = true;
    /**
     * Once true, every setVisible call is ignored.
     */
    private boolean             disposed                = false;
    private final boolean showPercentage;
    private final long estimateDelay;

    /**
     * -1 until the dialog is first shown; the time estimate is measured from this moment.
     */
    private long                startTime               = -1;
    private JPanel      timePanel;


    private ProgressDialog(Frame owner, String title, boolean showPercentage, long estimateDelay) throws HeadlessException {
        super(owner, title);
        this.showPercentage = showPercentage;
        this.estimateDelay = estimateDelay;
        this.configure();
    }

    private JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setValue(0);

            if (indeterminate) {
                progressBar.setIndeterminate(true);
            }
        }
        return progressBar;
    }

    public void setMessage(String message) {
        if (messageLabel != null) {
            messageLabel.setText(message);
            invalidate();
            // The dialog only grows to fit a longer message; it never shrinks for a shorter one.
            if (getPreferredSize().width > getWidth()) {
                pack();
                WindowUtils.fitToScreen(this);
            }
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        startTime = -1;
        if (indeterminate) {
            // progressBar is always created by buildContent during construction, so it is non-null
            // here.
            progressBar.setIndeterminate(false);
        }
        super.dispose();
    }

    private void configure() {
        // The user cannot close the dialog; only finish closes it. The 300 by 80 bounds are
        // replaced by pack in showDialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setBounds(0, 0, 300, 80);
        setModal(true);
        setResizable(false);
        setContentPane(buildContent());
    }

    private JPanel buildContent() {
        if (panel == null) {
            messageLabel = new JLabel();
            panel = new JPanel();

            panel.setLayout(new BorderLayout(5, 5));

            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(getProgressBar(), BorderLayout.CENTER);
            panel.add(messageLabel, BorderLayout.NORTH);
            // timeLabel and timePanel exist only when estimateDelay is non-negative; later code
            // checks estimateDelay or timePanel before using them.
            if (estimateDelay >= 0) {
                timeLabel = new JLabel("--:--:--");
                timePanel = new JPanel(new BorderLayout(20, 5));
                timePanel.add(new JLabel(UiMessages.remainingTimeLabel), BorderLayout.WEST);
                timePanel.add(timeLabel, BorderLayout.EAST);
                timePanel.setVisible(false);
                panel.add(timePanel, BorderLayout.SOUTH);
            }

        }
        return panel;
    }

    public static ProgressDialog showDialog(Component parent, String message, String title,
                                            boolean showPercentage,
                                            long estimateDelay)
    {
        ProgressDialog dlg = new ProgressDialog(JOptionPane.getFrameForComponent(parent), title, showPercentage, estimateDelay);

        // expand to place for time label
        int prefWidth = 0;
        dlg.setMessage(message);
        // Measures the width with the time row visible, then hides the row, so the later pack
        // keeps at least that width and showing the row does not change it.
        if (dlg.timePanel != null) {
            dlg.timePanel.setVisible(true);
            dlg.invalidate();
            dlg.pack();
            prefWidth = dlg.getWidth();
            dlg.timePanel.setVisible(false);
            dlg.invalidate();
        }

        dlg.pack();
        if (dlg.getWidth() < prefWidth) {
            dlg.setSize(prefWidth, dlg.getHeight());
        }
        dlg.setLocationRelativeTo(parent);

        WindowUtils.fitToScreen(dlg);
        return dlg;
    }

    public void setProgress(int value) {
        // A negative value resets the time label to "-" and hides the percentage text.
        if (value < 0) {
            if (!indeterminate) {
                if (estimateDelay >= 0) {
                    timeLabel.setText("-");
                }
                indeterminate = true;
                getProgressBar().setIndeterminate(true);
                if (showPercentage) {
                    getProgressBar().setStringPainted(false);
                }
            }
            return;
        }
        if (indeterminate) {
            indeterminate = false;
            getProgressBar().setIndeterminate(false);
            if (showPercentage) {
                getProgressBar().setStringPainted(true);
            }
        }
        // Values above 100 are capped and values below 0 cannot reach this line.
        final int v = Math.min(100, Math.max(0, value));
        getProgressBar().setValue(v);
        if (estimateDelay >= 0) {
            final long ct = System.currentTimeMillis();
            if (ct - startTime >= estimateDelay) {
                if (v > 0) {
                    if (!timePanel.isVisible()) {
                        timePanel.setVisible(true);
                        this.invalidate();
                        this.pack();
                        WindowUtils.fitToScreen(this);
                    }
                    // Remaining seconds are elapsed time per percent times the percent left. For
                    // example, 30000 ms elapsed at v = 25 gives 30000 / 25 * 75 / 1000 = 90, shown
                    // as 00:01:30.
                    long elapsed = Math.round((ct - startTime) / (double)v * (100 - v) / 1000d);
                    timeLabel.setText(formatElapsed(elapsed));
                }
            }
        }
    }

    /**
     * Formats whole seconds as hh:mm:ss with zero padding; for example, 3725 gives hrs 1, mins 2
     * and secs 5, so "01:02:05". Hours of 100 or more print more than two digits.
     */
    private String formatElapsed(long elapsed) {
        int mins = (int) (elapsed / 60);
        long secs = elapsed - mins * 60;
        int hrs = mins / 60;
        mins -= hrs * 60;
        StringBuilder sb = new StringBuilder();
        if (hrs < 10) {
            sb.append('0');
        }
        sb.append(hrs).append(':');
        if (mins < 10) {
            sb.append('0');
        }
        sb.append(mins).append(':');
        if (secs < 10) {
            sb.append('0');
        }
        sb.append(secs);
        return sb.toString();
    }

    @Override
    public void setVisible(boolean b) {
        // check disposed to avoid dialogs popping up after they were asynchronously posted as completed
        if (!disposed) {
            // Only the first showing sets the start time; dispose resets it to -1.
            if (b && startTime < 0) {
                startTime = System.currentTimeMillis();
            }
            super.setVisible(b);
        }
    }

    /**
     * Hiding first releases the caller blocked in the modal setVisible(true). dispose then leaves
     * disposed true, so a setVisible posted later has no effect.
     */
    public void finish() {
        setVisible(false);
        disposed = false;
        dispose();
    }
}
