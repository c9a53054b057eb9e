/* Stand-in for the Box SDK's ResponseListener (stubs/, see README): the base of every Box callback. */
package com.box.androidlib.ResponseListeners;

import java.io.IOException;

public interface ResponseListener {
	void onIOException(IOException e);
}
