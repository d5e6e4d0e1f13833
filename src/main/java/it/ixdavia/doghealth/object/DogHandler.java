/*
 * Turns form values into Dog objects and passes them to DbHandler, and turns query rows back into
 * Dog objects. The write methods open the database inside a try and close it in finally, so it is
 * closed on success and on failure alike. Reads open and close the database around a single query
 * and map each row with getDogByCursor. Write failures are logged and reported through the return
 * value rather than thrown.
 */
package it.ixdavia.doghealth.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import it.ixdavia.doghealth.utils.DbHandler;

import java.util.ArrayList;
import java.util.Date;

public class DogHandler{

    private static final String TAG = "DogHandler";

    /**
     * Created once per handler and shared by all of its methods.
     */
    private final DbHandler db;

    public DogHandler(Context applicationContext) {
        this.db = new DbHandler(applicationContext);
    }

    /**
     * Returns the new row id narrowed to int, or -1 when the insert throws. The Dog passed in
     * carries id 0 as a placeholder, and the id returned is the one DbHandler gives back.
     */
    public int insertDog(String nome, Date dataDiNascita, double pesoKg,
                          double altezzaAlGarreseCm, String chip, String razza, int sesso,
                          int tipoAnimale, Date dataIscrizione, String codiceRiconoscimento, String taglia, String colore,
                          String mantello, String macchie, String pelo, String muso, String orecchie, String coda,
                          String nomeSuPedigree, String enci, String segniParticolari){

        // Starts at -1 so that this value is returned if anything before the assignment throws.
        long id = -1;

        try {
            db.open();

            Dog dog = new Dog(0, nome, dataDiNascita, pesoKg,
                    altezzaAlGarreseCm, chip, razza, sesso, tipoAnimale, dataIscrizione,
                    codiceRiconoscimento, taglia, colore, mantello, macchie, pelo, muso, orecchie, coda,
                    nomeSuPedigree, enci, segniParticolari);

            id = db.insertDog(dog);

        } catch (Exception e) {
            Log.e(TAG, "errore su insertDog");
            e.printStackTrace();
        } finally {
            db.close();
        }
        // The cast keeps only the low 32 bits of the long id.
        return (int)id;
    }


    /**
     * Builds a Dog with the given id and all the new field values and hands it to
     * DbHandler.updateDog; returns true unless that throws. The finally block still closes the
     * database after the return.
     */
    public boolean updateDog(int id, String nome, Date dataDiNascita, double pesoKg, double altezzaAlGarreseCm,
                             String chip, String razza, int sesso, int tipoAnimale, Date dataIscrizione,
                             String codiceRiconoscimento, String taglia, String colore, String mantello, String macchie,
                             String pelo, String muso, String orecchie, String coda, String nomeSuPedigree, String enci, String segniParticolari){

        try {

            db.open();

            Dog dog = new Dog(id, nome, dataDiNascita, pesoKg,
                    altezzaAlGarreseCm, chip, razza, sesso, tipoAnimale, dataIscrizione,
                    codiceRiconoscimento, taglia, colore, mantello, macchie, pelo, muso, orecchie, coda,
                    nomeSuPedigree, enci, segniParticolari);

            db.updateDog(dog);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "errore su updateDog");
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
    }


    /**
     * Deletes the pet, then its notes, administrations, vaccines, visits, readings and antiparasitic
     * treatments, in that order. If one
     * call throws, the later ones do not run and false is returned, while deletions already made
     * stay.
     */
    public boolean deleteDog(Dog dog){

        try{
            db.open();
            // The pet's own row goes first, and each call below removes another kind of data keyed
            // by the same id.
            db.deleteDog(dog.getId());
            db.deleteDogNota(dog.getId());
            db.deleteDogSomministrazioni(dog.getId());
            db.deleteDogVaccini(dog.getId());
            db.deleteDogVisite(dog.getId());
            db.deleteDogRilevazioni(dog.getId());
            db.deleteDogAntiparassitario(dog.getId());
            return true;

        }catch (Exception e){
            Log.e(TAG, "errore su deleteDog");
            e.printStackTrace();
            return false;
        } finally {
            // Runs after either return, so the database is closed whether or not a deletion threw.
            db.close();
        }
    }


    /**
     * Returns all pets in cursor order. The list is empty, not null, when there are no rows or the
     * cursor is null.
     */
    public ArrayList<Dog> getAllDogs(){

        ArrayList<Dog> dogList = new ArrayList<Dog>();

        db.open();
        Cursor cursor = db.getAllDogs();

        if ((cursor != null) && (cursor.moveToFirst())){

            do{
                Dog dog = getDogByCursor(cursor);
                dogList.add(dog);

            }while (cursor.moveToNext());

            cursor.close();

        }else{
            if (cursor != null){
                cursor.close();
            }

        }

        db.close();
        return dogList;
    }


    /**
     * Returns the pet built from the first row matching the id, or null when there is none.
     */
    public Dog getDog(int id){

        Dog dog = null;

        db.open();
        Cursor cursor = db.getDogById(id);

        if (cursor != null && cursor.moveToFirst()){
            dog = getDogByCursor(cursor);
            cursor.close();

        }else{
            if (cursor != null){
                cursor.close();
            }
        }

        db.close();
        return dog;
    }


    /**
     * Maps the cursor's current row without moving the cursor. Column names differ from the Dog
     * field names: for example, name feeds nome and segni_part feeds segniParticolari.
     */
    private Dog getDogByCursor(Cursor cursor){

        if (cursor == null){
            return  null;
        }

        /** recupera columns index */
        int _idColumIndex = cursor.getColumnIndex("_id");
        int nameColumIndex = cursor.getColumnIndex("name");
        int altezzaColumIndex = cursor.getColumnIndex("altezza_cm_decimal");
        int chipColumIndex = cursor.getColumnIndex("chip");
        int data_nascitaColumIndex = cursor.getColumnIndex("data_nascita");
        int pesoColumIndex = cursor.getColumnIndex("peso_kg_decimal");
        int razzaColumIndex = cursor.getColumnIndex("razza");
        int sessoColumIndex = cursor.getColumnIndex("sesso");
        int tipo_animaleColumIndex = cursor.getColumnIndex("tipo_animale");

        int data_iscrizioneColumIndex = cursor.getColumnIndex("data_iscrizione");
        int codice_ricColumIndex = cursor.getColumnIndex("codice_ric");
        int tagliaColumIndex = cursor.getColumnIndex("taglia");
        int coloreColumIndex = cursor.getColumnIndex("colore");
        int mantelloColumIndex = cursor.getColumnIndex("mantello");
        int macchieColumIndex = cursor.getColumnIndex("macchie");
        int peloColumIndex = cursor.getColumnIndex("pelo");
        int musoColumIndex = cursor.getColumnIndex("muso");
        int orecchieColumIndex = cursor.getColumnIndex("orecchie");
        int codaColumIndex = cursor.getColumnIndex("coda");
        int pedigree_nameColumIndex = cursor.getColumnIndex("pedigree_name");
        int encyColumIndex = cursor.getColumnIndex("enci");
        int segni_partColumIndex = cursor.getColumnIndex("segni_part");


        Date data_nascita = null;
        // Both dates are stored as strings of epoch milliseconds: "86400000" becomes one day after
        // the epoch, and a null column leaves the date null.
        if (cursor.getString(data_nascitaColumIndex) != null){
            data_nascita = new Date( Long.parseLong(cursor.getString(data_nascitaColumIndex)));
        }

        Date data_iscrizione = null;
        if (cursor.getString(data_iscrizioneColumIndex) != null){
            data_iscrizione= new Date( Long.parseLong(cursor.getString(data_iscrizioneColumIndex)));
        }

        // Weight and height are read as doubles, and sex and animal type as int codes.
        Dog d = new Dog(cursor.getInt(_idColumIndex),
                cursor.getString(nameColumIndex),
                data_nascita,
                cursor.getDouble(pesoColumIndex), cursor.getDouble(altezzaColumIndex),
                cursor.getString(chipColumIndex), cursor.getString(razzaColumIndex),
                cursor.getInt(sessoColumIndex),
                cursor.getInt(tipo_animaleColumIndex),
                data_iscrizione,
                cursor.getString(codice_ricColumIndex),
                cursor.getString(tagliaColumIndex),
                cursor.getString(coloreColumIndex),
                cursor.getString(mantelloColumIndex),
                cursor.getString(macchieColumIndex),
                cursor.getString(peloColumIndex),
                cursor.getString(musoColumIndex),
                cursor.getString(orecchieColumIndex),
                cursor.getString(codaColumIndex),
                cursor.getString(pedigree_nameColumIndex),
                cursor.getString(encyColumIndex),
                cursor.getString(segni_partColumIndex));

        return d;

    }

}
