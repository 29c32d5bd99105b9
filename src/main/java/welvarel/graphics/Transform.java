/*
 * Maps model coordinates to device pixels by scaling and then translating; sizes are only scaled.
 * With xScale 2 and xTranslation 10, x 5 maps to 20.
 */
package welvarel.graphics;

public class Transform {
   public double rotation = 0.0;
   public double xTranslation = 0.0;
   public double yTranslation = 0.0;
   public double xScale = 1.0;
   public double yScale = 1.0;

   public double transformX(double x) { return x * xScale + xTranslation; }
   public double transformY(double y) { return y * yScale + yTranslation; }
   public double transformWidth(double width) { return width * xScale; }
   public double transformHeight(double height) { return height * yScale; }
}
