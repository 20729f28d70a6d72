package a.a.a.a;

/**
 * Stand-in: the short name of the ID3 tag library's comment frame body (COMM): language,
 * short description and text.
 */
public final class e {

	final String language;
	final String description;
	final String text;

	public e(String language, String description, String text) {
		this.language = language;
		this.description = description;
		this.text = text;
	}

	/** The field by name: "Language", "Description" or "Text"; null for any other. */
	public Object a(String name) {
		if ("Text".equals(name))
			return text;
		if ("Description".equals(name))
			return description;
		if ("Language".equals(name))
			return language;
		return null;
	}
}
