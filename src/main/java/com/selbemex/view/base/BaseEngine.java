/*
 * Common parent of the engine interfaces: each engine offers saveJsonStr and shares app, a
 * forwarder that looks up CrafterApp.app on every call and drops the json while that is still
 * null.
 */
package com.selbemex.view.base;

import com.selbemex.app.CrafterApp;

/**
 * 业务接口（engine）的公共父接口。
 */
public interface BaseEngine {

	/**
	 * 实现类可通过它把 json 存入 CrafterApp（FeaturedEngineImpl 调用 app.setFeaturedJson）。
	 * 接口常量在类加载时初始化，那时 CrafterApp.onCreate 可能还没执行，CrafterApp.app 还是 null，
	 * 所以这里不直接保存 CrafterApp.app，而是一个转发对象：调用时才读取 CrafterApp.app，
	 * 为 null 时忽略。
	 */
	AppRef app = new AppRef();

	/**
	 * 保存 json 串
	 */
	void saveJsonStr(String json);

	/**
	 * 把调用转发给 CrafterApp.app（见上面 app 的说明）
	 */
	class AppRef {
		public void setFeaturedJson(String json) {
			if (CrafterApp.app != null) {
				CrafterApp.app.setFeaturedJson(json);
			}
		}
	}
}
