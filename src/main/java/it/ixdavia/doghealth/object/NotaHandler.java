/*
 * Stores and reads a dog's notes through DbHandler, opening the handle before each operation and
 * closing it after. The write methods log any exception and turn it into a false result. The read
 * methods let exceptions pass to the caller and return null when no row matches.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.utils.DbHandler;

public class NotaHandler {
	
	private static final String TAG = "NotaHandler";
	private final DbHandler db;
	private static NotaHandler instance;
	
	public NotaHandler(Context context) {
		super();
		this.db = new DbHandler(context);
	}
	
	public boolean insertNota(int dogId, String note){
		try{	
			db.open();
			Nota nota = new Nota(dogId, note);
			db.insertNota(nota);
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su insertNota");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean updateNota(int dogId, int id , String note){
		try{
			db.open();
			Nota nota = new Nota(id, dogId, note);
			db.updateNota(nota);
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su updateNota");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Only the id of the given note is used to pick the row to delete.
	 */
	public boolean deleteNota(Nota nota){
		try{
			db.open();
			db.deleteNota(nota.getId());
			db.close();
		}
		catch(Exception e) {
			Log.e(TAG, "errore su deleteNota");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Walks every row for the dog and keeps the last one read, so with three matching rows the
	 * third is returned.
	 */
	public Nota getNotaByDogId(int id){
		db.open();
		Cursor cursor = db.getNotaByDog(id);
		Nota nota = null;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	do{
		    		nota = getNotaByCursor(cursor);
		    	} while (cursor.moveToNext());	
		    	cursor.close();
	        }
	        else{
	        	cursor.close();
	        }
		}
		db.close();
		return nota;
	}
	
	public Nota getNota(int id){
		db.open();
		Cursor cursor = db.getNotaById(id);
		Nota nota = null;
		if (cursor != null) {
			if(cursor.moveToFirst()){				
		    	nota = getNotaByCursor(cursor);
		    	cursor.close();
	        }
	        else{
	        	cursor.close();
	        }
		}
		db.close();
		return nota;
	}
	
	/**
	 * Looks up the _id, dog_id and note columns by name, so it works whatever column order the
	 * query returns.
	 */
	private Nota getNotaByCursor(Cursor cursor){
		if(cursor == null){
			return null;
		}
		
		int idId = cursor.getColumnIndex("_id");
		int idDOG_ID = cursor.getColumnIndex("dog_id");
		int idNOTE = cursor.getColumnIndex("note");
		
		return new Nota(cursor.getInt(idId), cursor.getInt(idDOG_ID), cursor.getString(idNOTE));
	}
}
