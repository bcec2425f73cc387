/*
 * Modal Swing dialog that shows a message above a progress bar and, when a non-negative time
 * threshold is given, a hidden remaining-time row below it. show builds, sizes and places the
 * dialog; callers then make it visible, which records the start time, and feed it setProgress and
 * setMessage. setProgress switches between indeterminate and 0 to 100 modes and, once the
 * threshold has elapsed, estimates the time left from the elapsed time and the percentage. close
 * hides and disposes it, and after dispose setVisible has no effect.
 */
package com.miremex.engine.internal.progress;

import com.miremex.engine.internal.AnalysisMessages;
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

final class ProgressDialog extends JDialog {

    private static final long serialVersionUID = -7255203096118242975L;

    private JPanel progressPanel = null;
    private JProgressBar progressBar = null;

    private JLabel messageLabel = null;
    private JLabel timeLabel = null; //remaining time

    private boolean indeterminate = true;
    private boolean closed = false;

    /**
     * Controls only whether the percentage string is painted on the bar in determinate mode; the
     * time row depends on timeThresholdMs alone.
     */
    private final boolean showTimeRemaining;
    /**
     * Negative disables the remaining-time row; otherwise the estimate appears only after this
     * many milliseconds since the dialog was first shown.
     */
    private final long timeThresholdMs;

    /**
     * Stays -1 until the first setVisible(true) and goes back to -1 on dispose.
     */
    private long shownAt = -1; //time when shown, used for remaining time calculation
    private JPanel timePanel;

    private ProgressDialog(Frame frame, String title, boolean trackTimeRemaining, long timeThresholdMs) throws HeadlessException {
        super(frame, title);
        this.showTimeRemaining = trackTimeRemaining;
        this.timeThresholdMs = timeThresholdMs;
        initDialog();
    }

    /**
     * Lazily creates the progress bar.
     *
     * @return JProgressBar
     */
    private JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setValue(0);
            // The bar starts indeterminate because the flag starts true; the first non-negative
            // setProgress switches it to a determinate bar.
            if (this.indeterminate) {
                progressBar.setIndeterminate(true);
            }
        }
        return progressBar;
    }

    public final void setMessage(String m) {
        if (messageLabel != null) {
            messageLabel.setText(m);
            this.invalidate();
            // The dialog only grows to fit a longer message; a shorter one leaves the width as it
            // is.
            if (getPreferredSize().width > getWidth()) {
                pack();
                WindowUtils.fitToScreen(this);
            }
        }
    }

    @Override
    public final void dispose() {
        this.closed = true;
        this.shownAt = -1;
        if (this.indeterminate) {
            progressBar.setIndeterminate(false);
        }
        super.dispose();
    }

    /**
     * This method initializes this dialog
     */
    private void initDialog() {
        // The window frame's close button does nothing, so only close or dispose end the dialog.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setBounds(0, 0, 300, 80);
        this.setModal(true);
        this.setResizable(false);
        this.setContentPane(buildContent());

    }

    /**
     * This method initializes the content pane
     *
     * @return JPanel
     */
    private JPanel buildContent() {
        if (progressPanel == null) {
            messageLabel = new JLabel();
            progressPanel = new JPanel();
            progressPanel.setLayout(new BorderLayout(5, 5));
            progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            progressPanel.add(getProgressBar(), BorderLayout.CENTER);
            progressPanel.add(messageLabel, BorderLayout.NORTH);

            // The time row is built hidden and is revealed by setProgress once the threshold has
            // passed.
            if (timeThresholdMs >= 0) {
                timeLabel = new JLabel("--:--:--");
                timePanel = new JPanel(new BorderLayout(20, 5));
                timePanel.add(new JLabel(AnalysisMessages.timeRemainingLabel), BorderLayout.WEST);
                timePanel.add(timeLabel, BorderLayout.EAST);
                timePanel.setVisible(false);
                progressPanel.add(timePanel, BorderLayout.SOUTH);
            }
        }
        return progressPanel;
    }

    public static ProgressDialog show(Component comp, String message, String title, boolean trackRemainedTime, long timeThresholdMs) {
        ProgressDialog dlg = new ProgressDialog(JOptionPane.getFrameForComponent(comp), title, trackRemainedTime, timeThresholdMs);
        int width = 0;
        dlg.setMessage(message);
        // Measures the width with the time row shown, then hides it again, so the dialog opens at
        // least wide enough for the row it may reveal later.
        if (dlg.timePanel != null) {
            dlg.timePanel.setVisible(true);
            dlg.invalidate();
            dlg.pack();
            width = dlg.getWidth();
            dlg.timePanel.setVisible(false);
            dlg.invalidate();
        }
        dlg.pack();
        if (dlg.getWidth() < width) {
            dlg.setSize(width, dlg.getHeight());
        }
        dlg.setLocationRelativeTo(comp);
        WindowUtils.fitToScreen(dlg);

        return dlg;
    }

    public final void setProgress(int n) {
        // A negative value switches to indeterminate mode and resets the time label to "-";
        // repeated negative calls change nothing.
        if (n < 0) {
            if (!this.indeterminate) {
                if (timeThresholdMs >= 0) {
                    timeLabel.setText("-");
                }
                this.indeterminate = true;
                getProgressBar().setIndeterminate(true);
                if (showTimeRemaining) {
                    getProgressBar().setStringPainted(false);
                }
            }
        } else {
            if (this.indeterminate) {
                this.indeterminate = false;
                getProgressBar().setIndeterminate(false);
                if (showTimeRemaining) {
                    getProgressBar().setStringPainted(true);
                }
            }

            // Out-of-range values are clamped, e.g. 150 becomes 100 and -0 stays 0.
            n = Math.min(100, Math.max(0, n));

            getProgressBar().setValue(n);

            if (timeThresholdMs >= 0) {
                long now = System.currentTimeMillis();
                // Requiring n > 0 also keeps the estimate below from dividing by zero.
                if ((now - shownAt) >= timeThresholdMs && n > 0) {
                    if (!timePanel.isVisible()) {
                        timePanel.setVisible(true);
                        this.invalidate();
                        pack();
                        WindowUtils.fitToScreen(this);
                    }
                    // Assumes a constant rate: elapsed time per percent times the percent left, in
                    // seconds. E.g. 30000 ms elapsed at n = 25 gives 30000 / 25 * 75 / 1000 = 90
                    // s, shown as 00:01:30.
                    long timeRemained = Math.round(((now - shownAt) / (double) n) * (100 - n) / 1000.0);

                    String timeStr = formatTime(timeRemained);

                    timeLabel.setText(timeStr);
                }
            }
        }
    }

    /**
     * Formats seconds as hh:mm:ss with two-digit zero padding; hours do not wrap, so 360000 s
     * gives 100:00:00.
     */
    private static String formatTime(long timeRemain) {
        int min = (int) (timeRemain / 60);
        long sec = timeRemain - min * 60;
        int hr = min / 60;
        min = min - hr * 60;

        StringBuilder sb = new StringBuilder();
        if (hr < 10) {
            sb.append('0');
        }
        sb.append(hr).append(':');

        if (min < 10) {
            sb.append('0');
        }
        sb.append(min).append(':');

        if (sec < 10) {
            sb.append('0');
        }
        sb.append(sec);

        return sb.toString();
    }

    @Override
    public final void setVisible(boolean v) {
        // Once closed is set by dispose, calls are ignored, so a disposed dialog is not shown
        // again; shownAt is recorded only on the first show.
        if (!closed) {
            if (v && shownAt < 0) {
                shownAt = System.currentTimeMillis();
            }

            super.setVisible(v);
        }
    }

    public final void close() {
        setVisible(false);
        this.closed = false;
        dispose();
    }
}
