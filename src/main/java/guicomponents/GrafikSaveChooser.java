/*
 * Builds a save dialog for images whose side panel chooses the output writer and its options.
 * Three combo boxes hold the writers: binary ones (RAW plus one generic writer per ImageIO writer
 * format), text ones (ASM and CSV in hex, decimal and binary) and C header ones per compiler. The
 * radio buttons set which combo is current and enabled. Each change goes through actionPerformed,
 * which stores the selected writer and warns when it reports an unsupported option. getWriter
 * hands the last chosen writer to the caller, and starts as the RAW writer.
 */
package guicomponents;

import imagewriter.ASMWriter;
import imagewriter.AbstractImageWriter;
import imagewriter.CSVWriter;
import imagewriter.GenericFileFormatWriter;
import imagewriter.HeaderWriter;
import imagewriter.RAWWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * GrafikSaveChooser stellt einen FileChooser dar, der Grafik
 * abspeichern kann und eine Reihe von Optionen für die Ausgabe beinhaltet.
 */
public class GrafikSaveChooser extends JFileChooser implements ActionListener {
  private static final long serialVersionUID = -441178118045331169L;
  /**
   * May hold names that differ only by case, so the constructor keeps just one of each.
   */
  static String[] types = ImageIO.getWriterFormatNames();
  AbstractImageWriter writer = null;
  JComboBox bin_formats = new JComboBox();
  JComboBox txt_formats = new JComboBox();
  JComboBox header_formats = new JComboBox();
  /**
   * The combo whose selection actionPerformed reads; it must match the enabled combo and the
   * selected radio button.
   */
  JComboBox current = bin_formats;
  
  static Border border = BorderFactory.createLineBorder(Color.black);

  /**
   * Standard Konstuktor
   */
	public GrafikSaveChooser() { super();
    Dimension max = new Dimension(170, 25);
    bin_formats.setMaximumSize(max);
    txt_formats.setMaximumSize(max);
    header_formats.setMaximumSize(max);
    // Only the binary combo starts enabled, matching the preselected "Traditionell" button and the
    // initial current combo.
    bin_formats.setEnabled(true); txt_formats.setEnabled(false); header_formats.setEnabled(false);
    
    writer = new RAWWriter();
    bin_formats.addItem(writer);
    txt_formats.addItem(new ASMWriter());
    txt_formats.addItem(new CSVWriter(CSVWriter.RADIX.HEX));
    txt_formats.addItem(new CSVWriter(CSVWriter.RADIX.DEC));
    txt_formats.addItem(new CSVWriter(CSVWriter.RADIX.BIN));
    header_formats.addItem(new HeaderWriter(HeaderWriter.COMPILERS.AVR_GCC));
    header_formats.addItem(new HeaderWriter(HeaderWriter.COMPILERS.WinAVR));
    header_formats.addItem(new HeaderWriter(HeaderWriter.COMPILERS.Keil));
    header_formats.addItem(new HeaderWriter(HeaderWriter.COMPILERS.Microchip_C18));
    header_formats.addItem(new HeaderWriter(HeaderWriter.COMPILERS.SDCC));

    // Keeps the first of each name, ignoring case, and lowercases it, e.g. {"png", "PNG"} yields
    // one writer "png".
    for (int i=0; i<types.length; i++) {          // entferne doppelte werte
      boolean d = false;
      for (int j=0; j<i; j++) {
        if (types[j].equalsIgnoreCase(types[i])) { d = true; break; }
      }
      if (!d) bin_formats.addItem(new GenericFileFormatWriter(types[i].toLowerCase())); 
    }

    Box panel = new Box(BoxLayout.Y_AXIS);
    Box option = new Box(BoxLayout.Y_AXIS);
    
    panel.setBorder(BorderFactory.createTitledBorder(border, " Ausgabe Format "));
    JRadioButton jb_bin = new JRadioButton("Traditionell"); jb_bin.setSelected(true);
    JRadioButton jb_txt = new JRadioButton("Text");
    JRadioButton jb_header = new JRadioButton("C-Header File");
    ButtonGroup group = new ButtonGroup(); group.add(jb_bin); group.add(jb_txt); group.add(jb_header);
    
    panel.add(jb_bin);
    panel.add(setRight(bin_formats));
    panel.add(jb_txt);
    panel.add(setRight(txt_formats));
    panel.add(jb_header);
    panel.add(setRight(header_formats));
    
    option.add(panel);
    
    panel = new Box(BoxLayout.Y_AXIS);
    panel.setBorder(BorderFactory.createTitledBorder(border, " Ausgabe Optionen "));
    
    // The option controls come from static methods of AbstractImageWriter, not from any one writer
    // instance.
    panel.add(setRight(AbstractImageWriter.getOrientationPanel()));
    panel.add(setRight(AbstractImageWriter.getByteAlignPanel()));
    panel.add(AbstractImageWriter.getPreserverByteBox());
    panel.add(AbstractImageWriter.getWriteColorTableBox());
    panel.add(setRight(AbstractImageWriter.getNumbersPerLineSpinner()));

    option.add(panel);
    
    setAccessory(option);
    // Listeners are attached only after all combos are filled, so selecting the first item while
    // filling does not run actionPerformed during construction.
    AbstractImageWriter.addActionListeners(this);
    txt_formats.addActionListener(this);
    bin_formats.addActionListener(this);
    header_formats.addActionListener(this);
    
    // Each radio button switches current, enables only its own combo, then calls update so the
    // writer of the newly active combo is read and checked.
    jb_bin.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      current = bin_formats; bin_formats.setEnabled(true); txt_formats.setEnabled(false); header_formats.setEnabled(false);
      update();
    }});
    jb_header.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      current = header_formats; bin_formats.setEnabled(false); txt_formats.setEnabled(false); header_formats.setEnabled(true);
      update();
    }});
    jb_txt.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      current = txt_formats; bin_formats.setEnabled(false); txt_formats.setEnabled(true); header_formats.setEnabled(false);
      update();
    }});
  }
  
  /**
   * Despite the name this sets left X alignment, so items in the vertical boxes line up on the
   * left; returns the same component to allow inline use in add.
   */
  public Component setRight(Component comp) {
    if (comp instanceof JComponent) ((JComponent)comp).setAlignmentX(LEFT_ALIGNMENT);
    return comp;
  }
  
  private void update() {
    // The event is not read by actionPerformed, so null is enough here.
    actionPerformed(null);
  }
  
  public void actionPerformed(ActionEvent e) {
    // The cast needs every item added to the three combos to be an AbstractImageWriter.
    writer = (AbstractImageWriter)current.getSelectedItem();
    // A non-null result names the option the writer cannot handle; the user is only told, and the
    // setting stays as it is.
    String s = writer.dontSupports();
    if (s != null) JOptionPane.showMessageDialog(this, "Die Option " + s + " wird von diesem Ausgabeformat nicht unterstützt!\nDie Einstellung wird ignoriert.");
  }
  
  public AbstractImageWriter getWriter() {
    return writer;
  }
  
  /** Gibt die Endung des Dateinamens in Kleinbuchstaben zurück, oder null **/
  public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 &&  i < s.length() - 1) ext = s.substring(i+1).toLowerCase();
		return ext;
	}
  
}
