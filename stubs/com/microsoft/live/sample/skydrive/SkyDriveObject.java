/* Stand-in for the Live SDK sample's SkyDriveObject (stubs/, see README): one item of a listing, by its "type". */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public abstract class SkyDriveObject {
	protected final JSONObject object;

	protected SkyDriveObject(JSONObject object) {
		this.object = object;
	}

	public static SkyDriveObject create(JSONObject object) {
		String type = object.optString("type");
		if (type.equals("folder")) {
			return new SkyDriveFolder(object);
		}
		if (type.equals("audio")) {
			return new SkyDriveAudio(object);
		}
		if (type.equals("photo")) {
			return new SkyDrivePhoto(object);
		}
		if (type.equals("video")) {
			return new SkyDriveVideo(object);
		}
		return new SkyDriveFile(object);
	}

	public String getId() {
		return object.optString("id");
	}

	public String getName() {
		return object.optString("name");
	}

	public String getType() {
		return object.optString("type");
	}

	/** The "size" as text. */
	public String getObjSize() {
		return object.optString("size");
	}

	public long getSize() {
		return object.optLong("size");
	}
}
