/*
 * Stand-in for the Gexin (Getui) push SDK (com.igexin.slavesdk.MessageManager). There is no push
 * service in this build: on initialisation it hands the app's manifest receiver
 * com.selbemex.recevier.GexinSdkMsgReceiver a client id (made once per install, kept in its own
 * SharedPreferences), and sendPayload lets a test or tool deliver a pass-through message.
 */
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push client: delivers the client id and pass-through messages to the app's push receiver.
 */
public class MessageManager {

	private static final String RECEIVER = "com.selbemex.recevier.GexinSdkMsgReceiver";
	private static final int GET_MSG_DATA = 10001;
	private static final int GET_CLIENTID = 10002;
	private static final MessageManager INSTANCE = new MessageManager();

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	/** Sends the receiver this install's client id (action 10002, extra "clientid"). */
	public void initialize(Context context) {
		// The client id is a random UUID made and kept on the device, unlike the Getui SDK, which
		// gets it from its push service.
		SharedPreferences sp = context.getSharedPreferences("gexin_sdk", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent();
		intent.setClassName(context, RECEIVER);
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Delivers a pass-through message to the receiver (action 10001, extra "payload" bytes). */
	public static void sendPayload(Context context, String payload) {
		Intent intent = new Intent();
		intent.setClassName(context, RECEIVER);
		intent.putExtra("action", GET_MSG_DATA);
		intent.putExtra("payload", payload.getBytes());
		context.sendBroadcast(intent);
	}
}
