/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived takes the title,
 * message and api link from the data map, or from the notification block when the data map is
 * empty, and hands them to showPushNotification. That method either posts a system notification
 * that opens the splash screen, or stores the push in the session and posts an EventPushMessage;
 * it then logs the push locally. onNewToken forwards the token to sendTokenToServer, which posts
 * it with the selected company's id. The token is kept in preferences only when the server answers
 * with an error field equal to "success".
 */
package at.evterel.br.gcm;

import push.PushLogStore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import at.evterel.br.AppApplication;
import at.evterel.br.R;
import at.evterel.br.events.EventPushMessage;
import at.evterel.br.model.local.PushMessageLog;
import at.evterel.br.views.splash.SplashActivity;

import app.ui.IdGenerator;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.EventBusHelper;
import app.util.Logger2;
import app.util.NetworkUtils;
import app.util.PreferenceHelper;

import app.feed.Brand;

import app.session.SessionManager;
import app.formdata.InAppDialogEvent;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * Stores the push in the local log, with the current time in milliseconds as its timestamp.
   */
  private void savePushMessageLog(String title, String message) {
    PushMessageLog pushMessageLog = new PushMessageLog(Calendar.getInstance().getTimeInMillis(), title, message);
    PushLogStore.insert(pushMessageLog);
  }

  /**
   * Chooses the display path from the application's background flag, then logs the push locally
   * after either branch.
   */
  private void showPushNotification(String title, String message, String apiLink) {

    Logger2.info("start display push - title: " + title + "; message: " + message);

    // app in background: system notification, otherwise an in-app dialog
    if (((AppApplication) getApplication()).getInBackground()) {

      Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

      // The intent reopens the splash screen and carries the api link as the apiLink extra.
      // CLEAR_TOP closes activities above an existing splash instance instead of stacking a new
      // one on them.
      Intent notificationIntent = new Intent(this, SplashActivity.class);
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      notificationIntent.putExtra("apiLink", apiLink);

      Logger2.debug("has push apiLink: " + apiLink);

      // A notify id equal to one still shown would replace that notification; it is also the
      // request code, so each notification keeps its own link.
      int uid = IdGenerator.nextId();

      // FLAG_UPDATE_CURRENT replaces the extras of a pending intent with the same request code. A
      // mutability flag such as FLAG_IMMUTABLE must be given from Android 12 on.
      PendingIntent contentIntent = PendingIntent.getActivity(this, uid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      // Posts to channel id channel-br. An empty or null title falls back to the app name, and
      // auto-cancel dismisses the notification once it is tapped.
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"channel-br")
              .setSmallIcon(R.mipmap.ic_stat_onesignal_default)
              .setColor(getResources().getColor(R.color.white))
              .setColorized(true)
              .setLargeIcon(largeIcon)
              .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
              .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
              .setContentText(message)
              .setAutoCancel(true).setSound(soundUri)
              .setContentIntent(contentIntent)
              .setPriority(NotificationCompat.PRIORITY_MAX);

      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

      // Notification channels are needed from Android 8 on. Creating a channel id that already
      // exists updates its name rather than adding a second channel, so this runs safely on every
      // push.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel("channel-br", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
      }

      Logger2.info("display push - title: " + title + "; message: " + message + "; pushId: " + uid);
      notificationManager.notify(uid, mBuilder.build());
    } else {
      // Foreground path: the push is stored in the session as an InAppDialogEvent and also posted
      // on the event bus, with the title in the event's code field.
      Logger2.info("display in app dialog - title: " + title + "; message: " + message);

      InAppDialogEvent inAppDialogEvent = new InAppDialogEvent(title, message, apiLink);
      SessionManager.getInstance().setPushData(inAppDialogEvent);

      EventBusHelper.post(new EventPushMessage(title, message, apiLink));
    }

    savePushMessageLog(title, message);
  }

  /**
   * Registers the token for the selected company. With no company selected, nothing is sent and
   * any stored token preference is left as it was.
   */
  private void sendTokenToServer(String regToken) {
    Brand selectedCompany = SessionManager.getInstance().getSelectedCompany();
    if (selectedCompany != null) {
      // The endpoint is made by appending the path to getNativeKey's value, so that value must end
      // with a slash.
      String url = SessionManager.getInstance().getNativeKey() + "v1/work-councils/tokens";
      RequestBody formBody = new FormBody.Builder()
              .add("token", regToken).add("work_council_id", selectedCompany.getId()).build();
      Request request = new Request.Builder()
              .url(url)
              .post(formBody)
              .build();

      Logger2.debug("request:" + request.toString());

      try {
        // execute is synchronous and blocks the calling thread until the response or a failure
        // arrives.
        Response response = NetworkUtils.getHttpClient().newCall(request).execute();

        ResponseBody body = response.body();
        // With a null body nothing is stored or removed, so the previous preference value stays.
        if (body != null) {
          String responseBody = body.string();
          Logger2.debug("send gcm token:" + responseBody);
          // An empty JSON array or object counts as failure and clears the saved token.
          if (responseBody == null || responseBody.equals("[]") || responseBody.equals("{}")) {
            PreferenceHelper.remove(getApplicationContext(), "PROPERTY_GCM_REG_TOKEN");
          } else {
            // Example: {"error":"success"} saves the token. {"error":"invalid"}, or an object with
            // no error key (optString then gives ""), removes it.
            JSONObject jresult = new JSONObject(responseBody);
            String error = jresult.optString("error");
            if (error.equals("success")) {
              PreferenceHelper.putString(getApplicationContext(), "PROPERTY_GCM_REG_TOKEN", regToken);
            } else {
              PreferenceHelper.remove(getApplicationContext(), "PROPERTY_GCM_REG_TOKEN");
            }
          }
        }
      } catch (Exception e) {
        // Any network, I/O or JSON parse failure also clears the saved token; a non-JSON body
        // counts as a parse failure.
        e.printStackTrace();
        PreferenceHelper.remove(getApplicationContext(), "PROPERTY_GCM_REG_TOKEN");
      }
    }
  }

  /**
   * Data payloads take precedence. When the data map has entries, the notification block is
   * ignored, and the api link comes from the api_link key.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Logger2.debug("MyFirebaseMessagingService - onMessageReceived:" + remoteMessage.getData().toString());

    // A message with neither data entries nor a notification block is only logged.
    if (remoteMessage.getData().size() > 0) {
      Map<String, String> data = remoteMessage.getData();
      Logger2.debug("data:" + data.toString());
      String title = data.get("title");
      String message = data.get("message");
      String apiLink = data.get("api_link");

      Logger2.info("Message: " + message);

      // An empty or missing message falls back to the body key. For example, data {title: A, body:
      // B} shows message B under title A.
      if (TextUtils.isEmpty(message)) {
        message = data.get("body");
      }

      showPushNotification(title, message, apiLink);

    } else if (remoteMessage.getNotification() != null) {
      // Notification-only messages carry no link, so an empty string is passed as the api link.
      RemoteMessage.Notification messageNotification = remoteMessage.getNotification();
      String title = messageNotification.getTitle();
      String message = messageNotification.getBody();
      Logger2.info("Message: " + message);
      showPushNotification(title, message, "");
    }
  }

  /**
   * Each new token is sent straight to the server; the saved preference changes only inside
   * sendTokenToServer, after the server replies.
   */
  @Override
  public void onNewToken(String token) {
    Logger2.info("GCM Registration Token received");

    sendTokenToServer(token);
  }
}
