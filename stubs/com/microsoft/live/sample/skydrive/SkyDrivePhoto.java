/* Stand-in for the Live SDK sample's SkyDrivePhoto (stubs/, see README). */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDrivePhoto extends SkyDriveObject {
	public SkyDrivePhoto(JSONObject object) {
		super(object);
	}
}
