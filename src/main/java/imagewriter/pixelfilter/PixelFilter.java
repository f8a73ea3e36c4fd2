package imagewriter.pixelfilter;

import guicomponents.ColorPalette;

import java.io.IOException;

/**
 * Interface pixeltreue Umwandlung eines Bildes
 * anhand von PixelBuffern und BitBuffern
 *
 */
public interface PixelFilter {
	/**
	 * Appends one palette encoding per emitted pixel; pixelBuffer must hold width times height
	 * values.
	 */
	public void filterBuffer(int width, int height, int[] pixelBuffer, 
			Appendable bitBuffer, ColorPalette palette) throws IOException;
	public String getFilterName();
}
