/*
 * Paints a GraphicsObject through a Transform whose scale follows the zoom field and whose
 * translation is panned by dragging. Presses record the drag origin, and each drag adds the
 * movement since the previous event to the translation, then repaints. The component's size
 * follows the graphic's width and height.
 */
package welvarel.app.graphics;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

import welvarel.graphics.GraphicsObject;
import welvarel.graphics.Transform;

public class GraphicsComponent extends JComponent
{
  protected GraphicsObject graphics;
  /**
   * Copied into the transform's scale at every paint; it is set from outside, for example by
   * GraphicsFrame's slider.
   */
  double zoom = 1.0;

  Transform transform = new Transform();

  int dragStartX, dragStartY;

  public GraphicsComponent()
  {
    this(null);
  }

  public GraphicsComponent(GraphicsObject graphics)
  {
    this.graphics = graphics;

    setDoubleBuffered(false);
    addMouseListener(new MouseAdapter()
      {
	@Override
	public void mousePressed(MouseEvent e)
	{
	  dragStartX = e.getX();
	  dragStartY = e.getY();
	}
      }
    );

    addMouseMotionListener(new MouseMotionAdapter()
      {
	@Override
	public void mouseDragged(MouseEvent e)
	{
	  int currentX = e.getX();
	  int currentY = e.getY();

	  // Only the movement since the last event is added, so a drag from x 100 to x 130 over
	  // several events adds 30 in total.
	  transform.xTranslation += currentX - dragStartX;
	  transform.yTranslation += currentY - dragStartY;

	  dragStartX = currentX;
	  dragStartY = currentY;

	  repaint();
	}
      }
    );
  }

  /**
   * Does not repaint; the caller repaints afterwards.
   */
  public void setGraphics(GraphicsObject graphics)
  {
    this.graphics = graphics;
  }

  public void paint(Graphics g)
  {
    super.paint(g);

    Graphics2D graphics2d = (Graphics2D)g;

    graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    if(g == null || graphics == null)
      return;

    transform.xScale = zoom;
    transform.yScale = zoom;

    graphics.paint(g, transform);
  }

  /**
   * Minimum and maximum both equal the preferred size, so layouts give the component exactly the
   * graphic's size.
   */
  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();

    if(graphics != null)
	  {
      // Restrict to maximum window size
	    int width = (graphics.width > 32000)?32000:(int)graphics.width;
	    // A graphic 50000 wide is reported as 32000 wide.
	    int height = (graphics.height > 32000)?32000:(int)graphics.height;

	    return new Dimension(width + insets.left + insets.right,
		    height + insets.top + insets.bottom);
	  }
    else
	    return new Dimension(50, 50);
  }

  public Dimension getMaximumSize()
  {
    return getPreferredSize();
  }  
}
