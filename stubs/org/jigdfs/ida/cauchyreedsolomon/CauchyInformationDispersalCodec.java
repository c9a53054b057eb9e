/*
 * Stand-in for jigDFS's CauchyInformationDispersalCodec (stubs/, see README; no package serves it):
 * a systematic Cauchy Reed-Solomon code over GF(2^8). The data is cut into `threshold` stripes;
 * slice i < threshold is stripe i, and each further slice is a Cauchy combination of all stripes, so
 * any `threshold` of the `numSlices` slices give the data back. Each slice starts with its index
 * (1 byte) and the data length (4 bytes).
 */
package org.jigdfs.ida.cauchyreedsolomon;

import org.jigdfs.ida.base.InformationDispersalCodec;
import org.jigdfs.ida.base.InformationDispersalDecoder;
import org.jigdfs.ida.base.InformationDispersalEncoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CauchyInformationDispersalCodec implements InformationDispersalCodec {
	private static final int HEADER = 5;
	private static final int[] EXP = new int[512];
	private static final int[] LOG = new int[256];

	static {
		int x = 1;
		for (int i = 0; i < 255; i++) {
			EXP[i] = x;
			LOG[x] = i;
			x <<= 1;
			if (x > 255) {
				x ^= 0x11d;
			}
		}
		for (int i = 255; i < 512; i++) {
			EXP[i] = EXP[i - 255];
		}
	}

	private final int numSlices;
	private final int threshold;
	/** Row i gives slice i as a combination of the stripes. */
	private final int[][] matrix;

	public CauchyInformationDispersalCodec(int numSlices, int threshold, int chunkSize) {
		if (threshold < 1 || numSlices < threshold || numSlices > 255) {
			throw new IllegalArgumentException("Need 1 <= threshold <= numSlices <= 255");
		}
		this.numSlices = numSlices;
		this.threshold = threshold;
		matrix = new int[numSlices][threshold];
		for (int i = 0; i < numSlices; i++) {
			for (int j = 0; j < threshold; j++) {
				// Cauchy rows 1 / (x_i + y_j) with x_i = i and y_j = numSlices + j, all distinct.
				matrix[i][j] = i < threshold ? (i == j ? 1 : 0) : inverse(i ^ (numSlices + j));
			}
		}
	}

	static int multiply(int a, int b) {
		return a == 0 || b == 0 ? 0 : EXP[LOG[a] + LOG[b]];
	}

	static int inverse(int a) {
		return EXP[255 - LOG[a]];
	}

	@Override
	public InformationDispersalEncoder getEncoder() {
		return data -> {
			int stripe = (data.length + threshold - 1) / threshold;
			List<byte[]> slices = new ArrayList<byte[]>();
			for (int i = 0; i < numSlices; i++) {
				byte[] slice = new byte[HEADER + stripe];
				ByteBuffer.wrap(slice).put((byte) i).putInt(data.length);
				for (int j = 0; j < threshold; j++) {
					int factor = matrix[i][j];
					for (int p = 0, q = j * stripe; factor != 0 && p < stripe && q < data.length; p++, q++) {
						slice[HEADER + p] ^= multiply(factor, data[q] & 0xff);
					}
				}
				slices.add(slice);
			}
			return slices;
		};
	}

	@Override
	public InformationDispersalDecoder getDecoder() {
		return slices -> {
			if (slices.size() < threshold) {
				throw new IllegalArgumentException("Need " + threshold + " slices, got " + slices.size());
			}
			int length = ByteBuffer.wrap(slices.get(0), 1, 4).getInt();
			int stripe = (length + threshold - 1) / threshold;
			int[][] rows = new int[threshold][];
			for (int r = 0; r < threshold; r++) {
				rows[r] = matrix[slices.get(r)[0] & 0xff];
			}
			int[][] inverse = invert(rows);
			byte[] data = new byte[length];
			for (int j = 0; j < threshold; j++) {
				for (int r = 0; r < threshold; r++) {
					int factor = inverse[j][r];
					byte[] slice = slices.get(r);
					for (int p = 0, q = j * stripe; factor != 0 && p < stripe && q < length; p++, q++) {
						data[q] ^= multiply(factor, slice[HEADER + p] & 0xff);
					}
				}
			}
			return data;
		};
	}

	/** Gauss-Jordan inversion over GF(2^8); two copies of one slice make the rows singular. */
	private int[][] invert(int[][] rows) {
		int n = rows.length;
		int[][] a = new int[n][2 * n];
		for (int i = 0; i < n; i++) {
			System.arraycopy(rows[i], 0, a[i], 0, n);
			a[i][n + i] = 1;
		}
		for (int col = 0; col < n; col++) {
			int pivot = col;
			while (pivot < n && a[pivot][col] == 0) {
				pivot++;
			}
			if (pivot == n) {
				throw new IllegalArgumentException("The slices given are not independent");
			}
			int[] swap = a[col];
			a[col] = a[pivot];
			a[pivot] = swap;
			int scale = inverse(a[col][col]);
			for (int k = 0; k < 2 * n; k++) {
				a[col][k] = multiply(a[col][k], scale);
			}
			for (int r = 0; r < n; r++) {
				int factor = a[r][col];
				for (int k = 0; r != col && factor != 0 && k < 2 * n; k++) {
					a[r][k] ^= multiply(factor, a[col][k]);
				}
			}
		}
		int[][] result = new int[n][n];
		for (int i = 0; i < n; i++) {
			System.arraycopy(a[i], n, result[i], 0, n);
		}
		return result;
	}
}
