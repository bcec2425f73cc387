/*
 * Implements the experiment host with no user interface behind it. The only state is the engine,
 * from which the presentable root and the experiment are read. Every other call either does
 * nothing or returns a fixed value such as false, 0, 1, null or an empty map. The setters store
 * nothing, so a getter never reflects an earlier set; setZoom(2) still leaves getZoom at 1.
 * Getters such as getConfiguration, getUpdate and getFrameProducer return null.
 */
package com.miremex.engine;

import com.miremex.engine.gui.AnimationPacket;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGFrameProducer;
import com.miremex.engine.internal.presentation.RedrawStamp;
import com.miremex.engine.presentation.INavigationPoint;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.ViewArea;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class FakeExperimentHost implements IExperimentHost {
	
	protected final Engine engine;
	
	/**
	 * Rejects a null engine at construction with NullPointerException, so the two getters that
	 * read the engine never dereference null.
	 */
	public FakeExperimentHost(Engine engine) {
		Objects.requireNonNull(engine);
		this.engine = engine;
	}
	
	@Override
	public void setPresentable(Presentable presentable) {
		// nothing
	}

	@Override
	public Presentable getPresentable() {
		// Always returns the engine's root, since setPresentable is ignored.
		return engine.getRoot();
	}

	@Override
	public Experiment<?> getExperiment() {
		return engine.getExperiment();
	}

	@Override
	public void navigateHome() {
		// nothing
	}

	@Override
	public void setZoomAndPanningEnabled(boolean enabled) {
		// nothing
	}

	@Override
	public boolean isZoomAndPanningEnabled() {
		// The capability checks for zoom and panning, run control and speed control all report
		// false, because the matching setters are ignored.
		return false;
	}

	@Override
	public void setDeveloperPanelEnabled(boolean enabled) {
		// nothing
	}

	@Override
	public void setDeveloperPanelVisibleOnStart(boolean visible) {
		// nothing
	}

	@Override
	public void setRunControlEnabled(boolean enabled) {
		// nothing
	}

	@Override
	public boolean isRunControlEnabled() {
		return false;
	}

	@Override
	public void setSpeedControlEnabled(boolean enabled) {
		// nothing
	}

	@Override
	public boolean isSpeedControlEnabled() {
		return false;
	}

	@Override
	public void setCenter(double x, double y) {
		// nothing
	}

	@Override
	public double getZoom() {
		// Fixed at 1, since setZoom, zoomIn and zoomOut store nothing.
		return 1;
	}

	@Override
	public void zoomIn(double x) {
		// nothing
	}

	@Override
	public void zoomOut(double x) {
		// nothing
	}

	@Override
	public void navigateTo(ViewArea viewArea) {
		// nothing
	}

	@Override
	public void addInspect(double sx, double sy, Presentable presentable, String name) {
		// nothing
	}

	@Override
	public void removeInspect(Presentable presentable, String name) {
		// nothing
	}

	@Override
	public void showAllInspectionWindows() {
		// nothing
	}

	@Override
	public void hideAllInspectionWindows() {
		// nothing
	}

	@Override
	public void showMessageDialog(String message) {
		// nothing
	}

	@Override
	public void showErrorDialog(String message, String message1) {
		// nothing

	}

	@Override
	public void showErrorInModelDialog(String message, String message1) {
		// nothing

	}

	@Override
	public void saveSnapshot(String id, Runnable completion, Consumer<Throwable> error) {
		// nothing

	}

	@Override
	public void loadSnapshot(String id, Runnable completion, Consumer<Throwable> error) {
		// nothing

	}

	@Override
	public void close() {
		// nothing

	}

	@Override
	public void openWebSite(String address) {
		// nothing

	}

	@Override
	public void copyToClipboard(String string) {
		// nothing

	}

	@Override
	public void executeUserAction(long id, String actionGroupId) {
		// nothing

	}

	@Override
	public void executeCommand(String command, String args) {
		// nothing

	}

	@Override
	public Experiment.State getExperimentState() {
		// No experiment state is tracked, so null is returned instead of a state value.
		return null;
	}

	@Override
	public void setValue(String path, IExperimentHost.IValue value) {
		// nothing

	}

	@Override
	public Object getValue(String path) {
		return null;
	}

	@Override
	public Object callFunction(String functionPath, IExperimentHost.IValue... args) {
		return null;
	}

	@Override
	public void launch(boolean suspend, boolean postSettings) {
		// nothing
	}

	@Override
	public LaunchConfiguration getConfiguration() {
		return null;
	}

	@Override
	public AnimationPacket getUpdate(boolean consoleRequest) {
		return null;
	}

	@Override
	public long getNextFrameNumber() {
		// Frame numbers never advance; every call returns 0.
		return 0;
	}

	@Override
	public void setSendConsoleItems(boolean send) {
		// nothing

	}

	@Override
	public double getProgress() {
		// Progress is fixed at 0.
		return 0;
	}

	@Override
	public void setSpeed(double speed) {
		// nothing

	}

	@Override
	public void setMaxFPS(double maxFPS) {
		// nothing

	}

	@Override
	public void postExperimentSettings() {
		// nothing

	}

	@Override
	public void onAgentDestroyed_xjal(Agent agent) {
		// nothing
	}

	@Override
	public SVGFrameProducer getFrameProducer() {
		return null;
	}

	@Override
	public boolean isOmniverseAnimtaion() {
		return false;
	}

	@Override
	public INavigationPoint getCurrentNavigationPoint() {
		return null;
	}

	@Override
	public RedrawStamp getFrameFlag() {
		return null;
	}

	@Override
	public void setFrameFlag(RedrawStamp redrawStamp) {
		// nothing
	}
	
	@Override
	public Map<String, String> getDependencyModelFolders() {
		// Returns an empty map instead of null, so callers can iterate over it directly.
		return Collections.emptyMap();
	}
	
	@Override
	public void setZoom(double zoom) {
		// nothing
	}

	@Override
	public boolean has3D() {
		// Reports no 3D support, in line with the false results of the other capability queries.
		return false;
	}
	
}
