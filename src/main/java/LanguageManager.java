import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of the current language, read from a file of the form
 * <lang id="en"><t k="key">text</t>...</lang>, and the label and icon hooks of the screen.
 */
public class LanguageManager {
	/**
	 * One of en it pt de fr es pl.
	 */
	static String language = "en";
	private static GameScreen screen;
	private static Hashtable texts = new Hashtable();

	static void init(GameScreen gameScreen) {
		screen = gameScreen;
	}

	/**
	 * Keeps the texts of the current language only. A missing file leaves no texts.
	 */
	static void load(String path, Class owner) {
		texts = new Hashtable();
		try {
			InputStream input = owner.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int read = input.read(buffer); read > 0; read = input.read(buffer)) {
				bytes.write(buffer, 0, read);
			}
			input.close();
			String file = new String(bytes.toByteArray(), "UTF-8");
			int start = file.indexOf("<lang id=\"" + language + "\">");
			if (start < 0) {
				return;
			}
			int end = file.indexOf("</lang>", start);
			for (int at = file.indexOf("<t k=\"", start); at >= 0 && at < end; at = file.indexOf("<t k=\"", at + 1)) {
				int keyEnd = file.indexOf("\">", at);
				texts.put(file.substring(at + 6, keyEnd), file.substring(keyEnd + 2, file.indexOf("</t>", keyEnd)));
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * A label that starts with "/" or "\" is expanded by the screen first. The result is looked
	 * up, and shown as it is where there is no such key.
	 */
	static String getText(String label) {
		if (label.startsWith("/") || label.startsWith("\\")) {
			label = screen.expandPlaceholder(label);
		}
		String text = (String)texts.get(label);
		if (text == null) {
			return label;
		}
		return text;
	}

	static String getImagePath(String path) {
		if (path.startsWith("\\")) {
			return screen.resolveImagePath(path);
		}
		return path;
	}
}
