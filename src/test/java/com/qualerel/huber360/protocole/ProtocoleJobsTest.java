/*
 * Exercises the protocol catalogue in a landscape 1280x800 configuration: browsing its tabs and
 * body zones down to a read-only step screen, adding catalogue exercises and free protocols to a
 * patient's session, and opening progression curves from a patient's tab. Patients are saved
 * directly through PatientDataSource rather than the UI. Screens are reached by drawer position,
 * and taps on zones are computed from the silhouette's ratios. Results are checked against the
 * on-screen text and against rows(), which flattens raw query results to pipe-joined lines.
 */
package com.qualerel.huber360.protocole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.qualerel.huber360.AppHost;
import com.qualerel.huber360.MainActivity;
import com.qualerel.huber360.R;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.exercicelibre.EtapeFragment;
import com.qualerel.huber360.patient.PatientProgrammeFragment;
import com.qualerel.huber360.patient.PatientProgressionCourbeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/**
 * The protocol catalogue from the README's start: browsing it (drawer "Protocols"), adding a
 * catalogue exercise or a free protocol to a patient's session, and opening progression curves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProtocoleJobsTest {
	private final AppHost host = new AppHost();
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = host.startAccepted();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void browseCatalogue() {
		host.drawer(1);
		host.current().getView().findViewById(R.id.buttonHomme).performClick();
		host.idle();
		Fragment protocoles = host.current();
		// Browsing from the drawer shows four catalogue tabs; reached from a session or from
		// progression, the catalogue shows a fifth tab for free protocols.
		assertEquals(4, activity.getActionBar().getTabCount());

		// Flexibility: a tap off the zones opens nothing, a tap on the shoulders lists their exercise
		View corps = page(protocoles, 0);
		// The latest dialog is kept as a marker: a tap off the zones must open nothing, so it
		// stays the latest.
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		tap(corps, 5, 5);
		assertSame(disclaimer, ShadowDialog.getLatestDialog());
		// The man's front silhouette, at 0.14 of its width and 0.19 of its height, is the
		// shoulders zone.
		tapZone(corps, false, true, 0.14f, 0.19f);
		assertTrue(host.screenText().contains("Shoulder rotation"));
		pick(0);

		// EtapeDlg: the steps at level 1, then at level 3 once the stars change
		Dialog etapeDlg = ShadowDialog.getLatestDialog();
		assertTrue(host.screenText().contains("Shoulders - Shoulder rotation\nStep 1\n02'20''\nStep 2\n02'20''"));
		((RatingBar) etapeDlg.findViewById(R.id.levelRatingBar)).setRating(3);
		host.idle();
		assertTrue(host.screenText().contains("Step 1\n05'20''\nStep 2\n05'20''"));
		((ListView) etapeDlg.findViewById(R.id.listEtapes)).performItemClick(null, 1, 1);
		host.idle();

		// EtapeFragment, read-only: level 3 leaf of step 2 with its timer, handle, board and trajectory tabs
		EtapeFragment etape = (EtapeFragment) host.current();
		String screen = host.screenText();
		assertTrue(screen, screen.contains("Shoulders - Shoulder rotation - Step 2\n05'20''\nKeep your back straight\nAction\n0:25"));
		// Read-only from the catalogue: the instruction edit and photo buttons are not shown.
		assertFalse(etape.getView().findViewById(R.id.btnEditInstruction).isShown());
		assertFalse(etape.getView().findViewById(R.id.layoutBtnPhoto).isShown());
		android.support.v4.view.ViewPager params = etape.getView().findViewById(R.id.viewPagerParam);
		// Pages 2 and 3 of the four are the board target and trajectory views.
		assertEquals(4, params.getAdapter().getCount());
		params.setCurrentItem(2, false);
		idleFor(500);
		assertTrue(etape.getView().findViewById(R.id.barycentreView).isShown());
		params.setCurrentItem(3, false);
		idleFor(500);
		assertTrue(etape.getView().findViewById(R.id.trajectoireView).isShown());

		// Back to the tabs. Dynamic reinforcement: zone, then its exercise, then its steps
		activity.getFragmentManager().popBackStackImmediate();
		host.idle();
		selectTab(1);
		// On the dynamic reinforcement tab, a zone tap leads to a zone list, then an exercise
		// list, then the steps, each reached by row 0.
		tapZone(page(protocoles, 1), false, true, 0.47f, 0.34f);
		pick(0);
		assertTrue(host.screenText().contains("[dialog]\nMan.Dynamic reinforcement.Rectus abdominis\nCrunch"));
		pick(0);
		assertTrue(host.screenText().contains("Rectus abdominis - Crunch\nStep 1\n05'00''"));
		ShadowDialog.getLatestDialog().dismiss();

		// Posture and balance: the lower half of the first picture is the second exercise
		selectTab(2);
		View posture = page(protocoles, 2);
		// A sixth of the width and 60 px below the middle lands in the lower half of the first
		// picture.
		tap(posture, posture.getWidth() / 6, posture.getHeight() / 2 + 60);
		assertTrue(host.screenText().contains("[dialog]\nMan.Posture and balance.Unipodal balance"));
		ShadowDialog.getLatestDialog().dismiss();

		// Resistance: a grid of the six exercises
		selectTab(3);
		GridView grid = page(protocoles, 3).findViewById(R.id.gridView1);
		assertEquals(6, grid.getCount());
		grid.performItemClick(null, 2, 2);
		host.idle();
		assertTrue(host.screenText().contains("[dialog]\nMan.Resistance.Surf"));
	}

	@Test
	public void addCatalogueExerciseAndFreeProtocolToSession() {
		long patient = patient(true);
		newFreeProtocol();
		openPatient();
		// The session list is page 0 of the patient's pager, found by its FragmentPagerAdapter
		// tag.
		Fragment seances = host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		seances.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_programme));
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		seances.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_programme));
		host.idle();
		Fragment programme = host.current();
		assertTrue(programme instanceof PatientProgrammeFragment);

		// Opened without a session: adding an exercise is refused
		programme.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_exercice));
		host.idle();
		assertEquals("Select a session that is not done yet", ShadowToast.getTextOfLatestToast());
		assertSame(programme, host.current());

		((ListView) programme.getView().findViewById(R.id.listSeances)).performItemClick(null, 1, 1);
		programme.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_exercice));
		host.idle();
		Fragment protocoles = host.current();
		assertEquals(5, activity.getActionBar().getTabCount());

		// A woman patient gets the woman catalogue; the exercise goes at the session's next position
		tapZone(page(protocoles, 0), true, false, 0.35f, 0.37f);
		assertTrue(host.screenText().contains("[dialog]\nWoman.Flexibility and mobility.Lumbar\nLumbar flexion"));
		pick(0);
		assertEquals("Exercise added", ShadowToast.getTextOfLatestToast());

		// Fifth tab: the free protocols, added the same way
		selectTab(4);
		ExpandableListView libres = page(protocoles, 4).findViewById(R.id.listExercices);
		libres.expandGroup(0);
		host.idle();
		// In the expanded first folder, flat row 1 is its first protocol.
		libres.performItemClick(null, 1, 1);
		host.idle();

		long lumbarFlexion = id("SELECT _id FROM TableProtocole WHERE NomComplet = 'Woman.FlexibilityAndMobility.Lumbar.LumbarFlexion'");
		// The catalogue exercise is at position 0 with Type 1, and free protocol 1 is at position
		// 1 with Type 2, both in session 1.
		assertEquals("1|" + lumbarFlexion + "|0|1|NULL\n1|1|1|2|NULL\n",
				rows("SELECT IDSeance, IDProtocole, Position, Type, DateTime FROM TableExercice ORDER BY Position"));
		activity.getFragmentManager().popBackStackImmediate();
		host.idle();
		assertTrue(host.screenText().contains("Lumbar - Lumbar flexion\n04'40''\nNew free protocol\n00'00''"));
	}

	@Test
	public void progressionOpensCurves() {
		long patient = patient(false);
		newFreeProtocol();
		openPatient();
		selectTab(4);
		// Page 4 of the patient's pager holds the progression view; a tap on it opens the
		// catalogue with five tabs.
		View progression = host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":4")
				.getView().findViewById(R.id.ProgressionView);
		tap(progression, 100, 100);
		Fragment protocoles = host.current();
		assertEquals(5, activity.getActionBar().getTabCount());

		selectTab(3);
		((GridView) page(protocoles, 3).findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		host.idle();
		pick(0);
		Fragment courbe = host.current();
		assertTrue(courbe instanceof PatientProgressionCourbeFragment);
		// Catalogue exercises open curves with type 1 and free protocols with type 2, together
		// with the protocol and patient ids.
		assertEquals(1, courbe.getArguments().getInt("ExerciceType"));
		assertEquals(id("SELECT _id FROM TableProtocole WHERE NomComplet = 'Man.Resistance.BriskWalking'"), courbe.getArguments().getLong("ProtocoleID"));
		assertEquals(patient, courbe.getArguments().getLong("PatientID"));
		assertTrue(host.screenText().startsWith("Resistance\nBrisk walking\n"));

		activity.getFragmentManager().popBackStackImmediate();
		host.idle();
		selectTab(4);
		ExpandableListView libres = page(host.current(), 4).findViewById(R.id.listExercices);
		libres.expandGroup(0);
		host.idle();
		libres.performItemClick(null, 1, 1);
		host.idle();
		courbe = host.current();
		// A new curve fragment replaces the catalogue screen.
		assertNotSame(protocoles, courbe);
		assertEquals(2, courbe.getArguments().getInt("ExerciceType"));
		assertTrue(host.screenText().startsWith("New free protocol\n"));
	}

	// --- helpers ---

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void selectTab(int i) {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(i));
		idleFor(1000);
	}

	private View page(Fragment protocoles, int i) {
		return protocoles.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerRemote + ":" + i).getView();
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and point; the idle afterwards lets any dialog or fragment
		// they cause appear.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		host.idle();
	}

	/** Taps inside the 40 px square drawn at a zone's ratio on the front or back silhouette. */
	private void tapZone(View corps, boolean woman, boolean front, float rx, float ry) {
		Drawable d = activity.getDrawable(woman ? R.drawable.woman_front : R.drawable.man_front);
		float h = corps.getHeight();
		float w = h * d.getIntrinsicWidth() / d.getIntrinsicHeight();
		// The front figure is centred on the first quarter of the width, and the back figure is
		// shifted half the width. On a page 1280 wide with w 400, x0 is 120 for the front and 760
		// for the back.
		float x0 = corps.getWidth() / 4 - w / 2 + (front ? 0 : corps.getWidth() / 2);
		// Adding 20 reaches the middle of the 40 px square at the zone's ratio point.
		tap(corps, x0 + rx * w + 20, ry * h + 20);
	}

	/** Taps a row of the list dialog on top. */
	private void pick(int row) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
		host.idle();
	}

	private long patient(boolean woman) {
		PatientInfos p = new PatientInfos("Durand");
		p.mPrenom = "Anne";
		// The sex decides whether the catalogue later shows the woman or the man exercises.
		p.mbSexeFemme = woman;
		p.mDateNaissance = new Date();
		new PatientDataSource(activity).SavePatient(p, false);
		// This id is compared with the PatientID argument of the curve fragment.
		return p.mID;
	}

	private void newFreeProtocol() {
		host.drawer(5);
		host.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_new_protocole_libre));
		host.idle();
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private void openPatient() {
		host.drawer(0);
		// Clicking the patient header opens the patient screen, whose pager holds the session and
		// progression pages.
		host.current().getView().findViewById(R.id.patientHeader).performClick();
		host.idle();
	}

	private long id(String sql) {
		return Long.parseLong(rows(sql).trim());
	}

	private String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		// Columns are joined with '|' and each row ends with '\n', so each expected value is
		// written as pipe-separated lines.
		Cursor c = DataBaseHelper.getInstance(activity).GetDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}
}
