package welvarel.image;

/**	This class is for an image of complex floats. The way it's stored
	is with 2 separate ImageFloats: one for the real component and the
	other for the imaginary component of the complex number.<BR>
*/
public class ImageComplexFloat extends Image
{
	public ImageFloat real;
	public ImageFloat imaginary;

	public ImageComplexFloat(int width, int height)
	{
		this(width, height, true);
	}


	public ImageComplexFloat(int width, int height, boolean allocateMemory)
	{
		// Defaults to one channel.
		this(1, width, height, allocateMemory);
	}

	public ImageComplexFloat(int numberOfChannels, int width, int height)
	{
		this(numberOfChannels, width, height, true);
	}

	public ImageComplexFloat(int numberOfChannels, int width, int height, boolean allocateMemory)
	{
		super(width, height);

		real = new ImageFloat(numberOfChannels, width, height, allocateMemory);
		imaginary = new ImageFloat(numberOfChannels, width, height, allocateMemory);
	}

	/**	Multiplies the given image with this one and returns that image.<BR>
		To multiple Complex numbers, as in the case of this image
		being the multiples of some complex stuff with the other image
		we need to multiply. They will be of the same size, but we need
		to do the multiplication of complex numbers (so (ac-bd)+i(ad+bc)).<BR> 
	*/
	public welvarel.image.Image multiply(welvarel.image.Image image)
	{
		// image must be an ImageComplexFloat of the same size and number of channels.
		ImageComplexFloat imageComplexFloat = (ImageComplexFloat)image;
		ImageComplexFloat newImage = new ImageComplexFloat(real.numberOfChannels, width, height);

		newImage.fileName = fileName;
		
		for (int n = 0; n < real.numberOfChannels; n ++)
			for (int i = 0; i < width; i ++)
				for (int j = 0; j < height; j ++)
				{
					int position = i + j * width;
					float c = imageComplexFloat.real.channels[n][position];
					float d = imageComplexFloat.imaginary.channels[n][position];
					float a = real.channels[n][position];
					float b = imaginary.channels[n][position];

					// (a+bi)(c+di) = (ac-bd) + (ad+bc)i. For example, (1+2i)(3+4i) = -5+10i.
					newImage.real.channels[n][position] = a * c - b * d;
					newImage.imaginary.channels[n][position] = a * d + b * c;
				}		
		
		return newImage;
	}	
}
