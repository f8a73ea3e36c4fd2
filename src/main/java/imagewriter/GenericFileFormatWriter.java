/*
 * Saves the image as an ordinary graphics file through ImageIO, in the format named by the
 * extension given at construction. Because canWriteImage is true, writeImage passes the image
 * straight to writeImageData and skips the filter, palette and byte hooks.
 */
package imagewriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GenericFileFormatWriter extends AbstractImageWriter
{
	String extension;
	
	public GenericFileFormatWriter(String ext)
	{
		extension = ext;
	}
	
	@Override
	public String getName() 
	{
		return "Grafik";
	}

	@Override
	public String getPreferedExtension() 
	{
		return extension;
	}
	
	@Override
	public boolean canWriteImage()
	{
		return true;
	}

	protected void writeImageData(BufferedImage image, File file) throws IOException 
	{
		  // ImageIO.write returns false without an exception when no writer exists for the
		  // extension and image type.
		  if(!ImageIO.write(image, extension, file)) throw new IOException("Kein Writer für "+extension+" und diesen Bildtyp");
	}

	@Override
	public boolean supportVertikal() 
	{
		return false;
	}

	@Override
	public boolean supportLSBfirst() {
		return false;
	}

	@Override
	public boolean supportColorOutput() {
		return false;
	}

	@Override
	public boolean supportPreserveByteBorder() {
		return true;
	}
}
