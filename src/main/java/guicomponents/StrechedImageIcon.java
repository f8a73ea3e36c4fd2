package guicomponents;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * ImageIcon, das sein Bild mit der Höhe um das Pixelverhältnis (1 : ratio) gestreckt zeichnet.
 */
public class StrechedImageIcon extends ImageIcon {
  private static final long serialVersionUID = 2837465019283746501L;
  /**
   * With ratio 2.0, a 10x8 picture is drawn 10x16.
   */
  double ratio;   // Pixelverhältnis Breite : Höhe = 1 : ratio

  public StrechedImageIcon(Image i, double ratio) {
    super(i);
    this.ratio = ratio;
  }

  public void setPixelRatio(double r) {
    ratio = r;
  }

  /** Gezeichnete Höhe: Bildhöhe mal Pixelverhältnis **/
  public int getIconHeight() {
    // Only the height is scaled, so layouts get the stretched size while the width stays that of
    // the picture.
    return (int)Math.round(getIconHeightUnscaled() * ratio);
  }

  /** Breite und Höhe des Bildes selbst **/
  public int getIconWidthUnscaled() {
    return super.getIconWidth();
  }

  public int getIconHeightUnscaled() {
    return super.getIconHeight();
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Same height as getIconHeight, so the painted and reported sizes agree.
    g.drawImage(getImage(), x, y, getIconWidthUnscaled(), (int)Math.round(getIconHeightUnscaled() * ratio), c);
  }
}
