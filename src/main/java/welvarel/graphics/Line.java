/*
 * Draws a straight segment from x,y to x2,y2 and stores the second endpoint as extra "x2" and "y2"
 * attributes; width and height stay zero.
 */
package welvarel.graphics;

import java.awt.Graphics;

import welvarel.xml.XMLObject;

public class Line extends GraphicsObject {
   double x2;
   double y2;

   public Line(XMLObject xml) { fromXML(xml); }
   public Line() { }

   public Line(double x1, double y1, double x2, double y2) {
      super(x1, y1);
      this.x2 = x2;
      this.y2 = y2;
   }

   public void paint(Graphics g, Transform transform) {
      int ix1 = (int) transform.transformX(x);
      int iy1 = (int) transform.transformY(y);
      int ix2 = (int) transform.transformX(x2);
      int iy2 = (int) transform.transformY(y2);
      // The segment uses fillColour and ignores outlineColour, so a line with no fill colour
      // paints nothing.
      if (fillColour != null) {
	 g.setColor(fillColour);
	 g.drawLine(ix1, iy1, ix2, iy2);
      }
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Line");
      toXML(xml);
      xml.addAttribute("x2", x2);
      xml.addAttribute("y2", y2);
      return xml;
   }

   public void fromXML(XMLObject xml) {
      super.fromXML(xml);
      x2 = xml.getAttribute("x2", x2);
      y2 = xml.getAttribute("y2", y2);
   }
}
