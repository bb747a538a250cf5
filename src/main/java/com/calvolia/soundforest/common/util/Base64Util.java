/*
 * Static helpers that convert between byte arrays, strings and Base64 text with Apache Commons
 * Codec, and that compress a Bitmap to JPEG bytes. The helpers share no state and can be called in
 * any order. Every string conversion except the EUC-KR decoder uses the platform default charset
 * for getBytes() and new String().
 */
package com.calvolia.soundforest.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {
	private static final String LOG_TAG = "Base64Util";

	/**
	 * byte[]를 Base64문자열로 변환
	 * 
	 * @param b
	 * @return
	 */
	public static String byteArrayToBase64String(byte[] b) {
		String base64String = null;

		// A null array gives null instead of encoded text.
		if (null == b) {
			return null;
		}

		base64String = new String(Base64.encodeBase64(b));

		return base64String;
	}

	/**
	 * 문자열을 Base64로 인코딩
	 * 
	 * @param text
	 * @return
	 */
	public static String base64EncodeingToString(String text) {
		// A null text throws NullPointerException here.
		String base64Text = new String(Base64.encodeBase64(text.getBytes()));

		return base64Text;
	}

	/**
	 * Base64로 인코딩된 문자열을 디코딩
	 * 
	 * @param base64Text
	 * @return
	 */
	public static String base64DecodeingToString(String base64Text) {
		// base64Text is replaced only when decoding succeeds, so on an exception the input comes
		// back as it was.
		try {
			base64Text = new String(Base64.decodeBase64(base64Text.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			Slog.e(LOG_TAG, e.getMessage());
		}

		return base64Text;
	}

	/**
	 * Base64 디코딩 EUC-KR
	 * 
	 * @param base64Text
	 * @return
	 */
	public static String Base64EUCKR_Decode(String base64Text) {
		// The empty string is what callers get if the EUC-KR charset is unsupported.
		String text = "";

		try {
			text = new String(Base64.decodeBase64(base64Text.getBytes()), "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 문자열을 Base64로 인코딩
	 * 
	 * @param text
	 * @return
	 */
	public static byte[] base64EncodeingToByteArray(String text) {
		byte[] base64Text = Base64.encodeBase64(text.getBytes());
		return base64Text;
	}

	/**
	 * Base64로 인코딩된 문자열을 디코딩
	 * 
	 * @param base64Text
	 * @return
	 */
	public static byte[] base64DecodeingToByteArray(String base64Text) {
		byte[] text = Base64.decodeBase64(base64Text.getBytes());
		return text;
	}

	/**
	 * Bitmap 객체를 ByteArray로 변환
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] getBitmapToByteArray(Bitmap bitmap) {
		byte[] byteArray = null;

		if (null != bitmap) {
			ByteArrayOutputStream stream = null;
			try {
				stream = new ByteArrayOutputStream();
				// A quality of 100 asks for the least lossy JPEG.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (Exception e) {
				e.printStackTrace();
				Slog.e(LOG_TAG, "getBitmapToByteArray failed");
			}

			// The stream is created before compress runs, so null is returned only for a null
			// bitmap.
			if (null != stream) {
				byteArray = stream.toByteArray();
			}
		}

		return byteArray;
	}

	/**
	 * Any exception while decoding is printed and gives null.
	 */
	public static byte[] decodeBase64( byte[] base64Data ) {
		byte[] buf = null;
		try {
			buf = Base64.decodeBase64(base64Data);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return buf;
	}
}
