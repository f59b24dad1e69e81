/*
 * Tests the settings screen and the database update through the running app. The tests cover SSID
 * editing, auto-start and the hotspot switch against access-point state broadcasts, and export
 * then import of the database. They also cover the update screen shown for an older database, both
 * when the update succeeds and when it fails. A shadow WifiManager reports the access point as the
 * tests last broadcast it. relaunch restarts the app on the same files, and waitFor pumps the main
 * looper while background jobs finish.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.VersionDataSource;
import com.qualerel.huber360.patient.ListPatientsFragment;
import com.qualerel.huber360.update.UpdateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Settings (hotspot, database export and import) and the database update, from the README's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsJobsTest.ShadowApWifiManager.class)
public class SettingsJobsTest {
	/** The device's access point: on as the platform last reported it. */
	@Implements(WifiManager.class)
	public static class ShadowApWifiManager extends ShadowWifiManager {
		/**
		 * The field is static, so the value the tests set is the one the app reads. setUp clears
		 * it because it would otherwise persist from test to test.
		 */
		static boolean sApEnabled;

		@Implementation
		protected boolean isWifiApEnabled() {
			return sApEnabled;
		}
	}

	private AppHost host = new AppHost();
	private MainActivity activity;

	@Before
	public void setUp() {
		ShadowApWifiManager.sApEnabled = false;
		activity = host.startAccepted();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Starts the app again on the same data, as a new process would. */
	private void relaunch() throws Exception {
		host.stop();
		// resetSingletons is private and static, hence setAccessible and a null target. Calling it
		// before the new host launches keeps the stopped app's instances from being reused.
		Method reset = AppHost.class.getDeclaredMethod("resetSingletons");
		reset.setAccessible(true);
		reset.invoke(null);
		host = new AppHost();
		activity = host.launch();
	}

	/** Idles the main looper until the condition holds, while worker threads run. */
	private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The loop allows 500 rounds with a 20 ms sleep each, about ten seconds plus idle time,
		// before failing. The sleep gives worker threads time, and idle runs what they post to the
		// main looper.
		for (int i = 0; i < 500; i++) {
			host.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.idle();
	}

	/** Types text into the SSID dialog key by key, through its filter. */
	private void typeSsid(String keys) {
		view(R.id.btnEditSSID).performClick();
		// The dialog's content view is the input. It is cleared first, then filled one character
		// at a time so the filter sees each key as typed.
		EditText input = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		input.setText("");
		for (char c : keys.toCharArray()) {
			input.getText().append(c);
		}
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private void platformApState(int state) {
		// Only state 13 makes the shadow report the access point as on. The broadcast carries the
		// same value, so the app's query and the event agree.
		ShadowApWifiManager.sApEnabled = (state == 13);
		activity.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
		host.idle();
	}

	@Test
	public void hotspotSsidAutoStartAndSwitch() {
		host.drawer(2);
		SharedPreferences prefs = activity.getSharedPreferences("HotSpotPreferences", 0);

		// "Cam_1" is expected to lose its underscore and gain the "lpg-" prefix. "LPGx" is
		// expected to stay as typed, and "ab" to give the default name.
		typeSsid("Cam_1");
		assertEquals("lpg-Cam1", ((TextView) view(R.id.textViewSSID)).getText().toString());
		assertEquals("lpg-Cam1", prefs.getString("SSID", null));
		typeSsid("LPGx");
		assertEquals("LPGx", prefs.getString("SSID", null));
		typeSsid("ab");
		assertEquals("lpg-huber360", prefs.getString("SSID", null));

		view(R.id.chkAutoStart).performClick();
		// Auto-start is expected on by default, so one click turns it off.
		assertFalse(prefs.getBoolean("AutoStart", true));

		Switch hotspot = view(R.id.switchHotspot);
		hotspot.performClick();
		// The switch stays disabled while a request is pending and is enabled again only once a
		// state broadcast arrives.
		assertFalse(hotspot.isEnabled());
		platformApState(13);
		assertTrue(hotspot.isEnabled());
		assertTrue(hotspot.isChecked());
		assertEquals(View.GONE, view(R.id.btnEditSSID).getVisibility());

		hotspot.performClick();
		assertFalse(hotspot.isEnabled());
		platformApState(11);
		assertTrue(hotspot.isEnabled());
		assertFalse(hotspot.isChecked());
		assertEquals(View.VISIBLE, view(R.id.btnEditSSID).getVisibility());
	}

	@Test
	public void hotspotSwitchShowsAStateItDidNotAskFor() {
		host.drawer(2);
		Switch hotspot = view(R.id.switchHotspot);

		// the start ends with the hotspot off
		hotspot.performClick();
		platformApState(11);
		assertTrue(hotspot.isEnabled());
		assertFalse(hotspot.isChecked());

		// the screen pauses and resumes while a start is pending
		hotspot.performClick();
		// The pause and resume re-enable the switch before any broadcast arrives. The later 13
		// broadcast must still check it, although no start was requested after the resume.
		host.activity.pause().resume();
		host.idle();
		assertTrue(hotspot.isEnabled());
		platformApState(13);
		assertTrue(hotspot.isChecked());
	}

	@Test
	public void exportThenImportBringsTheExportedDataBack() throws Exception {
		PatientDataSource patients = new PatientDataSource(activity);
		PatientInfos patient = new PatientInfos();
		patient.mNom = "Martin";
		patients.SavePatient(patient, false);
		host.drawer(2);
		File zip = new File(Environment.getExternalStorageDirectory(), "Huber360.zip");

		// no archive to import
		view(R.id.buttonImport).performClick();
		// With no archive present, the import ends in an "Error" toast and leaves the database
		// file in place.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(AppHost.APP_DIR, "databases/Huber360.db").exists());

		view(R.id.buttonExport).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The export runs behind a progress dialog, and the archive is checked only once the
		// dialog closes.
		waitFor(() -> !progress.isShowing());
		assertTrue(zip.exists());

		patients.deletePatient(patient.mID);
		view(R.id.buttonImport).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A successful import ends with a service stopping. The relaunch then shows the patient
		// list with the deleted patient restored from the archive.
		waitFor(() -> shadowOf(activity).getNextStoppedService() != null);

		relaunch();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof ListPatientsFragment);
		assertEquals("Martin", new PatientDataSource(activity).getPatient(patient.mID).mNom);
	}

	/** Leaves the database at version 0.9.0, as an older export would bring it. */
	private void olderDatabase(String extraSql) throws Exception {
		SQLiteDatabase db = DataBaseHelper.getInstance(activity).GetDatabase();
		ContentValues version = new ContentValues();
		version.put("Majeur", 0);
		version.put("Mineur", 9);
		// A null where clause sets every row of TableVersion to major 0, minor 9.
		db.update("TableVersion", version, null, null);
		if (extraSql != null) {
			db.execSQL(extraSql);
		}
		relaunch();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof UpdateFragment);
	}

	@Test
	public void updateRunsUpdateMajThenShowsThePatientList() throws Exception {
		olderDatabase(null);
		assertTrue(host.screenText().contains("from version 0.9.0 to version 1.0.0"));
		waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof ListPatientsFragment);
		assertEquals("1.0.0", new VersionDataSource(activity).getDataBaseVersion().mStrVersion);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Huber360_backup.zip").exists());
	}

	@Test
	public void failingUpdateRestoresTheBackupAndOffersQuit() throws Exception {
		// The trigger aborts every update of TableVersion, so the update cannot record its new
		// version and takes its failure path.
		olderDatabase("CREATE TRIGGER frozen BEFORE UPDATE ON TableVersion BEGIN SELECT RAISE(ABORT, 'frozen'); END");
		waitFor(() -> view(R.id.buttonQuit).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.updateProgress).getVisibility());

		view(R.id.buttonQuit).performClick();
		host.idle();
		// Quitting stops a service. After the relaunch, the update screen is shown again because
		// the restored database still holds the older version.
		assertTrue(shadowOf(activity).getNextStoppedService() != null);
		relaunch();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof UpdateFragment);
	}
}
