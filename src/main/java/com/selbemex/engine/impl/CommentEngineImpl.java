/*
 * Loads a comment list by HTTP GET and maps it to Comments. getCommentsStr stores the raw JSON and
 * the URL, and getComments parses it, first retrying the last URL if nothing is stored yet.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.CommentEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.Comments;
import com.selbemex.util.LogUtil;

import java.util.List;

public class CommentEngineImpl implements CommentEngine {

	private String TAG = "CommentEngineImpl";
	
	private String jsonStr;
	private String url;
	@Override
	public Comments getComments() {
		if(jsonStr == null){
			getCommentsStr(url);
		}
		if(jsonStr != null){
			try {
				JSONObject json = JSON.parseObject(jsonStr);
				Comments comment = JSON.toJavaObject(json , Comments.class);
				// The bean list and the raw comment_list array come from the same JSON, and their
				// entries are paired by index: with three raw comments, i runs 0 to 2 and each _id
				// is copied onto commentList.get(i).
				List<Comment> commentList = comment.getComment_list();
				String comArrJson = json.getString("comment_list");
				JSONArray commentsArr = JSON.parseArray(comArrJson);
				for(int i=0; i<commentsArr.size(); i++){
					JSONObject commentObj = commentsArr.getJSONObject(i);
					String comId = commentObj.getString("_id");//评论id
					commentList.get(i).set_id(comId);//保存评论id
				}
				return comment;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public boolean getCommentsStr(String url) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		return jsonStr != null ? true : false;
	}

	@Override
	public void saveJsonStr(String json) {
		
	}


	
}
