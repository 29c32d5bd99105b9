/*
 * Declares three ImageComplexDouble fields and adds no methods to Image.
 */
package welvarel.image;

public class ImageRGBComplexDouble extends Image
{
	ImageComplexDouble r;
	ImageComplexDouble g;
	ImageComplexDouble b;
}
