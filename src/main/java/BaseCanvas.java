import javax.microedition.lcdui.Canvas;

/**
 * Superclass of the game's full-screen canvas.
 */
public abstract class BaseCanvas extends Canvas {
}
