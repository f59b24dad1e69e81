/*
 * Tests the physiotherapist screens in one scenario: create one with every text field and a camera
 * photo, edit the town and replace the photo with a file, then assign and delete. Photos go
 * through the camera or file chooser, then the crop activity, whose result is handed back by hand
 * because Robolectric does not run started activities. Each stage is checked in the database, the
 * list row count and the stored photo file.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.KineInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.kine.KineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

/**
 * Physiotherapists from the README's start: new and edit with every field and a photo, assign, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class KineJobsTest {
	/**
	 * Same order as the values and saved arrays in the test, which are compared position by
	 * position.
	 */
	private static final int[] FIELDS = { R.id.editKineNom, R.id.editKinePrenom, R.id.editKineTitre, R.id.editKineAdresse,
			R.id.editKineVille, R.id.editKineCodePostal, R.id.editKineTel, R.id.editKineTelPortable, R.id.editKineEmail };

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

	private static void picture(String path, int width, int height, int color) throws Exception {
		// A solid-colour PNG of the given size, used as the photo source; its colour later shows
		// which picture was stored.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the crop activity that the dialog started and hands its result back. */
	private void crop() {
		// The crop activity is the next activity started for a result after the photo is chosen;
		// it is built with that same intent and its result is handed back to the main activity.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		CropImage cropper = Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		host.idle();
	}

	private void contextItem(KineFragment list, int id) {
		// Position 0, so the context-menu item acts on the first and only row.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
		list.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		host.idle();
	}

	@Test
	public void newEditAssignAndDeleteAPhysiotherapist() throws Exception {
		PatientDataSource patients = new PatientDataSource(activity);
		PatientInfos patient = new PatientInfos();
		patient.mNom = "Martin";
		// A patient without a physiotherapist, the target of the assign action below.
		patients.SavePatient(patient, false);
		// Drawer entry 4 opens the physiotherapist list fragment.
		host.drawer(4);
		KineFragment list = (KineFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
		ListView rows = activity.findViewById(R.id.listKines);

		// new, every field, a photo from the camera
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_kine));
		host.idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		String[] values = { "Durand", "Anne", "Dr", "1 rue Haute", "Lyon", "69000", "0400000000", "0600000000", "a@b.org" };
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) dlg.findViewById(FIELDS[i])).setText(values[i]);
		}
		dlg.findViewById(R.id.btnContactPhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a 400 by 300 red picture where the camera intent asked for its output, as a
		// camera app would.
		picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 400, 300, Color.RED);
		// RESULT_OK with no data, so the app must read the picture from the output path it gave.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop();
		((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();

		KineInfos kine = new KineDataSource(activity).getListKine().get(0);
		String[] saved = { kine.mNom, kine.mPrenom, kine.mTitre, kine.mAdresse, kine.mVille, kine.mCodePostal, kine.mTel,
				kine.mTelPortable, kine.mEmail };
		assertArrayEquals(values, saved);
		File photo = new File(FileDataBaseMgr.getInstance().formatKineImagePath(kine.mID));
		Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
		// The stored photo is 256 by 256 whatever the source size: 400 by 300 here, 200 by 100 on
		// edit.
		assertEquals(256, stored.getWidth());
		assertEquals(256, stored.getHeight());
		// No photo file exists for id 0, so the photo was saved under the new row's id.
		assertFalse(new File(FileDataBaseMgr.getInstance().formatKineImagePath(0)).exists());
		assertEquals(1, rows.getCount());

		// edit: another town and a photo file chosen in the export folder
		rows.performItemClick(null, 0, 0);
		host.idle();
		dlg = ShadowDialog.getLatestDialog();
		assertEquals("Lyon", ((TextView) dlg.findViewById(R.id.editKineVille)).getText().toString());
		((TextView) dlg.findViewById(R.id.editKineVille)).setText("Paris");
		// A blue picture in the PDF export folder, which the file chooser lists.
		picture(FileDataBaseMgr.getInstance().getPdfDir() + "/portrait.png", 200, 100, Color.BLUE);
		dlg.findViewById(R.id.btnFileEtapePhoto).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser's list is the first child of its content view; row 0 is the only file
		// written there.
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		files.performItemClick(null, 0, 0);
		crop();
		((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals("Paris", new KineDataSource(activity).getKine(kine.mID).mVille);
		stored = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(256, stored.getWidth());
		// The centre pixel is mostly blue and hardly red, so the blue file replaced the red photo.
		int pixel = stored.getPixel(128, 128);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

		// assign to every patient without one, then delete
		contextItem(list, R.id.action_kine_affecter);
		assertEquals(kine.mID, patients.getPatient(patient.mID).mIDKine);
		// Deleting the physiotherapist clears the patient's link back to 0 and removes the photo
		// file and the list row.
		contextItem(list, R.id.action_kine_delete);
		assertEquals(0, patients.getPatient(patient.mID).mIDKine);
		assertFalse(photo.exists());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listKines)).getCount());
	}
}
