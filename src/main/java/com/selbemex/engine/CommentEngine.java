package com.selbemex.engine;

import com.selbemex.pbean.Comments;
import com.selbemex.view.base.BaseEngine;

/**
 * 评论列表接口类
 */
public interface CommentEngine extends BaseEngine{

	/**
	 * 获取评论的实例对象
	 * @return 
	 */
	public Comments getComments();

	/**
	 * 获取所有评论的json串
	 * @return
	 */
	public boolean getCommentsStr(String url);
}
