package guicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * RahmenBild zeigt das Quellbild gezoomt, rotiert und gespiegelt an und zeichnet darüber
 * den Rahmen, dessen Inhalt das Ergebnis wird. Der Rahmen hat die Ergebnisgröße und wird mit
 * der Maus verschoben.
 */
public class RahmenBild {
  BufferedImage image;      // Quellbild, wird nie verändert
  BufferedImage view;       // gezoomtes, rotiertes und gespiegeltes Bild, wie angezeigt
  /**
   * In view pixels, so after zoom, rotation and mirroring. Its size is the result size, and it may
   * reach past the view, even to negative positions.
   */
  Rectangle rahmen = new Rectangle();
  int rotation = 0;         // Vielfache von 90° im Uhrzeigersinn
  Point drag;               // letzte Mausposition beim Verschieben

  JSlider zoom = new JSlider(JSlider.HORIZONTAL, 10, 400, 100);
  JCheckBox cb_horizontal = new JCheckBox("horizontal"), cb_vertikal = new JCheckBox("vertikal");
  /**
   * The minimum of 1 keeps the frame at least 1x1, since a BufferedImage with a zero side cannot
   * be created.
   */
  SpinnerNumberModel breite = new SpinnerNumberModel(1, 1, 99999, 1), hoehe = new SpinnerNumberModel(1, 1, 99999, 1);
  Box rotatePanel = new Box(BoxLayout.X_AXIS), mirrorPanel = new Box(BoxLayout.X_AXIS), resultPanel = new Box(BoxLayout.X_AXIS);
  JStatus status = new JStatus();
  JPanel panel = new JPanel(new BorderLayout());

  /** Zeichenfläche: das Bild in Originalpixeln und darüber der Rahmen */
  JComponent bild = new JComponent() {
    private static final long serialVersionUID = -3871650924415521127L;
    protected void paintComponent(Graphics g) {
      g.setColor(Color.WHITE); g.fillRect(0, 0, getWidth(), getHeight());
      g.drawImage(view, 0, 0, null);
      // Width and height minus 1 keep the outline inside the frame, because drawRect covers one
      // pixel more than its size.
      g.setColor(Color.RED); g.drawRect(rahmen.x, rahmen.y, rahmen.width - 1, rahmen.height - 1);
    }
  };

  public RahmenBild(BufferedImage i) {
    // Labels at 100, 200, 300 and 400 percent.
    zoom.setLabelTable(zoom.createStandardLabels(100, 100)); zoom.setPaintLabels(true);
    zoom.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent e) { reDraw(); }});

    ButtonGroup group = new ButtonGroup();
    for (int r = 0; r < 4; r++) {
      // A final copy of r for the listener; each button stands for that many quarter turns
      // clockwise.
      final int q = r;
      JRadioButton jrb = new JRadioButton(r * 90 + "°", r == 0);
      jrb.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { rotation = q; reDraw(); }});
      group.add(jrb); rotatePanel.add(jrb);
    }
    ActionListener mirror = new ActionListener() { public void actionPerformed(ActionEvent e) { reDraw(); }};
    cb_horizontal.addActionListener(mirror); cb_vertikal.addActionListener(mirror);
    mirrorPanel.add(cb_horizontal); mirrorPanel.add(cb_vertikal);

    ChangeListener size = new ChangeListener() { public void stateChanged(ChangeEvent e) {
      // Only the size changes; the frame keeps its position.
      rahmen.setSize(breite.getNumber().intValue(), hoehe.getNumber().intValue());
      update();
    }};
    breite.addChangeListener(size); hoehe.addChangeListener(size);
    JSpinner jsb = new JSpinner(breite), jsh = new JSpinner(hoehe);
    jsb.setMaximumSize(jsb.getPreferredSize()); jsh.setMaximumSize(jsh.getPreferredSize());
    resultPanel.add(new JLabel("Breite ")); resultPanel.add(jsb);
    resultPanel.add(new JLabel(" Höhe ")); resultPanel.add(jsh);

    MouseAdapter maus = new MouseAdapter() {
      public void mousePressed(MouseEvent e) { drag = e.getPoint(); }
      public void mouseDragged(MouseEvent e) {
        // Der Rahmen folgt der Mausbewegung
        rahmen.translate(e.getX() - drag.x, e.getY() - drag.y);
        // Each drag moves the frame by the step since the last event; drag is set on press.
        drag = e.getPoint();
        mouseMoved(e);
        update();
      }
      public void mouseMoved(MouseEvent e) { status.setposText("Maus: " + e.getX() + ", " + e.getY()); }
    };
    bild.addMouseListener(maus); bild.addMouseMotionListener(maus);

    // Das Bildfeld bleibt innerhalb des Bildschirms, größere Bilder werden gescrollt
    JScrollPane scroll = new JScrollPane(bild) {
      private static final long serialVersionUID = 5210846398714260933L;
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize(), s = Toolkit.getDefaultToolkit().getScreenSize();
        // At most 40 % of the screen width and two thirds of its height.
        return new Dimension(Math.min(d.width, (int)(s.width / 2.5)), Math.min(d.height, (int)(s.height / 1.5)));
      }
    };
    panel.add(scroll);
    panel.add(status, BorderLayout.SOUTH);

    // reDraw reads image, so setImage must come first.
    setImage(i);
    reDraw();
  }

  /** Setzt ein neues Quellbild, die Ergebnisgröße wird die Bildgröße, der Rahmen steht oben links */
  public void setImage(BufferedImage i) {
    // Set directly, because the spinners fire no change when the new size equals the old value. A
    // null picture throws here, before any field changes.
    rahmen.setBounds(0, 0, i.getWidth(), i.getHeight());
    image = i;
    // Does not rebuild view; callers follow with reDraw.
    breite.setValue(i.getWidth());
    hoehe.setValue(i.getHeight());
  }

  /** Berechnet das angezeigte Bild aus Zoom, Rotation und Spiegelung neu und zeichnet es */
  public void reDraw() {
    // Integer percent: 8x4 at 50 gives 4x2, and at least one pixel stays at 10 %.
    int sw = Math.max(1, image.getWidth() * zoom.getValue() / 100), sh = Math.max(1, image.getHeight() * zoom.getValue() / 100);
    BufferedImage scaled = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = scaled.createGraphics();
    // The white background replaces transparency, since TYPE_INT_RGB has no alpha.
    g.drawImage(image, 0, 0, sw, sh, Color.WHITE, null);
    g.dispose();
    int[] src = scaled.getRGB(0, 0, sw, sh, null, 0, sw);
    // Bei 90° und 270° tauschen Breite und Höhe
    int w = rotation % 2 == 0 ? sw : sh, h = rotation % 2 == 0 ? sh : sw;
    int[] dst = new int[w * h];
    // Quarter turns clockwise: at 90° source pixel (x, y) goes to (sh-1-y, x), so the top left
    // lands top right.
    for (int y = 0; y < sh; y++) for (int x = 0; x < sw; x++) {
      int nx = x, ny = y;
      switch (rotation) {
        case 1: nx = sh - 1 - y; ny = x; break;
        case 2: nx = sw - 1 - x; ny = sh - 1 - y; break;
        case 3: nx = y; ny = sw - 1 - x; break;
      }
      // Mirroring works on the turned picture, with its w and h. 90° plus horizontal gives the
      // transpose.
      if (cb_horizontal.isSelected()) nx = w - 1 - nx;
      if (cb_vertikal.isSelected()) ny = h - 1 - ny;
      dst[ny * w + nx] = src[y * sw + x];
    }
    view = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    view.setRGB(0, 0, w, h, dst, 0, w);
    bild.setPreferredSize(new Dimension(w, h));
    // Lets the scroll pane pick up the new size.
    bild.revalidate();
    update();
  }

  /** Zeichnet neu und zeigt Position und Größe des Rahmens in der Statuszeile */
  private void update() {
    // Repaints only; view is not rebuilt, so moving or resizing the frame stays cheap.
    status.setText("Rahmen: " + rahmen.x + ", " + rahmen.y + "  Größe: " + rahmen.width + "x" + rahmen.height);
    bild.repaint();
  }

  /** Gibt eine neue Kopie des Bildausschnitts unter dem Rahmen zurück, weiß wo der Rahmen über das Bild hinausragt */
  public BufferedImage getCropedCopy() {
    BufferedImage copy = new BufferedImage(rahmen.width, rahmen.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = copy.createGraphics();
    g.setColor(Color.WHITE); g.fillRect(0, 0, rahmen.width, rahmen.height);
    // The negative offset brings the frame's top left to the origin. Whatever lies outside view
    // stays white.
    g.drawImage(view, -rahmen.x, -rahmen.y, null);
    g.dispose();
    return copy;
  }

  /** Bild mit Rahmen und Statuszeile */
  public JComponent getPanel() {
    return panel;
  }

  public JComponent getResultPanel() {
    return resultPanel;
  }

  public JComponent getRotatePanel() {
    return rotatePanel;
  }

  public JComponent getMirrorPanel() {
    return mirrorPanel;
  }

  public JSlider getZoomSlider() {
    return zoom;
  }
}
