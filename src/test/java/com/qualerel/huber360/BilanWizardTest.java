/*
 * Drives the assessment wizard end to end against a scripted machine over its socket frames, one
 * test per wizard step or pair of steps. setUp leaves every test on the first step's preparation
 * page, with one saved patient and one accepted machine. Each test taps play and stop, feeds the
 * machine's frames and board samples, and lets the tablet clock run. It then checks the frames the
 * app sent, the TableBilan row and point files, and the texts on screen. Last, it reopens the
 * stored assessment from the patient file and checks that its page shows the same values.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerel.huber360.bilan.LimiteStabiliteView;
import com.qualerel.huber360.bilan.StepBilanFragment;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateMachine;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.machine.MachineStandIn;
import com.qualerel.huber360.remote.MachineStateFragment;
import com.qualerel.huber360.srv.LoginMachineState;
import com.qualerel.huber360.srv.MachineStdState;
import com.qualerel.huber360.srv.SeanceBilanState;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The assessment wizard on the machine, from the README's start with the machine stand-in
 * connected: "Assessment" on the patient's row of the machine's login panel, then each of the
 * seven steps as the tablet's user and the machine run it, then the stored assessment in the
 * patient file.
 */
@RunWith(RobolectricTestRunner.class)
public class BilanWizardTest {
	/**
	 * Wraps the app under test: startAccepted, waitFor polling, SQL rows, screen text and
	 * screenshots all go through it.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Registered on the default EventBus in setUp, so setUp can wait until the service has
	 * accepted the connected machine.
	 */
	private final Accepted accepted = new Accepted();
	private MainActivity activity;
	/**
	 * Null until setUp reaches its construction, which is why tearDown checks it before closing.
	 */
	private MachineStandIn m;
	/**
	 * SavePatient fills mID, which the tests then match against the Login_Connect frame and the
	 * TableBilan row.
	 */
	private PatientInfos martin;

	/** Counts the machines that the service announced to the app, each at its first announcement. */
	public static class Accepted {
		public final AtomicInteger mCount = new AtomicInteger();
		/**
		 * Concurrent set because events may be posted from a thread other than the test's. A
		 * repeated announcement of the same machine item adds nothing, so the count stays at 1.
		 */
		private final Set<Object> mSeen = ConcurrentHashMap.newKeySet();

		public void onEvent(EventAppUpdate evt) {
			// Only EventAppUpdateMachine events whose machine item is new raise the count; other
			// EventAppUpdate kinds are ignored.
			if (evt instanceof EventAppUpdateMachine && mSeen.add(((EventAppUpdateMachine) evt).mMachineItem)) {
				mCount.incrementAndGet();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		activity = host.startAccepted();
		EventBus.getDefault().register(accepted);
		martin = new PatientInfos();
		martin.mNom = "Martin";
		martin.mPrenom = "Paul";
		martin.mLogin = "PMARTIN";
		martin.mPassword = "1234";
		martin.mDateNaissance = new Date(0);
		// The assessment screens later look this patient up, so the save must succeed before the
		// machine logs in.
		assertTrue(new PatientDataSource(activity).SavePatient(martin, false));

		m = new MachineStandIn();
		m.connect(5000);
		// Waits for exactly one accepted machine before it announces itself; the announce frame
		// follows only then.
		host.waitFor("machine accepted", () -> accepted.mCount.get() == 1);
		m.announce("Machine A", "1.0");
		// The app's request for Login_DisplayScreen shows it has handled the announcement and will
		// now show the login panel.
		host.waitFor("machine asked for its state", () -> !m.received("Login_DisplayScreen").isEmpty());
		enlarge();
		// The condition waits for the patient list to hold exactly the one patient saved above, so
		// row 0 is Martin's.
		host.waitFor("login panel", () -> host.panel() instanceof LoginMachineState && host.panelView(R.id.listePatients) != null
				&& ((ListView) host.panelView(R.id.listePatients)).getCount() == 1);
		// Lets the list lay out its rows, since getChildAt(0) returns null until a row view
		// exists.
		idle();
		ListView patients = (ListView) host.panelView(R.id.listePatients);
		// The Assessment button on Martin's row starts the wizard; the frames it triggers are
		// checked in romberg.
		patients.getChildAt(0).findViewById(R.id.buttonBilan).performClick();
		// Every test starts here: the wizard state is active and the first step's play button is
		// found on the current page.
		host.waitFor("Romberg preparation", () -> host.panel() instanceof SeanceBilanState && step(R.id.playButton) != null);
	}

	@After
	public void tearDown() throws Exception {
		if (m != null) {
			m.close();
		}
		host.stop();
	}

	@Test
	public void romberg() throws Exception {
		// The login carries the patient's database id as UserRefId, and the checkup name is built
		// from first name then last name.
		assertEquals(String.valueOf(martin.mID), MachineStandIn.attribute(m.received("Login_Connect").get(0), "UserRefId"));
		assertEquals("Bilan Paul Martin", MachineStandIn.attribute(m.received("Checkup_Start").get(0), "CheckupName"));
		assertEquals("Man.Checkup.StabilityTest", MachineStandIn.attribute(m.received("Checkup_StartStep").get(0), "ProtocolId"));
		// Seven pages, one per step; their StepMask bits in the tests are 1, 2, 4, 8, 16, 32 and
		// 64.
		assertEquals(7, pager().getAdapter().getCount());
		play();
		host.waitFor("eyes open instructions", () -> step(R.id.chkCalePied) != null);
		play();
		// Heart-rate monitoring must have started exactly once before the recording is fed.
		host.waitFor("eyes open", () -> step(R.id.barycentreView) != null && m.received("Periph_HeartRate_StartMonitoring").size() == 1);

		// a tap on another step's tab while the step records: the wizard stays on it
		tab(2);
		// The tab tapped above did not move the pager away from page 0 while recording.
		assertEquals(0, pager().getCurrentItem());

		for (int pulse : new int[] { 70, 72, 75 }) {
			m.send(MachineStandIn.frame("Periph_HeartRate_Data", "Pulse", String.valueOf(pulse)));
		}
		for (int i = 0; i < 80; i++) {
			// Eighty samples with x cycling from -5 to 4 and y from 3 down to -3, so the later
			// check expects 80 lines in the eyes-open point file.
			m.board(i % 10 - 5, 3 - i % 7, i == 79 ? 72.6 : 60);
		}
		// sync makes sure every board frame is handled before the clock jumps; otherwise the
		// recording could end with samples still unread.
		sync();
		// Fifty simulated seconds let the timed eyes-open recording run out.
		clock(50);
		// The eyes-closed instructions page is the one with play and stop but without the
		// foot-wedge checkbox of the first instructions.
		host.waitFor("eyes closed instructions", () -> step(R.id.playButton) != null && step(R.id.stopButton) != null && step(R.id.chkCalePied) == null);
		play();
		// A second sensor-monitoring request marks the start of the eyes-closed recording.
		host.waitFor("eyes closed", () -> step(R.id.barycentreView) != null && m.received("Machine_Sensor_StartMonitoring").size() == 2);
		for (int i = 0; i < 40; i++) {
			m.board(2 * (i % 10) - 9, i % 5 - 2, 60);
		}
		sync();
		clock(50);
		host.waitFor("results", () -> step(R.id.rombergViewYO) != null);
		long id = bilan();
		// StepMask 1 marks the Romberg step alone; 72 and 71 are the heart rate and weight the app
		// stored from the frames and samples above.
		assertEquals("1,72,71", host.row("SELECT StepMask, FreqCardiaque, Poids FROM TableBilan WHERE _id = ?", id));
		assertEquals(80, points("StabilityEyesOpened_", id));
		assertEquals(40, points("StabilityEyesClosed_", id));
		int[] results = { R.id.centreYO, R.id.longueurYO, R.id.areaYO, R.id.vitesseYO, R.id.centreYF, R.id.longueurYF, R.id.areaYF,
				R.id.vitesseYF, R.id.textQ };
		List<String> shown = texts(results);
		// None of the nine result texts may be a bare "-"; the message lists them all on failure.
		assertTrue(shown.toString(), !shown.contains("-"));
		show("romberg");

		// The stored page must show the same nine texts, plus weight and heart rate with their
		// units.
		storedAssessment();
		storedPage(0);
		assertEquals(shown, texts(results));
		assertEquals("71 kg", text(R.id.textPoids));
		assertEquals("72 bpm", text(R.id.textHeartRate));
	}

	@Test
	public void unipodal() throws Exception {
		// Tab 1 moves to the unipodal step; its preparation asks the machine for the UnipodalTest
		// protocol.
		tab(1);
		host.waitFor("unipodal preparation", () -> step(R.id.playButton) != null);
		assertEquals("Man.Checkup.UnipodalTest", MachineStandIn.attribute(last("Checkup_StartStep"), "ProtocolId"));
		play();
		host.waitFor("left foot", () -> step(R.id.consignes) != null && text(R.id.consignes).equals("Stand on your left foot"));
		play();
		host.waitFor("left recording", () -> step(R.id.barycentreView) != null);
		// The left-foot action is requested with its own sub-protocol id.
		assertEquals("Man.Checkup.UnipodalTest.Left", MachineStandIn.attribute(last("Checkup_StartStepAction"), "ProtocolId"));
		for (int i = 0; i < 30; i++) {
			m.board(i % 6 - 3, i % 4, 60);
		}
		// the stop button ends the left foot after two seconds
		host.waitFor("two seconds", () -> text(R.id.consignes).endsWith(" 2"));
		step(R.id.stopButton).performClick();
		host.waitFor("right foot", () -> step(R.id.consignes) != null && text(R.id.consignes).equals("Stand on your right foot"));
		play();
		host.waitFor("right recording", () -> step(R.id.barycentreView) != null);
		for (int i = 0; i < 20; i++) {
			m.board(i % 8 - 4, i % 3, 60);
		}
		// the machine sees the right foot down after one second
		host.waitFor("one second", () -> text(R.id.consignes).endsWith(" 1"));
		// Here the machine, not the button, ends the right foot with a LegDown indication once "
		// 1" is shown.
		m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.UnipodalTest.Right", "ActionId", "LegDown"));
		host.waitFor("results", () -> step(R.id.unipodalGauche) != null);
		long id = bilan();
		// StepMask 2 with 2 s left and 1 s right, matching the two countdowns above.
		assertEquals("2,2,1", host.row("SELECT StepMask, TempsUnipodalLeft, TempsUnipodalRight FROM TableBilan WHERE _id = ?", id));
		// Thirty samples were fed on the left foot and twenty on the right, each kept in its own
		// point file.
		assertEquals(30, points("UnipodalLeft_", id));
		assertEquals(20, points("UnipodalRight_", id));
		assertEquals(Arrays.asList("2 s", "1 s"), texts(R.id.textDureeGauche, R.id.textDureeDroite));
		int[] results = { R.id.centreGauche, R.id.longueurGauche, R.id.areaGauche, R.id.centreDroite, R.id.longueurDroite, R.id.areaDroite };
		List<String> shown = texts(results);
		show("unipodal");

		storedAssessment();
		storedPage(1);
		assertEquals(shown, texts(results));
		// The stored page prefixes the same durations with "Duration: ", unlike the wizard's bare
		// "2 s" and "1 s".
		assertEquals(Arrays.asList("Duration: 2 s", "Duration: 1 s"), texts(R.id.textDureeGauche, R.id.textDureeDroite));
	}

	@Test
	public void unipodalLegDownAfterTheStopButton() throws Exception {
		tab(1);
		host.waitFor("unipodal preparation", () -> step(R.id.playButton) != null);
		play();
		host.waitFor("left foot", () -> step(R.id.consignes) != null && text(R.id.consignes).equals("Stand on your left foot"));
		play();
		host.waitFor("left recording", () -> step(R.id.barycentreView) != null);
		// the stop button ends the left foot, and the machine sees the left foot down before it answers
		m.setAnswering("Checkup_StartStepAction", false);
		step(R.id.stopButton).performClick();
		idle();
		m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.UnipodalTest.Left", "ActionId", "LegDown"));
		sync();
		idle();
		// The late LegDown for the left foot must neither stop the step nor store anything: no
		// Checkup_StopStep frame, and StepMask is still null (read as 0).
		assertTrue(m.received("Checkup_StopStep").isEmpty());
		assertEquals("0", host.row("SELECT IFNULL(StepMask, 0) FROM TableBilan"));
		m.setAnswering("Checkup_StartStepAction", true);
		// Sent by hand because the request made while answering was off got no reply; with it the
		// wizard moves on to the right foot.
		m.send(MachineStandIn.frame("Checkup_StepActionStarted", "ProtocolId", "Man.Checkup.UnipodalTest.Right", "ActionId", "Instruction"));
		host.waitFor("right foot", () -> step(R.id.consignes) != null && text(R.id.consignes).equals("Stand on your right foot"));
	}

	@Test
	public void walk() throws Exception {
		tab(2);
		host.waitFor("walk preparation", () -> step(R.id.playButton) != null);
		play();
		host.waitFor("walking", () -> step(R.id.barycentreView) != null);
		// stopped before its end: back to the preparation, nothing kept
		step(R.id.stopButton).performClick();
		host.waitFor("walk preparation again", () -> step(R.id.playButton) != null);
		// A walk stopped early leaves the assessment row without any step bit.
		assertEquals("0", host.row("SELECT IFNULL(StepMask, 0) FROM TableBilan"));

		play();
		host.waitFor("walking again", () -> step(R.id.barycentreView) != null);
		// Lateral positions alternating in sign; the extremes 30 and -35 are what WalkMax and
		// WalkMin are expected to hold.
		for (int x : new int[] { 30, -20, 25, -35, 10, -5 }) {
			m.board(x, 40, 60);
		}
		sync();
		clock(50);
		host.waitFor("walk score", () -> step(R.id.textNBAppui) != null);
		long id = bilan();
		// StepMask 4, the extremes above and 5 steps; six samples give six lines in the walk point
		// file.
		assertEquals("4,30,-35,5", host.row("SELECT StepMask, WalkMax, WalkMin, WalkStepsNumber FROM TableBilan WHERE _id = ?", id));
		assertEquals(6, points("Walk_", id));
		assertEquals("5", text(R.id.textNBAppui));
		show("walk");

		storedAssessment();
		storedPage(2);
		assertEquals("5", text(R.id.textNBAppui));
	}

	@Test
	public void limitsOfStability() throws Exception {
		tab(3);
		host.waitFor("limits preparation", () -> step(R.id.playButton) != null);
		play();
		// Eight directions, each asked in an order chosen by the app; direction() reads which one
		// from the last Instruction frame.
		for (int n = 0; n < 8; n++) {
			host.waitFor("instructions", () -> step(R.id.stopButton) != null);
			int k = direction();
			play();
			host.waitFor("leaning", () -> step(R.id.direction) != null);
			// The cursor reading depends on the direction index, so each StabilityLimit column
			// shows where it came from: index 3 (135 degrees) gets 150.
			m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.StabilityLimitTest", "ActionId", "Cursor",
					"Parameter", String.valueOf(120 + 10 * k)));
			sync();
			// Ten simulated seconds let the app move from this direction's result to the next
			// instructions.
			clock(10);
		}
		host.waitFor("limits score", () -> step(R.id.textArea) != null);
		assertEquals(8, directions().size());
		// StepMask 8 and limits 120 to 190 in column order, which holds only if each reading was
		// stored under the direction that was asked.
		assertEquals("8,120,130,140,150,160,170,180,190", host.row("SELECT StepMask, StabilityLimit0, StabilityLimit1, StabilityLimit2,"
				+ " StabilityLimit3, StabilityLimit4, StabilityLimit5, StabilityLimit6, StabilityLimit7 FROM TableBilan"));
		String area = text(R.id.textArea);
		show("limits");
		// The computed area of the stability polygon must be positive, not just the text present.
		assertTrue(area, ((LimiteStabiliteView) step(R.id.limiteStabiliteView)).mlfArea > 0);

		storedAssessment();
		storedPage(3);
		assertEquals(area, text(R.id.textArea));
	}

	@Test
	public void mobilityRestriction() throws Exception {
		tab(4);
		host.waitFor("mobility preparation", () -> step(R.id.playButton) != null);
		play();
		for (int n = 0; n < 8; n++) {
			host.waitFor("instructions", () -> step(R.id.consignes) != null);
			int k = direction();
			play();
			host.waitFor("moving", () -> step(R.id.barycentreView) != null);
			step(R.id.stopButton).performClick();
			// After stop, the app asks the machine for the pain presence action before a pain
			// score can come in.
			host.waitFor("pain asked", () -> "PresencePain".equals(MachineStandIn.attribute(last("Checkup_StartStepAction"), "ActionId")));
			// Pain score k + 1 for direction index k, so MobilityLimit0..7 should read 1 to 8.
			m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.MobilityLimitTest", "ActionId", "PainBoard",
					"Parameter", String.valueOf(k + 1)));
			host.waitFor("pause", () -> host.screenText().contains("the next direction is coming"));
			if (n == 0) {
				// the panel drawn again during the pause: still one next direction
				activity.onBackPressed();
				idle();
				enlarge();
				host.waitFor("pause drawn again", () -> host.screenText().contains("the next direction is coming"));
			}
			// Twenty simulated seconds end the pause and bring the next direction's instructions.
			clock(20);
		}
		host.waitFor("mobility score", () -> step(R.id.restrictionMobiliteView) != null);
		assertEquals(8, directions().size());
		// The eight requested angles, sorted, cover every multiple of 45 from 0 to 315 once.
		assertEquals("[0, 45, 90, 135, 180, 225, 270, 315]", new java.util.TreeSet<Integer>(directions()).toString());
		assertEquals("16,1,2,3,4,5,6,7,8", host.row("SELECT StepMask, MobilityLimit0, MobilityLimit1, MobilityLimit2, MobilityLimit3,"
				+ " MobilityLimit4, MobilityLimit5, MobilityLimit6, MobilityLimit7 FROM TableBilan"));
		// The mobility chart draws its scores with drawText, so they are read from a recording
		// canvas rather than from TextViews.
		List<String> drawn = drawnTexts(step(R.id.restrictionMobiliteView));
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", drawn.toString());
		show("mobility");

		storedAssessment();
		storedPage(4);
		// The stored page is not a wizard step, so the view is looked up in the activity.
		assertEquals(drawn, drawnTexts(activity.findViewById(R.id.restrictionMobiliteView)));
	}

	@Test
	public void strengthThenCoordination() throws Exception {
		tab(5);
		host.waitFor("strength preparation", () -> step(R.id.playButton) != null);
		play();
		host.waitFor("push instructions", () -> step(R.id.consignes) != null && text(R.id.consignes).startsWith("Push"));
		play();
		host.waitFor("pushing", () -> step(R.id.consignes) == null && step(R.id.playButton) == null);
		// The score frame carries left and right push strengths; the stored and shown values 12
		// and 9 drop the fractions of 12.5 and 9.8.
		m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.StrengthTest", "ActionId", "Score", "Parameter", "12.5,9.8"));
		host.waitFor("pull instructions", () -> step(R.id.consignes) != null && text(R.id.consignes).startsWith("Pull"));
		play();
		host.waitFor("pulling", () -> step(R.id.consignes) == null && step(R.id.playButton) == null);
		// The pull action is requested with Parameter "Pull" once the push score has arrived.
		assertEquals("Pull", MachineStandIn.attribute(last("Checkup_StartStepAction"), "Parameter"));
		m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.StrengthTest", "ActionId", "Score", "Parameter", "8.4,7"));
		host.waitFor("strength score", () -> step(R.id.textFMaxGauchePousser) != null);
		// StepMask 32 for strength, then push left, push right, pull left, pull right.
		assertEquals("32,12,9,8,7", host.row("SELECT StepMask, PushLeftStrength, PushRightStrength, PullLeftStrength, PullRightStrength FROM TableBilan"));
		int[] strength = { R.id.textFMaxGauchePousser, R.id.textFMaxDroitePousser, R.id.textFMaxGaucheTirer, R.id.textFMaxDroiteTirer };
		assertEquals(Arrays.asList("12 daN", "9 daN", "8 daN", "7 daN"), texts(strength));
		show("strength");

		// the coordination test is set up with the strengths just measured
		tab(6);
		host.waitFor("coordination preparation", () -> step(R.id.playButton) != null);
		// The coordination step is started with the four strengths just stored, in the same order,
		// comma and space separated.
		assertEquals("12, 9, 8, 7", MachineStandIn.attribute(last("Checkup_StartStep"), "Parameter"));
		play();
		host.waitFor("coordinating", () -> step(R.id.playButton) == null);
		m.send(MachineStandIn.frame("Checkup_StepIndication", "ProtocolId", "Man.Checkup.CoordinationTest", "ActionId", "Score", "Parameter", "3, 45"));
		host.waitFor("coordination score", () -> step(R.id.textViewNiveau) != null);
		// StepMask rises from 32 to 96, since the coordination bit 64 is added to the same row as
		// strength.
		assertEquals("96,3,45", host.row("SELECT StepMask, CoordinationStep, CoordinationTime FROM TableBilan"));
		assertEquals(Arrays.asList("3", "45 s"), texts(R.id.textViewNiveau, R.id.textViewTemps));
		show("coordination");

		storedAssessment();
		storedPage(5);
		assertEquals(Arrays.asList("12 daN", "9 daN", "8 daN", "7 daN"), texts(strength));
		storedPage(6);
		assertEquals(Arrays.asList("3", "45 s"), texts(R.id.textViewNiveau, R.id.textViewTemps));
	}

	// ---- helpers

	/** The last frame of that name that the machine received. */
	private String last(String name) {
		// Throws if the machine received no frame of that name, which fails the test at that
		// point.
		List<String> frames = m.received(name);
		return frames.get(frames.size() - 1);
	}

	/** The directions (in degrees) the app has asked the machine for, in order. */
	private List<Integer> directions() {
		List<Integer> angles = new ArrayList<Integer>();
		for (String frame : m.received("Checkup_StartStepAction")) {
			if ("Instruction".equals(MachineStandIn.attribute(frame, "ActionId"))) {
				// Rounds the requested angle to the nearest multiple of 45: a Parameter of 92
				// gives 92 / 45 = 2.04, rounded to 2, so 90.
				angles.add((int) Math.round(Integer.parseInt(MachineStandIn.attribute(frame, "Parameter")) / 45.0) * 45);
			}
		}
		return angles;
	}

	/** The index (0..7) of the direction asked for last. */
	private int direction() {
		List<Integer> angles = directions();
		// Maps the last angle to its index, so 90 gives 2; the tests use it to craft a reading
		// unique to that direction.
		return angles.get(angles.size() - 1) / 45;
	}

	/** The texts a view draws. */
	private static List<String> drawnTexts(View view) {
		final List<String> texts = new ArrayList<String>();
		// The bitmap is at least 1 by 1 because Bitmap.createBitmap rejects a zero width or
		// height, as on a view not yet laid out.
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** The id of the assessment that the wizard created. */
	private long bilan() {
		// Exactly one assessment row for Martin is expected; parseLong fails if the query returns
		// nothing.
		return Long.parseLong(host.row("SELECT _id FROM TableBilan WHERE IDPatient = ?", martin.mID));
	}

	/** The number of points in a point file of the assessment. */
	private static int points(String prefix, long id) throws Exception {
		// One line per recorded sample, in a file named by the series prefix and the assessment
		// id.
		File f = new File(AppHost.APP_DIR, "databases/ContactBilan/" + prefix + id + ".dat");
		return Files.readAllLines(f.toPath()).size();
	}

	/** The stored assessment in the patient file: patients, the patient, its assessments, the row. */
	private void storedAssessment() {
		// Back leaves the wizard panel; the drawer's first row then opens the patient list, which
		// needs 400 ms to show.
		activity.onBackPressed();
		idle();
		activity.drawerList.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		activity.findViewById(R.id.patientHeader).performClick();
		idle();
		// Action-bar tab 1 of the patient file lists its assessments; row 0 is the only one a test
		// created.
		activity.getActionBar().getTabAt(1).select();
		idle();
		((ListView) activity.findViewById(R.id.listBilans)).performItemClick(null, 0, 0);
		idle();
	}

	/** A tap on a page's tab of the stored assessment. */
	private void storedPage(int page) throws Exception {
		// The tab strip's first child holds one view per page, in page order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabsBilan)).getChildAt(0);
		tabs.getChildAt(page).performClick();
		// One simulated second lets the pager finish moving before its current item is checked.
		clock(1);
		assertEquals(page, ((ViewPager) activity.findViewById(R.id.viewPagerBilan)).getCurrentItem());
		show("stored-" + page);
	}

	/** The texts of views of the screen: the current wizard step, or the patient file. */
	private List<String> texts(int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(id));
		}
		return texts;
	}

	private String text(int id) {
		// While the wizard is shown the id is looked up in the current step; elsewhere, as in the
		// stored assessment, in the whole activity.
		View v = host.panel() instanceof SeanceBilanState ? step(id) : activity.findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** A view of the step the wizard shows. */
	private View step(int id) {
		Fragment f = activity.getFragmentManager().findFragmentById(R.id.fragment_panelRemote);
		// Null rather than an error when the wizard is not shown or its panel has no view yet, so
		// waitFor conditions can poll it at any time.
		if (!(host.panel() instanceof SeanceBilanState) || f.getView() == null) {
			return null;
		}
		SeanceBilanState s = (SeanceBilanState) host.panel();
		for (Fragment page : f.getChildFragmentManager().getFragments()) {
			// Several step pages may be alive in the pager at once; only the one matching the
			// wizard's current step index counts.
			if (page instanceof StepBilanFragment && ((StepBilanFragment) page).mStepBilan == s.mArrayStepBilan[s.mIndexCurrentStep]
					&& page.getView() != null) {
				View v = ((StepBilanFragment) page).mContainerView.findViewById(id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private void play() {
		step(R.id.playButton).performClick();
		idle();
	}

	private ViewPager pager() {
		return (ViewPager) host.panelView(R.id.viewPagerRemoteBilanWizard);
	}

	/** A finger's tap on a tab of the wizard. */
	private void tab(int index) {
		ViewGroup strip = (ViewGroup) host.panelView(R.id.tabsRemoteBilanWizard);
		View tab = ((ViewGroup) strip.getChildAt(0)).getChildAt(index);
		// The tab's centre in the strip's own coordinates: its left edge minus how far the strip
		// is scrolled, plus half its width.
		float x = tab.getLeft() - strip.getScrollX() + tab.getWidth() / 2f;
		float y = tab.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point, 50 ms apart, so the strip sees a tap and not a drag.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Prints what the screen shows and writes target/bilan-NAME.png. */
	private void show(String name) throws Exception {
		System.out.println("== " + name + "\n" + host.screenText());
		// drawn twice: a pager ends its scroll while it is drawn, after the tabs above it
		host.screenshot(new File("target/bilan-" + name + ".png"));
		host.screenshot(new File("target/bilan-" + name + ".png"));
	}

	/** Waits until the app has handled every frame sent so far: it answers a ping in turn. */
	private void sync() throws InterruptedException {
		// The pong count is read before pinging so that an earlier pong cannot satisfy the wait.
		int pongs = m.received("App_Pong").size();
		m.send(MachineStandIn.frame("App_Ping"));
		host.waitFor("pong", () -> m.received("App_Pong").size() > pongs);
	}

	/** Time passes on the tablet's clock. */
	private static void clock(int seconds) {
		// Advances Robolectric's main-looper clock and runs every task that falls due, so timers
		// and delayed posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A tap on the floating remote view. */
	private void enlarge() {
		View texture = activity.findViewById(R.id.texture_view);
		long now = SystemClock.uptimeMillis();
		// Down and up at the same instant and point, a plain tap.
		texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	private static void idle() {
		// Twenty milliseconds runs the tasks already posted and anything due shortly after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

}
