/* Stand-in for jigDFS's InformationDispersalDecoder (stubs/, see README): any threshold slices in, the data out. */
package org.jigdfs.ida.base;

import java.util.List;

public interface InformationDispersalDecoder {
	byte[] process(List<byte[]> slices);
}
