package com.lemuellabs.ndk;

/**
 * Java 与游戏 C++ 之间的桥
 */
public class InterfaceForNDK {
	private static CallListener listener;

	public static void init(CallListener callListener) {
		listener = callListener;
	}

	/** 调用游戏 C++ 侧 */
	public static native void callCppFunction(int type, int odId, String receipt);

	/** 由游戏 C++ 侧调用 */
	public static void callJavaFunction(int type, int odId, String receipt) {
		listener.call(type, odId, receipt);
	}
}
