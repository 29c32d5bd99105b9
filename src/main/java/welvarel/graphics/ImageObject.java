/*
 * Places an image in a box whose top-left corner is x,y, not its centre. The image is converted to
 * an AWT image only when it first becomes visible, and that conversion is reused afterwards. The
 * XML form is an "Image-object" element with the common attributes plus the image's own child
 * element.
 */
package welvarel.graphics;

import java.awt.Graphics;

import welvarel.image.Image;
import welvarel.image.Image16;
import welvarel.image.Image32;
import welvarel.xml.XMLObject;

public class ImageObject extends GraphicsObject {
   Image image;

   /**
    * Cached AWT form of image; paint fills it on first visible draw.
    */
   java.awt.Image awtImage;

   public ImageObject(XMLObject xml) { fromXML(xml); }

   /**
    * With no size given, the box takes the image's own width and height, one image pixel per model
    * unit.
    */
   public ImageObject(Image image, double x, double y) {
      this.image = image;
      this.x = x;
      this.y = y;
      this.width = image.width;
      this.height = image.height;
   }

   public ImageObject(Image image, double x, double y, double width, double height) {
      this.image = image;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void paint(Graphics g, Transform transform) {
      double ix = (int) transform.transformX(x);
      double iy = (int) transform.transformY(y);
      double iwidth = (int) transform.transformWidth(width);
      double iheight = (int) transform.transformHeight(height);
      java.awt.Rectangle clipRect = g.getClipBounds();
      java.awt.Rectangle bounds = new java.awt.Rectangle((int) ix, (int) iy,
							 (int) iwidth, (int) iheight);
      // Painting is skipped when the box lies wholly outside the clip; with no clip, nothing is
      // outside. This also delays the AWT conversion until the image first becomes visible.
      java.awt.Rectangle intersection = (clipRect == null) ? bounds : clipRect.intersection(bounds);
      if ((intersection.width > 0) && (intersection.height > 0)) {
	 if (awtImage == null) {
	    awtImage = image.toAWTImage();
	 }
	 // The image is stretched to the transformed box, and no image observer is passed.
	 g.drawImage(awtImage, (int) ix, (int) iy,
		     (int) iwidth, (int) iheight, null);
      }
   }

   public XMLObject toXML() {
      XMLObject xml = new XMLObject("Image-object");
      super.toXML(xml);
      xml.add(image.toXML());
      return xml;
   }

   public void fromXML(XMLObject xml) {
      super.fromXML(xml);
      // An Image32 child is preferred; otherwise the Image16 child is read.
      XMLObject imageXML = xml.getChild("Image32");
      if (imageXML != null) {
	 image = new Image32(imageXML);
      } else {
	 imageXML = xml.getChild("Image16");
	 image = new Image16(imageXML);
      }
   }
}
