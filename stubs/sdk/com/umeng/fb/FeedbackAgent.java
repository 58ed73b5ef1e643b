/*
 * Stand-in for the umeng feedback SDK (com.umeng.fb.FeedbackAgent). Feedback goes to umeng's
 * service, which this build does not have, so instead of a feedback screen the user is told so.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * Feedback entry point; says that feedback cannot be sent in this build.
 */
public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		// Shows a toast in place of umeng's feedback screen.
		Toast.makeText(context, "意见反馈需要友盟反馈服务，此版本没有该服务，无法发送反馈", Toast.LENGTH_LONG).show();
	}
}
