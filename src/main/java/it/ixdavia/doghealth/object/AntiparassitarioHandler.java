/*
 * Gives screens one entry point for storing antiparasitic treatments and for keeping each one's
 * scheduled reminder in step with its row. Inserts and updates go through DbHandler and then
 * through NotificheHandler, and the notification id that scheduling returns is saved back into the
 * same row. Every method opens the shared DbHandler and closes it again before returning or before
 * calling another method of this class, because the read methods open and close it themselves.
 * Reads turn cursor rows into Antiparassitario objects through one private mapper.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;
import java.util.Date;

public class AntiparassitarioHandler{

    private static final String TAG = "AntiparassitarioHandler";
    private final Context applicationContext;
    private final DbHandler db;

    public AntiparassitarioHandler(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.db = new DbHandler(applicationContext);
    }

    /**
     * Stores a new treatment in three steps. It inserts the row with notification id 0, reads the
     * row back by its new id and schedules a reminder from it, then rewrites the row with the id
     * that scheduling returned. Returns false if any step throws; a row inserted before the
     * failure stays.
     */
    public boolean insertAntiparassitario(int dog_id, Date data_inizio, Date data_fine, String nome, String tipo, int frequenza_ore, String dose, String veterinario, int id_veterinario, String note){

        try {

            db.open();
            long id = db.insertAntiparassitario(new Antiparassitario(dog_id, data_inizio, data_fine, nome, tipo, frequenza_ore, dose, veterinario, id_veterinario, note, 0));
            // Closed before getAntiparassitario, which opens and closes the database on its own.
            db.close();

            // The long row id is narrowed to int for the lookup, and the reminder is scheduled
            // from the record as read back, which carries its new row id.
            Antiparassitario ant = getAntiparassitario((int)id);
            long id_notifica = NotificheHandler.scheduleNotification(applicationContext, ant);

            db.open();
            db.updateAntiparassitario( new Antiparassitario(ant.getId(), dog_id, data_inizio, data_fine, nome, tipo, frequenza_ore, dose, veterinario, id_veterinario, note, id_notifica));
            db.close();

            return true;

        } catch (Exception e) {
            Log.e(TAG, "errore su insertAntiparassitario");
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Writes all fields, including the notification id passed in, then refreshes the reminder only
     * when that id is nonzero. In that case the old notification is cancelled, a new one is
     * scheduled from the row as just saved, and its id is written back. With id_notifica 0 the row
     * is saved and no reminder is scheduled.
     */
    public boolean updateAntiparassitario(int id, int dog_id, Date data_inizio, Date data_fine, String nome, String tipo, int frequenza_ore, String dose, String veterinario, int id_veterinario, String note, long id_notifica){

        try {

            db.open();
            db.updateAntiparassitario(new Antiparassitario(id, dog_id, data_inizio, data_fine, nome, tipo, frequenza_ore, dose, veterinario, id_veterinario, note, id_notifica));
            db.close();

            if (id_notifica != 0){
                // The long notification id is narrowed to int for cancelling.
                NotificheHandler.delelteScheduledNotification(applicationContext, EventoGenerico.TIPO_ANTIPARASSITARIO, (int)id_notifica);
                Antiparassitario antiparassitario = getAntiparassitario(id);
                long new_id_notifica = NotificheHandler.scheduleNotification(applicationContext, antiparassitario);

                db.open();
                db.updateAntiparassitario( new Antiparassitario(antiparassitario.getId(), dog_id, data_inizio, data_fine, nome, tipo, frequenza_ore, dose, veterinario, id_veterinario, note, new_id_notifica));
                db.close();
            }

            return true;

        } catch (Exception e) {
            Log.e(TAG, "errore su updateAntiparassitario");
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Deletes the row with this record's id; returns false if the database call throws.
     */
    public boolean deleteAntiparassitario(Antiparassitario antiparassitario){

        try{
            db.open();
            db.deleteAntiparassitario(antiparassitario.getId());
            db.close();
            return true;

        }catch (Exception e){
            Log.e(TAG, "errore su deleteAntiparassitario");
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns every treatment of the given pet in cursor order. The list is empty, not null, when
     * the query gives no rows or a null cursor.
     */
    public ArrayList<Antiparassitario> getAllAntiparassitariByDogId(int dogId){

        ArrayList<Antiparassitario> listAnt = new ArrayList<Antiparassitario>();

        db.open();
        Cursor cursor = db.getAllAntiparassitario(dogId);


        if ((cursor != null) && (cursor.moveToFirst())){

            do{
                Antiparassitario ant = getAntiparassitarioByCursor(cursor);
                listAnt.add(ant);

            }while (cursor.moveToNext());

            cursor.close();

        }else{
            if (cursor != null){
                cursor.close();
            }
        }

        db.close();
        return listAnt;
    }



    /**
     * Returns the record built from the first matching row, or null when none matches.
     */
    public Antiparassitario getAntiparassitario(int id){

        Antiparassitario antiparassitario = null;

        db.open();
        Cursor cursor = db.getAntiparassitarioById(id);

        if (cursor != null && cursor.moveToFirst()){
            antiparassitario = getAntiparassitarioByCursor(cursor);
            cursor.close();

        }else{
            if (cursor != null){
                cursor.close();
            }
        }

        db.close();
        return antiparassitario;
    }


    /**
     * Same lookup as getAntiparassitario, keyed by the stored notification id instead of the row
     * id; returns null when no row has that id.
     */
    public Antiparassitario getAntiparassitarioByIdNotifica(int id_notifica){

        Antiparassitario antiparassitario = null;

        db.open();
        Cursor cursor = db.getAntiparassitarioByIdNotifica(id_notifica);

        if (cursor != null && cursor.moveToFirst()){
            antiparassitario = getAntiparassitarioByCursor(cursor);
            cursor.close();

        }else{
            if (cursor != null){
                cursor.close();
            }
        }

        db.close();
        return antiparassitario;
    }




    /**
     * Maps the cursor's current row without moving the cursor, so callers position it first. Both
     * dates are stored as strings of epoch milliseconds: "1000" becomes a Date one second after
     * the epoch, and a null column gives a null Date.
     */
    private Antiparassitario getAntiparassitarioByCursor(Cursor cursor){

        if (cursor == null){
            return  null;
        }

        /** recupera columns index */
        int _idColumIndex = cursor.getColumnIndex("_id");
        int data_fineColumIndex = cursor.getColumnIndex("data_fine");
        int data_inizioColumIndex = cursor.getColumnIndex("data_inizio");
        int dog_idColumIndex = cursor.getColumnIndex("dog_id");
        int doseColumIndex = cursor.getColumnIndex("dose");
        int frequenza_ore_ColumIndex = cursor.getColumnIndex("frequenza_ore");
        int nome_ColumIndex = cursor.getColumnIndex("nome");
        int tipo_ColumIndex = cursor.getColumnIndex("tipo");
        int note_ColumIndex = cursor.getColumnIndex("note");
        int veterinario_ColumIndex = cursor.getColumnIndex("veterinario");
        int idVet_ColumIndex = cursor.getColumnIndex("id_veterinario");
        int idNotifica_ColumIndex = cursor.getColumnIndex("id_notifca");

        Date data_inizio = null;
        Date data_fine = null;

        if (cursor.getString(data_inizioColumIndex) != null){
            data_inizio = new Date( Long.parseLong(cursor.getString(data_inizioColumIndex)));
        }

        if (cursor.getString(data_fineColumIndex) != null){
            data_fine = new Date( Long.parseLong(cursor.getString(data_fineColumIndex)));
        }

        // The notification id is read from the id_notifca column with getInt and widened to the
        // long the constructor takes.
        Antiparassitario ant = new Antiparassitario(cursor.getInt(_idColumIndex),
                cursor.getInt(dog_idColumIndex),
                data_inizio,
                data_fine,
                cursor.getString(nome_ColumIndex),
                cursor.getString(tipo_ColumIndex),
                cursor.getInt(frequenza_ore_ColumIndex),
                cursor.getString(doseColumIndex),
                cursor.getString(veterinario_ColumIndex),
                cursor.getInt(idVet_ColumIndex),
                cursor.getString(note_ColumIndex),
                cursor.getInt(idNotifica_ColumIndex));

        return ant;

    }


    /**
     * Passes the id to DbHandler.rimuoveNotificaAntiparassitario; returns true unless that call
     * throws.
     */
    public boolean removeNotifica(int id){

        try {
            db.open();
            db.rimuoveNotificaAntiparassitario(id);
            db.close();
            return true;

        } catch (Exception e) {
            Log.e(TAG, "errore su removeNotifica");
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Passes the row id and the notification id to DbHandler.aggiornaIdNotificaAntiparassitario;
     * returns true unless that call throws.
     */
    public boolean updateIdNotifica(int id, long id_notifica){

        try {
            db.open();
            db.aggiornaIdNotificaAntiparassitario(id, id_notifica);
            db.close();
            return true;

        } catch (Exception e) {
            Log.e(TAG, "errore su updateIdNotifica");
            e.printStackTrace();
            return false;
        }
    }


}
