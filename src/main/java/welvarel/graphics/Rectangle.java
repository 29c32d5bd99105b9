/*
 * Draws an axis-aligned box centred on x,y, filled and/or outlined, and saves it as a "Rectangle"
 * element with only the common attributes. Arcs and groups build on it.
 */
package welvarel.graphics;

import java.awt.Graphics;

import welvarel.xml.XMLObject;

public class Rectangle extends GraphicsObject {
   public Rectangle(XMLObject xml) { fromXML(xml); }
   public Rectangle() { }

   public Rectangle(double x, double y, double width, double height) {
      super(x, y, width, height);
   }

   public void paint(Graphics g, Transform transform) {
      double ix = (int) transform.transformX(x);
      double iy = (int) transform.transformY(y);
      double dwidth = (int) transform.transformWidth(width);
      double iheight = (int) transform.transformHeight(height);
      ix -= dwidth / 2;
      iy -= iheight / 2;
      if (fillColour != null) {
	 g.setColor(fillColour);
	 int iwidth = (int) dwidth;
	 // A fill narrower than one pixel is widened to 1 so it stays visible, while drawRect still
	 // gets the raw width.
	 if (iwidth < 1) iwidth = 1;
	 g.fillRect((int) ix, (int) iy, iwidth, (int) iheight);
      }
      if (outlineColour != null) {
	 g.setColor(outlineColour);
	 g.drawRect((int) ix, (int) iy, (int) dwidth, (int) iheight);
      }
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Rectangle");
      super.toXML(xml);
      return xml;
   }
}
