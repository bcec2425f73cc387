/*
 * Draws a highlight for the pedestrian currently selected in the settings: a solid circle around
 * it, a dotted line to its path target and, for groups, links to the other members and a dashed
 * box. The engine shape built in the constructor forwards each draw call to drawSelected.
 * drawSelected looks up the selection afresh every time, so nothing is drawn while no pedestrian
 * is selected.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.UtilitiesDrawing;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

final class PedSelectionDrawer implements Serializable {

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private transient PedSettings settings;

    private Shape shape;

	protected PedSelectionDrawer(PedSettings settings) {
        this.settings = settings;

        // Anonymous shape bound to this drawer; contains always returns false, so the highlight
        // never answers hit tests.
        this.shape = new Shape() {
            private static final long serialVersionUID = 1L;

            public final void draw(final Panel panel, final Graphics2D gr, final AffineTransform diagram_2_screen, boolean toImage) {
                PedSelectionDrawer.this.drawSelected(panel, gr, diagram_2_screen, toImage);
            }

            public final boolean contains(double x, double y) {
                return false;
            }
        };
    }

    private PedSettings getSettings() {
		return this.settings;
	}

	public final Shape getShape() {
		return this.shape;
	}

	private void drawSelected(Panel panel, Graphics2D gr, AffineTransform diagram_2_screen, boolean toImage) {
        Agent siblingRaw;
        if ((siblingRaw = this.settings.getSelectedPed()) != null) {
            drawPed(siblingRaw, panel, gr, diagram_2_screen, toImage);
        }
    }

    private void drawPed(Agent ped, Panel panel, Graphics2D gr, AffineTransform diagram_2_screen, boolean toImage) {
        PedExtension extension = PedExtensionUtils.getExtension(ped);
        double x = extension.getAnimationX();
        double y = extension.getAnimationY();
        // Passed as both size arguments of the oval, so the oval's size is twice the pedestrian's
        // pixel diameter.
        double r = 2.0D * extension.getDiameterInPixels();

        UtilitiesDrawing.drawOval(panel, gr, diagram_2_screen, x, y, 0.0D, 1.0D, 1.0D, ped.getColor(), null, r, r, 1.0D, Presentable.LINE_STYLE_SOLID);

        if (extension.getPathTarget() != null) {
            // Position and target are in model units, so their difference is converted to
            // animation length and used as the line's offset from the pedestrian's drawn position.
            double dx = extension.getGroundWrapper().toAnimationLength(extension.getPathTarget().getPoint().x - extension.getPositionVector().x);
            double dy = extension.getGroundWrapper().toAnimationLength(extension.getPathTarget().getPoint().y - extension.getPositionVector().y);

            UtilitiesDrawing.drawLine(panel, gr, diagram_2_screen, x, y, 0.0D, 1.0D, 1.0D, ped.getColor(), dx, dy, 1.0D, Presentable.LINE_STYLE_DOTTED);
        }

        if (extension.getGroup() != null) {
            drawGroup(extension.getGroup(), panel, gr, diagram_2_screen);
        }
    }

    private static void drawGroup(PedGroup group, Panel panel, Graphics2D gr, AffineTransform diagram_2_screen) {
        // A group of fewer than two members has nothing to link or enclose.
        if (group.size() < 2) {
            return;
        }

        Agent leader = group.getLeader();
        PedExtension leaderExtnsion = PedExtensionUtils.getExtension(leader);
        double xLeader = leaderExtnsion.getAnimationX();
        double yLeader = leaderExtnsion.getAnimationY();

        double xMin = xLeader;
        double yMin = yLeader;
        double xMax = xLeader;
        double yMax = yLeader;

        // ends up holding the extension of the last member drawn
        PedExtension extension = leaderExtnsion;

        // Grows the box from the leader's position over every other member and draws a dotted line
        // from the leader to each one, in that member's color.
        for (int i = 0; i < group.size(); i++) {
            Agent ped = group.getPeds().get(i);

            if (ped == leader) {
                continue;
            }

            extension = PedExtensionUtils.getExtension(ped);
            double x = extension.getAnimationX();
            double y = extension.getAnimationY();

            if (x < xMin) {
                xMin = x;
            }

            if (x > xMax) {
                xMax = x;
            }

            if (y < yMin) {
                yMin = y;
            }

            if (y > yMax) {
                yMax = y;
            }

            UtilitiesDrawing.drawLine(panel, gr, diagram_2_screen, xLeader, yLeader, 0.0D, 1.0D, 1.0D, ped.getColor(), x - xLeader, y - yLeader, 1.0D, Presentable.LINE_STYLE_DOTTED);
        }

        // The padding uses that last member's diameter: members at x 10 and 30 with r 4 give xLow
        // 6 and a width of 30 + 4 - 6 = 28.
        double r = extension.getDiameterInPixels();
        double xLow = xMin - r;
        double yLow = yMin - r;
        double w = xMax + r - xLow;
        double h = yMax + r - yLow;

        UtilitiesDrawing.drawRectangle(panel, gr, diagram_2_screen, xLow, yLow, 0.0D, 1.0D, 1.0D, leader.getColor(), null, w, h, 1.0D, Presentable.LINE_STYLE_DASHED);
    }

}
