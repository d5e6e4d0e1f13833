/*
 * Stores dogs and the records kept for each dog in one SQLite database, with insert, update,
 * delete and query methods for the dog, vaccino, visite, nota, somministrazioni, rilevazionepeso,
 * eventi and veterinario tables. A caller builds the handler, calls open() so the inner
 * SQLiteOpenHelper creates or upgrades the schema and hands back a writable database, uses the
 * per-table methods, then calls close(). Writes copy an object's getters into ContentValues,
 * turning each Date into its millisecond count. Reads return a raw Cursor that the caller walks
 * and closes. The nested MetaData classes hold the table and column names used by the CREATE
 * strings, the upgrade steps and every method.
 */
package it.ixdavia.doghealth.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.ixdavia.doghealth.object.Antiparassitario;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.Nota;
import it.ixdavia.doghealth.object.Rilevazione;
import it.ixdavia.doghealth.object.Somministrazione;
import it.ixdavia.doghealth.object.Vaccino;
import it.ixdavia.doghealth.object.Veterinario;
import it.ixdavia.doghealth.object.Visita;

/**
 * Holds one helper and one database handle per instance. Every method except close() reads mDb
 * directly, so open() must run first or the call throws NullPointerException.
 */
public class DbHandler {
	private final String TAG = DbHandler.class.getSimpleName();

	/**
	 * File name handed to SQLiteOpenHelper, which resolves it inside the app's database directory.
	 */
	public static final String DB_NAME = "doghandlerdb";
	/**
	 * Schema version. SQLiteOpenHelper compares it with the version stored in the file and calls
	 * onUpgrade when the stored one is lower. Raising it therefore needs a matching step in
	 * onUpgrade, with the CREATE strings kept in step.
	 */
	private static final int DB_VERSION = 9;

	Context mContext;
	DbHelper mDbHelper;
	/**
	 * Null until open() runs. After close() it still refers to the closed database.
	 */
	SQLiteDatabase mDb;
	
	/**
	 * Current dog schema, used only on a fresh install. onUpgrade brings older files to the same
	 * columns step by step, so a column added here also needs an ALTER step there. The TEXT date
	 * columns receive Date.getTime() numbers, which TEXT affinity stores as text.
	 */
	private static final String DOG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + DogMetaData.TABLE + " (" +
			DogMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			DogMetaData.NAME + " TEXT NOT NULL, " +
			DogMetaData.ALTEZZA_GARRESE_CM + " REAL, " +
			DogMetaData.PESO_KG + " REAL, " +
			DogMetaData.CHIP + " TEXT, " +
			DogMetaData.RAZZA + " TEXT, " +
			DogMetaData.SESSO + " TEXT, " +
			DogMetaData.TIPO_ANIMALE + " INT DEFAULT 0, " +
			DogMetaData.DATA_ISCRIZIONE + " TEXT, " +
			DogMetaData.CODICE_RICONOSCIMENTO + " TEXT, " +
			DogMetaData.TAGLIA + " TEXT, " +
			DogMetaData.COLORE + " TEXT, " +
			DogMetaData.MANTELLO + " , " +
			DogMetaData.MACCHIE + " TEXT, " +
			DogMetaData.PELO + " TEXT, " +
			DogMetaData.MUSO + " TEXT, " +
			DogMetaData.ORECCHIE + " TEXT, " +
			DogMetaData.CODA + " TEXT, " +
			DogMetaData.NOME_SU_PEDIGREE + " TEXT, " +
			DogMetaData.ENCI + " TEXT, " +
			DogMetaData.SEGNI_PARTICOLARI + " TEXT, " +
			DogMetaData.DATA_NASCITA + " TEXT);";
	
	/**
	 * dog_id links a row to a dog's _id by value only. No foreign key is declared, so SQLite
	 * neither checks it nor removes these rows when the dog is deleted. id_notifica holds whatever
	 * id the caller stores, and 0 after rimuoveNotificaVaccino.
	 */
	private static final String VACCINO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + VaccinoMetaData.TABLE + " (" +
			VaccinoMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			VaccinoMetaData.NAME + " TEXT NOT NULL, " +
			VaccinoMetaData.DOG_ID + " INTEGER, " + 
			VaccinoMetaData.VETERINARIO_ID + " INTEGER, " + 
			VaccinoMetaData.VETERINARIO_NOME + " TEXT, " + 
			VaccinoMetaData.DATA_VACCINO + " TEXT, " +
			VaccinoMetaData.NOTE + " TEXT, " +
			VaccinoMetaData.ID_NOTIFICA + " INTEGER, " +
			VaccinoMetaData.DATA_RICHIAMO_VACCINO + " TEXT);";
	
	/**
	 * Same layout as the vaccino table without the name column, with descrizione in place of note.
	 */
	private static final String VISITE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + VisitaMetaData.TABLE + " (" +
			VisitaMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			VisitaMetaData.DOG_ID + " INTEGER, " + 
			VisitaMetaData.VETERINARIO_ID + " INTEGER, " + 
			VisitaMetaData.VETERINARIO_NOME + " TEXT, " + 
			VisitaMetaData.DATA_VISITA + " TEXT, " +
			VisitaMetaData.DESCRIZIONE + " TEXT, " +
			VisitaMetaData.ID_NOTIFICA + " INTEGER, " +
			VisitaMetaData.DATA_RICHIAMO_VISITA + " TEXT);";
	
	/**
	 * One free text per row. A dog can have any number of rows here.
	 */
	private static final String NOTE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + NoteMetaData.TABLE + " (" +
			NoteMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			NoteMetaData.DOG_ID + " INTEGER, " + 
			NoteMetaData.NOTE + " TEXT);";
	
	/**
	 * frequenza_ore is an integer hour count. data_inizio and data_fine hold millisecond counts,
	 * and data_fine is NULL whenever the object's end date is null at update time.
	 */
	private static final String SOMMINISTRAZIONI_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SomministrazioniMetaData.TABLE + " (" +
			SomministrazioniMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			SomministrazioniMetaData.DOG_ID + " INTEGER, " + 
			SomministrazioniMetaData.NOME_FARMACO + " TEXT, " + 
			SomministrazioniMetaData.VETERINARIO_ID + " INTEGER, " + 
			SomministrazioniMetaData.VETERINARIO_NOME + " TEXT, " + 
			SomministrazioniMetaData.DATA_INIZIO_SOMMINISTRAZIONI + " TEXT, " +
			SomministrazioniMetaData.DATA_FINE_SOMMINISTRAZIONI + " TEXT, " +
			SomministrazioniMetaData.FREQUNZA_ORE + " INTEGER, " +
			SomministrazioniMetaData.NOTE + " TEXT, " +
			SomministrazioniMetaData.ID_NOTIFICA + " INTEGER, " +
			SomministrazioniMetaData.DOSE + " TEXT);";
	
	/**
	 * tipo separates kinds of measurement stored in one table, defaulting to 0 for rows written
	 * without it. getAllRilevazioni always filters on it.
	 */
	private static final String RILEVAZIONI_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + RilevazioniMetaData.TABLE + " (" +
			RilevazioniMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			RilevazioniMetaData.DOG_ID + " INTEGER, " + 
			RilevazioniMetaData.DATA_RILEVAZIONE + " TEXT, " +
			RilevazioniMetaData.NOTA + " TEXT, " +
			RilevazioniMetaData.TIPO + " INTEGER DEFAULT 0, " +
			RilevazioniMetaData.VALORE + " TEXT);";
	
	/**
	 * Same columns as somministrazioni plus a text tipo.
	 */
	private static final String ANTIPARASSITARI_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + AntiparassitariMetaData.TABLE + " (" +
			AntiparassitariMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			AntiparassitariMetaData.DOG_ID + " INTEGER, " + 
			AntiparassitariMetaData.NOME + " TEXT, " + 
			AntiparassitariMetaData.TIPO + " TEXT, " + 
			AntiparassitariMetaData.VETERINARIO_ID + " INTEGER, " +
			AntiparassitariMetaData.VETERINARIO_NOME + " TEXT, " +
			AntiparassitariMetaData.DATA_INIZIO + " TEXT, " +
			AntiparassitariMetaData.DATA_FINE + " TEXT, " +
			AntiparassitariMetaData.FREQUNZA_ORE + " INTEGER, " +
			AntiparassitariMetaData.NOTE + " TEXT, " +
			AntiparassitariMetaData.ID_NOTIFICA + " INTEGER, " +
			AntiparassitariMetaData.DOSE + " TEXT);";
	
	/**
	 * Has no dog_id. Other tables point at a vet through id_veterinario and keep their own copy of
	 * the name in veterinario, so updateVeterinario does not change those copies.
	 */
	private static final String VETERINARI_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + VeterinariMetaData.TABLE + " (" +
			VeterinariMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			VeterinariMetaData.NOME + " TEXT, " + 
			VeterinariMetaData.CITTA + " TEXT, " + 
			VeterinariMetaData.INDIRIZZO + " TEXT, " + 
			VeterinariMetaData.LATITUDINE + " REAL, " + 
			VeterinariMetaData.LONGITUDINE + " REAL, " + 
			VeterinariMetaData.TELEFONO_1 + " TEXT, " + 
			VeterinariMetaData.MOBILE_1 + " TEXT, " + 
			VeterinariMetaData.EMAIL + " TEXT, " + 
			VeterinariMetaData.SITO_WEB + " TEXT, " + 
			VeterinariMetaData.FAX_1 + " TEXT, " +
			VeterinariMetaData.APERTURA + " TEXT, " +
			VeterinariMetaData.NOTE + " TEXT);";

	/**
	 * Only builds the helper. No file is opened or created until open() calls getWritableDatabase.
	 */
	public DbHandler(Context context) {
		this.mContext = context;
		this.mDbHelper = new DbHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * On first use getWritableDatabase creates the file and runs onCreate; when the stored version
	 * is below DB_VERSION it runs onUpgrade instead. All schema work therefore happens inside this
	 * call.
	 */
	public void open() {
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Does nothing before the first open(), as mDb is null until then.
	 */
	public void close() {
		if (mDb != null)
			mDb.close();
	}

	/**
	 * Path of the open database file. Throws NullPointerException if open() has not run.
	 */
	public String getPath() {
		return mDb.getPath();
	}

	/**
	 * 
	 * DOG QUERY
	 * 
	 */

	public long insertDog(Dog dog) {
		// dog must not be null here, since its getters are called without a check, unlike
		// updateDog. A null date is simply left out, so its column stays NULL. A non-null date
		// goes in as getTime(), e.g. a Date one day past the epoch is stored as 86400000.
		ContentValues values = new ContentValues();
		
		values.put(DogMetaData.NAME, dog.getNome());
		values.put(DogMetaData.PESO_KG, dog.getPesoKg());
		values.put(DogMetaData.ALTEZZA_GARRESE_CM, dog.getAltezzaAlGarreseCm());
		if (dog.getDataDiNascita() != null) {
			values.put(DogMetaData.DATA_NASCITA, dog.getDataDiNascita().getTime());
		}
		values.put(DogMetaData.CHIP, dog.getChip());
		values.put(DogMetaData.RAZZA, dog.getRazza());
		values.put(DogMetaData.SESSO, dog.getSesso());
		values.put(DogMetaData.TIPO_ANIMALE, dog.getTipoAnimale());
		if (dog.getDataIscrizione() != null) {
			values.put(DogMetaData.DATA_ISCRIZIONE, dog.getDataIscrizione().getTime());
		}
		values.put(DogMetaData.CODICE_RICONOSCIMENTO, dog.getCodiceRiconoscimento());
		values.put(DogMetaData.TAGLIA, dog.getTaglia());
		values.put(DogMetaData.COLORE, dog.getColore());
		values.put(DogMetaData.MANTELLO, dog.getMantello());
		values.put(DogMetaData.MACCHIE, dog.getMacchie());
		values.put(DogMetaData.PELO, dog.getPelo());
		values.put(DogMetaData.MUSO, dog.getMuso());
		values.put(DogMetaData.ORECCHIE, dog.getOrecchie());
		values.put(DogMetaData.CODA, dog.getCoda());
		values.put(DogMetaData.NOME_SU_PEDIGREE, dog.getNomeSuPedigree());
		values.put(DogMetaData.ENCI, dog.getEnci());
		values.put(DogMetaData.SEGNI_PARTICOLARI, dog.getSegniParticolari());
		
		// insert returns the new row's _id. It returns -1 when SQLite rejects the row, for
		// instance a null name against the NOT NULL constraint.
		long dogID = mDb.insert(DogMetaData.TABLE, null, values);
		
		Log.i(TAG, "Inserito dog");
		
		return dogID;
	}
	
	/**
	 * Overwrites the row whose _id equals dog.getId() with the object's values. A null dog is
	 * ignored.
	 */
	public void updateDog(Dog dog) {
		if (dog == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(DogMetaData.NAME, dog.getNome());
		values.put(DogMetaData.PESO_KG, dog.getPesoKg());
		values.put(DogMetaData.ALTEZZA_GARRESE_CM, dog.getAltezzaAlGarreseCm());
		// A null date is skipped, which leaves the stored date as it was instead of clearing it.
		// The vaccino, visita, somministrazione and antiparassitario updates clear their end dates
		// instead.
		if (dog.getDataDiNascita() != null) {
			values.put(DogMetaData.DATA_NASCITA, dog.getDataDiNascita().getTime());
		}
		values.put(DogMetaData.CHIP, dog.getChip());
		values.put(DogMetaData.RAZZA, dog.getRazza());
		values.put(DogMetaData.SESSO, dog.getSesso());
		values.put(DogMetaData.TIPO_ANIMALE, dog.getTipoAnimale());
		if (dog.getDataIscrizione() != null) {
			values.put(DogMetaData.DATA_ISCRIZIONE, dog.getDataIscrizione().getTime());
		}
		values.put(DogMetaData.CODICE_RICONOSCIMENTO, dog.getCodiceRiconoscimento());
		values.put(DogMetaData.TAGLIA, dog.getTaglia());
		values.put(DogMetaData.COLORE, dog.getColore());
		values.put(DogMetaData.MANTELLO, dog.getMantello());
		values.put(DogMetaData.MACCHIE, dog.getMacchie());
		values.put(DogMetaData.PELO, dog.getPelo());
		values.put(DogMetaData.MUSO, dog.getMuso());
		values.put(DogMetaData.ORECCHIE, dog.getOrecchie());
		values.put(DogMetaData.CODA, dog.getCoda());
		values. put(DogMetaData.NOME_SU_PEDIGREE, dog.getNomeSuPedigree());
		values.put(DogMetaData.ENCI, dog.getEnci());
		values.put(DogMetaData.SEGNI_PARTICOLARI, dog.getSegniParticolari());

		// _id is the primary key, so at most one row changes. An id with no row changes nothing
		// and raises no error.
		mDb.update(DogMetaData.TABLE, values, DogMetaData.ID + "=" + dog.getId(), null);
		
		Log.i(TAG, "updateDog");
	}

	/**
	 * Removes only the dog row. Its rows in the other per-dog tables stay until the matching
	 * deleteDogVaccini, deleteDogVisite, deleteDogNota, deleteDogSomministrazioni,
	 * deleteDogRilevazioni and deleteDogAntiparassitario calls run with the same id.
	 */
	public void deleteDog(int dogId) {
		mDb.delete(DogMetaData.TABLE, DogMetaData.ID + "=" + dogId, null);
	}

	/**
	 * Every dog, ordered by name ascending. The caller owns the cursor and must close it. A query
	 * failure is printed and returned as null, so callers of this and every other getter need a
	 * null check as well as an empty check.
	 */
	public Cursor getAllDogs() {
		try {
			return mDb.query(DogMetaData.TABLE, null, null, null, null, null, DogMetaData.NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Yields at most one row. An unknown id gives an empty cursor, not null.
	 */
	public Cursor getDogById(int dogId) {
		try {
			return mDb.query(DogMetaData.TABLE, null, DogMetaData.ID + "=" + dogId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 
	 * VACCINI QUERY
	 * 
	 * @param vaccino
	 */

	public long insertVaccino(Vaccino vaccino) {
		// A null object gives -1, the same value insert uses for a failed row, so callers cannot
		// tell the two apart.
		if (vaccino == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		
		values.put(VaccinoMetaData.NAME, vaccino.getName());
		values.put(VaccinoMetaData.DOG_ID, vaccino.getDogId());
		values.put(VaccinoMetaData.VETERINARIO_NOME, vaccino.getVeterinarioName());
		values.put(VaccinoMetaData.VETERINARIO_ID, vaccino.getIdVeterinario());
		values.put(VaccinoMetaData.NOTE, vaccino.getDescrizione());
		values.put(VaccinoMetaData.ID_NOTIFICA, vaccino.getIdNotifica());
		if (vaccino.getDataDa() != null) {
			values.put(VaccinoMetaData.DATA_VACCINO, vaccino.getDataDa().getTime());
		}
		if (vaccino.getDataA() != null) {
			values.put(VaccinoMetaData.DATA_RICHIAMO_VACCINO, vaccino.getDataA().getTime());
		}
		
		// The returned _id is what callers pass back to aggiornaIdNotificaVaccino, getVaccinoById
		// and deleteVaccino.
		long vaccinoCreateId = mDb.insert(VaccinoMetaData.TABLE, null, values);
		
		Log.i(TAG, "Inserito Vaccino");
		
		return vaccinoCreateId;
	}

	/**
	 * A null vaccino is ignored. Otherwise every column of the matching row is rewritten.
	 */
	public void updateVaccino(Vaccino vaccino) {
		if (vaccino == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(VaccinoMetaData.NAME, vaccino.getName());
		values.put(VaccinoMetaData.DOG_ID, vaccino.getDogId());
		values.put(VaccinoMetaData.VETERINARIO_NOME, vaccino.getVeterinarioName());
		values.put(VaccinoMetaData.VETERINARIO_ID, vaccino.getIdVeterinario());
		values.put(VaccinoMetaData.NOTE, vaccino.getDescrizione());
		values.put(VaccinoMetaData.ID_NOTIFICA, vaccino.getIdNotifica());
		if (vaccino.getDataDa() != null) {
			values.put(VaccinoMetaData.DATA_VACCINO, vaccino.getDataDa().getTime());
		}
		if (vaccino.getDataA() != null) {
			values.put(VaccinoMetaData.DATA_RICHIAMO_VACCINO, vaccino.getDataA().getTime());
		} else {
			// A missing recall date is written as NULL, so dropping it in an edit clears the
			// stored one; a null vaccination date is still left untouched. The (String) cast picks
			// one ContentValues.put overload, since a bare null would be ambiguous and not
			// compile.
			values.put(VaccinoMetaData.DATA_RICHIAMO_VACCINO, (String)null);
		}

		mDb.update(VaccinoMetaData.TABLE, values, VaccinoMetaData.ID + "=" + vaccino.getId(), null);
		
		Log.i(TAG, "updateVaccino");
	}

	/**
	 * Writes 0 into id_notifica and leaves every other column alone. Afterwards
	 * getVaccinoByIdNotifica(0) returns this row together with every other row holding 0.
	 */
	public void rimuoveNotificaVaccino(int idVaccino) {
		ContentValues values = new ContentValues();
		
		values.put(VaccinoMetaData.ID_NOTIFICA, 0);

		mDb.update(VaccinoMetaData.TABLE, values, VaccinoMetaData.ID + "=" + idVaccino, null);
		
		Log.i(TAG, "rimuoveNotificaVisita");
	}

	/**
	 * Stores a long id, but getVaccinoByIdNotifica takes an int, so it can only find ids that fit
	 * in int range.
	 */
	public void aggiornaIdNotificaVaccino(int vaccinoId, long idNotifica) {
		ContentValues values = new ContentValues();
		
		values.put(VaccinoMetaData.ID_NOTIFICA, idNotifica);

		mDb.update(VaccinoMetaData.TABLE, values, VaccinoMetaData.ID + "=" + vaccinoId, null);
		
		Log.i(TAG, "aggiornaIdNotificaVaccino");
	}

	public void deleteVaccino(int vaccinoId) {
		mDb.delete(VaccinoMetaData.TABLE, VaccinoMetaData.ID + "=" + vaccinoId, null);
	}
	
	/**
	 * Deletes every vaccination whose dog_id matches. It is the counterpart of deleteDog for this
	 * table.
	 */
	public void deleteDogVaccini(int dogId) {
		mDb.delete(VaccinoMetaData.TABLE, VaccinoMetaData.DOG_ID + "=" + dogId, null);
	}

	/**
	 * No ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public Cursor getAllVaccini(int dogId) {
		try {
			return mDb.query(VaccinoMetaData.TABLE, null, VaccinoMetaData.DOG_ID + "=" + dogId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getVaccinoById(int vaccinoId) {
		try {
			return mDb.query(VaccinoMetaData.TABLE, null, VaccinoMetaData.ID + "=" + vaccinoId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * id_notifica has no unique constraint, so the cursor may hold several rows. Passing 0 matches
	 * every row whose link was cleared.
	 */
	public Cursor getVaccinoByIdNotifica(int idNotifica) {
		try {
			return mDb.query(VaccinoMetaData.TABLE, null, VaccinoMetaData.ID_NOTIFICA + "=" + idNotifica, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * VISITE QUERY
	 * 
	 * @param visita
	 */

	public long insertVisita(Visita visita) {
		// Same null rule and date handling as insertVaccino.
		if (visita == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		
		values.put(VisitaMetaData.DOG_ID, visita.getDogId());
		values.put(VisitaMetaData.VETERINARIO_NOME, visita.getVeterinarioName());
		values.put(VisitaMetaData.VETERINARIO_ID, visita.getIdVeterinario());
		values.put(VisitaMetaData.DESCRIZIONE, visita.getDescrizione());
		values.put(VisitaMetaData.ID_NOTIFICA, visita.getIdNotifica());
		if (visita.getDataDa() != null) {
			values.put(VisitaMetaData.DATA_VISITA, visita.getDataDa().getTime());
		}
		if (visita.getDataA() != null) {
			values.put(VisitaMetaData.DATA_RICHIAMO_VISITA, visita.getDataA().getTime());
		}
		
		long visitaCreateId = mDb.insert(VisitaMetaData.TABLE, null, values);
		
		Log.i(TAG, "insertVisita");
		
		return visitaCreateId;
	}

	/**
	 * Unlike the other update methods this one returns a count: 1 when the _id exists, 0 when it
	 * does not, and -1 for a null visita.
	 */
	public long updateVisita(Visita visita) {
		if (visita == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		
		values.put(VisitaMetaData.DOG_ID, visita.getDogId());
		values.put(VisitaMetaData.VETERINARIO_NOME, visita.getVeterinarioName());
		values.put(VisitaMetaData.VETERINARIO_ID, visita.getIdVeterinario());
		values.put(VisitaMetaData.DESCRIZIONE, visita.getDescrizione());
		values.put(VisitaMetaData.ID_NOTIFICA, visita.getIdNotifica());
		if (visita.getDataDa() != null) {
			values.put(VisitaMetaData.DATA_VISITA, visita.getDataDa().getTime());
		}
		if (visita.getDataA() != null) {
			values.put(VisitaMetaData.DATA_RICHIAMO_VISITA, visita.getDataA().getTime());
		} else {
			// Same clearing rule as updateVaccino: a null recall date becomes NULL.
			values.put(VisitaMetaData.DATA_RICHIAMO_VISITA, (String)null);
		}

		long updatedRows = mDb.update(VisitaMetaData.TABLE, values, VisitaMetaData.ID + "=" + visita.getId(), null);
		
		Log.i(TAG, "updateVisita");
		
		return updatedRows;
	}
	
	/**
	 * Writes 0 into id_notifica of one visit, matching what rimuoveNotificaVaccino does for
	 * vaccinations.
	 */
	public void rimuoveNotificaVisita(int visitaId) {
		ContentValues values = new ContentValues();
		
		values.put(VisitaMetaData.ID_NOTIFICA, 0);

		mDb.update(VisitaMetaData.TABLE, values, VisitaMetaData.ID + "=" + visitaId, null);
		
		Log.i(TAG, "rimuoveNotificaVisita");
	}

	/**
	 * Replaces only id_notifica of the visit whose _id matches.
	 */
	public void aggiornaIdNotificaVisita(int visitaId, long idNotifica) {
		ContentValues values = new ContentValues();
		
		values.put(VisitaMetaData.ID_NOTIFICA, idNotifica);

		mDb.update(VisitaMetaData.TABLE, values, VisitaMetaData.ID + "=" + visitaId, null);
		
		Log.i(TAG, "rimuoveNotificaVisita");
	}

	public void deleteVisita(int visitaId) {
		mDb.delete(VisitaMetaData.TABLE, VisitaMetaData.ID + "=" + visitaId, null);
	}
	
	/**
	 * Removes all visits of one dog.
	 */
	public void deleteDogVisite(int dogId) {
		mDb.delete(VisitaMetaData.TABLE, VisitaMetaData.DOG_ID + "=" + dogId, null);
	}

	/**
	 * Same null and closing rules as getAllDogs; rows are unordered.
	 */
	public Cursor getAllVisita(int dogId) {
		try {
			return mDb.query(VisitaMetaData.TABLE, null, VisitaMetaData.DOG_ID + "=" + dogId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getVisitaById(int visitaId) {
		try {
			return mDb.query(VisitaMetaData.TABLE, null, VisitaMetaData.ID + "=" + visitaId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * May return several rows, and with 0 it returns every visit whose link was cleared.
	 */
	public Cursor getVisitaByIdNotifica(int idNotifica) {
		try {
			return mDb.query(VisitaMetaData.TABLE, null, VisitaMetaData.ID_NOTIFICA + "=" + idNotifica, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * SOMMINISTRAZIONI QUERY
	 * 
	 * @param somministrazioni
	 */

	public long insertSomministrazione(Somministrazione somministrazioni){
		// A null object returns -1. Otherwise dose, hour frequency and both dates are copied, with
		// null dates left out.
		if (somministrazioni == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		
		values.put(SomministrazioniMetaData.DOG_ID, somministrazioni.getDogId());
		values.put(SomministrazioniMetaData.DOSE, somministrazioni.getDose());
		values.put(SomministrazioniMetaData.FREQUNZA_ORE, somministrazioni.getFrequenzaOre());
		values.put(SomministrazioniMetaData.NOME_FARMACO, somministrazioni.getName());
		values.put(SomministrazioniMetaData.NOTE, somministrazioni.getDescrizione());
		values.put(SomministrazioniMetaData.VETERINARIO_ID, somministrazioni.getIdVeterinario());
		values.put(SomministrazioniMetaData.VETERINARIO_NOME, somministrazioni.getVeterinarioName());
		values.put(SomministrazioniMetaData.ID_NOTIFICA, somministrazioni.getIdNotifica());
		if (somministrazioni.getDataDa() != null) {
			values.put(SomministrazioniMetaData.DATA_INIZIO_SOMMINISTRAZIONI, somministrazioni.getDataDa().getTime());
		}
		if (somministrazioni.getDataA() != null) {
			values.put(SomministrazioniMetaData.DATA_FINE_SOMMINISTRAZIONI, somministrazioni.getDataA().getTime());
		}
		
		long somministrazioniCreateId = mDb.insert(SomministrazioniMetaData.TABLE, null, values);
		
		Log.i(TAG, "insertSomministrazione");
		
		return somministrazioniCreateId;
	}

	public void updateSomministrazione(Somministrazione somministrazioni) {
		if (somministrazioni == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(SomministrazioniMetaData.DOG_ID, somministrazioni.getDogId());
		values.put(SomministrazioniMetaData.DOSE, somministrazioni.getDose());
		values.put(SomministrazioniMetaData.FREQUNZA_ORE, somministrazioni.getFrequenzaOre());
		values.put(SomministrazioniMetaData.NOME_FARMACO, somministrazioni.getName());
		values.put(SomministrazioniMetaData.NOTE, somministrazioni.getDescrizione());
		values.put(SomministrazioniMetaData.VETERINARIO_ID, somministrazioni.getIdVeterinario());
		values.put(SomministrazioniMetaData.VETERINARIO_NOME, somministrazioni.getVeterinarioName());
		values.put(SomministrazioniMetaData.ID_NOTIFICA, somministrazioni.getIdNotifica());
		if (somministrazioni.getDataDa() != null) {
			values.put(SomministrazioniMetaData.DATA_INIZIO_SOMMINISTRAZIONI, somministrazioni.getDataDa().getTime());
		}
		if (somministrazioni.getDataA() != null) {
			values.put(SomministrazioniMetaData.DATA_FINE_SOMMINISTRAZIONI, somministrazioni.getDataA().getTime());
		} else {
			// A null end date is stored as NULL, so clearing it in an edit takes effect; a null
			// start date keeps the stored one.
			values.put(SomministrazioniMetaData.DATA_FINE_SOMMINISTRAZIONI, (String)null);
		}
		
		mDb.update(SomministrazioniMetaData.TABLE, values, SomministrazioniMetaData.ID + "=" + somministrazioni.getId(), null);
		
		Log.i(TAG, "updateVisita");
	}
	

	/**
	 * Sets id_notifca, this table's notification column, to 0.
	 */
	public void rimuoveNotificaSomministrazione(int somministrazioneId) {
		ContentValues values = new ContentValues();
		
		values.put(SomministrazioniMetaData.ID_NOTIFICA, 0);

		mDb.update(SomministrazioniMetaData.TABLE, values, SomministrazioniMetaData.ID + "=" + somministrazioneId, null);
		
		Log.i(TAG, "rimuoveNotificaSomministrazione");
	}
	
	/**
	 * Replaces only the notification column of the matching row.
	 */
	public void aggiornaIdNotificaSomministrazione(int somministrazioneId, long idNotifica) {
		ContentValues values = new ContentValues();
		
		values.put(SomministrazioniMetaData.ID_NOTIFICA, idNotifica);
		
		mDb.update(SomministrazioniMetaData.TABLE, values, SomministrazioniMetaData.ID + "=" + somministrazioneId, null);
		
		Log.i(TAG, "aggiornaIdNotificaSomministrazione");
	}

	public void deleteSomministrazione(int somministrazioneId) {
		mDb.delete(SomministrazioniMetaData.TABLE, SomministrazioniMetaData.ID + "=" + somministrazioneId, null);
	}
	
	/**
	 * Removes every somministrazione of one dog.
	 */
	public void deleteDogSomministrazioni(int dogId) {
		mDb.delete(SomministrazioniMetaData.TABLE, SomministrazioniMetaData.DOG_ID + "=" + dogId, null);
	}

	public Cursor getAllSomministrazione(int dogId) {
		try {
			return mDb.query(SomministrazioniMetaData.TABLE, null, SomministrazioniMetaData.DOG_ID + "=" + dogId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getSomministrazioneById(int somministrazioneId) {
		try {
			return mDb.query(SomministrazioniMetaData.TABLE, null, SomministrazioniMetaData.ID + "=" + somministrazioneId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getSomministrazioneByIdNotifica(int idNotifica) {
		try {
			// Uses SomministrazioniMetaData.ID_NOTIFICA, whose spelling differs from the vaccino
			// and visite column, so cursors from this table need that constant.
			return mDb.query(SomministrazioniMetaData.TABLE, null, SomministrazioniMetaData.ID_NOTIFICA + "=" + idNotifica, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * NOTE QUERY
	 * 
	 * @param nota
	 */

	public void insertNota(Nota nota) {
		// Unlike the other inserts this returns nothing, so the new note's _id is not available to
		// the caller. A null nota is ignored.
		if (nota == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(NoteMetaData.DOG_ID, nota.getDogId());
		values.put(NoteMetaData.NOTE, nota.getNote());
		
		mDb.insert(NoteMetaData.TABLE, null, values);
		
		Log.i(TAG, "insertVisita");
	}

	public void updateNota(Nota nota) {
		if (nota == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(NoteMetaData.DOG_ID, nota.getDogId());
		values.put(NoteMetaData.NOTE, nota.getNote());
		
		// Rewrites dog_id and note of the note whose _id matches.
		mDb.update(NoteMetaData.TABLE, values, NoteMetaData.ID + "=" + nota.getId(), null);
		
		Log.i(TAG, "updateVisita");
	}

	public void deleteNota(int notaId) {
		mDb.delete(NoteMetaData.TABLE, NoteMetaData.ID + "=" + notaId, null);
	}
	
	/**
	 * Removes all notes of one dog.
	 */
	public void deleteDogNota(int dogId) {
		mDb.delete(NoteMetaData.TABLE, NoteMetaData.DOG_ID + "=" + dogId, null);
	}

	/**
	 * A dog can have several notes, so the cursor can hold more than one row.
	 */
	public Cursor getNotaByDog(int dogId) {
		try {
			return mDb.query(NoteMetaData.TABLE, null, NoteMetaData.DOG_ID + "=" + dogId, null, null, null, null); // all field
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getNotaById(int notaId) {
		try {
			return mDb.query(NoteMetaData.TABLE, null, NoteMetaData.ID + "=" + notaId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 
	 * RILEVAZIONI QUERY
	 * 
	 * @param rilevazione
	 */

	public long insertRilevazione(Rilevazione rilevazione) {
		if (rilevazione == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		
		values.put(RilevazioniMetaData.DOG_ID, rilevazione.getDogId());
		if (rilevazione.getDataRilevazione() != null) {
			values.put(RilevazioniMetaData.DATA_RILEVAZIONE, rilevazione.getDataRilevazione().getTime());
		}
		// The value column, named peso, is filled from getPesoKg whatever the tipo. tipo is stored
		// next to it so getAllRilevazioni can keep kinds apart.
		values.put(RilevazioniMetaData.VALORE, rilevazione.getPesoKg());
		values.put(RilevazioniMetaData.NOTA, rilevazione.getNota());
		values.put(RilevazioniMetaData.TIPO, rilevazione.getTipo());
		
		long rilevazioneId = mDb.insert(RilevazioniMetaData.TABLE, null, values);
		
		Log.i(TAG, "insertRilevazionePeso");
		
		return rilevazioneId;
	}

	/**
	 * A null rilevazione is ignored. A null date keeps the stored one.
	 */
	public void updateRilevazione(Rilevazione rilevazione) {
		if (rilevazione == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(RilevazioniMetaData.DOG_ID, rilevazione.getDogId());
		if (rilevazione.getDataRilevazione() != null) {
			values.put(RilevazioniMetaData.DATA_RILEVAZIONE, rilevazione.getDataRilevazione().getTime());
		}
		values.put(RilevazioniMetaData.VALORE, rilevazione.getPesoKg());
		values.put(RilevazioniMetaData.NOTA, rilevazione.getNota());
		
		// tipo is not among the written values, so an update keeps the row's stored tipo.
		mDb.update(RilevazioniMetaData.TABLE, values, RilevazioniMetaData.ID + "=" + rilevazione.getId(), null);
		
		Log.i(TAG, "updateVisita");
	}

	public void deleteRilevazione(int rilevazioneId) {
		mDb.delete(RilevazioniMetaData.TABLE, RilevazioniMetaData.ID + "=" + rilevazioneId, null);
	}
	
	/**
	 * Removes measurements of every tipo for the dog.
	 */
	public void deleteDogRilevazioni(int dogId) {
		mDb.delete(RilevazioniMetaData.TABLE, RilevazioniMetaData.DOG_ID + "=" + dogId, null);
	}

	/**
	 * Matches one dog and one tipo, ordered by data_rilevazione ascending. Rows with a NULL date
	 * come first, since SQLite sorts NULL before other values in ascending order.
	 */
	public Cursor getAllRilevazioni(int dogId, int tipo) {
		try {
			return mDb.query(
					RilevazioniMetaData.TABLE,
					null,
					RilevazioniMetaData.DOG_ID + "=" + dogId + " AND " + RilevazioniMetaData.TIPO + "=" + tipo,
					null, null, null,
					RilevazioniMetaData.DATA_RILEVAZIONE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getRilevazioneById(int rilevazioneId) {
		try {
			return mDb.query(RilevazioniMetaData.TABLE, null, RilevazioniMetaData.ID + "=" + rilevazioneId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * ANTIPARASSITARI QUERY
	 * 
	 * @param antiparassitario
	 */

	public long insertAntiparassitario(Antiparassitario antiparassitario) {
		// Same pattern as insertSomministrazione, plus the text tipo column.
		if (antiparassitario == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		
		values.put(AntiparassitariMetaData.DOG_ID, antiparassitario.getDogId());
		values.put(AntiparassitariMetaData.NOME, antiparassitario.getName());
		values.put(AntiparassitariMetaData.TIPO, antiparassitario.getTipo());
		values.put(AntiparassitariMetaData.FREQUNZA_ORE, antiparassitario.getFrequenzaOre());
		values.put(AntiparassitariMetaData.DOSE, antiparassitario.getDose());
		values.put(AntiparassitariMetaData.NOTE, antiparassitario.getDescrizione());
		values.put(AntiparassitariMetaData.VETERINARIO_NOME, antiparassitario.getVeterinarioName());
		values.put(AntiparassitariMetaData.VETERINARIO_ID, antiparassitario.getIdVeterinario());
		values.put(AntiparassitariMetaData.ID_NOTIFICA, antiparassitario.getIdNotifica());
		if (antiparassitario.getDataDa() != null) {
			values.put(AntiparassitariMetaData.DATA_INIZIO, antiparassitario.getDataDa().getTime());
		}
		if (antiparassitario.getDataA() != null) {
			values.put(AntiparassitariMetaData.DATA_FINE, antiparassitario.getDataA().getTime());
		}
		
		long antiparassitarioCreateId = mDb.insert(AntiparassitariMetaData.TABLE, null, values);
		
		Log.i(TAG, "insertAntiparassitario");
		
		return antiparassitarioCreateId;
	}

	public void updateAntiparassitario(Antiparassitario antiparassitario) {
		if (antiparassitario == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(AntiparassitariMetaData.DOG_ID, antiparassitario.getDogId());
		values.put(AntiparassitariMetaData.NOME, antiparassitario.getName());
		values.put(AntiparassitariMetaData.TIPO, antiparassitario.getTipo());
		values.put(AntiparassitariMetaData.FREQUNZA_ORE, antiparassitario.getFrequenzaOre());
		values.put(AntiparassitariMetaData.DOSE, antiparassitario.getDose());
		values.put(AntiparassitariMetaData.NOTE, antiparassitario.getDescrizione());
		values.put(AntiparassitariMetaData.VETERINARIO_NOME, antiparassitario.getVeterinarioName());
		values.put(AntiparassitariMetaData.VETERINARIO_ID, antiparassitario.getIdVeterinario());
		values.put(AntiparassitariMetaData.ID_NOTIFICA, antiparassitario.getIdNotifica());
		if (antiparassitario.getDataDa() != null) {
			values.put(AntiparassitariMetaData.DATA_INIZIO, antiparassitario.getDataDa().getTime());
		}
		if (antiparassitario.getDataA() != null) {
			values.put(AntiparassitariMetaData.DATA_FINE, antiparassitario.getDataA().getTime());
		} else {
			// A null end date becomes NULL, clearing any stored one.
			values.put(AntiparassitariMetaData.DATA_FINE, (String)null);
		}
		
		mDb.update(AntiparassitariMetaData.TABLE, values, AntiparassitariMetaData.ID + "=" + antiparassitario.getId(), null);
		
		Log.i(TAG, "updateAntiparassitario");
	}

	/**
	 * Sets the notification column to 0 for one row.
	 */
	public void rimuoveNotificaAntiparassitario(int antiparassitarioId) {
		ContentValues values = new ContentValues();
		
		values.put(AntiparassitariMetaData.ID_NOTIFICA, 0);

		mDb.update(AntiparassitariMetaData.TABLE, values, AntiparassitariMetaData.ID + "=" + antiparassitarioId, null);
		
		Log.i(TAG, "rimuoveNotificaAntiparassitario");
	}

	/**
	 * Replaces only the notification column; the int lookup in getAntiparassitarioByIdNotifica
	 * limits which ids can be found again.
	 */
	public void aggiornaIdNotificaAntiparassitario(int antiparassitarioId, long idNotifica) {
		ContentValues values = new ContentValues();
		
		values.put(AntiparassitariMetaData.ID_NOTIFICA, idNotifica);

		mDb.update(AntiparassitariMetaData.TABLE, values, AntiparassitariMetaData.ID + "=" + antiparassitarioId, null);
		
		Log.i(TAG, "aggiornaIdNotificaAntiparassitario");
	}

	public void deleteAntiparassitario(int antiparassitarioId) {
		mDb.delete(AntiparassitariMetaData.TABLE, AntiparassitariMetaData.ID + "=" + antiparassitarioId, null);
	}
	
	/**
	 * Removes every row of the dog from the eventi table.
	 */
	public void deleteDogAntiparassitario(int dogId) {
		mDb.delete(AntiparassitariMetaData.TABLE, AntiparassitariMetaData.DOG_ID + "=" + dogId, null);
	}

	public Cursor getAllAntiparassitario(int dogId) {
		try {
			return mDb.query(AntiparassitariMetaData.TABLE, null, AntiparassitariMetaData.DOG_ID + "=" + dogId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getAntiparassitarioById(int antiparassitarioId) {
		try {
			return mDb.query(AntiparassitariMetaData.TABLE, null, AntiparassitariMetaData.ID + "=" + antiparassitarioId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * May return several rows, and with 0 it returns every row whose link was cleared.
	 */
	public Cursor getAntiparassitarioByIdNotifica(int idNotifica) {
		try {
			return mDb.query(AntiparassitariMetaData.TABLE, null, AntiparassitariMetaData.ID_NOTIFICA + "=" + idNotifica, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * VETERINARI QUERY
	 * 
	 * @param veterinario
	 */
	
	public void insertVeterinario(Veterinario veterinario) {
		// veterinario must not be null, since its getters are called unchecked, and the new _id is
		// not returned to the caller.
		ContentValues values = new ContentValues();
		
		values.put(VeterinariMetaData.NOME, veterinario.getNome());
		values.put(VeterinariMetaData.CITTA, veterinario.getCitta());
		values.put(VeterinariMetaData.INDIRIZZO, veterinario.getIndirizzo());
		// Latitude and longitude go into REAL columns as the getters' numbers.
		values.put(VeterinariMetaData.LATITUDINE, veterinario.getLatitudine());
		values.put(VeterinariMetaData.LONGITUDINE, veterinario.getLongitudine());
		values.put(VeterinariMetaData.TELEFONO_1, veterinario.getTelefono1());
		values.put(VeterinariMetaData.MOBILE_1, veterinario.getMobile1());
		values.put(VeterinariMetaData.EMAIL, veterinario.getEmail());
		values.put(VeterinariMetaData.SITO_WEB, veterinario.getSitoWeb());
		values.put(VeterinariMetaData.FAX_1, veterinario.getFax1());
		values.put(VeterinariMetaData.APERTURA, veterinario.getApertura());
		values.put(VeterinariMetaData.NOTE, veterinario.getNote());
		
		mDb.insert(VeterinariMetaData.TABLE, null, values);
		
		Log.i(TAG, "Inserito veterinario");
	}

	/**
	 * A null veterinario is ignored. Rows elsewhere that copied this vet's name keep the old text.
	 */
	public void updateVeterinario(Veterinario veterinario) {
		if (veterinario == null) {
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put(VeterinariMetaData.NOME, veterinario.getNome());
		values.put(VeterinariMetaData.CITTA, veterinario.getCitta());
		values.put(VeterinariMetaData.INDIRIZZO, veterinario.getIndirizzo());
		values.put(VeterinariMetaData.LATITUDINE, veterinario.getLatitudine());
		values.put(VeterinariMetaData.LONGITUDINE, veterinario.getLongitudine());
		values.put(VeterinariMetaData.TELEFONO_1, veterinario.getTelefono1());
		values.put(VeterinariMetaData.MOBILE_1, veterinario.getMobile1());
		values.put(VeterinariMetaData.EMAIL, veterinario.getEmail());
		values.put(VeterinariMetaData.SITO_WEB, veterinario.getSitoWeb());
		values.put(VeterinariMetaData.FAX_1, veterinario.getFax1());
		values.put(VeterinariMetaData.APERTURA, veterinario.getApertura());
		values.put(VeterinariMetaData.NOTE, veterinario.getNote());

		mDb.update(VeterinariMetaData.TABLE, values, VeterinariMetaData.ID + "=" + veterinario.getId(), null);
		
		Log.i(TAG, "updateDog");
	}

	/**
	 * Rows in other tables keep the id_veterinario and name of a deleted vet.
	 */
	public void deleteVeterinario(int veterinarioId) {
		mDb.delete(VeterinariMetaData.TABLE, VeterinariMetaData.ID + "=" + veterinarioId, null);
	}

	/**
	 * All vets with no ORDER BY. The cursor is owned by the caller.
	 */
	public Cursor getAllVeterinari() {
		try {
			return mDb.query(VeterinariMetaData.TABLE, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Cursor getVeterinarioById(int veterinarioId) {
		try {
			return mDb.query(VeterinariMetaData.TABLE, null, VeterinariMetaData.ID + "=" + veterinarioId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DbHelper
	 * 
	 */

	private class DbHelper extends SQLiteOpenHelper {

		/**
		 * A null factory makes SQLite use its default cursor class.
		 */
		public DbHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the file does not exist yet and builds all eight tables at the current
		 * schema, so a fresh install never passes through onUpgrade.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DOG_TABLE_CREATE);
			db.execSQL(VACCINO_TABLE_CREATE);
			db.execSQL(VISITE_TABLE_CREATE);
			db.execSQL(NOTE_TABLE_CREATE);
			db.execSQL(SOMMINISTRAZIONI_TABLE_CREATE);
			db.execSQL(RILEVAZIONI_TABLE_CREATE);
			db.execSQL(ANTIPARASSITARI_TABLE_CREATE);
			db.execSQL(VETERINARI_TABLE_CREATE);
		}

		/**
		 * Each step runs when the stored version is below that step's number, in ascending order,
		 * so one call can apply several steps: a file at version 6 gets steps 7, 8 and 9. A new
		 * schema version needs a new block at the end, with the CREATE strings updated to match.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("DbHelper",
					"versione attuale db: " + oldVersion + " aggiorno alla versione: " + newVersion);
			
			/*
			 * versione 2
			 */
			
			if (oldVersion < 2) {
				// Creates the measurement table with its current columns, tipo included.
				db.execSQL(RILEVAZIONI_TABLE_CREATE);
			}
			
			/*
			 * versione 3
			 */
			
			if(oldVersion < 3) {
				// Adds the decimal weight column, then copies each row's old peso_kg value into
				// it. The old column stays in the table.
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.PESO_KG + " real");
				db.execSQL("UPDATE " + DogMetaData.TABLE + " SET " + DogMetaData.PESO_KG + " = " + DogMetaData.PESO_KG_OLD);
			}
			
			/*
			 * versione 4
			 */
			
			if (oldVersion < 4) {
				// Same two-step copy for the height column from altezza_cm.
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.ALTEZZA_GARRESE_CM + " real");
				db.execSQL("UPDATE " + DogMetaData.TABLE + " SET " + DogMetaData.ALTEZZA_GARRESE_CM + " = " + DogMetaData.ALTEZZA_GARRESE_CM_OLD);
			}
			
			/*
			 * vesione 5
			 */

			// A table created by the version 2 step above already has the tipo column.
			if (oldVersion < 5 && oldVersion >= 2) {
				db.execSQL("ALTER TABLE " + RilevazioniMetaData.TABLE + " ADD " + RilevazioniMetaData.TIPO + " integer default 0");
			}
			
			/*
			 * versione 6
			 */
			
			if(oldVersion < 6) {
				// Existing rows receive Dog.TIPO_CANE through the column default.
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.TIPO_ANIMALE + " int default " +  Dog.TIPO_CANE);
			}
			
			/*
			 * versione 7
			 */
			
			if (oldVersion < 7) {
				// IF NOT EXISTS in the CREATE string makes this a no-op when the table is already
				// present.
				db.execSQL(ANTIPARASSITARI_TABLE_CREATE);
			}
			
			/*
			 * versione 8
			 */
			
			if(oldVersion < 8) {
				// Adds thirteen columns in one step. ADD COLUMN appends each at the end of the
				// table, with NULL in existing rows.
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.DATA_ISCRIZIONE + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.CODICE_RICONOSCIMENTO + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.TAGLIA + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.COLORE + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.MANTELLO + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.MACCHIE + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.PELO + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.MUSO + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.ORECCHIE + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.CODA + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.NOME_SU_PEDIGREE + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.ENCI + " TEXT");
				db.execSQL("ALTER TABLE " + DogMetaData.TABLE + " ADD " + DogMetaData.SEGNI_PARTICOLARI + " TEXT");
			}
			
			/*
			 * versione 9
			 */
			
			if(oldVersion < 9) {
				// Creates the vet table for files from before version 9.
				db.execSQL(VETERINARI_TABLE_CREATE);
			}
			
		}
	}

	/**
	 * 
	 * METADATA
	 * 
	 */

	// dog metadata
	public static class DogMetaData {
		/**
		 * The table name is package-private while the column names are public, so code elsewhere
		 * can read columns by name but not name the table.
		 */
		static final String TABLE = "dog";
		/**
		 * _id is the row id column that Android's CursorAdapter expects.
		 */
		public static final String ID = "_id";
		public static final String NAME = "name";
		/**
		 * Current weight column. PESO_KG_OLD names the column read only by the version 3 upgrade
		 * step.
		 */
		public static final String PESO_KG = "peso_kg_decimal";
		public static final String PESO_KG_OLD = "peso_kg";
		/**
		 * Current height column. ALTEZZA_GARRESE_CM_OLD is read only by the version 4 upgrade
		 * step.
		 */
		public static final String ALTEZZA_GARRESE_CM = "altezza_cm_decimal";
		public static final String ALTEZZA_GARRESE_CM_OLD = "altezza_cm";
		public static final String CHIP = "chip";
		public static final String RAZZA = "razza";
		public static final String SESSO = "sesso";
		public static final String TIPO_ANIMALE = "tipo_animale";
		public static final String DATA_ISCRIZIONE = "data_iscrizione";
		public static final String CODICE_RICONOSCIMENTO = "codice_ric";
		public static final String TAGLIA = "taglia";
		public static final String COLORE = "colore";
		public static final String MANTELLO = "mantello";
		public static final String MACCHIE = "macchie";
		public static final String PELO = "pelo";
		public static final String MUSO = "muso";
		public static final String ORECCHIE = "orecchie";
		public static final String CODA = "coda";
		public static final String NOME_SU_PEDIGREE = "pedigree_name";
		public static final String ENCI = "enci";
		public static final String SEGNI_PARTICOLARI = "segni_part";
		public static final String DATA_NASCITA = "data_nascita";
	}

	// vaccino metadata
	public static class VaccinoMetaData {
		static final String TABLE = "vaccino";
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String DOG_ID = "dog_id";
		public static final String VETERINARIO_ID = "id_veterinario";
		public static final String VETERINARIO_NOME = "veterinario";
		public static final String DATA_VACCINO = "data_vaccino";
		public static final String NOTE = "note";
		public static final String ID_NOTIFICA = "id_notifica";
		public static final String DATA_RICHIAMO_VACCINO = "data_richiamo_vaccino";
	}
	
	// visita metadata
	public static class VisitaMetaData {
		static final String TABLE = "visite";
		public static final String ID = "_id";
		public static final String DOG_ID = "dog_id";
		public static final String VETERINARIO_ID = "id_veterinario";
		public static final String VETERINARIO_NOME = "veterinario";
		public static final String DATA_VISITA = "data_visita";
		public static final String DESCRIZIONE = "descrizione";
		public static final String ID_NOTIFICA = "id_notifica";
		public static final String DATA_RICHIAMO_VISITA = "data_richiamo_visita";
	}
	
	// note metadata
	public static class NoteMetaData {
		static final String TABLE = "nota";
		public static final String ID = "_id";
		public static final String DOG_ID = "dog_id";
		public static final String NOTE = "note";
	}
	
	// somministrazioni metadata
	public static class SomministrazioniMetaData {
		static final String TABLE = "somministrazioni";
		public static final String ID = "_id";
		public static final String DOG_ID = "dog_id";
		public static final String NOME_FARMACO = "nome";
		public static final String VETERINARIO_ID = "id_veterinario";
		public static final String VETERINARIO_NOME = "veterinario";
		public static final String DATA_INIZIO_SOMMINISTRAZIONI = "data_inizio";
		public static final String DATA_FINE_SOMMINISTRAZIONI = "data_fine";
		public static final String FREQUNZA_ORE = "frequenza_ore";
		public static final String NOTE = "note";
		/**
		 * Spelled differently from the vaccino and visite column, so this constant must be used
		 * for this table.
		 */
		public static final String ID_NOTIFICA = "id_notifca";
		public static final String DOSE = "dose";
	}
	
	// rilevazioni metadata
	public static class RilevazioniMetaData {
		/**
		 * Holds measurements of every tipo, not only weights.
		 */
		static final String TABLE = "rilevazionepeso";
		public static final String ID = "_id";
		public static final String DOG_ID = "dog_id";
		public static final String DATA_RILEVAZIONE = "data_rilevazione";
		public static final String NOTA = "nota";
		public static final String TIPO = "tipo";
		/**
		 * Column named peso, used as the value for every tipo.
		 */
		public static final String VALORE = "peso";
	}
	
	// antiparassitari metadata
	public static class AntiparassitariMetaData {
		static final String TABLE = "eventi";
		public static final String ID = "_id";
		public static final String DOG_ID = "dog_id";
		public static final String NOME = "nome";
		public static final String TIPO = "tipo";
		public static final String VETERINARIO_ID = "id_veterinario";
		public static final String VETERINARIO_NOME = "veterinario";
		public static final String DATA_INIZIO = "data_inizio";
		public static final String DATA_FINE = "data_fine";
		public static final String FREQUNZA_ORE = "frequenza_ore";
		public static final String NOTE = "note";
		/**
		 * Same spelling as the somministrazioni notification column.
		 */
		public static final String ID_NOTIFICA = "id_notifca";
		public static final String DOSE = "dose";
	}
	
	// veterinari metadata
	public static class VeterinariMetaData {
		/**
		 * Table referred to by the id_veterinario columns of the per-dog tables.
		 */
		static final String TABLE = "veterinario";
		public static final String ID = "_id";
		public static final String NOME = "nome";
		public static final String CITTA = "citta";
		public static final String INDIRIZZO = "indirizzo";
		public static final String LATITUDINE = "latitudine";
		public static final String LONGITUDINE = "longitudine";
		public static final String TELEFONO_1 = "tel_1";
		public static final String MOBILE_1 = "mob_1";
		public static final String EMAIL = "email";
		public static final String SITO_WEB = "sito_web";
		public static final String FAX_1 = "fax_1";
		public static final String APERTURA = "apertura";
		public static final String NOTE = "note";
	}
}
