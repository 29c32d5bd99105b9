/*
 * Draws a filled and/or outlined triangle from three vertices, and stores the vertices as
 * attributes x0 through y2 of a "Triangle" element alongside the common attributes.
 */
package welvarel.graphics;

import java.awt.Color;
import java.awt.Graphics;

import welvarel.xml.XMLObject;

public class Triangle extends GraphicsObject {
   /**
    * These arrays hide the inherited x and y, so painting ignores the inherited position, and that
    * inherited position is what super.toXML writes as "x" and "y".
    */
   double[] x = new double[3];
   double[] y = new double[3];
   /**
    * Pixel buffers reused by each paint call and overwritten each time.
    */
   int[] renderX = new int[3];
   int[] renderY = new int[3];

   public Triangle(XMLObject xml) { fromXML(xml); }
   public Triangle() { }

   public Triangle(double x1, double y1, double x2, double y2, double x3, double y3) {
      // Without a fill colour, the triangle is drawn only with the default black outline.
      this(x1, y1, x2, y2, x3, y3, null);
   }

   public Triangle(double x1, double y1, double x2, double y2,
		   double x3, double y3, Color fillColour) {
      x[0] = x1;
      y[0] = y1;
      x[1] = x2;
      y[1] = y2;
      x[2] = x3;
      y[2] = y3;
      this.fillColour = fillColour;
   }

   public void paint(Graphics g, Transform transform) {
      for (int i = 0; i < x.length; i++) {
	 renderX[i] = (int) transform.transformX(x[i]);
	 renderY[i] = (int) transform.transformY(y[i]);
      }
      if (fillColour != null) {
	 g.setColor(fillColour);
	 g.fillPolygon(renderX, renderY, x.length);
      }
      if (outlineColour != null) {
	 g.setColor(outlineColour);
	 g.drawPolygon(renderX, renderY, x.length);
      }
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Triangle");
      super.toXML(xml);
      for (int i = 0; i < x.length; i++) {
	 xml.addAttribute("x" + i, x[i]);
	 xml.addAttribute("y" + i, y[i]);
      }
      return xml;
   }

   public void fromXML(XMLObject xml) {
      super.fromXML(xml);
      for (int i = 0; i < x.length; i++) {
	 x[i] = xml.getAttribute("x" + i, x[i]);
	 y[i] = xml.getAttribute("y" + i, y[i]);
      }
   }
}
