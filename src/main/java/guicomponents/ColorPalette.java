package guicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Ermöglicht das editieren von Farben eines Farbpalette.
 */
public class ColorPalette extends JLabel implements Icon, ChangeListener {
  private static final long serialVersionUID = 4395448524289714262L;
  int[][] color;          // Palette als feld von [3]-Arrays
  int h, columns, index, bits;       // größe der Quadrate, Anzahl der Spalten, Anzahl Farben, benötigte Bits
  public static final int RED   = 0;   // red
  public static final int GREEN = 1;   // green
  public static final int BLUE  = 2;   // blue
  boolean squared;        // squared distance
  Box panel;              // Ausgabepanel (Spinner + Farbpalette)
  SpinnerNumberModel num; // Model für die Anzahl Farben (2..255)
  JSpinner spinner;       // JSpinner für die Anzahl Farben
  JFrame frame;           // Elter JFrame für Farbauswahl Dialoge
  StringBuffer sb;        // für das Auffüllen der Binärkodierung mit führenden Nullen


  /**
   * Erstellt die ColorPalette mit den 12 Standard Farben
   */
  public ColorPalette(JFrame parent) {
    color = new int[][] {
      { 255, 255, 255 },
      {   0,   0,   0 },
      { 127, 127, 127 },
      { 255,   0,   0 },
      {   0, 255,   0 },
      {   0,   0, 255 },
      {   0, 127, 127 },
      { 127,   0, 127 },
      { 127, 127,   0 },
      {   0, 255, 255 },
      { 255,   0, 255 },
      { 255, 255,   0 }
    };
    h = 20; columns = 6; index = 2; bits = 1; squared = false;
    panel = new Box2(BoxLayout.Y_AXIS);
    num = new SpinnerNumberModel(2, 2, 255, 1);
    spinner = new JSpinner(num);
    sb = new StringBuffer();
    setIcon(this);
    Box b = new Box(BoxLayout.X_AXIS);
    b.add(new JLabel("Farben: "));
    spinner.setMaximumSize(new Dimension(50, 20));
    b.add(spinner);
    b.add(Box.createHorizontalStrut(10));
    b.add(this);
    panel.add(b);
    addMouseListener(new ColorMouse());
    setToolTipText("Linksklick = Farbe ändern, Rechtsklick = Farbe löschen, mind. 2 Farben müssen erhalten bleiben");
    spinner.addChangeListener(this);
    frame = parent;
  }
  
  
  /**
   * Keeps the palette size in step with the spinner (2..255); shrinking only hides entries past
   * index, growing reallocates so slots past the old index start empty (null).
   */
  public void stateChanged(ChangeEvent e) {
    int a = num.getNumber().intValue();
    int valid = 0;
    for (int i=0; i<a && i<index; i++) if (color[i] != null) valid++;
    // Out-of-range values, and shrinking that would leave fewer than 2 valid colors, are pushed
    // back to the current count, which fires this listener again with a valid number.
    if (a < 2 | a > 255 || (index > a && valid < 2)) {
      num.setValue(index);
    } else if (index > a) {
      index = a;
    } else if (a >= color.length) {
      // One extra slot beyond a, so color.length stays greater than index after growing.
      int[][] x = new int[a+1][];
      
      for (int i=0; i<index; i++) x[i] = color[i];
      color = x; 
      index = a;
    } else {
      index = a;
    }
    // Recomputed on every change so encodings use the width for the new count, e.g. 12 colors need
    // 4 bits.
    bits = requiredBits(index);
    // The icon size depends on index, so the frame is packed to fit the new palette height.
    repaint(); revalidate(); frame.pack();
  }
  
  /** Gibt die Kodierung der Farbe zurück **/
  public final String getColorEncoding(int argb) {
    return getColorEncoding((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
  }
  /** Gibt die Kodierung der Farbe zurück, array rgb r=[0] **/
  public final String getColorEncoding(int[] c) {
    return getColorEncoding(c[RED], c[GREEN], c[BLUE]);
  } 
  /** Gibt die Kodierung der Farbe zurück, wenn nicht gefunden, wird die nächste generiert und abgegeben **/
  public String getColorEncoding(int r, int g, int b) {
    for (int i=0; i<index; i++) {
      if (color[i] == null) continue;
      // Only the low 8 bits of the slot are used, which covers the maximum of 255 colors.
      if (color[i][RED] == r & color[i][GREEN] == g & color[i][BLUE] == b) return expand(Integer.toBinaryString(i & 0xFF), getBits()); 
    }
    int[] c = new int[] {r,g,b};
    return getColorEncoding(getNearestPaletteColor(c, 127));
  }
  /** Gibt die Farben nach Kodierung aus (Debug Text), filtert leere Farben **/
  public void printColors() {
    for (int i=0; i<index; i++) if (color[i] != null) System.out.println(getColorEncoding(color[i]));
  }
  
  /** Gibt die Anzahl benötigte Bits zurück **/
  public int getBits() {
    return bits;
  }
  
  /**
   * Pads with leading zeros up to b; a longer string is returned unchanged.
   */
  private final String expand(String s, int b) {
    if (s.length() == b) return s;
    sb.delete(0, sb.length()); sb.append(s);
    while (sb.length() < b) sb.insert(0, '0');
    return sb.toString();
  }
  
  /** Berechnet die benötigten Bits für v Werte 0..v-1 (z.B. 2->1  3..4->2  5..8->3  9..16->4) **/
  public int requiredBits(int v) {
    // v-1 is the largest value to encode; counting halvings gives its bit length, e.g. 12 -> 11 ->
    // 4 bits.
    v--;
    int c=0;
    while (v > 0) { v /= 2; c++; }
    return c;
  }
  
  /** Berechnet eine Farbe aus der Palette, die am Nähesten an der angegebene Farbe liegt.
   * Die angegebene Farbe wird dabei mit dem Faktor 1.5 - schwelle/256 skaliert,
   * also zwischen 1.5 (bei 0) und ca. 0.5 (bei 255) **/
  public int[] getNearestPaletteColor(int[] c, int schwelle) {
    double mind = Double.MAX_VALUE;
    int min = 0;
    // With the threshold 127 used above, the factor is about 1.004, so the input is barely scaled.
    double faktor = 1.5 - (schwelle / 256.0);
    // Returns slot 0 when every slot is null; that entry may then itself be null.
    for (int i=0; i<index; i++) { if (color[i] == null) continue;
      if (color[i][RED] == c[RED] & color[i][GREEN] == c[GREEN] & color[i][BLUE] == c[BLUE]) return color[i];
      double r = (c[RED] * faktor) - color[i][RED];
      double g = (c[GREEN] * faktor) - color[i][GREEN];
      double b = (c[BLUE] * faktor) - color[i][BLUE]; double d;
      if (squared) {
        // squared selects Euclidean distance; otherwise the sum of absolute channel differences is
        // used.
        d = Math.sqrt(r*r + g*g + b*b);
      } else {
        d = Math.abs(r) + Math.abs(g) + Math.abs(b);
      }
      if (d < mind) { mind = d; min = i; }
    }
    return color[min];
  }
  
  public int getValidColorsCount() {
    int c = 0;
    for (int i=0; i<index; i++) if (color[i] != null) c++;
    return c;
  }
  
  /**
   * Counts only non-null entries, so num is the position among valid colors, not the slot index;
   * returns null past the end.
   */
  public int[] getValidColor(int num) {
    int c = 0;
    for (int i=0; i<index; i++) if (color[i] != null) {
      if (num == c) return color[i];
      c++;
    }
    return null;
  }
  
  /**
   * Legt das Verhalten der Farbpalette bei Linksklick und Rechtsklick fest
   */
  private class ColorMouse extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      int x = e.getX(), y = e.getY(), b = e.getButton();
      // Maps the click to a slot in a grid of h-pixel squares, columns per row, e.g. (45, 25) with
      // h=20 gives slot 6*1+2 = 8.
      int i = (y / h) * columns + (x / h);
      if (b > 1) {
        // Deletion keeps at least two valid colors so the palette can still encode.
        if (i < index && getValidColorsCount() > 2) color[i] = null;     // Rechtsklick -> Farbe löschen wenn mind. 2 Farben noch übrig
      } else {
        if (i < index) {
          Color c;
          if (color[i] == null) {
            c = Color.BLACK;
          } else {
            c = new Color(color[i][RED], color[i][GREEN], color[i][BLUE]);
          }
          Color newi = JColorChooser.showDialog(frame, "Farbe Auswählen", c);
          // A cancelled dialog returns null and leaves the slot untouched; an empty slot gets a
          // new array before it is filled.
          if (newi != null) { if (color[i] == null) color[i] = new int[3]; color[i][RED] = newi.getRed(); color[i][GREEN] = newi.getGreen();  color[i][BLUE] = newi.getBlue(); }
        }
      }
      repaint();
    }
  }
  
  /**
   * Gibt das Panel mit Spinner und Farbpalette für GUI Verwendung zurück
   * @return Panel
   */
  public JComponent getPanel() {
    return panel;
  }

  public int getIconHeight() {
    // Rows of squares times h, plus columns extra pixels, e.g. 12 colors give 2*20+6 = 46.
    return (int)Math.ceil((double)index / columns) * h + columns;
  }

  public int getIconWidth() {
    return h * columns + columns;
  }

  public void paintIcon(Component c, Graphics g, int tx, int ty) { int x = 0, y = 0;
    g.translate(tx, ty);
    for (int i=0; i<index; i++) {
      // Wraps to a new line after columns squares.
      if (i > 0 & (i % columns) == 0) { x = 0; y += h; }
      if (color[i] == null) {
        g.setColor(Color.LIGHT_GRAY); g.fillRect(x, y, h, h); g.setColor(Color.BLACK); g.drawLine(x, y, x+h, y+h); g.drawLine(x+h, y, x, y+h);
      } else {
        g.setColor(new Color(color[i][RED], color[i][GREEN], color[i][BLUE])); g.fillRect(x, y, h, h);
      }
      g.setColor(Color.BLACK); g.drawRect(x, y, h, h); x += h;
    }
    g.translate(-tx, -ty);
  }
}
