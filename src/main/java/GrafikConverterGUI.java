/*
 * Builds the Swing window of the converter and ties the image editor, the conversion step and file
 * input and output together through shared static state. At startup it loads a bundled image
 * resource, or draws a checkerboard if that fails, and wraps it in a RahmenBild editor (rb) and a
 * ZoomedImageIcon (result). An algorithm button calls the inherited computate with rb, the
 * checkbox states and the current threshold, then puts the output into result. Opening a file
 * replaces image and resets result from rb. Saving writes whatever result currently holds. The
 * palette accessors give the conversion code access to the ColorPalette, and all errors go through
 * reportError or guiError.
 */
import guicomponents.Box2;
import guicomponents.ColorPalette;
import guicomponents.GrafikFileChooser;
import guicomponents.GrafikSaveChooser;
import guicomponents.RahmenBild;
import guicomponents.ZoomedImageIcon;

import imagewriter.AbstractImageWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing-Oberfläche des GrafikConverters: Laden, Konvertieren und Speichern von Grafiken.
 */
public class GrafikConverterGUI extends GrafikConverter {

  
  static final String VERSION_INFO = "GrafikConverter Version 1.3";
  static final String PROGRAM_INFO = 
  "Diese Programm darf frei genuzt und kostenlos weitergegeben werden.\n"+ 
  "Keine Haftung oder Garantie für Fehlerfreiheit und Funktion in irgeneiner Weise,\n" +
  "die Benutzung geschieht auf eigene Gefahr!\n\n"+
  "Bei Problemen, Hinweisen oder Vorschlägen:\n" +
  "support@converter.example\n\n Erstellt im Jahre 2008\n\n"+
  "Okt 2009: Vertikale Ausgabe der Bilddaten gefixt, Pixelfilter hinzugefügt\n"+
  "März 2010: MSB/LSB First korrigiert / Naming von C Arrays korrigiert\n"+
  "August 2011: Pixelfilter für EA DOG XL von  Max Beispiel (max.beispiel@mail.example) hinzugefügt";  
  /**
   * Shared black line used inside every titled border of the option panels.
   */
  static Border border = BorderFactory.createLineBorder(Color.black);
  /**
   * Threshold in the range 0 to 255 used by the conversion; only the slider writes it, and each
   * algorithm run reads its current value.
   */
  static int schwelle = 127;
  static boolean evenodd = true;
  
  /**
   * Set once in the constructor and then read by the anonymous listeners and AlgorithmListener;
   * they are static, so all of them see the same objects.
   */
  static RahmenBild rb = null;
  static ZoomedImageIcon result = null;
  static BufferedImage image = null;
  /**
   * Label on the main window that shows result; clicking it opens the full-size dialog, whose
   * scroll pane displays convertzoom.
   */
  static JLabel convert = new JLabel();
  static ImageIcon convertzoom = new ImageIcon();
  /**
   * Pixel ratio as free text; both AlgorithmListener and getPixelRatio parse it and reset it to
   * "1.0" when it does not parse.
   */
  static JTextField t_pratio = new JTextField("1.0");
  /**
   * Name of the most recently opened file, passed to the image writer on save; it stays at this
   * initial value until a file is opened.
   */
  static File currentFile = new File("demo_image");
  
  final JCheckBox cb_preproccess = new JCheckBox("Farbraumangleichung");
  final JCheckBox cb_evenodd = new JCheckBox("Even-Odd");
  final JCheckBox cb_float = new JCheckBox("Float");

  final JFrame frame = new JFrame("GrafikConverter");
  final ColorPalette palette = new ColorPalette(frame);
  final GrafikFileChooser fc = new GrafikFileChooser();
  final GrafikSaveChooser sc = new GrafikSaveChooser();
  
  /**
   * Records the last algorithm that finished without an exception; a failed run leaves it
   * unchanged.
   */
  ConvertAlgorithmus aktuell = null;
   
  /**
   * Conversion hooks that hand palette queries on to the ColorPalette, so results follow the
   * colors currently chosen in the GUI.
   */
  public int[] getColorOfIndex(int i){
    return palette.getValidColor(i);
  }
  
  public int[] getNearestPaletteColor(int[] color, int schwelle){
    return palette.getNearestPaletteColor(color,schwelle);
  }
  
  public int  getNumColors(){
    return palette.getValidColorsCount();
  }
  
  /**
   * Reads the "Farbraumangleichung" checkbox at call time, so the setting can change between runs.
   */
  public boolean usePreprocessing(){
    return cb_preproccess.isSelected();
  }
    
  /**
   * Erzeugt ein Fehlerprotokoll und gibt eine gut verständliche Meldung auf der Konsole aus
   * @param e die Exception
   */
  static final void reportError(Throwable  e){
    // Uses the source tag "unbekannt" and no parent component.
    reportError(e,"unbekannt");
  }
  
  
  /**
   * Erzeugt ein Fehlerprotokoll und gibt eine gut verständliche Meldung auf der Konsole aus
   * 
   * @param e die Exception
   * @param source [Source] wird angehängt
   */
  static final void reportError(Throwable e, String source){
    // Passes a null parent, so JOptionPane places the dialog on its default frame.
    reportError(e,source,null);
  }
  
  /**
   * Erzeugt ein Fehlerprotokoll und gibt eine gut verständliche Meldung aus
   * @param e die Exception
   * @param source [Source] wird angehängt
   * @param c zeigt ggf in der Gui an
   */
  
  static final void reportError(Throwable e, String source, Component c){
    // Prints a short form first, then tries to write the stack trace to error.<milliseconds>.log
    // in the working directory; the timestamp keeps separate failures from overwriting each other.
    System.out.println("["+source+"]\n"+e);
    String fn = "error."+System.currentTimeMillis()+".log";
    try{
      final FileWriter fw = new FileWriter(fn);
      e.printStackTrace(new PrintWriter(fw));
      fw.flush();
      fw.close();
    }catch(Exception eee){
      System.out.println("Error Log konnte nicht erzeugt werden!");
      e.printStackTrace();
    }
    e.printStackTrace();
    // Falls back to toString when the throwable has no message, so the dialog never shows the word
    // null in its place.
    guiError("Folgender Fehler trat auf:\n\n"+ (e.getMessage()==null?e.toString():e.getMessage()) +"\n\n"+
             "ein Fehlerprotokoll wurde angelegt unter\n"+fn+"\n"+
             "angelegt. Bitte melde den Fehler zusammen\n"+
             "mit dem angehängten Fehlerprotokoll per mail\n"+
             "an die unter Info angegeben e-mail Adresse",c);
  }

  /**
   * Zeigt eine Fehlermeldung in einem Dialog an
   * @param message die Meldung
   * @param c übergeordnete Komponente des Dialogs
   */
  static final void guiError(String message, Component c){
    JOptionPane.showMessageDialog(c, message, "Es trat ein Fehler auf", JOptionPane.ERROR_MESSAGE);
  }
    
  /**
   * Startup. Parameter werden nicht ausgewertet und verwendet
   * @param args[] keine
   */
  public static void main(String[] args) {
    // Builds the GUI on the Swing event thread; the catch covers only Errors, so a
    // RuntimeException from the constructor is not caught here.
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        try{
          System.out.println("Starte GUI...");
              // The name is resolved as a classpath resource through the system class loader, not
              // as a file path.
              new GrafikConverterGUI("blume_seerose.jpg");
        }catch(java.lang.Error e){
          reportError(e,"Main Thread");
        }
      }});
  }
  /**
   * GUI Start
   * 
   */
  private GrafikConverterGUI(){
    // Delegates with an empty resource name.
    this("");
  }
  private GrafikConverterGUI(String filename){           
    try{
      // getResourceAsStream returns null for a missing resource, and then no read takes place.
      InputStream stream = ClassLoader.getSystemClassLoader().getResourceAsStream(filename);
      if(stream!=null) { image = ImageIO.read(stream); stream.close(); }
          
         
      // Reached when no resource was found or ImageIO could not decode it; the window then shows a
      // 300 by 300 white image with gray 20-pixel squares.
      if (image==null) {
        System.out.println("Bild konnte nicht dekodiert werden!");
        image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0,0,300,300);
        g.setColor(new Color(127, 127, 127));
        int c = 0;
        // Each 20-pixel column flips the start row, giving a checkerboard: column 0 starts at j=0
        // and fills 0, 40, 80 and so on, column 20 starts at j=20 and fills 20, 60 and so on.
        for (int i = 0; i < 300; i += 20)
          for (int j = (20 * (c++ % 2)); j < 300; j += 40)
            g.fillRect(i, j, 20, 20);
      }
              
      // rb and result both start from the same source image, so the result pane shows the
      // unconverted picture until an algorithm runs.
      rb = new RahmenBild(image);
      result = new ZoomedImageIcon(image, convertzoom,2.5, 1.2);
      convert.setIcon(result);
      // Left to right: the editor panel of rb, the option column, then the converted result.
      JComponent listPane = new Box(BoxLayout.X_AXIS);
      JComponent optionPane = new Box2(BoxLayout.Y_AXIS);
      listPane.add(rb.getPanel());
            
      listPane.add(Box.createHorizontalStrut(5));
      listPane.add(optionPane);
      listPane.add(Box.createHorizontalStrut(5));
      listPane.add(convert);
      
      
      final JScrollPane scrollPane = new JScrollPane(new JLabel(convertzoom));
      final Box pixratio = new Box(BoxLayout.X_AXIS);
      pixratio.add(new JLabel("Pixelverhältnis 1 : "));
      t_pratio.setMaximumSize(new Dimension(50,20));
      pixratio.add(t_pratio);
      
      // A modal dialog, so setVisible(true) blocks until a click on the scroll pane hides it
      // again.
      final JDialog zoomDialog = new JDialog(frame,"Orginalgröße",true);
      scrollPane.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){zoomDialog.setVisible(false);}
      });
      zoomDialog.add(scrollPane);   
      convert.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          scrollPane.invalidate(); 
          // Packed again on every opening so the dialog fits the size of the current result.
          zoomDialog.pack();
          zoomDialog.setLocationRelativeTo(null);
          zoomDialog.setVisible(true);
        }
      });
      convert.setToolTipText(result.getInfoText()+" [Klick für Orginalgroße Version]");
      cb_evenodd.setToolTipText("Verwende Even-Odd: Durchläuft die Zeilen abwechseln von Link und von Rechts um Musterbildung vorzubeugen");
      // All three options start selected.
      cb_evenodd.setSelected(true);
      cb_preproccess.setToolTipText("Verbessert das Ergebnis für S/W bzw. Grauwert Verfahren durch Ausnutzung des ganzen Farbraumes. Kann bei Wandlung in Farbbilder zu Farbverfälschung führen!");
      cb_preproccess.setSelected(true);
      cb_float.setToolTipText("Verwendet Floating-Points für die zwischenberechnung (Verbraucht aber mehr Speicher bei großen Bildern!");
      cb_float.setSelected(true);


      JButton jb_fs = new JButton("Floyd-Steinberg Verfahren");
      jb_fs.setToolTipText("Brechne Farbreduktion mit Floyd-Steinberg Ditherung");
      final Dimension bdim = new Dimension(200, 20);
      // Every algorithm button uses the same listener class and differs only in the enum value it
      // passes to computate.
      jb_fs.addActionListener(new AlgorithmListener(ConvertAlgorithmus.FloydSteinberg));
      jb_fs.setMaximumSize(bdim);
      
      JButton jb_nt = new JButton("NULL Transform");
      jb_nt.setToolTipText("1:1 Abbildung");
      jb_nt.addActionListener(new AlgorithmListener(ConvertAlgorithmus.NULL));
      jb_nt.setMaximumSize(bdim);
      
      JButton jb_schw = new JButton("Schwellwert Verfahren");
      jb_schw.setToolTipText("Nutze das Schwellwertverfahren");
      jb_schw.setMaximumSize(bdim);
      jb_schw.addActionListener(new AlgorithmListener(ConvertAlgorithmus.Schwellwert));
      
      JButton jb_gray = new JButton("Graustufen Verfahren");
      jb_gray.setToolTipText("Wandelt die Grafik in Graustufen um, ignoriert die Farbtabelle!");
      jb_gray.addActionListener(new AlgorithmListener(ConvertAlgorithmus.GrayScale));
      jb_gray.setMaximumSize(bdim);


      // The range matches 8-bit color channels, and the knob starts at the current value of
      // schwelle.
      JSlider schwelleSlider = new JSlider(JSlider.HORIZONTAL, 0, 255, schwelle);
      schwelleSlider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          JSlider source = (JSlider)e.getSource();
          // Values are taken only when the drag ends, so intermediate positions never reach
          // schwelle.
          if (!source.getValueIsAdjusting()) schwelle = source.getValue();
        }
      });
      schwelleSlider.setPaintTicks(false);
        
      JComponent menu = new Box(BoxLayout.X_AXIS);
      
      JButton jb_m  = new JButton("Datei öffnen");
      jb_m.addActionListener(new ActionListener (){
        public void actionPerformed(ActionEvent e){
          try{
            int returnVal = fc.showOpenDialog(frame);
            // Cancelling the chooser does nothing; on approval the file becomes currentFile before
            // it is decoded.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
              final File file = fc.getSelectedFile();
              currentFile = file;
              image = ImageIO.read(file);
              // The editor gets the new image first; result is then reset from its cropped copy,
              // which drops any earlier conversion.
              rb.setImage(image);
              rb.reDraw();
              scrollPane.invalidate();
              result.setImage(rb.getCropedCopy());
              convert.setToolTipText(result.getInfoText()+" [Klick für Orginalgroße Version]");
              convert.invalidate();
              convert.repaint();
              // Packed and centered again because the new image may be of a different size.
              frame.pack();
              frame.setLocationRelativeTo(null);
            } 
          }catch(IIOException bb){
            guiError("Fehler beim öffnen der Datei:\n"+bb.getMessage(),frame);
          }catch (Exception ee) {
            reportError(ee,"Datei öffnen",frame);
          }
        }});
      menu.add(jb_m);
      jb_m  = new JButton("Datei speichern");
      jb_m.addActionListener(new ActionListener (){
        public void actionPerformed(ActionEvent e){
          try{
            int returnVal = sc.showSaveDialog(frame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {     
              File file = sc.getSelectedFile();
              final AbstractImageWriter writer = sc.getWriter();
              // When the chosen name has no extension, the writer's preferred one is added; for
              // example, if it returned "bmp", "bild" would become "bild.bmp".
              if(GrafikFileChooser.getExtension(file)==null)file = new File(file+"."+writer.getPreferedExtension());
              if(file.exists()){
                int n = JOptionPane.showConfirmDialog(frame,"Die Datei existiert bereits, überschreiben?","überschreiben?", JOptionPane.YES_NO_OPTION);
                // Any answer other than yes, including closing the dialog, stops the save.
                if(n!=JOptionPane.YES_OPTION) return;
              }
      
              // Writes the current result, not the source image, together with the original file,
              // the palette and the globally selected pixel filter.
              writer.writeImage((BufferedImage)result.getImage(), file, currentFile,palette, AbstractImageWriter.getSelectedPixelFilter());
            }
          }catch(IOException ff){
            guiError("Fehler beim speichern der Datei:\n"+ff.getMessage(),frame);
          }catch (Exception ee) {
            reportError(ee,"Datei speichern",frame);
          }
        }});
      menu.add(jb_m);
      jb_m  = new JButton("Mehrere Dateien konvertieren");
      // The batch button is created disabled, so its listener cannot be reached from the GUI.
      jb_m.setEnabled(false);
      jb_m.addActionListener(new ActionListener (){
        public void actionPerformed(ActionEvent e){
          try{
            sc.showOpenDialog(frame);
          }catch (Exception ee) {
            reportError(ee,"Datei speichern",frame);
          }
        }});
      menu.add(jb_m); 
      jb_m  = new JButton("Info & Kontakt");
      jb_m.addActionListener(new ActionListener (){
        public void actionPerformed(ActionEvent e){
          JOptionPane.showMessageDialog(frame,PROGRAM_INFO,VERSION_INFO, JOptionPane.INFORMATION_MESSAGE);
        }});
      menu.add(jb_m);
            
            // Groups the Even-Odd and Float options, which are placed directly below the
            // Floyd-Steinberg button.
            JComponent flopt = new Box(BoxLayout.X_AXIS);
            flopt.add(cb_evenodd);
            flopt.add(cb_float);
            
      optionPane.setBorder(BorderFactory.createEtchedBorder (EtchedBorder.LOWERED));
      JComponent res = rb.getResultPanel();
      res.setBorder(BorderFactory.createTitledBorder(border, "Ergebnis"));
      JComponent col = palette.getPanel();
      // The 250-pixel strut sets a common minimum width for the palette panel and the algorithm
      // panel below.
      col.add(Box.createHorizontalStrut(250));
      col.setBorder(BorderFactory.createTitledBorder(border, "Farbtabelle"));
      rb.getRotatePanel().setBorder(BorderFactory.createTitledBorder(border, "Rotieren"));
      rb.getMirrorPanel().setBorder(BorderFactory.createTitledBorder(border, "Spiegeln"));
      JComponent alg = new Box2(BoxLayout.Y_AXIS);
      alg.setBorder(BorderFactory.createTitledBorder(border, "Algorithmen"));
      alg.add(Box.createHorizontalStrut(250));
      alg.add(jb_nt);
      alg.add(jb_fs);
      alg.add(flopt);
      alg.add(jb_gray);
      alg.add(jb_schw);
      JComponent opt = new Box2(BoxLayout.Y_AXIS);
      opt.setBorder(BorderFactory.createTitledBorder(border, "Allgemeine Optionen"));
      opt.add(new JLabel("Schwellenwert"));
      opt.add(schwelleSlider);
      opt.add(new JLabel("Zoomfaktor %"));
      opt.add(rb.getZoomSlider());     
      opt.add(cb_preproccess);
      opt.add(pixratio);
      optionPane.add(alg);
      optionPane.add(Box.createVerticalStrut(5));
      optionPane.add(opt);
      optionPane.add(Box.createVerticalStrut(5));
      optionPane.add(rb.getRotatePanel());
      optionPane.add(rb.getMirrorPanel());
      optionPane.add(Box.createVerticalStrut(5));
      optionPane.add(res);
      optionPane.add(Box.createVerticalStrut(5));
      optionPane.add(col);
      optionPane.add(Box.createVerticalStrut(5));
      // Glue at the end pushes all sections to the top of the column.
      optionPane.add(Box.createVerticalGlue());
      
      
      final Container cp = frame.getContentPane();
      cp.setLayout(new BorderLayout());
      // Without a constraint, BorderLayout puts the main row in CENTER, so it takes the space left
      // over by the menu bar.
      cp.add(listPane);
      cp.add(menu,BorderLayout.NORTH);
   
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
    }catch(IOException e){
      // An IOException from reading the resource stream aborts startup as an unchecked exception.
      throw new RuntimeException("Fehler beim Startup! "+e);
    }
  }
  
  /**
   * Runs one fixed algorithm on the current contents of rb whenever its button is pressed.
   */
  private class AlgorithmListener implements ActionListener{
    ConvertAlgorithmus alg;
    AlgorithmListener(ConvertAlgorithmus a){alg=a;}
    public void actionPerformed(ActionEvent e) {
      try{
        // Reads the checkboxes and the threshold at click time, so changes made in the GUI apply
        // to the next run without any extra step.
        BufferedImage ni = computate(alg,rb,cb_evenodd.isSelected(),cb_float.isSelected(),schwelle);
        result.setImage(ni);
        try{
          // The ratio is parsed after the image is set; for invalid text such as "abc" the field
          // is reset to "1.0" and setPixelRatio is not called.
          double d = Double.parseDouble(t_pratio.getText());
          result.setPixelRatio(d);
        }catch(NumberFormatException nfe){
          t_pratio.setText("1.0");
        }
        convert.invalidate();
        convert.repaint();
        convert.setToolTipText(result.getInfoText()+" [Klick für Orginalgroße Version]");
        aktuell=alg;
        // Packed again because the converted result may be a different size from the previous one.
        frame.pack();
        frame.setLocationRelativeTo(null);
      }catch(Exception ee){
        reportError(ee,"Algorithmus "+alg,frame);
      }catch(java.lang.Error oom){
        System.runFinalization();
        System.gc();
        JOptionPane.showMessageDialog(frame,
        "Nicht genug Speicher!\nFolgende möglichkeiten bestehen:\n"+
        "* Benutze einen kleineren Zoomfaktor\n"+
        "* Deaktivere die 'Float' Option\n"+
        "* Weise der Java VM über den Komandozeilenparameter\n"+
        "  -Xms<Neue größe> -Xmx<neue größe>\n Also z.B.: java -Xms512m -Xmx512m <Java/Jar File>\n mehr Speicher zu.\n");
      }
    }
  }

  /**
   * Static entry point for reading the ratio; any parse failure resets the field and returns 1, so
   * "abc" yields 1.0 while "2.5" yields 2.5.
   */
  public static double getPixelRatio() {
    try{
      return Double.parseDouble(t_pratio.getText());
    }catch(Exception e){
      t_pratio.setText("1.0");
      return 1;
    }
  }
  
}
