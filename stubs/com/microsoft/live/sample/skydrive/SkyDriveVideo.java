/* Stand-in for the Live SDK sample's SkyDriveVideo (stubs/, see README). */
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDriveVideo extends SkyDriveObject {
	public SkyDriveVideo(JSONObject object) {
		super(object);
	}
}
