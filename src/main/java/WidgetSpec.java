/**
 * Everything a screen builder says about a panel or a widget. Labels are "$"-separated text keys,
 * one row each. Not every field is read.
 */
public class WidgetSpec {
	public String id;
	public String labels;
	public String normalImagePath;
	public String focusImagePath;
	public String arrowImagePath;
	public String iconPath;
	public String secondaryIconPath;
	public int x;
	public int y;
	public int width;
	public int height;
	public int rows;
	public int columns;
	public int align;
	public int fgColor;
	public int bgColor;
	public int textColor;
	public int visible;
	public int parentWidth;
	public int parentHeight;
	public int offsetX;
	public int offsetY;
	public int textAnchor;
	public int textStyle;
	public int itemCount;
	public int columnCount;
	public int selectable;
	public int margin;
}
