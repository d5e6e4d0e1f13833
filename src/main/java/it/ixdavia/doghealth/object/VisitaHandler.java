/*
 * Stores and reads vet visit records for a dog through DbHandler, and keeps each visit's scheduled
 * reminder in step through NotificheHandler. Every public method opens the database around its own
 * work. A method that calls another one, as insertVisita calls getVisita, must therefore close
 * first. Writes that involve a reminder save the row, reload it, schedule the reminder from the
 * reloaded visit and save the returned notification id back. Cursor rows become Visita objects in
 * getVisitaByCursor.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;
import java.util.Date;

public class VisitaHandler {

	private final DbHandler db;
	/**
	 * Passed to NotificheHandler when scheduling or cancelling reminders.
	 */
	private final Context applicationContext;
	
	private final static String TAG = "VisitaHandler";
	
	public VisitaHandler(Context applicationContext)
	{
		this.applicationContext = applicationContext;
		db = new DbHandler(applicationContext);
	}
	
	public boolean insertVisita(int dogId,
			Date dataVisita,
			Date dataRichiamoProssimaVisita,
			String veterinario,
			int idVeterinario,
			String descrizione)
	{
		try
		{
			long id = 0;
			
			db.open();
			// The notification id starts at 0 because the reminder is created only after the row
			// exists.
			Visita v = new Visita(dogId, dataVisita, dataRichiamoProssimaVisita, veterinario, idVeterinario, descrizione, 0);
			id = db.insertVisita( v );
			// Closed here because getVisita opens the database itself.
			db.close();
			
			// Reloads the saved visit by the id the insert returned, so the reminder is scheduled
			// from the stored record.
			v = getVisita((int)id);
			
			// programma la notifica
			long idNotifica = NotificheHandler.scheduleNotification(applicationContext, v);
			
			// aggiorna l'id notifica sul db
			db.open();
			// Rewrites the row with the new notification id; an exception at any step is caught
			// and reported as false.
			db.updateVisita( new Visita(dogId, v.getId(), dataVisita, dataRichiamoProssimaVisita, veterinario, idVeterinario, descrizione, idNotifica) );
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "insertVisita");
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean updateVisita(int id, 
			int dogId,
			Date dataVisita, 
			Date dataRichiamoProssimaVisita, 
			String veterinario, 
			int idVeterinario,
			String descrizione,
			long idNotifica)
	{
		try
		{
			db.open();
			db.updateVisita(new Visita(dogId, id, dataVisita, dataRichiamoProssimaVisita, veterinario, idVeterinario, descrizione, idNotifica));
			db.close();
			
			// A notification id of 0 means the visit has no reminder, so only the row is updated.
			// Otherwise the old reminder, say id 7, is cancelled, a new one is scheduled, and its
			// id, say 12, is saved in place of 7.
			if(idNotifica != 0)
			{
				// rimuove la vecchia (tipo 3 = visita)
				NotificheHandler.delelteScheduledNotification(applicationContext, EventoGenerico.TIPO_VISITA, (int)idNotifica);
				// programma la nuova				
				Visita v = getVisita(id);				
				long idnuova = NotificheHandler.scheduleNotification(applicationContext, v);
				// aggiorna il db
				db.open();
				db.updateVisita(new Visita(dogId, id, dataVisita, dataRichiamoProssimaVisita, veterinario, idVeterinario, descrizione, idnuova ));
				db.close();
			}
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "updateVisita");
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteVisita(Visita v)
	{
		try
		{
			db.open();		
			db.deleteVisita(v.getId());
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "deleteVisita");
			e.printStackTrace();
		}
		return false;
	}

	public ArrayList<Visita> getAllVisitaByDogId(int idDog)
	{
		ArrayList<Visita> values = new ArrayList<Visita>();
		db.open();
		Cursor c = db.getAllVisita(idDog);
		// Gives an empty list, never null, when the dog has no visits; the cursor is closed on
		// both branches.
		if (c != null  &&  c.moveToFirst()) 
		{
			do
			{
				Visita tmp = getVisitaByCursor(c);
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
	
	public Visita getVisita(int idVisita)
	{
		Visita v = null;
		db.open();
		Cursor c = db.getVisitaById(idVisita);
		// Returns null when no row has this id.
		if (c != null  &&  c.moveToFirst()) 
		{
			v = getVisitaByCursor(c);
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
	
	public Visita getVisitaByIdNotifica(int idNotifica)
	{
		Visita v = null;
		
		db.open();
		Cursor c = db.getVisitaByIdNotifica(idNotifica);
		
		// Finds the visit that owns a given reminder id, or returns null when none does.
		if(c != null && c.moveToFirst())
		{
			v = getVisitaByCursor(c);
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
	
	private Visita getVisitaByCursor(Cursor c)
	{
		Visita v = null;
		
		if(c==null)
			return v;
		
		int idIndex = c.getColumnIndex("_id");
		int dataVisitaIndex = c.getColumnIndex("data_visita");
		int dataRichiamoVisitaIndex = c.getColumnIndex("data_richiamo_visita");
		int dogIdIndex = c.getColumnIndex("dog_id");
		int veterinarioIndex = c.getColumnIndex("veterinario");
		int idVeterinarioIndex = c.getColumnIndex("id_veterinario");
		int descrizioneIndex = c.getColumnIndex("descrizione");
		int idNotificaIndex = c.getColumnIndex("id_notifica");
		
		// Dates are stored as text holding milliseconds, so "2000" becomes new Date(2000). A null
		// column leaves the date null, and non-numeric text makes Long.parseLong throw.
		Date dataVisita = null;
		if(c.getString(dataVisitaIndex) != null)
			dataVisita = new Date(Long.parseLong(c.getString(dataVisitaIndex)));
		
		Date dataRichiamoVisita = null;
		if(c.getString(dataRichiamoVisitaIndex) != null)
			dataRichiamoVisita = new Date(Long.parseLong(c.getString(dataRichiamoVisitaIndex)));
		
		// The notification id column is read as an int and widened to the constructor's long
		// parameter.
		v = new Visita(c.getInt(dogIdIndex), 
				c.getInt(idIndex), 
				dataVisita,
				dataRichiamoVisita,
				c.getString(veterinarioIndex),
				c.getInt(idVeterinarioIndex),
				c.getString(descrizioneIndex),
				c.getInt(idNotificaIndex));
		
		return v;
	}

	public boolean removeNotifica(int idVisita) {
		try
		{
			db.open();
			// Changes only the stored row and does not call NotificheHandler.
			db.rimuoveNotificaVisita(idVisita);
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "removeNotifica");
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean updateIdNotifica(int idVisita, long idNotifica)
	{
		try
		{
			db.open();
			// Stores the given notification id without scheduling any reminder.
			db.aggiornaIdNotificaVisita(idVisita, idNotifica);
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
