package welvarel.image;

/** An ImageDouble holds doubles for every location in the image.<BR>
*/
public class ImageDouble extends Image
{
	/**
	 * One double per pixel, package-private and not allocated here.
	 */
	double[] data;
}
