/*
 * Saves, edits, deletes and reads intake records through DbHandler and keeps each record's
 * scheduled notification in step with it. Inserting saves the record, reads it back, asks
 * NotificheHandler for a notification and stores the returned notification id on the row. Updating
 * replaces that notification when the row already has one. Write methods log any exception and
 * return false, while read methods let exceptions pass to the caller.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;
import java.util.Date;

public class SomministrazioneHandler {
	
	private static final String TAG = "SomministrazioneHandler";
	private final DbHandler db;
	/**
	 * Kept to pass to NotificheHandler when scheduling or cancelling notifications.
	 */
	private final Context applicationContext;
	
	public SomministrazioneHandler(Context context) {
		super();
		this.applicationContext = context;
		this.db = new DbHandler(context);
	}

	public boolean insertSomministrazione(int dogId, Date dateDa, Date dateA,
			String name, int frequenzaOre, String dose, String veterinario, int idVeterinario, String descrizione){
		try{	
			db.open();
			// Saved first with notification id 0, since the notification is built from the stored
			// row and its id.
			Somministrazione somministraione = new Somministrazione(dogId, dateDa, dateA, name, frequenzaOre, dose, veterinario, idVeterinario, descrizione, 0);
			long insertedSomministrazioneId = db.insertSomministrazione(somministraione);
			// Closed here because getSomministrazione opens and closes the same handle itself.
			db.close();

			//creo la notifica
			Somministrazione insertedSomministrazione = getSomministrazione((int)insertedSomministrazioneId);

			long newIdNotifica = NotificheHandler.scheduleNotification(applicationContext, insertedSomministrazione);
			
			//aggiorno l'id della notifca
			db.open();
			// Rewrites every field along with the new notification id. If any step after the
			// insert throws, the row stays saved with notification id 0 and the method still
			// returns false.
			db.updateSomministrazione(new Somministrazione(insertedSomministrazione.getId(), 
					dogId,  dateDa, dateA,
					name, frequenzaOre, dose, veterinario, idVeterinario, descrizione, newIdNotifica));
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su insertSomministrazione");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean updateSomministrazione(int id, int dogId, Date dateDa, Date dateA,
			String name, int frequenzaOre, String dose, String veterinario, int idVeterinario, String descrizione, long idNotifica){
		try{
			db.open();
			db.updateSomministrazione(new Somministrazione(id, dogId, dateDa, dateA, name, 
					frequenzaOre, dose, veterinario, idVeterinario, descrizione, idNotifica));
			db.close();
			
			// A notification id of 0 means none is set, so the row is saved without creating or
			// cancelling any notification.
			if(idNotifica != 0){
				//killo la notifica
				NotificheHandler.delelteScheduledNotification(applicationContext, EventoGenerico.TIPO_SOMMINISTRAZIONE, (int)idNotifica);
				
				//setto una nuova notifica
				Somministrazione updatedSomministrazione = getSomministrazione(id);				
				long newIdNotifica = NotificheHandler.scheduleNotification(applicationContext, updatedSomministrazione);

				//aggiorno l'id della notifca
				db.open();
				db.updateSomministrazione(new Somministrazione(id, dogId, dateDa, dateA,
						name, frequenzaOre, dose, veterinario, idVeterinario, descrizione, newIdNotifica));
				db.close();
				
			}

			
		}
		catch(Exception e) {
			Log.e(TAG, "errore su updateSomministrazione");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes only the row; no notification is cancelled here.
	 */
	public boolean deleteSomministrazione(Somministrazione somministrazione){
		try{
			db.open();
			db.deleteSomministrazione(somministrazione.getId());
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su deleteSomministrazione");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns an empty list, never null, when no rows match.
	 */
	public ArrayList<Somministrazione> getAllSomministrazioniByDogId(int dogId){
		ArrayList<Somministrazione> items = new ArrayList<Somministrazione>();
		db.open();
		Cursor cursor = db.getAllSomministrazione(dogId);
		Somministrazione elem;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	do{
		    		elem = getSomministrazioneByCursor(cursor);
		    		items.add(elem);
		    	} while (cursor.moveToNext());	
		    	cursor.close();
	        }
	        else{
	        	cursor.close();
	        }
		}
		db.close();
		return items;
	}
	
	public Somministrazione getSomministrazione(int id){
		db.open();
		Cursor cursor = db.getSomministrazioneById(id);
		Somministrazione somministrazione = null;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	somministrazione = getSomministrazioneByCursor(cursor);
		    	cursor.close();
	        }
	        else{
	        	cursor.close();
	        }
		}
		db.close();
		return somministrazione;
	}
	
	/**
	 * Finds the record whose stored notification id matches, taking the first row, or returns null
	 * when there is none.
	 */
	public Somministrazione getSomministrazioneByIdNotifica(int idNotifica){
		db.open();
		Cursor cursor = db.getSomministrazioneByIdNotifica(idNotifica);
		Somministrazione somministrazione = null;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	somministrazione = getSomministrazioneByCursor(cursor);
		    	cursor.close();
	        }
	        else{
	        	cursor.close();
	        }
		}
		db.close();
		return somministrazione;
	}
	
	private Somministrazione getSomministrazioneByCursor(Cursor cursor){
		if(cursor == null){
			return null;
		}
		
		int idId = cursor.getColumnIndex("_id");
		int idDATA_FINE = cursor.getColumnIndex("data_fine");
		int idDATA_INIZIO = cursor.getColumnIndex("data_inizio");
		int idDOG_ID = cursor.getColumnIndex("dog_id");
		int idDOSE = cursor.getColumnIndex("dose");
		int idFREQUENZA_ORE = cursor.getColumnIndex("frequenza_ore");
		int idNOME = cursor.getColumnIndex("nome");
		int idNOTE = cursor.getColumnIndex("note");
		int idVETERINARIO = cursor.getColumnIndex("veterinario");
		int idVETERINARIO_ID = cursor.getColumnIndex("id_veterinario");
		// Looked up under the name id_notifca exactly. The value is read with getInt and widened
		// to the long notification id.
		int idNOTIFICA_ID = cursor.getColumnIndex("id_notifca");
		
		// Start and end are stored as epoch milliseconds in text; a null column gives a null date.
		Date dateDa = null;
		if(cursor.getString(idDATA_INIZIO) != null){
			dateDa = new Date(Long.parseLong(cursor.getString(idDATA_INIZIO)));
		}
		Date dateA = null;
		if(cursor.getString(idDATA_FINE) != null){
			dateA = new Date(Long.parseLong(cursor.getString(idDATA_FINE)));
		}
		
		Somministrazione somministrazione = new Somministrazione(cursor.getInt(idId), cursor.getInt(idDOG_ID), dateDa, 
				dateA, cursor.getString(idNOME), cursor.getInt(idFREQUENZA_ORE), cursor.getString(idDOSE),
				cursor.getString(idVETERINARIO), cursor.getInt(idVETERINARIO_ID), cursor.getString(idNOTE),
				cursor.getInt(idNOTIFICA_ID));
		
		return somministrazione;
	}
	
	/**
	 * Hands the record id to DbHandler's notification removal for intake rows; no NotificheHandler
	 * call is made here.
	 */
	public boolean removeNotifica(int idSomministrazione){
		try{
			db.open();
			db.rimuoveNotificaSomministrazione(idSomministrazione);
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su removeNotifica");
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	/**
	 * Writes only the notification id, without the full-row rewrite used by insert and update.
	 */
	public boolean updateIdNotifica(int idSomministrazione, long newIdNotifca){
		try{
			db.open();
			db.aggiornaIdNotificaSomministrazione(idSomministrazione, newIdNotifca);
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su updateIdNotifica");
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
}
