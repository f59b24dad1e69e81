/*
 * Drives the report features through the running app's screens. The first test asks for a report
 * with an empty basket, fills the basket from one patient's record screens and saved progression
 * curves, generates the PDF and checks its text. It then checks that the basket does not carry
 * over to another patient's file. The second test builds the progression report from saved curves
 * alone. Both use the inherited helpers for tabs, menus and dialogs, and find each PDF through
 * export.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.ExerciceLibreInfos;
import com.qualerel.huber360.db.ExerciceStandardInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.KineInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.db.QuestionnaireInfos;
import com.qualerel.huber360.db.ZoneDataSource;
import com.qualerel.huber360.db.ZoneInfos;
import com.qualerel.huber360.patient.RapportPanier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

/**
 * The reports, driven from the README's start: the basket filled through the records' "add to
 * report" menus and the saved curves, then the PDF report; and the progression report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends PatientFileSteps {

	@Test
	public void reportFromTheBasket() throws Exception {
		// The physiotherapist is saved first so the mID it receives can be linked to the patient.
		// Saving the patient again persists that link, and the PDF check expects her name and
		// title.
		KineInfos kine = new KineInfos();
		kine.mPrenom = "Claire";
		kine.mNom = "Dubois";
		kine.mTitre = "Physiotherapist";
		kine.mVille = "Lyon";
		new KineDataSource(activity).saveKine(kine);
		patient.mIDKine = kine.mID;
		new PatientDataSource(activity).SavePatient(patient, false);
		long idAnamnese = new AnamneseDataSource(activity).addAnamnese(patient.mID);
		new ZoneDataSource(activity).saveZone(new ZoneInfos(idAnamnese, true, 0.5f, 0.2f, "Neck stiffness"));
		QuestionnaireInfos quest = new QuestionnaireInfos();
		quest.mIDPatient = patient.mID;
		quest.mDateTime = new Date();
		// The ten scores sum to 17 (3+2+1+0+3+2+1+0+3+2), which the PDF check expects as "Score:
		// 17/30".
		quest.marScore = new int[] { 3, 2, 1, 0, 3, 2, 1, 0, 3, 2 };
		new QuestionnaireDataSource(activity).saveQuestionnaire(quest);
		BilanInfos bilan = new BilanInfos();
		bilan.mIDPatient = patient.mID;
		bilan.mDateTime = new Date();
		new BilanDataSource(activity).saveBilan(bilan);
		// The assessment is saved once as new, then again after these fields are set. 0x7f has its
		// seven low bits set, and the PDF check expects seven assessment sections, from Romberg to
		// Coordination.
		bilan.mStepMask = 0x7f;
		bilan.mCoordinationNiveau = 12;
		bilan.mCoordinationTemps = 45;
		new BilanDataSource(activity).saveBilan(bilan);

		// the mistake: a report asked for with an empty basket
		openPatientTab(0);
		// With nothing in the basket, the request only shows a toast and leaves no fragment tagged
		// "patient".
		menu(R.id.action_rapport);
		assertEquals("No records found", ShadowToast.getTextOfLatestToast());
		assertNull(activity.getFragmentManager().findFragmentByTag("patient"));

		// the anamnese, the questionnaire and the assessment through their "add to report" menus
		Fragment list = tab(2);
		((ListView) list.getView().findViewById(R.id.listAnamneses)).performItemClick(null, 0, 0);
		// Idling lets the opened record screen settle before its menu is used; back() then returns
		// to the tabs.
		host.idle();
		menu(R.id.action_anamnese_add_pdf);
		assertEquals("Added to the report", ShadowToast.getTextOfLatestToast());
		back();
		// The questionnaire is added from the context menu of its first row, without opening it.
		contextItem(tab(3), R.id.action_questionnaire_add_pdf, 0);
		list = tab(1);
		((ListView) list.getView().findViewById(R.id.listBilans)).performItemClick(null, 0, 0);
		host.idle();
		menu(R.id.action_bilan_add_pdf);
		back();
		saveCurves();

		menu(R.id.action_rapport);
		Dialog dlg = ShadowDialog.getLatestDialog();
		String shown = host.screenText();
		System.out.println("== report dialog\n" + shown);
		assertTrue(shown.contains("Resistance\nBrisk walking\n") && shown.contains("Knee rehab\n"));
		((CheckBox) dlg.findViewById(R.id.chkPatientPhoto)).setChecked(true);
		((EditText) dlg.findViewById(R.id.editTextCommentaires)).setText("Good progress on balance.");
		button(DialogInterface.BUTTON_POSITIVE);
		// The PDF is built behind a progress indicator, so the export lookup must wait for it.
		waitProgress();

		// The prefix holds the inherited patient's name, Jean Martin; the rest of the file name is
		// not matched.
		File pdf = export("Report_Jean_Martin_", "target/report.pdf");
		String text = pdfText(pdf);
		System.out.println("== " + pdf.getName() + "\n" + text);
		for (String part : new String[] { "Claire Dubois", "Physiotherapist", "Report Jean Martin", "Martin", "178 cm",
				"Good progress on balance.", "Progression", "Medical history", "1. Neck stiffness", "Questionnaire",
				"Score: 17/30", "How well do you sleep?", "Assessment", "Romberg", "Single-leg stance", "Walking",
				"Limits of stability", "Mobility restrictions", "Strength", "Coordination", "Progression curves",
				"Resistance - Brisk walking", "Knee rehab" }) {
			// Passing the part as the message names the missing text when the check fails.
			assertTrue(part, text.contains(part));
		}

		// the report empties the basket; patient B's file then shows none of A's records
		assertTrue(RapportPanier.getInstance().isEmpty());
		contextItem(tab(3), R.id.action_questionnaire_add_pdf, 0);
		PatientInfos other = new PatientInfos();
		other.mNom = "Zola";
		other.mPrenom = "Emile";
		other.mDateNaissance = new Date(0);
		new PatientDataSource(activity).SavePatient(other, false);
		host.drawer(0);
		ListView patients = (ListView) activity.findViewById(R.id.listePatients);
		// Position 1 is expected to be the newly saved patient, as the title check confirms, and
		// the header click opens that patient's file.
		patients.performItemClick(null, 1, patients.getItemIdAtPosition(1));
		host.current().getView().findViewById(R.id.patientHeader).performClick();
		host.idle();
		assertEquals("Emile Zola", activity.getActionBar().getTitle().toString());
		menu(R.id.action_rapport);
		assertNull(activity.getFragmentManager().findFragmentByTag("patient"));
	}

	@Test
	public void progressionReport() throws Exception {
		openPatientTab(0);
		saveCurves();
		// Only the saved curves feed this report; no records are added to the basket.
		menu(R.id.action_rapport_progression);
		String shown = host.screenText();
		System.out.println("== progression report dialog\n" + shown);
		assertTrue(shown.contains("Resistance\nBrisk walking\n") && shown.contains("Knee rehab\n"));
		button(DialogInterface.BUTTON_POSITIVE);

		File pdf = export("test.pdf", "target/progression-report.pdf");
		String text = pdfText(pdf);
		System.out.println("== " + pdf.getName() + "\n" + text);
		assertTrue(text.contains("1. Progression"));
		assertTrue(text.contains("Resistance - Brisk walking"));
		assertTrue(text.contains("Knee rehab"));
	}

	/** Two done exercises, their curves saved from the progression screens, back in the patient file. */
	private void saveCurves() {
		// Two brisk-walking sessions and one free-protocol session give the progression view data,
		// and a tap at (5, 5) precedes choosing each curve.
		doneExercice(new ExerciceStandardInfos(), BRISK_WALKING, 2, 600, 40, 2);
		doneExercice(new ExerciceStandardInfos(), BRISK_WALKING, 3, 900, 55, 1);
		doneExercice(new ExerciceLibreInfos(), freeProtocol("Knee rehab"), 0, 300, 70, 1);
		View progression = tab(4).getView().findViewById(R.id.ProgressionView);
		touch(progression, MotionEvent.ACTION_DOWN, 5, 5);
		touch(progression, MotionEvent.ACTION_UP, 5, 5);
		pickResistance(0);
		menu(R.id.action_add_courbe);
		back();
		pickFreeProtocol();
		menu(R.id.action_add_courbe);
		back();
		// The last back leaves the progression screens for the patient file.
		back();
	}

	/** The file in Export_HUBER360 whose name starts so, with a copy kept for a reader. */
	private static File export(String prefix, String copy) throws Exception {
		// Returns the first file in listFiles order whose name starts with the prefix, overwriting
		// any earlier copy. If no file matches, the test fails.
		for (File f : new File(FileDataBaseMgr.getInstance().getPdfDir()).listFiles()) {
			if (f.getName().startsWith(prefix)) {
				Files.copy(f.toPath(), new File(copy).toPath(), StandardCopyOption.REPLACE_EXISTING);
				return f;
			}
		}
		throw new AssertionError("no " + prefix + " in Export_HUBER360");
	}
}
