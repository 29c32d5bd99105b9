/*
 * Loads a whole TIFF file into a byte array and decodes one uncompressed, strip-based image from
 * it. read buffers the file, readTiff reads the byte order and magic number, and readIFD walks the
 * first image directory to fill the tag fields. readStrips8 then copies pixel bytes into an Image8
 * when there is one sample per pixel, and readStrips32 packs them into ARGB ints in an Image32
 * otherwise. All parsing shares data, the index cursor and the bigEndian flag, so bigEndian must
 * be set before any multi-byte read. Helpers that jump to an offset put index back afterwards.
 * Read and indexing errors are swallowed, and read then returns null.
 */
package welvarel.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TIFFImageReader extends ImageReader
{
	/**
	 * Byte order used by read16 and read32. readTiff sets it from the first two bytes: 0x4d4d
	 * selects big-endian and any other value little-endian.
	 */
	boolean bigEndian = true;
	byte[] data;
	/**
	 * Shared read cursor into data; each readN call advances it by the bytes it consumes.
	 */
	int index = 0;

	int imageWidth;
	int imageLength;
	int compression;
	int photometricInterpretation;
	/**
	 * Stays null when the directory has no StripOffsets entry, and readTiff then returns null.
	 */
	int[] stripOffsets;
	int[] stripByteCounts;
	int[] bitsPerSample;
	int rowsPerStrip;
	int samplesPerPixel;
	double xResolution;
	double yResolution;
	int resolutionUnit;
	int[] extraSamples;

	public final static int BigEndian = 0x4d4d;
	public final static int TiffFile = 0x2a;

    /**
     * TIFF field type codes as stored in each directory entry; getTypeSize maps them to byte
     * widths.
     */
    public final static int BYTE = 1;
    public final static int ASCII = 2;
    public final static int SHORT = 3;
    public final static int LONG = 4;
    public final static int RATIONAL = 5;
    public final static int SBYTE = 6;
    public final static int UNDEFINED = 7;
    public final static int SSHORT = 8;
    public final static int SLONG = 9;
    public final static int SRATIONAL = 10;
    public final static int FLOAT = 11;
    public final static int DOUBLE = 12;

	/**
	 * Tag numbers compared in readIFD's switch; any entry whose tag is not in that switch is
	 * skipped.
	 */
	public final static int ImageWidth = 0x100;
	public final static int ImageLength = 0x101;
	public final static int BitsPerSample = 0x102;
	public final static int Compression = 0x103;
	public final static int PhotometricInterpretation = 0x106;
	public final static int StripOffsets = 0x111;
	public final static int SamplesPerPixel = 0x115;
	public final static int RowsPerStrip = 0x116;
	public final static int StripByteCounts = 0x117;
	public final static int XResolution = 0x11a;
	public final static int YResolution = 0x11b;
	public final static int ResolutionUnit = 0x128;
	public final static int ColorMap = 0x140;
	public final static int ExtraSamples = 0x152;


	/**
	 * Decides by file extension only, ignoring case; the contents are not inspected.
	 */
	public boolean canOpen( File file )
	{
		return file.getName().toLowerCase().endsWith( ".tiff" ) || file.getName().toLowerCase().endsWith( ".tif" );
	}


	/**
	 * Returns null if the file is missing (a message is printed) or if reading or indexing fails
	 * part way.
	 */
	public Image read( File file )
	{

		Image image = null;

	    try
		{
			FileInputStream inFile = new FileInputStream( file );

		    try
			{
				int size = inFile.available();

				// The whole file is buffered so the parser can follow absolute offsets into data.
				data = new byte[ size ];
				inFile.read( data, 0, size );
				inFile.close();

				image = readTiff();
			}
			catch ( IOException e ) {}
			catch ( IndexOutOfBoundsException e ) {}
		}
		catch ( FileNotFoundException e )
		{
			System.out.println( "File " + file.getName() + "not found." );
		}

		return image;
	}


	/**
	 * Parses from the current index: the byte-order mark, the magic number, then the 32-bit offset
	 * of the first image directory. Returns null when the magic number does not match.
	 */
	public Image readTiff()
	{
		// This first read still uses the previous flag, but 0x4d4d reads the same in either byte
		// order, so the test works.
		bigEndian = read16() == BigEndian;

		Image image = null;

		if ( read16() == TiffFile )
		{
			readIFD( read32() );

			// A directory without strip offsets has no pixels to read.
			if ( stripOffsets == null )
				return null;

			// One sample per pixel gives an 8-bit image; any other count is decoded as 3-byte RGB
			// or 4-byte RGBA.
			if ( samplesPerPixel == 1 )
				image = readStrips8();
			else
				image = readStrips32();
		}

		return image;
	}


	/**
	 * Each entry is 12 bytes: tag (2), type (2), count (4), then the value or an offset (4).
	 * Resetting index to savedIndex + 12 after every entry keeps the next entry aligned, whether a
	 * helper jumped, skipped bytes or nothing was read. Only the first directory is read.
	 */
	public void readIFD( int offset )
	{
		index = offset;

		int numberOfDirectoryEntries = read16();

		for ( int i = 0; i < numberOfDirectoryEntries; i++ )
		{
			int savedIndex = index;

			int tag = read16();

			switch ( tag )
			{
				case ImageWidth:
					imageWidth = readSingleType( read16() );
					break;
				case ImageLength:
					imageLength = readSingleType( read16() );
					break;
				case Compression:
					compression = readSingleType( read16() );
					break;
				case PhotometricInterpretation:
					photometricInterpretation = readSingleType( read16() );
					break;
				case StripOffsets:
					stripOffsets = readArray( read16() );
					break;
				case StripByteCounts:
					stripByteCounts = readArray( read16() );
					break;
				case BitsPerSample:
					bitsPerSample = readArray( read16() );
					break;
				case SamplesPerPixel:
					samplesPerPixel = readSingleType( read16() );
					break;
				case RowsPerStrip:
					rowsPerStrip = readSingleType( read16() );
					break;
				case XResolution:
					{
						// Type and count are skipped; readRational reads the offset in the value
						// field and follows it.
						read16();
						read32();
						xResolution = readRational();
					}
					break;
				case YResolution:
					{
						read16();
						read32();
						yResolution = readRational();
					}
					break;
				case ResolutionUnit:
					resolutionUnit = readSingleType( read16() );
					break;
				case ExtraSamples:
					extraSamples = readArray( read16() );
					break;
			}

			index = savedIndex + 12;
		}
	}


	/**
	 * Skips the count and reads the value from the start of the 4-byte value field. For example, a
	 * SHORT width of 640 sits in its first two bytes. Types other than BYTE, SHORT and LONG yield
	 * 0.
	 */
	public int readSingleType( int type )
	{
		read32();
		return readType( type );
	}


	public int readType( int type )
	{
		switch ( type )
		{
			case BYTE:
				return read8();
			case SHORT:
				return read16();
			case LONG:
				return read32();
			default:
				return 0;
		}
	}


	/**
	 * Values are inline when they fit in 4 bytes; otherwise the value field holds their offset.
	 * For example, three SHORT BitsPerSample values take 6 bytes, so index jumps to the offset,
	 * while a single SHORT is read in place.
	 */
	public int[] readArray( int type )
	{
		int count = read32();
		int typeSize = getTypeSize( type );
		int savedIndex = index;

		// Rejects counts whose data could not fit in the file. An unknown type (size 0) is counted
		// as 1 byte, so the int array allocation stays bounded.
		if ( count < 0 || (long) count * Math.max( typeSize, 1 ) > data.length )
			throw new IndexOutOfBoundsException( "Invalid value count: " + count );

		if ( typeSize * count > 4 )
			index = read32();

		int[] values = new int[ count ];

		for ( int i = 0; i < count; i++ )
			values[ i ] = readType( type );

		// savedIndex pointed at the value field, so adding 4 leaves index at the end of the entry.
		index = savedIndex + 4;

		return values;
	}

	/**
	 * Uses long arithmetic so that width * height * bytesPerPixel cannot overflow. The result must
	 * not exceed the file length, otherwise the exception thrown here is caught by read.
	 */
	private void checkDimensions( int bytesPerPixel )
	{
		if ( imageWidth < 0 || imageLength < 0 || (long) imageWidth * imageLength * bytesPerPixel > data.length )
			throw new IndexOutOfBoundsException( "Invalid image dimensions: " + imageWidth + "x" + imageLength );
	}

	/**
	 * Each strip starts at its own offset and holds up to rowsPerStrip rows. y carries across
	 * strips and stops at imageLength, and n tracks the output position. For example, 100 rows
	 * with 32 rows per strip give strips of 32, 32, 32 and 4 rows. If RowsPerStrip was absent,
	 * rowsPerStrip is 0 and no rows are copied.
	 */
	public Image8 readStrips8()
	{
		checkDimensions( 1 );

		Image8 image8 = new Image8( imageWidth, imageLength );
		int y = 0;
		int n = 0;

		for ( int i = 0; i < stripOffsets.length; i++ )
		{
			index = stripOffsets[ i ];

			for ( int j = 0; j < rowsPerStrip && y < imageLength; y++, j++ )
				for ( int x = 0; x < imageWidth; x++ )
					image8.data[ n++ ] = data[ index++ ];
		}

		return image8;
	}


	/**
	 * Reads R, G and B bytes per pixel, plus A when samplesPerPixel is 4; otherwise alpha is 255.
	 * For example, bytes 10, 20, 30 pack to 0xFF0A141E.
	 */
	public Image32 readStrips32()
	{
		checkDimensions( samplesPerPixel == 4 ? 4 : 3 );

		Image32 image32 = new Image32( imageWidth, imageLength );
		int y = 0;
		int n = 0;

		for ( int i = 0; i < stripOffsets.length; i++ )
		{
			index = stripOffsets[ i ];

			for ( int j = 0; j < rowsPerStrip && y < imageLength; y++, j++ )
				for ( int x = 0; x < imageWidth; x++ )
				{
					int a = 255;
					int r = 0;
					int g = 0;
					int b = 0;

					r = data[ index++ ] & 0xff;
					g = data[ index++ ] & 0xff;
					b = data[ index++ ] & 0xff;

					if ( samplesPerPixel == 4 )
						a = data[ index++ ] & 0xff;

					image32.data[ n++ ] = ( a << 24 ) | ( r << 16 ) | ( g << 8 ) | b;
				}
		}

		return image32;
	}


	/**
	 * Returns 0 for unknown codes. readArray then treats the values as inline, and readType
	 * returns 0 for each of them without advancing.
	 */
	public int getTypeSize( int type )
	{
		switch ( type )
		{
			case BYTE:
			case ASCII:
			case SBYTE:
			case UNDEFINED:
						return 1;
			case SHORT:
			case SSHORT:
						return 2;
			case LONG:
			case SLONG:
			case FLOAT:
						return 4;
			case RATIONAL:
			case SRATIONAL:
			case DOUBLE:
						return 8;
		}

		return 0;
	}


	public int read8()
	{
		return data[ index++ ] & 0xff;
	}


	/**
	 * Bytes 0x01 0x02 give 0x0102 when big-endian and 0x0201 when little-endian.
	 */
	public int read16()
	{
		int value1 = data[ index++ ] & 0xff;
		int value2 = data[ index++ ] & 0xff;

		if ( bigEndian )
			return ( value1 << 8 ) | value2;
		else
			return ( value2 << 8 ) | value1;
	}


	/**
	 * The result is a signed int, so a value with the top bit set comes out negative.
	 */
	public int read32()
	{
		int value1 = data[ index++ ] & 0xff;
		int value2 = data[ index++ ] & 0xff;
		int value3 = data[ index++ ] & 0xff;
		int value4 = data[ index++ ] & 0xff;

		if ( bigEndian )
			return ( value1 << 24 ) | ( value2 << 16 ) | ( value3 << 8 ) | value4;
		else
			return ( value4 << 24 ) | ( value3 << 16 ) | ( value2 << 8 ) | value1;
	}


	/**
	 * Follows the offset in the value field to two 32-bit ints, numerator then denominator. Index
	 * is then restored to just past the offset field. A zero denominator yields infinity or NaN
	 * under double division.
	 */
	public double readRational()
	{
		int offset = read32();
		int savedIndex = index;
		index = offset;

		int numerator = read32();
		int denominator = read32();

		index = savedIndex;

		return (double) numerator / (double) denominator;
	}


}
