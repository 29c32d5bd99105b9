/*
 * Draws an arc segment of an ellipse whose box is centred on x,y, and stores it as an "Arc"
 * element with the box attributes plus two angles. Painting scales the box through the Transform,
 * moves the centre to a top-left corner, then fills and/or outlines in whichever colours are set.
 */
package welvarel.graphics;

import java.awt.Graphics;

import welvarel.xml.XMLObject;

public class Arc extends Rectangle {
   public double startAngle;
   public double arcAngle;

   public Arc(XMLObject xml) { fromXML(xml); }
   public Arc() { }

   public Arc(double x, double y, double width, double height,
	      double startAngle, double arcAngle) {
      super(x, y, width, height);
      this.startAngle = startAngle;
      this.arcAngle = arcAngle;
   }

   /**
    * Sizes are truncated to whole pixels before halving, so a transformed x of 100 with width 11
    * gives a corner at 94.5, drawn at 94. Angles are in degrees and rounded by adding 0.5 and
    * truncating, so 44.6 becomes 45.
    */
   public void paint(Graphics g, Transform transform) {
      double ix = (int) transform.transformX(x);
      double iy = (int) transform.transformY(y);
      double iwidth = (int) transform.transformWidth(width);
      double iheight = (int) transform.transformHeight(height);
      ix -= iwidth / 2;
      iy -= iheight / 2;
      if (fillColour != null) {
	 g.setColor(fillColour);
	 g.fillArc((int) ix, (int) iy, (int) iwidth, (int) iheight, (int) (startAngle + 0.5), (int) (arcAngle + 0.5));
      }
      if (outlineColour != null) {
	 g.setColor(outlineColour);
	 g.drawArc((int) ix, (int) iy, (int) iwidth, (int) iheight, (int) (startAngle + 0.5), (int) (arcAngle + 0.5));
      }
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Arc");
      super.toXML(xml);
      xml.addAttribute("start-angle", startAngle);
      xml.addAttribute("arc-angle", arcAngle);
      return xml;
   }

   public void fromXML(XMLObject xml) {
      super.fromXML(xml);
      startAngle = xml.getAttribute("start-angle", startAngle);
      arcAngle = xml.getAttribute("arc-angle", arcAngle);
   }
}
