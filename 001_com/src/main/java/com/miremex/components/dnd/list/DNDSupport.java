package com.miremex.components.dnd.list;

import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Drag and drop of a vertical list of controls, one per element: a row dragged onto another place
 * of the list is moved there ({@link #onDragFinished}); in addition mode, set while something is
 * dragged from outside, a drop only marks the list as the drop target and remembers the place
 * ({@link #isDroppedInside}, {@link #getDNDToIndex}) for the drag source to act on.
 */
public class DNDSupport<T> {

    private static final int OPERATIONS = DND.DROP_MOVE | DND.DROP_COPY;
    private static final Transfer[] TRANSFERS = { ObjectTransfer.getInstance() };

    private final Supplier<Composite> container;
    private final Supplier<List<T>> elements;
    private final Function<T, Control> controlOf;
    private final DropTargetListener dropListener = new DropListener();

    private boolean showFeedback = true;
    private boolean additionMode;
    private boolean droppedInside;
    private int dndFromIndex = -1;
    /** The gap a drop goes to: 0 before the first row, the number of rows after the last. */
    private int dndToIndex = -1;

    public DNDSupport(Supplier<Composite> container, Supplier<List<T>> elements, Function<T, Control> controlOf) {
        this.container = container;
        this.elements = elements;
        this.controlOf = controlOf;
        DropTarget target = new DropTarget(container.get(), OPERATIONS);
        target.setTransfer(TRANSFERS);
        target.addDropListener(dropListener);
    }

    /** Makes the row of the element at the index draggable and a drop target. */
    public void addDND(Control row, int index) {
        DragSource source = new DragSource(row, DND.DROP_MOVE);
        source.setTransfer(TRANSFERS);
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                additionMode = false;
                dndFromIndex = index;
                DNDTransferData.getInstance().setData(elements.get().get(index));
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = elements.get().get(index);
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                DNDTransferData.getInstance().setData(null);
                dndFromIndex = -1;
                dndToIndex = -1;
                redraw();
            }
        });
        DropTarget target = new DropTarget(row, OPERATIONS);
        target.setTransfer(TRANSFERS);
        target.addDropListener(dropListener);
    }

    /** @return whether a dragged object may be dropped here: by default one of the list's own elements */
    protected boolean isValidObject(Object element) {
        return element != null && elements.get().contains(element);
    }

    /**
     * Called when a row is dropped on another place of the list.
     *
     * @param from the element's index before the move
     * @param to its index after the move
     */
    public void onDragFinished(Object object, int from, int to) {
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    /** @return a listener of the container drawing a line at the place a drop would go */
    public PaintListener getFeedbackListener() {
        return e -> {
            if (!showFeedback || dndToIndex < 0 || elements.get().isEmpty()) {
                return;
            }
            List<T> list = elements.get();
            int y;
            if (dndToIndex < list.size()) {
                Rectangle row = controlOf.apply(list.get(dndToIndex)).getBounds();
                y = row.y - 5;
            } else {
                Rectangle row = controlOf.apply(list.get(list.size() - 1)).getBounds();
                y = row.y + row.height + 5;
            }
            Rectangle area = container.get().getClientArea();
            e.gc.setLineWidth(2);
            e.gc.drawLine(area.x + 5, y, area.x + area.width - 5, y);
        };
    }

    public void setAdditionMode() {
        additionMode = true;
    }

    public boolean isDroppedInside() {
        return droppedInside;
    }

    public void setDroppedInside(boolean droppedInside) {
        this.droppedInside = droppedInside;
        if (!droppedInside) {
            additionMode = false;
            dndToIndex = -1;
            redraw();
        }
    }

    public int getDNDToIndex() {
        return dndToIndex;
    }

    private void redraw() {
        if (!container.get().isDisposed()) {
            container.get().redraw();
        }
    }

    /** @return the gap nearest to the point (display coordinates) */
    private int gapAt(int x, int y) {
        Point point = container.get().toControl(x, y);
        List<T> list = elements.get();
        for (int i = 0; i < list.size(); i++) {
            Rectangle row = controlOf.apply(list.get(i)).getBounds();
            if (point.y < row.y + row.height / 2) {
                return i;
            }
        }
        return list.size();
    }

    private class DropListener extends DropTargetAdapter {
        @Override
        public void dragEnter(DropTargetEvent event) {
            dragOver(event);
        }

        @Override
        public void dragOver(DropTargetEvent event) {
            if (isValidObject(DNDTransferData.getInstance().getData())) {
                event.detail = additionMode ? DND.DROP_COPY : DND.DROP_MOVE;
                dndToIndex = gapAt(event.x, event.y);
            } else {
                event.detail = DND.DROP_NONE;
                dndToIndex = -1;
            }
            redraw();
        }

        @Override
        public void dragLeave(DropTargetEvent event) {
            dndToIndex = -1;
            redraw();
        }

        @Override
        public void drop(DropTargetEvent event) {
            Object data = DNDTransferData.getInstance().getData();
            if (!isValidObject(data)) {
                return;
            }
            dndToIndex = gapAt(event.x, event.y);
            if (additionMode) {
                droppedInside = true;
            } else if (dndFromIndex != -1) {
                int to = dndToIndex > dndFromIndex ? dndToIndex - 1 : dndToIndex;
                if (to != dndFromIndex) {
                    onDragFinished(data, dndFromIndex, to);
                }
            }
        }
    }
}
