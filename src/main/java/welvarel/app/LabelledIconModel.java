package welvarel.app;

import java.awt.Point;

import javax.swing.Icon;

/**
 * This is the interface definition which must be implemented to
 * allow application objects to be displayed as a LabelledIcon.
 */
public interface LabelledIconModel
{
  /**
   * The location is used as the icon's position on the pane.
   */
  public Point getLocation();
  public void setLocation(Point location);

  /**
   * Shown while the LabelledIcon is selected; getIcon is shown otherwise.
   */
  public Icon getSelectedIcon();
  public Icon getIcon();

  public String getDisplayName();
}
