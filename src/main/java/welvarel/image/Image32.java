package welvarel.image;

import java.awt.image.BufferedImage;

import welvarel.xml.XMLObject;

/** An Image32 holds one ARGB int per pixel, row by row, at index
	x + y * width.
*/
public class Image32 extends Image
{
	public int[] data;

	public Image32(int width, int height)
	{
		super(width, height);

		data = new int[width * height];
	}

	/** Create an Image32 from an XMLObject written by toXML.
	*/
	public Image32(XMLObject xml)
	{
		fromXML(xml);
	}

	public Image32 toImage32()
	{
		return this;
	}

	public java.awt.Image toAWTImage()
	{
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		bufferedImage.setRGB(0, 0, width, height, data, 0, width);

		return bufferedImage;
	}

	/**	For XML marshalling, in the form Image16 uses.
	*/
	public XMLObject toXML()
	{
		XMLObject xml = new XMLObject("Image32");

		xml.addAttribute("filename", fileName);
		xml.addAttribute("width", width);
		xml.addAttribute("height", height);

		// Each int is stored as four bytes, high byte first, before Base64.
		byte[] byteArray = new byte[data.length * 4];

		for (int i = 0; i < data.length; i ++)
			for (int b = 0; b < 4; b ++)
				byteArray[(i * 4) + b] = (byte)(data[i] >> (24 - (b * 8)));

		xml.addAttribute("data", toBase64(byteArray));

		return xml;
	}

	/**	For XML marshalling. A missing data attribute leaves every pixel zero.
	*/
	public void fromXML(XMLObject xml)
	{
		fileName = xml.getAttribute("filename", fileName);
		width = xml.getAttribute("width", width);
		height = xml.getAttribute("height", height);

		String base64data = xml.getAttribute("data", null);
		data = new int[width * height];

		if (base64data != null)
		{
			char[] byteData = fromBase64(base64data);

			for (int i = 0; i < data.length; i ++)
				for (int b = 0; b < 4; b ++)
					data[i] = (data[i] << 8) | (byteData[(i * 4) + b] & 0xff);
		}
	}
}
