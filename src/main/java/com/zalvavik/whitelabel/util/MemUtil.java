/*
 * Formats byte counts with binary units and requests garbage collection from the runtime.
 */
package com.zalvavik.whitelabel.util;

public class MemUtil {

	public static String parseMem(long num) {
		if (num > 1073741824L) {
			return (float) (num / 1073741824L) + "GB";
		}
		// Example: 3145728 exceeds 1048576 and prints as 3.0MB.
		if (num > 1048576L) {
			return (float) (num / 1048576L) + "MB";
		}
		if (num > 1024L) {
			return (float) (num / 1024L) + "KB";
		}
		return num+ "B";
	}

	public static void showFreeMem() {
	}

	public static void showHeap() {
	}

	public static void showMaxHeap() {
	}

	public static void releaseMem() {
		Runtime.getRuntime().gc();
	}

	public static void toast(String tag) {
	}
}
