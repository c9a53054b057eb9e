package com.galmefen.multi.cloud.storage.system;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding for the parts the combos encrypt. Key and IV are taken
 * from the text given (the hex digest of Constants.key): its first 32 bytes are the key, its first
 * 16 bytes the IV, zero-padded when the text is shorter.
 */
public class Aes {

	public byte[] getKeyBytes(String key) {
		return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
	}

	public byte[] getKeyBytes32(String key) {
		return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
	}

	public byte[] decrypt(byte[] data, byte[] key32, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key32, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
