/*
 * Checks the file chooser's accessory preview: a 300x150 red PNG is drawn shrunk and centered, and
 * a text file leaves it empty.
 */
package guicomponents;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagePreviewTest {
  @TempDir Path dir;

  @Test
  void showsShrunkPictureAndNothingForTextFile() throws Exception {
    BufferedImage rot = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 150; y++) for (int x = 0; x < 300; x++) rot.setRGB(x, y, 0xFF0000);
    File png = dir.resolve("rot.png").toFile(), txt = dir.resolve("text.txt").toFile();
    ImageIO.write(rot, "png", png);
    Files.writeString(txt.toPath(), "kein Bild");
    GrafikFileChooser fc = new GrafikFileChooser();
    JComponent preview = fc.getAccessory();
    // paint needs a non-zero size for its image, so the preview gets its preferred 110x110.
    preview.setSize(preview.getPreferredSize());

    fc.setSelectedFile(png);
    BufferedImage gemalt = paint(preview);
    // Scale 100 / 300 gives 100x50, drawn at x 5 and y 5 + 25 = 30 down to 79, so (55, 55) is
    // opaque red and (55, 20) above it stays transparent.
    assertEquals(0xFFFF0000, gemalt.getRGB(55, 55));
    assertEquals(0, gemalt.getRGB(55, 20));   // auf 100x50 verkleinert, darüber bleibt frei

    fc.setSelectedFile(txt);
    // ImageIO.read returns null for the text file, so nothing is drawn.
    assertEquals(0, paint(preview).getRGB(55, 55));
  }

  static BufferedImage paint(JComponent c) {
    // An ARGB image starts fully transparent, so unpainted pixels read 0.
    BufferedImage i = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics g = i.createGraphics();
    c.paint(g);
    g.dispose();
    return i;
  }
}
