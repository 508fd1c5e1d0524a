import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget of a WidgetPanel: one row per "$"-separated label. A selectable one has a cursor and a
 * checked row, and FIRE or select activates it. The editable one holds a name that the arrow keys
 * type, and leaves FIRE to the screen.
 */
public class OptionWidget {
	WidgetSpec spec;
	boolean focused;
	private boolean editable;
	private String[] texts;
	private int selected = 0;
	private int checked = -1;
	private int saved = -1;
	private int left;
	private int top;
	private int width;
	private int rowHeight;
	private Image normalImage;
	private Image focusImage;
	private Image arrowImage;
	private Image icon;
	private Image secondaryIcon;

	OptionWidget(WidgetSpec spec, boolean editable) {
		this.spec = spec;
		this.editable = editable;
	}

	/**
	 * The row under the cursor.
	 */
	int getSelected() {
		return this.selected;
	}

	/**
	 * Checks row i and puts the cursor there. The row checked before is kept for getSaved, so
	 * choosing the checked row again can be told apart from choosing a new one.
	 */
	void setSelected(int i) {
		this.saved = this.checked;
		this.checked = i;
		this.selected = i;
	}

	int getSaved() {
		return this.saved;
	}

	/**
	 * Places the rows from top inside a panel of the given place and size, and returns the top of
	 * the next widget.
	 */
	int layout(int panelLeft, int panelTop, int panelWidth, int panelHeight) throws IOException {
		Vector labels = new Vector();
		String rest = this.spec.labels;
		for (int at = rest.indexOf('$'); at >= 0; at = rest.indexOf('$')) {
			labels.addElement(rest.substring(0, at));
			rest = rest.substring(at + 1);
		}
		labels.addElement(rest);
		this.texts = new String[labels.size()];
		for (int i = 0; i < this.texts.length; ++i) {
			this.texts[i] = LanguageManager.getText((String)labels.elementAt(i));
		}
		this.width = WidgetPanel.size(this.spec.width, this.spec.x, panelWidth);
		this.rowHeight = WidgetPanel.size(this.spec.height, this.spec.y, panelHeight);
		this.left = panelLeft + (panelWidth - this.width) / 2;
		this.top = panelTop;
		this.normalImage = WidgetPanel.loadImage(this.spec.normalImagePath);
		this.focusImage = WidgetPanel.loadImage(this.spec.focusImagePath);
		this.arrowImage = WidgetPanel.loadImage(this.spec.arrowImagePath);
		this.icon = WidgetPanel.loadImage(this.spec.iconPath);
		this.secondaryIcon = WidgetPanel.loadImage(this.spec.secondaryIconPath);
		return this.top + this.rowHeight * this.texts.length;
	}

	/**
	 * Each row is clipped to itself and to the panel. A selectable row with no button image is
	 * filled with bgColor, and framed in textColor under the cursor of the focused widget.
	 */
	void paint(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		for (int row = 0; row < this.texts.length; ++row) {
			int rowTop = this.top + row * this.rowHeight;
			boolean cursor = this.focused && row == this.selected;
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			graphics.clipRect(this.left, rowTop, this.width, this.rowHeight);
			Image button = this.normalImage;
			if (cursor && this.focusImage != null) {
				button = this.focusImage;
			}
			if (button != null) {
				graphics.drawImage(button, this.left, rowTop, Graphics.TOP|Graphics.LEFT);
			}
			else if (this.spec.selectable > 0) {
				graphics.setColor(this.spec.bgColor);
				graphics.fillRect(this.left, rowTop, this.width, this.rowHeight);
				if (cursor) {
					graphics.setColor(this.spec.textColor);
					graphics.drawRect(this.left, rowTop, this.width - 1, this.rowHeight - 1);
				}
			}
			int textLeft = this.left;
			int textRight = this.left + this.width;
			if (this.arrowImage != null) {
				if (row == this.checked) {
					graphics.drawImage(this.arrowImage, textLeft + 4, rowTop + (this.rowHeight - this.arrowImage.getHeight()) / 2, Graphics.TOP|Graphics.LEFT);
				}
				textLeft += this.arrowImage.getWidth() + 8;
			}
			if (this.icon != null) {
				graphics.drawImage(this.icon, textLeft, rowTop + (this.rowHeight - this.icon.getHeight()) / 2, Graphics.TOP|Graphics.LEFT);
				textLeft += this.icon.getWidth() + 2;
			}
			if (this.secondaryIcon != null) {
				textRight -= this.secondaryIcon.getWidth();
				graphics.drawImage(this.secondaryIcon, textRight, rowTop + (this.rowHeight - this.secondaryIcon.getHeight()) / 2, Graphics.TOP|Graphics.LEFT);
				textRight -= 2;
			}
			this.drawText(graphics, this.texts[row], textLeft, rowTop, textRight - textLeft);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Wraps the text at spaces into lines no wider than width where it can, and centres the lines
	 * in the row while they fit. Each line starts 4 px in where align is 0, else it is centred.
	 */
	private void drawText(Graphics graphics, String text, int textLeft, int rowTop, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.length();
			while (TextRenderer.measure(text.substring(start, end)) > width) {
				int space = text.lastIndexOf(' ', end - 1);
				if (space <= start) {
					break;
				}
				end = space;
			}
			lines.addElement(text.substring(start, end));
			for (start = end; start < text.length() && text.charAt(start) == ' '; ++start) {
			}
		}
		int lineTop = rowTop + Math.max(0, (this.rowHeight - lines.size() * TextRenderer.lineHeight()) / 2);
		for (int i = 0; i < lines.size(); ++i) {
			String line = (String)lines.elementAt(i);
			int lineLeft = textLeft + 4;
			if (this.spec.align != 0) {
				lineLeft = textLeft + (width - TextRenderer.measure(line)) / 2;
			}
			TextRenderer.drawString(graphics, line, lineLeft, lineTop + i * TextRenderer.lineHeight());
		}
	}

	/**
	 * Returns 0 where the key is not used. The editable widget: up and down change the last letter
	 * through A to Z (the first press adds A), right adds a letter, left removes the last; each
	 * change posts action 2 with the text.
	 */
	int handleKey(int action) {
		if (this.editable) {
			String text = this.texts[0];
			if ((action == Canvas.UP || action == Canvas.DOWN) && text.length() == 0) {
				text = "A";
			}
			else if (action == Canvas.UP || action == Canvas.DOWN) {
				int letter = text.charAt(text.length() - 1) - 'A';
				if (action == Canvas.UP) {
					letter = (letter + 1) % 26;
				}
				else {
					letter = (letter + 25) % 26;
				}
				text = text.substring(0, text.length() - 1) + (char)('A' + letter);
			}
			else if (action == Canvas.RIGHT) {
				text = text + "A";
			}
			else if (action == Canvas.LEFT && text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
			else {
				return 0;
			}
			this.texts[0] = text;
			GameEvent event = new GameEvent(this.spec.id, 2, 0, this);
			event.text = text;
			GameEvent.queue.addElement(event);
			return 1;
		}
		if (action == Canvas.UP && this.selected > 0) {
			--this.selected;
			return 1;
		}
		if (action == Canvas.DOWN && this.selected < this.texts.length - 1) {
			++this.selected;
			return 1;
		}
		if (action == Canvas.FIRE || action == -20000) {
			GameEvent.queue.addElement(new GameEvent(this.spec.id, 0, 0, this));
			return 1;
		}
		return 0;
	}
}
