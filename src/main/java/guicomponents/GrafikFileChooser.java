package guicomponents;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * GrafikFileChooser stellt einen FileChooser dar der nach grafik Extensions
 * use javax.imageio.ImageIO.getReaderFormatNames() für die unterstützte Endungen verwendet.
 * Gleichzeitig wird das ImagePreview ausgegeben und eine Information über die 
 * unterstützte Dateiformate wird auch angzeigt.
 */
public class GrafikFileChooser extends JFileChooser {
  private static final long serialVersionUID = 4309293868329997095L;
  /**
   * Shared by the filter and the description text; taken once from the image readers available at
   * class load.
   */
  static String[] types = ImageIO.getReaderFormatNames();
  static final String info;   // Standard FileFilter Info
  
  static {
    String t = "Vom System unterstützte Grafikdateien (";
    // Reader names often repeat in different case; a name is listed only if no earlier entry
    // matches it ignoring case.
    for (int i=0; i<types.length; i++) {          // entferne doppelte werte
      boolean d = false;
      for (int j=0; j<i; j++) {
        if (types[j].equalsIgnoreCase(types[i])) { d = true; break; }
      }
      if (!d) t += " " + types[i]; 
    }
    info = t + " )";
  }

  /**
   * Standard Konstuktor
   */
	public GrafikFileChooser() {
    super();
    // Without the accept-all filter, only directories and files with a supported extension are
    // shown.
    setAcceptAllFileFilterUsed(false);
    setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String ext = getExtension(f);
        if (ext != null) {
          for (int i=0; i<types.length; i++) {
            if (types[i].equalsIgnoreCase(ext)) return true;
          }
        return false;
        }
        return false;
      }
      public String getDescription() {
        return info;
      }
    });
    setAccessory(new ImagePreview(this));   // zeichne das Preview
  }
  
  /** Gibt die Endung des Dateinamens in Kleinbuchstaben zurück, oder null **/
  public static String getExtension(File f) {
    if (f == null) return null;
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		// A leading dot as in ".png" or a trailing dot yields null, so such files are rejected by
		// the filter.
		if (i > 0 &&  i < s.length() - 1) ext = s.substring(i+1).toLowerCase();
		return ext;
	}
}
