/*
 * Wraps local encryption and decryption so that decryption never throws and returns its input
 * unchanged when the input is blank or short or when decryption fails.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

public class LegoDataProtectorWrapper {

	/**
	 * Inputs shorter than this, for example 99 characters, are treated as plain text and returned
	 * unchanged.
	 */
	private static final int MIN_CIPHER_TEXT_LENGTH = 100;

	public static String sdpEncryptLocal(String pucPlainText) {
		try {
			return LegoDataProtector.sdpEncryptLocal(pucPlainText);
		} catch (Throwable e) {
			// A null input yields null; any other failure is rethrown wrapped.
			if (null == pucPlainText) {
				return null;
			}
			throw new RuntimeException("LegoDataProtectorWrapper.sdpEncryptLocal fail", e);
		}
	}

	public static String sdpDecryptLocal(String pucCipherText) {
		try {
			/**
			 * 如果是空的或是长度小于100位则直接返回pucCipherText
			 */
			if (null == pucCipherText || pucCipherText.trim().equals("")
					|| pucCipherText.length() < MIN_CIPHER_TEXT_LENGTH) {
				return pucCipherText;
			}
			return LegoDataProtector.sdpDecryptLocal(pucCipherText);
		} catch (Throwable e) {
			return pucCipherText;
		}
	}

}
