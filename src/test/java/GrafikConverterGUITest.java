/*
 * Drives the running converter window through its real Swing components: start launches the
 * program once for all tests and finds its frame by title, and most tests reset the picture state
 * with grundstellung before changing zoom, rotation, mirroring, options or files. Components are
 * found by type with the recursive all helper and buttons by their visible text, so renaming a
 * label breaks the lookup. Changes run on the event thread via invokeAndWait, and results are read
 * afterwards from the static fields rb, image, result and t_pratio of GrafikConverterGUI. Dialogs
 * opened by a button are found by polling with dialogMit.
 */
import static org.junit.jupiter.api.Assertions.*;

import guicomponents.ColorPalette;
import guicomponents.JStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Startet die Oberfläche wie das Programm über main und bedient sie über ihre Komponenten.
 */
class GrafikConverterGUITest {
  /**
   * Shared by all tests because start runs only once; it stays null if no frame has the title, and
   * then every lookup through all(frame, ...) fails.
   */
  static JFrame frame;

  @BeforeAll
  static void start() throws Exception {
    GrafikConverterGUI.main(new String[0]);
    SwingUtilities.invokeAndWait(() -> {});   // main baut die Oberfläche im Event-Thread
    // Frame.getFrames lists every frame created in this JVM, so the title is what singles out the
    // converter window.
    for (Frame f : Frame.getFrames()) if ("GrafikConverter".equals(f.getTitle())) frame = (JFrame)f;
  }

  @Test
  void startShowsCheckerboardAlgorithmsAndPalette() {
    assertTrue(frame.isVisible());
    assertTrue(frame.getContentPane().isAncestorOf(GrafikConverterGUI.rb.getPanel()));
    assertEquals(1, all(frame, JStatus.class).size());
    assertEquals(1, all(frame, ColorPalette.class).size());
    // button throws an AssertionError when no button has the label, so this loop alone checks that
    // all four algorithm buttons exist.
    for (String b : new String[] {"NULL Transform", "Floyd-Steinberg Verfahren", "Graustufen Verfahren", "Schwellwert Verfahren"}) button(b);
    // ohne blume_seerose.jpg das graue Schachbrett aus 20 px Feldern
    assertEquals(0x7F7F7F, GrafikConverterGUI.image.getRGB(0, 0) & 0xFFFFFF);
    // x = 20 lies in the next field, so the top row switches from gray to white after 20 px.
    assertEquals(0xFFFFFF, GrafikConverterGUI.image.getRGB(20, 0) & 0xFFFFFF);
  }

  @Test
  void nullTransformGivesZoomedTurnedMirroredPictureUnderTheFrame() throws Exception {
    // 8x4 Bild aus 2x2 Blöcken, jeder Block eine Farbe: farbe[Blockzeile][Blockspalte]
    int[][] farbe = {{0x110000, 0x220000, 0x330000, 0x440000}, {0x001100, 0x002200, 0x003300, 0x004400}};
    BufferedImage bild = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 4; y++) for (int x = 0; x < 8; x++) bild.setRGB(x, y, farbe[y / 2][x / 2]);
    // All component changes run in one invokeAndWait, so the listeners' redraws are finished
    // before the result is read.
    SwingUtilities.invokeAndWait(() -> {
      grundstellung(bild);
      // At 50 % reDraw scales 8x4 to 4x2, so each 2x2 block becomes one pixel with that block's
      // color.
      GrafikConverterGUI.rb.getZoomSlider().setValue(50);
      button("90°").doClick();
      // Rotation case 1 maps pixel (x, y) of the 4x2 image to (1 - y, x) in a 2x4 view; the
      // horizontal mirror then sets nx = 1 - (1 - y) = y, so scaled pixel (2, 1), color
      // farbe[1][2], lands at view pixel (1, 2).
      button("horizontal").doClick();
      List<JSpinner> ergebnis = all(GrafikConverterGUI.rb.getResultPanel(), JSpinner.class);
      // all returns components in the order they were added, so index 0 is the width spinner and
      // index 1 the height spinner; the 2x3 frame lies inside the 2x4 view.
      ergebnis.get(0).setValue(2);
      ergebnis.get(1).setValue(3);
      button("NULL Transform").doClick();
    });
    // 50 % gibt 4x2, 90° im Uhrzeigersinn und horizontal gespiegelt ergibt die Transponierte
    BufferedImage ergebnis = (BufferedImage)GrafikConverterGUI.result.getImage();
    assertEquals(2, ergebnis.getWidth());
    assertEquals(3, ergebnis.getHeight());
    // Result pixel (x, y) must hold block row x, block column y, the transpose of the block grid.
    for (int y = 0; y < 3; y++) for (int x = 0; x < 2; x++) assertEquals(farbe[x][y], ergebnis.getRGB(x, y) & 0xFFFFFF, x + "," + y);
  }

  @Test
  void openingPictureResetsFrameToItsSizeAtTopLeft() throws Exception {
    BufferedImage gruen = einfarbig(6, 6, 0x00FF00), blau = einfarbig(5, 7, 0x0000FF);
    SwingUtilities.invokeAndWait(() -> {
      grundstellung(gruen);
      // Rahmen mit der Maus um 3, 2 verschieben
      Component bild = all(GrafikConverterGUI.rb.getPanel(), JScrollPane.class).get(0).getViewport().getView();
      // Press at (1, 1) and drag to (4, 3) move the 6x6 frame by (3, 2), from (0, 0) to (3, 2).
      bild.dispatchEvent(new MouseEvent(bild, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
      bild.dispatchEvent(new MouseEvent(bild, MouseEvent.MOUSE_DRAGGED, 0, 0, 4, 3, 1, false));
    });
    BufferedImage verschoben = GrafikConverterGUI.rb.getCropedCopy();
    // Copy pixel (2, 3) reads view pixel (5, 5), the last green one; copy pixel (3, 0) reads view
    // pixel (6, 2), right of the 6 px wide picture.
    assertEquals(0x00FF00, verschoben.getRGB(2, 3) & 0xFFFFFF);
    assertEquals(0xFFFFFF, verschoben.getRGB(3, 0) & 0xFFFFFF);   // außerhalb des Bildes weiß
    // setImage puts the frame back at (0, 0) with the new 5x7 size, and reDraw is needed because
    // setImage leaves the shown view as it was.
    SwingUtilities.invokeAndWait(() -> { GrafikConverterGUI.rb.setImage(blau); GrafikConverterGUI.rb.reDraw(); });
    BufferedImage neu = GrafikConverterGUI.rb.getCropedCopy();
    assertEquals(5, neu.getWidth());
    assertEquals(7, neu.getHeight());
    assertEquals(0x0000FF, neu.getRGB(0, 0) & 0xFFFFFF);
    assertEquals(0x0000FF, neu.getRGB(4, 6) & 0xFFFFFF);
  }

  @Test
  void failedOpenKeepsPreviousPicture() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      grundstellung(einfarbig(4, 3, 0xFF0000));
      // ImageIO.read gibt null bei einer Datei, die kein Bild ist
      assertThrows(NullPointerException.class, () -> GrafikConverterGUI.rb.setImage(null));
      // The exception comes from i.getWidth() before setImage assigns anything, so the red 4x3
      // picture and its 4x3 frame stay, and the slider's listener redraws that picture.
      GrafikConverterGUI.rb.getZoomSlider().setValue(50);
    });
    BufferedImage rahmen = GrafikConverterGUI.rb.getCropedCopy();
    // The frame keeps width 4 although the zoomed view is only 2 px wide, so column 2 falls
    // outside the picture.
    assertEquals(4, rahmen.getWidth());
    assertEquals(0xFF0000, rahmen.getRGB(1, 0) & 0xFFFFFF);
    assertEquals(0xFFFFFF, rahmen.getRGB(2, 0) & 0xFFFFFF);   // auf 2x1 gezoomt
  }

  @Test
  void pixelRatioStretchesResultAndBadInputIsReset() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      grundstellung(einfarbig(10, 8, 0x000000));
      GrafikConverterGUI.t_pratio.setText("2.0");
      button("NULL Transform").doClick();
    });
    // The test expects the width unchanged and the height 8 * 2.0 = 16, while the info text still
    // starts with the unstretched 10x8.
    assertEquals(10, GrafikConverterGUI.result.getIconWidth());
    assertEquals(16, GrafikConverterGUI.result.getIconHeight());
    assertTrue(GrafikConverterGUI.result.getInfoText().startsWith("10x8 "));
    BufferedImage gemalt = einfarbig(10, 16, 0xFFFFFF);
    // Black at the bottom-right pixel (9, 15) of a white 10x16 image shows the icon draws its
    // picture over the full stretched height.
    GrafikConverterGUI.result.paintIcon(null, gemalt.createGraphics(), 0, 0);
    assertEquals(0x000000, gemalt.getRGB(9, 15) & 0xFFFFFF);
    SwingUtilities.invokeAndWait(() -> {
      // For text that is no number the test expects the field set back to "1.0".
      GrafikConverterGUI.t_pratio.setText("abc");
      button("NULL Transform").doClick();
    });
    assertEquals("1.0", GrafikConverterGUI.t_pratio.getText());
  }

  @Test
  void farbraumangleichungKeepsSingleGrayValue() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      grundstellung(einfarbig(3, 3, 0x808080));
      button("Farbraumangleichung").setSelected(true);
      button("NULL Transform").doClick();
    });
    // A picture with a single gray value must keep exactly that value.
    assertEquals(0x808080, ((BufferedImage)GrafikConverterGUI.result.getImage()).getRGB(1, 1) & 0xFFFFFF);
  }

  @Test
  void floydSteinbergFloatKeepsFractionOfError() throws Exception {
    // Fehler 75, 107.8, 122.2 und 128.4: erst der Bruchteil hebt das vierte Pixel über die Mitte
    SwingUtilities.invokeAndWait(() -> {
      grundstellung(einfarbig(4, 1, 0x4B4B4B));
      button("Float").setSelected(true);
      button("Floyd-Steinberg Verfahren").doClick();
    });
    // The last pixel (3, 0) of the 4x1 picture is expected white.
    assertEquals(0xFFFFFF, ((BufferedImage)GrafikConverterGUI.result.getImage()).getRGB(3, 0) & 0xFFFFFF);
  }

  @Test
  void saveWithoutExtensionAsksBeforeOverwriting(@TempDir Path dir) throws Exception {
    Path alt = Files.write(dir.resolve("bild.bin"), "alt".getBytes());
    // invokeLater, not invokeAndWait, because the save dialog is modal and would block the
    // event-thread call until it closes.
    SwingUtilities.invokeLater(() -> button("Datei speichern").doClick());
    JFileChooser fc = dialogMit(JFileChooser.class);
    // The chosen name has no extension while bild.bin already holds "alt".
    SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(dir.resolve("bild").toFile()); fc.approveSelection(); });
    JOptionPane frage = dialogMit(JOptionPane.class);
    // Setting a value on the option pane closes its dialog with the answer No.
    SwingUtilities.invokeAndWait(() -> frage.setValue(JOptionPane.NO_OPTION));
    // The empty invokeAndWait lets the event thread finish whatever follows the answer before the
    // file is read.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals("alt", Files.readString(alt));
  }

  static <T> T dialogMit(Class<T> type) throws Exception {
    // Polls up to 100 times with a 50 ms sleep after each pass, about 5 s, and returns the first
    // component of the type inside a showing JDialog.
    for (int i = 0; i < 100; i++, Thread.sleep(50))
      for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && !all(w, type).isEmpty()) return all(w, type).get(0);
    throw new AssertionError("kein Dialog mit " + type.getSimpleName());
  }

  /** Öffnet das Bild wie "Datei öffnen", ohne Zoom, Drehung, Spiegelung und Farbraumangleichung */
  static void grundstellung(BufferedImage bild) {
    // Zoom and 0° go through the slider and a click so their listeners run; the mirror boxes use
    // setSelected, which fires no action event, so the reDraw at the end is what applies them.
    GrafikConverterGUI.rb.getZoomSlider().setValue(100);
    button("0°").doClick();
    button("horizontal").setSelected(false);
    button("vertikal").setSelected(false);
    button("Farbraumangleichung").setSelected(false);
    // setImage only resets frame and result size, so reDraw must follow to rebuild the view from
    // the new picture.
    GrafikConverterGUI.rb.setImage(bild);
    GrafikConverterGUI.rb.reDraw();
  }

  static BufferedImage einfarbig(int w, int h, int rgb) {
    BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) i.setRGB(x, y, rgb);
    return i;
  }

  static AbstractButton button(String text) {
    // The first button with exactly this text wins, searched through every nested container of the
    // frame.
    for (AbstractButton b : all(frame, AbstractButton.class)) if (text.equals(b.getText())) return b;
    throw new AssertionError("kein Knopf " + text);
  }

  static <T> List<T> all(Container c, Class<T> type) {
    List<T> l = new ArrayList<T>();
    // Depth first in component order, each component listed before its own children, so lists keep
    // the order in which components were added.
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) l.add(type.cast(k));
      if (k instanceof Container) l.addAll(all((Container)k, type));
    }
    return l;
  }
}
