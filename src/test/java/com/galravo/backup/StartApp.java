/*
 * Runs the app as a console walkthrough: main runs the Session test through JUnit, prints any
 * failure traces and exits with 0 or 1. Session starts a local BackupServer, points the app at it
 * through properties.xml, registers contacts, calendar and SMS providers, and binds
 * ConnectionService and SyncService ahead of time, so bindService hands back their binders. It
 * then launches the launcher activity, follows every activity that gets started, and prints each
 * screen's visible texts and dialog. Finally it types the demo credentials into the login screen.
 * runUntil keeps running requested services and the main looper until a condition holds, and fails
 * after 30 seconds.
 */
package com.galravo.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galravo.backup.DispLogic.AppNewFeaturesWelcomeActivity;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.MainActionBarActivity;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.config.DeviceInfo;
import com.pelephone.cloud.R;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backupserver.BackupServer;
import hostproviders.CalendarProvider;
import hostproviders.ContactsProvider;
import hostproviders.SmsProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The start: hosts the app on Robolectric against the server stand-in on a free local port,
 * launches the manifest's launcher activity, prints each screen it reaches, logs in with a demo
 * user through the login screen and prints the main screen. Run: mvn -B -q test-compile exec:exec
 */
public class StartApp {

	/**
	 * The credentials the server is given and the login screen types in; the user is also passed
	 * as the third addUser argument.
	 */
	static final String USER = "0501234567", PASSWORD = "secret";

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Session.class);
		for (Failure f : r.getFailures()) System.out.println("FAILED: " + f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Robolectric's TabHost shadow keeps tab indicators out of the TabWidget; the real TabHost runs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * An empty shadow for TabSpec as well, so the real TabSpec methods run together with the real
	 * TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Both shadows are installed only for this test class.
	 */
	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = {RealTabHost.class, RealTabSpec.class})
	public static class Session {

		private Application app;
		// Keyed by class name, so a service bound ahead of time and one started later through
		// runUntil share one instance.
		private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
		// Each start command gets the next id, beginning at 1.
		private int startId;

		@Test
		public void run() throws Exception {
			app = RuntimeEnvironment.getApplication();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			BackupServer server = new BackupServer(0).start();
			try {
				server.addUser(USER, PASSWORD, USER);
				// the app's config setting names the server, in its saved properties.xml (of the current
				// version, else the first start rewrites the file without it) before AppSettings reads it
				try (FileOutputStream out = app.openFileOutput("properties.xml", 0)) {
					out.write(("<config><networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/>"
							+ "<appProperties currentPropertiesVersion=\"2\"/></config>").getBytes("UTF-8"));
				}
				System.out.println("server stand-in on 127.0.0.1:" + server.getPort() + ", demo user " + USER + " / " + PASSWORD);
				// a phone's contacts, calendar and SMS providers
				Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
				Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
				Robolectric.buildContentProvider(SmsProvider.class).create(Telephony.Sms.CONTENT_URI.getAuthority());
				// the services the screens bind, created when bound as Android does
				bindable(ConnectionService.class);
				bindable(SyncService.class);

				// Resolves MAIN with LAUNCHER inside this package through the manifest, then sets
				// the resolved activity as the explicit component.
				Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
				ResolveInfo launcher = app.getPackageManager().resolveActivity(start, 0);
				start.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
				Activity launched = build(start);
				print(launched);
				// The first start may show a welcome screen before the login screen, so the
				// walkthrough follows until LoginActivity appears.
				Activity reached = follow(launched, LoginActivity.class.getName());
				if (reached instanceof AppNewFeaturesWelcomeActivity) {
					// the first start's welcome: the user goes on from it
					System.out.println("-- continue");
					reached.findViewById(R.id.button_nf_continue).performClick();
					reached = follow(reached, LoginActivity.class.getName());
				}
				Activity login = reached;
				System.out.println("-- the app's server: " + DeviceInfo.defaultHost + ":" + DeviceInfo.defaultPort);
				// The code-login view is ready once its send button exists.
				runUntil(() -> login.findViewById(R.id.otp_btn_send) != null);
				print(login);

				// log in through the login screen's own views
				login.findViewById(R.id.clktv_login_with_username).performClick();
				runUntil(() -> login.findViewById(R.id.login_btn_login) != null);
				print(login);
				((EditText) login.findViewById(R.id.login_et_mobile)).setText(USER);
				((EditText) login.findViewById(R.id.login_et_password)).setText(PASSWORD);
				System.out.println("-- log in as " + USER);
				login.findViewById(R.id.login_btn_login).performClick();
				// The login is done once it starts an activity.
				runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
				Activity main = follow(login, MainActionBarActivity.class.getName());
				print(main);
				// A null target never matches a class name, so this follows the main screen until
				// nothing more is started.
				follow(main, null);
			} finally {
				server.stop();
			}
		}

		/**
		 * Builds each activity the screen starts, as Android does, and prints it; a screen started for
		 * a result runs (its permission request granted) and hands its result back. Stops at
		 * {@code until} (returned unprinted) or when nothing more is started.
		 */
		private Activity follow(Activity screen, String until) throws Exception {
			while (!screen.getClass().getName().equals(until)) {
				idle();
				// Every start appears in the for-result queue, with a negative request code for
				// plain starts. The plain queue is drained as well, to keep the two in step.
				ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
				if (next == null) return screen;
				shadowOf(app).getNextStartedActivity();
				// An intent with no component cannot be built as an activity, so it is only
				// printed.
				if (next.intent.getComponent() == null) {
					System.out.println("-- " + screen.getClass().getSimpleName() + " starts " + next.intent);
					continue;
				}
				Activity child = build(next.intent);
				idle();
				if (child.getClass().getName().equals(until)) return child;
				print(child);
				// A plain start replaces the current screen, and following goes on from the child.
				if (next.requestCode < 0) {
					screen = child;
					continue;
				}
				// Peeks at a permission request the child made while starting, answers it as
				// granted and hands the grant to the child.
				ShadowActivity.IntentForResult asked = shadowOf(app).peekNextStartedActivityForResult();
				if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
					// the system's permission dialog: the user grants what the screen asks for
					shadowOf(app).getNextStartedActivityForResult();
					shadowOf(app).getNextStartedActivity();
					String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
					System.out.println("-- grant " + Arrays.toString(names));
					shadowOf(app).grantPermissions(names);
					int[] granted = new int[names.length];
					Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
					child.onRequestPermissionsResult(asked.requestCode, names, granted);
					idle();
				}
				// A child that has not finished by itself is finished with back, so that it has a
				// result to return.
				if (!child.isFinishing()) {
					System.out.println("-- back");
					child.onBackPressed();
					idle();
				}
				System.out.println("-- " + child.getClass().getSimpleName() + " returns " + shadowOf(child).getResultCode());
				// Gives the parent the child's result code and intent for the original request.
				shadowOf(screen).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			}
			return screen;
		}

		private Activity build(Intent i) throws Exception {
			// setup() takes the activity through create, start and resume until it is visible.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		}

		private void bindable(Class<? extends Service> c) {
			ServiceController<? extends Service> s = Robolectric.buildService(c).create();
			services.put(c.getName(), s);
			Intent i = new Intent(app, c);
			// Registers the binder from onBind, so a bindService for this component connects to
			// this instance.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), s.get().onBind(i));
		}

		/** Runs the main looper, the services the app starts and its network threads until done. */
		private void runUntil(Callable<Boolean> done) throws Exception {
			long end = System.currentTimeMillis() + 30000;
			while (!done.call()) {
				Intent i;
				// Drains every recorded start. Starts with no component are skipped, and a class
				// not seen before is built once and cached.
				while ((i = shadowOf(app).getNextStartedService()) != null) {
					ComponentName c = i.getComponent();
					ServiceController<? extends Service> s = c == null ? null : services.get(c.getClassName());
					if (s == null && c != null) {
						s = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class)).create();
						services.put(c.getClassName(), s);
					}
					if (s != null) s.withIntent(i).startCommand(0, ++startId);
				}
				idle();
				// The timeout message includes the text of any dialog showing at that moment.
				if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out; dialog: " + dialog(null));
				Thread.sleep(20);
			}
		}

		private static void idle() {
			shadowOf(Looper.getMainLooper()).idle();
		}

		private static void print(Activity a) {
			System.out.println("== screen " + a.getClass().getName());
			System.out.print(texts(a.getWindow().getDecorView(), "   "));
			String d = dialog(a);
			if (!d.isEmpty()) System.out.print("   dialog:\n" + d);
		}

		/** The dialog shown over the activity (any activity's, when null). */
		private static String dialog(Activity a) {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a dialog that is showing counts, and it must belong to a when a is given.
			return d != null && d.isShowing() && (a == null || d.getOwnerActivity() == a) ? texts(d.getWindow().getDecorView(), "     ") : "";
		}

		private static String texts(View v, String indent) {
			// Hidden views and everything under them are skipped. An EditText shows its text, or
			// its hint when empty, in brackets; a TextView is shown only when non-empty; children
			// keep the same indent.
			if (v.getVisibility() != View.VISIBLE) return "";
			StringBuilder b = new StringBuilder();
			if (v instanceof EditText)
				b.append(indent).append('[').append(((EditText) v).length() > 0 ? ((EditText) v).getText() : ((EditText) v).getHint()).append("]\n");
			else if (v instanceof TextView && ((TextView) v).length() > 0)
				b.append(indent).append(((TextView) v).getText()).append('\n');
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i), indent));
			return b.toString();
		}
	}
}
