package vn.veldetra.meeting;

/**
 * Meeting room for the room spinner; id "0" stands for all rooms.
 */
public class MeetingRoom {
	private String id, name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
