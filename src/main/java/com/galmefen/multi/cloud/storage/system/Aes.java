/*
 * Turns a text into AES key material by copying its UTF-8 bytes into a new array of the wanted
 * length.
 */
package com.galmefen.multi.cloud.storage.system;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Key and IV bytes for AES-256 taken from a text (SplitEncrypt passes the hex digest of its key):
 * its first 32 bytes are the key, its first 16 bytes the IV, zero-padded when the text is shorter.
 */
public class Aes {

	public byte[] getKeyBytes(String key) {
		return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
	}

	public byte[] getKeyBytes32(String key) {
		// A character outside ASCII takes several UTF-8 bytes, so fewer than 32 characters can
		// fill the key.
		return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
	}
}
