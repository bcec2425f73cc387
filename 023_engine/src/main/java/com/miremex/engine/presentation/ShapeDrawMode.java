package com.miremex.engine.presentation;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

/**
 * Controls behavior for drawing shapes in 2D and 3D modes
 */
public enum ShapeDrawMode {

    /**
     * Shape can be drawn both in 2D and 3D modes
     */
    SHAPE_DRAW_2D3D(true, true) {
        // The mode a shape may be drawn in, with flags for 2D and 3D support.
        @Override
        public ShapeDrawMode intersection(ShapeDrawMode other) {
            // Supports everything, so the result is whatever the other mode allows.
            return other;
        }
    },

    /**
     * Shape can be drawn only in 2D mode
     */
    SHAPE_DRAW_2D(true, false) {
        @Override
        public ShapeDrawMode intersection(ShapeDrawMode other) {
            // 2D and 3D cannot be combined. Any other mode yields 2D.
            if (other == SHAPE_DRAW_3D) {
                throw EngineUtils.trimStackTrace(new RuntimeException(String.format(UiMessages.INCOMPATIBLE_DRAW_MODES, this, other)));
            }
            return this;
        }
    },

    /**
     * Shape can be drawn only in 3D mode
     */
    SHAPE_DRAW_3D(false, true) {
        @Override
        public ShapeDrawMode intersection(ShapeDrawMode other) {
            if (other == SHAPE_DRAW_2D) {
                throw EngineUtils.trimStackTrace(new RuntimeException(String.format(UiMessages.INCOMPATIBLE_DRAW_MODES, this, other)));
            }
            return this;
        }
    };

    private final boolean supports2D;
    private final boolean supports3D;

    ShapeDrawMode(boolean supports2D, boolean supports3D) {
        this.supports2D = supports2D;
        this.supports3D = supports3D;
    }

    public boolean has2D() {
        return supports2D;
    }

    public boolean has3D() {
        return supports3D;
    }

    /**
     * The result is the same in either argument order. A 2D and 3D pair throws from both sides.
     */
    public abstract ShapeDrawMode intersection(ShapeDrawMode other);
}
