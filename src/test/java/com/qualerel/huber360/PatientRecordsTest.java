/*
 * Tests the records of one patient's file: medical-history anamneses with zones and posture
 * photos, the scored questionnaire, the progression curves and stored assessments with their CSV
 * exports. Each test opens a tab through the inherited steps, acts on the screen with taps,
 * touches and dialog buttons, then checks the data sources and the files under FileDataBaseMgr's
 * folders. Tab indices follow the file's order: 1 assessment, 2 medical history, 3 questionnaire,
 * 4 progression. Helpers at the end run the crop activity, map a zone's ratios to view pixels,
 * read exported CSVs and gather a screen's texts.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.ExerciceLibreInfos;
import com.qualerel.huber360.db.ExerciceStandardInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.db.QuestionnaireInfos;
import com.qualerel.huber360.db.ZoneDataSource;
import com.qualerel.huber360.db.ZoneInfos;
import com.qualerel.huber360.patient.PatientAnamneseFragment;
import com.qualerel.huber360.patient.PatientBilanFragment;
import com.qualerel.huber360.patient.PostureView;
import com.qualerel.huber360.protocole.ProtocoleFragment;
import com.qualerel.huber360.util.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * The patient file's records, driven from the README's start: anamneses, questionnaires,
 * progression curves and stored assessments.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientRecordsTest extends PatientFileSteps {

	@Test
	public void anamneseZonesPhotosAndDelete() throws Exception {
		// Opening the menu action creates the anamnese at once, so its id can be read back as the
		// patient's first anamnese.
		Fragment list = openPatientTab(2);
		menu(R.id.action_new_anamnese);
		PatientAnamneseFragment anamnese = (PatientAnamneseFragment) host.current();
		long id = new AnamneseDataSource(activity).getListAnamnesesPatient(patient.mID).get(0).mID;

		// add a zone on the front view, drag it after a long press
		click(anamnese, R.id.btnAddZoneFront);
		PostureView front = (PostureView) anamnese.getView().findViewById(R.id.postureViewFront);
		ZoneDataSource zones = new ZoneDataSource(activity);
		// The zone's stored ratios are turned into view pixels so the touch lands on it.
		float[] at = zonePoint(front, zones.getListZones(id, true).get(0));
		touch(front, MotionEvent.ACTION_DOWN, at[0], at[1]);
		// Advancing the main looper past LONG_PRESS_TIME turns the press into a drag; without it
		// the move would not carry the zone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PostureView.LONG_PRESS_TIME + 100));
		touch(front, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 100);
		touch(front, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 100);
		ZoneInfos zone = zones.getListZones(id, true).get(0);
		// Moving 30 px right and 100 px down must leave both ratios above 0.25.
		assertTrue(zone.mRatioX > 0.25f && zone.mRatioY > 0.25f);

		// a tap opens its popup: edit the description, then delete the zone (confirmed)
		at = zonePoint(front, zone);
		touch(front, MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(front, MotionEvent.ACTION_UP, at[0], at[1]);
		// The popup is reached through its delete button's root view; the R.id.test button opens
		// an edit dialog whose view is the EditText.
		View popup = ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).getRootView();
		popup.findViewById(R.id.test).performClick();
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Left shoulder pain");
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Left shoulder pain", ((TextView) popup.findViewById(R.id.text)).getText().toString());
		assertEquals("Left shoulder pain", zones.getListZones(id, true).get(0).mStrDescription);
		popup.findViewById(R.id.deleteBtn).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(zones.getListZones(id, true).isEmpty());
		// A back zone is added so the anamnese delete later has a back-side zone to remove.
		click(anamnese, R.id.btnAddZoneBack);

		// front photo from a file, back photo from the camera, both cropped to the photo size
		writePng(new File(FileDataBaseMgr.getInstance().getPdfDir(), "posture.png"), 600, 900);
		click(anamnese, R.id.btnFilePosturePhotoFront);
		Dialog chooser = ShadowDialog.getLatestDialog();
		((ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		crop();
		File frontJpg = new File(FileDataBaseMgr.getInstance().formatAnamneseImagePath(id, true));
		// The cropped front photo must come out at PostureView.PHOTO_WIDTH.
		assertEquals(PostureView.PHOTO_WIDTH, BitmapFactory.decodeFile(frontJpg.getPath()).getWidth());
		click(anamnese, R.id.btnPosturePhotoBack);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera gets an 800 by 1000 PNG at its EXTRA_OUTPUT path, and the crop must fit it to
		// PHOTO_HEIGHT.
		writePng(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 1000);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop();
		File backJpg = new File(FileDataBaseMgr.getInstance().formatAnamneseImagePath(id, false));
		assertEquals(PostureView.PHOTO_HEIGHT, BitmapFactory.decodeFile(backJpg.getPath()).getHeight());
		host.screenshot(new File("target/anamnese.png"));
		click(anamnese, R.id.btnDeletePosturePhotoFront);
		assertFalse(frontJpg.exists());
		// the mistake: removing a front photo that is no longer there leaves all as it is
		click(anamnese, R.id.btnDeletePosturePhotoFront);
		// The second delete must not touch the back photo.
		assertTrue(backJpg.exists());

		// back to the list: delete the anamnese (confirmed) with its zones and photo
		back();
		// The tab is fetched again after back(), so the list view belongs to the current fragment.
		list = tab(2);
		ListView anamneses = (ListView) list.getView().findViewById(R.id.listAnamneses);
		assertEquals(1, anamneses.getAdapter().getCount());
		contextItem(list, R.id.action_anamnese_delete, 0);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, anamneses.getAdapter().getCount());
		assertTrue(new AnamneseDataSource(activity).getListAnamnesesPatient(patient.mID).isEmpty());
		// Both the back zone and the back photo must go with the anamnese.
		assertTrue(zones.getListZones(id, false).isEmpty());
		assertFalse(backJpg.exists());
	}

	@Test
	public void questionnaireScoredLiveSavedEditedDeleted() {
		Fragment list = openPatientTab(3);
		QuestionnaireDataSource quests = new QuestionnaireDataSource(activity);
		// the mistake: a new questionnaire cancelled is not stored
		menu(R.id.action_new_questionnaire);
		button(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(quests.getListQuestionnairesPatient(patient.mID).isEmpty());

		// A new questionnaire starts at 0 of 30: ten questions, each scored 0 to 3.
		menu(R.id.action_new_questionnaire);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("New questionnaire", text(dlg.getWindow().getDecorView(), R.id.textTitle));
		assertEquals("0/30", text(dlg.getWindow().getDecorView(), R.id.textScore));
		int[] groups = { R.id.radioDormir, R.id.radioReveil, R.id.radioTravail, R.id.radioStress, R.id.radioExercice,
				R.id.radioBoire, R.id.radioFumer, R.id.radioAlimentation, R.id.radioLimite, R.id.radioSante };
		int[] answers = { R.id.reponse0, R.id.reponse1, R.id.reponse2, R.id.reponse3 };
		// Answer i % 4 gives scores 0,1,2,3,0,1,2,3,0,1, which sum to 13.
		for (int i = 0; i < 10; i++) {
			dlg.findViewById(groups[i]).findViewById(answers[i % 4]).performClick();
		}
		assertEquals("13/30", text(dlg.getWindow().getDecorView(), R.id.textScore));
		button(DialogInterface.BUTTON_POSITIVE);
		ListView rows = (ListView) list.getView().findViewById(R.id.listQuestionnaires);
		assertEquals(1, rows.getAdapter().getCount());
		QuestionnaireInfos quest = quests.getListQuestionnairesPatient(patient.mID).get(0);
		// Each question's score is stored by index: question 2 got 2 and question 9 (radioSante)
		// got 1.
		assertEquals(2, quest.marScore[2]);
		assertEquals(1, quest.marScore[9]);

		// a tap edits it: the stored answers come back, a change updates the score
		rows.performItemClick(null, 0, 0);
		host.idle();
		dlg = ShadowDialog.getLatestDialog();
		assertEquals("13/30", text(dlg.getWindow().getDecorView(), R.id.textScore));
		dlg.findViewById(R.id.radioSante).findViewById(R.id.reponse3).performClick();
		// Raising radioSante from 1 to 3 moves the total from 13 to 15.
		assertEquals("15/30", text(dlg.getWindow().getDecorView(), R.id.textScore));
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, quests.getQuestionnaire(quest.mID).marScore[9]);
		// The edit updates the same record rather than adding one.
		assertEquals(1, quests.getListQuestionnairesPatient(patient.mID).size());

		// This delete takes no confirmation button, and the list empties at once.
		contextItem(list, R.id.action_questionnaire_delete, 0);
		rows = (ListView) list.getView().findViewById(R.id.listQuestionnaires);
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(quests.getListQuestionnairesPatient(patient.mID).isEmpty());
	}

	@Test
	public void progressionViewThenCurvesSavedForTheReport() throws Exception {
		// Two brisk-walking sessions of 600 and 900 s and one free-protocol session of 300 s.
		doneExercice(new ExerciceStandardInfos(), BRISK_WALKING, 2, 600, 40, 2);
		doneExercice(new ExerciceStandardInfos(), BRISK_WALKING, 3, 900, 55, 1);
		long knee = freeProtocol("Knee rehab");
		doneExercice(new ExerciceLibreInfos(), knee, 0, 300, 70, 1);

		// the four families: resistance at level 3 of 30, 1500 s done
		Fragment progression = openPatientTab(4);
		// The view's private arrays are read by reflection: marDatas holds a fraction per family
		// and marTime the seconds, so family 3 shows 600 + 900 = 1500.
		View view = progression.getView().findViewById(R.id.ProgressionView);
		float[] percents = ReflectionHelpers.getField(view, "marDatas");
		long[] times = ReflectionHelpers.getField(view, "marTime");
		assertEquals(0.1f, percents[3], 1e-6);
		assertEquals(1500, times[3]);
		assertEquals(0f, percents[0], 1e-6);
		host.screenshot(new File("target/progression.png"));

		// a tap opens the protocol screens in Progression mode; the resistance grid, then the exercise
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		// A tap on the view opens the protocol screens with five tabs.
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(host.current() instanceof ProtocoleFragment);
		assertEquals(5, activity.getActionBar().getTabCount());
		LineChartView chart = pickResistance(0);
		assertEquals("Resistance", text(host.current().getView(), R.id.exerciceName));
		List<Line> lines = chart.getLineChartData().getLines();
		assertEquals(3, lines.size());
		assertEquals(55f, lines.get(0).getValues().get(1).getY(), 0);
		click(host.current(), R.id.chkHeartRatePulse);
		// Unticking the heart-rate box drops one of the three lines.
		assertEquals(2, chart.getLineChartData().getLines().size());
		menu(R.id.action_add_courbe);
		assertEquals("Added to the report", ShadowToast.getTextOfLatestToast());
		File dir = new File(FileDataBaseMgr.getInstance().getProgressionDir());
		// The curve is saved as a PNG in the progression folder, named from the family, the
		// exercise and "Man".
		assertTrue(new File(dir, "Man.Resistance.Brisk walking.png").length() > 0);

		// the mistake: an exercise never done gives an empty chart
		back();
		// Exercise 1 of the resistance grid has no sessions, so its first line has no points.
		assertEquals(0, pickResistance(1).getLineChartData().getLines().get(0).getValues().size());

		// a free protocol from the last tab
		back();
		// The free protocol's curve is saved under "custom_" plus its name.
		pickFreeProtocol();
		assertEquals("Knee rehab", text(host.current().getView(), R.id.exerciceName));
		menu(R.id.action_add_courbe);
		assertTrue(new File(dir, "custom_Knee rehab.png").length() > 0);
	}

	@Test
	public void storedAssessmentPagesExportAndDelete() throws Exception {
		BilanDataSource bilans = new BilanDataSource(activity);
		BilanInfos bilan = newBilan(bilans);
		assertEquals(1, bilan.mID);
		// 0x7f keeps seven step bits; clearing the mobility-limit bit is what makes page 4 show
		// "No data for this step.".
		bilan.mStepMask = 0x7f & ~BilanInfos.STEP_MASK_MOBILITY_LIMIT;
		bilan.mPoids = 74;
		bilan.mHeartRate = 72;
		bilan.mTempsUnipodalGauche = 20;
		bilan.mTempsUnipodalDroite = 25;
		bilan.mMarcheNBAppuis = 36;
		bilan.mArrayStabilityLimit = new int[] { 80, 70, 90, 60, 85, 75, 95, 65 };
		bilan.mPushLeftStrength = 30;
		bilan.mCoordinationNiveau = 12;
		bilan.mCoordinationTemps = 45;
		bilans.saveBilan(bilan);

		Fragment list = openPatientTab(1);
		ListView rows = (ListView) list.getView().findViewById(R.id.listBilans);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		host.idle();
		assertTrue(host.current() instanceof PatientBilanFragment);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.current().getView().findViewById(R.id.viewPagerBilan);
		String[] titles = { "Romberg", "Single-leg stance", "Walking" };
		String[] csv = new String[3];
		// Each of the seven pages is shown through the pager; FragmentPagerAdapter tags its pages
		// "android:switcher:" + pager id + ":" + position.
		for (int page = 0; page < 7; page++) {
			pager.setCurrentItem(page, false);
			host.idle();
			Fragment shown = host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerBilan + ":" + page);
			String screen = texts(shown.getView());
			System.out.println("== assessment page " + page + "\n" + screen);
			assertEquals(page == 4, screen.contains("No data for this step."));
			if (page < 3) {
				// Only the first three pages are exported; each CSV is found by its title and the
				// patient's names.
				menu(R.id.action_bilan_export);
				waitProgress();
				csv[page] = csv(titles[page] + "_Jean_Martin_");
			}
		}
		// The Romberg export starts with a UTF-8 byte order mark, the 40 Hz sample rate, then X
		// and Y columns for eyes open and eyes closed.
		assertTrue(csv[0].startsWith("\uFEFFSample rate 40 Hz\nX Eyes open;Y Eyes open;X Eyes closed;Y Eyes closed\n"));
		assertEquals(62, csv[0].split("\n").length);
		assertEquals(52, csv[1].split("\n").length);
		assertTrue(csv[2].contains("\nX;Y\n"));
		assertEquals(82, csv[2].split("\n").length);

		// delete (confirmed) with its point files
		back();
		// The tab is fetched again after back() so the context menu acts on the live list.
		list = tab(1);
		contextItem(list, R.id.action_bilan_delete, 0);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ((ListView) list.getView().findViewById(R.id.listBilans)).getAdapter().getCount());
		assertEquals(null, bilans.getBilan(1));
		// Deleting the assessment must also empty the folder of point files.
		assertEquals(0, new File(FileDataBaseMgr.getInstance().getBilanDir()).list().length);
	}

	@Test
	public void storedRombergLengthIsThePathOfTheTrace() throws Exception {
		BilanDataSource bilans = new BilanDataSource(activity);
		BilanInfos bilan = newBilan(bilans);
		// Mask 1 keeps only the first step, the Romberg page.
		bilan.mStepMask = 1;
		bilans.saveBilan(bilan);
		// a trace away from the centre: 5 then 4 between its points
		FileDataBaseMgr.getInstance().setPointsBilan(bilan.mID, "StabilityEyesOpened_",
				new ArrayList<Vector2D>(Arrays.asList(new Vector2D(10, 0), new Vector2D(13, 4), new Vector2D(13, 0))));

		// The points run from (10,0) to (13,4) to (13,0), so the length is 5 + 4 = 9; their
		// distance from the origin plays no part.
		Fragment list = openPatientTab(1);
		((ListView) list.getView().findViewById(R.id.listBilans)).performItemClick(null, 0, 0);
		host.idle();
		Fragment shown = host.current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerBilan + ":0");
		assertEquals("Length: 9.00", text(shown.getView(), R.id.longueurYO));
	}

	// helpers

	/** A new stored assessment of the patient, dated now. */
	private BilanInfos newBilan(BilanDataSource bilans) {
		// saveBilan fills mID, so the returned assessment can be saved again as an update.
		BilanInfos bilan = new BilanInfos();
		bilan.mIDPatient = patient.mID;
		bilan.mDateTime = new Date();
		bilans.saveBilan(bilan);
		return bilan;
	}

	/** Runs the crop activity that the app started for a result and hands its result back. */
	private void crop() {
		// The started intent must name CropImage; it is built as a real activity and its result is
		// handed back, then idle lets the app handle it.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), started.intent.getComponent().getClassName());
		CropImage crop = Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		host.idle();
	}

	/**
	 * The photo fills the view's height and is centred across its width: with a height of 900 and
	 * a 2:3 photo, w is 600, so in a 1000-wide view it starts at 200 and a ratio of 0.5 lands at x
	 * = 500.
	 */
	private static float[] zonePoint(PostureView v, ZoneInfos zone) {
		float w = v.getHeight() * (float) PostureView.PHOTO_WIDTH / PostureView.PHOTO_HEIGHT;
		return new float[] { v.getWidth() / 2f - w / 2 + zone.mRatioX * w, zone.mRatioY * v.getHeight() };
	}

	/** The CSV export in Export_HUBER360 whose name starts so. */
	private static String csv(String prefix) throws Exception {
		// Returns the first matching file as UTF-8 text; listing order decides if several match,
		// and no match throws an AssertionError.
		for (File f : new File(FileDataBaseMgr.getInstance().getPdfDir()).listFiles()) {
			if (f.getName().startsWith(prefix) && f.getName().endsWith(".csv")) {
				System.out.println("== " + f.getName());
				return new String(Files.readAllBytes(f.toPath()), "UTF-8");
			}
		}
		throw new AssertionError("no export " + prefix);
	}

	/**
	 * Walks the view tree depth first and collects every TextView's text, one per line, so a page
	 * can be searched as a single string.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Reads a TextView's text under any root view, such as a dialog's decor view or a fragment's
	 * view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
