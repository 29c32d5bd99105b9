/*
 * Base for the drawable shapes: it holds position, size and colours, requires each subclass to
 * paint itself through a Transform, and writes or reads these common fields as XML attributes that
 * subclasses extend. Each subclass's paint decides whether x,y is a centre, a corner or an
 * endpoint.
 */
package welvarel.graphics;

import java.awt.Color;
import java.awt.Graphics;

import welvarel.DataType;
import welvarel.xml.XMLObject;

public abstract class GraphicsObject extends DataType {
   public Color fillColour;
   /**
    * Fill starts null and the outline starts black, so a default shape is drawn as an outline
    * only.
    */
   public Color outlineColour = Color.black;
   public double x;
   public double y;
   public double width;
   public double height;

   public GraphicsObject() { }

   public GraphicsObject(double x, double y) { this(x, y, 0, 0); }

   public GraphicsObject(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public abstract void paint(Graphics g, Transform transform);

   public void toXML(XMLObject xml) {
      if (fillColour != null) {
	 xml.addAttribute("fill", Integer.toHexString(fillColour.getRGB()));
      }
      if (outlineColour != null) {
	 xml.addAttribute("outline", Integer.toHexString(outlineColour.getRGB()));
      }
      xml.addAttribute("x", x);
      xml.addAttribute("y", y);
      xml.addAttribute("width", width);
      xml.addAttribute("height", height);
   }

   public void fromXML(XMLObject xml) {
      String fill = xml.getAttribute("fill", null);
      if (fill != null) {
	 // Colours are stored as the hex of the ARGB int. An opaque value such as ff000000 exceeds the
	 // signed int range, which is why parseUnsignedInt is used; the true flag keeps the alpha
	 // byte.
	 fillColour = new Color(Integer.parseUnsignedInt(fill, 16), true);
      }
      String outline = xml.getAttribute("outline", null);
      if (outline != null) {
	 outlineColour = new Color(Integer.parseUnsignedInt(outline, 16), true);
      }
      x = xml.getAttribute("x", x);
      y = xml.getAttribute("y", y);
      width = xml.getAttribute("width", width);
      height = xml.getAttribute("height", height);
   }
}
