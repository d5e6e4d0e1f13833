/*
 * Shows a dog's profile: name, age, weight, height, birth date, chip, photo, sex icon and a panel
 * of optional extra fields built at runtime. refreshView reloads the dog from DogHandler by idCane
 * both in onCreate and on every resume, so changes made in the edit screen appear on return.
 * Tapping most fields, the sheet button or the edit menu item goes through onEdit to
 * InsertDogActivity. The weight and height buttons share one listener that opens
 * RiepilogoPesoActivity with the reading type kept in the button's tag, but only when
 * InAppBillingHandler reports the complete version; otherwise it opens BuyActivity. A scroll
 * listener moves the photo down at 0.8 times the scroll offset and fades in an overlay.
 */
package it.ixdavia.doghealth;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Rilevazione;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.ImageHandler;
import it.ixdavia.doghealth.utils.MisurazioniHandler;
import it.ixdavia.doghealth.utils.Utils;
import it.ixdavia.doghealth.view.ObservableScrollView;
import it.ixdavia.doghealth.view.ScrollViewListener;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class SaluteActivity extends BaseActivity {

	private Dog caneCorrente;
	private DogHandler dogHandler;
	private TextView txtNomeCane, txtEtaCane, txtPeso;
	private Button txtAltezza, txtDataNascita, txtChip;
	private ImageView imgViewDogPreview, imgSesso;
	private RelativeLayout relativeLayoutMain;
	private LinearLayout altriDati;
	/**
	 * Stays -1 when the intent has no extras; onResume still passes it to refreshView.
	 */
	private int idCane = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salute_v4);
        
        dogHandler = new DogHandler(getApplicationContext());
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.main_layout);
        txtNomeCane = (TextView) findViewById(R.id.txtNomeCane);
        txtEtaCane = (TextView) findViewById(R.id.txtEtaCane);
        txtPeso = (TextView) findViewById(R.id.txtPeso);
        ImageButton btnPeso = (ImageButton) findViewById(R.id.btnRilevazioniPeso);
        // The tag carries the reading type to the shared listener, which reads it back as an
        // Integer, so both buttons can use one listener.
        btnPeso.setTag(Rilevazione.TIPO_PESO);
        txtAltezza = (Button) findViewById(R.id.txtAltezza);
        ImageButton btnAltezza = (ImageButton) findViewById(R.id.btnRilevazioniAltezza);
        btnAltezza.setTag(Rilevazione.TIPO_ALTEZZA);
        txtDataNascita = (Button) findViewById(R.id.txtDataNascita);
        txtChip = (Button) findViewById(R.id.txtChip);
        imgViewDogPreview = (ImageView) findViewById(R.id.imgViewDogPreview);
        imgSesso = (ImageView) findViewById(R.id.imgViewSesso);
        altriDati = (LinearLayout) findViewById(R.id.linearLayoutAltriDati);
        
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.main_scroll_view);
        final LinearLayout opacRect = (LinearLayout) findViewById(R.id.imageOpacity);
        
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	idCane = extras.getInt("id"); 
        	// onResume calls refreshView again right after onCreate, so on first launch the view
        	// is filled twice.
        	refreshView(idCane);
        }
        
        View.OnClickListener rilevazioneListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(InAppBillingHandler.hasCompleteVersion(getApplicationContext())){
					Intent i = new Intent(getApplicationContext(), RiepilogoPesoActivity.class);
					// With no dog loaded the summary screen is opened without extras.
					if(caneCorrente != null)
				 	{       	
				 	   	Bundle bundle = new Bundle();
				 	   	bundle.putInt("id", caneCorrente.getId());
				 	   	bundle.putInt("tipo", (Integer) v.getTag());
				 	   	i.putExtras(bundle);    		
				 	}
				 	
					startActivity(i);
				}
				else{
					Intent i = new Intent(getApplicationContext(), BuyActivity.class);
					startActivity(i);
					
				}
				
			}
		};
		
		// If the user clicks on one of the textview, goes to the InsertDogActivity for editing
		View.OnClickListener editListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onEdit();
			}
		};
        
        btnPeso.setOnClickListener(rilevazioneListener);
        btnAltezza.setOnClickListener(rilevazioneListener);
        
        findViewById(R.id.btnScheda).setOnClickListener(editListener);
        txtPeso.setOnClickListener(editListener);
        txtAltezza.setOnClickListener(editListener);
        txtDataNascita.setOnClickListener(editListener);
        txtChip.setOnClickListener(editListener);
        imgViewDogPreview.setOnClickListener(editListener);
        altriDati.setOnClickListener(editListener);
  
        scrollView.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Overscroll can report a negative offset; clamping keeps the margin and the alpha
				// from going negative.
				if(y < 0)
				{
					y = 0;
				}
				
				// Parallax effect
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgViewDogPreview.getLayoutParams();
				// For y = 100 the top margin becomes 80, so the photo shifts only part of the
				// scroll distance, giving the parallax effect.
				layoutParams.topMargin = (int) (0.8*y);
				imgViewDogPreview.setLayoutParams(layoutParams);
				
				
				// Fade the overlay in while scrolling
				float alpha = (float) y / relativeLayoutMain.getHeight();
				// setAlpha on views exists only from API level 11; on older platforms the
				// NoSuchMethodError is swallowed and the fade is skipped.
				try{
					opacRect.setAlpha(alpha);
				}catch(NoSuchMethodError e)
				{
					
				}
				
			}
		});
	}
	
	private void refreshView(int caneID){
		// Every field is re-read from the handler on each call, so nothing shown depends on
		// earlier calls except the birth date text.
		caneCorrente = dogHandler.getDog(caneID);
		
		if(caneCorrente != null)
		{
			txtNomeCane.setText(caneCorrente.getNome());
			txtEtaCane.setText(Utils.getEtaDaDataNascita(caneCorrente.getDataDiNascita(), getApplicationContext()));
			// A weight of 0.0 means not set, and the text shows the layout's "not set" text. Height
			// is handled the same way.
			if(caneCorrente.getPesoKg() != 0.0)
			{
				txtPeso.setText(MisurazioniHandler.getStringPesoFromKg(caneCorrente.getPesoKg()));
			}else{
				txtPeso.setText(R.string.non_inserito);
			}
			if(caneCorrente.getAltezzaAlGarreseCm() != 0.0)
			{
				txtAltezza.setText(MisurazioniHandler.getStringLunghezzaFromCm(caneCorrente.getAltezzaAlGarreseCm()));
			}else{
				txtAltezza.setText(R.string.non_inserita);
			}
				
			
			Date dataNascita = caneCorrente.getDataDiNascita();
			// A null birth date leaves whatever text the button already had.
			if(dataNascita != null)
			{
				txtDataNascita.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(dataNascita));
			}
			
			// A null or empty chip string shows the "not set" text.
			if(caneCorrente.getChip() != null && caneCorrente.getChip().length() !=0){
				txtChip.setText(caneCorrente.getChip());
			}else{
				txtChip.setText(R.string.non_inserito);
			}
			
			//Disegna foto del cane
			Uri dogPhotoUri = ImageHandler.getDogPhotoUri(caneCorrente);
			// Falls back to the dog's preview resource both when there is no photo URI and when
			// the file at that path no longer exists.
			if(dogPhotoUri != null)
			{
				File imgFile = new  File(dogPhotoUri.getPath());
			    if(imgFile.exists())
			    {            
			    	imgViewDogPreview.setImageURI(dogPhotoUri);
			    	imgViewDogPreview.invalidate();
			    }else{
			    	imgViewDogPreview.setImageResource(caneCorrente.getImagePreviewResource());
			    }
			}else{
				imgViewDogPreview.setImageResource(caneCorrente.getImagePreviewResource());
			}	
			
			// Sex 0 shows the male icon; any other value shows the female icon.
			if(caneCorrente.getSesso() == 0){
				imgSesso.setImageResource(R.drawable.male);
			}
			else{
				imgSesso.setImageResource(R.drawable.female);
			}
			
		}
		
		// The extra-data panel is reset on every refresh: hidden, emptied and given zero height so
		// that it takes no space when no extra field is set. This runs before the null check, so a
		// missing dog also leaves the panel hidden.
		altriDati.setVisibility(View.INVISIBLE);
		altriDati.removeAllViews();
		ViewGroup.LayoutParams params = altriDati.getLayoutParams();
		params.height = 0;
		altriDati.setLayoutParams(params);
		
		if(caneCorrente == null){
			return;
		}
		
		// Inserisci dati addizionali
		if(caneCorrente.getDataIscrizione() != null){
			addAltriDati(R.string.data_iscrizione_anag_dp, DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(caneCorrente.getDataIscrizione()));
		}
		
		//Codice riconoscimento
		if(!Utils.isEmpty(caneCorrente.getCodiceRiconoscimento())){
			addAltriDati(R.string.codice_riconoscimento_dp, caneCorrente.getCodiceRiconoscimento());
		}
		
		//Taglia
		if(!Utils.isEmpty(caneCorrente.getTaglia())){
			addAltriDati(R.string.taglia_dp, caneCorrente.getTaglia());
		}
		
		//Colore
		if(!Utils.isEmpty(caneCorrente.getColore())){
			addAltriDati(R.string.colore_dp, caneCorrente.getColore());
		}
		
		//Mantello
		if(!Utils.isEmpty(caneCorrente.getMantello())){
			addAltriDati(R.string.mantello_dp, caneCorrente.getMantello());
		}
		
		//Macchie
		if(!Utils.isEmpty(caneCorrente.getMacchie())){
			addAltriDati(R.string.macchie_dp, caneCorrente.getMacchie());
		}
		
		//Pelo
		if(!Utils.isEmpty(caneCorrente.getPelo())){
			addAltriDati(R.string.pelo_dp, caneCorrente.getPelo());
		}
		
		//Muso
		if(!Utils.isEmpty(caneCorrente.getMuso())){
			addAltriDati(R.string.muso_dp, caneCorrente.getMuso());
		}
		
		//Orecchie
		if(!Utils.isEmpty(caneCorrente.getOrecchie())){
			addAltriDati(R.string.orecchie_dp, caneCorrente.getOrecchie());
		}
		
		//Coda
		if(!Utils.isEmpty(caneCorrente.getCoda())){
			addAltriDati(R.string.coda_dp, caneCorrente.getCoda());
		}
		
		//Nome su pedigree
		if(!Utils.isEmpty(caneCorrente.getNomeSuPedigree())){
			addAltriDati(R.string.pedigree_name_dp, caneCorrente.getNomeSuPedigree());
		}
		
		//ENCI
		if(!Utils.isEmpty(caneCorrente.getEnci())){
			addAltriDati(R.string.enci_dp, caneCorrente.getEnci());
		}
		
		// Segni particolari
		if(!Utils.isEmpty(caneCorrente.getSegniParticolari())){
			addAltriDati(R.string.segni_particolari_dp, caneCorrente.getSegniParticolari());
		}
	}
	
	/**
	 * Appends a label and its value to the extra-data panel and makes the panel visible again.
	 */
	private void addAltriDati(int titolo, String dato){
		int pad = (int) (getResources().getDimension(R.dimen.padding_standard));
		TextView txtView = new TextView(getApplicationContext());
		txtView.setText(titolo);
		txtView.setTextAppearance(getApplicationContext(), R.style.Form_Label);
		altriDati.addView(txtView);
		// The layout params are read after addView because the LinearLayout parent assigns
		// LinearLayout.LayoutParams then, which makes the cast valid.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtView.getLayoutParams();
		params.setMargins(pad, pad, pad, 0);
		txtView.setLayoutParams(params);
		
		txtView = new TextView(getApplicationContext());
		txtView.setText(dato);
		txtView.setTextAppearance(getApplicationContext(), R.style.Form_Input);
		txtView.setTextColor(Color.BLACK);
		altriDati.addView(txtView);
		params = (LinearLayout.LayoutParams) txtView.getLayoutParams();
		// The value is indented one and a half paddings under its label; with a 16-pixel padding
		// that is 24 on the left, 8 on top and 16 on the right.
		params.setMargins(3*pad/2, pad/2, pad, 0);
		txtView.setLayoutParams(params);
		
		ViewGroup.LayoutParams params2 = altriDati.getLayoutParams();
		// Undoes the zero height set in refreshView, so the panel grows with every pair added.
		params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		altriDati.setLayoutParams(params2);
		
		altriDati.setVisibility(View.VISIBLE);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.salute, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home)
		{
			finish();
        	return true;
		}
        
        // Same destination as tapping a field in the profile.
        if (id == R.id.action_edit) {
            onEdit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	private void onEdit()
	{
		// With no dog loaded InsertDogActivity is opened without an id.
		Intent i = new Intent(getApplicationContext(), InsertDogActivity.class);
        if(caneCorrente != null)
        {       	
        	Bundle bundle = new Bundle();
        	bundle.putInt("id", caneCorrente.getId());
        	i.putExtras(bundle);    		
        }
    	
        startActivity(i);
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    	// Reloads the dog after returning from the edit or summary screens so the profile shows
    	// current values.
    	refreshView(idCane);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees each visible period of this
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
