/*
 * Stores and reads vaccination records for a dog through DbHandler, and keeps each record's
 * scheduled reminder in step with it through NotificheHandler. Every public method opens the
 * database, does its work and closes it again. A method that calls another one, as insertVaccino
 * calls getVaccino, must therefore close first. Writes that involve a reminder save the row,
 * reload it, schedule the reminder from the reloaded record and then save the returned
 * notification id back. Reads turn cursor rows into Vaccino objects through getVaccinoByCursor.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;
import java.util.Date;

public class VaccinoHandler {

	private final DbHandler db;
	/**
	 * Kept for NotificheHandler, which takes a Context to schedule and cancel reminders; the
	 * DbHandler gets it only in the constructor.
	 */
	private final Context applicationContext;
	private static VaccinoHandler instance = null;
	
	private final static String TAG = "VaccinoHandler";
	
	public VaccinoHandler(Context applicationContext)
	{
		this.applicationContext = applicationContext;
		db = new DbHandler(applicationContext);
	}
	
	public boolean insertVaccino(int dogId,
			String name,
			Date dataVaccino,
			Date dataRichiamoVaccino,
			String veterinario,
			int idVeterinario,
			String note)
	{
		try
		{
			long id = 0;
			
			db.open();
			// The notification id starts at 0 because no reminder exists until the row has been
			// saved.
			Vaccino v = new Vaccino(dogId, dataVaccino, dataRichiamoVaccino, name, veterinario, idVeterinario, note, 0);
			id = db.insertVaccino( v );
			// Closed before getVaccino because that method opens the database itself.
			db.close();
			
			// Reloads the saved row by the id the insert returned, so the reminder is scheduled
			// from the record as stored.
			v = getVaccino((int)id);
			
			// programma la notifica
			long idNotifica = NotificheHandler.scheduleNotification(applicationContext, v);
			
			// aggiorna l'id notifica sul db
			db.open();
			// The second write repeats the same fields and adds the new notification id; an
			// exception at any step is caught and reported as false.
			db.updateVaccino( new Vaccino(dogId, v.getId(), dataVaccino, dataRichiamoVaccino, name, veterinario, idVeterinario, note, idNotifica) );
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "insertVaccino");
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean updateVaccino(int id, 
			int dogId,
			String name, 
			Date dataVaccino, 
			Date dataRichiamoVaccino, 
			String veterinario, 
			int idVeterinario,
			String noteLibere,
			long idNotifica)
	{
		try
		{
			db.open();
			db.updateVaccino(new Vaccino(dogId, id, dataVaccino, dataRichiamoVaccino, name, veterinario, idVeterinario, noteLibere, idNotifica));
			db.close();
			
			// A notification id of 0 means no reminder, so only the row is rewritten. Otherwise
			// the old reminder, say id 5, is cancelled, a new one is scheduled from the reloaded
			// row, and its id, say 9, replaces 5 in the row.
			if(idNotifica != 0)
			{
				// rimuove la vecchia (tipo 2 = vaccino)
				NotificheHandler.delelteScheduledNotification(applicationContext, EventoGenerico.TIPO_VACCINO, (int)idNotifica);
				
				Vaccino v = getVaccino(id);				
				// programma la notifica
				long idNuova = NotificheHandler.scheduleNotification(applicationContext, v);
				// aggiorna il db
				db.open();
				db.updateVaccino(new Vaccino(dogId, id, dataVaccino, dataRichiamoVaccino, name, veterinario, idVeterinario, noteLibere, idNuova));
				db.close();
			}
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "updateVaccino");
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteVaccino(Vaccino v)
	{
		try
		{
			db.open();		
			db.deleteVaccino(v.getId());
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "deleteDog");
			e.printStackTrace();
		}
		return false;
	}

	public ArrayList<Vaccino> getAllVacciniByDogId(int idDog)
	{
		ArrayList<Vaccino> values = new ArrayList<Vaccino>();
		db.open();
		Cursor c = db.getAllVaccini(idDog);
		// Gives an empty list, never null, when the dog has no vaccinations; the cursor is closed
		// on both branches.
		if (c != null  &&  c.moveToFirst()) 
		{
			do
			{
				Vaccino tmp = getVaccinoByCursor(c);
				values.add(tmp);
			}
			while (c.moveToNext());
			c.close();
		}
		else
		{
			if(c!=null)
				c.close();
		}
		db.close();
		
		return values;
	}
	
	public Vaccino getVaccino(int idVaccino)
	{
		Vaccino v = null;
		db.open();
		Cursor c = db.getVaccinoById(idVaccino);
		// Returns null when no row has this id.
		if (c != null  &&  c.moveToFirst()) 
		{
			v = getVaccinoByCursor(c);
			c.close();			
		}
		else
		{
			if(c!=null)
				c.close();
		}
		db.close();
		
		return v;
	}
	
	public Vaccino getVaccinoByIdNotifica(int idNotifica)
	{
		Vaccino v = null;
		
		db.open();
		Cursor c = db.getVaccinoByIdNotifica(idNotifica);
		
		if(c != null && c.moveToFirst())
		{
			v = getVaccinoByCursor(c);
			c.close();
		}
		else
		{
			if(c!=null)
				c.close();
		}
		
		db.close();
		
		return v;
	}
	
	private Vaccino getVaccinoByCursor(Cursor c)
	{
		Vaccino v = null;
		
		if(c==null)
			return v;
		
		int idIndex = c.getColumnIndex("_id");
		int nameIndex = c.getColumnIndex("name");
		int dataVaccinoIndex = c.getColumnIndex("data_vaccino");		
		int dataRichiamoVaccinoIndex = c.getColumnIndex("data_richiamo_vaccino");
		int dogIdIndex = c.getColumnIndex("dog_id");
		int veterinarioIndex = c.getColumnIndex("veterinario");
		int idVeterinarioIndex = c.getColumnIndex("id_veterinario");
		int noteIndex = c.getColumnIndex("note");
		int idNotificaIndex = c.getColumnIndex("id_notifica");
		
		// Dates are stored as text holding milliseconds, so "1500" becomes new Date(1500). A null
		// column leaves the date null, and non-numeric text makes Long.parseLong throw.
		Date dataVaccino = null;
		if(c.getString(dataVaccinoIndex) != null)
			dataVaccino = new Date(Long.parseLong(c.getString(dataVaccinoIndex)));
		
		Date dataRichiamoVaccino = null;
		if(c.getString(dataRichiamoVaccinoIndex) != null)
			dataRichiamoVaccino = new Date(Long.parseLong(c.getString(dataRichiamoVaccinoIndex)));
		
		// The notification id column is read as an int and widened to the long the constructor
		// takes.
		v = new Vaccino(c.getInt(dogIdIndex), 
				c.getInt(idIndex), 
				dataVaccino,
				dataRichiamoVaccino,
				c.getString(nameIndex),
				c.getString(veterinarioIndex),
				c.getInt(idVeterinarioIndex),
				c.getString(noteIndex),
				c.getInt(idNotificaIndex));
		
		return v;
	}
	
	public boolean removeNotifica(int idVaccino)
	{
		try
		{
			db.open();
			// Changes only the stored row; no reminder is cancelled here through NotificheHandler.
			db.rimuoveNotificaVaccino(idVaccino);
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "removeNotifica");
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean updateIdNotifica(int idVaccino, long idNotifica)
	{
		try
		{
			db.open();
			// Writes the given notification id to the row without scheduling anything.
			db.aggiornaIdNotificaVaccino(idVaccino, idNotifica);
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "updateIdNotifica");
			e.printStackTrace();
		}
		
		return false;
	}
}
