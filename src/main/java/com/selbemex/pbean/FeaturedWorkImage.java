package com.selbemex.pbean;

/**
 * 推荐页热门作品的一项（hot_works）；代码没有读取它的任何属性
 */
public class FeaturedWorkImage {
}
