/*
 * Shows the summary screen for one dog chosen by the integer "id" intent extra: its name, its age
 * worked out from the birth date, and its photo. It also wires five buttons, and each one opens
 * another screen with that same "id". The dog is loaded once in onCreate into caneCorrente, and
 * each click listener reads that field later. A scroll listener moves the photo down by 0.8 times
 * the scroll offset and raises the opacity of an overlay layout as the page scrolls. onStart and
 * onStop report the screen to EasyTracker in a matching pair.
 */
package it.ixdavia.doghealth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.ImageHandler;
import it.ixdavia.doghealth.utils.Utils;
import it.ixdavia.doghealth.view.ObservableScrollView;
import it.ixdavia.doghealth.view.ScrollViewListener;

import java.io.File;

public class LibrettoActivity extends BaseActivity {
	private DogHandler dogHandler;
	/**
	 * Set in onCreate. It stays null when the intent has no extras or the handler finds no dog,
	 * and then no listener below is ever installed.
	 */
	private Dog caneCorrente;
	
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_libretto_v3);
	        dogHandler= new DogHandler(getApplicationContext());
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	        final RelativeLayout relativeLayoutMain = (RelativeLayout) findViewById(R.id.main_linear_layout);
	        final TextView txtNomeCane = (TextView) findViewById(R.id.txtNomeCane);
	        final TextView txtEtaCane = (TextView) findViewById(R.id.txtEtaCane);
	        final Button btnVacinazioni = (Button) findViewById(R.id.btnVacinazioni);
	        final Button btnAntiparassitari = (Button) findViewById(R.id.btnAntiparassitari);	        
	        final Button btnVisiteInterventi = (Button) findViewById(R.id.btnVisiteInterventi);
	        final Button btnSomministrazioni = (Button) findViewById(R.id.btnSomministrazioni);

	        final Button btnNote = (Button) findViewById(R.id.btnNote);
	        final ImageView imgViewDogPreview = (ImageView) findViewById(R.id.imgViewDogPreview);
	        final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.main_scroll_view);	        
	        final LinearLayout imageOpacity = (LinearLayout) findViewById(R.id.imageOpacity);
	        
	        // Without extras none of the block runs, so texts, image, buttons and scrolling keep
	        // only what the layout defines.
	        Bundle b=getIntent().getExtras();
			if(b!=null) {
				// Bundle.getInt returns 0 when the key is absent, so a bundle without "id" looks
				// up dog 0 like any other id.
				int id=b.getInt("id");
				caneCorrente=dogHandler.getDog(id);
				if(caneCorrente!=null){
					txtNomeCane.setText(caneCorrente.getNome());					
					txtEtaCane.setText(Utils.getEtaDaDataNascita(caneCorrente.getDataDiNascita() , getApplicationContext()));
					
					// The saved photo is used only when a URI exists and a file is present at its
					// path; otherwise both branches fall back to the dog's preview resource.
					Uri uri=ImageHandler.getDogPhotoUri(caneCorrente);
					if(uri!=null){
		        		File file = new File(uri.getPath());					
		        		if(file!=null && file.exists()){
		        			imgViewDogPreview.setImageURI(uri);
		        			// Forces a redraw so the image loaded from the URI is painted.
		        			imgViewDogPreview.invalidate();
		        		} else {
		        			imgViewDogPreview.setImageResource(caneCorrente.getImagePreviewResource());
		        		}
		        	} else {
		        		imgViewDogPreview.setImageResource(caneCorrente.getImagePreviewResource());
		        	}
					
					// All five listeners follow one pattern: a new intent to a different screen
					// carrying only the "id" key of caneCorrente.
					btnVacinazioni.setOnClickListener( new View.OnClickListener() {
				        public void onClick(View v) {
				        	//lanciare l'activity di dettaglio
				        	Intent intent = new Intent(getApplicationContext(), ListaVacciniActivity.class);
				        	Bundle b = new Bundle();
				        	b.putInt("id", caneCorrente.getId());
				        	intent.putExtras(b);  
				        	startActivity(intent);        	
				        }
				    });	
					btnAntiparassitari.setOnClickListener( new View.OnClickListener() {
				        public void onClick(View v) {
				        	//lanciare l'activity di dettaglio
				        	Intent intent = new Intent(getApplicationContext(), ListaAntiparassitariActivity.class);
				        	Bundle b = new Bundle();
				        	b.putInt("id", caneCorrente.getId());
				        	intent.putExtras(b);  
				        	startActivity(intent);        	
				        }
				    });
					btnVisiteInterventi.setOnClickListener( new View.OnClickListener() {
				        public void onClick(View v) {
				        	//lanciare l'activity di dettaglio
				        	Intent intent = new Intent(getApplicationContext(), ListaVisiteActivity.class);
				        	Bundle b = new Bundle();
				        	b.putInt("id", caneCorrente.getId());
				        	intent.putExtras(b);  
				        	startActivity(intent);        	
				        }
				    });	
					btnSomministrazioni.setOnClickListener( new View.OnClickListener() {
				        public void onClick(View v) {
				        	//lanciare l'activity di dettaglio
				        	Intent intent = new Intent(getApplicationContext(), ListaSomministrazioniActivity.class);
				        	Bundle b = new Bundle();
				        	b.putInt("id", caneCorrente.getId());
				        	intent.putExtras(b);  
				        	startActivity(intent);        	
				        }
				    });	
					btnNote.setOnClickListener( new View.OnClickListener() {
				        public void onClick(View v) {
				        	//lanciare l'activity di dettaglio
				        	Intent intent = new Intent(getApplicationContext(), InsertNota.class);
				        	Bundle b = new Bundle();
				        	b.putInt("id", caneCorrente.getId());
				        	intent.putExtras(b);  
				        	startActivity(intent);        	
				        }
				    });	
				
			        scrollView.setScrollViewListener(new ScrollViewListener() {

						public void onScrollChanged(ObservableScrollView scrollView,
								int x, int y, int oldx, int oldy) {
							// Negative offsets are ignored, so the photo and overlay keep their
							// last values until y is back at zero or above.
							if(y>=0){
								// Width stays MATCH_PARENT and height stays the photo's current
								// height; only the top margin changes, e.g. y=100 gives a margin
								// of (int)(100*0.8)=80.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgViewDogPreview.getHeight());
								params.setMargins(0, (int) (y*0.8), 0, 0);
								imgViewDogPreview.setLayoutParams(params);
								
								int orcoHeight=relativeLayoutMain.getHeight();
								
								// Copying y into a float makes the division below fractional
								// instead of integer.
								float numero= y;
								// Opacity is the scroll offset as a share of the main layout's
								// height, e.g. y=300 with a height of 1200 gives 0.25, and y=0
								// gives a fully transparent overlay.
								numero=numero/orcoHeight;
								
								try{
									imageOpacity.setAlpha(numero);	
								} catch(NoSuchMethodError e){
									// setAlpha is not available on this platform version
								}
							}
							
						}		        	
			        });
				}
			} 		     				
	 }

	 /**
	  * No menu is inflated, so the action bar has no items; the Up arrow still reaches
	  * onOptionsItemSelected.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	         // The Up arrow enabled in onCreate closes this screen and returns to the one below
	         // it.
	         case android.R.id.home:
	              finish();
	              return true;
	     }
	     
	     return super.onOptionsItemSelected(item);
	 }
	 
	 
		/**
		 * Starts the EasyTracker session for this screen; onStop ends it.
		 */
		public void onStart() {
			  super.onStart();
			  EasyTracker.getInstance().activityStart(this);
			}

			@Override
			public void onStop() {
			  super.onStop();
			  EasyTracker.getInstance().activityStop(this);
			}

	
}
