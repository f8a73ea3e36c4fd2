package imagewriter.pixelfilter;

import guicomponents.ColorPalette;

import java.io.IOException;

public class EADOGXL implements PixelFilter{
	/**
	 * Filtert einen Buffer im Y-Major-Format für einen EA-DOG-XL-LCD
	 */
	@Override
	public void filterBuffer(int width, int height, int[] pixelBuffer, 
			Appendable bitBuffer, ColorPalette palette) throws IOException {
		//In 4er-Spalten darstellen in x-Major
		int overflow = 0;
		// Trailing rows that do not fill a block of four are dropped and never emitted; with
		// height 10, rows 8 and 9 are skipped.
		if(height%4 != 0){
			overflow = height%4;
		}
		for(int y = 0; y < height-overflow; y+=4){
			for(int x = 0; x < width; x++){
				//Aktuelles Byte wird zusammengesetzt, beginnend mit der untersten Zeile des 4er-Blocks (MSB)
				for(int z = 3; z >= 0; z--){
					// The buffer is read row by row, so a pixel sits at row times width plus
					// column.
					int pixelindex = ((y+z) * width + x);
					int argb = pixelBuffer[pixelindex];
					String colorEncoding = palette.getColorEncoding(argb);
					bitBuffer.append(colorEncoding);
					//Millibits - shiften nicht notwendig
				}
			}
		}
	}

	@Override
	public String getFilterName() {
		return "EA-DOG-XL (4 Graustufen)";
	}

}
