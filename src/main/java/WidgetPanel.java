import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A panel centred in its parent, moved by offsetX and offsetY, never larger than its parent,
 * whose widgets stack top to bottom inside it. The focused selectable widget gets each key first;
 * up and down that it leaves move the focus to the previous or next selectable widget.
 */
public class WidgetPanel {
	private WidgetSpec spec;
	private Vector widgets = new Vector();
	private int focus = -1;
	private Image frame;
	private int left;
	private int top;
	private int width;
	private int height;

	WidgetPanel(WidgetSpec spec) {
		this.spec = spec;
	}

	/**
	 * The size in pixels where it is given, else the percent of the whole, else the whole.
	 */
	static int size(int pixels, int percent, int whole) {
		if (pixels > 0) {
			return pixels;
		}
		if (percent > 0) {
			return whole * percent / 100;
		}
		return whole;
	}

	/**
	 * No path gives no image.
	 */
	static Image loadImage(String path) throws IOException {
		if (path == null) {
			return null;
		}
		return Image.createImage(LanguageManager.getImagePath(path));
	}

	void clear() {
		this.widgets.removeAllElements();
		this.focus = -1;
	}

	void add(WidgetSpec widgetSpec) {
		this.widgets.addElement(new OptionWidget(widgetSpec, false));
	}

	/**
	 * Adds the editable widget.
	 */
	void addOption(WidgetSpec widgetSpec) {
		this.widgets.addElement(new OptionWidget(widgetSpec, true));
	}

	/**
	 * The first selectable widget takes the focus, and each selectable widget posts its action-1
	 * event.
	 */
	void layout() throws IOException {
		this.width = size(this.spec.width, this.spec.x, this.spec.parentWidth);
		this.height = size(this.spec.height, this.spec.y, this.spec.parentHeight);
		this.width = Math.min(this.width, this.spec.parentWidth);
		this.height = Math.min(this.height, this.spec.parentHeight);
		this.left = (this.spec.parentWidth - this.width) / 2 + this.spec.offsetX;
		this.top = (this.spec.parentHeight - this.height) / 2 + this.spec.offsetY;
		if (this.spec.visible > 0) {
			this.frame = loadImage(this.spec.normalImagePath);
		}
		int next = this.top;
		for (int i = 0; i < this.widgets.size(); ++i) {
			OptionWidget widget = (OptionWidget)this.widgets.elementAt(i);
			next = widget.layout(this.left, next, this.width, this.height);
			if (widget.spec.selectable > 0) {
				if (this.focus < 0) {
					this.focus = i;
					widget.focused = true;
				}
				GameEvent.queue.addElement(new GameEvent(widget.spec.id, 1, 0, widget));
			}
		}
	}

	void paint(Graphics graphics) {
		graphics.setClip(this.left, this.top, this.width, this.height);
		if (this.frame != null) {
			graphics.drawImage(this.frame, this.left, this.top, Graphics.TOP|Graphics.LEFT);
		}
		for (int i = 0; i < this.widgets.size(); ++i) {
			((OptionWidget)this.widgets.elementAt(i)).paint(graphics);
		}
		graphics.setClip(0, 0, this.spec.parentWidth, this.spec.parentHeight);
	}

	/**
	 * Returns 0 where the key is not used.
	 */
	int handleKey(int action) {
		if (this.focus < 0) {
			return 0;
		}
		OptionWidget widget = (OptionWidget)this.widgets.elementAt(this.focus);
		if (widget.handleKey(action) != 0) {
			return 1;
		}
		int step = 0;
		if (action == Canvas.UP) {
			step = -1;
		}
		else if (action == Canvas.DOWN) {
			step = 1;
		}
		for (int i = this.focus + step; step != 0 && i >= 0 && i < this.widgets.size(); i += step) {
			OptionWidget next = (OptionWidget)this.widgets.elementAt(i);
			if (next.spec.selectable > 0) {
				widget.focused = false;
				next.focused = true;
				this.focus = i;
				return 1;
			}
		}
		return 0;
	}

	void dispose() {
		this.widgets.removeAllElements();
		this.focus = -1;
		this.frame = null;
	}
}
