/*
 * Application subclass that, when the process starts, builds the state shared across the app: a
 * static reference to itself, maps and lists for fragments, HTTP tasks, user ids and
 * guide-creation drafts, the screen size and the image cache path. It also configures the Umeng
 * analytics agent. The static fields stay null until onCreate has run, so nothing may read them
 * earlier. The featured JSON and the dialog flag are plain holders with no checks.
 */
package com.selbemex.app;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.selbemex.GloableParams;
import com.selbemex.view.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 手工客app类
 */
public class CrafterApp extends Application {

    public static CrafterApp app;
    public static HashMap<Integer, HashMap<String, String>> tempCreatGuide;//用于保存发布指南时所有步骤的信息
    public static HashMap<Integer, HashMap<String, String>> tempCreatGuideOther;
    public static String cGuidePicSavePath;
    public HashMap<String, BaseFragment> fragments;

    public LinkedList<BaseFragment.MyHttpTask> threadPool;
    public HashMap<String, LinkedList<BaseFragment.MyHttpTask>> threadsMap;//用于保存所有请求线程
    public HashMap<String, String> userIds;

    public int winWidth;
    public int winHeight;
    private String featuredJson;
    private boolean isDialogVis = false;

    @Override
    public void onCreate() {
        // Set first so the static reference is usable by everything that runs after onCreate; this
        // is the only place app is assigned.
        app = this;
        fragments = new HashMap<String, BaseFragment>();

        // Width and height are read once, at creation, and nothing in this class updates them
        // later.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        winWidth = wm.getDefaultDisplay().getWidth();
        winHeight = wm.getDefaultDisplay().getHeight();

        tempCreatGuide = new HashMap<Integer, HashMap<String, String>>();
        tempCreatGuideOther = new HashMap<Integer, HashMap<String, String>>();
        threadPool = new LinkedList<BaseFragment.MyHttpTask>();
        threadsMap = new HashMap<String, LinkedList<BaseFragment.MyHttpTask>>();
        userIds = new HashMap<String, String>();

        // The cache directory path plus a subfolder ending in a slash, so file names can be
        // appended directly; the same string is published through GloableParams.
        cGuidePicSavePath = getCacheDir().getAbsolutePath() + "/web_image_cache/";
        GloableParams.imageCachePath = cGuidePicSavePath;

        // Turns off the agent's automatic activity duration tracking and debug mode, turns on
        // automatic location, then fetches its online configuration.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setAutoLocation(true);
        MobclickAgent.setDebugMode( false );
        MobclickAgent.updateOnlineConfig(this );
    }
    public String getFeaturedJson() {
        return featuredJson;
    }

    public void setFeaturedJson(String featuredJson) {
        this.featuredJson = featuredJson;
    }
    public boolean isDialogVis() {
        return isDialogVis;
    }
    public void setDialogVis(boolean isDialogVis) {
        this.isDialogVis = isDialogVis;
    }
}
