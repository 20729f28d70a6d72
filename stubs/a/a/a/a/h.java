package a.a.a.a;

/**
 * Stand-in: the short name of the ID3 tag library's frame; this one holds a comment (COMM) body.
 */
public final class h {

	private final e body;

	public h(e body) {
		this.body = body;
	}

	/** Frame id. */
	public String a() {
		return "COMM";
	}

	/** The frame body. */
	public Object d() {
		return body;
	}
}
