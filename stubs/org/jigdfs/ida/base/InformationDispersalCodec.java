/* Stand-in for jigDFS's InformationDispersalCodec (stubs/, see README): makes an encoder and a decoder. */
package org.jigdfs.ida.base;

public interface InformationDispersalCodec {
	InformationDispersalEncoder getEncoder();

	InformationDispersalDecoder getDecoder();
}
