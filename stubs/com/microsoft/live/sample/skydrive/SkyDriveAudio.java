/* Stand-in for the Live SDK sample's SkyDriveAudio (stubs/, see README). */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDriveAudio extends SkyDriveObject {
	public SkyDriveAudio(JSONObject object) {
		super(object);
	}
}
