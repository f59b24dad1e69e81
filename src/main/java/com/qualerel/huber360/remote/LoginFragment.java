/*
 * Lists every patient returned by PatientDataSource, each row carrying a photo, the name, the
 * first name and two buttons that post start requests on the EventBus. onCreateView opens the
 * cursor and builds the adapter, and onDestroyView closes that cursor, so each rebuilt view gets a
 * fresh query. The fragment stays registered on the default EventBus from onCreate to onDestroy.
 * The adapter also implements SectionIndexer, which maps an alphabet letter to a list position.
 */
package com.qualerel.huber360.remote;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequest;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.util.SideSelector;

import de.greenrobot.event.EventBus;

import java.io.File;

public class LoginFragment extends Fragment {

	private ListView mPatientsListView;
	private File mMediaStorageDir;
	private Cursor mCursor;
	private PatientsCursorAdapter mCursorAdapter;
	PatientDataSource mDatasource;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remote_fragment_login, container, false);

		mPatientsListView = (ListView) view.findViewById(R.id.listePatients);
		
		mDatasource = new PatientDataSource(getActivity());
		
		mCursor = mDatasource.getAllPatient(null);
		
	    // Patient photos are kept in ImageID under the app's external files directory, and
	    // SetContactImage builds file names inside it.
	    mMediaStorageDir = new File(getActivity().getExternalFilesDir(null), "ImageID");

		// A flag value of 0 asks the CursorAdapter for neither auto-requery nor a content
		// observer.
		int filtre = 0;

		mCursorAdapter = new PatientsCursorAdapter(getActivity(),
				R.layout.remote_layout_liste_patients_item, mCursor, filtre);

		mPatientsListView.setAdapter(mCursorAdapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		// The cursor is closed here rather than in onDestroy because onCreateView queries a new
		// cursor whenever the view is rebuilt.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroyView();
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        EventBus.getDefault().register(this);
	    }	
	 
	 @Override
	    public void onDestroy() {
	        EventBus.getDefault().unregister(this);	     
	        super.onDestroy();
	    }
	 
	 /**
	  * EventBus 2 refuses to register a class that has no onEvent method, so this empty handler
	  * also lets register() in onCreate succeed.
	  */
	 public void onEvent(final EventAppUpdate evt) {
		}
	
	public void SetContactImage(ImageView imageView, long  ID) {
		final  BitmapFactory.Options options = new BitmapFactory.Options();
	
		options.inSampleSize = 2;
		String strtrPhotoPath;
		// For ID 42 the path is ImageID/42~2.jpg, and inSampleSize 2 decodes the image at half its
		// width and half its height.
		strtrPhotoPath = mMediaStorageDir.getPath() + File.separator + String.valueOf(ID) + "~2" + ".jpg";
		File file = new File(strtrPhotoPath);
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(strtrPhotoPath, options);
			imageView.setImageBitmap(bm);
		}
		else {
			// A row whose photo file does not exist falls back to a generic person drawable.
			imageView.setImageResource(R.drawable.large_person);
		}

	}

	 // Adapter de ListView avec index alphabétique pour la barre latérale
	public class PatientsCursorAdapter extends ResourceCursorAdapter implements
                                                                    SectionIndexer
                                            {

		public PatientsCursorAdapter(Context context, int layout, Cursor c,
				int flags) {
			super(context, layout, c, flags);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView nomTxt = (TextView) view.findViewById(R.id.patientName);
			nomTxt.setText(cursor.getString(cursor
					.getColumnIndex("Nom")));
			TextView PrenomTxt = (TextView) view.findViewById(R.id.patientDetail);
			PrenomTxt.setText(cursor.getString(cursor
					.getColumnIndex("Prenom")));
			ImageView imageView = (ImageView) view.findViewById(R.id.patientPicture);
			long  ID = cursor.getLong(cursor.getColumnIndex("_id"));
			// This runs on every bind, so a recycled row always shows the image of its current
			// patient, decoded from disk again.
			SetContactImage(imageView, ID);

			 final Button buttonExercice = (Button)  view.findViewById(R.id.buttonExercice);
			 // The listeners are replaced on each bind, and the posted request carries only its
			 // type, not which row was tapped.
			 buttonExercice.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {	  
		        	  EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_DemarrerChoixSeanceExercice));	   		         
		          }
		      });
	        
			 final Button buttonBilan = (Button)  view.findViewById(R.id.buttonBilan);
			 buttonBilan.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {	  
		        	  EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_DemarrerSeanceBilan));		         
		          }
		      });
			 
			
		}


		@Override
		protected void onContentChanged() {
			super.onContentChanged();
			notifyDataSetChanged();
		}


		@Override
		public Object[] getSections() {

			Object[] letters = new String[SideSelector.ALPHABET.length];
			for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
				letters[i] = String.valueOf(SideSelector.ALPHABET[i]);
			}
			return letters;
		}


		@Override
		public int getPositionForSection(int sectionIndex) {

			// Scans the rows in order. For section 'M' and last names Albert, martin, Moreau it
			// returns 1, because each name is upper-cased before its first letter is compared.
			// With no match it returns 0, and an empty Nom makes charAt(0) throw.
			for (int i = 0; i < getCount(); i++) {

				Cursor cursor = (Cursor) getItem(i);
				String lastName = cursor.getString(cursor
						.getColumnIndex("Nom")).toUpperCase();

				char item = lastName.charAt(0);
				char alpha = SideSelector.ALPHABET[sectionIndex];

				if (item == alpha) {
					return i;
				}
			}
			return 0;

		}


		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}	
}
