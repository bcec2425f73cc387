/*
 * Wraps an active object class, parsed once from an XML element in the constructor, as a palette
 * entry that serves that class and its first child to callers. It always reports itself visible,
 * not tied to a tool, with no drag operations and no drag data, so it is used for display and
 * lookup rather than drag-and-drop. The category is plain state that the palette sets and reads
 * back.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.GraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.serialization.ActiveObjectClassSerializationUtil;
import com.miremex.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.graphics.Image;
import org.jdom2.Element;

public class ActiveObjectPaletteItem extends GraphicsItem {

  private ActiveObjectClass activeObjectClass;
  private String itemName;
  private String category;

  public ActiveObjectPaletteItem(String name, Image image, Element aocElem) {
    super(name);
    this.itemName = name;
    // The same image goes into slots 0 and 1, so both image variants of the item show it.
    setImage(image, 0);
    setImage(image, 1);
    try {
      // Parses with root path "/", a fresh false flag and empty maps. On SerializationException
      // the trace is printed and activeObjectClass stays null.
      activeObjectClass = ActiveObjectClassSerializationUtil
          .processActiveObjectClassElement(aocElem, "/", new AtomicBoolean(false), Collections.emptyMap(), Collections.emptyMap(), null, "");
    } catch (SerializationException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getName() {
    return itemName;
  }

  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  public void setVisible(boolean visible) {
  }

  @Override
  public boolean isToolAccosiated() {
    return false;
  }

  @Override
  public int getDragOperations() {
    return 0;
  }

  @Override
  public Object createDragData(IGraphicsPage page) {
    return null;
  }

  public ActiveObjectClass getActiveObjectClass() {
    return activeObjectClass;
  }

  @Override
  public String getCategory() {
    return category;
  }

  @Override
  public void setCategory(String category) {
    this.category = category;
  }

  public AbstractModelElement getFirstChildElement() {
    // Works on a copy so that removing the agent link leaves the model's child list untouched. For
    // example, children [link, A, B] give A, and children [link] give null.
    List<Object> children = new ArrayList<>(activeObjectClass.getChildren());
    children.remove(activeObjectClass.getAgentLink());
    return children.isEmpty() ? null : (AbstractModelElement) children.get(0);
  }
}
