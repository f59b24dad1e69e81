package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfosTodo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Date;
import java.util.stream.Collectors;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Shared steps of PatientRecordsTest and ReportTest: the README's start with one patient, and the
 * taps a user makes in the patient file.
 */
public abstract class PatientFileSteps {
	/** Man.Resistance.BriskWalking in the protocol catalogue. */
	static final long BRISK_WALKING = 136;

	protected final AppHost host = new AppHost();
	protected MainActivity activity;
	protected PatientInfos patient = new PatientInfos();

	@Before
	public void setUp() {
		activity = host.startAccepted();
		patient.mNom = "Martin";
		patient.mPrenom = "Jean";
		patient.mDateNaissance = new Date(0);
		patient.mTaille = 178;
		patient.mPoids = 74;
		new PatientDataSource(activity).SavePatient(patient, false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The patient list from the drawer, the patient's header tapped, then one of its tabs. */
	protected Fragment openPatientTab(int tab) {
		activity.drawerList.performItemClick(null, 0, 0);
		host.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		host.current().getView().findViewById(R.id.patientHeader).performClick();
		host.idle();
		return tab(tab);
	}

	/** Taps an action-bar tab and returns the page it shows. */
	protected Fragment tab(int tab) {
		activity.getActionBar().getTabAt(tab).select();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
	}

	/** Back, as Activity.onBackPressed does it on a device (Robolectric's shadow of it only finishes). */
	protected void back() {
		activity.getFragmentManager().popBackStackImmediate();
		host.idle();
	}

	protected void menu(int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		host.idle();
	}

	/** A long press on a list row, then an item of its context menu. */
	protected void contextItem(Fragment f, int id, final int position) {
		f.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		host.idle();
	}

	protected void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		host.idle();
	}

	protected void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.idle();
	}

	protected void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		host.idle();
	}

	/** Waits for the work behind the progress dialog on top to end and dismiss it. */
	protected void waitProgress() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 600 && progress.isShowing(); i++) {
			Thread.sleep(50);
			host.idle();
		}
		assertEquals(false, progress.isShowing());
	}

	/** An exercise the patient did on the machine: its programme, session and exercise rows. */
	protected void doneExercice(ExerciceInfos exercice, long idProtocole, int level, long seconds, long score, int daysAgo) {
		ProgrammeInfos programme = new ProgrammeInfos();
		programme.mIDPatient = patient.mID;
		new ProgrammeDataSource(activity).saveProgramme(programme);
		SeanceExerciceInfosTodo seance = new SeanceExerciceInfosTodo();
		seance.mIDProgramme = programme.mID;
		new SeanceDataSource(activity).saveSeance(seance);
		exercice.mIDSeance = seance.mID;
		exercice.mIDProtocole = idProtocole;
		ExerciceDataSource exercices = new ExerciceDataSource(activity);
		exercices.SaveExerciceToDB(exercice);
		exercice.mDone = true;
		exercice.mDateTime = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
		exercice.mLevel = level;
		exercice.mTimeSpan = seconds;
		exercice.mBoardCoordination = score;
		exercice.mLeftHandleCoordination = score;
		exercice.mHeartRatePulse = 90 + score;
		exercices.SaveExerciceToDB(exercice);
	}

	/** In the protocol screens: the resistance tab, an exercise of its grid, then its line in the list. */
	protected LineChartView pickResistance(int position) {
		activity.getActionBar().getTabAt(3).select();
		host.idle();
		Fragment page = host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerRemote + ":3");
		((GridView) page.getView().findViewById(R.id.gridView1)).performItemClick(null, position, 0);
		host.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		host.idle();
		return (LineChartView) host.current().getView().findViewById(R.id.chart);
	}

	protected long freeProtocol(String name) {
		RepertoireProtocoleLibreInfos folder = new RepertoireProtocoleLibreInfos();
		folder.mStrNom = "My protocols";
		new RepertoireProtocoleLibreDataSource(activity).saveRepertoire(folder);
		ProtocoleLibreInfos protocole = new ProtocoleLibreInfos();
		protocole.mStrNom = name;
		protocole.mIDRepertoire = folder.mID;
		new ProtocoleLibreDataSource(activity).saveProtocoleLibre(protocole);
		return protocole.mID;
	}

	/** In the protocol screens: the free protocols' tab, the first protocol of the first folder. */
	protected void pickFreeProtocol() {
		activity.getActionBar().getTabAt(4).select();
		host.idle();
		Fragment page = host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerRemote + ":4");
		ExpandableListView tree = (ExpandableListView) page.getView().findViewById(R.id.listExercices);
		tree.expandGroup(0);
		tree.performItemClick(null, 1, 0);
		host.idle();
	}

	protected static void writePng(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The text of a PDF as a reader shows it (pdftotext of Debian's poppler-utils). */
	protected static String pdfText(File pdf) throws Exception {
		Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").redirectErrorStream(true).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
			String text = r.lines().collect(Collectors.joining("\n"));
			p.waitFor();
			return text;
		}
	}
}
