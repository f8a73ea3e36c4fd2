package guicomponents;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Zeigt die im FileChooser ausgewählte Grafik verkleinert neben der Dateiliste an.
 * Für Verzeichnisse und Dateien, die keine lesbare Grafik sind, wird nichts gezeichnet.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
  private static final long serialVersionUID = -6210394858201737465L;
  static final int SIZE = 100;    // maximale Kantenlänge der Vorschau
  BufferedImage image = null;     // ausgewählte Grafik, null wenn keine

  public ImagePreview(JFileChooser fc) {
    // The extra 10 pixels leave a 5 pixel margin round the SIZE square, matching the offset of 5
    // used when drawing.
    setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
    fc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Cleared first, so a directory, an empty selection or a failed read shows nothing rather than
    // the previous picture.
    image = null;
    File f = (File)e.getNewValue();
    if (f != null && f.isFile()) {
      try {
        image = ImageIO.read(f);   // null, wenn kein Decoder die Datei lesen kann
      } catch (IOException ex) {
        image = null;
      }
    }
    repaint();
  }

  protected void paintComponent(Graphics g) {
    if (image == null) return;
    // Verkleinert auf SIZE Pixel Kantenlänge, Seitenverhältnis bleibt, vergrößert wird nicht
    double s = Math.min(1.0, (double)SIZE / Math.max(image.getWidth(), image.getHeight()));
    // A 300x150 file gives s = 1/3 and about 100x50, drawn from about y = 30. Math.max(1, ...)
    // keeps a very thin picture at least one pixel wide or high.
    int w = Math.max(1, (int)(image.getWidth() * s)), h = Math.max(1, (int)(image.getHeight() * s));
    g.drawImage(image, 5 + (SIZE - w) / 2, 5 + (SIZE - h) / 2, w, h, this);
  }
}
