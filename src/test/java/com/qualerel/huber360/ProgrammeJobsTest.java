/*
 * Drives the programme screens of the patient file through menu clicks, dialogs and drags, reusing
 * a PatientJobsTest instance as the harness for its activity, host, database counts and patient
 * helpers. Each test then checks the result in the SQLite tables by raw queries, and on screen
 * through the current fragment's views. The list helper re-reads views from whichever fragment is
 * current, so views must be fetched again after each navigation.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;

import com.mobeta.android.dslv.DragSortListView;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfos;
import com.qualerel.huber360.patient.PatientProgrammeFragment;
import com.qualerel.huber360.protocole.ProtocoleFragment;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Programme jobs from the README's start: programmes and sessions of the patient file, then the
 * programme screen with its sessions and exercises.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeJobsTest
{
	private final PatientJobsTest app = new PatientJobsTest();
	private MainActivity activity;

	@Before
	public void setUp()
	{
		app.setUp();
		activity = app.activity;
	}

	@After
	public void tearDown()
	{
		app.tearDown();
	}

	@Test
	public void programmesAreCreatedRenamedReorderedOpenedAndDeleted()
	{
		// Durand is saved first and Martin second; the queries below filter on IDPatient = 2, so
		// they see only Martin's rows.
		app.savePatient("Durand", "Anne", true, "AD");
		// A session for programme id 1 is saved before Martin has any programme, so his empty
		// session list shows it is not picked up.
		app.saveSeance(1, 0);
		app.savePatient("Martin", "Paul", false, "PM");
		// Index 1 opens Martin's file, the patient whose id the IDPatient = 2 queries use.
		app.openPatientFile(1);
		DragSortListView progs = list(R.id.listProgrammes);
		DragSortListView seances = list(R.id.listSeances);

		// No programme yet: no session shows (not another patient's), and Delete is refused.
		assertEquals(0, seances.getInputAdapter().getCount());
		// clickMenuItem returns false here, so the Delete item reports the click as not handled
		// while no programme exists.
		assertFalse(shadowOf(activity).clickMenuItem(R.id.action_delete_programme));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		newProgramme("Dos");
		newProgramme("Genoux");
		// Positions follow creation order from 0, and programmes() prints "name position," for
		// each row.
		assertEquals("Dos 0,Genoux 1,", programmes());
		// Each new programme gets one session of its own, so two programmes give 2 sessions.
		assertEquals(2, app.count("TableSeance WHERE IDProgramme IN (SELECT _id FROM TableProgramme WHERE IDPatient = 2)"));

		progs.performItemClick(null, 1, progs.getItemIdAtPosition(1));
		shadowOf(activity).clickMenuItem(R.id.action_edit_programme);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Genou droit");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.host.idle();
		// Dragging row 1 to row 0 rewrites both stored positions, swapping them to 0 and 1.
		progs.moveItem(1, 0);
		assertEquals("Genou droit 0,Dos 1,", programmes());

		// The selected programme followed the drag: two sessions of it, dragged into another order.
		long genou = progs.getItemIdAtPosition(0);
		// A second session at position 1 of the renamed programme; its id is kept to check which
		// session becomes current.
		long second = app.saveSeance(genou, 1);
		progs.performItemClick(null, 0, genou);
		// Moving session row 2 to row 1 puts the second session before the first.
		seances.moveItem(2, 1);
		// After the drag, getCurrentSeanceID returns the second session, so the current session
		// follows the list order.
		assertEquals(second, new SeanceDataSource(activity).getCurrentSeanceID(genou));

		progs.performItemClick(null, 1, progs.getItemIdAtPosition(1));
		// Row 1 is now Dos; the confirmation's positive button deletes it.
		shadowOf(activity).clickMenuItem(R.id.action_delete_programme);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.host.idle();
		assertEquals("Genou droit 0,", programmes());
		// Worked count: 3 sessions before the delete (Dos 1, Genou droit 2) minus Dos's one leaves
		// 2.
		assertEquals(2, app.count("TableSeance WHERE IDProgramme IN (SELECT _id FROM TableProgramme WHERE IDPatient = 2)"));

		shadowOf(activity).clickMenuItem(R.id.action_open_programme);
		app.host.idle();
		// Open programme passes the selected programme's id to the new fragment as the ProgrammeID
		// argument.
		assertEquals(genou, app.host.current().getArguments().getLong("ProgrammeID"));
		back();
		// The fragment's view is rebuilt after going back, so the old list reference would be
		// stale.
		seances = list(R.id.listSeances);
		// The argument checked below is the second session's id even though the id passed here is
		// 1, so the fragment takes the session from the row position.
		seances.performItemClick(null, 1, 1);
		app.host.idle();
		assertTrue(app.host.current() instanceof PatientProgrammeFragment);
		assertEquals(second, app.host.current().getArguments().getLong("SeanceID"));
		// The reopened list keeps row 1 checked, the session just opened.
		assertEquals(1, list(R.id.listSeances).getCheckedItemPosition());
	}

	@Test
	public void exercisesAreAddedThroughProtocolsReorderedRemovedAndTimed()
	{
		app.savePatient("Martin", "Paul", false, "PM");
		app.openPatientFile(0);
		newProgramme("Dos");
		shadowOf(activity).clickMenuItem(R.id.action_open_programme);
		app.host.idle();

		// No session selected: a finished exercise changes nothing, and adding one is refused.
		PatientJobsTest.Events events = new PatientJobsTest.Events();
		// Registered only around the post, so errors raised by the ExerciceDone event are
		// collected and then the listener is dropped.
		EventBus.getDefault().register(events);
		EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_ExerciceDone));
		assertEquals("[]", events.errors.toString());
		EventBus.getDefault().unregister(events);
		shadowOf(activity).clickMenuItem(R.id.action_new_exercice);
		// With no session selected, Add exercise stops at this toast instead of opening the
		// protocol screen.
		assertEquals("Select a session that is not done yet", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.action_new_seance);
		// The programme's first session plus the new one gives 2 rows.
		assertEquals(2, app.count("TableSeance"));
		DragSortListView seances = list(R.id.listSeances);
		// The tests address sessions from row 1; row 1 is selected before its id is read.
		seances.performItemClick(null, 1, seances.getItemIdAtPosition(1));
		long seance = seances.getItemIdAtPosition(1);
		// Tiles 0 and 1 each add one exercise to the selected session.
		addResistanceExercises(0, 1);
		assertEquals("Exercise added", ShadowToast.getTextOfLatestToast());
		back();

		DragSortListView exercices = list(R.id.listExercices);
		assertEquals(2, exercices.getInputAdapter().getCount());
		// Worked total: two exercises give 03'00''; after one is removed, 01'30'' remains, so the
		// removed one also lasted 1'30''.
		assertEquals("03'00''", app.text(R.id.textTotalDuration));
		exercices.moveItem(0, 1);
		// Swapping rows 0 and 1 rewrites the stored positions, so the protocol ids come back in
		// the new order.
		assertEquals("143,136,", exercises(seance));
		exercices.removeItem(0);
		app.host.idle();
		// Removing row 0 deletes the exercise now first, with protocol 143, leaving 136.
		assertEquals("136,", exercises(seance));
		assertEquals("01'30''", app.text(R.id.textTotalDuration));
	}

	@Test
	public void onlySessionDeletedLeavesNoSessionToCopy()
	{
		app.savePatient("Martin", "Paul", false, "PM");
		app.openPatientFile(0);
		newProgramme("Dos");
		shadowOf(activity).clickMenuItem(R.id.action_open_programme);
		app.host.idle();
		DragSortListView seances = list(R.id.listSeances);
		seances.performItemClick(null, 1, seances.getItemIdAtPosition(1));
		// Removing the only session leaves the programme with no session rows at all.
		seances.removeItem(1);
		app.host.idle();
		assertEquals(0, app.count("TableSeance"));
		// Duplicate still reports the click as handled, with nothing to copy and no crash.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_duplicate_seance));
	}

	@Test
	public void copiedSessionIsPastedForTheOtherSexAndDoneExerciseShowsItsScores()
	{
		app.savePatient("Martin", "Paul", false, "PM");
		app.savePatient("Petit", "Lea", true, "LP");
		// Index 0 is Paul's file here; his session receives the exercise that is later copied.
		app.openPatientFile(0);
		newProgramme("Dos");
		DragSortListView seances = list(R.id.listSeances);
		seances.performItemClick(null, 1, 1);
		app.host.idle();
		addResistanceExercises(0);
		back();
		// Duplicate copies the programme's session for a later paste.
		shadowOf(activity).clickMenuItem(R.id.action_duplicate_seance);

		app.openPatientFile(1);
		newProgramme("Jambes");
		shadowOf(activity).clickMenuItem(R.id.action_open_programme);
		app.host.idle();
		// The paste appends a session to Lea's new programme, so with her programme's own session
		// at row 1 it lands at row 2.
		shadowOf(activity).clickMenuItem(R.id.action_paste_seance);
		long pasted = list(R.id.listSeances).getItemIdAtPosition(2);
		// The pasted exercise's protocol id is asserted as stored for this patient, whose sex flag
		// differs from the source patient's.
		assertEquals("313,", exercises(pasted));

		// The machine reports the pasted session done; its exercise's tap shows the scores.
		ExerciceDataSource exerciceSrc = new ExerciceDataSource(activity);
		// Index 2 of the programme's session list is the pasted session, matching row 2 of the
		// screen list.
		SeanceExerciceInfos done = new SeanceDataSource(activity).getListAllSeanceProgramme(app.host.current().getArguments().getLong("ProgrammeID")).get(2);
		ExerciceInfos ex = exerciceSrc.getAllExerciceSeance(done, 2).get(0);
		// These fields are what the score dialog displays; setting them and saving stands in for
		// the results a machine would send.
		ex.mDone = true;
		ex.mDateTime = new Date();
		ex.mLevel = 3;
		ex.mBoardCoordination = 87;
		ex.mHeartRatePulse = 121;
		exerciceSrc.SaveExerciceToDB(ex);
		done.mDone = true;
		done.mDateTime = new Date();
		new SeanceDataSource(activity).saveSeance(done);
		// The SeanceDone event makes the screen reload the sessions saved as done.
		EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_SeanceDone));
		app.host.idle();

		DragSortListView list = list(R.id.listSeances);
		// Selecting row 1 shows its exercises, and tapping the first one opens the score dialog.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		list(R.id.listExercices).performItemClick(null, 0, 0);
		app.host.idle();
		// The dialog is found by its fragment tag and its two score fields are read as text.
		Dialog score = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("score_dlg")).getDialog();
		assertEquals("87", PatientJobsTest.text(score, R.id.boardCoordination));
		assertEquals("121", PatientJobsTest.text(score, R.id.heartRate));
	}

	// ---- helpers ----

	private DragSortListView list(int id)
	{
		// Looks up views in the current fragment's view, which changes after each navigation.
		return (DragSortListView) app.host.current().getView().findViewById(id);
	}

	/** Back, as the framework's Activity.onBackPressed does it (Robolectric's shadow finishes instead). */
	private void back()
	{
		// Pops the back stack at once and then runs the pending main-thread work, so the previous
		// fragment is current before the next lookup.
		activity.getFragmentManager().popBackStackImmediate();
		app.host.idle();
	}

	private void newProgramme(String name)
	{
		// New programme opens a dialog with one text field; its positive button saves the typed
		// name.
		shadowOf(activity).clickMenuItem(R.id.action_new_programme);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText(name);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.host.idle();
	}

	/** Add exercise, the Resistance tab, then each grid tile's exercise in the protocol dialog. */
	private void addResistanceExercises(int... tiles)
	{
		shadowOf(activity).clickMenuItem(R.id.action_new_exercice);
		app.host.idle();
		assertTrue(app.host.current() instanceof ProtocoleFragment);
		// The protocol screen shows 5 action bar tabs; index 3 is the one the method's Javadoc
		// calls Resistance.
		assertEquals(5, activity.getActionBar().getTabCount());
		activity.getActionBar().getTabAt(3).select();
		app.host.idle();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		for (int tile : tiles)
		{
			grid.performItemClick(null, tile, tile);
			// Each tile opens a dialog listing exercises; item 0 adds the first one to the
			// selected session.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			app.host.idle();
		}
	}

	private String programmes()
	{
		String s = "";
		// Only non-reserved programmes of patient 2 are read, ordered by Position, giving "" when
		// none exist and a trailing comma otherwise.
		android.database.Cursor c = com.qualerel.huber360.db.DataBaseHelper.getInstance(activity).GetDatabase()
				.rawQuery("SELECT Nom, Position FROM TableProgramme WHERE Reserved = 0 AND IDPatient = 2 ORDER BY Position", null);
		while (c.moveToNext())
		{
			s += c.getString(0) + " " + c.getLong(1) + ",";
		}
		c.close();
		return s;
	}

	private String exercises(long seance)
	{
		String s = "";
		// Protocol ids of a session's exercises in position order, such as "136," for one
		// exercise.
		android.database.Cursor c = com.qualerel.huber360.db.DataBaseHelper.getInstance(activity).GetDatabase()
				.rawQuery("SELECT IDProtocole FROM TableExercice WHERE IDSeance = ? ORDER BY Position", new String[] { Long.toString(seance) });
		while (c.moveToNext())
		{
			s += c.getLong(0) + ",";
		}
		c.close();
		return s;
	}
}
