/*
 * Reads one file in chunks of the given size and posts each chunk, Base64-encoded, as a numbered
 * file-part event on the local bus. The thread registers on the bus when it is constructed and
 * unregisters when run ends, even after a read error.
 */
package com.qualerel.huber360.srv;

import android.util.Base64;

import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFilePart;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSenderThread implements Runnable {
	
	File mFileToSend;
	int mBufferSize;

	// Local bus
	private EventBus mLocalBus;
		
	/**
	 * Thread d'envoi de fichier 
	 */
	public FileSenderThread(EventBus LocalBus, File fileToSend, int bufferSize){
		
		mFileToSend = fileToSend;
		mBufferSize = bufferSize;
		mLocalBus = LocalBus;
		mLocalBus.register(this);
	}

	// Déclarer l'abonnement
	public void onEvent(EventMachineComRequest evt){ 
	}

	@Override
	public void run() {
		
		long index = 0;
		byte[] buffer = new byte[mBufferSize];
		long nTaille = mFileToSend.length();
		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(mFileToSend);
			while (true) {
				int bytesReaded = inputStream.read(buffer);
				if (bytesReaded == -1){
					break;
				}
				
				// Only the first bytesReaded bytes are encoded, so the last chunk carries no stale
				// data from the previous read. For example, a 10000-byte file with a 4096-byte
				// buffer gives parts of 4096, 4096 and 1808 bytes.
				String strbuffer = Base64.encodeToString(buffer, 0, bytesReaded, Base64.DEFAULT);
				
				// Each part is identified by the file's absolute path and an index that starts at
				// 0.
				EventMachineComRequestSendPushFilePart evt = new EventMachineComRequestSendPushFilePart(mFileToSend.getAbsolutePath(), index, strbuffer);

				// Pusher l'évenement
				mLocalBus.post(evt);
				
				index++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// This sits in finally, so the registration made in the constructor also ends when
			// opening or reading the file fails.
			mLocalBus.unregister(this);
		}
	}

}
