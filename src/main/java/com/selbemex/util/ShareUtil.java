/*
 * Builds promotional share text from one of five randomly chosen templates around a tutorial title
 * and URL. It then configures a Umeng social controller with WeChat, QQ and SSO handlers, a panel
 * platform order and removed platforms. After that it sets the text and an image on the controller
 * and opens the share panel.
 */
package com.selbemex.util;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.Random;

public class ShareUtil {

	// 第一种广告语
	private static final String[] showContent1 = new String[] {
			"高手在民间！我在“匠心馆”（crafts.example)网站发现了",
			", 我已经跃跃欲试了，期待我的成果吧！" };

	// 第二种广告语
	private static final String[] showContent2 = new String[] { "诶嘿~我在 ",
			"（crafts.example)网站发现了", "，觉得自己可以做，希望小伙伴们来敦促我赶快把作品完成~不服也可以来挑战哟。" };
	// 第三种广告语
	private static final String[] showContent3 = new String[] { "我正在跟“匠心馆”（crafts.example)学习",
			"，自己动手好有成就感！这里还有很多有趣的教程，妈妈再也不用担心我的动手能力！" };
	// 第四种广告语
	private static final String[] showContent4 = new String[] {
			"嚯！我喜欢【匠心馆】crafts.example上的这个",
			"手工教程！你也快来看看！" };
	// 第五种广告语
	private static final String[] showContent5 = new String[] {
			"报告！重大发现！我在“匠心馆”（crafts.example）发现一篇超好看的手工教程 ",
			"！我先收了~一般人我不告诉他。" };

	public static String getAdvertisement(String platformName, String title,
			String url) {
		String advertisementContent = "";
		Random rad = new Random();
		// nextInt(5) gives 0 to 4, and each value has a case, so the default case and the empty
		// initial string are never returned; for example, 3 gives showContent4[0] + “title” ( url
		// ) + showContent4[1] + @platformName.
		int randomNum = rad.nextInt(5);
		switch (randomNum) {
		case 0:
			advertisementContent = showContent1[0] + "“" + title + "”" + " ( "
					+ url + " ) " + showContent1[1] + "@" + platformName;
			break;
		case 1:
			advertisementContent = showContent2[0] + platformName
					+ showContent2[1] + "“" + title + "”" + " ( " + url
					+ " ) " + showContent2[2] + "@" + platformName;
			break;
		case 2:
			advertisementContent = showContent3[0] + "“" + title + "”" + " ( "
					+ url + " ) " + showContent3[1] + "@" + platformName;
			break;
		case 3:
			advertisementContent = showContent4[0] + "“" + title + "”" + " ( "
					+ url + " ) " + showContent4[1] + "@" + platformName;
			break;
		case 4:

			advertisementContent = showContent5[0] + "“" + title + "”" + " ( "
					+ url + " ) " + showContent5[1] + "@" + platformName;
			break;

		default:
			break;
		}

		return advertisementContent;
	}

	/**
	 * Every call reconfigures the same controller passed in, setting platforms, content and media
	 * before the panel is opened at the end.
	 */
	public static void share(UMSocialService mController, Activity act,
			String url, String title, String imageUrl) {

		// 添加微信平台
		String appID = "YOUR_WECHAT_APP_ID";
		mController.getConfig().supportWXPlatform(act, appID, url);

		// 微信朋友圈
		mController.getConfig().supportWXCirclePlatform(act, appID, url);

		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// qq
		mController.getConfig().supportQQPlatform(act, url);
		// 腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// qzone
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(act));

		// 设置分享面板上的平台顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		// 移除不需要的平台
		mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL);
		// Email and SMS are removed after the order is set, so they do not show on the panel.
		mController.getConfig().removePlatform(SHARE_MEDIA.SMS);
		mController.getConfig().openToast();

		String platformName = "匠心馆官方";
		// The Sina branch assigns the same name, so the @ mention is identical for every platform.
		if (SocializeConfig.getSelectedPlatfrom() == SHARE_MEDIA.SINA) {
			platformName = "匠心馆官方";
		}
		// 设置分享内容
		mController.setShareContent(getAdvertisement(platformName, title, url));
		UMImage image = new UMImage(act, imageUrl);
		mController.setShareMedia(image);

		// Opened last, so the panel uses the content and image set just above.
		mController.openShare(act, false);
	}

}
