package imagewriter.pixelfilter;

import guicomponents.ColorPalette;

import java.io.IOException;

/**
 * Gibt die Pixel zeilenweise aus: jede Zeile von links nach rechts, die Zeilen von oben nach unten
 */
public class HorizontalFilter implements PixelFilter {
	/**
	 * pixelBuffer holds at least width * height pixels, row by row. One palette encoding per pixel
	 * is appended in that order.
	 */
	@Override
	public void filterBuffer(int width, int height, int[] pixelBuffer,
			Appendable bitBuffer, ColorPalette palette) throws IOException {
		// Der Buffer liegt schon zeilenweise vor
		for(int pixelindex = 0; pixelindex < width * height; pixelindex++){
			bitBuffer.append(palette.getColorEncoding(pixelBuffer[pixelindex]));
		}
	}

	@Override
	public String getFilterName() {
		return "Horizontal";
	}
}
