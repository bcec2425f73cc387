/*
 * Builds a choice menu of the view areas the source reports. Each item is labeled with the area's
 * title, or its map key when the title is null, and picking an item navigates to that area.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.ChoiceMenu;

import java.util.HashMap;
import java.util.Map;

class ViewAreaMenu extends ChoiceMenu<ViewArea> {
	
	ViewAreaMenu(Presentation presentation, Presentable source) {
		super(UiMessages.viewAreasTitle, presentation, source);
		Map<String , ViewArea> areas = new HashMap<String, ViewArea>();
		
		source.getViewAreas(areas);
		
		for (Map.Entry<String, ViewArea> next : areas.entrySet()) {
			ViewArea area = next.getValue();
			// Items follow HashMap iteration order, which need not match the order in which the
			// source added them.
			addItem(area, area.title != null ? area.title : next.getKey(), next.getKey());
		}	
	}

	@Override
	public void onItemSelected(ViewArea item) {
		item.navigateTo();		
	}
}
