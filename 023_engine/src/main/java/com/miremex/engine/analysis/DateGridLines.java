package com.miremex.engine.analysis;

import com.miremex.engine.Engine;
import com.miremex.engine.Presentable;
import com.miremex.engine.analysis.Chart.GridPosition;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A horizontal time axis labelled with dates: each tick's model time is shown as the date the
 * owner's engine gives it, in the chart's date pattern. In the IDE-driven mode (no engine) the
 * range's end is the given date and one model time unit lasts the given number of milliseconds.
 */
public class DateGridLines extends GridAxis {

    private static final long serialVersionUID = 3170492614585147028L;

    private transient Presentable owner;
    private final String pattern;
    private Date endTime;
    private long scale;

    public DateGridLines(Presentable owner, GridPosition position, Font font, Color lineColor, Color textColor,
            boolean drawLines, String pattern) {
        super(Chart.EAST, true, false, position, font, lineColor, textColor, drawLines);
        this.owner = owner;
        this.pattern = pattern;
    }

    /**
     * Labels the ticks without an engine: the range's end is <code>endTime</code> and one model
     * time unit is <code>scale</code> milliseconds.
     */
    public void setIDEDrivenMode(Date endTime, long scale) {
        this.endTime = endTime;
        this.scale = scale;
    }

    public void restoreOwner(Object newOwner) {
        owner = (Presentable) newOwner;
    }

    @Override
    protected String label(double value) {
        Date date;
        if (endTime != null) {
            date = new Date(endTime.getTime() - Math.round((getRangeEnd() - value) * scale));
        } else {
            Engine engine = owner == null ? null : owner.getEngine();
            if (engine == null) {
                return super.label(value);
            }
            date = engine.timeToDate(value);
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
