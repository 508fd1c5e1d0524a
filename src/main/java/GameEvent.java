import java.util.Vector;

/**
 * What a widget tells the screen. Action 0: a selectable widget was activated; 1: it was laid out
 * and shown; 2: the text of an editable widget changed, and text holds it. GameScreen's run thread
 * handles the queue and removes each event.
 */
public class GameEvent {
	static Vector queue = new Vector();
	String id;
	int action;
	Object source;
	String text;

	/**
	 * The value argument is not kept.
	 */
	GameEvent(String id, int action, int value, Object source) {
		this.id = id;
		this.action = action;
		this.source = source;
	}
}
