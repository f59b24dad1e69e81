/*
 * Sends the step photos of the selected free protocols over the local bus, one file at a time,
 * with a handshake. The constructor builds a property event (path, name, size) for each step whose
 * image file exists. run posts each property event and blocks until another thread calls nextFile.
 * It then streams that file as Base64 parts of at most 4096 bytes. The bus registration lasts from
 * construction until run has handled the whole list.
 */
package com.qualerel.huber360.srv;

import android.util.Base64;

import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFilePart;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFileProp;
import com.qualerel.huber360.db.DefinitionProtocoleLibreInfos;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Version amélioréer de FileSenderThread
 */
public class FileSenderThreadEx implements Runnable {
	
	// Local bus
	private EventBus mLocalBus;
	
	/**
	 * One buffer serves every sendFile call; each chunk is encoded before the next read overwrites
	 * it.
	 */
	private static final int NB_BUFFER_SIZE = 4096;
	ArrayList<EventMachineComRequestSendPushFileProp> mListeFileProp = new ArrayList<EventMachineComRequestSendPushFileProp>();
	byte[] mBuffer = new byte[NB_BUFFER_SIZE];
		
	/**
	 * Thread d'envoi de fichier 
	 */
	public FileSenderThreadEx(EventBus LocalBus, ArrayList<DefinitionProtocoleLibreInfos> listProtocoleLibres){
		
		// Pour chaque protocole libre sélectionné
		for (int i = 0; i < listProtocoleLibres.size(); i++){
			// Pour chaque étape
		    ArrayList<EtapeInfos> listeEtapes = listProtocoleLibres.get(i).mListeEtapes;
			// The file list is fixed here at construction; run sends only these files, in protocol
			// order and then step order.
			for (int j = 0; j < listeEtapes.size(); j++){
		    	long ID = listeEtapes.get(j).mID;
		    	
		    	// Vérifier si un fichier photo existe
		    	String strtrPhotoPath = FileDataBaseMgr.getInstance().formatEtapeImagePath(ID); 
		    	File file = new File(strtrPhotoPath);
		    	// Steps without an existing photo file are skipped, so the list can be shorter
		    	// than the number of steps, or empty.
		    	if (file.exists()){

		    		// The file is announced under the step ID plus ".jpg", so step 42 becomes
		    		// "42.jpg".
		    		EventMachineComRequestSendPushFileProp fileProp = 
		    				new EventMachineComRequestSendPushFileProp(file.getAbsolutePath(), Long.toString(ID) + ".jpg", file.length());
		    		
		    		mListeFileProp.add(fileProp);
		    	}
		    }
		}
		
		mLocalBus = LocalBus;
		mLocalBus.register(this);
	}

	// Déclarer l'abonnement
	public void onEvent(EventMachineComRequest evt){ 
	}
	
	/**
	 * Wakes the run thread that is waiting after posting a property event. notify must be called
	 * while holding this object's monitor, hence the synchronized block.
	 */
	public void nextFile(){
		synchronized (this) {
			this.notify();
		}
		
		
	}

	@Override
	public void run() {
		
		for (int i = 0; i < mListeFileProp.size(); i++){
			EventMachineComRequestSendPushFileProp fileProp = mListeFileProp.get(i);
			
			// Envoyer le message de Push du fichier sur le bus
			mLocalBus.post(fileProp);
			
			// wait also requires the monitor. After waking, whether through nextFile or an
			// interrupt, whose trace is only printed, the file is sent.
			synchronized (this) {
				try {
					// Attendre OK du responder
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}				
			
			// Traiter l'envoi du fichier
			sendFile(fileProp);
		}
		
		mLocalBus.unregister(this);
	}
	
	/**
	 * Streams one announced file; a read failure is printed and the loop in run moves on to the
	 * next file.
	 */
	private void sendFile(EventMachineComRequestSendPushFileProp evt){
		
		long index = 0;
		File fileToSend = new File(evt.mStrFilePath);
		long nTaille = fileToSend.length();
		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileToSend);
			while (true) {
				int bytesReaded = inputStream.read(mBuffer);
				if (bytesReaded == -1){
					break;
				}
				
				String strbuffer = Base64.encodeToString(mBuffer, 0, bytesReaded, Base64.DEFAULT);
				
				// Parts are keyed by the event's mStrFileID rather than the path. The index
				// restarts at 0 for each file.
				EventMachineComRequestSendPushFilePart eventPushFilePart = 
						new EventMachineComRequestSendPushFilePart(evt.mStrFileID, index, strbuffer);

				// Pusher l'évenement
				mLocalBus.post(eventPushFilePart);
				
				// Incrément du compteur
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
		}
	}

}
