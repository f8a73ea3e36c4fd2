/*
 * Shows a status bar with two equal-width labels side by side, a message on the left and a
 * position text on the right, each replaced by its own setter.
 */
package guicomponents;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class JStatus extends JPanel {
  private static final long serialVersionUID = 4618469889042876306L;
  private JLabel pos, text;
  private Border br = BorderFactory.createRaisedBevelBorder();
  private Border bl = BorderFactory.createLoweredBevelBorder();

  public JStatus() {
    super();
    // A single space keeps each label at text height while it shows nothing.
    pos = new JLabel(); pos.setFont(new Font("Sans-Serif", Font.PLAIN, 10)); pos.setText(" ");
    text = new JLabel(); text.setFont(new Font("Sans-Serif", Font.PLAIN, 10)); text.setText(" ");
    setLayout(new GridLayout(1, 2));
    text.setBorder(bl); pos.setBorder(bl);
    add(text); add(pos);
    // Raised outer border around lowered label borders.
    setBorder(br);
  }
  
  public void setposText(String a) {
    pos.setText(a); pos.repaint();
  }
  
  public void setText(String a) {
    text.setText(a); text.repaint();
  }
}
