package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Experiment;

import java.util.Arrays;

/**
 * One animation update: drawing commands, console output and experiment status.
 */
@MireMexInternalAPI
public class SVGFrame {
	/**
	 * number and consoleUpdate are not set by the full constructor. They are set afterwards
	 * through their setters.
	 */
	private long number;
    private boolean fullFrame;
    /**
     * Producers send -1.0 when there is no engine or the time is infinite.
     */
    private double time;
    private SVGCommand[] commands;
    private ConsoleItem[] consoleUpdate;
    private Experiment.State state;
    private long step;
    /**
     * Producers send -1.0 when there is no engine or real-time mode is off.
     */
    private double timeScale;
    private double progress;
    private long realTime;
    /**
     * Heap still obtainable: the maximum heap minus used memory, not Runtime.freeMemory().
     */
    private long freeMemory;

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public boolean isFullFrame() {
        return fullFrame;
    }

    public void setFullFrame(boolean fullFrame) {
        this.fullFrame = fullFrame;
    }

    public ConsoleItem[] getConsoleUpdate() {
        return consoleUpdate;
    }

    public void setConsoleUpdate(ConsoleItem[] consoleUpdate) {
        this.consoleUpdate = consoleUpdate;
    }

    public double getTime() {
        return time;
    }

    public SVGCommand[] getCommands() {
        return commands;
    }

    public Experiment.State getState() {
        return state;
    }

    public long getStep() {
        return step;
    }

    public double getTimeScale() {
        return timeScale;
    }

    public double getProgress() {
        return progress;
    }

    public long getRealTime() {
        return realTime;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    /**
     * Leaves every field at its default, including null arrays.
     */
    @MireMexInternalAPI
    public SVGFrame() {
    }

    @MireMexInternalAPI
    public SVGFrame(double time, SVGCommand[] commands, boolean fullFrame, Experiment.State state, long step, double timeScale, double progress, long realTime, long freeMemory) {
        this.time = time;
        this.commands = commands;
        this.fullFrame = fullFrame;
        this.state = state;
        this.step = step;
        this.timeScale = timeScale;
        this.progress = progress;
        this.realTime = realTime;
        this.freeMemory = freeMemory;
    }

    @Override
    public String toString() {
    	// Needs commands to be non-null.
    	return new StringBuilder("SVGFrame [").append(number).append(", ").append(time).append(", ").append(commands.length).append(" commands: ").append(Arrays.toString(commands)).append("]").toString();
    }
}
