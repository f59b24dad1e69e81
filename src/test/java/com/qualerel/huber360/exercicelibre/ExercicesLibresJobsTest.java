/*
 * Runs the free-protocol library through its UI in a landscape 1280x800 configuration and checks
 * the database rows and files each action leaves. Tests reach the library by drawer position 5 and
 * create folders and protocols through menu items and dialog buttons. Protocols are filled with
 * steps by tapping a zone on the catalogue's body silhouette; the steps are then edited,
 * reordered, duplicated, deleted, exported and imported. Stored data is always read through
 * rows(), which flattens a raw query to pipe-joined text. Helpers idle the main looper after each
 * action, because fragments and dialogs only appear once queued work runs.
 */
package com.qualerel.huber360.exercicelibre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.qualerel.huber360.AppHost;
import com.qualerel.huber360.MainActivity;
import com.qualerel.huber360.R;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleLibreInfos;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The free-protocol library from the README's start (drawer "Free exercises"): folders, protocols
 * and their steps, catalogue steps added to a protocol, step editing, and .lpg export and import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ExercicesLibresJobsTest {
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
	public void libraryFoldersProtocolsAndSteps() throws Exception {
		host.drawer(5);
		Fragment lib = host.current();
		ExpandableListView protocoles = lib.getView().findViewById(R.id.listExercices);
		// The folder is created under its default name and renamed through its context menu, so
		// the only row has id 1.
		menu(lib, R.id.action_new_repertoire);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Group row 0 with context item 0 opens a text dialog, used here to rename the folder.
		contextMenu(protocoles, 0, 0);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Spine");
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1|Spine\n", rows("SELECT _id, Nom FROM TableRepertoireProtocoleLibre"));

		// New protocol: name, board target (no strength calibration then), folder
		menu(lib, R.id.action_new_protocole_libre);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editTextNom)).setText("Squats");
		// Choosing the board target hides the strength layout, and the saved row carries
		// TargetType 2.
		edit.findViewById(R.id.radioTargetTypeBoard).performClick();
		assertFalse(edit.findViewById(R.id.layoutStrength).isShown());
		((ListView) edit.findViewById(R.id.listRepertoires)).performItemClick(null, 0, 0);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Flat row 1 is the protocol under the expanded folder; item 0 reopens its edit dialog for
		// the rename.
		contextMenu(protocoles, 1, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextNom)).setText("Deep squats");
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1|Deep squats|2|1\n", rows("SELECT _id, Nom, TargetType, IDRepertoire FROM TableProtocoleLibre"));

		// Ten steps with their total duration; an eleventh is refused
		addCatalogueSteps(10);
		protocoles = lib.getView().findViewById(R.id.listExercices);
		DragSortListView etapes = lib.getView().findViewById(R.id.listEtapes);
		assertEquals(10, etapes.getCount());
		assertEquals("23'20''", text(lib, R.id.textTotalDuration));
		// With ten steps the action is refused by a toast and no catalogue screen is pushed, so
		// the current fragment stays the library.
		menu(lib, R.id.action_add_etape);
		assertEquals("A protocol can have at most 10 steps", ShadowToast.getTextOfLatestToast());
		assertSame(lib, host.current());

		// Drag step 1 to the third place, swipe the new first step away (confirmed), duplicate the first
		etapes.moveItem(0, 2);
		assertEquals("2\n3\n1\n4\n", rows("SELECT _id FROM TableEtape ORDER BY Position LIMIT 4"));
		// A swipe does not delete at once; after the list's delay a confirmation dialog appears.
		etapes.removeItem(0);
		idleFor(1000);
		assertTrue(host.screenText().contains("[dialog]\nDelete step\nDelete this step?"));
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(9, etapes.getCount());
		// After id 2 is deleted, the rest are renumbered from 1 with no gap (3 at 1, 1 at 2, 4 at
		// 3). The total drops by that step's 2'20'' to 21'00''.
		assertEquals("3|1\n1|2\n4|3\n", rows("SELECT _id, Position FROM TableEtape ORDER BY Position LIMIT 3"));
		assertEquals("21'00''", text(lib, R.id.textTotalDuration));
		// Context item 0 on the first step duplicates it; the copy gets the next id, 11, and is
		// appended at position 10 after the nine remaining steps.
		contextMenu(etapes, 0, 0);
		assertEquals("11|10\n", rows("SELECT _id, Position FROM TableEtape ORDER BY Position DESC LIMIT 1"));

		// Duplicate the protocol: its steps and their photos are copied
		photo(3);
		menu(lib, R.id.action_duplicate_protocole_libre);
		assertEquals("1|Deep squats\n2|Deep squats\n", rows("SELECT _id, Nom FROM TableProtocoleLibre"));
		// The source has nine steps plus its duplicate; the copy mirrors all ten.
		assertEquals("1|10\n2|10\n", rows("SELECT IDProtocoleLibre, COUNT(*) FROM TableEtape GROUP BY IDProtocoleLibre"));
		long copyFirst = id("SELECT _id FROM TableEtape WHERE IDProtocoleLibre = 2 AND Position = 1");
		assertTrue(new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(copyFirst)).exists());

		// Delete the copy, then the folder with what it holds
		contextMenu(protocoles, 2, 1);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1\n", rows("SELECT _id FROM TableProtocoleLibre"));
		// Deleting a protocol removes its steps' photo files too.
		assertFalse(new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(copyFirst)).exists());
		contextMenu(protocoles, 0, 1);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Deleting the folder removes its protocol and every step, so all three counts read zero.
		assertEquals("0|0|0\n", rows("SELECT (SELECT COUNT(*) FROM TableRepertoireProtocoleLibre), "
				+ "(SELECT COUNT(*) FROM TableProtocoleLibre), (SELECT COUNT(*) FROM TableEtape)"));
	}

	@Test
	public void addCatalogueStepToFreeProtocol() {
		Fragment lib = newProtocol();
		menu(lib, R.id.action_add_etape);
		// The woman button makes the catalogue use the woman exercises, as the Woman.* leaf
		// queried below shows.
		host.current().getView().findViewById(R.id.buttonFemme).performClick();
		host.idle();
		Fragment protocoles = host.current();
		// Tab 3 holds the exercise grid. Its first cell opens a list dialog, and row 0 of that
		// dialog shows the steps with their "+" buttons.
		selectTab(3);
		((GridView) page(protocoles, 3).findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		host.idle();
		pick(0);

		// EtapeDlg "+": the level-1 leaf is copied at position 1
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listEtapes);
		list.getChildAt(0).findViewById(R.id.addButton).performClick();
		assertEquals("Step added", ShadowToast.getTextOfLatestToast());
		String leaf = "ActionPicture, ActionDuration, NbSerie, BoardTargetType, TrajectoryType, TrajectoryAmplitude";
		String catalogue = " FROM TableProtocole WHERE NomComplet = 'Woman.Resistance.BriskWalking.S1.L1'";
		// The first query puts a constant 1 in the Position column, so the two flattened strings
		// compare the step row with the catalogue leaf column by column.
		assertEquals(rows("SELECT 1, " + leaf + catalogue), rows("SELECT Position, " + leaf + " FROM TableEtape"));
		// The catalogue stores a numeric instruction key; the step must hold the text of the
		// string resource "instruction" plus that key.
		int instruction = activity.getResources().getIdentifier("instruction" + id("SELECT Instruction" + catalogue), "string", activity.getPackageName());
		assertEquals(activity.getString(instruction) + "\n", rows("SELECT Instruction FROM TableEtape"));

		// EtapeFragment's "Add step" menu: position 2, then back to the catalogue
		list.performItemClick(null, 0, 0);
		host.idle();
		menu(host.current(), R.id.action_add_etape);
		assertSame(protocoles, host.current());
		assertEquals("1\n2\n", rows("SELECT Position FROM TableEtape WHERE IDProtocoleLibre = 1 ORDER BY Position"));

		// Up to ten: the eleventh "+" is refused
		((GridView) page(protocoles, 3).findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		host.idle();
		pick(0);
		list = ShadowDialog.getLatestDialog().findViewById(R.id.listEtapes);
		// Two steps already exist, so eight of these nine presses succeed and the last is refused.
		// That leaves ten steps, with a highest position of 10.
		for (int i = 0; i < 9; i++) {
			list.getChildAt(0).findViewById(R.id.addButton).performClick();
		}
		assertEquals("A protocol can have at most 10 steps", ShadowToast.getTextOfLatestToast());
		assertEquals("10|10\n", rows("SELECT COUNT(*), MAX(Position) FROM TableEtape"));
		ShadowDialog.getLatestDialog().dismiss();
		// Two pops leave the catalogue and the man/woman choice, returning to the library, whose
		// step list now shows ten rows.
		back(2);
		assertSame(lib, host.current());
		assertEquals(10, ((ListView) lib.getView().findViewById(R.id.listEtapes)).getCount());
	}

	@Test
	public void editStep() throws Exception {
		Fragment lib = newProtocol();
		addCatalogueSteps(1);
		ListView steps = lib.getView().findViewById(R.id.listEtapes);
		steps.performItemClick(steps.getChildAt(0), 0, 0);
		host.idle();
		Fragment etape = host.current();
		long id = id("SELECT _id FROM TableEtape");
		String step = "SELECT Instruction, ActionDuration, NbSerie, HandleStrengthRatio, BoardTargetType, TrajectoryType, ActionPicture FROM TableEtape";
		// ActionDuration is in seconds: one minute added to these 15 shows as 1:15 and is stored
		// as 75.
		assertEquals("Keep your back straight|15|2|100|1|1|man/p1.png\n", rows(step));

		etape.getView().findViewById(R.id.btnEditInstruction).performClick();
		host.idle();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Slowly");
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Slowly", text(etape, R.id.textInstruction));

		// Timer and handle dialogs: saved, and their tab shows the new values
		menu(etape, R.id.action_edit);
		Dialog timer = ShadowDialog.getLatestDialog();
		((NumberPicker) timer.findViewById(R.id.pickerActionMn)).setValue(1);
		((NumberPicker) timer.findViewById(R.id.pickerSerie)).setValue(4);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1:15", text(etape, R.id.textAction));
		assertEquals("17'10''", text(etape, R.id.etapeDuration));
		ViewPager params = etape.getView().findViewById(R.id.viewPagerParam);
		// The edit menu opens the dialog for the parameter page on show, so the page is switched
		// before each menu call.
		showPage(params, 1);
		menu(etape, R.id.action_edit);
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.pickerStrengthRatio)).setValue(80);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("80 %", text(etape, R.id.textStrengthRatio));

		// Board target and trajectory dialogs: another type is chosen by its tab and saved
		showPage(params, 2);
		Bitmap before = draw(etape.getView().findViewById(R.id.barycentreView));
		menu(etape, R.id.action_edit);
		// The type is chosen by the dialog's own tab, and the stored type is that tab index plus
		// one: tab 2 stores board type 3, and tab 1 stores trajectory type 2.
		saveOnPage(ShadowDialog.getLatestDialog(), 2);
		assertFalse(before.sameAs(draw(etape.getView().findViewById(R.id.barycentreView))));
		showPage(params, 3);
		before = draw(etape.getView().findViewById(R.id.trajectoireView));
		menu(etape, R.id.action_edit);
		saveOnPage(ShadowDialog.getLatestDialog(), 1);
		assertFalse(before.sameAs(draw(etape.getView().findViewById(R.id.trajectoireView))));
		assertEquals("Slowly|75|4|80|3|2|man/p1.png\n", rows(step));

		// Photo from the camera: cancelled, nothing is kept; taken, it is cropped and kept
		File photo = new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(id));
		etape.getView().findViewById(R.id.btnEtapePhoto).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled capture starts no crop request and writes no photo file.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(photo.exists());
		etape.getView().findViewById(R.id.btnEtapePhoto).performClick();
		camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The test plays the camera by writing a 600x600 JPEG at the EXTRA_OUTPUT path before
		// sending RESULT_OK; a crop request then follows.
		writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 600, 600);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		crop();
		// The cropped photo is kept 216 pixels wide, the same width that photo() writes.
		assertEquals(216, BitmapFactory.decodeFile(photo.getPath()).getWidth());

		// Removed, then from a file
		etape.getView().findViewById(R.id.btnDeleteEtapePhoto).performClick();
		assertFalse(photo.exists());
		// The source image is placed in the PDF directory, which is where the file chooser lists
		// entries here.
		writeImage(new File(FileDataBaseMgr.getInstance().getPdfDir(), "knee.png"), 100, 100);
		etape.getView().findViewById(R.id.btnFileEtapePhoto).performClick();
		host.idle();
		fileChooserPick("knee.png");
		crop();
		assertTrue(photo.exists());

		// From the positions grid: the chosen picture replaces the photo
		etape.getView().findViewById(R.id.btnPositionsEtapePhoto).performClick();
		host.idle();
		GridView grid = host.current().getView().findViewById(R.id.gridPositions);
		// Ten position pictures. Cell 7 stores woman/p3.png, and choosing a picture deletes the
		// step's own photo file.
		assertEquals(10, grid.getCount());
		grid.performItemClick(null, 7, 7);
		host.idle();
		assertEquals("woman/p3.png\n", rows("SELECT ActionPicture FROM TableEtape"));
		assertFalse(photo.exists());
	}

	@Test
	public void arcThroughTwoPointsOfOneHeightIsKept() {
		openTrajectoryDialog();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Page 8 of the trajectory dialog is the arc, stored as TrajectoryType 9.
		showPage((ViewPager) dlg.findViewById(R.id.viewPagerParam), 8);

		// Arc tab: point 1 turned to 90 degrees, then point 2 to 180, level with point 3
		turn((NumberPicker) dlg.findViewById(R.id.pickerCenterRotation1), 90);
		turn((NumberPicker) dlg.findViewById(R.id.pickerCenterRotation2), 180);
		dlg.findViewById(R.id.buttonEnregistrer).performClick();
		idleFor(500);
		// Both rotations are stored: 90 for point 1 and 180 for point 2.
		assertEquals("9|90|180\n", rows("SELECT TrajectoryType, TrajectoryRotation, TrajectoryRotation2 FROM TableEtape"));
	}

	@Test
	public void exportAndImport() throws Exception {
		host.drawer(5);
		Fragment lib = host.current();
		menu(lib, R.id.action_save_protocole_libre);
		// Saving with no protocol selected is refused with a toast.
		assertEquals("Select a protocol first", ShadowToast.getTextOfLatestToast());

		menu(lib, R.id.action_new_protocole_libre);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		addCatalogueSteps(2);
		long first = id("SELECT _id FROM TableEtape WHERE Position = 1");
		photo(first);
		lib.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_protocole_libre));
		// The export runs in the background behind a progress dialog, so the archive is read only
		// after that dialog closes.
		waitForProgress();
		File lpg = new File(FileDataBaseMgr.getInstance().getPdfDir(), "New free protocol.lpg");
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(lpg)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		Collections.sort(entries);
		// The archive holds protocol.csv and one JPEG named by the id of the step with a photo;
		// the second step, without a photo, adds no entry.
		assertEquals("[" + first + ".jpg, protocol.csv]", entries.toString());

		// Import through the file chooser: a new protocol in the first folder, with its steps and photo
		menu(lib, R.id.action_load_protocole_libre);
		fileChooserPick(lpg.getName());
		waitForProgress();
		// The import first shows the protocol dialog, prefilled with the archived name.
		assertTrue(host.screenText().contains("[dialog]\nFree protocol\nName\nNew free protocol"));
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The imported copy gets id 2 and, like the exported protocol, sits in folder 1.
		assertEquals("1|New free protocol|1\n2|New free protocol|1\n", rows("SELECT _id, Nom, IDRepertoire FROM TableProtocoleLibre"));
		String copy = "SELECT Position, ActionPicture, Instruction, ActionDuration, BoardTargetType, TrajectoryType FROM TableEtape WHERE IDProtocoleLibre = ";
		// The step columns of both protocols must match row for row.
		assertEquals(rows(copy + 1), rows(copy + 2));
		long imported = id("SELECT _id FROM TableEtape WHERE IDProtocoleLibre = 2 AND Position = 1");
		// The photo is written under the imported step's new id.
		assertTrue(new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(imported)).exists());
		assertEquals(2, ((ListView) lib.getView().findViewById(R.id.listEtapes)).getCount());
	}

	@Test
	public void newProtocolSavedIntoAnotherFolder() {
		host.drawer(5);
		Fragment lib = host.current();
		for (String folder : new String[] { "Neck care", "Ankle care" }) {
			menu(lib, R.id.action_new_repertoire);
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(folder);
			host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		}
		String[] protocols = { "Chin tucks", "Ankle circles" };
		for (int folder = 0; folder < 2; folder++) {
			menu(lib, R.id.action_new_protocole_libre);
			Dialog edit = ShadowDialog.getLatestDialog();
			((EditText) edit.findViewById(R.id.editTextNom)).setText(protocols[folder]);
			((ListView) edit.findViewById(R.id.listRepertoires)).performItemClick(null, folder, folder);
			host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("Neck care|Chin tucks\nAnkle care|Ankle circles\n", rows("SELECT r.Nom, p.Nom FROM TableRepertoireProtocoleLibre r "
				+ "JOIN TableProtocoleLibre p ON p.IDRepertoire = r._id ORDER BY p._id"));
		ExpandableListView tree = lib.getView().findViewById(R.id.listExercices);
		// "Ankle circles" is child 0 of group 1, and group 0 holds only its one protocol.
		assertEquals("Ankle circles", ((ProtocoleLibreInfos) tree.getExpandableListAdapter().getChild(1, 0)).mStrNom);
		assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void libraryShownWithoutTabStrip() {
		host.drawer(2);
		// The screen at drawer position 2 sets two action-bar tabs; opening the library must
		// remove them and restore standard navigation.
		assertEquals(2, activity.getActionBar().getTabCount());
		host.drawer(5);
		assertEquals(0, activity.getActionBar().getTabCount());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
	}

	@Test
	public void trajectoryDialogBackAfterActivityRecreated() {
		openTrajectoryDialog();

		// Recreated by the system (a configuration change the activity doesn't handle): the dialog is restored
		host.activity.recreate();
		host.idle();
		DialogFragment dlg = (DialogFragment) host.activity.get().getFragmentManager().findFragmentByTag("trajectoire_dlg");
		assertTrue(dlg.getDialog().isShowing());
	}

	// --- helpers ---

	/** A new protocol with one catalogue step, opened on its trajectory tab, whose edit dialog is shown. */
	private void openTrajectoryDialog() {
		// The new protocol's single step is opened, and page 3 of the step's pager is the
		// trajectory page.
		Fragment lib = newProtocol();
		addCatalogueSteps(1);
		ListView steps = lib.getView().findViewById(R.id.listEtapes);
		steps.performItemClick(steps.getChildAt(0), 0, 0);
		host.idle();
		Fragment etape = host.current();
		showPage((ViewPager) etape.getView().findViewById(R.id.viewPagerParam), 3);
		menu(etape, R.id.action_edit);
	}

	private void idleFor(long ms) {
		// Advances the main looper's clock by ms, running tasks posted with delays up to then,
		// such as page changes and delayed dialogs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void menu(Fragment f, int id) {
		// Calls the handler directly with a fake item, with no menu inflated, then idles so any
		// resulting transaction or dialog appears.
		f.onOptionsItemSelected(new RoboMenuItem(id));
		host.idle();
	}

	/** Back as on a device: the host's Activity.onBackPressed finishes instead of popping. */
	private void back(int times) {
		for (int i = 0; i < times; i++) {
			activity.getFragmentManager().popBackStackImmediate();
		}
		host.idle();
	}

	/** Long-press menu of a list row, then one of its items. */
	private void contextMenu(ListView list, int row, int item) {
		idleFor(100);
		// row is an adapter position. getChildAt counts only visible rows, so the first visible
		// position is subtracted to get the child index.
		list.getChildAt(row - list.getFirstVisiblePosition()).showContextMenu();
		host.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		host.idle();
	}

	private void pick(int row) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
		host.idle();
	}

	private void selectTab(int i) {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(i));
		idleFor(1000);
	}

	private View page(Fragment protocoles, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so a page
		// is found without going through the adapter.
		return protocoles.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerRemote + ":" + i).getView();
	}

	private void showPage(ViewPager pager, int i) {
		// No smooth scroll: the pager jumps straight to the page, and the 500 ms idle lets its
		// fragment attach.
		pager.setCurrentItem(i, false);
		idleFor(500);
	}

	private void saveOnPage(Dialog dlg, int tab) {
		showPage((ViewPager) dlg.findViewById(R.id.viewPagerParam), tab);
		dlg.findViewById(R.id.buttonEnregistrer).performClick();
		idleFor(500);
	}

	/** Turns a picker to a value, as a swipe on it would. */
	private void turn(NumberPicker picker, int value) {
		// NumberPicker.setValue does not notify the listener, so the old value is read first and
		// the listener is called by hand.
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	private String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private Fragment newProtocol() {
		host.drawer(5);
		Fragment lib = host.current();
		menu(lib, R.id.action_new_protocole_libre);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		return lib;
	}

	/** "Add step" on the selected protocol: man, the shoulders' exercise, "+" on its steps. */
	private void addCatalogueSteps(int n) {
		menu(host.current(), R.id.action_add_etape);
		host.current().getView().findViewById(R.id.buttonHomme).performClick();
		host.idle();
		View corps = page(host.current(), 0);
		Drawable d = activity.getDrawable(R.drawable.man_front);
		float h = corps.getHeight();
		// The silhouette is scaled to the page height and keeps the drawable's aspect ratio. For
		// an 800-high page and a drawable twice as tall as wide, w is 400.
		float w = h * d.getIntrinsicWidth() / d.getIntrinsicHeight();
		long t = SystemClock.uptimeMillis();
		// The front figure is centred on the first quarter of the width, and 0.14 and 0.19 are the
		// shoulder zone's ratios; 20 reaches the middle of the zone's square. On a page 1280 wide
		// with w 400, x is 320 - 200 + 56 + 20 = 196.
		float x = corps.getWidth() / 4 - w / 2 + 0.14f * w + 20;
		corps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0.19f * h + 20, 0));
		corps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0.19f * h + 20, 0));
		host.idle();
		pick(0);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listEtapes);
		for (int i = 0; i < n; i++) {
			// i % 2 alternates the first two listed steps, so odd counts add one more of the
			// first.
			list.getChildAt(i % 2).findViewById(R.id.addButton).performClick();
		}
		ShadowDialog.getLatestDialog().dismiss();
		// Two pops undo the two screens pushed above, the man/woman choice and the catalogue, and
		// the library becomes current again.
		back(2);
	}

	/** A photo of a step, as the camera and crop would leave it. */
	private void photo(long etapeID) throws Exception {
		// Same size and format as a cropped camera photo, so it stands for one without running the
		// crop.
		writeImage(new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(etapeID)), 216, 432);
	}

	private static void writeImage(File file, int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Runs the crop activity that the app started and hands its result back. */
	private void crop() {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Only create() runs, so the result the crop activity has set by then is the result the
		// app receives.
		ActivityController<CropImage> cropper = Robolectric.buildActivity(CropImage.class, request).create();
		shadowOf(activity).receiveResult(request, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
		host.idle();
	}

	private void fileChooserPick(String name) {
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView files = find(chooser.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < files.getCount(); i++) {
			// Items are compared with the name as plain strings; if none matches, nothing is
			// clicked, and the caller's next wait or assertion fails.
			if (name.equals(files.getItemAtPosition(i))) {
				files.performItemClick(null, i, i);
			}
		}
	}

	/** Waits for the background export or import to close its progress dialog (the one on top). */
	private void waitForProgress() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		// At most 100 rounds of 50 ms, about five seconds, idling the looper each round so the
		// background task's completion can close the dialog.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			host.idle();
		}
		assertFalse(progress.isShowing());
	}

	private static Bitmap draw(View v) {
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private long id(String sql) {
		// Expects one row with one column; trim drops the trailing newline before parsing.
		return Long.parseLong(rows(sql).trim());
	}

	private String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		Cursor c = DataBaseHelper.getInstance(activity).GetDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Columns are joined with '|' and each row ends with '\n', so a folder row reads
				// as "1|Spine\n".
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}
}
