/*
 * Holds the result of a table query as a list that fills itself in ranges of 50000 rows. Loading
 * counts the rows, fills the list with that many nulls, reads the table structure and loads the
 * first range. This happens on the calling thread or on a single background thread. For a row in a
 * range that has not loaded, get returns a placeholder and queues that range on the same thread
 * after a short delay. Once a range has loaded, listeners are notified on the SWT UI thread. The
 * per-range flags are the state shared between the loader thread and readers.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseManager;
import com.miremex.database.editor.SQLTableStructure;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.util.ALListenerList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.Function;

import org.eclipse.swt.widgets.Display;

/**
 * A batch-loaded list implementation using data from resultset.
 */
public class SQLBatchedList<E> extends ArrayList<E> implements IBatchedList<E> {
    private static final int DEFAULT_DELAY_MS = 200; // default delay in milliseconds

    private static final long serialVersionUID = -4876675865810274200L;

    /**
     * One entry per range, set to 1 once the range has loaded. It is assigned on the loader thread
     * and read by callers of get, and it stays null until the rows have been counted.
     */
    private volatile AtomicIntegerArray rangeLoadedFlags;
    private SelectQueryProperties queryProperties;

    private ALListenerList<IBatchLoadedListener> batchListeners = new ALListenerList<>();
    private final ThreadPoolExecutor executor;
    private final Function<ResultSet, E> rowMapper;
    private final E placeholderValue;
    /**
     * The last range queued by get, so that reading many rows of one range queues it only once.
     */
    private int lastRequestedRange = -1;
    /**
     * Queued ahead of each range load. During the pause, a request for a newer range can clear the
     * queue and drop this load before it starts.
     */
    private Runnable delayTask = () -> {
        try {
            Thread.sleep(DEFAULT_DELAY_MS);
        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
        }
    };
    private SQLTableStructure structure;
    private final IDatabaseTableEditorInput<?> editorInput;

    /**
     * @param editorInput    the {@link IDatabaseTableEditorInput} providing editing of some table
     * @param rowMapper       a function to convert resultset data row to a {@link E} object value
     * @param placeholderValue a value to return until real data is not loaded
     */
    public SQLBatchedList(IDatabaseTableEditorInput<?> editorInput,
                          SelectQueryProperties queryProperties, Function<ResultSet, E> rowMapper,
                          E placeholderValue, boolean async) {
        super(0);
        this.editorInput = editorInput;
        this.queryProperties = queryProperties;
        this.rowMapper = Objects.requireNonNull(rowMapper);
        this.placeholderValue = placeholderValue;

        // A single worker with an unbounded queue runs the loads one at a time, in order.
        // allowCoreThreadTimeOut lets the thread end after 300 ms without work.
        this.executor = new ThreadPoolExecutor(1, 1,
                300L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);

        // With async set, the constructor returns at once, and the list stays empty until the row
        // count is known.
        if(async) {
            executor.execute(this::loadData);
        } else {
            loadData();
        }
    }

    private void loadData() {
        try {
            // For example, 120000 rows gives 120000 null entries and 120000 / 50000 + 1 = 3 flags,
            // for rows 0-49999, 50000-99999 and 100000-119999.
            final int rowCount = ALDB.data(DatabaseManager.global())
                    .getRowCount(editorInput.getElement(), queryProperties);
            // resize to required capacity
            addAll(Arrays.asList((E[]) new Object[rowCount]));

            // one flag per range of 50000 rows
            this.rangeLoadedFlags = new AtomicIntegerArray(rowCount / 50000 + 1);
            this.structure = readStructure2();

            // load initial range
            loadRange(0);
        } catch (SQLException e) {
            // If counting the rows fails, the list stays empty and the flags stay null.
            ErrorHandlingUtils.log(e);
        }
    }

    @Override
    public E get(int index) {
        E o = super.get(index);

        int rangeIndex = getRangeIndex(index);
        // Only a null entry in a range that has not loaded starts a load; null entries inside a
        // loaded range are returned as null.
        if (o == null
                && rangeIndex < rangeLoadedFlags.length() && !isRangeLoaded(rangeIndex)) {

            if (lastRequestedRange != rangeIndex) {
                lastRequestedRange = rangeIndex;

                // Clearing the queue drops loads for ranges that were requested earlier but have
                // not started, so the range asked for last is loaded first.
                executor.getQueue().clear();
                executor.execute(delayTask);

                executor.execute(() -> loadRange(rangeIndex));
            }
            return placeholderValue;
        }
        return o;
    }

    private SQLTableStructure readStructure2() {
        return ALDB.data(DatabaseManager.global())
                .readStructure(editorInput.getElement(), queryProperties);
    }

    private void loadRange(int rangeIndex) {
        // A range can be queued again after the last requested range has moved on and come back,
        // so a loaded range returns at once.
        if (isRangeLoaded(rangeIndex)) {
            return;
        }

        try {
            // Reads up to 50000 rows starting at rangeIndex * 50000, so range 2 starts at row
            // 100000. Each row is mapped and stored at the list index that the callback passes as
            // its count.
            ALDB.data(DatabaseManager.global()).forEachRow(editorInput.getElement(), queryProperties,
                    rangeIndex * 50000, 50000,
                    (set, count) -> set(count, rowMapper.apply(set)));

            // The flag is set only after the range's rows are stored, so get stops returning the
            // placeholder only once real rows are there.
            rangeLoadedFlags.set(rangeIndex, 1);
            // asyncExec passes the notification to the SWT UI thread without blocking the loader
            // thread.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    batchListeners.forEach(IBatchLoadedListener::batchLoaded);
                }
            });
        } catch (SQLException e) {
            ErrorHandlingUtils.log(e);
        }
    }

    @Override
    public void addBatchLoadedListener(IBatchLoadedListener watcher) {
        batchListeners.addImpl(watcher);
    }

    @Override
    public void removeBatchSelectedListener(IBatchLoadedListener watcher) {
        batchListeners.removeImpl(watcher);
    }

    @Override
    public boolean isRangeLoaded(int rangeIndex) {
        // Until the rows have been counted, every range counts as not loaded.
        if (rangeLoadedFlags == null) {
            return false;
        } else if (rangeLoadedFlags.get(rangeIndex) == 0) {
            return false;
        } else {
            return true;
        }
    }

    public SQLTableStructure getStructure() {
        return structure;
    }
}
