/*
 * Creates, changes, deletes and reads veterinarian records through DbHandler; no reminders are
 * involved. Each public method opens the database, does one operation and closes it. The write
 * methods catch any exception, log it and return false, while the read methods let exceptions
 * through. Rows come back as Veterinario objects built by getVeterinarioByCursor, which finds each
 * column by name.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;

public class VeterinarioHandler {

	private final DbHandler db;
	
	private final static String TAG = "VeterinarioHandler";
	
	public VeterinarioHandler(Context applicationContext)
	{
		db = new DbHandler(applicationContext);
	}
	
	public boolean insertVeterinario(String nome, 
			String citta,
			String indirizzo,
			double latitudine,
			double longitudine,
			String tel1,
			String mob1,
			String email,
			String sitoWeb,
			String fax1,
			String apertura,
			String note)
	{
		try
		{

			db.open();
			// The id 0 is passed because the row does not exist yet; the id the insert produces is
			// not handed back to the caller.
			db.insertVeterinario( new Veterinario(0, nome, citta, indirizzo, latitudine, longitudine, tel1, mob1, email, sitoWeb, fax1, apertura, note) );
			db.close();
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "insertVeterinario");
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean updateVeterinario(int id,
			String nome,
			String citta,
			String indirizzo,
			double latitudine,
			double longitudine,
			String tel1,
			String mob1,
			String email,
			String sitoWeb,
			String fax1,
			String apertura,
			String note)
	{
		try
		{
			db.open();

			// Every field is rewritten from the arguments, so callers must pass the current values
			// of any fields they do not mean to change.
			db.updateVeterinario(new Veterinario(id,
					nome,
					citta,
					indirizzo,
					latitudine,
					longitudine,
					tel1,
					mob1,
					email,
					sitoWeb,
					fax1,
					apertura,
					note));

			db.close();

			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "updateVeterinario");
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteVeterinario(Veterinario v)
	{
		try
		{
			db.open();		

			// Only the id of the given object is used to pick the row.
			db.deleteVeterinario(v.getId());
			db.close();			
			
			return true;
		} catch(Exception e)
		{
			Log.e(TAG, "errore su " + "deleteVeterinario");
			e.printStackTrace();
		}
		return false;
	}
	
	public ArrayList<Veterinario> getAllVeterinari()
	{
		ArrayList<Veterinario> values = new ArrayList<Veterinario>();
		db.open();
		Cursor c = db.getAllVeterinari();
		// An empty table gives an empty list rather than null; the cursor is closed on both
		// branches.
		if (c != null  &&  c.moveToFirst()) 
		{
			do
			{
				Veterinario tmp = getVeterinarioByCursor(c);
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
	
	
	
	public Veterinario getVeterinario(int idVeterinario)
	{
		Veterinario v = null;
		db.open();
		Cursor c = db.getVeterinarioById(idVeterinario);
		// Returns null when no row has this id.
		if (c != null  &&  c.moveToFirst()) 
		{
			v = getVeterinarioByCursor(c);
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

	private Veterinario getVeterinarioByCursor(Cursor c)
	{
		Veterinario v = null;
		
		if(c==null)
			return v;
		
		int idIndex = c.getColumnIndex("_id");
		int nomeIndex = c.getColumnIndex("nome");
		int cittaIndex = c.getColumnIndex("citta");		
		int indirizzoIndex = c.getColumnIndex("indirizzo");
		// Coordinates are read as doubles and the remaining fields as strings, so a null text
		// column leaves that field null.
		int latitudineIndex = c.getColumnIndex("latitudine");
		int longitudineIndex = c.getColumnIndex("longitudine");
		int tel1Index = c.getColumnIndex("tel_1");
		int mob1Index = c.getColumnIndex("mob_1");
		int emailIndex = c.getColumnIndex("email");
		int siteWebIndex = c.getColumnIndex("sito_web");
		int fax1Index = c.getColumnIndex("fax_1");
		int aperturaIndex = c.getColumnIndex("apertura");
		int noteIndex = c.getColumnIndex("note");

		v = new Veterinario(c.getInt(idIndex), 
				c.getString(nomeIndex), 
				c.getString(cittaIndex),
				c.getString(indirizzoIndex),
				c.getDouble(latitudineIndex),
				c.getDouble(longitudineIndex),
				c.getString(tel1Index),
				c.getString(mob1Index),
				c.getString(emailIndex),
				c.getString(siteWebIndex),
				c.getString(fax1Index),
				c.getString(aperturaIndex),
				c.getString(noteIndex));
		
		return v;
	}
}
