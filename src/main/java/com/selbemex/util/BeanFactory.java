/*
 * Derives an implementation class name from an interface name and creates it by reflection through
 * its no-argument constructor.
 */
package com.selbemex.util;

/**
 * 业务接口的实现工厂：接口 com.selbemex.engine.X 对应实现类 com.selbemex.engine.impl.XImpl。
 * 每次调用返回一个新实例，因为实现类把最近一次的响应保存在实例字段中。
 */
public class BeanFactory {

	public static <T> T getImpl(Class<T> clazz) {
		String name = clazz.getName();
		int dot = name.lastIndexOf('.');
		// For com.selbemex.engine.X this yields com.selbemex.engine.impl.XImpl.
		String implName = name.substring(0, dot) + ".impl." + name.substring(dot + 1) + "Impl";
		try {
			return clazz.cast(Class.forName(implName).getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			// A missing class, a missing no-argument constructor or an object of another type all
			// surface as this unchecked exception, with the cause attached.
			throw new RuntimeException("no implementation " + implName + " for " + name, e);
		}
	}
}
