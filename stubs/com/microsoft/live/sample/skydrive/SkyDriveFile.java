/* Stand-in for the Live SDK sample's SkyDriveFile (stubs/, see README). */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDriveFile extends SkyDriveObject {
	public SkyDriveFile(JSONObject object) {
		super(object);
	}
}
