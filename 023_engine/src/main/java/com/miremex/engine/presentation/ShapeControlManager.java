/*
 * Keeps the list of Swing-backed controls shown on one panel and reconciles it with what is
 * currently drawn. The code depends on an order of calls: deactivateAll clears every control's
 * attached flag, confirmControl then re-attaches each control still on screen (creating it by
 * shape type on first sight) and syncs its bounds and state, and removeStaleControls finally drops
 * the controls nobody confirmed and adds new ones to the panel. A panel change then moves keyboard
 * focus to a button, at most once until enableFocusRequest reopens the gate. User edits go through
 * executeControlAction, which applies the change on the experiment's model action queue under its
 * write and read locks and then refreshes the presentation on the Swing event thread.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.analysis.BarChart;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Histogram;
import com.miremex.engine.analysis.Histogram2D;
import com.miremex.engine.analysis.PieChart;
import com.miremex.engine.analysis.Plot;
import com.miremex.engine.analysis.StackChart;
import com.miremex.engine.analysis.TimeColorChart;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ShapeControlManager {

	private Panel panel;
	/**
	 * Insertion order matters: findControl returns the first match, so a duplicate key added later
	 * is never found.
	 */
	private ArrayList<ShapeControl> controls = new ArrayList<ShapeControl>();

    /**
     * Resets the value of the matching control; if no control is registered for this presentable,
     * shape and subindex, the call does nothing.
     */
    public void setControlValueToDefalt(Presentable presentable, int shape, int subindex) {
        ShapeControl control = findControl(presentable, shape, subindex);
        if (control == null) return;
        control.setValueToDefault();
    }

    /**
     * Linear scan that returns the first control whose matches accepts the triple, or null when
     * none does.
     */
    public ShapeControl findControl(Presentable presentable, int shape, int subindex) {
        for (ShapeControl control : controls) {
            if (control.matches(presentable, shape, subindex)) {
                return control;
            }
        }
        return null;
    }

	ShapeControlManager(Panel panel) {
		super();
		this.panel = panel;
	}
	
	/**
	 * Only clears flags; controls that are not confirmed again before removeStaleControls are
	 * removed there.
	 */
	void deactivateAll() {
		for (ShapeControl control : controls) {
			control.setAttached(false);
		}
	}

    /**
     * Gate for requestButtonFocus: one request is made, and later ones are skipped until
     * enableFocusRequest sets it again.
     */
    private boolean focusAvailable = true;

	void removeStaleControls() {
		boolean updatePanel = false;
		// Walks backwards so removing an entry does not shift the positions still to be visited.
		for (int i = controls.size() - 1; i >= 0; i--) {
			ShapeControl control = controls.get(i);
			if (!control.isAttached()) {
				control.updatePanelMembership(false);
				controls.remove(control);
				updatePanel = true;
			} else if (!control.isInPanel()) {
                control.updatePanelMembership(true);
                updatePanel = true;
            }
		}
        // Any panel membership change, whether a removal or an addition, triggers the focus
        // request.
        if (updatePanel) {
            // request focus
            requestButtonFocus();
        }
    }

    void enableFocusRequest() {
        this.focusAvailable = true;
    }
	/**
	 * The gate is cleared before the search, so even a failed or fruitless attempt uses up the
	 * single request.
	 */
	private void requestButtonFocus() {
        if (!focusAvailable) return;
        this.focusAvailable = false;
        // request focus to button, if possible
        try {
            JButton b = null;
            // Scans children from last to first, so the last enabled JButton in the panel's
            // component order gets the focus.
            for (int i = panel.getComponentCount() - 1; i >= 0; i--) {
                Component c = panel.getComponent(i);
                if (c instanceof JButton && c.isEnabled()) {
                    b = (JButton)c;
                    break;
                }
            }
            if (b != null) {
                b.requestFocus();
            }
        } catch (Exception e) {
            // ignore
        }
	}

	/**
	 * Counts every control, attached or not.
	 */
	boolean hasWindow3D() {
		for (ShapeControl control : controls) {
			if (control instanceof ShapeWindow3D) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike hasWindow3D, only attached 3D windows refresh their world.
	 */
	void refreshWindows3D() {
		for (ShapeControl control : controls) {
			if (control instanceof ShapeWindow3D && control.isAttached()) {
				((ShapeWindow3D)control).refreshWorld3D();
			}
		}
	}

	/**
	 * An unknown shape type throws before anything is added to the list. A control that is found
	 * and already attached returns early, so bounds, enabled state and update run at most once per
	 * reconcile pass.
	 */
	public void confirmControl(Presentable element, int shapeType, int subindexShape, int x, int y, int width, int height) {
        ShapeType st = element.getShapeType(shapeType);
        ShapeControl control = findControl(element, shapeType, subindexShape);
		if (control == null) {
            switch (st) {
                case SHAPE_BUTTON:
                    control = new ShapeButton(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHECKBOX:
                    control = new ShapeCheckBox(element, shapeType, subindexShape);
                    break;
                case SHAPE_RADIOBUTTONS:
                    control = new ShapeRadioButtonGroup(element, shapeType, subindexShape);
                    break;
                case SHAPE_SLIDER:
                    control = new ShapeSlider(element, shapeType, subindexShape);
                    break;
                case SHAPE_TEXTFIELD:
                    control = new ShapeTextField(element, shapeType, subindexShape);
                    break;
                case SHAPE_COMBOBOX:
                    control = new ShapeComboBox(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_STACK:
                    control = new StackChart(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_PIE:
                    control = new PieChart(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_BAR:
                    control = new BarChart(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_PLOT:
                    control = new Plot(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_TIME_PLOT:
                    control = new TimePlot(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_TIME_STACK:
                    control = new TimeStackChart(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_TIME_COLOR:
                    control = new TimeColorChart(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_HISTOGRAM:
                    control = new Histogram(element, shapeType, subindexShape);
                    break;
                case SHAPE_CHART_HISTOGRAM2D:
                    control = new Histogram2D(element, shapeType, subindexShape);
                    break;
                case SHAPE_LISTBOX:
                    control = new ShapeListBox(element, shapeType, subindexShape);
                    break;
                case SHAPE_FILECHOOSER:
                    control = new ShapeFileChooser(element, shapeType, subindexShape);
                    break;
                case SHAPE_PROGRESSBAR:
                    control = new ShapeProgressBar(element, shapeType, subindexShape);
                    break;
                default:
                    throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_SHAPE_TYPE, st));
            }
			controls.add(control);
		} else if (control.isAttached()) {
			return; // already attached
		} 
		
		control.setAttached(true);
		JComponent component = control.getJComponent();
		// Bounds are written only when some coordinate or size differs.
		if (
				component.getX() != x
				|| component.getY() != y
				|| component.getWidth() != width
				|| component.getHeight() != height) {
			component.setBounds(x, y, width, height);
		}
        // The enabled state is read from the element on every confirm, so it follows model
        // changes.
        boolean isEnabled = element.isShapeControlEnabled(shapeType, subindexShape);
        if (component.isEnabled() != isEnabled) {
            component.setEnabled(isEnabled);
        }
		// Pulls the current model value into the widget after it is attached and positioned.
		control.update();
    }

    /**
     * Variant for ready-made controls: it adds the control if absent, attaches it with no early
     * return, skips the enabled sync and refreshes charts on every call.
     */
    public void confirmControl(ShapeControl element, int x, int y, int width, int height) {
        if (!controls.contains(element)) {
            controls.add(element);
        }
        element.setAttached(true);
        JComponent component = element.getJComponent();
        if (
                component.getX() != x
                        || component.getY() != y
                        || component.getWidth() != width
                        || component.getHeight() != height) {
            component.setBounds(x, y, width, height);
        }
        if (element instanceof Chart) {
            ((Chart) element).refresh();
        }
    }

	void executeControlAction(final ShapeControl control) {
		final Experiment experiment = panel.getPresentation().getExperiment();
		experiment.mutexModelActionQueue.enqueue(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				try {
					// The write lock is always taken before the read lock.
					synchronized (experiment.getMutexWrite_xjal()) {
						synchronized (experiment.getMutexRead_xjal()) {
							// safety check
							if (experiment instanceof ExperimentSimulation 
								&& control.getPresentable() instanceof Agent) {
								// Follows the owner chain up to the top agent; if that agent is
								// not the engine root, run returns at once, so no change is
								// applied and no refresh is scheduled.
								Agent scope = (Agent)control.getPresentable();
								while (scope.getOwner() != null) {
									scope = scope.getOwner();
								}
								if (scope != experiment.getEngine().getRoot()) {
									// agent does not belong to the running model
									return;
								}
							}
							control.applyChange();
						}
					}
				} catch (Throwable t) {
					// Thread death is rethrown; any other throwable is printed and kept for the
					// error dialog.
					EngineUtils.rethrowIfThreadDeath(t);
					error = t;
					t.printStackTrace();
				}
				// The message is built on the queue thread, and the dialog and the refresh run on
				// the event thread; the refresh happens whether or not the change failed.
				final String message = error == null ? null : EngineUtils.describeThrowable(error);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (message != null) {
							panel.getPresentation().showErrorDialog(message, UiMessages.ERROR_DIALOG_TITLE);
						}
						panel.getPresentation().refresh();
					}
				});
			}
		});
	}

}
