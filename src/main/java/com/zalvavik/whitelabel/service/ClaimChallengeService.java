/*
 * Sends the challenge claims handed over by CompleteChallengeActivity in the background, one per
 * start command. The claim's fields go out as the multipart CLAIM action; an attached photo is
 * first scaled down, a video is sent as it is. A notification follows each claim through the
 * phases of its ClaimProgress. On success the points earned are toasted, the first unlocked
 * achievement and a personality quiz result open their screens, and a ChallengeCompleteEvent is
 * raised. On failure TopicActivity is brought to the front with CLAIM_FAILED, the kind of claim
 * and the error, and shows CompletionFailedDialogFragment. The service stops once no claim is
 * pending.
 */
package com.zalvavik.whitelabel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.progress.ClaimProgress;
import com.zalvavik.whitelabel.progress.ProgressListener;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.ui.AchievementUnlockedActivity;
import com.zalvavik.whitelabel.ui.PersonalityQuizResultActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClaimChallengeService extends Service
{
	public static final String CLAIM_FAILED = "claim.failed";
	public static final String IS_PASSCODE_CLAIM = "claim.isPasscodeClaim";
	public static final String IS_KEY_CLAIM = "claim.isKeyClaim";
	public static final String ERROR_MSG = "claim.errorMessage";

	private static final String TITLE = "claim.title";
	private static final String TYPE = "claim.type";
	private static final String PARAMS = "claim.params";
	private static final String PHOTO = "claim.photo";
	private static final String VIDEO = "claim.video";
	private static final String CHANNEL_ID = "claims";
	private static final int JPEG_QUALITY = 90;

	private NotificationManager notificationManager;
	private int pendingClaims = 0;

	/**
	 * Hands a claim to the service. params are sent as text fields; the files, when given, as the
	 * "photo" and "video" parts.
	 */
	public static void claim(Context context, String title, ChallengeType type, HashMap<String, String> params, String photoPath, String videoPath)
	{
		Intent intent = new Intent(context, ClaimChallengeService.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(TYPE, type);
		intent.putExtra(PARAMS, params);
		intent.putExtra(PHOTO, photoPath);
		intent.putExtra(VIDEO, videoPath);
		context.startService(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.txt_claim_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		pendingClaims++;
		new ClaimHandler(intent, startId).send();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Returns the photo scaled to the upload size as a JPEG in the cache directory, or the
	 * original file when it cannot be decoded or written.
	 */
	private static File scalePhoto(String path)
	{
		File original = new File(path);
		Bitmap bitmap = DisplayUtil.getActualScaledBitmapFromFile(path);
		if (bitmap == null)
			return original;

		File scaled = FileUtil.getCacheFile("scaled_" + original.getName());
		try (FileOutputStream out = new FileOutputStream(scaled))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			return scaled;
		}
		catch (IOException e)
		{
			return original;
		}
	}

	/**
	 * One claim: sends it, shows its progress under the start id as notification id and handles
	 * the reply. Progress reports arrive on the upload thread as well, so they are posted to the
	 * main thread before the notification is touched.
	 */
	private class ClaimHandler extends PauseHandler implements ProgressListener<Integer>, ClaimProgress.ClaimProgressPhase.PhaseChangeListener
	{
		private final int notificationId;
		private final ChallengeType type;
		private final HashMap<String, String> params;
		private final String photoPath;
		private final String videoPath;
		private final ClaimProgress progress;
		private final NotificationCompat.Builder notification;

		@SuppressWarnings("unchecked")
		ClaimHandler(Intent intent, int startId)
		{
			notificationId = startId;
			type = (ChallengeType) intent.getSerializableExtra(TYPE);
			params = (HashMap<String, String>) intent.getSerializableExtra(PARAMS);
			photoPath = intent.getStringExtra(PHOTO);
			videoPath = intent.getStringExtra(VIDEO);

			// Only a photo is scaled, so without one the attachment phase is left out.
			progress = new ClaimProgress(false, photoPath == null);
			progress.setProgressListener(this);
			progress.setPhaseChangeListener(this);

			notification = new NotificationCompat.Builder(ClaimChallengeService.this, CHANNEL_ID)
					.setSmallIcon(android.R.drawable.stat_sys_upload)
					.setContentTitle(intent.getStringExtra(TITLE))
					.setContentText(progress.getCurrentPhaseDescription(getResources()))
					.setOnlyAlertOnce(true)
					.setOngoing(true);
			onProgressUpdate(0);
		}

		void send()
		{
			final HttpOutputMap payload = new HttpOutputMap(true);
			for (Map.Entry<String, String> param : params.entrySet())
			{
				payload.putString(param.getKey(), param.getValue());
			}
			if (videoPath != null)
			{
				File video = new File(videoPath);
				payload.putFile("video", video, video.getName(), FileUtil.MediaType.VIDEO.getSampleMimeType());
			}

			if (photoPath == null)
			{
				upload(payload);
				return;
			}

			// Scaling reads and writes files, so it runs off the main thread.
			new AsyncTaskExecutor<Void, Void, File>(new AsyncTask<Void, Void, File>()
			{
				@Override
				protected File doInBackground(Void... voids)
				{
					return scalePhoto(photoPath);
				}

				@Override
				protected void onPostExecute(File photo)
				{
					payload.putFile("photo", photo, photo.getName(), FileUtil.MediaType.IMAGE.getSampleMimeType());
					progress.setPhaseProgress(ClaimProgress.MAX_PROGRESS);
					upload(payload);
				}
			}, false).execute();
		}

		private void upload(HttpOutputMap payload)
		{
			new API(this, getResources().getStringArray(R.array.projection_claim_api))
					.with(progress)
					.performAction(APIConnector.ActionType.CLAIM, payload);
		}

		@Override
		public void onPhaseChange(final ClaimProgress.ClaimProgressPhase phase)
		{
			post(() -> notification.setContentText(getString(phase.getDescriptionResourceId())));
		}

		@Override
		public void onProgressUpdate(final Integer value)
		{
			post(() -> {
				notification.setProgress(ClaimProgress.MAX_PROGRESS, value, false);
				notificationManager.notify(notificationId, notification.build());
			});
		}

		@Override
		protected void processMessage(Message msg)
		{
			Exception e = (Exception) msg.getData().getSerializable("error");
			MultiMap result = (MultiMap) msg.getData().getSerializable("result");

			if (e != null || result == null)
			{
				String message = (e != null) ? GTException.wrapException(e).getUserFriendlyMessage() : null;
				onClaimFailed(TextUtils.isEmpty(message) ? null : message);
			}
			else if (result.getInt(C.api.keyName.code) == 200)
			{
				progress.setPhaseProgress(ClaimProgress.MAX_PROGRESS);
				onClaimSucceeded(result);
			}
			else
			{
				String error = result.getString(C.api.keyName.error);
				if (error != null)
				{
					AppSession.logoutErrorCheck(error, false);
				}
				onClaimFailed(error);
			}

			// Posted, so it runs after the progress updates still queued.
			post(() -> notificationManager.cancel(notificationId));
			if (--pendingClaims == 0)
			{
				stopSelf();
			}
		}

		/**
		 * A null error makes the dialog fall back to the key, passcode or generic message.
		 */
		private void onClaimFailed(String error)
		{
			Intent intent = new Intent(ClaimChallengeService.this, TopicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(CLAIM_FAILED, true);
			intent.putExtra(IS_PASSCODE_CLAIM, type == ChallengeType.CODE);
			intent.putExtra(IS_KEY_CLAIM, type == ChallengeType.KEY);
			intent.putExtra(ERROR_MSG, error);
			startActivity(intent);
		}

		/**
		 * The personality result is started last, so it is shown above an unlocked achievement.
		 */
		private void onClaimSucceeded(MultiMap result)
		{
			int actionPoints = result.getInt("actionPoints");
			if (actionPoints > 0)
			{
				App.toastMsg("+" + getResources().getQuantityString(R.plurals.txt_points, actionPoints, actionPoints));
			}

			if ((type == ChallengeType.QUIZ || type == ChallengeType.QUIZREPEAT) && result.containsKey("correct"))
			{
				App.toastMsg(getString(result.getBoolean("correct") ? R.string.txt_claims_quiz_correct : R.string.txt_claims_quiz_wrong));
			}

			List<MultiMap> items = result.getList("items");
			if (items != null && items.size() > 0)
			{
				Intent intent = new Intent(ClaimChallengeService.this, AchievementUnlockedActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("name", items.get(0).getString("name"));
				intent.putExtra("imageLarge", items.get(0).getString("imageLarge"));
				intent.putExtra("descriptionAfter", items.get(0).getString("descriptionAfter"));
				startActivity(intent);
			}

			MultiMap personality = result.getMap("personality");
			if (personality != null)
			{
				Intent intent = new Intent(ClaimChallengeService.this, PersonalityQuizResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(PersonalityQuizResultActivity.TAG_NAME, personality.getString("name"));
				intent.putExtra(PersonalityQuizResultActivity.TAG_DESCRIPTION, personality.getString("description"));
				intent.putExtra(PersonalityQuizResultActivity.TAG_IMAGE, personality.getString("image"));
				startActivity(intent);
			}

			LocalEventBus.getInstance(getApplicationContext()).raiseEvent(
					new ChallengeCompleteEvent.Builder(params.get("challengeId")).build());
		}

		@Override
		protected boolean storeMessage(Message msg)
		{
			return false;
		}
	}
}
