/*
 * Declares two ImageDouble fields and adds no methods to Image.
 */
package welvarel.image;

public class ImageComplexDouble extends Image
{
	ImageDouble i;
	ImageDouble j;
}
