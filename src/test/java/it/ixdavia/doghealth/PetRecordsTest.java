/*
 * Exercises the pet records end to end: adding and validating a pet, unit conversion of the first
 * readings, the free limit of one pet, upgrade of an old database, profile and edit, deletion with
 * its dependent rows, photo cropping, weight readings, and notes. Each test starts from
 * Robolectric's fresh application. When setup is not itself under test, it seeds rows directly
 * through the handler classes, then drives activities by building each one from the intent the
 * previous one queued. Results are checked both on screen after a pause and resume, and in the
 * database through new handler instances.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import it.ixdavia.doghealth.object.AntiparassitarioHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.NotaHandler;
import it.ixdavia.doghealth.object.Rilevazione;
import it.ixdavia.doghealth.object.RilevazioneHandler;
import it.ixdavia.doghealth.utils.DbHandler;
import it.ixdavia.doghealth.utils.MisurazioniHandler;
import it.ixdavia.doghealth.view.DateEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/** Add a pet, profile and edit, delete, photo, readings, note. */
@RunWith(RobolectricTestRunner.class)
public class PetRecordsTest {

    /**
     * Application context, used by the handlers and intents in every test.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Runs MisurazioniHandler.aggiornaCodiciUnitaMisura before each test, so every activity
        // and handler a test creates starts after it.
        MisurazioniHandler.aggiornaCodiciUnitaMisura(ctx);
    }

    /**
     * Inserts a pet straight through DogHandler, bypassing the form, and returns the id that
     * insertDog gives it. The profile test later shows the 10 passed here as "10.0 kg", and the
     * empty strings leave every extra detail unset.
     */
    private int addDog(String nome) {
        return new DogHandler(ctx).insertDog(nome, new Date(0), 10, 50, "", "", 0, 0, null,
                "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * its listeners attached before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Fails unless the next queued start targets the expected class. It returns that intent so the
     * caller can build the next screen from exactly what the app sent, extras included.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Triggers the save menu item directly, so the screen's save handler runs just as if the user
     * had tapped it.
     */
    private static void save(Activity a) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idling the main looper runs anything the button's click posted, so database changes and
     * screen refreshes have happened before the caller asserts.
     */
    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newPetStoresReadingsInCurrentUnitsAndSecondPetNeedsFullVersion() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.menu_settings).performClick();
        ImpostazioniActivity impostazioni = open(ImpostazioniActivity.class, next(main, ImpostazioniActivity.class));
        ((Spinner) impostazioni.findViewById(R.id.spinnerPeso)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        save(impostazioni);

        main.findViewById(R.id.btnAddFirst).performClick();
        InsertDogActivity form = open(InsertDogActivity.class, next(main, InsertDogActivity.class));
        assertEquals("lb", ((EditText) form.findViewById(R.id.txtInserimentoPeso)).getHint().toString());
        ((EditText) form.findViewById(R.id.txtInserimentoNome)).setText("Fido");
        ((DateEditText) form.findViewById(R.id.txtDataNascita)).setDate(new Date(0));
        ((EditText) form.findViewById(R.id.txtInserimentoPeso)).setText("22.0462262");
        ((EditText) form.findViewById(R.id.txtInserimentoAltezza)).setText("45");
        save(form);
        assertTrue(form.isFinishing());

        // In a fresh database the only pet is the one just saved, so index 0 is that pet.
        int id = new DogHandler(ctx).getAllDogs().get(0).getId();
        RilevazioneHandler rilevazioni = new RilevazioneHandler(ctx);
        ArrayList<Rilevazione> pesi = rilevazioni.getAllRilevazioni(id, Rilevazione.TIPO_PESO);
        assertEquals(1, pesi.size());
        assertEquals(10.0, pesi.get(0).getPesoKg(), 1e-6);
        assertEquals(45.0, rilevazioni.getAllRilevazioni(id, Rilevazione.TIPO_ALTEZZA).get(0).getAltezzaCm(), 1e-6);

        mainCtl.pause().resume();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // Without the full version a second pet is refused with this dialog, whose positive button
        // leads to BuyActivity.
        assertEquals(main.getString(R.string.max_dog_number_reached), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        next(main, BuyActivity.class);

        // commit writes synchronously, so the very next add already sees the full-version flag and
        // opens the insert form.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("dog_health_pro", true).commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        next(main, InsertDogActivity.class);
    }

    @Test
    public void petsOfAFirstVersionDatabaseAreKeptThroughTheUpgrade() {
        SQLiteDatabase v1 = ctx.openOrCreateDatabase(DbHandler.DB_NAME, Context.MODE_PRIVATE, null);
        // Builds a version-1 schema by hand with only the early columns. Stamping version 1 means
        // the app's own handler meets an older database when it opens it, and the pet must come
        // back intact afterwards.
        v1.execSQL("CREATE TABLE dog (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, peso_kg REAL, "
                + "altezza_cm REAL, chip TEXT, razza TEXT, sesso TEXT, data_nascita TEXT)");
        v1.execSQL("INSERT INTO dog (name, peso_kg, altezza_cm) VALUES ('Fido', 12, 40)");
        v1.setVersion(1);
        v1.close();

        Dog fido = new DogHandler(ctx).getAllDogs().get(0);
        assertEquals("Fido", fido.getNome());
        assertEquals(12, fido.getPesoKg(), 0);
    }

    @Test
    public void petWithoutNameOrBirthDateIsNotSaved() {
        InsertDogActivity form = open(InsertDogActivity.class, new Intent(ctx, InsertDogActivity.class));
        // Validation is ordered: the name is checked first, then the birth date. Each failure
        // shows a dialog and keeps the form open with nothing stored.
        save(form);
        assertEquals(form.getString(R.string.nome_obbligatorio), dialogMessage());
        ((EditText) form.findViewById(R.id.txtInserimentoNome)).setText("Fido");
        save(form);
        assertEquals(form.getString(R.string.nascita_obbligatorio), dialogMessage());
        assertFalse(form.isFinishing());
        assertEquals(0, new DogHandler(ctx).getAllDogs().size());
    }

    @Test
    public void profileOpensEditorAndShowsExtraDetails() {
        addDog("Fido");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btnScheda).performClick();
        Intent profilo = next(main, SaluteActivity.class);
        ActivityController<SaluteActivity> saluteCtl = Robolectric.buildActivity(SaluteActivity.class, profilo).setup();
        SaluteActivity salute = saluteCtl.get();
        assertEquals("Fido", text(salute, R.id.txtNomeCane));
        assertEquals("10.0 kg", text(salute, R.id.txtPeso));
        // addDog leaves every extra detail empty, so the extra-details block stays hidden.
        assertEquals(View.INVISIBLE, salute.findViewById(R.id.linearLayoutAltriDati).getVisibility());

        // Tapping the weight value opens the editor for this pet, prefilled with its current data.
        salute.findViewById(R.id.txtPeso).performClick();
        InsertDogActivity form = open(InsertDogActivity.class, next(salute, InsertDogActivity.class));
        assertEquals("Fido", text(form, R.id.txtInserimentoNome));
        form.findViewById(R.id.btnAltriDati).performClick();
        // Opening the extra details expands their layout to WRAP_CONTENT height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, form.findViewById(R.id.layoutAltriDati).getLayoutParams().height);
        ((EditText) form.findViewById(R.id.txtInserimentoNome)).setText("Rex");
        ((EditText) form.findViewById(R.id.txtColore)).setText("Nero");
        ((EditText) form.findViewById(R.id.txtInserimentoPeso)).setText("");
        save(form);
        assertTrue(form.isFinishing());

        // The profile rebuilds from the database on resume, so the new name and the newly filled
        // colour appear only after this cycle.
        saluteCtl.pause().resume();
        assertEquals("Rex", text(salute, R.id.txtNomeCane));
        assertEquals(salute.getString(R.string.non_inserito), text(salute, R.id.txtPeso));
        ViewGroup altri = (ViewGroup) salute.findViewById(R.id.linearLayoutAltriDati);
        assertEquals(View.VISIBLE, altri.getVisibility());
        // Each extra detail is rendered as a label view followed by its value view.
        assertEquals(salute.getString(R.string.colore_dp), ((TextView) altri.getChildAt(0)).getText().toString());
        assertEquals("Nero", ((TextView) altri.getChildAt(1)).getText().toString());
    }

    @Test
    public void deleteCurrentPetAsksFirst() {
        int id = addDog("Fido");
        new RilevazioneHandler(ctx).insertRilevazione(id, 10, new Date(), "", Rilevazione.TIPO_PESO);
        new AntiparassitarioHandler(ctx).insertAntiparassitario(id, new Date(), null, "Pipetta", "Pulci", 720, "", "", -1, "");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.menu_delete).performClick();
        // Cancelling must leave the pet in place.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new DogHandler(ctx).getAllDogs().size());

        main.findViewById(R.id.menu_delete).performClick();
        assertTrue(dialogMessage().contains("Fido"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the main screen falls back to its empty state.
        assertEquals(0, new DogHandler(ctx).getAllDogs().size());
        assertEquals(main.getString(R.string.NESSUN_CANE), text(main, R.id.txtNoDataTitle));
        // its readings and antiparasitic treatments (and so their reminders) go with it
        assertTrue(new RilevazioneHandler(ctx).getAllRilevazioni(id, Rilevazione.TIPO_PESO).isEmpty());
        assertTrue(new AntiparassitarioHandler(ctx).getAllAntiparassitariByDogId(id).isEmpty());
    }

    @Test
    public void photoIsPickedCroppedToHeaderRatioAndShown() throws Exception {
        addDog("Fido");
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        ImageView header = (ImageView) main.findViewById(R.id.imgViewDogPreview);
        main.findViewById(R.id.btnCamera).performClick();
        // The crop screen is whatever activity MainActivity starts for a result, so its class is
        // resolved by name from that intent.
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity crop = open(Class.forName(cropIntent.getComponent().getClassName()).asSubclass(Activity.class), cropIntent);

        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(ctx.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A square 800x800 image is written to the cache so its shape differs from the
            // header's, which makes the later ratio check meaningful.
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the picked file's URI as the picker's result makes the crop screen process
        // it, finish, and report RESULT_OK.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        mainCtl.pause().resume();
        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        // The shown bitmap's width-to-height ratio must match the header view's within 0.02, so
        // the square input was cropped to the header's shape.
        assertEquals((double) header.getWidth() / header.getHeight(),
                (double) shown.getWidth() / shown.getHeight(), 0.02);
    }

    @Test
    public void readingsAddEditDeleteWithFullVersion() {
        // Weight summaries need the full version, so the flag is set before any screen opens.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("dog_health_pro", true).commit();
        int id = addDog("Fido");
        Intent i = new Intent(ctx, SaluteActivity.class).putExtra("id", id);
        SaluteActivity salute = open(SaluteActivity.class, i);
        salute.findViewById(R.id.btnRilevazioniPeso).performClick();
        ActivityController<RiepilogoPesoActivity> riepCtl =
                Robolectric.buildActivity(RiepilogoPesoActivity.class, next(salute, RiepilogoPesoActivity.class)).setup();
        RiepilogoPesoActivity riep = riepCtl.get();
        riep.findViewById(R.id.btnAddFirst).performClick();
        InsertRilevazionePesoActivity form = open(InsertRilevazionePesoActivity.class, next(riep, InsertRilevazionePesoActivity.class));
        ((EditText) form.findViewById(R.id.txtPesoRilevazione)).setText("12.5");
        save(form);
        assertTrue(form.isFinishing());

        riepCtl.pause().resume();
        ListView lista = (ListView) riep.findViewById(R.id.listaRilevazioniPeso);
        // One list row and a first graph point at 12.5 show that the saved reading feeds both
        // views.
        assertEquals(1, lista.getAdapter().getCount());
        GraphView graph = (GraphView) riep.findViewById(R.id.graphRiepilogo);
        assertEquals(12.5, graph.getSeries().get(0).getValues().get(0).getY(), 1e-9);

        // Clicking a row reopens the form with that reading, and saving there updates it. The list
        // still has a single row, and the stored weight is now 13.
        shadowOf(lista).performItemClick(0);
        form = open(InsertRilevazionePesoActivity.class, next(riep, InsertRilevazionePesoActivity.class));
        assertEquals("12.5", text(form, R.id.txtPesoRilevazione));
        ((EditText) form.findViewById(R.id.txtPesoRilevazione)).setText("13");
        save(form);
        riepCtl.pause().resume();
        lista = (ListView) riep.findViewById(R.id.listaRilevazioniPeso);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(13.0, new RilevazioneHandler(ctx).getAllRilevazioni(id, Rilevazione.TIPO_PESO).get(0).getPesoKg(), 1e-9);

        // The long-click listener is called directly with a null view and position 0. The positive
        // button of its confirmation dialog deletes the reading, and the empty state's add button
        // returns.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new RilevazioneHandler(ctx).getAllRilevazioni(id, Rilevazione.TIPO_PESO).size());
        assertNotNull(riep.findViewById(R.id.btnAddFirst));
    }

    @Test
    public void pickedReadingDateSurvivesRecreationAndIsSaved() {
        int id = addDog("Fido");
        Intent add = new Intent(ctx, InsertRilevazionePesoActivity.class).putExtra("id", id)
                .putExtra("tipo", Rilevazione.TIPO_PESO);
        ActivityController<InsertRilevazionePesoActivity> formCtl =
                Robolectric.buildActivity(InsertRilevazionePesoActivity.class, add).setup();
        // The deprecated Date constructor takes years since 1900 and a zero-based month, so 5 is
        // the sixth month.
        Date giugno = new Date(2026 - 1900, 5, 15);
        ((DateEditText) formCtl.get().findViewById(R.id.txtDataRilevazione)).setDate(giugno);
        ((EditText) formCtl.get().findViewById(R.id.txtPesoRilevazione)).setText("12.5");
        // recreate destroys and rebuilds the activity through its saved instance state; the picked
        // date must survive this to be stored.
        formCtl.recreate();
        save(formCtl.get());
        assertTrue(formCtl.get().isFinishing());
        assertEquals(giugno, new RilevazioneHandler(ctx).getAllRilevazioni(id, Rilevazione.TIPO_PESO).get(0).getDataRilevazione());
    }

    @Test
    public void invalidReadingIsRefusedAndSummariesNeedFullVersion() {
        int id = addDog("Fido");
        Intent i = new Intent(ctx, SaluteActivity.class).putExtra("id", id);
        SaluteActivity salute = open(SaluteActivity.class, i);
        salute.findViewById(R.id.btnRilevazioniAltezza).performClick();
        // Without the full version the height summary button leads to BuyActivity, so the form is
        // opened directly below.
        next(salute, BuyActivity.class);

        Intent add = new Intent(ctx, InsertRilevazionePesoActivity.class).putExtra("id", id)
                .putExtra("tipo", Rilevazione.TIPO_ALTEZZA);
        InsertRilevazionePesoActivity form = open(InsertRilevazionePesoActivity.class, add);
        ((EditText) form.findViewById(R.id.txtPesoRilevazione)).setText("abc");
        save(form);
        assertEquals(form.getString(R.string.peso_non_valido), dialogMessage());
        assertFalse(form.isFinishing());
        assertEquals(0, new RilevazioneHandler(ctx).getAllRilevazioni(id, Rilevazione.TIPO_ALTEZZA).size());
    }

    @Test
    public void noteIsInsertedThenEditedForItsOwnPet() {
        // A second pet exists first, so the notes must be tied to Fido's id rather than to
        // whichever pet happens to be there.
        addDog("Rex");
        int id = addDog("Fido");
        Intent libretto = new Intent(ctx, LibrettoActivity.class).putExtra("id", id);
        // Each pass reopens the notes editor for Fido. The second pass finds the first note
        // loaded, replaces its text and saves, so the pet ends with one edited note rather than
        // two.
        for (String nota : new String[]{"Allergico", "Allergico al pollo"}) {
            LibrettoActivity lib = open(LibrettoActivity.class, libretto);
            lib.findViewById(R.id.btnNote).performClick();
            InsertNota form = open(InsertNota.class, next(lib, InsertNota.class));
            ((EditText) form.findViewById(R.id.txtNota)).setText(nota);
            save(form);
            assertTrue(form.isFinishing());
        }
        LibrettoActivity lib = open(LibrettoActivity.class, libretto);
        lib.findViewById(R.id.btnNote).performClick();
        InsertNota form = open(InsertNota.class, next(lib, InsertNota.class));
        assertEquals("Allergico al pollo", text(form, R.id.txtNota));
        // No note is found under id 1, which shows the notes were not stored under that id.
        assertNull(new NotaHandler(ctx).getNotaByDogId(1));
    }
}
