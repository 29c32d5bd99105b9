/*
 * Drives LabelledIcon with mouse events dispatched straight to it, with Item as its model and Pane
 * as the container that clears the selection and moves the selected icons. The test checks that a
 * press selects and a shift-press toggles. It checks that a drag moves every selected icon by the
 * drag offset. It checks that the shown icon and the label colours follow the selection.
 */
package welvarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Test;

public class LabelledIconTest {

  /**
   * The plain and selected icons are distinct objects over different image types, so assertSame
   * can tell which one the icon label shows.
   */
  static class Item implements LabelledIconModel {
    Point location;
    String name;
    Icon icon = new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB));
    Icon selectedIcon = new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));

    Item(String name, int x, int y) {
      this.name = name;
      location = new Point(x, y);
    }

    public Point getLocation() { return location; }
    public void setLocation(Point location) { this.location = location; }
    public Icon getSelectedIcon() { return selectedIcon; }
    public Icon getIcon() { return icon; }
    public String getDisplayName() { return name; }
  }

  /** The pane a caller would write: it clears and moves its icons. */
  static class Pane implements IconPaneModel {
    Vector icons = new Vector();

    LabelledIcon add(Item item) {
      LabelledIcon icon = new LabelledIcon(item, this);
      icons.addElement(icon);
      return icon;
    }

    public void deselectAll() {
      for (int i = 0; i < icons.size(); i++)
        ((LabelledIcon) icons.elementAt(i)).deselect();
    }

    /**
     * Moves each selected icon by the offset and stores the new point in its model too, so the
     * component and the model agree.
     */
    public void translateSelectedIcons(int dx, int dy) {
      for (int i = 0; i < icons.size(); i++) {
        LabelledIcon icon = (LabelledIcon) icons.elementAt(i);
        if (icon.isSelected()) {
          Point location = icon.getLocation();
          location.translate(dx, dy);
          icon.setLocation(location);
          icon.labelledIconModel.setLocation(location);
        }
      }
    }
  }

  /**
   * dispatchEvent hands the event to the icon's listeners before returning; x and y are relative
   * to the icon, and the click count is 1.
   */
  static void mouse(LabelledIcon icon, int id, int x, int y, boolean shift) {
    icon.dispatchEvent(new MouseEvent(icon, id, 0, shift ? InputEvent.SHIFT_DOWN_MASK : 0, x, y, 1, false));
  }

  @Test
  public void clickSelectsShiftTogglesAndDragMovesTheSelection() {
    Pane pane = new Pane();
    LabelledIcon first = pane.add(new Item("a rather long name", 10, 10));
    LabelledIcon second = pane.add(new Item("b", 100, 10));
    LabelledIcon third = pane.add(new Item("c", 200, 10));
    assertEquals(new Point(10, 10), first.getLocation());
    // The long name makes the text label the part that sets the icon's width.
    assertEquals(first.textLabel.getPreferredSize().width, first.getWidth());

    mouse(first, MouseEvent.MOUSE_PRESSED, 5, 5, false);
    assertTrue(first.isSelected());
    assertSame(first.labelledIconModel.getSelectedIcon(), first.iconLabel.getIcon());

    mouse(second, MouseEvent.MOUSE_PRESSED, 5, 5, true);
    assertTrue(first.isSelected());
    assertTrue(second.isSelected());

    // A press at (5, 5) and a drag to (9, 2) give an offset of (4, -3). First goes from (10, 10)
    // to (14, 7), second from (100, 10) to (104, 7), and the unselected third stays put.
    mouse(second, MouseEvent.MOUSE_DRAGGED, 9, 2, false);
    assertEquals(new Point(14, 7), first.getLocation());
    assertEquals(new Point(104, 7), second.getLocation());
    assertEquals(new Point(200, 10), third.getLocation());

    // A shift-press on a selected icon deselects only that icon and puts its plain icon back.
    mouse(second, MouseEvent.MOUSE_PRESSED, 5, 5, true);
    assertFalse(second.isSelected());
    assertSame(second.labelledIconModel.getIcon(), second.iconLabel.getIcon());

    // A plain press on an unselected icon clears the rest; the label colours swap back.
    mouse(third, MouseEvent.MOUSE_PRESSED, 5, 5, false);
    assertFalse(first.isSelected());
    assertTrue(third.isSelected());
    assertEquals(java.awt.Color.white, first.textLabel.getBackground());

    // A plain press on a selected icon keeps the group for a drag.
    mouse(second, MouseEvent.MOUSE_PRESSED, 5, 5, true);
    mouse(third, MouseEvent.MOUSE_PRESSED, 5, 5, false);
    assertTrue(second.isSelected());
  }
}
