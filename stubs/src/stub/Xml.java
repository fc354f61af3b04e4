// Stand-in for the app's server (not app code): writes XML the way the app's parser needs it.
package stub;

/**
 * One tag per line, text-only elements inline (the client's parser calls next() twice in places and
 * loses a tag that follows on the same line). UTF-8 is applied when the body is sent.
 */
public final class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	private int depth;

	/** Opens an element; attrs are name, value pairs. */
	public Xml open(String tag, String... attrs) {
		indent().append('<').append(tag);
		attrs(attrs).append(">\n");
		depth++;
		return this;
	}

	public Xml close(String tag) {
		depth--;
		indent().append("</").append(tag).append(">\n");
		return this;
	}

	/** An element with text only, written inline. */
	public Xml text(String tag, Object value) {
		indent().append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append(">\n");
		return this;
	}

	/** An element with attributes only. */
	public Xml empty(String tag, String... attrs) {
		indent().append('<').append(tag);
		attrs(attrs).append("/>\n");
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	private StringBuilder attrs(String[] attrs) {
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
		}
		return sb;
	}

	private StringBuilder indent() {
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		return sb;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
