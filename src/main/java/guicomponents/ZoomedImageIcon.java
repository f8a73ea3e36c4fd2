/*
 * Shrinks a stretched image icon so it fits inside a fraction of the screen size, and never
 * enlarges it. The zoom factor is recomputed whenever the image or the pixel ratio changes, and it
 * is applied both to the reported icon size and to painting. An optional second icon receives
 * every new image without zoom.
 */
package guicomponents;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class ZoomedImageIcon extends StrechedImageIcon
{
	private static final long serialVersionUID = 5478762459234865626L;
	
	/**
	 * Zoom of at most 1: the smaller of the height and width factors, where each factor is 1 when
	 * that side already fits.
	 */
	double scalefactor=1;
	double x_Res;
	double y_Res;
	
	ImageIcon unzoomed = null;
	
	public ZoomedImageIcon(Image i, double x_Res, double y_Res)
	{
		this(i,null, x_Res, y_Res);
	}
	
	public ZoomedImageIcon(Image i, ImageIcon u, double x_Res, double y_Res)
	{
		super(i, 1);
		this.x_Res=x_Res;
		this.y_Res=y_Res;
		// x_Res and y_Res must be assigned before this call, because calcScale divides by them.
		calcScale(i);
		if(u!=null)
		{
			unzoomed=u;
			unzoomed.setImage(i);
		}
	}

	public void setPixelRatio(double r)
	{
		super.setPixelRatio(r);
		calcScale(getImage());
	}	
	
	public void setImage(Image i)
	{
		super.setImage(i);
		calcScale(i);
		if(unzoomed!=null)
		{
			unzoomed.setImage(i);
		}
	}
	
	public void setUnzoomed(ImageIcon i)
	{
		unzoomed=i;		
	}

	/**
	 * Reads the pre-zoom size through super, so the result does not depend on the old scalefactor.
	 * For example, a 1920x1080 screen with x_Res=y_Res=2 gives limits of 960x540, and a 1200x600
	 * icon then yields s2=0.8 and s1=0.9, so scalefactor=0.8.
	 */
	private void calcScale(Image i)
	{          
        Dimension screenw = Toolkit.getDefaultToolkit().getScreenSize();

        double sw = (screenw.getWidth()/x_Res);
        double sh = (screenw.getHeight()/y_Res);
        
        double w = super.getIconWidth();
        // StrechedImageIcon's height already has the pixel ratio applied, so the limit holds for
        // the stretched height that is actually painted.
        double h = super.getIconHeight();

        double s1=1,s2=1;
        
        if(h>sh)
        	s1=sh/h;
        if(w>sw)
        	s2=sw/w;
        
        if(s1<s2)
        	scalefactor=s1;
        else
        	scalefactor=s2;	
	}
	
	
	
	/**
	 * Truncates the percentage, so 0.8 shows as 80% and 0.999 as 99%.
	 */
	public String getInfoText()
	{
		return getIconWidthUnscaled()+"x"+getIconHeightUnscaled()+" Zoom: "+(int)(getScaleFactor()*100)+"%";
	}	
	
	public boolean isScaled()
	{
		if(scalefactor<1)
			return true;
		else
			return false;
	}
	
	public double getScaleFactor()
	{
		return scalefactor;
	}
	
	
	public int getIconHeightUnscaled()
	{
		return super.getIconHeightUnscaled();
	}
		
	public int getIconWidthUnscaled()
	{		
		return super.getIconWidthUnscaled();
	}
	
	
	public int getIconHeight()
	{
		return (int)Math.floor(super.getIconHeight()*scalefactor);
	}
	
	
	public int getIconWidth()
	{		
		return (int)Math.floor(super.getIconWidth()*scalefactor);
	}
	
	/**
	 * The scale is applied to g before super paints, so x and y are scaled as well.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		((Graphics2D)g).scale(scalefactor, scalefactor);
		super.paintIcon(c,g,x,y);
	}

}
