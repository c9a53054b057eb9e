/* Stand-in for the Box SDK's GetAccountTreeListener (stubs/, see README). */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.BoxFolder;

public interface GetAccountTreeListener extends ResponseListener {
	void onComplete(BoxFolder boxFolder, String status);
}
