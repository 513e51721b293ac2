package vn.veldetra.meeting;

/**
 * Document attached to a meeting. The id is never set, so it stays 0.
 */
public class RelativeDocument {
	private int id;
	private String name, link;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
