/*
 * Fills a list lazily with the rows of a SQL query, in batches of 50000. The constructor counts
 * the query's rows, fills the list with that many nulls, and loads the first batch together with
 * the table metadata. get returns the placeholder for a null slot whose batch is not loaded, and
 * queues a load of that batch on a single worker thread. Each loaded batch is marked in
 * loadedRanges, and listeners are then notified on the SWT display thread. Subclasses build each
 * element from a result-set row in createElement.
 */
package com.miremex.views.database.editor.data;

import com.miremex.util.ALListenerList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.IQueryProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

public abstract class SQLBatchedList<E> extends ArrayList<E> implements IBatchedList<E> {

  private static final int LOAD_DELAY = 200;

  private static final long serialVersionUID = -4876675865810274200L;

  private final static int batchSize = 50000;

  /**
   * Holds one flag per batch; it stays null until the row count is known, and isRangeLoaded
   * reports false until then.
   */
  private volatile boolean[] loadedRanges;

  private IQueryProperties queryProperties;

  private ALListenerList<IBatchLoadedListener> batchListeners = new ALListenerList<>();

  private final ThreadPoolExecutor executor;

  private final E placeholder;

  /**
   * Records the batch most recently requested by get, so repeated reads from the same unloaded
   * batch queue only one load.
   */
  private int lastRangeIndex = -1;

  // delays loading so that quickly following range requests replace each other in the queue
  private Runnable delayTask = () -> {
    try {
      Thread.sleep(LOAD_DELAY);
    } catch (Exception exp) {
      ErrorHandlingUtils.log(exp);
    }
  };

  private SQLTableStructure structure;

  private final IDatabaseTableEditorInput editorInput;

  public SQLBatchedList(
      IDatabaseTableEditorInput editorInput,
      IQueryProperties queryProperties,
      E placeholder,
      boolean asyncLoadingCount) {
    super(0);
    this.editorInput = editorInput;
    this.queryProperties = queryProperties;
    this.placeholder = placeholder;
    // One worker thread with an unbounded queue runs the loads in order; allowCoreThreadTimeOut
    // lets the idle thread end after 300 ms.
    this.executor = new ThreadPoolExecutor(1, 1, 300L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    this.executor.allowCoreThreadTimeOut(true);

    if (asyncLoadingCount) {
      executor.execute(() -> loadRowCount());
    } else {
      loadRowCount();
    }
  }

  private void loadRowCount() {
    String query = buildQuery(0, 0);
    // Counts the rows by wrapping the generated query in a subquery.
    String queryCount = "SELECT COUNT (1) from ( " + query + ")";

    try (Connection con = editorInput.getConnection();
        PreparedStatement stmt = con.prepareStatement(queryCount);
        ResultSet rs = stmt.executeQuery();) {
      if (rs.next()) {
        int count = rs.getInt(1);
        // Fills the list with count nulls so size() reports the full row count from the start, and
        // each null marks a row not yet loaded.
        addAll(Arrays.asList((E[]) new Object[count]));
        // Integer division plus one gives the number of batches: 120000 rows give 3 flags covering
        // rows 0–49999, 50000–99999 and 100000–119999, and exactly 100000 rows also give 3 flags,
        // the last one empty.
        loadedRanges = new boolean[count / batchSize + 1];
        // The first batch is loaded on the same thread as the count and is the only load that
        // reads metadata, so structure is set here.
        loadRange(0, true);
      }
    } catch (SQLException exp) {
      ErrorHandlingUtils.log(exp);
    }
  }

  @Override
  public E get(int index) {
    E object = super.get(index);
    int rangeIndex = getRangeIndex(index);
    // A non-null slot is always returned directly; only a null slot in an unloaded batch triggers
    // a load.
    if (object == null && rangeIndex < loadedRanges.length && !isRangeLoaded(rangeIndex)) {
      if (lastRangeIndex != rangeIndex) {
        lastRangeIndex = rangeIndex;
        // Clearing the queue drops pending delays and loads for earlier batches, so fast scrolling
        // loads only the latest batch; a task that is already running still finishes.
        executor.getQueue().clear();
        // The delay occupies the worker for 200 ms before the load runs, and if another batch is
        // requested during that time, this load is removed from the queue.
        executor.execute(delayTask);
        executor.execute(() -> loadRange(rangeIndex, false));
      }
      return placeholder;
    }
    return object;
  }

  private void loadRange(int rangeIndex, boolean getMetadata) {
    // A batch that is already loaded is skipped, for example when scrolling returns to it after
    // another batch was requested.
    if (isRangeLoaded(rangeIndex)) {
      return;
    }
    // Batch 2 starts at row 2 * 50000 = 100000.
    int index = rangeIndex * batchSize;
    String query = buildQuery(index, batchSize);

    try (Connection con = editorInput.getConnection();
        PreparedStatement stmt = con.prepareStatement(query);
        ResultSet rs = stmt.executeQuery();) {
      if (getMetadata) {
        structure = DatabaseTableEditorUtils.initializeMetaData(editorInput.getElement(), rs);
      }
      while (rs.next()) {
        set(index++, createElement(rs));
      }
      // The flag is set only after every row is stored; an SQLException skips this, so the batch
      // stays marked as unloaded.
      loadedRanges[rangeIndex] = true;

      // Loads run on the worker thread, so listeners are called later on the SWT display thread.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          batchListeners.forEach((l) -> l.batchLoaded());
        }
      });
    } catch (SQLException exp) {
      ErrorHandlingUtils.log(exp);
    }
  }

  private String buildQuery(int index, int length) {
    return DatabaseTableEditorUtils.createQuery(queryProperties, index, length);
  }

  public abstract E createElement(ResultSet rs);

  @Override
  public void addBatchLoadedListener(IBatchLoadedListener listener) {
    batchListeners.addImpl(listener);
  }

  @Override
  public void removeBatchSelectedListener(IBatchLoadedListener listener) {
    batchListeners.removeImpl(listener);
  }

  @Override
  public boolean isRangeLoaded(int rangeIndex) {
    // loadedRanges is null until the row count has been read, so every batch reports false until
    // then.
    if (loadedRanges == null)
      return false;
    return loadedRanges[rangeIndex];
  }

  public SQLTableStructure getStructure() {
    return structure;
  }

}
