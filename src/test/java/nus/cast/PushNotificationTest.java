/*
 * Checks the push-notification path under Robolectric. A boot broadcast must reach Autostart and
 * start the PushNotification service. One service run, driven by poll(), must post one
 * notification per new event, and the tap intent of each must carry that event's fields. poll()
 * reads every notification the shadow NotificationManager still holds, so earlier posts count
 * again unless they are cancelled. The last test pins how ParserAPIs' notification parsers cap
 * their output.
 */
package nus.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import nus.cast.parsers.ParserAPIs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushNotificationTest extends Harness {

	static NotificationManager manager() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the service as the system does and waits until its poll has ended; maps each notice's Flag:ID to its tap intent. */
	static Map<String, Intent> poll() throws Exception {
		PushNotification service = Robolectric.buildService(PushNotification.class).create().startCommand(0, 1).get();
		// The service must stop itself when its work ends, so notifications are read only after
		// the whole poll has run.
		until(() -> shadowOf(service).isStoppedBySelf());
		Map<String, Intent> posted = new HashMap<>();
		for (Notification n : shadowOf(manager()).getAllNotifications()) {
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			// Keys look like 2:p4 for public event p4 and 1:n1 for NUS event n1, as the Image
			// paths below show. Two notices with the same pair collapse into one entry, so a
			// duplicate post would not raise the count.
			posted.put(i.getStringExtra("Flag") + ":" + i.getStringExtra("ID"), i);
		}
		return posted;
	}

	@Test
	public void bootingStartsThePushService() {
		assertEquals(Autostart.class.getName(), context().getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context().getPackageName()), 0).get(0).activityInfo.name);
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast, so Autostart has run before the started
		// service is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushNotification.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withATokenTheNewestPublicAndNusEventsAreNotifiedOnceAndATapOpensTheVideo() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		Map<String, Intent> posted = poll();
		assertEquals(4, posted.size());
		Intent p4 = posted.get("2:p4");
		assertEquals(Public_Description.class.getName(), p4.getComponent().getClassName());
		assertEquals("Robotics Exhibition Walkthrough", p4.getStringExtra("Title"));
		assertEquals("http://media.campus.example/PublicEvents/PublicEventPics/p4.jpg", p4.getStringExtra("Image"));
		assertEquals("http://media.example/videos/p4.mp4", p4.getStringExtra("MP4"));
		assertEquals(ParserAPIs.get_date("2026-03-01") + " 15:00", p4.getStringExtra("Date"));
		assertTrue(posted.containsKey("2:p1"));
		assertEquals("http://media.campus.example/NUSEvents/NUSEventPics/n1.jpg", posted.get("1:n1").getStringExtra("Image"));
		assertTrue(posted.containsKey("1:n4"));

		// Cancelling empties what poll() reads back, so a second run that posts nothing shows that
		// events already notified are not posted again.
		manager().cancelAll();
		assertEquals(0, poll().size());
	}

	@Test
	public void withoutATokenOnlyTheTwoNewestPublicEventsAreNotified() throws Exception {
		assertEquals(2, poll().size());
	}

	@Test
	public void offlineOrWithTheApiUnreachableNothingIsPostedAndNothingFails() throws Exception {
		storeToken(signIn("alice", "alice-pass"));
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The live network info is saved so it can be restored, which keeps the unreachable case
		// from also running offline.
		offline();
		assertEquals(0, poll().size());
		shadowOf(cm).setActiveNetworkInfo(network);
		unreachable();
		assertEquals(0, poll().size());
	}

	@Test
	public void theNotificationParsersKeepTheFirstTwoEntriesAndABrokenEntryUsesUpASlot() {
		// e opens one full event and stops inside the ID value, so each use appends an ID and
		// closes the object; e + "a\"}" gives event a.
		String e = "{\"FileTitle\":\"T\",\"Image\":\"i\",\"MP4\":\"m\",\"Presenter\":\"P\",\"StartDate_js\":\"d\",\"Venue\":\"V\",\"HitCount\":\"1\",\"ID\":\"";
		String three = "{\"Results\":[" + e + "a\"}," + e + "b\"}," + e + "c\"}]}";
		String brokenFirst = "{\"Results\":[{\"ID\":\"a\"}," + e + "b\"}," + e + "c\"}]}";
		assertEquals(2, ParserAPIs.parseEventsNotification(three).size());
		assertEquals(2, ParserAPIs.parseNUSEventsNotification(three).size());
		// The first entry has only an ID, so the parser drops it but still counts it toward two.
		// Only b survives, and c is never read.
		assertEquals("b", ParserAPIs.parseEventsNotification(brokenFirst).get(0).getID());
		assertEquals(1, ParserAPIs.parseEventsNotification(brokenFirst).size());
		assertEquals(1, ParserAPIs.parseNUSEventsNotification(brokenFirst).size());
	}
}
