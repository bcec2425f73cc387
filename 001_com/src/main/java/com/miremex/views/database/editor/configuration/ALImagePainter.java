/*
 * Picks the icon drawn in a column header from the sort direction the sort header layer reports
 * for that column and from whether the filter model holds an active filter for it. The six images
 * are loaded once in the constructor and returned as they are on every paint. Images created from
 * the plugin's image descriptors are released when the given composite is disposed.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.views.database.editor.filter.FilterTypeEnum;
import com.miremex.views.database.editor.filter.IFilterModel;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ALImagePainter extends ImagePainter {
  private Image unsortedImage;
  private Image descendingImage;
  private Image ascendingImage;
  private Image filterDescendingImage;
  private Image filterAscendingImage;
  private Image filterImage;
  private SortHeaderLayer<Record> sortHeaderLayer;
  private IFilterModel<Record, FilterData> filterModel;

  public ALImagePainter(IFilterModel<Record, FilterData> filterModel ,  Composite composite, SortHeaderLayer<Record> sortHeaderLayer) {
    this.filterModel = filterModel;
    this.sortHeaderLayer = sortHeaderLayer;
    // Taken from NatTable's GUIHelper rather than created here, so it is not among the images
    // disposed below.
    this.unsortedImage = GUIHelper.getImage("down_2");
    ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    this.descendingImage = imageManager.findImage("Descending", ImageManager.ImageType.VIEW).createImage();
    this.ascendingImage = imageManager.findImage("Ascending", ImageManager.ImageType.VIEW).createImage();
    this.filterDescendingImage = imageManager.findImage("FilterDescending", ImageManager.ImageType.VIEW).createImage();
    this.filterAscendingImage = imageManager.findImage("FilterAscending", ImageManager.ImageType.VIEW).createImage();
    this.filterImage = imageManager.findImage("Filter", ImageManager.ImageType.VIEW).createImage();
    // Ties the lifetime of the five created images to the composite, which frees their native
    // resources when it is disposed.
    composite.addDisposeListener(new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent e) {
          descendingImage.dispose();
          ascendingImage.dispose();
          filterDescendingImage.dispose();
          filterAscendingImage.dispose();
          filterImage.dispose();
      }
    });

  }

  @Override
  public Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
    // Both lookups use the same column index, so the sort model and the filter map must number
    // columns the same way.
    SortDirectionEnum sortDirection = this.sortHeaderLayer.getSortModel().getSortDirection(cell.getColumnIndex());
    FilterData filter = filterModel.getFilterDataMap().get(cell.getColumnIndex());
    // A missing entry and a filter of type ALL both count as no filter; for example, a column
    // sorted DESC with a filter of another type shows filterDescendingImage, while the same column
    // with an ALL filter shows descendingImage.
    boolean emptyFilter = filter == null || filter.getType() == FilterTypeEnum.ALL;
    if (emptyFilter) {
      if (sortDirection == SortDirectionEnum.ASC) {
        return ascendingImage;
      } else if (sortDirection == SortDirectionEnum.DESC) {
        return descendingImage;
      } else {
        // Any direction other than ASC or DESC falls through to the plain image.
        return unsortedImage;
      }
    } else {
      if (sortDirection == SortDirectionEnum.ASC) {
        return filterAscendingImage;
      } else if (sortDirection == SortDirectionEnum.DESC) {
        return filterDescendingImage;
      } else {
        return filterImage;
      }
    }
  }

}
