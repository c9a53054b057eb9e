/* Stand-in for the Live SDK sample's application class (stubs/, see README): holds the signed-in session and client. */
package com.microsoft.live.sample;

import android.app.Application;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

public class LiveSdkSampleApplication extends Application {
	private LiveConnectSession session;
	private LiveConnectClient connectClient;

	public LiveConnectClient getConnectClient() {
		return connectClient;
	}

	public void setConnectClient(LiveConnectClient connectClient) {
		this.connectClient = connectClient;
	}

	public void setSession(LiveConnectSession session) {
		this.session = session;
	}
}
