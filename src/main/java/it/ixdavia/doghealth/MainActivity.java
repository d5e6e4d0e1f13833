/*
 * Main screen that shows the selected dog's name, age and photo, and lets the user switch dogs
 * from an action-bar list that creaSpinnerListaCani rebuilds on every onResume. The static
 * caneCorrente holds the selection. The list's navigation listener sets it and fills the header
 * views, while the health record, reminders, administrations and photo actions read it and do
 * nothing while it is null. With no dogs stored, the scroll view swaps its detail layout for an
 * empty-state view with an add button, and swaps back once dogs exist. Drawer items open other
 * screens, delete the current dog, or check a promo code in the background, storing the pro flag
 * in default preferences when the code is valid.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.theartofdev.edmodo.cropper.CropImage;

import it.ixdavia.doghealth.backend.AppengineUtils;
import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.EventoGenerico;
import it.ixdavia.doghealth.object.PromoResponse;
import it.ixdavia.doghealth.utils.AppMetaData;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.HuaweiIsAShit;
import it.ixdavia.doghealth.utils.ImageHandler;
import it.ixdavia.doghealth.utils.MisurazioniHandler;
import it.ixdavia.doghealth.utils.Utils;
import it.ixdavia.doghealth.view.ObservableScrollView;
import it.ixdavia.doghealth.view.ScrollViewListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the drawer callback so that the MenuDrawerFragment set up in onCreate can route item
 * taps to onNavigationDrawerItemSelected.
 */
public class MainActivity extends BaseActivity implements MenuDrawerFragment.NavigationDrawerCallbacks{

	private static final String TAG = BaseActivity.class.getSimpleName();


	/**
	 * Dogs as last loaded by creaSpinnerListaCani. List navigation positions index into it, and
	 * its previous size is compared with a fresh load to detect that a dog was added.
	 */
	private ArrayList<Dog> dogsList;

	/**
	 * Static, so the selection outlives this activity instance and is shared by any others. Null
	 * means no dog is selected, and each dog-specific action checks for it.
	 */
	private static Dog caneCorrente=null;
	private TextView txtDogName;
	private TextView txtDogAge;
	private ImageView imgViewDogPreview;

	private DogHandler dogHandler;

	/**
	 * Detail layout inside the scroll view. It is removed and re-added when the empty-state view
	 * is swapped in or out.
	 */
	private RelativeLayout relativeLayoutMain;

	private ObservableScrollView localScrollDetail;

	/**
	 * Empty-state view, non-null exactly while it is attached to the scroll view. This keeps each
	 * swap from happening twice in a row.
	 */
	private View viewNoData;
	
	InAppBillingHandler inAppBillingHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v5);
		final RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.container);
		final RelativeLayout mainFragment = (RelativeLayout)
				getLayoutInflater().inflate(R.layout.main_fragment_v2, null);
		mainFrame.addView(mainFragment);

		MenuDrawerFragment menuDrawerFragment =
				(MenuDrawerFragment) getSupportFragmentManager()
						.findFragmentById(R.id.menu_drawer);
		menuDrawerFragment.setUp(
				R.id.menu_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// Once connected, queries the pro in-app item and disconnects straight away. Connection
		// errors and disconnects are ignored.
		inAppBillingHandler = new InAppBillingHandler(this, new InAppBillingHandler.ConnectionCallback() {
			
			@Override
			public void onConnectionError() {
				
			}
			
			@Override
			public void onDisconnected() {
				
			}
			
			@Override
			public void onConnected() {
				inAppBillingHandler.hasBoughtInApp("dog_health_pro");
				inAppBillingHandler.disconnect();
			}
		});

		// Must run before the list is built, so that dogHandler exists. onResume calls it again.
		refreshHandler();

		txtDogName = (TextView) findViewById(R.id.txtNomeCane);
		txtDogAge = (TextView) findViewById(R.id.txtEtaCane);
		imgViewDogPreview = (ImageView) findViewById(R.id.imgViewDogPreview);
		relativeLayoutMain = (RelativeLayout) findViewById(R.id.main_linear_layout);


		RelativeLayout btnScheda = (RelativeLayout) findViewById(R.id.btnScheda);
		Button btnPromemoria = (Button) findViewById(R.id.btnPromemoria);
		Button btnSomministrazioni = (Button) findViewById(R.id.btnSomministrazioni);
		Button btnVeterinari = (Button) findViewById(R.id.btnVeterinari);
		Button btnFoto = (Button) findViewById(R.id.btnCamera);
		
		localScrollDetail = (ObservableScrollView) findViewById(R.id.main_scroll_view);
		
		final LinearLayout imageOpacity = (LinearLayout) findViewById(R.id.imageOpacity);
		
		btnScheda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button and the next two pass the current dog's id to their screen under the
				// key "id". With no dog selected the tap does nothing.
				if(caneCorrente!=null){
					Intent intent = new Intent(getApplicationContext(), SaluteActivity.class);
					Bundle b = new Bundle();
					b.putInt("id", caneCorrente.getId()); //Your id
					intent.putExtras(b); //Put your id to your next Intent
					MainActivity.this.startActivity(intent);
				}
			}
		});

		btnPromemoria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(caneCorrente!=null){
					Intent intent = new Intent(getApplicationContext(), ListaNotifiche.class);
					Bundle b = new Bundle();
					b.putInt("id", caneCorrente.getId()); //Your id
					intent.putExtras(b); //Put your id to your next Intent
					MainActivity.this.startActivity(intent);
				}
			}
		});

		btnSomministrazioni.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(caneCorrente!=null){
					Intent intent = new Intent(getApplicationContext(), LibrettoActivity.class);
					Bundle b = new Bundle();
					b.putInt("id", caneCorrente.getId()); //Your id
					intent.putExtras(b); //Put your id to your next Intent
					MainActivity.this.startActivity(intent);
				}
			}
		});

		btnVeterinari.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ListaVeterinariOnlineActivity.class);
				MainActivity.this.startActivity(intent);
				
			}
		});

		// cambia la foto del cane corrente
		View.OnClickListener cameraClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(caneCorrente!=null){
					chageDogPhoto();
				}				
			}
		};
		btnFoto.setOnClickListener(cameraClickListener);
		// Both the camera button and the photo itself start the crop flow for the current dog.
		imgViewDogPreview.setOnClickListener(cameraClickListener);
		
		
		localScrollDetail.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
		        // Parallax effect: the photo's top margin follows 80% of the scroll offset, so y =
		        // 100 gives a margin of 80. The overlay's alpha is the offset divided by the
		        // detail layout height, reaching 1 after one layout height of scrolling. Negative
		        // offsets are ignored.
		        if(y>=0) {
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgViewDogPreview.getHeight());
					params.setMargins(0, (int) (y*0.8), 0, 0);
					imgViewDogPreview.setLayoutParams(params);
			        float opacity = (float) y / (float) relativeLayoutMain.getHeight();
			        //Build.VERSION_CODES.HONEYCOMB
			        try {
				        imageOpacity.setAlpha(opacity);
			        } catch (NoSuchMethodError e) {
			        }

		        }
			}
		});
		
		// If NotificheHandler reports unread notifications, the summary screen opens on top of
		// this one at creation. A null result counts as none.
		ArrayList<EventoGenerico> oggiUnread = NotificheHandler.getUnreadNotifications(getApplicationContext());
		
		if(oggiUnread!=null && oggiUnread.size()>0){
			startActivity(new Intent(getApplicationContext(), RiepilogoNotificaActivity.class));
		}
		
	    // Any exception from this power-saver intent helper is swallowed so that onCreate still
	    // completes.
	    try {
	        HuaweiIsAShit.startPowerSaverIntent(this);
	    }catch(Exception e){

	    }
	}
	
	/**
	 * Opens the cropper with the preview's current width and height as a fixed aspect ratio, so
	 * the crop matches the preview's shape. The result is written straight to the dog's photo uri,
	 * the same file the list listener decodes into the preview.
	 */
	private void chageDogPhoto() {
		int w = imgViewDogPreview.getWidth();
		int h = imgViewDogPreview.getHeight();

		Uri uri = ImageHandler.getDogPhotoUri(caneCorrente);

		CropImage.activity()
				.setAspectRatio(w, h)
				.setFixAspectRatio(true)
				.setBackgroundColor(getResources().getColor(R.color.app_background))
				.setOutputUri(uri)
				.start(this);
	}

	/**
	 * Rebuilds the dog list on every return to the screen, so dogs added, deleted or restored by
	 * other activities show up. refreshHandler must run first because creaSpinnerListaCani uses
	 * dogHandler.
	 */
	public void onResume(){
		refreshHandler();
		creaSpinnerListaCani();

		super.onResume();
	}

	public void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop, so EasyTracker sees the span during which the
		// activity is started.
		EasyTracker.getInstance().activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Crea gli handler se sono null
	 */
	private void refreshHandler(){
		if(dogHandler==null)
			dogHandler = new DogHandler(getApplicationContext());

		// Unlike the handler creation above, this runs on every call, so unit codes are refreshed
		// on each resume.
		MisurazioniHandler.aggiornaCodiciUnitaMisura(getApplicationContext());
	}

	/**
	 * Rebuilds the action-bar list of dog names and picks the entry to select. After an add (more
	 * dogs than at the last build) it picks the dog with the highest id. Otherwise it picks the
	 * entry equal to caneCorrente, falling back to position 0. With no dogs it installs an empty
	 * list and shows the empty-state view instead.
	 */
	private void creaSpinnerListaCani(){
		//se il cane è stato eliminato refresh lista cani db ad ogni creazione

		if(dogHandler.getAllDogs().size()==0){
			//lista cani vuota!
			if (viewNoData==null)
			{
				ActionBar actionBar = getSupportActionBar();			
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);			

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.action_bar_spinner, android.R.id.text1, new String[]{});
				adapter.setDropDownViewResource(R.layout.action_bar_spinner_item);

				// Set up the dropdown list navigation in the action bar.
				actionBar.setListNavigationCallbacks(
						adapter,
						null);

				// The detail layout is detached before the empty-state view goes in, since a
				// ScrollView holds a single direct child.
				localScrollDetail.removeView(relativeLayoutMain);
				viewNoData = getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
				localScrollDetail.addView(viewNoData);
				// Found through the activity because the empty-state view is now part of the
				// hierarchy.
				final TextView txtNoDataTitle = (TextView) findViewById(R.id.txtNoDataTitle);

				// Title and subtitle use the generic-pet wording or the dog wording, depending on
				// AppMetaData.isPetApp.
				if(AppMetaData.isPetApp())
					txtNoDataTitle.setText(getResources().getString(R.string.NESSUN_ANIMALE));
				else
					txtNoDataTitle.setText(getResources().getString(R.string.NESSUN_CANE));

				final TextView txtNoDataSubTitle = (TextView) findViewById(R.id.txtNoDataSubtitle);
				if(AppMetaData.isPetApp())
					txtNoDataSubTitle.setText(getResources().getString(R.string.nessun_animale));
				else
					txtNoDataSubTitle.setText(getResources().getString(R.string.nessun_cane));

				final Button btnAddFirst = (Button) findViewById(R.id.btnAddFirst);
				btnAddFirst.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						insertDog();
					}
				});
			}
		}
		else{
			// Reverse swap once dogs exist again: drop the empty-state view, clear the field, and
			// put the detail layout back.
			if (viewNoData!=null)
			{
				localScrollDetail.removeView(viewNoData);
				viewNoData = null;
				localScrollDetail.addView(relativeLayoutMain);
			}

			//se ho aggiunt un cane, non è detto che sia in posizione 0
			int lastDogAddedId = -1;
			//se ho aggiunto un cane, grandezza lista cani aum
			ArrayList<Dog> cani = dogHandler.getAllDogs();
			
			boolean dogAdded = false;
			
			// Only growth of the list counts as an add. On the first build dogsList is null, so no
			// add is assumed. Example: 2 dogs before and 3 now sets dogAdded.
			if(cani!=null && dogsList!=null && cani.size()>dogsList.size()){
				dogAdded = true;
			}
			
			dogsList = dogHandler.getAllDogs();
			String[] dogsStringId = new String[dogsList.size()];
			int selectedItem = 0;
			for(int i=0; i<dogsList.size(); i++){
				dogsStringId[i] = dogsList.get(i).getNome();
			
				if(dogAdded){
					// Treats the highest id as the newly added dog. Ids 4, 9 and 7 give
					// selectedItem 1, because 9 beats 4 and 7 does not beat 9.
					if(dogsList.get(i).getId()>lastDogAddedId){
						lastDogAddedId = dogsList.get(i).getId();
						selectedItem = i;
					}
					
				}
				else{
					// Relies on Dog.equals to find the previous selection in the fresh list. If it
					// is no longer there, the selection stays at position 0.
					if(caneCorrente!=null && caneCorrente.equals(dogsList.get(i))){
						selectedItem = i;
					}
					
				}
				

			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.action_bar_spinner, android.R.id.text1, dogsStringId);
			adapter.setDropDownViewResource(R.layout.action_bar_spinner_item);

			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			// Set up the dropdown list navigation in the action bar.
			ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
				@Override
				public boolean onNavigationItemSelected(int position, long itemId){
					// Positions outside the current dogsList are ignored. Otherwise the selected
					// dog becomes caneCorrente and the header shows its name and its age computed
					// from the birth date.
					if(position<dogsList.size()){
						caneCorrente = dogsList.get(position);
						txtDogName.setText(caneCorrente.getNome());
						txtDogAge.setText(Utils.getEtaDaDataNascita(caneCorrente.getDataDiNascita(), getApplicationContext()));

						Uri filePhotoUri = ImageHandler.getDogPhotoUri(caneCorrente);
						// The saved photo is decoded only when a uri exists and its file is on
						// disk. Both fallbacks show the dog's built-in preview resource.
						if(filePhotoUri !=null){
							File f = new File(filePhotoUri.getPath());
							if (f.exists()){
								imgViewDogPreview.invalidate();
								imgViewDogPreview.setImageBitmap(BitmapFactory
										.decodeFile(filePhotoUri.getPath()));
								imgViewDogPreview.invalidate();
							} else {
								imgViewDogPreview.setImageResource(caneCorrente.getImagePreviewResource());
							}

						} else {
							imgViewDogPreview.setImageResource(caneCorrente.getImagePreviewResource());
						}

					}
					// Returning false reports the navigation event as not handled.
					return false;
				}
			};

			getSupportActionBar().setListNavigationCallbacks(adapter, navigationListener);
			
			// Applies the position chosen in the loop above to the newly installed list
			// navigation.
			getSupportActionBar().setSelectedNavigationItem(selectedItem);
		}
	}

	/**
	 * Asks for confirmation, and needs caneCorrente to be non-null to build the message. Only OK
	 * deletes the dog, clears caneCorrente and rebuilds the list. Because the selection is then
	 * null and the list shrank, the rebuild selects position 0 or shows the empty state.
	 */
	private void rimuoviCaneCorrente(){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);        
		alert.setTitle(getResources().getString(R.string.elimina));

		alert.setMessage(getResources().getString(R.string.rimuovere_dati_di)+" "+ caneCorrente.getNome()+"?");
		// Set an icon to this alert       
		alert.setIcon(R.drawable.action_discard);


		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 

				dogHandler.deleteDog(caneCorrente);
				caneCorrente = null;
				creaSpinnerListaCani();
			} 
		}); 
		alert.setNegativeButton(getResources().getString(R.string.annulla), null);
		alert.show();
	}

	private void backupAndRestoreCloud(){
		Intent intent = new Intent(getApplicationContext(), BackupCloudActivity.class);
		startActivity(intent);
	}

	private void backupAndRestoreLocal(){
		Intent intent = new Intent(getApplicationContext(), BackupActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Without the complete version only one dog is allowed. With one or more stored, the limit
	 * message is shown and its listener opens BuyActivity. Otherwise the insert screen opens.
	 */
	private void insertDog(){
		boolean hasBoughtDonation = InAppBillingHandler.hasCompleteVersion(getApplicationContext());

		if(dogHandler.getAllDogs().size()>=1 && !hasBoughtDonation){
			showMessage(R.string.app_name, R.string.max_dog_number_reached, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
					startActivity(intent);
				}
			});
		}
		else{
			Intent intent = new Intent(getApplicationContext(), InsertDogActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Only the add action is handled here. Every other item goes to the superclass.
		if (id == R.id.action_add) {
			insertDog();
		}
		else{
			return super.onOptionsItemSelected(item); 
		}
		return true;
	}

	@Override
	public void onNavigationDrawerItemSelected(int itemId) {
		if (itemId == R.id.menu_veterinary_find) {
			Intent intent = new Intent(getApplicationContext(), 
					ListaVeterinariOnlineActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.menu_veterinary) {
			startActivity(new Intent(getApplicationContext(), ListaVeterinariActivity.class));
		} else if (itemId == R.id.menu_backup_online) {
			backupAndRestoreCloud();
		} else if (itemId == R.id.menu_backup_local) {
			backupAndRestoreLocal();
		} else if (itemId == R.id.menu_delete) {
			// Delete is ignored when no dog is selected.
			if(caneCorrente!=null){
				rimuoviCaneCorrente();
				creaSpinnerListaCani();
			}
		} else if (itemId == R.id.menu_promo) {
			insertPromoCode();
		} else if (itemId == R.id.menu_settings) {
			Intent myIntent = new Intent(getApplicationContext(), ImpostazioniActivity.class);
			startActivity(myIntent);
		} else if (itemId == R.id.menu_info) {
			Intent myIntent = new Intent(getApplicationContext(), InfoActivity.class);
			startActivity(myIntent);
		}
	}

	/**
	 * Shows a single-line text dialog. OK starts CheckPromoCodeTask with the entered text, and
	 * cancel just closes the dialog.
	 */
	private void insertPromoCode()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);        
		alert.setTitle(getResources().getString(R.string.promo_code)+":");
		
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint(R.string.codice);
		alert.setView(input);


		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				new CheckPromoCodeTask(input.getText().toString()).execute();
			} 
		}); 
		alert.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}
	
	/**
	 * Written by CheckPromoCodeTask in doInBackground and read on the UI thread by
	 * checkPromoCodeResult once onPostExecute runs. A null value is reported as a generic download
	 * error.
	 */
	private PromoResponse promoResonse;
	/**
	 * Runs AppengineUtils.checkPromoCode in doInBackground and hands the response over through
	 * promoResonse rather than its own result value.
	 */
	private class CheckPromoCodeTask extends  AsyncTask<Object, Object, Object>
	{
		private String code = "";
		public CheckPromoCodeTask(String code) {
			this.code = code;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			checkPromoCodeResult();
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			
			promoResonse = AppengineUtils.checkPromoCode(code);

			return null;
		}
	}

	/**
	 * Maps the response to one dialog. A successful, valid code stores the "dog_health_pro"
	 * preference flag and confirms. An expired code is checked whatever isSuccess returns. Any
	 * other response gets the promo error, and no response gets the download error.
	 */
	private void checkPromoCodeResult() {
		
		if (promoResonse != null && promoResonse.isSuccess() && promoResonse.getValidity() == PromoResponse.VALID)
		{
			SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putBoolean("dog_health_pro", true);
			// commit writes synchronously, so the flag is saved before the confirmation dialog
			// appears.
			editor.commit();
			
			new AlertDialog.Builder(this).setMessage(R.string.promo_succes)
										 .setPositiveButton("Ok", null)
										 .show();
		}
		else
		{
			if (promoResonse != null && promoResonse.getValidity() == PromoResponse.EXPIRED)
			{
				new AlertDialog.Builder(this).setMessage(R.string.promo_expired)
						 .setPositiveButton("Ok", null)
						 .show();
			}
			else
			{
				if (promoResonse != null)
				{
					new AlertDialog.Builder(this).setMessage(R.string.promo_error)
							 .setPositiveButton("Ok", null)
							 .show();
				}
				else
				{
					new AlertDialog.Builder(this).setMessage(R.string.errore_download_generico)
							 .setPositiveButton("Ok", null)
							 .show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}


}
