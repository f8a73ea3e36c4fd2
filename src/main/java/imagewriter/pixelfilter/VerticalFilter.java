package imagewriter.pixelfilter;

import guicomponents.ColorPalette;

import java.io.IOException;

/**
 * Gibt die Pixel spaltenweise aus: jede Spalte von oben nach unten, die Spalten von links nach rechts
 */
public class VerticalFilter implements PixelFilter {
	@Override
	public void filterBuffer(int width, int height, int[] pixelBuffer,
			Appendable bitBuffer, ColorPalette palette) throws IOException {
		for(int x = 0; x < width; x++){
			for(int y = 0; y < height; y++){
				// Row by row index y * width + x. With width 8, column 0 reads indices 0 and 8
				// first.
				bitBuffer.append(palette.getColorEncoding(pixelBuffer[y * width + x]));
			}
		}
	}

	@Override
	public String getFilterName() {
		return "Vertikal";
	}
}
