/*
 * Checks ConnectionGeometry.getDistanceToBounds on a 40x20 stock and on a Shadow added to it,
 * whose distances come from the stock's box.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConnectionGeometryTest {

    @Test
    void aFlowEndsAtTheBoxOfTheStockItsShadowStandsFor() {
        StockVariable stock = new StockVariable();
        stock.setName("inventory");
        stock.setWidth(40);
        stock.setHeight(20);
        Shadow shadow = new Shadow();
        stock.addModelElement(shadow);

        // through the side of the box, through its top, and through a corner region
        assertEquals(20, ConnectionGeometry.getDistanceToBounds(shadow, 0f));
        assertEquals(10, ConnectionGeometry.getDistanceToBounds(shadow, 90f));
        assertEquals(14, ConnectionGeometry.getDistanceToBounds(stock, 45f));
    }
}
