/*
 * Mutable holder for one attendee, filled through setters that do no checks. Each field has a
 * matching getter. id stays 0 and each string stays null until its setter is called.
 */
package vn.veldetra.meeting;

/**
 * One attendee of a meeting, with the document he brings and its download link.
 */
public class MeetingScheduleAttend {
	private int id;
	private String name, role, status, document, documentLink;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getDocumentLink() {
		return documentLink;
	}

	public void setDocumentLink(String documentLink) {
		this.documentLink = documentLink;
	}
}
