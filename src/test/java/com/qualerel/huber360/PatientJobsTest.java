/*
 * Robolectric tests that drive the patient list, the new-patient and edit dialogs, deletion and
 * the patient file through MainActivity, then check the screen and the database. Each test seeds
 * rows straight through the data sources with the helpers at the bottom, navigates with
 * host.drawer and host.idle, and reads results back from list adapters, dialogs and SQL counts.
 * setUp and tearDown bracket every test with host.startAccepted and host.stop. Search results are
 * polled with waitForCount, because one idle pass does not always bring the filtered count.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualerel.huber360.communication.EventAppUpdateCurrentPatient;
import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.KineInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.db.QuestionnaireInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfosTodo;
import com.qualerel.huber360.db.ZoneDataSource;
import com.qualerel.huber360.db.ZoneInfos;
import com.qualerel.huber360.patient.ListPatientsFragment;
import com.qualerel.huber360.patient.PatientFragment;
import com.qualerel.huber360.patient.PatientSeancesFragment;
import com.qualerel.huber360.util.SideSelector;
import com.qualerel.huber360.util.Vector2D;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Patient jobs from the README's start: the list, a new patient, an edit, a delete, the patient file.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest
{
	/**
	 * Holds the running app; setUp takes the activity from it and tearDown stops it after each
	 * test.
	 */
	final AppHost host = new AppHost();
	MainActivity activity;

	@Before
	public void setUp()
	{
		activity = host.startAccepted();
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	/**
	 * Thirteen patients are seeded: three named ones and ten Zola rows, so the list is long enough
	 * to need the letter selector.
	 */
	@Test
	public void listSortsByNamePreviewsSearchesAndJumpsToALetter() throws Exception
	{
		savePatient("Martin", "Paul", false, "PM");
		savePatient("bernard", "Luc", false, "LB");
		savePatient("Durand", "Anne", true, "AD");
		for (int i = 0; i < 10; i++)
		{
			savePatient("Zola", "Z" + i, false, "Z" + i);
		}
		host.drawer(0);
		ListView list = (ListView) activity.findViewById(R.id.listePatients);
		// The lower-case "bernard" sorts before "Durand", so ordering is by surname without regard
		// to case; the Zola rows come last.
		assertTrue(names(list).startsWith("[Luc bernard, Anne Durand, Paul Martin, Z"));

		// Position 2 in the sorted list is Paul Martin; the preview fields all derive from the
		// "PM" tag given to savePatient.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertEquals("Paul Martin", text(R.id.patientNomFiche));
		assertEquals("1 rue PM 75001 Paris", text(R.id.previewInfosAdresseText));
		assertEquals("01PM", text(R.id.previewInfosTelText));
		assertEquals("06PM", text(R.id.previewInfosTelPortableText));
		assertEquals("PM@mail.org", text(R.id.previewInfosEmailText));

		// The search box is the action view of the options menu item, so the query goes through
		// the same path as typing.
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("d", false);
		// "d" matches "bernard" and the capital D of "Durand" but none of the Martin or Zola rows,
		// so matching ignores case.
		waitForCount(list, 2);
		assertEquals("[Luc bernard, Anne Durand]", names(list));
		search.setQuery("du", false);
		waitForCount(list, 1);
		assertEquals("[Anne Durand]", names(list));
		search.setQuery("dux", false);
		// "dux" matches nobody, and the empty-list view must then be visible.
		waitForCount(list, 0);
		assertTrue(activity.findViewById(R.id.emptyPatients).isShown());
		search.setQuery("", false);
		// Clearing the query restores all 13 rows.
		waitForCount(list, 13);

		SideSelector side = (SideSelector) activity.findViewById(R.id.side_selector);
		// Each of the 26 letters gets an equal band of the selector's height, and +0.5 aims at the
		// band's middle: with a height of 520, M (index 12) gives y = 12.5 * 20 = 250.
		float y = (('M' - 'A') + 0.5f) * side.getHeight() / 26;
		side.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		host.idle();
		// The first surname under M is Martin at position 2, so the list must scroll to show it
		// first.
		assertEquals(2, list.getFirstVisiblePosition());
	}

	@Test
	public void newPatientSavesEveryFieldPhotoAndReservedProgramme() throws Exception
	{
		// Two kines exist so the spinner has a second entry; Blanc is saved second and is expected
		// to carry id 2.
		saveKine("Roux");
		saveKine("Blanc");
		// This first patient takes id 1 and the login "TAKEN", which the new patient then tries to
		// reuse.
		savePatient("Martin", "Paul", false, "TAKEN");
		shadowOf(activity).clickMenuItem(R.id.action_new_patient);
		host.idle();
		Dialog form = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("New patient")).getDialog();
		String[][] fields = { { "editPatientNom", "Petit" }, { "editPatientPrenom", "Lea" }, { "editPatientNIR", "2800575" },
				{ "editPatientPoids", "61" }, { "editPatientTaille", "168" }, { "editPatientProfession", "Nurse" },
				{ "editPatientAdresse", "2 place Nord" }, { "editPatientVille", "Lyon" }, { "editPatientCodePostal", "69001" },
				{ "editPatientTel", "0478" }, { "editPatientTelPortable", "0699" }, { "editPatientEmail", "lea@mail.org" },
				{ "editPatientMedecin", "Dr Noir" }, { "editPatientMedecinMail", "noir@mail.org" },
				{ "textPatientLogin", "TAKEN" }, { "textPatientPassword", "PW9" } };
		// Each field is found by its resource name through id(), so the table pairs view names
		// with the text to type.
		for (String[] f : fields)
		{
			((TextView) form.findViewById(id(f[0]))).setText(f[1]);
		}
		((RadioGroup) form.findViewById(R.id.radioGender)).check(R.id.genderFemale);
		((RadioGroup) form.findViewById(R.id.radioLateralite)).check(R.id.lateraliteGauche);
		((Spinner) form.findViewById(R.id.spinnerKine)).setSelection(1);
		// Idle lets the spinner selection take effect before the date dialog opens.
		host.idle();

		form.findViewById(R.id.buttonDateDeNaissance).performClick();
		host.idle();
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// DatePicker months count from zero, so 4 is May and the stored date reads 1980-05-12.
		date.updateDate(1980, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();

		// The camera writes its picture where it is told (the device's media store scans it); CropImage
		// then crops it.
		form.findViewById(R.id.btnContactPhoto).performClick();
		// The camera intent carries the output file in EXTRA_OUTPUT; a 400 by 300 JPEG is written
		// there before RESULT_OK is returned, as a camera would.
		ShadowActivity shadow = shadowOf(activity);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		File shot = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot))
		{
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadow.receiveResult(camera, android.app.Activity.RESULT_OK, null);
		// After the camera result, the app must start CropImage; it is run as a real activity and
		// its own result code and intent are handed back.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// The login is taken: the form offers the choices of login_gestion_array.
		((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A taken login does not save straight away; it brings up a list dialog of choices.
		host.idle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save with a generated login", shadowOf(choice).getItems()[0].toString());
		// Choosing the generated login saves the patient; the expected login is USER2, built from
		// the new id 2.
		shadowOf(choice).clickOnItem(0);
		host.idle();

		PatientInfos p = new PatientDataSource(activity).getPatient(2);
		// The string checks every field at once: female is true, left laterality stores
		// mbLateraliteDroite as false, and mIDKine 2 is the second kine chosen in the spinner.
		assertEquals("Petit Lea 2800575 true 61 168 Nurse 2 place Nord Lyon 69001 0478 0699 lea@mail.org false Dr Noir noir@mail.org USER2 PW9 2",
				p.mNom + " " + p.mPrenom + " " + p.mNIR + " " + p.mbSexeFemme + " " + p.mPoids + " " + p.mTaille + " " + p.mProfession
						+ " " + p.mAdresse + " " + p.mVille + " " + p.mCodePostal + " " + p.mTel + " " + p.mTelPortable + " " + p.mEmail
						+ " " + p.mbLateraliteDroite + " " + p.mMedecin + " " + p.mMedecinMail + " " + p.mLogin + " " + p.mPassword + " " + p.mIDKine);
		assertEquals("1980-05-12", new java.text.SimpleDateFormat("yyyy-MM-dd").format(p.mDateNaissance));
		// The dialog must also create exactly one reserved programme for the new patient.
		ArrayList<ProgrammeInfos> progs = new ProgrammeDataSource(activity).getListProgrammePatient(2, true);
		assertEquals(1, progs.size());
		assertTrue(progs.get(0).mbReserved);
		// The cropped photo must be filed under the new id 2, and no file may exist under id 0.
		assertTrue(new File(FileDataBaseMgr.getInstance().formatPatientImagePath(2)).exists());
		assertFalse(new File(FileDataBaseMgr.getInstance().formatPatientImagePath(0)).exists());
		assertEquals("[Paul Martin, Lea Petit]", names((ListView) activity.findViewById(R.id.listePatients)));
	}

	/**
	 * Checks that the search still filters once the list has been refreshed by a dialog save.
	 */
	@Test
	public void searchFiltersAfterANewPatientIsSaved() throws Exception
	{
		savePatient("Martin", "Paul", false, "PM");
		host.drawer(0);
		shadowOf(activity).clickMenuItem(R.id.action_new_patient);
		host.idle();
		Dialog form = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("New patient")).getDialog();
		((TextView) form.findViewById(R.id.editPatientNom)).setText("Petit");
		((TextView) form.findViewById(R.id.editPatientPrenom)).setText("Lea");
		((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		ListView list = (ListView) activity.findViewById(R.id.listePatients);
		// The list must first show both patients before a query is typed.
		waitForCount(list, 2);

		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("pe", false);
		waitForCount(list, 1);
		assertEquals("[Lea Petit]", names(list));
	}

	/**
	 * "pe" matches Perrin and Petit; Perrin sorts first, so deleting row 0 removes Jean Perrin.
	 */
	@Test
	public void deleteDuringASearchKeepsTheListFiltered() throws Exception
	{
		savePatient("Martin", "Paul", false, "PM");
		savePatient("Petit", "Lea", true, "LP");
		savePatient("Perrin", "Jean", false, "JP");
		host.drawer(0);
		ListView list = (ListView) activity.findViewById(R.id.listePatients);
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("pe", false);
		waitForCount(list, 2);
		deleteRow(0, DialogInterface.BUTTON_POSITIVE);
		// After the delete the list still holds only matches for "pe", so Paul Martin must not
		// come back.
		assertEquals("[Lea Petit]", names(list));
	}

	/**
	 * Covers the edit dialog opened from the patient file, including the taken-login choice and a
	 * blank login.
	 */
	@Test
	public void editFromPatientFileSavesChangesAndTitleFollows()
	{
		savePatient("Martin", "Paul", false, "PM");
		savePatient("Durand", "Anne", true, "TAKEN");
		// Row 1 in surname order (Durand, Martin) is Paul Martin, id 1.
		openPatientFile(1);
		shadowOf(activity).clickMenuItem(R.id.action_patient_edit);
		host.idle();
		Dialog form = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("patient")).getDialog();
		assertEquals("Martin", text(form, R.id.editPatientNom));
		((TextView) form.findViewById(R.id.editPatientNom)).setText("Martinez");
		((TextView) form.findViewById(R.id.editPatientVille)).setText("Nice");

		// A taken login: "Choose another login" leaves the form open and saves nothing.
		((TextView) form.findViewById(R.id.textPatientLogin)).setText("TAKEN");
		((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// Item 1 is "Choose another login": the form stays open and the stored surname is still
		// "Martin".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.idle();
		assertTrue(form.isShowing());
		assertEquals("Martin", new PatientDataSource(activity).getPatient(1).mNom);

		// A blank login is generated.
		((TextView) form.findViewById(R.id.textPatientLogin)).setText("");
		((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		PatientInfos p = new PatientDataSource(activity).getPatient(1);
		assertEquals("Martinez Nice 1 rue PM 01PM USER1", p.mNom + " " + p.mVille + " " + p.mAdresse + " " + p.mTel + " " + p.mLogin);
		// The action bar title is rebuilt from the saved names as first name then surname.
		assertEquals("Paul Martinez", activity.getActionBar().getTitle().toString());
	}

	/**
	 * Builds a full record for patient 1 (programme, session, exercise, assessment with point
	 * file, questionnaire, anamnese with zone, photos), then checks that delete removes all of it
	 * and nothing of patient 2.
	 */
	@Test
	public void deleteConfirmedRemovesThePatientAndAllItsData() throws Exception
	{
		savePatient("Martin", "Paul", false, "PM");
		long keep = savePatient("Durand", "Anne", true, "AD");
		long prog = saveProgramme(1, "Dos");
		long seance = saveSeance(prog, 0);
		// The exercise row is inserted by raw SQL and linked to the session, so the cascade must
		// reach TableExercice through TableSeance.
		DataBaseHelper.getInstance(activity).GetDatabase().execSQL("INSERT INTO TableExercice (IDSeance, IDProtocole, Position, DateTime, Type) VALUES (?, 136, 0, 'NULL', 1)",
				new Object[] { seance });
		BilanInfos bilan = new BilanInfos();
		bilan.mIDPatient = 1;
		bilan.mDateTime = new Date();
		new BilanDataSource(activity).saveBilan(bilan);
		ArrayList<Vector2D> points = new ArrayList<Vector2D>();
		points.add(new Vector2D(1, 2));
		FileDataBaseMgr files = FileDataBaseMgr.getInstance();
		files.setPointsBilan(bilan.mID, "Walk_", points);
		QuestionnaireInfos quest = new QuestionnaireInfos();
		quest.mIDPatient = 1;
		quest.mDateTime = new Date();
		new QuestionnaireDataSource(activity).saveQuestionnaire(quest);
		long anamnese = new AnamneseDataSource(activity).addAnamnese(1);
		new ZoneDataSource(activity).saveZone(new ZoneInfos(anamnese, true, 0.5f, 0.5f, "knee"));
		// made[1] and made[2] are created empty here; made[0] is the name the assertions expect
		// for the assessment's "Walk_" point file.
		File[] made = { new File(files.getBilanDir(), "Walk_" + bilan.mID + ".dat"), new File(files.formatAnamneseImagePath(anamnese, true)),
				new File(files.formatPatientImagePath(1)) };
		made[1].createNewFile();
		made[2].createNewFile();
		host.drawer(0);

		// Cancel keeps everything.
		deleteRow(1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, count("TablePatient WHERE _id = 1"));
		deleteRow(1, DialogInterface.BUTTON_POSITIVE);

		// TableSeance, TableExercice and the other tables with no WHERE are counted whole, since
		// only patient 1 had rows in them.
		for (String rows : new String[] { "TablePatient WHERE _id = 1", "TableProgramme WHERE IDPatient = 1", "TableSeance", "TableExercice",
				"TableBilan", "TableQuestionnaire", "TableAnamnese", "TableZone" })
		{
			assertEquals(rows, 0, count(rows));
		}
		for (File f : made)
		{
			assertFalse(f.getPath(), f.exists());
		}
		// Patient 2 keeps its reserved programme, so the delete is limited to one patient.
		assertEquals(1, count("TableProgramme WHERE IDPatient = " + keep));
		assertEquals("[Anne Durand]", names((ListView) activity.findViewById(R.id.listePatients)));
	}

	@Test
	public void previewHeaderOpensThePatientFileWithFiveTabs()
	{
		// With no patient, the preview header opens nothing.
		activity.findViewById(R.id.patientHeader).performClick();
		host.idle();
		assertTrue(host.current() instanceof ListPatientsFragment);

		savePatient("Durand", "Anne", true, "AD");
		// The subscriber records the sex carried by each current-patient event, so a single event
		// with true proves the file announced Anne Durand once.
		Events events = new Events();
		EventBus.getDefault().register(events);
		openPatientFile(0);
		assertTrue(host.current() instanceof PatientFragment);
		assertEquals("Anne Durand", activity.getActionBar().getTitle().toString());
		String tabs = "";
		for (int i = 0; i < activity.getActionBar().getTabCount(); i++)
		{
			tabs += activity.getActionBar().getTabAt(i).getText() + ";";
		}
		// The file opens with five tabs in this order, and the first child fragment is the
		// sessions tab.
		assertEquals("SESSION;ASSESSMENT;MEDICAL HISTORY;QUESTIONNAIRE;PROGRESSION;", tabs);
		assertEquals("[true]", events.sexes.toString());
		assertTrue(host.current().getChildFragmentManager().getFragments().get(0) instanceof PatientSeancesFragment);
		EventBus.getDefault().unregister(events);
	}

	/**
	 * EventBus subscriber in the onEvent style: each method receives posted events whose type
	 * matches its parameter.
	 */
	public static class Events
	{
		public final ArrayList<Boolean> sexes = new ArrayList<Boolean>();
		public final ArrayList<Throwable> errors = new ArrayList<Throwable>();

		public void onEvent(de.greenrobot.event.SubscriberExceptionEvent evt)
		{
			// Exceptions thrown inside other subscribers reach here as SubscriberExceptionEvent
			// and are kept.
			errors.add(evt.throwable);
		}

		public void onEvent(EventAppUpdateCurrentPatient evt)
		{
			sexes.add(evt.mbSexeFemme);
		}
	}

	// ---- helpers, shared with ProgrammeJobsTest ----

	/** Taps the patient's row in a fresh list, then the preview header. */
	void openPatientFile(int row)
	{
		// Row numbers count in surname order, since the list is sorted before the tap.
		host.drawer(0);
		ListView list = (ListView) activity.findViewById(R.id.listePatients);
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		activity.findViewById(R.id.patientHeader).performClick();
		host.idle();
	}

	/** A patient with a reserved programme, as PatientEditDlg saves one. */
	long savePatient(String nom, String prenom, boolean femme, String tag)
	{
		// Every text field is built from the tag so each patient's preview values are unique and
		// predictable, and the tag doubles as the login.
		PatientInfos p = new PatientInfos();
		p.mNom = nom;
		p.mPrenom = prenom;
		p.mbSexeFemme = femme;
		p.mAdresse = "1 rue " + tag;
		p.mCodePostal = "75001";
		p.mVille = "Paris";
		p.mTel = "01" + tag;
		p.mTelPortable = "06" + tag;
		p.mEmail = tag + "@mail.org";
		p.mLogin = tag;
		// SavePatient fills p.mID, which the reserved programme then points at.
		new PatientDataSource(activity).SavePatient(p, false);
		ProgrammeInfos reserved = new ProgrammeInfos();
		reserved.mIDPatient = p.mID;
		reserved.mbReserved = true;
		new ProgrammeDataSource(activity).saveProgramme(reserved);
		return p.mID;
	}

	/**
	 * Saves a named programme for the patient and returns the id the data source assigned.
	 */
	long saveProgramme(long patient, String nom)
	{
		ProgrammeInfos prog = new ProgrammeInfos();
		prog.mIDPatient = patient;
		prog.mStrNom = nom;
		new ProgrammeDataSource(activity).saveProgramme(prog);
		return prog.mID;
	}

	/**
	 * Saves a session at the given position in the programme and returns its assigned id.
	 */
	long saveSeance(long programme, long position)
	{
		SeanceExerciceInfosTodo seance = new SeanceExerciceInfosTodo();
		seance.mIDProgramme = programme;
		seance.mPosition = position;
		new SeanceDataSource(activity).saveSeance(seance);
		return seance.mID;
	}

	/**
	 * Saves a kine with a surname and an empty first name.
	 */
	void saveKine(String nom)
	{
		KineInfos kine = new KineInfos();
		kine.mNom = nom;
		kine.mPrenom = "";
		new KineDataSource(activity).saveKine(kine);
	}

	/**
	 * The argument is pasted after FROM, so it is a table name with an optional WHERE clause; the
	 * cursor is closed before the count is returned.
	 */
	long count(String tableAndWhere)
	{
		Cursor c = DataBaseHelper.getInstance(activity).GetDatabase().rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	/**
	 * getChildAt counts visible rows, so row is an on-screen position; item 0 of the context menu
	 * is the delete, then the given button answers the confirmation.
	 */
	void deleteRow(int row, int button)
	{
		ListView list = (ListView) activity.findViewById(R.id.listePatients);
		list.showContextMenuForChild(list.getChildAt(row));
		host.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.idle();
	}

	String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dlg, int id)
	{
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	/**
	 * Looks a view id up by its resource name; getIdentifier gives 0 when no such id exists.
	 */
	int id(String name)
	{
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * Each adapter item is a cursor row, rendered as "Prenom Nom" in list order.
	 */
	static String names(ListView list)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			names.add(c.getString(c.getColumnIndex("Prenom")) + " " + c.getString(c.getColumnIndex("Nom")));
		}
		return names.toString();
	}

	/**
	 * Up to 100 tries of 20 ms, about two seconds, then the final assert fails with the count
	 * actually reached.
	 */
	void waitForCount(ListView list, int n) throws InterruptedException
	{
		for (int i = 0; i < 100 && list.getAdapter().getCount() != n; i++)
		{
			Thread.sleep(20);
			host.idle();
		}
		assertEquals(n, list.getAdapter().getCount());
	}
}
