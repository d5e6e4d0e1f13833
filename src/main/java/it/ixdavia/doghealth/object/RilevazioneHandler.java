/*
 * Saves, updates, deletes and reads a dog's measurements through DbHandler, with each method
 * opening the handle first and closing it when done. Every record carries a tipo, and the list
 * query filters on both dog and tipo. Write methods log any exception and return false. Read
 * methods do not catch, so a failure there reaches the caller.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;
import java.util.Date;

public class RilevazioneHandler {
	
	private static final String TAG = "RilevazionePesoHandler";
	private final DbHandler db;
	
	public RilevazioneHandler(Context context) {
		super();
		this.db = new DbHandler(context);
	}

	public boolean insertRilevazione(int dogId, double peso, Date dataRilevazione, String note, int tipo){
		try{	
			db.open();
			Rilevazione rilevazione = new Rilevazione(dogId, peso, dataRilevazione, note, tipo);
			db.insertRilevazione(rilevazione);
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su insertRilevazionePeso");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean updateRilevazione(int id, int dogId, double peso, Date dataRilevazione, String note, int tipo){
		try{
			db.open();
			Rilevazione rilevazione = new Rilevazione(id, dogId, peso, dataRilevazione, note, tipo);
			db.updateRilevazione(rilevazione);
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su updateRilevazionePeso");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Only the record's id picks the row to delete.
	 */
	public boolean deleteRilevazione(Rilevazione rilevazione){
		try{
			db.open();
			db.deleteRilevazione(rilevazione.getId());
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su deleteRilevazionePeso");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns an empty list, never null, when the cursor is null or has no rows, and one entry per
	 * row otherwise.
	 */
	public ArrayList<Rilevazione> getAllRilevazioni(int dogId, int tipo){
		ArrayList<Rilevazione> items = new ArrayList<Rilevazione>();
		db.open();
		Cursor cursor = db.getAllRilevazioni(dogId, tipo);
		Rilevazione elem;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	do{
		    		elem = getRilevazioneByCursor(cursor);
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
	
	/**
	 * Reads only the first row of the result and returns null when there is none.
	 */
	public Rilevazione getRilevazione(int id){
		db.open();
		Cursor cursor = db.getRilevazioneById(id);
		Rilevazione rilevazione = null;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	rilevazione = getRilevazioneByCursor(cursor);
		    	cursor.close();
	        }
	        else{
	        	cursor.close();
	        }
		}
		db.close();
		return rilevazione;
	}
	
	private Rilevazione getRilevazioneByCursor(Cursor cursor){
		if(cursor == null){
			return null;
		}
		
		// Columns are found by name, so the query may return them in any order.
		int idId = cursor.getColumnIndex("_id");
		int idDOG_ID = cursor.getColumnIndex("dog_id");
		int idPESO = cursor.getColumnIndex("peso");
		int idDATARILEVAZIONE = cursor.getColumnIndex("data_rilevazione");
		int idNOTA = cursor.getColumnIndex("nota");
		int idTIPO = cursor.getColumnIndex("tipo");
		
		// The date column holds epoch milliseconds as text. A null column gives a null date, and
		// text that is not a whole number makes Long.parseLong throw NumberFormatException out of
		// the read method.
		Date dataRilevazione = null;
		if(cursor.getString(idDATARILEVAZIONE) != null){
			dataRilevazione = new Date(Long.parseLong(cursor.getString(idDATARILEVAZIONE)));
		}
		
		Rilevazione rilevazione = new Rilevazione(cursor.getInt(idId), cursor.getInt(idDOG_ID), cursor.getDouble(idPESO),
				dataRilevazione, cursor.getString(idNOTA), cursor.getInt(idTIPO));
		
		return rilevazione;
	}
}
