/*
 * Runs the remote-control side of the app against MachineStandIn objects that connect over a
 * socket and exchange XML frames with the app's service. AppHost starts the activity, waits on
 * conditions, reads the panel shown and takes screenshots, while each MachineStandIn records the
 * frames it receives and can send frames, change its app state or stop answering given requests.
 * Tests seed patients, programmes and protocols straight into the database, connect one or more
 * machines, tap the floating view to enlarge the remote, then assert on panels, frames and stored
 * rows. Every machine opened is kept in a list so tearDown can close it before the host stops.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.Switch;
import android.widget.TextView;

import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateMachine;
import com.qualerel.huber360.db.CurrentSeanceProgrammeInfos;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.ExerciceLibreInfos;
import com.qualerel.huber360.db.ExerciceStandardInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfos;
import com.qualerel.huber360.db.SeanceExerciceInfosTodo;
import com.qualerel.huber360.machine.MachineStandIn;
import com.qualerel.huber360.remote.BargraphViewEx;
import com.qualerel.huber360.remote.MachineStateFragment;
import com.qualerel.huber360.srv.ChoixSeanceState;
import com.qualerel.huber360.srv.DownloadProtocolMachineState;
import com.qualerel.huber360.srv.LoginMachineState;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.MachineStdState;
import com.qualerel.huber360.srv.ModeInviteMachineState;
import com.qualerel.huber360.srv.SeanceBilanState;
import com.qualerel.huber360.srv.SeanceExerciceState;
import com.qualerel.huber360.srv.SettingsMachineState;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The remote control of the machine, run from the README's start with the machine stand-in
 * (stubs/com/qualerel/huber360/machine/MachineStandIn) connected on localhost:52000. Each test
 * prints what the screen shows and writes target/remote-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
	/**
	 * Shared by setUp and every test: starts the activity and owns the waiting, panel lookup and
	 * screenshot helpers.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Filled by connect; its size is also the count of machines the Accepted listener must have
	 * seen.
	 */
	private final List<MachineStandIn> machines = new ArrayList<MachineStandIn>();
	private MainActivity activity;
	/**
	 * Each test waits on its counter after a connect, so the next step starts only once the app
	 * has announced the new machine.
	 */
	private final Accepted accepted = new Accepted();

	/**
	 * Counts the machines the service has announced to the app, each at its first announcement. Registered
	 * after the remote view, it hears each announcement once the view has.
	 */
	public static class Accepted {
		/**
		 * Read from the test's waiting loop, so the counter and the set are both thread-safe
		 * types.
		 */
		public final AtomicInteger mCount = new AtomicInteger();
		private final Set<Object> mSeen = ConcurrentHashMap.newKeySet();

		public void onEvent(EventAppUpdate evt) {
			// A repeated announcement of the same MachineItem fails the add, so each machine is
			// counted once.
			if (evt instanceof EventAppUpdateMachine && mSeen.add(((EventAppUpdateMachine) evt).mMachineItem)) {
				mCount.incrementAndGet();
			}
		}
	}

	@Before
	public void setUp() {
		activity = host.startAccepted();
		// Registered after the activity has started, so the remote view's subscriber receives each
		// event first.
		EventBus.getDefault().register(accepted);
	}

	@After
	public void tearDown() throws Exception {
		// Machines are closed before the host stops, so their sockets are not left open across
		// tests.
		for (MachineStandIn machine : machines) {
			machine.close();
		}
		host.stop();
	}

	@Test
	public void connection() throws Exception {
		// connect returns only after the machine is accepted, announced and asked for its login
		// screen.
		MachineStandIn a = connect("Machine A");
		enlarge();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		host.waitFor("machine A listed", () -> grid.getCount() == 1 && screen().contains("Machine A"));
		assertTrue(screen().contains("/127.0.0.1:"));
		MachineItem itemA = (MachineItem) grid.getItemAtPosition(0);
		host.waitFor("A's login panel", () -> host.panel() == itemA.mLoginState);
		// Connecting triggers exactly one App_GetAppState and one Login_DisplayScreen request.
		assertEquals(1, a.received("App_GetAppState").size());
		assertEquals(1, a.received("Login_DisplayScreen").size());
		show("connection");

		MachineStandIn b = connect("Machine B");
		host.waitFor("machine B listed", () -> grid.getCount() == 2 && screen().contains("Machine B"));
		MachineItem itemB = (MachineItem) grid.getItemAtPosition(1);
		// Tapping B's tile makes B the current machine, so its login panel shows.
		grid.performItemClick(null, 1, 1);
		host.waitFor("B's login panel", () -> host.panel() == itemB.mLoginState);

		// B stops answering the watchdog's pings: it is dropped and A is current again
		b.setAnswering("App_Ping", false);
		// Up to 15000 ms is allowed because removal waits for the watchdog's ping to go
		// unanswered.
		host.waitFor(15000, "B removed", () -> grid.getCount() == 1);
		assertSame(itemA, grid.getItemAtPosition(0));
		host.waitFor("A's panel again", () -> host.panel() == itemA.mLoginState);
		// The pings really went out to B; B just did not answer them.
		assertFalse(b.received("App_Ping").isEmpty());
	}

	@Test
	public void remoteScreen() throws Exception {
		View texture = activity.findViewById(R.id.texture_view);
		// Drawer item 3 toggles the floating view: the first call hides it, the second shows it
		// again.
		host.drawer(3);
		assertEquals(View.INVISIBLE, texture.getVisibility());
		host.drawer(3);
		assertEquals(View.VISIBLE, texture.getVisibility());

		// no machine yet: a tap on the view does nothing
		enlarge();
		// Without a machine, the tap adds no machine-selection fragment.
		assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentSelectionMachine));

		connect("Machine A");
		enlarge();
		host.waitFor("selection and panel", () -> host.panel() instanceof LoginMachineState
				&& activity.getFragmentManager().findFragmentById(R.id.fragmentSelectionMachine) != null);
		// Enlarging hides the floating view and the action bar while the selection fragment and
		// panel fill the screen.
		assertEquals(View.INVISIBLE, texture.getVisibility());
		assertFalse(activity.getActionBar().isShowing());
		show("enlarged");

		// Back reduces the remote: panel cleared, selection fragment removed, floating view and
		// action bar shown again.
		activity.onBackPressed();
		idle();
		assertNull(host.panel());
		assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentSelectionMachine));
		assertEquals(View.VISIBLE, texture.getVisibility());
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void backBeforeTheMachinePanelShows() throws Exception {
		connect("Machine A");
		View texture = activity.findViewById(R.id.texture_view);
		long now = SystemClock.uptimeMillis();
		// The touch events and the back press are dispatched before any idle, so back arrives
		// before the enlarge work has run.
		texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// After idling, no panel exists and the floating view stays visible.
		activity.onBackPressed();
		idle();
		assertNull(host.panel());
		assertEquals(View.VISIBLE, texture.getVisibility());
	}

	@Test
	public void login() throws Exception {
		PatientInfos martin = patient("Martin", "Paul", "PMARTIN", "1234");
		patient("Durand", "Anne", "ADURAND", "abcd");
		// Returns the protocol id followed by the ids of its 2 steps, whose photo files hold
		// "photo <id>".
		long[] steps = freeProtocol("Free push", 2);
		// Martin's programme mixes a standard exercise and a free one, so its steps' photos must
		// be pushed to the machine.
		programme(martin, "Back", 2, standard(CRUNCH), free(steps[0]));
		MachineStandIn m = connect("Machine A");
		enlarge();
		host.waitFor("login panel", () -> host.panel() instanceof LoginMachineState);
		ListView list = (ListView) host.panelView(R.id.listePatients);
		host.waitFor("two patients", () -> list.getCount() == 2 && screen().contains("Durand") && screen().contains("Martin"));
		// Section 'M' - 'A' = 12 maps to row 1, since Durand sorts at row 0 and Martin at row 1.
		assertEquals(1, ((SectionIndexer) list.getAdapter()).getPositionForSection('M' - 'A'));
		((SearchView) host.panelView(R.id.searchView)).setQuery("Mar", false);
		// The query "Mar" filters the list down to Martin's row alone.
		host.waitFor("search", () -> list.getCount() == 1);
		show("login");

		// step photos go one file at a time: the next part waits for the machine's ack
		m.setAnswering("Os_PushFileProp", false);
		// Row 0 is Martin after the search; its exercise button logs him in and sends his
		// programmes.
		row(list, 0).findViewById(R.id.buttonExercice).performClick();
		host.waitFor("programmes sent", () -> host.panel() instanceof ChoixSeanceState && m.received("Os_PushFileProp").size() == 1);
		// The patient's database id is sent as UserRefId in Login_Connect.
		assertEquals(String.valueOf(martin.mID), MachineStandIn.attribute(m.received("Login_Connect").get(0), "UserRefId"));
		String programs = m.received("Program_SetPrograms").get(0);
		assertTrue(programs.contains("ProgramName=\"Back\"") && programs.contains("ProtocolName=\"Free push\""));
		// 300 ms plus an idle gives the app time to misbehave; still no Os_PushFilePart may have
		// been sent.
		Thread.sleep(300);
		idle();
		assertTrue(m.received("Os_PushFilePart").isEmpty());
		m.setAnswering("Os_PushFileProp", true);
		// The manual ack for the first photo releases its part; with acks back on, the second file
		// is acked as it goes.
		m.send(MachineStandIn.frame("Os_PushFilePropAck", "FileId", steps[1] + ".jpg", "PartSizeMax", "4096"));
		host.waitFor("both photos", () -> m.received("Os_PushFilePart").size() == 2);
		List<String> push = new ArrayList<String>();
		for (String frame : m.received()) {
			if (frame.startsWith("<Os_PushFile")) {
				push.add(frame.substring(0, frame.indexOf(' ')) + " " + MachineStandIn.attribute(frame, "FileId"));
			}
		}
		// The frames alternate prop then part for each file, in step order.
		assertEquals(Arrays.asList("<Os_PushFileProp " + steps[1] + ".jpg", "<Os_PushFilePart " + steps[1] + ".jpg",
				"<Os_PushFileProp " + steps[2] + ".jpg", "<Os_PushFilePart " + steps[2] + ".jpg"), push);
		String data = m.received("Os_PushFilePart").get(1);
		// 6 is the length of "<Data>", so the substring is the Base64 payload alone.
		data = data.substring(data.indexOf("<Data>") + 6, data.indexOf("</Data>"));
		// The second part decodes to the text freeProtocol wrote into the second step's photo.
		assertEquals("photo " + steps[2], new String(Base64.getMimeDecoder().decode(data), "UTF-8"));

		// at the machine: back to its login screen, a wrong password, then the right one
		m.setAppState("Login_WaitDisplayScreen");
		host.waitFor("login panel again", () -> host.panel() instanceof LoginMachineState);
		// The wrong password is answered with Login_ConnectionRequestedKo and the login panel
		// stays.
		m.login("PMARTIN", "0000");
		host.waitFor("refused", () -> m.received("Login_ConnectionRequestedKo").size() == 1);
		// The refusal leaves the login panel up, with no move to the programme choice.
		assertTrue(host.panel() instanceof LoginMachineState);
		m.login("PMARTIN", "1234");
		// The second, correct attempt sends the second Login_Connect and opens the programme
		// choice.
		host.waitFor("logged in", () -> host.panel() instanceof ChoixSeanceState && m.received("Login_Connect").size() == 2);
	}

	@Test
	public void programmeChoice() throws Exception {
		PatientInfos martin = patient("Martin", "Paul", "PMARTIN", "1234");
		// A 2-session programme with no exercise, used to check that it cannot be opened.
		programme(martin, "Empty", 2);
		ProgrammeInfos back = programme(martin, "Back", 3, standard(CRUNCH));
		MachineStandIn m = connect("Machine A");
		enlarge();
		m.login("PMARTIN", "1234");
		host.waitFor("programme panel", () -> host.panel() instanceof ChoixSeanceState);
		ListView list = (ListView) host.panelView(R.id.listProgrammes);
		// Each row shows the name and current session over total, such as 1/3 for Back.
		host.waitFor("programmes", () -> list.getCount() == 2 && screen().contains("Back\n1/3") && screen().contains("Empty\n1/2"));
		show("programmes");

		// a programme whose current session has no exercise cannot be opened
		list.performItemClick(null, position(list, "Empty"), 0);
		// Refused locally with a toast; no Program_OpenProgram frame reaches the machine.
		assertEquals(activity.getString(R.string.remote_seance_unavailable), ShadowToast.getTextOfLatestToast());
		assertTrue(m.received("Program_OpenProgram").isEmpty());

		// position finds the row by name, so the check does not depend on list order.
		list.performItemClick(null, position(list, "Back"), 0);
		host.waitFor("session panel", () -> host.panel() instanceof SeanceExerciceState);
		assertEquals(String.valueOf(back.mID), MachineStandIn.attribute(m.received("Program_OpenProgram").get(0), "ProgramRefId"));
		// Once Back is opened, getNBSeancesDone for it returns 1.
		assertEquals(1, new SeanceDataSource(activity).getNBSeancesDone(back.mID));
	}

	@Test
	public void exerciseSession() throws Exception {
		PatientInfos martin = patient("Martin", "Paul", "PMARTIN", "1234");
		// Two standard exercises in the first session, shown as two rows in the exercise panel.
		ProgrammeInfos back = programme(martin, "Back", 2, standard(CRUNCH), standard(PULL_DOWN));
		MachineStandIn m = connect("Machine A");
		enlarge();
		openProgramme(m, back);
		host.waitFor("session panel", () -> host.panel() instanceof SeanceExerciceState);
		ListView exercises = (ListView) host.panelView(R.id.listeExercices);
		// Both exercises of the current session are listed.
		assertEquals(2, exercises.getCount());
		long exercise = ((ExerciceInfos) exercises.getItemAtPosition(0)).mID;

		exercises.performItemClick(null, 0, 0);
		host.waitFor("exercise opened", () -> host.panelView(R.id.buttonPlay) != null);
		// Row 0 opens protocol index 0 at the machine.
		assertEquals("0", MachineStandIn.attribute(m.received("Program_OpenProtocol").get(0), "ProtocolIndex"));
		((Switch) host.panelView(R.id.switchRecord)).setChecked(true);
		// With recording on, play asks the machine to start sensor monitoring.
		host.panelView(R.id.buttonPlay).performClick();
		host.waitFor("played", () -> m.received("Machine_Sensor_StartMonitoring").size() == 1);

		// another exercise cannot be opened while one plays
		exercises.performItemClick(null, 1, 1);
		// While an exercise plays, opening another one is refused with this toast.
		assertEquals(activity.getString(R.string.remote_exercice_en_cours), ShadowToast.getTextOfLatestToast());

		// Handle strengths 12.5 and 8 go to the left and right bargraphs.
		m.handle(12.5, 8);
		m.board(30, -20, 70);
		BargraphViewEx left = (BargraphViewEx) host.panelView(R.id.bargraphHandle1);
		BargraphViewEx right = (BargraphViewEx) host.panelView(R.id.bargraphHandle2);
		// Float fields are compared exactly; 12.5 and 8 are exactly representable.
		host.waitFor("bargraphs", () -> left.mfValue == 12.5f && right.mfValue == 8f);
		show("exercise");
		host.panelView(R.id.buttonPause).performClick();
		host.waitFor("paused", () -> host.panelView(R.id.layoutPause).getVisibility() == View.VISIBLE);
		host.panelView(R.id.buttonPlay).performClick();
		host.waitFor("played again", () -> host.panelView(R.id.layoutPause).getVisibility() == View.GONE);
		host.panelView(R.id.buttonStop).performClick();
		host.waitFor("stopped", () -> m.received("Machine_Sensor_StopMonitoring").size() == 1);
		((Switch) host.panelView(R.id.switchRecord)).setChecked(false);
		// Turning recording off closes a CSV named after the patient in the PDF directory; exactly
		// one such file exists.
		File[] records = new File(FileDataBaseMgr.getInstance().getPdfDir()).listFiles((d, n) -> n.startsWith("Record_Paul_Martin_"));
		assertEquals(1, records.length);
		String csv = new String(Files.readAllBytes(records[0].toPath()), "UTF-8");
		// Values are written with a decimal comma: 12.5 becomes 12,5, and the board's X 30 and Y
		// -20 become 30,0 and -20,0.
		assertTrue(csv, csv.contains("Time;Left(daN);Right(daN);X(mm);Y(mm)") && csv.contains(";12,5;8,0;30,0;-20,0"));

		// The one-second wait lets the stored TimeSpan reach the value of at least 1 that the row
		// query below requires.
		Thread.sleep(1000);
		m.send("<Program_ProtocolEnd ProtocolIndex=\"0\"><LevelScore Level=\"3\"/>"
				+ "<LeftHandleScore AverageStrength=\"14\" Coordination=\"80\" NbHit=\"9\"/>"
				+ "<RightHandleScore AverageStrength=\"11\" Coordination=\"75\" NbHit=\"8\"/><HeartRate Pulse=\"96\"/></Program_ProtocolEnd>");
		host.waitFor("score screen", () -> host.panelView(R.id.textViewFMoyGauche) != null);
		assertEquals("14", ((TextView) host.panelView(R.id.textViewFMoyGauche)).getText().toString());
		// The score frame maps to Level 3, left 14/80/9, right 11/75/8 and pulse 96; DateTime <>
		// 'NULL' selects rows that were saved as done.
		assertEquals("3,14,80,9,11,75,8,96", host.row("SELECT Level, ForceMoyenneGauche, PoigneeCoordGauche, NbHitsGauche, ForceMoyenneDroite,"
				+ " PoigneeCoordDroite, NbHitsDroite, FreqCardiaqueMoyenne FROM TableExercice WHERE _id = ? AND DateTime <> 'NULL'"
				+ " AND TimeSpan >= 1", exercise));
		show("score");

		// Replay opens the same protocol a second time and shows the play button again.
		host.panelView(R.id.buttonReplay).performClick();
		host.waitFor("replayed", () -> m.received("Program_OpenProtocol").size() == 2 && host.panelView(R.id.buttonPlay) != null);

		// the programme closed at the machine: back to the programmes, the next session current and
		// the level reached in the progression (dynamic reinforcement, the second of four scores)
		m.send(MachineStandIn.frame("Program_ProgramClosed"));
		// After the close, the programme shows 2/2, so the next session is current.
		host.waitFor("programmes", () -> host.panel() instanceof ChoixSeanceState && screen().contains("Back\n2/2"));
		// The second Program_SetPrograms is the one sent after the close; its second Score must be
		// above 0.
		Matcher score = Pattern.compile("<Score ScoreValue=\"(\\d+)\"").matcher(m.received("Program_SetPrograms").get(1));
		assertTrue(score.find() && score.find() && Integer.parseInt(score.group(1)) > 0);
	}

	@Test
	public void programmeClosedWhileRecording() throws Exception {
		PatientInfos martin = patient("Martin", "Paul", "PMARTIN", "1234");
		ProgrammeInfos back = programme(martin, "Back", 2, standard(CRUNCH));
		MachineStandIn m = connect("Machine A");
		enlarge();
		openProgramme(m, back);
		host.waitFor("session panel", () -> host.panel() instanceof SeanceExerciceState);
		((ListView) host.panelView(R.id.listeExercices)).performItemClick(null, 0, 0);
		host.waitFor("exercise opened", () -> host.panelView(R.id.buttonPlay) != null);
		((Switch) host.panelView(R.id.switchRecord)).setChecked(true);
		host.panelView(R.id.buttonPlay).performClick();
		// Play with recording on starts monitoring, the same as in exerciseSession.
		host.waitFor("played", () -> m.received("Machine_Sensor_StartMonitoring").size() == 1);
		m.handle(12.5, 8);
		m.board(30, -20, 70);
		BargraphViewEx left = (BargraphViewEx) host.panelView(R.id.bargraphHandle1);
		host.waitFor("bargraph", () -> left.mfValue == 12.5f);
		host.panelView(R.id.buttonStop).performClick();
		host.waitFor("stopped", () -> m.received("Machine_Sensor_StopMonitoring").size() == 1);

		// the programme closed at the machine, the record switch still on: the record is complete
		m.send(MachineStandIn.frame("Program_ProgramClosed"));
		// The switch is never turned off here; closing the programme must still end the record.
		host.waitFor("programmes", () -> host.panel() instanceof ChoixSeanceState);
		// The CSV holds the header and the sample row, so the record was written through to the
		// end.
		File[] records = new File(FileDataBaseMgr.getInstance().getPdfDir()).listFiles((d, n) -> n.startsWith("Record_Paul_Martin_"));
		assertEquals(1, records.length);
		String csv = new String(Files.readAllBytes(records[0].toPath()), "UTF-8");
		assertTrue(csv, csv.contains("Time;Left(daN);Right(daN);X(mm);Y(mm)") && csv.contains(";12,5;8,0;30,0;-20,0"));
	}

	@Test
	public void exerciseEndedWhileRemoteReduced() throws Exception {
		PatientInfos martin = patient("Martin", "Paul", "PMARTIN", "1234");
		ProgrammeInfos back = programme(martin, "Back", 2, standard(CRUNCH));
		MachineStandIn m = connect("Machine A");
		// opened, played and ended at the machine while the tablet shows another screen
		openProgramme(m, back);
		// No enlarge: the session is opened at the machine while the remote stays reduced, and is
		// counted as done.
		host.waitFor("session done", () -> new SeanceDataSource(activity).getNBSeancesDone(back.mID) == 1);
		// The machine opens and plays protocol 0 itself; the app still starts sensor monitoring.
		m.send(MachineStandIn.frame("Program_ProtocolOpened", "ProtocolIndex", "0"));
		m.send(MachineStandIn.frame("Program_ProtocolPlayed"));
		host.waitFor("played", () -> m.received("Machine_Sensor_StartMonitoring").size() == 1);
		m.send("<Program_ProtocolEnd ProtocolIndex=\"0\"><LevelScore Level=\"2\"/></Program_ProtocolEnd>");
		// Level 2 from the end frame is stored on the exercise saved as done.
		host.waitFor("exercise saved", () -> "2".equals(host.row("SELECT Level FROM TableExercice WHERE DateTime <> 'NULL'")));
		// Enlarging afterwards shows the score screen, not the exercise list.
		enlarge();
		host.waitFor("score screen", () -> host.panelView(R.id.buttonReplay) != null);
		// The panel's status type confirms the score state.
		assertEquals(MachineStdState.MachineStateType.MachineStateType_SeanceExerciceScore, host.panel().GetStatusType());
	}

	@Test
	public void protocolDownload() throws Exception {
		MachineStandIn m = connect("Machine A");
		// The machine offers two custom protocols; their XML comes from definition().
		m.setCustomProtocols(definition("Squat push", "Push slowly"), definition("Board walk", "Walk"));
		enlarge();
		host.waitFor("login panel", () -> host.panel() instanceof LoginMachineState);
		host.panelView(R.id.buttonImportProtocol).performClick();
		host.waitFor("machine's protocols", () -> host.panel() instanceof DownloadProtocolMachineState
				&& host.panelView(R.id.listeProtocol) != null && ((ListView) host.panelView(R.id.listeProtocol)).getCount() == 2);
		// Import asks the machine to show its upload screen before listing protocols.
		assertEquals("UploadCustomProtocol", MachineStandIn.attribute(m.received("App_DisplayAppScreen").get(0), "AppScreenId"));
		ListView list = (ListView) host.panelView(R.id.listeProtocol);
		((CheckBox) row(list, 0).findViewById(R.id.checkbox)).setChecked(true);
		show("download");

		// Only the checked row 0 is downloaded; the panel then returns to login.
		host.panelView(R.id.buttonDownload).performClick();
		host.waitFor("back to login", () -> host.panel() instanceof LoginMachineState);
		RepertoireProtocoleLibreInfos folder = new RepertoireProtocoleLibreDataSource(activity).getDownloadRepertoire();
		List<ProtocoleLibreInfos> saved = new ProtocoleLibreDataSource(activity).getListProtocolLibre(folder.mID);
		// Downloads go into a dedicated folder, and it holds only the one checked protocol.
		assertEquals(1, saved.size());
		assertEquals("Squat push", saved.get(0).mStrNom);
		List<EtapeInfos> etapes = new EtapeDataSource(activity).getAllEtapesExerciceLibre(saved.get(0).mID);
		assertEquals(1, etapes.size());
		assertEquals("Push slowly", etapes.get(0).mStrInstruction);
		// Worked mapping: the timer's ActionDuration "10S" gives 10 and the Right Strength 25
		// gives mHandleRight 25.
		assertEquals(10, etapes.get(0).mActionDuration);
		assertEquals(25, etapes.get(0).mHandleRight);

		activity.onBackPressed();
		// Drawer item 5 shows the exercise library, whose groups are expanded so that their rows
		// are drawn.
		host.drawer(5);
		ExpandableListView library = (ExpandableListView) activity.findViewById(R.id.listExercices);
		for (int i = 0; i < library.getExpandableListAdapter().getGroupCount(); i++) {
			library.expandGroup(i);
		}
		idle();
		// The Download folder lists Squat push but not the unchecked Board walk.
		assertTrue(screen().contains("Download") && screen().contains("Squat push") && !screen().contains("Board walk"));
	}

	@Test
	public void protocolListEndingOnAReadBoundary() throws Exception {
		MachineStandIn m = connect("Machine A");
		// the list frame is 4096 bytes: one 4096-byte read ends on its '>', the next starts with its NUL
		int length = ("<CustomProtocol_Protocols>" + definition("Squat push", "Push slowly") + definition("Board walk", "Walk")
				+ "</CustomProtocol_Protocols>").length();
		// Padding the instruction by 4096 - length characters makes the whole frame exactly 4096
		// characters; for a length of 3000 it adds 1096 's'.
		m.setCustomProtocols(definition("Squat push", "Push slowly" + "s".repeat(4096 - length)), definition("Board walk", "Walk"));
		enlarge();
		host.waitFor("login panel", () -> host.panel() instanceof LoginMachineState);
		host.panelView(R.id.buttonImportProtocol).performClick();
		// Both protocols must still be listed, so the frame split at the read boundary is parsed
		// whole.
		host.waitFor("machine's protocols", () -> host.panel() instanceof DownloadProtocolMachineState
				&& host.panelView(R.id.listeProtocol) != null && ((ListView) host.panelView(R.id.listeProtocol)).getCount() == 2);
	}

	@Test
	public void logout() throws Exception {
		PatientInfos martin = patient("Martin", "Paul", "PMARTIN", "1234");
		ProgrammeInfos back = programme(martin, "Back", 3, standard(CRUNCH));
		MachineStandIn m = connect("Machine A");
		enlarge();

		// from the programme panel: "no" keeps the patient logged in, "yes" logs out
		m.login("PMARTIN", "1234");
		host.waitFor("programme panel", () -> host.panel() instanceof ChoixSeanceState);
		// The first log-out attempt is answered "no": no Login_Disconnect is sent.
		host.panelView(R.id.buttonLogOut).performClick();
		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(m.received("Login_Disconnect").isEmpty());
		// Cumulative count: this is the first Login_Disconnect.
		logOut(m, 1);

		// from the exercise panel: refused while an exercise plays
		openProgramme(m, back);
		host.waitFor("session panel", () -> host.panel() instanceof SeanceExerciceState);
		((ListView) host.panelView(R.id.listeExercices)).performItemClick(null, 0, 0);
		host.waitFor("exercise opened", () -> host.panelView(R.id.buttonPlay) != null);
		host.panelView(R.id.buttonPlay).performClick();
		host.waitFor("played", () -> m.received("Machine_Sensor_StartMonitoring").size() == 1);
		host.panelView(R.id.buttonLogOut).performClick();
		assertEquals(activity.getString(R.string.remote_exercice_en_cours), ShadowToast.getTextOfLatestToast());
		host.panelView(R.id.buttonStop).performClick();
		host.waitFor("stopped", () -> m.received("Machine_Sensor_StopMonitoring").size() == 1);
		// After stopping, log out goes through; this is the second disconnect.
		logOut(m, 2);

		// from the assessment panel
		row((ListView) host.panelView(R.id.listePatients), 0).findViewById(R.id.buttonBilan).performClick();
		// The assessment button starts a checkup at the machine with one Checkup_Start.
		host.waitFor("assessment panel", () -> host.panel() instanceof SeanceBilanState && m.received("Checkup_Start").size() == 1);
		logOut(m, 3);
		// Logging out of the assessment leaves one TableBilan row for Martin.
		assertEquals("1", host.row("SELECT COUNT(*) FROM TableBilan WHERE IDPatient = ?", martin.mID));
	}

	@Test
	public void guestAndAdministration() throws Exception {
		MachineStandIn m = connect("Machine A");
		enlarge();
		host.waitFor("login panel", () -> host.panel() instanceof LoginMachineState);
		// Each app state the machine reports selects the panel: guest menu, login, administration.
		m.setAppState("Session_GuestMenu");
		host.waitFor("guest panel", () -> host.panel() instanceof ModeInviteMachineState && screen().contains("guest mode"));
		m.setAppState("Login_WaitDisplayScreen");
		host.waitFor("login panel again", () -> host.panel() instanceof LoginMachineState);
		// Administration maps to the settings panel, recognised by its "settings mode" text.
		m.setAppState("Administration");
		host.waitFor("settings panel", () -> host.panel() instanceof SettingsMachineState && screen().contains("settings mode"));
		m.setAppState("Login_WaitDisplayScreen");
		host.waitFor("login panel at last", () -> host.panel() instanceof LoginMachineState);
	}

	// ---- helpers

	private static final long CRUNCH = 61;
	/**
	 * Protocol ids used by standard() for the standard exercises.
	 */
	private static final long PULL_DOWN = 69;

	/** Logs out from the panel shown: the confirmation's "yes", then the machine back at its login. */
	private void logOut(MachineStandIn m, int count) throws Exception {
		// count is the total Login_Disconnect frames expected so far, not the number for this
		// call.
		host.panelView(R.id.buttonLogOut).performClick();
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		host.waitFor("logged out", () -> host.panel() instanceof LoginMachineState && m.received("Login_Disconnect").size() == count);
	}

	/** The patient logs in at the machine and chooses the programme there. */
	private void openProgramme(MachineStandIn m, ProgrammeInfos programme) throws Exception {
		// The count taken before the login lets the wait see a new Program_SetPrograms rather than
		// an earlier one.
		int before = m.received("Program_SetPrograms").size();
		m.login("PMARTIN", "1234");
		host.waitFor("programmes sent", () -> m.received("Program_SetPrograms").size() > before);
		// The machine reports the programme opened by id, then moves to the working state.
		m.send(MachineStandIn.frame("Program_ProgramOpened", "ProgramRefId", String.valueOf(programme.mID)));
		m.setAppState("Session_Work");
	}

	/** The row of a list as the screen shows it. */
	private View row(ListView list, int position) {
		// Idle first so the list has laid out its rows before the child is read.
		idle();
		// getChildAt takes an index among visible children, so the first visible position is
		// subtracted; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Matches on the programme name of each CurrentSeanceProgrammeInfos row; returns -1 when no
	 * row has that name.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((CurrentSeanceProgrammeInfos) list.getItemAtPosition(i)).mProgrammeInfos.mStrNom.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private PatientInfos patient(String nom, String prenom, String login, String password) {
		PatientInfos p = new PatientInfos();
		p.mNom = nom;
		p.mPrenom = prenom;
		p.mLogin = login;
		p.mPassword = password;
		// Birth date is the epoch, a fixed value.
		p.mDateNaissance = new Date(0);
		// SavePatient must report success, after which p carries its new id.
		assertTrue(new PatientDataSource(activity).SavePatient(p, false));
		return p;
	}

	/** A programme of n sessions; the first, the current one, holds the exercises. */
	private ProgrammeInfos programme(PatientInfos patient, String name, int sessions, ExerciceInfos... exercises) {
		ProgrammeInfos prog = new ProgrammeInfos();
		prog.mStrNom = name;
		prog.mIDPatient = patient.mID;
		new ProgrammeDataSource(activity).saveProgramme(prog);
		// Sessions are stored with positions 0 to n-1; only position 0 receives the exercises.
		for (int i = 0; i < sessions; i++) {
			SeanceExerciceInfos seance = new SeanceExerciceInfosTodo();
			seance.mIDProgramme = prog.mID;
			seance.mPosition = i;
			new SeanceDataSource(activity).saveSeance(seance);
			// The i == 0 in the loop condition skips the exercises for every session after the
			// first.
			for (int j = 0; i == 0 && j < exercises.length; j++) {
				exercises[j].mIDSeance = seance.mID;
				exercises[j].mPosition = j;
				new ExerciceDataSource(activity).SaveExerciceToDB(exercises[j]);
			}
		}
		return prog;
	}

	/**
	 * A standard exercise holding only its protocol id; session and position are set by
	 * programme().
	 */
	private static ExerciceInfos standard(long protocol) {
		ExerciceInfos e = new ExerciceStandardInfos();
		e.mIDProtocole = protocol;
		return e;
	}

	/**
	 * A free exercise whose protocol id is the free protocol's id.
	 */
	private static ExerciceInfos free(long protocol) {
		ExerciceInfos e = new ExerciceLibreInfos();
		e.mIDProtocole = protocol;
		return e;
	}

	/** A free protocol of n steps, each with a photo; returns its id then the steps' ids. */
	private long[] freeProtocol(String name, int n) throws Exception {
		ProtocoleLibreInfos p = new ProtocoleLibreInfos();
		p.mStrNom = name;
		new ProtocoleLibreDataSource(activity).saveProtocoleLibre(p);
		// Index 0 holds the protocol id and indexes 1 to n the step ids, in position order.
		long[] ids = new long[n + 1];
		ids[0] = p.mID;
		for (int i = 1; i <= n; i++) {
			EtapeInfos e = new EtapeInfos();
			e.mIDProtocoleLibre = p.mID;
			e.mPosition = i;
			e.mActionPicture = EtapeInfos.STR_NULL_ACTION_PICTURE;
			e.mStrInstruction = "Push";
			e.setBoardTarget(1);
			e.setTrajectory(1);
			new EtapeDataSource(activity).saveEtape(e);
			ids[i] = e.mID;
			// The photo path comes from the step id; its parent folders are created first.
			File photo = new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(e.mID));
			photo.getParentFile().mkdirs();
			// The content "photo <id>" lets the login test check the decoded push data.
			Files.write(photo.toPath(), ("photo " + e.mID).getBytes("UTF-8"));
		}
		return ids;
	}

	/** A custom protocol as the machine keeps it: one step, its action phase and its timer. */
	private static String definition(String name, String instruction) {
		// Built around one action, break and wait phase and one timer; the name and instruction
		// are spliced in, so the caller controls the frame's length.
		return "<CustomProtocolDefinition ProtocolId=\"1\" ProtocolName=\"" + name + "\"><Definitions><Phases>"
				+ "<ActionPhase Name=\"A1\" PictureName=\"/p1\"><HandleTargets TargetSize=\"40\" StrengthRatio=\"80\">"
				+ "<Left Strength=\"20\"/><Right Strength=\"25\"/></HandleTargets>"
				+ "<BoardBarycenterTarget TargetSize=\"30\" NbTarget=\"1\"><StaticTargetMovement Target1X=\"10\" Target1Y=\"20\"/></BoardBarycenterTarget>"
				+ "<BoardTrajectory ReverseDirectionActive=\"False\"><PositionBoardTrajectory Alpha=\"5\" Theta=\"90\" Velocity=\"3\" Acceleration=\"1\"/>"
				+ "</BoardTrajectory></ActionPhase><BreakPhase Name=\"B1\" PictureName=\"\"/><WaitPhase Name=\"W1\" PictureName=\"/P054\"/></Phases>"
				+ "<Timers><Timer Name=\"T1\" ActionDuration=\"10S\" BreakDuration=\"5S\" WaitDuration=\"30S\" NbSerie=\"2\" NbRepetition=\"3\"/></Timers>"
				+ "</Definitions><Description TargetId=\"HandleStrength\" CalibrateStrength=\"true\"><ProtocolSequences><ProtocolSequence><Steps>"
				+ "<Step Name=\"S1\" ActionPhaseName=\"A1\" BreakPhaseName=\"B1\" WaitPhaseName=\"W1\" TimerName=\"T1\" Instruction=\"" + instruction + "\"/>"
				+ "</Steps></ProtocolSequence></ProtocolSequences></Description></CustomProtocolDefinition>";
	}

	/**
	 * Registers the machine, connects it and waits until it has been accepted, announced and asked
	 * for its login screen.
	 */
	private MachineStandIn connect(String name) throws Exception {
		MachineStandIn machine = new MachineStandIn();
		// The machine connects to the app's service; the argument is passed through to
		// MachineStandIn.connect.
		machine.connect(5000);
		machines.add(machine);
		// The machine is added to the list first, so the wait needs Accepted's count to reach the
		// new total.
		host.waitFor(name + " accepted", () -> accepted.mCount.get() == machines.size());
		// The machine announces its name and version "1.0".
		machine.announce(name, "1.0");
		host.waitFor(name + " asked for its state", () -> !machine.received("Login_DisplayScreen").isEmpty());
		return machine;
	}

	/** A tap on the floating remote view. */
	private void enlarge() {
		View texture = activity.findViewById(R.id.texture_view);
		long now = SystemClock.uptimeMillis();
		// Down and up at the same instant and point make a tap; the idle afterwards runs the work
		// it posts.
		texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	/**
	 * The text of the visible screen as AppHost gathers it.
	 */
	private String screen() {
		return host.screenText();
	}

	/**
	 * Prints the screen text and saves a PNG under target/ for the named step.
	 */
	private void show(String name) throws Exception {
		System.out.println("== " + name + "\n" + screen());
		host.screenshot(new File("target/remote-" + name + ".png"));
	}

	private void idle() {
		// Runs the main looper's tasks due within the next 20 ms of the looper clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

}
