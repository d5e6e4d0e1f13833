/*
 * Walks one pet's health records under Robolectric: the list screens for vaccinations, visits,
 * drug administrations and antiparasitic treatments, their Insert forms, and the vet list reached
 * from the drawer. Each list is kept as an ActivityController. row() pauses and resumes it so it
 * reloads after a form closes, and edit() taps the first row and builds the form that tap starts.
 * deleteOnlyRow() confirms a long-press delete and checks for the empty layout. Forms are filled
 * by setting views directly and saved through the action_salva menu item, and validation messages
 * are read from the latest AlertDialog. A system property enables Robolectric's real spinner
 * selection for each test and is removed afterward.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.ixdavia.doghealth.object.Antiparassitario;
import it.ixdavia.doghealth.object.AntiparassitarioHandler;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.SomministrazioneHandler;
import it.ixdavia.doghealth.object.VeterinarioHandler;
import it.ixdavia.doghealth.view.AutoCompleteVeterinario;
import it.ixdavia.doghealth.view.DateEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/** Vaccinations, visits, drug administrations, antiparasitic treatments, my vets. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndVetsTest {

    /**
     * Name of the Robolectric switch; set before each test and cleared after it, so other test
     * classes keep the default behaviour.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /** Spinners report a selection after layout, as on a device, not also inside setSelection. */
    @Before
    public void realSpinner() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void defaultSpinner() {
        System.clearProperty(REAL_SPINNER);
    }

    @Test
    public void vaccinationAddedWithRecallReminderEditedAndDeletedFromBooklet() {
        // form() passes the pet id in the id extra, the same extra that list() uses.
        LibrettoActivity libretto = form(LibrettoActivity.class, dog());
        libretto.findViewById(R.id.btnVacinazioni).performClick();
        ActivityController<ListaVacciniActivity> list = Robolectric.buildActivity(
                ListaVacciniActivity.class, shadowOf(libretto).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.btnAddFirst).performClick();
        // The add button on the empty list starts InsertVaccino, and next() builds it from that
        // intent.
        InsertVaccino form = next(list.get());
        text(form, R.id.txtNomeVaccino, "Rabbia");
        date(form, R.id.txtDataVaccinazione, days(-1));
        Calendar now = Calendar.getInstance();
        // The recall falls on the first of the current month a year ahead, at 09:30 local time;
        // the date picker and then the time picker are answered with these fields.
        Calendar recall = new GregorianCalendar(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH), 1, 9, 30);
        form.findViewById(R.id.txtDataRichiamo).performClick();
        idle();
        // Tapping the recall field opens a DatePickerDialog, and confirming it opens a
        // TimePickerDialog, so the two are answered in that order.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(recall.get(Calendar.YEAR), recall.get(Calendar.MONTH), 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        save(form);
        assertTrue(form.isFinishing());
        // The reminder fires exactly at the recall instant, to the millisecond, because the
        // calendar built from those fields has zero seconds and milliseconds.
        assertEquals(recall.getTimeInMillis(), shadowOf((AlarmManager) form.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime);

        // Vaccination rows carry the vaccine name under the key name.
        assertEquals("Rabbia", row(list, "name"));
        InsertVaccino edit = edit(list);
        assertEquals("Rabbia", text(edit, R.id.txtNomeVaccino));
        text(edit, R.id.txtNomeVaccino, "Rabbia 2");
        save(edit);
        assertEquals("Rabbia 2", row(list, "name"));
        deleteOnlyRow(list);
    }

    @Test
    public void vaccinationAndVisitNeedNameAndDateAndRecallNotBeforeIt() {
        int dog = dog();
        InsertVaccino vaccino = form(InsertVaccino.class, dog);
        // An empty form fails first on the missing name.
        save(vaccino);
        assertError(vaccino, R.string.nome_vaccino_obbligatorio);
        text(vaccino, R.id.txtNomeVaccino, "Rabbia");
        // The vaccination form, whose name is now set, and a fresh visit form go through the same
        // two checks: a missing event date, then a recall set one day before the event.
        Activity[] forms = {vaccino, form(InsertVisita.class, dog)};
        int[] dates = {R.id.txtDataVaccinazione, R.id.txtDataVisita};
        int[] dateErrors = {R.string.data_vaccinazione_obbligatoria, R.string.data_visita_obbligatoria};
        for (int i = 0; i < forms.length; i++) {
            save(forms[i]);
            assertError(forms[i], dateErrors[i]);
            // Event in two days and recall in one: the recall comes first, so date_non_valide is
            // shown and the form stays open.
            date(forms[i], dates[i], days(2));
            date(forms[i], R.id.txtDataRichiamo, days(1));
            save(forms[i]);
            assertError(forms[i], R.string.date_non_valide);
        }
    }

    @Test
    public void visitAddedEditedAndDeleted() {
        ActivityController<ListaVisiteActivity> list = list(ListaVisiteActivity.class, dog());
        // The add item in the options menu opens the empty form, just as btnAddFirst does on an
        // empty list.
        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        InsertVisita form = next(list.get());
        date(form, R.id.txtDataVisita, days(1));
        date(form, R.id.txtDataRichiamo, days(30));
        text(form, R.id.txtDescrizione, "Controllo");
        save(form);
        assertTrue(form.isFinishing());

        // Visit rows show the description under the key data.
        assertEquals("Controllo", row(list, "data"));
        InsertVisita edit = edit(list);
        text(edit, R.id.txtDescrizione, "Controllo annuale");
        save(edit);
        assertEquals("Controllo annuale", row(list, "data"));
        deleteOnlyRow(list);
    }

    @Test
    public void drugCustomDaysNeedFullVersionThenReopenAndStayOnEditUntilPresetChosen() {
        int dog = dog();
        ActivityController<ListaSomministrazioniActivity> list = list(ListaSomministrazioniActivity.class, dog);
        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        InsertSomministrazione form = next(list.get());
        text(form, R.id.txtNomeFarmaco, "Antibiotico");
        date(form, R.id.txtDataPrimaSomministrazione, days(-1));
        Spinner frequenza = form.findViewById(R.id.spinnerFrequenza);
        // Without the full version, choosing entry 8 of the frequency spinner starts BuyActivity.
        choose(frequenza, 8);
        assertEquals(BuyActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // With the dog_health_pro preference set, the same entry opens the days dialog, answered
        // here with 3.
        fullVersion();
        choose(frequenza, 8);
        giorni(form, "3");
        save(form);
        assertTrue(form.isFinishing());

        assertEquals("Antibiotico", row(list, "name"));
        // Keeps the newest dialog, so the check below can show that opening the edit form did not
        // bring up the days dialog again.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        InsertSomministrazione edit = edit(list);
        idle();
        frequenza = edit.findViewById(R.id.spinnerFrequenza);
        // The edit form restores entry 8 and the 3-day text from the saved record.
        assertEquals(8, frequenza.getSelectedItemPosition());
        assertEquals("3 " + edit.getString(R.string.giorni), text(edit, R.id.txtFrequenza));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // After picking entry 1 and saving, the database holds a frequency of 8 hours.
        choose(frequenza, 1);
        save(edit);
        assertEquals(8, new SomministrazioneHandler(edit).getAllSomministrazioniByDogId(dog).get(0).getFrequenzaOre());
        // Reloads the list so its adapter holds the saved record before the delete.
        row(list, "name");
        deleteOnlyRow(list);
    }

    @Test
    public void antiparasiticWithVetChosenByNameAndCustomDaysKeepsBothOnEdit() {
        int dog = dog();
        // Full version first, so the custom frequency entry opens the days dialog instead of the
        // purchase screen.
        fullVersion();
        VeterinarioHandler vets = new VeterinarioHandler(RuntimeEnvironment.getApplication());
        vets.insertVeterinario("Dott. Rossi", "", "", -1, -1, "", "", "", "", "", "", "");
        int rossi = vets.getAllVeterinari().get(0).getId();
        ActivityController<ListaAntiparassitariActivity> list = list(ListaAntiparassitariActivity.class, dog);
        list.get().findViewById(R.id.btnAddFirst).performClick();
        InsertAntiparassitario form = next(list.get());
        text(form, R.id.txtNome, "Pipetta");
        date(form, R.id.txtDataPrimaSomministrazione, days(-1));
        AutoCompleteVeterinario vet = form.findViewById(R.id.txtVeterinario);
        // Typing a prefix and showing the drop-down lists the matching vets; the popup is read
        // from the AutoCompleteTextView's private mPopup field so that its first row can be
        // clicked.
        vet.setText("Dott");
        idle();
        vet.showDropDown();
        idle();
        ListPopupWindow suggestions = ReflectionHelpers.getField(vet, "mPopup");
        shadowOf(suggestions.getListView()).performItemClick(0);
        assertEquals("Dott. Rossi", vet.getText().toString());
        // Picking the suggestion sets both the name text and the vet id.
        assertEquals(rossi, vet.getIdVeterinario());
        choose((Spinner) form.findViewById(R.id.spinnerFrequenza), 8);
        giorni(form, "10");
        save(form);
        assertTrue(form.isFinishing());

        row(list, "name");
        InsertAntiparassitario edit = edit(list);
        idle();
        assertEquals("10 " + edit.getString(R.string.giorni), text(edit, R.id.txtFrequenza));
        assertEquals(rossi, ((AutoCompleteVeterinario) edit.findViewById(R.id.txtVeterinario)).getIdVeterinario());
        save(edit);
        assertTrue(edit.isFinishing());
        Antiparassitario saved = new AntiparassitarioHandler(edit).getAllAntiparassitariByDogId(dog).get(0);
        // Ten days are stored as hours, 10 × 24 = 240, and the vet id survives the save from the
        // edit form.
        assertEquals(240, saved.getFrequenzaOre());
        assertEquals(rossi, saved.getIdVeterinario());
        row(list, "name");
        deleteOnlyRow(list);
    }

    @Test
    public void drugAndAntiparasiticNeedNameStartNotAfterEndAndStartWithEnd() {
        int dog = dog();
        // Both forms get the same checks: a missing name, then an end date with no start date,
        // then a start two days ahead with the end one day ahead.
        Activity[] forms = {form(InsertSomministrazione.class, dog), form(InsertAntiparassitario.class, dog)};
        int[] names = {R.id.txtNomeFarmaco, R.id.txtNome};
        int[] nameErrors = {R.string.nome_farmaco_obbligatorio, R.string.nome_trattamento_obbligatorio};
        for (int i = 0; i < forms.length; i++) {
            save(forms[i]);
            assertError(forms[i], nameErrors[i]);
            text(forms[i], names[i], "Farmaco");
            date(forms[i], R.id.txtDataUltimaSomministrazione, days(1));
            save(forms[i]);
            // With only the end date set, date_a_obbligatoria is shown.
            assertError(forms[i], R.string.date_a_obbligatoria);
            date(forms[i], R.id.txtDataPrimaSomministrazione, days(2));
            save(forms[i]);
            // A start later than the end is rejected with date_non_valide.
            assertError(forms[i], R.string.date_non_valide);
        }
    }

    @Test
    public void vetAddedFromDrawerCalledMailedMappedEditedAndDeleted() {
        // Vets are reached from MainActivity's drawer rather than from a pet, so no id extra is
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_veterinary).performClick();
        ActivityController<ListaVeterinariActivity> list = Robolectric.buildActivity(
                ListaVeterinariActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.btnAddFirst).performClick();
        InsertVeterinario form = next(list.get());
        save(form);
        // Saving without a name shows nome_obbligatorio and keeps the form open.
        assertError(form, R.string.nome_obbligatorio);
        text(form, R.id.txtVeterinario, "Dott. Rossi");
        text(form, R.id.txtIndirizzo, "Via Roma 1");
        text(form, R.id.txtTelefono, "0123");
        text(form, R.id.txtEmail, "rossi@vet.it");
        // Each contact button starts an intent built from its field: ACTION_DIAL to tel:0123,
        // ACTION_SEND with the address in EXTRA_EMAIL, and ACTION_VIEW whose q query parameter is
        // the street address.
        Intent call = click(form, R.id.btn_phone);
        assertEquals(Intent.ACTION_DIAL + " tel:0123", call.getAction() + " " + call.getData());
        Intent mail = click(form, R.id.btn_email);
        assertEquals(Intent.ACTION_SEND + " rossi@vet.it", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent map = click(form, R.id.btn_indirizzo);
        assertEquals(Intent.ACTION_VIEW + " Via Roma 1", map.getAction() + " " + map.getData().getQueryParameter("q"));
        save(form);
        assertTrue(form.isFinishing());

        assertEquals("Dott. Rossi", row(list, "name"));
        InsertVeterinario edit = edit(list);
        // The edit form is filled from the stored record.
        assertEquals("0123", text(edit, R.id.txtTelefono));
        text(edit, R.id.txtVeterinario, "Dott. Bianchi");
        save(edit);
        assertEquals("Dott. Bianchi", row(list, "name"));
        deleteOnlyRow(list);
    }

    /**
     * Inserts a pet born about 800 days ago with 10 and 40 for weight and height and empty strings
     * in the text fields; the returned id is passed to screens as the id extra.
     */
    private static int dog() {
        return new DogHandler(RuntimeEnvironment.getApplication()).insertDog("Fido", days(-800), 10, 40,
                "", "", 0, 0, null, "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Sets dog_health_pro directly; commit writes it synchronously, so the next screen step
     * already sees it.
     */
    private static void fullVersion() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("dog_health_pro", true).commit();
    }

    /**
     * Builds the screen with the pet id under id and runs it to resumed; the controller is
     * returned so the test can later pause and resume it.
     */
    private static <T extends Activity> ActivityController<T> list(Class<T> c, int dog) {
        return Robolectric.buildActivity(c, new Intent().putExtra("id", dog)).setup();
    }

    private static <T extends Activity> T form(Class<T> c, int dog) {
        // For forms that are used once and never resumed.
        return list(c, dog).get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity a, int id) {
        // Returns the intent the button started, or null if it started none.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void save(Activity a) {
        // The save action is the action_salva menu item, passed in as if chosen from the toolbar.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
    }

    private static ListView rows(ActivityController<?> list) {
        // Every list screen here uses the list_generica view.
        return ((Activity) list.get()).findViewById(R.id.list_generica);
    }

    /** Back on the list, which is rebuilt on resume: the first row's value under key. */
    private static String row(ActivityController<?> list, String key) {
        list.pause().resume();
        // Rows are maps, so key selects one column, such as name or data.
        return (String) ((Map<?, ?>) rows(list).getAdapter().getItem(0)).get(key);
    }

    /** Taps the first row: the edit screen it opens. */
    private static <T extends Activity> T edit(ActivityController<?> list) {
        // Drives the list's item click listener for row 0.
        shadowOf(rows(list)).performItemClick(0);
        return next((Activity) list.get());
    }

    /** Long tap on the only row, OK in the confirmation: the empty state with its add button. */
    private static void deleteOnlyRow(ActivityController<?> list) {
        ListView rows = rows(list);
        // The row view is null; the delete is chosen by position 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Finding btnAddFirst is taken as the sign that the empty layout is shown.
        assertNotNull(((Activity) list.get()).findViewById(R.id.btnAddFirst));
    }

    private static void date(Activity a, int id, Date d) {
        ((DateEditText) a.findViewById(id)).setDate(d);
    }

    /** The user picks an entry of the frequency spinner; the callback comes after layout. */
    private static void choose(Spinner spinner, int position) {
        // With the real spinner property set, the selection callback fires only once the looper
        // runs, so it is drained here.
        spinner.setSelection(position);
        idle();
    }

    /** Types the days in the custom-frequency dialog and confirms it. */
    private static void giorni(Activity a, String days) {
        // The newest AlertDialog must be the days dialog titled frequenza_giorni, whose custom
        // view is an EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.frequenza_giorni), shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(days);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK, the frequency field shows the number, a space and the giorni word, for example
        // "3 " followed by that string.
        assertEquals(days + " " + a.getString(R.string.giorni),
                text(a, R.id.txtFrequenza));
    }

    private static void assertError(Activity a, int message) {
        // A validation failure shows its message in an AlertDialog and leaves the form open.
        assertEquals(a.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!a.isFinishing());
    }

    private static Date days(int n) {
        // The current moment shifted by n days, keeping the time of day: days(-1) is yesterday at
        // this time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, n);
        return c.getTime();
    }

    private static void idle() {
        // Runs everything posted to the main looper, such as dialog results, spinner callbacks and
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
