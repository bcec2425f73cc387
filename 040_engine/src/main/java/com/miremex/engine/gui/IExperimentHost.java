package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Experiment;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.ViewArea;

import java.util.function.Consumer;

/**
 * Controls the view and dialogs of a running experiment and supplies its animation frames.
 */
public interface IExperimentHost {

    void setPresentable(Presentable model);
    Presentable getPresentable();
    Experiment<?> getExperiment();

    void navigateHome();
    void setZoomAndPanningEnabled(boolean value);
    boolean isZoomAndPanningEnabled();
    void setDeveloperPanelEnabled(boolean value);
    void setDeveloperPanelVisibleOnStart(boolean developerPanelVisibleOnStart);
    /**
     * Sets the center of the view.
     */
    void setCenter(double x, double y);
    /**
     * Zooms in the camera by the given factor
     */
    void zoomIn(double factor);
    /**
     * Zooms out the camera by the given factor
     */
    void zoomOut(double factor);
    /**
     * Changes the current view area.
     * @param viewArea view area
     */
    void navigateTo(ViewArea viewArea);
    void showMessageDialog(String message);
    @MireMexInternalAPI
    void showErrorDialog(String title, String message);
    @MireMexInternalAPI
    void showErrorInModelDialog(String title, String message);
	/**
	 * Passes null callbacks, so implementations must accept a null onSuccess and onError.
	 */
	default void saveSnapshot(String name){
    	this.saveSnapshot(name, null, null);
    };
    void saveSnapshot(String name, Runnable onSuccess, Consumer<Throwable> onError);
    /**
     * Passes null callbacks here too.
     */
    default void loadSnapshot(String name){
    	this.loadSnapshot(name, null, null);
    };
    void loadSnapshot(String name,  Runnable onSuccess, Consumer<Throwable> onError);
    void close();
    void openWebSite(String url);
    void copyToClipboard(String s);
    /**
     * inspectType tells apart several inspect points on one presentable. removeInspect must be
     * given the same pair.
     */
    void addInspect(double x, double y, Presentable presentable, String inspectType);
    /**
     * Removes the inspect point being displayed.
     *
     * @param presentable the presentable object that is inspected.
     * @param inspectType a value that is used to distinguish multiple inspect points at one same presentable.
     */
    void removeInspect(Presentable presentable, String inspectType);

    /**
     * Launches the experiment.
     */
    @MireMexInternalAPI
    void launch(boolean setup, boolean async);

    /**
     * Runs setup and launches synchronously.
     */
    default void launch(){
        launch(true, false);
    }

    @MireMexInternalAPI
    LaunchConfiguration getConfiguration();

    /**
     * Retrieves the data necessary for animation.
     */
    @MireMexInternalAPI
    AnimationPacket getUpdate(boolean requestFullFrame);

    @MireMexInternalAPI
    long getNextFrameNumber();

    @MireMexInternalAPI
    void setSendConsoleItems(boolean send);

    @MireMexInternalAPI
    void executeUserAction(long id, String data);
    @MireMexInternalAPI
    void executeCommand(String name, String data);
    @MireMexInternalAPI
    double getProgress();
    @MireMexInternalAPI
    void setSpeed(double speed);
    @MireMexInternalAPI
    void setMaxFPS(double maxFPS);
    /**
     * Called when an agent is destroyed.
     */
    @MireMexInternalAPI
    void onAgentDestroyed_xjal(Agent agent);

}
