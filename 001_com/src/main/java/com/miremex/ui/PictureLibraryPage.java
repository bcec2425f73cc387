package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.GraphicsPage;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.palletecomposites.layout.ListLayout;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.graphics.Image;
import org.jdom2.Element;

public class PictureLibraryPage extends GraphicsPage
{
	Collection<IGraphicsItem> items = new ArrayList<IGraphicsItem>();
	private ListLayout layout = new ListLayout();

	public static final String ANIMATION_CONTAINER_NAME = "animation_container";

	private String sourcePath;

	public PictureLibraryPage(String p_sourcePath)
	{
		sourcePath = p_sourcePath;
		loadItems();
	}

	@Override
	public GraphicsLayout getLayout()
	{
		return layout;
	}

	private void loadItems()
	{
		MireMexUIPlugin uiPlugin = MireMexUIPlugin.getDefault();

		for (GraphicsItemDescriptor itemDescriptor : ParsePicturesUtils.getItemDescriptors(sourcePath, uiPlugin))
		{
			String pictureName = itemDescriptor.getPictureName();
			Image pictureImage = itemDescriptor.getPictureImage();
			Element pictureData = itemDescriptor.getPictureData();
			String categoryName = itemDescriptor.getCategoryName();			
					
			ActiveObjectPaletteItem item = new ActiveObjectPaletteItem(pictureName, pictureImage, pictureData);
			if (item != null)
			{
				item.getActiveObjectClass().setParent(itemDescriptor.getModel());
				this.addItem(item, categoryName);
			}
		}
	}
}
