/*
 * Fetches one pending alert from the server and shows it as a popup activity. Each start command
 * sets the static bound flag and sends a getAlerts request, whose reply goes to
 * PopupServiceHandler. The handler opens an image or web-embed activity and then always stops the
 * service. It holds the service weakly, so a reply that arrives after the service is gone is
 * ignored.
 */
package com.zalvavik.whitelabel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MediaPreviewActivity;
import com.zalvavik.whitelabel.ui.PopupImageViewActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;
import com.zalvavik.whitelabel.util.LogUtil;

import java.lang.ref.WeakReference;

public class PopupService extends Service
{
	//alert service binder
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Static flag set on every start command and otherwise changed only through setServiceBinded;
	 * stopping the service does not clear it here.
	 */
	private static boolean SERVICE_BINDED = false;

	public class LocalBinder extends Binder
	{
		PopupService getService()
		{
			return PopupService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//super
		super.onStartCommand(intent, flags, startId);

		//set service binded
		SERVICE_BINDED = true;


		//starting connection poll server for alert
		pollServerForAlerts();
		return START_NOT_STICKY;
	}

	private void pollServerForAlerts()
	{
		//variables
		PopupServiceHandler handler = new PopupServiceHandler(this); //response handler
		String[] projection = getResources().getStringArray(R.array.projection_alerts_api);

		//send api call to server
		new API(handler, projection).getAlerts();
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	//getter setter for SERVICE_BINDED
	public static boolean isServiceBinded()
	{
		return SERVICE_BINDED;
	}
	public static void setServiceBinded(boolean isServiceBinded)
	{
		SERVICE_BINDED = isServiceBinded;
	}

	//connection handler
	private static class PopupServiceHandler extends Handler
	{
		//webview and image
		private static String STANDARD = "standard";
		/**
		 * Compared with the reply's alertType field: STANDARD and WEB choose between the image
		 * popup and the webview popup.
		 */
		private static String WEB = "web-embed";


		private final WeakReference<PopupService> alertServiceWeakReference;

		PopupServiceHandler(PopupService alertService)
		{
			alertServiceWeakReference = new WeakReference<PopupService>(alertService);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The try/finally runs only while the service is still alive. It makes every outcome
			// end with stopSelf, including the early return when a popup is already visible.
			PopupService alertService = alertServiceWeakReference.get();
			if(alertService != null)
			{
				try
				{
					//if popup is visible do not create another dialog
					if(App.isPopupVisible())
						return;

					//response handler
					MultiMap result = (MultiMap) msg.getData().getSerializable("result");
					if(result != null)
					{
						if (result.getInt(C.api.keyName.code) == 200)
						{
							//variables
							String title = result.getString(C.connection.url.property.title);
							String imageUrl = result.getString(C.connection.url.property.image);
							String linkUrl = result.getString(C.connection.url.property.url);
							String type = result.getString(C.connection.url.property.alertType);

							// A null type or "standard" opens the image popup, "web-embed" opens
							// the webview, and any other type shows nothing.
							if(type != null && !type.equals(STANDARD)) // non-standard alert, only web embeds are shown
							{
								if(type.equals(WEB))
								{
									Bundle bundle = displayAlertWebview(title, linkUrl);
									Intent intent = new Intent(alertService, PopupWebviewActivity.class);
									intent.putExtras(bundle);
									// FLAG_ACTIVITY_NEW_TASK is required because the activity is
									// started from a Service context rather than from an activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									alertService.startActivity(intent);
								}
							}
							else // standard or missing type: image alert
							{
								Bundle bundle = displayAlertImg(imageUrl, linkUrl, title);
								Intent intent = new Intent(alertService, PopupImageViewActivity.class);
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								alertService.startActivity(intent);
							}
						}
						else
						{
							// Non-200 replies pass their error string to
							// AppSession.logoutErrorCheck instead of showing anything.
							String error = result.getString(C.api.keyName.error);
							AppSession.logoutErrorCheck(error, false);
						}
					}
				}
				finally
				{
					alertService.stopSelf();
				}
			}
		}

		//image
		private Bundle displayAlertImg(String imageUrl, String linkUrl, String title)
		{
			MediaPreviewActivity.ParameterBundleBuilder builder = new MediaPreviewActivity.ParameterBundleBuilder(imageUrl);
			builder.linkUrl(linkUrl);
			builder.mediaType(MediaPreviewActivity.MediaPreviewType.IMAGE);
			builder.title(title);
			return builder.build();
		}

		/**
		 * The extras are keyed by plain strings, so renaming a key here changes what the launched
		 * webview activity receives.
		 */
		private Bundle displayAlertWebview(String title, String linkUrl)
		{
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", linkUrl);
			bundle.putBoolean("showActionBar",true);
			LogUtil.log("Web-Alert", linkUrl);
			return bundle;
		}
	}
}
