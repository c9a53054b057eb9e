/* Stand-in for the Box SDK's GetAccountInfoListener (stubs/, see README). */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.User;

public interface GetAccountInfoListener extends ResponseListener {
	void onComplete(User user, String status);
}
