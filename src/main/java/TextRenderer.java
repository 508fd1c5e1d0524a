import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with a bitmap font: one row of equal cells for the characters 32 to 255. Any other
 * character draws as "?".
 */
public class TextRenderer {
	private static Image font;
	private static int cellWidth;

	/**
	 * The two int arguments are not used. A font that fails to load leaves the old one.
	 */
	static void setFont(int face, String imagePath, int size) {
		try {
			font = Image.createImage(imagePath);
			cellWidth = font.getWidth() / 224;
		}
		catch(IOException e) {
		}
	}

	static int measure(String text) {
		return text.length() * cellWidth;
	}

	static int lineHeight() {
		return font.getHeight();
	}

	static void drawString(Graphics graphics, String text, int x, int y) {
		for (int i = 0; i < text.length(); ++i) {
			int character = text.charAt(i);
			if (character < 32 || character > 255) {
				character = '?';
			}
			graphics.drawRegion(font, (character - 32) * cellWidth, 0, cellWidth, font.getHeight(), 0, x + i * cellWidth, y, Graphics.TOP|Graphics.LEFT);
		}
	}
}
