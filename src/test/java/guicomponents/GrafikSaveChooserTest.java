/*
 * Writes a small test picture with the writers offered by GrafikSaveChooser and checks the bytes,
 * text or image file that come out under different palette sizes, bit orders, byte-border and
 * color-table options and pixel filters. Each save goes through the save helper, which hands the
 * picture, a target file in the temp dir, a name, the palette and the selected pixel filter to
 * writeImage and reads the file back. The option controls come from static methods of
 * AbstractImageWriter, so their state carries over between tests and is reset after each one.
 */
package guicomponents;

import static org.junit.jupiter.api.Assertions.*;

import imagewriter.AbstractImageWriter;
import imagewriter.pixelfilter.EADOGXL;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Speichert ein kleines konvertiertes Bild mit den Writern des Speicherdialogs und dem gewählten Pixelfilter.
 */
class GrafikSaveChooserTest {
  static final int W = 0xFFFFFF, B = 0x000000, G = 0x7F7F7F, R = 0xFF0000;
  @TempDir Path dir;
  GrafikSaveChooser sc = new GrafikSaveChooser();
  /**
   * JUnit creates a new instance, and so a new palette, for each test; with its starting size the
   * expected bytes below encode black as 1 and white as 0.
   */
  ColorPalette palette = new ColorPalette(new JFrame());
  // Zeile 0: 3 schwarz, 5 weiß; Zeile 1: 4 weiß, 4 schwarz
  BufferedImage bild = bild(8, new int[] {B,B,B,W,W,W,W,W, W,W,W,W,B,B,B,B});

  @AfterEach
  void optionenZuruecksetzen() {
    ((JRadioButton)AbstractImageWriter.getByteAlignPanel().getComponent(0)).setSelected(true);
    ((JCheckBox)AbstractImageWriter.getPreserverByteBox()).setSelected(true);
    ((JCheckBox)AbstractImageWriter.getWriteColorTableBox()).setSelected(false);
    filterBox().setSelectedIndex(0);
  }

  @Test
  void savesBinaryTextHeaderAndImageFile() throws Exception {
    // One bit per pixel, first pixel in the highest bit: row 0 BBBWWWWW gives 11100000 = 0xE0 and
    // row 1 WWWWBBBB gives 00001111 = 0x0F.
    assertArrayEquals(new byte[] {(byte)0xE0, 0x0F}, save(sc.getWriter()));
    assertEquals("0xE0, 0x0F", new String(save(sc.txt_formats.getItemAt(1))));
    assertTrue(new String(save(sc.txt_formats.getItemAt(0))).endsWith("data_demo_image:\n.db 0xE0, 0x0F"));
    assertTrue(new String(save(sc.header_formats.getItemAt(0))).endsWith("prog_uchar data_demo_image[] = {\n\t0xE0, 0x0F\n};"));
    for (int i = 0; i < sc.bin_formats.getItemCount(); i++) {
      AbstractImageWriter w = (AbstractImageWriter)sc.bin_formats.getItemAt(i);
      // Only the writer whose preferred extension is png is read back, and PNG being lossless, all
      // 16 pixels must match exactly.
      if (!w.getPreferedExtension().equals("png")) continue;
      save(w);
      BufferedImage gelesen = ImageIO.read(dir.resolve("bild").toFile());
      for (int p = 0; p < 16; p++) assertEquals(bild.getRGB(p % 8, p / 8), gelesen.getRGB(p % 8, p / 8));
      return;
    }
    fail("kein png Writer");
  }

  @Test
  void lsbFirstReversesBytesAndIsReportedWhereUnsupported() throws Exception {
    ((JRadioButton)AbstractImageWriter.getByteAlignPanel().getComponent(1)).setSelected(true);
    // The bit order within each byte is reversed: 11100000 becomes 00000111 = 0x07 and 00001111
    // becomes 11110000 = 0xF0.
    assertArrayEquals(new byte[] {0x07, (byte)0xF0}, save(sc.getWriter()));
    assertEquals("0b00000111, 0b11110000", new String(save(sc.txt_formats.getItemAt(3))));
    ((JCheckBox)AbstractImageWriter.getWriteColorTableBox()).setSelected(true);
    // The binary writer at index 1 reports this combination as unsupported through dontSupports.
    assertEquals("LSB first Kodierung & Ausgabe der Farbtabelle", ((AbstractImageWriter)sc.bin_formats.getItemAt(1)).dontSupports());
  }

  @Test
  void threeBitPaletteKeepsTwoPixelsPerByteOnlyWithByteBorders() throws Exception {
    palette.num.setValue(5);   // weiß 000, schwarz 001, grau 010, rot 011, grün 100
    bild = bild(4, new int[] {W, B, G, R});
    // Five colors need 3 bits; with byte borders kept, two pixels fill 6 bits and 2 padding bits
    // close each byte, so no pixel spans two bytes.
    assertArrayEquals(new byte[] {0x04, 0x4C}, save(sc.getWriter()));   // 000001.. 010011..
    ((JCheckBox)AbstractImageWriter.getPreserverByteBox()).setSelected(false);
    // Without byte borders the 12 bits are packed back to back and only the last byte is padded.
    assertArrayEquals(new byte[] {0x05, 0x30}, save(sc.getWriter()));   // 00000101 0011....
  }

  @Test
  void verticalFilterWritesColumnByColumn() throws Exception {
    assertEquals("Vertikal", filterBox().getItemAt(1));
    filterBox().setSelectedIndex(1);
    // Each bit pair is the top then the bottom pixel of one column: columns 0 to 2 are black over
    // white, column 3 white over white, columns 4 to 7 white over black.
    assertArrayEquals(new byte[] {(byte)0xA8, 0x55}, save(sc.getWriter()));   // 10 10 10 00 01 01 01 01
  }

  @Test
  void eaDogXlWritesBlocksOfFourRowsBottomRowFirst() throws Exception {
    palette.num.setValue(4);   // weiß 00, schwarz 01, grau 10, rot 11
    // 2x5: Spalte 0 weiß, schwarz, grau, rot; Spalte 1 umgekehrt; die fünfte Zeile passt in keinen Block
    int[] pixel = {W, R, B, G, G, B, R, W, B, B};
    StringBuilder bits = new StringBuilder();
    new EADOGXL().filterBuffer(2, 5, pixel, bits, palette);
    // Column 0 from the bottom up is red, gray, black, white, giving 11 10 01 00; column 1 from
    // the bottom up is white, black, gray, red, giving 00 01 10 11; the fifth row adds no bits.
    assertEquals("11100100" + "00011011", bits.toString());
  }

  @Test
  void headerAndAsmNamesAreIdentifiersAndUnwritableImageFails() throws Exception {
    // The hyphen and the dot of the name both turn into underscores in the identifier.
    assertTrue(new String(save(sc.header_formats.getItemAt(0), "mein-logo.png")).contains(" data_mein_logo_png[] = {"));
    assertTrue(new String(save(sc.txt_formats.getItemAt(0), "mein-logo.png")).contains("\ndata_mein_logo_png:\n"));
    bild = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);   // JPEG kennt keinen Alphakanal
    for (int i = 0; i < sc.bin_formats.getItemCount(); i++) {
      Object w = sc.bin_formats.getItemAt(i);
      // Only the jpg writer is tried, and the ARGB picture must make it throw an IOException.
      if (((AbstractImageWriter)w).getPreferedExtension().equals("jpg")) { assertThrows(IOException.class, () -> save(w)); return; }
    }
    fail("kein jpg Writer");
  }

  @Test
  void paletteKeepsTwoColorsWhenEmptySlotsWouldRemain() throws Exception {
    palette.num.setValue(11);
    // Rechtsklick auf die Felder 0..8, die Felder 9 und 10 bleiben
    for (int i = 0; i < 9; i++)
      palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_CLICKED, 0, 0, (i % 6) * 20 + 5, (i / 6) * 20 + 5, 1, false, MouseEvent.BUTTON3));
    // The test expects the count to stay 11, with only the two untouched fields counted as valid
    // colors.
    palette.num.setValue(2);
    assertEquals(11, palette.num.getValue());
    assertEquals(2, palette.getValidColorsCount());
    // Eleven slots still take 4 bits per pixel, so 16 pixels give 64 bits, 8 bytes.
    assertEquals(8, save(sc.getWriter()).length);   // 16 Pixel zu 4 Bit
  }

  byte[] save(Object writer) throws Exception {
    return save(writer, "demo_image");
  }

  /**
   * The second file carries the name that appears in the identifiers, such as demo_image; the
   * bytes always go to bild in the temp dir.
   */
  byte[] save(Object writer, String name) throws Exception {
    File f = dir.resolve("bild").toFile();
    ((AbstractImageWriter)writer).writeImage(bild, f, new File(name), palette, AbstractImageWriter.getSelectedPixelFilter());
    return Files.readAllBytes(f.toPath());
  }

  static JComboBox<?> filterBox() {
    // The filter selection is the first component of the orientation panel.
    return (JComboBox<?>)AbstractImageWriter.getOrientationPanel().getComponent(0);
  }

  static BufferedImage bild(int w, int[] rgb) {
    // The height is rgb.length / w, so the array must hold whole rows; pixels are filled row by
    // row.
    BufferedImage i = new BufferedImage(w, rgb.length / w, BufferedImage.TYPE_INT_RGB);
    for (int p = 0; p < rgb.length; p++) i.setRGB(p % w, p / w, rgb[p]);
    return i;
  }
}
