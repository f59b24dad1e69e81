// A small stand-in written for this project, replacing FileChooserDialog of the android-file-dialog
// library (ar.com.daidalos.afiledialog), which no package registry serves.
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog listing the files of one folder whose names match a regular expression. A tap on a
 * file calls every listener with that file, then closes the dialog.
 */
public class FileChooserDialog extends Dialog {

	public interface OnFileSelectedListener {
		void onFileSelected(Dialog source, File file);
		void onFileSelected(Dialog source, File folder, String name);
	}

	private final List<OnFileSelectedListener> mListeners = new ArrayList<OnFileSelectedListener>();
	private final List<File> mFiles = new ArrayList<File>();
	private final ArrayAdapter<String> mAdapter;
	private File mFolder;
	private String mFilter;

	public FileChooserDialog(Context context) {
		super(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		ListView list = new ListView(context);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mFiles.get(position);
				for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(mListeners)) {
					listener.onFileSelected(FileChooserDialog.this, file);
				}
				dismiss();
			}
		});
		setContentView(list);
	}

	public void loadFolder(String folderPath) {
		mFolder = new File(folderPath);
		setTitle(folderPath);
		refresh();
	}

	public void setFilter(String regex) {
		mFilter = regex;
		refresh();
	}

	public void addListener(OnFileSelectedListener listener) {
		mListeners.add(listener);
	}

	private void refresh() {
		mFiles.clear();
		mAdapter.clear();
		File[] files = (mFolder != null) ? mFolder.listFiles() : null;
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && (mFilter == null || file.getName().matches(mFilter))) {
					mFiles.add(file);
					mAdapter.add(file.getName());
				}
			}
		}
	}
}
