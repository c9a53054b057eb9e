/* Stand-in for jigDFS's InformationDispersalEncoder (stubs/, see README): data in, one slice per output. */
package org.jigdfs.ida.base;

import java.util.List;

public interface InformationDispersalEncoder {
	List<byte[]> process(byte[] data);
}
