/* Stand-in for the Box SDK's User (stubs/, see README): the account of the Box stand-in store. */
package com.box.androidlib.DAO;

public class User {
	private final String login;
	private final long id;
	private final long spaceAmount;
	private final long spaceUsed;
	private final long created;

	public User(String login, long id, long spaceAmount, long spaceUsed, long created) {
		this.login = login;
		this.id = id;
		this.spaceAmount = spaceAmount;
		this.spaceUsed = spaceUsed;
		this.created = created;
	}

	public String getLogin() {
		return login;
	}

	public String getEmail() {
		return login;
	}

	public long getId() {
		return id;
	}

	public long getAccessId() {
		return id;
	}

	public long getSpaceAmount() {
		return spaceAmount;
	}

	public long getSpaceUsed() {
		return spaceUsed;
	}

	/**
	 * The plan size is returned as the upload limit in this stub; the Box SDK's User reports its
	 * own maximum upload size.
	 */
	public long getMaxUploadSize() {
		return spaceAmount;
	}

	public long getDAOCreated() {
		return created;
	}

	public long getDAOUpdated() {
		return created;
	}
}
