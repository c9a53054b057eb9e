/* Stand-in for the Live SDK sample's SkyDriveFolder (stubs/, see README). */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDriveFolder extends SkyDriveObject {
	public SkyDriveFolder(JSONObject object) {
		super(object);
	}
}
