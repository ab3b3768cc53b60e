/*
 * A form item that shows one kana image centred on a beige panel with a three-pixel darker border.
 * It asks for the caller-given width minus 10 and one and a half times the image height, and never
 * less than the image itself. For example, a 40-pixel-high image prefers 60 pixels, which leaves
 * room for the border.
 */
package dmc.kanamemo;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KanaImageItem extends CustomItem {
	private Image image;
	private int width;
	
	public KanaImageItem(Image image, int width) {
		super("");
		this.image = image;
		this.width = width;
	}
	
	protected final int getMinContentWidth() {
		return image.getWidth();
	}
	
	protected final int getMinContentHeight() {
		return image.getHeight();
	}
	
	protected final int getPrefContentWidth(int width) {
		return (this.width - 10);
	}
	
	protected final int getPrefContentHeight(int height) {
		return image.getHeight() + image.getHeight()/2;
	}
	
	protected final void paint(Graphics g, int w, int h) {
		g.setColor(245,231,177);
		g.fillRect(0,0,w,h);
		g.setColor(220,194,105);
		g.drawRect(0,0,w-1,h-1);
		g.drawRect(1,1,w-3,h-3);
		g.drawRect(2,2,w-5,h-5);
		g.drawImage(image,w/2,h/2,Graphics.VCENTER | Graphics.HCENTER);
	}
}
