/* Stand-in for the Drive API's About model (stubs/, see README): the account and its quota. */
package com.google.api.services.drive.model;

public class About {
	private final String name;
	private final Long quotaBytesTotal;
	private final Long quotaBytesUsed;

	public About(String name, Long quotaBytesTotal, Long quotaBytesUsed) {
		this.name = name;
		this.quotaBytesTotal = quotaBytesTotal;
		this.quotaBytesUsed = quotaBytesUsed;
	}

	public String getName() {
		return name;
	}

	public String getRootFolderId() {
		// Always "root" here, whatever was passed in; the real About returns the root folder id
		// that the server sent.
		return "root";
	}

	public Long getQuotaBytesTotal() {
		return quotaBytesTotal;
	}

	public Long getQuotaBytesUsed() {
		return quotaBytesUsed;
	}
}
