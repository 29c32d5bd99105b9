/*
 * Declares three ImageDouble fields and adds no methods to Image.
 */
package welvarel.image;

public class ImageRGBDouble extends Image
{
	ImageDouble r;
	ImageDouble g;
	ImageDouble b;
}
