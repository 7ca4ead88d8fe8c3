package com.lemuellabs.ndk;

/**
 * 接收游戏 C++ 侧发来的请求
 */
public interface CallListener {
	void call(int type, int odId, String receipt);
}
