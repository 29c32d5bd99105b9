/*
 * Groups other graphics objects into one unit whose x,y offsets every child. Painting draws the
 * group's own box, shifts the shared Transform's translation by the scaled x,y, paints the
 * children in insertion order, and then restores the translation. The same tag names are used to
 * write the children into a "Graphics-bunch" element and to rebuild them, so nested groups
 * round-trip and their offsets add up.
 */
package welvarel.graphics;

import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import welvarel.xml.XMLObject;

public class GraphicsBunch extends Rectangle {
   /**
    * Holds GraphicsObject instances in drawing order, so later entries paint over earlier ones.
    */
   Vector subelements = new Vector();

   public GraphicsBunch(XMLObject xml) { fromXML(xml); }

   public GraphicsBunch(double x, double y, double width, double height) {
      super(x, y, width, height);
      // A new group starts with no fill, so only the inherited black outline of its box is drawn.
      fillColour = null;
   }

   public void add(GraphicsObject object) {
      subelements.addElement(object);
   }

   public void paint(Graphics g, Transform transform) {
      super.paint(g, transform);
      double xTranslation = transform.xTranslation;
      double yTranslation = transform.yTranslation;
      transform.xTranslation += transform.xScale * x;
      transform.yTranslation += transform.yScale * y;
      Enumeration e = subelements.elements();
      while (e.hasMoreElements()) {
	 GraphicsObject object = (GraphicsObject) e.nextElement();
	 object.paint(g, transform);
      }
      // The Transform is changed in place, so this restore is required; without it, objects
      // painted after this group would be shifted too.
      transform.xTranslation = xTranslation;
      transform.yTranslation = yTranslation;
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Graphics-bunch");
      super.toXML(xml);
      Enumeration e = subelements.elements();
      while (e.hasMoreElements()) {
	 GraphicsObject object = (GraphicsObject) e.nextElement();
	 xml.add(object.toXML());
      }
      return xml;
   }

   /**
    * Children are appended to the existing list rather than replacing it. Child elements with any
    * other tag are skipped.
    */
   public void fromXML(XMLObject xml) {
      super.fromXML(xml);
      Enumeration e = xml.getChildren();
      while (e.hasMoreElements()) {
	 XMLObject child = (XMLObject) e.nextElement();
	 if (child.getTag().equals("Graphics-bunch")) {
	    subelements.addElement(new GraphicsBunch(child));
	 } else if (child.getTag().equals("Image-object")) {
	    subelements.addElement(new ImageObject(child));
	 } else if (child.getTag().equals("Line")) {
	    subelements.addElement(new Line(child));
	 } else if (child.getTag().equals("Rectangle")) {
	    subelements.addElement(new Rectangle(child));
	 } else if (child.getTag().equals("Ellipse")) {
	    subelements.addElement(new Ellipse(child));
	 } else if (child.getTag().equals("Arc")) {
	    subelements.addElement(new Arc(child));
	 } else if (child.getTag().equals("Triangle")) {
	    subelements.addElement(new Triangle(child));
	 }
      }
   }
}
