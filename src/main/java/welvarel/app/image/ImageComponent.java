package welvarel.app.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;

import welvarel.image.Image;
import welvarel.image.Image32;

/**
 * A simple component which displays an image
 * If the component is of size other than that required to display
 * the image, JScrollPane can be used
 */
public class ImageComponent extends JComponent
{
  protected Image image;
  protected Image32 image32;
  protected java.awt.Image awtImage;

  protected ImageObserver imageObserver;

  protected boolean drawGraph = false;
  protected int x = 0, y = 0;
  protected int graphSize = 128;

  public ImageComponent()
  {
    this(null);
  }

  /**
   * @param image Image to display
   */
  public ImageComponent(Image image)
  {
    this(image, null);
  }

  public ImageComponent(Image image, ImageObserver imageObserver)
  {
    this.image = image;

    this.imageObserver = imageObserver;

    if(image != null)
    {
      // The image is converted once here, so that paint does not convert it again. setImage must
      // be called after the image changes.
      image32 = image.toImage32();
      awtImage = image32.toAWTImage();
    }

    addMouseListener(new MouseAdapter()
      {
	public void mouseClicked(MouseEvent e)
	{
	  redrawGraph(e);
	}
      }
    );

    addMouseMotionListener(new MouseMotionAdapter()
      {
	public void mouseDragged(MouseEvent e)
	{
	  redrawGraph(e);
	}
      }
    );
  }

  public void redrawGraph(MouseEvent e)
  {
    // x and y are only updated to points inside the image, which keeps the array indexing in paint
    // in range.
    if(drawGraph && e.getX() < image.width && e.getY() < image.height &&
       e.getX() >= 0 && e.getY() >= 0)
    {
      x = e.getX();
      y = e.getY();

      repaint();
    }
  }

  public void setDrawGraph(boolean drawGraph)
  {
    this.drawGraph = drawGraph;
  }

  public void setImage(Image image)
  {
    this.image = image;
    // The point shown stays inside a smaller image.
    x = Math.min(x, image.width - 1);
    y = Math.min(y, image.height - 1);

    image32 = image.toImage32();
    awtImage = image32.toAWTImage();
  }

  public void paint(Graphics g)
  {
    super.paint(g);

    if(image != null)
    {
      Insets insets = getInsets();

      // Draw image
      g.drawImage(awtImage, insets.left, insets.top, imageObserver);

      if(drawGraph)
      {
	// Channel values 0..255 are scaled into the graph height. With graphSize 128 the divisor is 2,
	// so 255 becomes 127.
	int divisor = 256/graphSize;

	// The row graph is drawn below the image, with higher values drawn higher. With graphSize 128,
	// a value of 127 is drawn one pixel below the image's bottom edge.
	int pixel = image32.data[y*image32.width];
	int lastr = ((pixel >> 16) & 0xff)/divisor;
	int lastg = ((pixel >> 8)  & 0xff)/divisor;
	int lastb = (pixel & 0xff)/divisor;

	// Draw R, G and B graph for this row
	for(int x2=1; x2<image32.width; x2++)
	{
	  // Pixels are stored row by row, at index x + y*width.
	  pixel = image32.data[x2 + y*image32.width];
	  int r = ((pixel >> 16) & 0xff)/divisor;
	  int gr = ((pixel >> 8) & 0xff)/divisor;
	  int b = (pixel & 0xff)/divisor;
	
	  g.setColor(Color.red);
	  g.drawLine(insets.left+x2-1, insets.top+graphSize-lastr+image32.height,
		     insets.left+x2, insets.top+graphSize-r+image32.height);

	  g.setColor(Color.green);
	  g.drawLine(insets.left+x2-1, insets.top+graphSize-lastg+image32.height,
		     insets.left+x2, insets.top+graphSize-gr+image32.height);

	  g.setColor(Color.blue);
	  g.drawLine(insets.left+x2-1, insets.top+graphSize-lastb+image32.height,
		     insets.left+x2, insets.top+graphSize-b+image32.height);

	  lastr = r;
	  lastg = gr;
	  lastb = b;
	}

	// The column graph is drawn to the right of the image, with higher values drawn further left.
	pixel = image32.data[x];
	lastr = ((pixel >> 16) & 0xff)/divisor;
	lastg = ((pixel >> 8)  & 0xff)/divisor;
	lastb = (pixel & 0xff)/divisor;

	// Draw R, G and B graph for this column
	for(int y2=1; y2<image32.height; y2++)
	{
	  pixel = image32.data[x + y2*image32.width];
	  int r = ((pixel >> 16) & 0xff)/divisor;
	  int gr = ((pixel >> 8) & 0xff)/divisor;
	  int b = (pixel & 0xff)/divisor;

	  g.setColor(Color.red);
	  g.drawLine(insets.left+image32.width+graphSize-lastr,
		     insets.top+y2-1,
		     insets.left+image32.width+graphSize-r,
		     insets.top+y2);

	  g.setColor(Color.green);
	  g.drawLine(insets.left+image32.width+graphSize-lastg,
		     insets.top+y2-1,
		     insets.left+image32.width+graphSize-gr,
		     insets.top+y2);

	  g.setColor(Color.blue);
	  g.drawLine(insets.left+image32.width+graphSize-lastb,
		     insets.top+y2-1,
		     insets.left+image32.width+graphSize-b,
		     insets.top+y2);

	  lastr = r;
	  lastg = gr;
	  lastb = b;
	}

	g.setColor(Color.black);
	
	// Draw value of red, green and blue at this pixel
	pixel = image32.data[x + y*image32.width];
	// The pixel under the pointer is printed with its full 0..255 channel values.
	int r = (pixel >> 16) & 0xff;
	int gr = (pixel >> 8) & 0xff;
	int b = (pixel) & 0xff;

	g.drawString("( "+r+", "+gr+", "+b+" )",
		     image32.width + 10, image32.height + 30);
	
      }
    }
  }

  /**
   * @return Minimum size that fits image
   */
  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  /**
   * @return Preferred size that fits image, and the graphs beside and below it when they are drawn
   */
  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    int graphArea = drawGraph ? graphSize : 0;

    if(image != null)
      return new Dimension(image.width + graphArea + insets.left + insets.right,
			   image.height + graphArea + insets.top + insets.bottom);
    else
      return new Dimension(50, 50);
  }

  /**
   * @return Maximum size that fits image
   */
  public Dimension getMaximumSize()
  {
    return getPreferredSize();
  }  
}
