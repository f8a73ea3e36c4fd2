package guicomponents;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Box2 ist wie die normale Box (Standard Vertikal), setzt aber jede hinzugefügte
 * JComponent auf eine Zentrierte Ausrichtung.
 */
public class Box2 extends Box {
  private static final long serialVersionUID = 6956970817071477461L;


  public Box2() {
    super(BoxLayout.Y_AXIS);
  }
  
  public Box2(int axis) {
    super(axis);
  }
  
  /**
   * Centers each JComponent horizontally so the default vertical box lines its children up on one
   * axis; other Components are added unchanged.
   */
  public Component add(Component comp) {
    if (comp instanceof JComponent) ((JComponent)comp).setAlignmentX(CENTER_ALIGNMENT);
    return super.add(comp);
  }
}
