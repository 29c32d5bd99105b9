/*
 * Writes an image as a big-endian, uncompressed, single-strip RGB TIFF, with a fourth alpha sample
 * per pixel when writeAlpha is set. writeImage converts the image to an Image32, writes the 8-byte
 * header and then the directory, then seeks to nextOffset and writes the pixel bytes. nextOffset
 * is shared state: writeIFD sets it to the first byte after the directory. writeArrayType and
 * writeRationalType each claim space there for values too large for an entry, and advance it.
 * Those helpers seek away and back, so entries must be written in directory order.
 */
package welvarel.image;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TIFFImageWriter extends ImageWriter
{
	/**
	 * Adds the ExtraSamples entry and a fourth byte per pixel; writeIFD and writeData both read
	 * it, so it must not change during a writeImage call.
	 */
	public boolean writeAlpha = false;

	RandomAccessFile randomAccessFile;
	/**
	 * Next free byte after the directory for out-of-line values. After writeIFD it is where the
	 * pixel data starts.
	 */
	int nextOffset;

	public final static int BigEndian = 0x4d4d;
	public final static int TiffFile = 0x2a;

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
	 * Values written for the Compression, PhotometricInterpretation, ResolutionUnit and
	 * ExtraSamples entries.
	 */
	public final static int NoCompression = 1;

	public final static int RGB = 2;

	public final static int Inch = 2;

	public final static int UnassociatedAlphaData = 2;


	/**
	 * IOExceptions are printed and not rethrown, so the caller gets no failure signal.
	 */
	public void writeImage( Image image, File file )
	{
		Image32 image32 = image.toImage32() ;

		try
		{
			randomAccessFile = new RandomAccessFile( file, "rw" );

			writeHeader();
			writeIFD( image32 );

			randomAccessFile.seek( nextOffset );
			writeData( image32 );

			randomAccessFile.close();
		}
		catch ( IOException e ) { e.printStackTrace(); }
	}


	/**
	 * The first-directory offset is the pointer after these 4 bytes plus 4, which is 8: the
	 * directory starts right after the header.
	 */
	public void writeHeader() throws IOException
	{
		randomAccessFile.writeShort( BigEndian );
		randomAccessFile.writeShort( TiffFile );

		randomAccessFile.writeInt( (int)randomAccessFile.getFilePointer() + 4 );
	}


	public void writeIFD( Image32 image32 ) throws IOException
	{
		int numberOfDirectoryEntries = 12;

		if ( writeAlpha ) numberOfDirectoryEntries++;

		randomAccessFile.writeShort( numberOfDirectoryEntries );

		// The offset counts past the count field (pointer 10), the entries and the 4-byte
		// next-directory link. For example, without alpha it is 10 + 12*12 + 4 = 158.
		nextOffset = (int) randomAccessFile.getFilePointer() + ( numberOfDirectoryEntries * 12 ) + 4;

		writeSingleType( ImageWidth, image32.width, SHORT );
		writeSingleType( ImageLength, image32.height, SHORT );

		int numberOfSamples = 3;

		if ( writeAlpha ) numberOfSamples++;

		int[] bitsPerSample = new int[ numberOfSamples ];
		for ( int i = 0; i < numberOfSamples; i++ ) bitsPerSample[ i ] = 8;

		// Three SHORTs take 6 bytes (four take 8), so the values go out of line at nextOffset and
		// advance it. The StripOffsets entry below relies on this having happened first. Without
		// alpha: values at 158, nextOffset 164, two rationals at 164 and 172, pixels at 180.
		writeArrayType( BitsPerSample, bitsPerSample, SHORT );
		writeSingleType( Compression, NoCompression, SHORT );
		writeSingleType( PhotometricInterpretation, RGB, SHORT );

		// Pixel data follows the two 8-byte resolution rationals.
		writeSingleType( StripOffsets, nextOffset + 16, LONG );
		writeSingleType( SamplesPerPixel, numberOfSamples, SHORT );
		writeSingleType( RowsPerStrip, image32.height, SHORT );
		// One strip holds every row, e.g. 100 x 50 RGB gives 15000 bytes.
		writeSingleType( StripByteCounts, image32.width * image32.height * numberOfSamples, LONG );

		// Resolution.
		writeRationalType( XResolution, 72.0 );
		writeRationalType( YResolution, 72.0 );

		writeSingleType( ResolutionUnit, Inch, SHORT );

		// Tell the reader that the alpha sample is unassociated (straight) alpha, if present.
		if ( writeAlpha )
			writeSingleType( ExtraSamples, UnassociatedAlphaData, SHORT );

		// A zero next-directory offset ends the directory chain.
		randomAccessFile.writeInt( 0 );
	}


	/**
	 * Only BYTE, SHORT and LONG are written; other types write nothing.
	 */
	public void writeType( int value, int type ) throws IOException
	{
		switch ( type )
		{
			case BYTE:
				randomAccessFile.writeByte( value );
				break;
			case SHORT:
				randomAccessFile.writeShort( value );
				break;
			case LONG:
				randomAccessFile.writeInt( value );
				break;
		}
	}


	/**
	 * Writes an entry with count 1. The value is left-justified in the 4-byte field and the rest
	 * is padded, e.g. a SHORT writes 2 value bytes and 2 zero bytes.
	 */
	public void writeSingleType( int tag, int value, int type ) throws IOException
	{
		randomAccessFile.writeShort( tag );
		randomAccessFile.writeShort( type );
		randomAccessFile.writeInt( 1 );
		writeType( value, type );

		// Zero out the rest of the bytes reserved for the value.
		int padBytes = 4 - getTypeSize( type );
		for ( int i = 0; i < padBytes; i++ ) randomAccessFile.writeByte( 0 );
	}


	/**
	 * savedOffset is the end of the entry, so the final seek lands on the next entry whether the
	 * values went out of line or inline. Inline values shorter than 4 bytes leave the remaining
	 * bytes unwritten.
	 */
	public void writeArrayType( int tag, int[] values, int type ) throws IOException
	{
		randomAccessFile.writeShort( tag );
		randomAccessFile.writeShort( type );
		randomAccessFile.writeInt( values.length );

		int typeSize = getTypeSize( type );
		int savedOffset = (int) randomAccessFile.getFilePointer() + 4;

		// If the value(s) won't fit in 4 bytes then write to file at nextOffset, and the entry
		// holds that offset.
		if ( typeSize * values.length > 4 )
		{
			randomAccessFile.writeInt( nextOffset );
			randomAccessFile.seek( nextOffset );
			nextOffset += typeSize * values.length;
		}

		for ( int i = 0; i < values.length; i++ ) writeType( values[ i ], type );

		randomAccessFile.seek( savedOffset );

	}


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


	/**
	 * The value is truncated to an int numerator over a denominator of 1, e.g. 72.0 becomes 72/1,
	 * stored in 8 bytes at nextOffset.
	 */
	public void writeRationalType( int tag, double value ) throws IOException
	{
		randomAccessFile.writeShort( tag );
		randomAccessFile.writeShort( RATIONAL );

		// Rational types are always stored elsewhere in the file ( #bytes > 4 ).
		randomAccessFile.writeInt( 1 );
		randomAccessFile.writeInt( nextOffset );

		int savedOffset = (int) randomAccessFile.getFilePointer();

		// Write at nextOffset.
		randomAccessFile.seek( nextOffset );
		nextOffset += 8;

		randomAccessFile.writeInt( (int)value );
		randomAccessFile.writeInt( 1 );

		randomAccessFile.seek( savedOffset );
	}


	/**
	 * Unpacks each ARGB int and writes R, G, B, then A when writeAlpha is set, matching the sample
	 * count declared in the directory. It expects the file pointer to already be at the strip
	 * offset.
	 */
	public void writeData( Image32 image32 ) throws IOException
	{
		int a, r, g, b;

		for ( int i = 0; i < image32.width * image32.height; i++ )
		{
			a = image32.data[ i ] >> 24 & 0xff;
			r = image32.data[ i ] >> 16 & 0xff;
			g = image32.data[ i ] >> 8 & 0xff;
			b = image32.data[ i ] & 0xff;

			randomAccessFile.writeByte( r );
			randomAccessFile.writeByte( g );
			randomAccessFile.writeByte( b );

			if ( writeAlpha )
				randomAccessFile.writeByte( a );
		}
	}

}
