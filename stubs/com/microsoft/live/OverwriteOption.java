/* Stand-in for the Live SDK's OverwriteOption (stubs/, see README). */
package com.microsoft.live;

public enum OverwriteOption {
	Overwrite, DoNotOverwrite
}
