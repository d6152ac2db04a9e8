/*
 * A background service. On each start it checks connectivity, fetches the public feed, and also
 * fetches the NUS feed when a token is stored. Each event not seen before becomes a notification.
 * The work runs on a new thread, and the service stops itself with that start's id when the poll
 * ends. Seen events are remembered across polls in the PushNotification preferences as flag:ID
 * strings. Each notification carries the same extras as a tap in the list, so it opens
 * Public_Description as if the event were chosen in the app.
 */
package nus.cast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;

import java.util.HashSet;
import java.util.Set;

import nus.cast.parsers.AppStatus;
import nus.cast.parsers.NetResponse;
import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.NUSEvent;
import nus.cast.representations.PublicEvent;

/**
 * Started by Autostart. Each start polls the newest public events and, with a stored token, the
 * NUS events once, and posts a notification for each event not notified before. Tapping one opens
 * Public_Description.
 */
public class PushNotification extends Service {

	private static final String PUBLIC_URL = "https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year=&TitleOnly=false&MP4Only=true&output=JSON";
	private static final String NUS_URL = "https://api.campus.example/api/Lapi.svc/NUScastEvents_Files?APIKey=YOUR_API_KEY&Department=&Year=&TitleOnly=false&MP4Only=true&output=JSON&AuthToken=";
	private static final String CHANNEL = "events";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// onStartCommand runs on the main thread, where network requests are not allowed, so poll
		// gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				poll();
				// stopSelf(startId) stops the service only if no later start has arrived, so an
				// earlier poll that finishes does not cut off a newer one.
				stopSelf(startId);
			}
		}).start();
		// START_NOT_STICKY: if the process is killed during a poll, the service is not restarted
		// until the next explicit start.
		return START_NOT_STICKY;
	}

	public void poll() {
		// When offline, the poll ends at once and posts nothing; run() still stops the service.
		if (!new AppStatus(this).isOnline()) {
			return;
		}
		NetResponse netresponse = new NetResponse(this);
		String token = netresponse.getAuthToken();
		try {
			// Public events get flag 2 and their picture name joined onto the public pictures
			// path; the NUS events below get flag 1 and the NUS path.
			for (PublicEvent e : ParserAPIs.parseEventsNotification(netresponse.getResponseText(PUBLIC_URL))) {
				notify_event(e.getID(), e.getFileTitle(), "http://media.campus.example/PublicEvents/PublicEventPics/" + e.getImage(),
						e.getMP4(), e.getPresenter(), e.getVenue(), e.getStartDate(), e.getHitCount(), "2");
			}
			// "abc" marks a missing token
			if (!token.equals("abc")) {
				// The token is appended to the NUS URL, which ends with AuthToken=.
				for (NUSEvent e : ParserAPIs.parseNUSEventsNotification(netresponse.getResponseText(NUS_URL + token))) {
					notify_event(e.getID(), e.getFileTitle(), "http://media.campus.example/NUSEvents/NUSEventPics/" + e.getImage(),
							e.getMP4(), e.getPresenter(), e.getVenue(), e.getStartDate(), e.getHitCount(), "1");
				}
			}
		} catch (NullPointerException e) {
			// an unreadable reply: nothing more to post this time
		}
	}

	/** Posts one event, once: the flag and ID of each event posted are kept. */
	private void notify_event(String id, String title, String image, String mp4, String presenter,
			String venue, String date, String hitcount, String flag) {
		SharedPreferences prefs = getSharedPreferences("PushNotification", MODE_PRIVATE);
		// The set that getStringSet returns must not be modified, so a copy is taken, added to,
		// and stored back.
		Set<String> notified = new HashSet<String>(prefs.getStringSet("notified", new HashSet<String>()));
		// Set.add returns false for a key already present, such as "2:p3" posted in an earlier
		// poll, so that event is skipped.
		if (!notified.add(flag + ":" + id)) {
			return;
		}
		// The key is saved before the notification is built, so an event is marked as seen even if
		// posting it then fails.
		prefs.edit().putStringSet("notified", notified).commit();

		Intent i = new Intent(this, Public_Description.class);
		i.putExtra("ID", id);
		i.putExtra("Title", title);
		i.putExtra("Image", image);
		i.putExtra("MP4", mp4);
		i.putExtra("Presenter", presenter);
		i.putExtra("Venue", venue);
		// For a start of the form yyyy-MM-ddTHH:mm…, the first ten characters go through
		// ParserAPIs.get_date and the HH:mm part follows after a space. GuestTest expects the same
		// text from a tap in the list.
		i.putExtra("Date", ParserAPIs.get_date(date.substring(0, 10)) + " " + date.substring(11, 16));
		i.putExtra("HitCount", hitcount);
		i.putExtra("Flag", flag);
		// The request code and the notification id both come from the flag:ID key, so each event
		// gets its own PendingIntent and its own notification instead of replacing another
		// event's.
		int code = (flag + ":" + id).hashCode();
		// FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and FLAG_IMMUTABLE
		// stops the receiver from changing the intent.
		PendingIntent pi = PendingIntent.getActivity(this, code, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating one again with the same id is
		// allowed, so this runs for every event.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "New events",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		// setAutoCancel removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.nusevents)
				.setContentTitle(flag.equals("1") ? "New NUS event" : "New public event")
				.setContentText(Html.fromHtml(title)).setContentIntent(pi).setAutoCancel(true);
		nm.notify(code, builder.build());
	}
}
