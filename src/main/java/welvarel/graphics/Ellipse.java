/*
 * Draws an ellipse centred on x,y inside its scaled box, and saves it as an "Ellipse" element that
 * has only the common attributes.
 */
package welvarel.graphics;

import java.awt.Graphics;

import welvarel.xml.XMLObject;

public class Ellipse extends GraphicsObject {
   public Ellipse(XMLObject xml) { fromXML(xml); }
   public Ellipse() { }

   public Ellipse(double x, double y, double width, double height) {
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
	 // A scaled width under one pixel is raised to 1, so a very narrow ellipse still fills a
	 // column. The outline below keeps the unclamped width.
	 if (iwidth < 1) iwidth = 1;
	 g.fillOval((int) ix, (int) iy, iwidth, (int) iheight);
      }
      if (outlineColour != null) {
	 g.setColor(outlineColour);
	 g.drawOval((int) ix, (int) iy, (int) dwidth, (int) iheight);
      }
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Ellipse");
      super.toXML(xml);
      return xml;
   }
}
