/*
 * Supplies fixed key labels by index and a fixed IV string.
 */
package io.dcloud.encrypt;

import android.content.Context;

/**
 * 本项目自己的标签表与 IV
 */
public class KeyProvider {
	private static final String[] LABELS = {"streamLabelOne01", "streamLabelTwo02", "streamLabelSix03", "streamLabelTen04"};
	private static final String IV = "streamAppIvSeed1";

	public static String getLabel(Context ctx, int index) {
		// The index must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
		return LABELS[index];
	}

	public static String getIv() {
		return IV;
	}
}
