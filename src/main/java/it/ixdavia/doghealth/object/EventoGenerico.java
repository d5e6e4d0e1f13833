/*
 * Holds the shared fields of a dated dog event and works out when it next falls due.
 * getDateProssimaRiccorrenza compares the start and end dates with the current time, and for
 * intake and antiparasitic events it steps forward from the start by the hour frequency. compareTo
 * orders events by that result. Subclasses fix the type code, and equals and hashCode both rest on
 * that code and the id.
 */
package it.ixdavia.doghealth.object;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Base for dated dog events. Events sort by next occurrence, and those with none come first.
 * Equality uses the event type and the id.
 */
public abstract class EventoGenerico implements Comparable<EventoGenerico> {
	
	/**
	 * True only for TIPO_SOMMINISTRAZIONE and TIPO_ANTIPARASSITARIO. It is set once from the type
	 * in the constructor, and only these types repeat by frequenzaOre in
	 * getDateProssimaRiccorrenza.
	 */
	private final boolean eventoConFrequenza;
	/**
	 * Type codes 1 to 4 are stored in tipoEvento and decide eventoConFrequenza.
	 */
	public static final int TIPO_SOMMINISTRAZIONE = 1;
	public static int getTipoSomministrazione(){
		return TIPO_SOMMINISTRAZIONE;
	}
	public static final int TIPO_VACCINO = 2;
	public static int getTipoVaccino(){
		return TIPO_VACCINO;
	}
	public static final int TIPO_VISITA = 3;
	public static int getTipoVisita(){
		return TIPO_VISITA;
	}
	public static final int TIPO_ANTIPARASSITARIO = 4;
	public static int getTipoAntiparassitario(){
		return TIPO_ANTIPARASSITARIO;
	}
	
	private final int tipoEvento;
	private int id;
	private Date dataDa;
	private Date dataA;
	private int frequenzaOre;
	private String name;
	private long idNotifica;
	private int dogId;
	private String descrizione;	
	private String veterinarioName;
	private int idVeterinario = -1;
	
	/**
	 * Recomputed against the current time on every call, so two calls can differ. A future start
	 * wins. Otherwise a repeating event with a positive frequency is stepped from its start while
	 * the end is future or absent, and a non-repeating one returns a future end. Anything else
	 * gives null.
	 */
	public Date getDateProssimaRiccorrenza(){
		
		Date dateProssimaRiccorrenza;
		Date now = new Date();
		
		if(dataDa != null && dataDa.compareTo(now) > 0){
			dateProssimaRiccorrenza = dataDa;
		}else if((dataA != null && dataA.compareTo(now) > 0) || 
						(eventoConFrequenza && frequenzaOre > 0 && dataA == null)){
			if(eventoConFrequenza && frequenzaOre != 0){
				
				// A repeating event that reaches the stepping branch without a start date logs an
				// error and gives null.
				if(dataDa == null){
					Log.e("GenericEvent", "non posso cacolare la riccorrenza senza data di partenza");
					return null;
				}
				
				Calendar calProssimaRiccorrenza = Calendar.getInstance();
				calProssimaRiccorrenza.setTimeInMillis(dataDa.getTime());
				
				// Steps at least once and stops at the first time strictly after now. Example:
				// start 08:00 yesterday, frequenzaOre 12, now 10:00 today gives 20:00 yesterday,
				// then 08:00 today, then 20:00 today as the result.
				do{
					// 720 is treated as one calendar month rather than 720 hours, so a start on
					// the 31st lands on the last day of a shorter month.
					if(frequenzaOre == 720){
						calProssimaRiccorrenza.add(Calendar.MONTH, +1);
					}else{
						calProssimaRiccorrenza.add(Calendar.HOUR, frequenzaOre);
					}
				}while(calProssimaRiccorrenza.getTime().compareTo(now) <= 0);
				
				dateProssimaRiccorrenza = calProssimaRiccorrenza.getTime();
				
			}else{
				// Reached for non-repeating types, and for repeating ones with frequenzaOre 0,
				// when the end date is still ahead.
				dateProssimaRiccorrenza = dataA;
			}
			
		}else{
			// l'evento non avrà più altre riccorrenze
			dateProssimaRiccorrenza = null;
		}
		
		return dateProssimaRiccorrenza;
	}
	
	public EventoGenerico(int id, int tipoEvento, Date dataDa, Date dataA, int frequenzaOre,
			String name, long idNotifica, int dogId, String descrizione, String veterinarioName, int idVeterinario) {
		super();
		this.tipoEvento = tipoEvento;
		this.id = id;
		this.dataDa = dataDa;
		this.dataA = dataA;
		this.frequenzaOre = frequenzaOre;
		this.name = name;		
		this.idNotifica = idNotifica;
		this.dogId = dogId;
		this.descrizione = descrizione;
		this.veterinarioName = veterinarioName;
		this.idVeterinario = idVeterinario;
		eventoConFrequenza = (tipoEvento == TIPO_SOMMINISTRAZIONE || tipoEvento == TIPO_ANTIPARASSITARIO);
	}

	@Override
	public int compareTo(EventoGenerico another) {
		
		// Calls getDateProssimaRiccorrenza again for each check, so the current time is re-read
		// during the comparison. When neither side has a next occurrence, start dates decide, and
		// a missing start on either side makes them tie.
		if(this.getDateProssimaRiccorrenza() == null && another.getDateProssimaRiccorrenza() == null){
			return (this.dataDa == null || another.dataDa == null ? 0 : this.dataDa.compareTo(another.dataDa));
		}else if(this.getDateProssimaRiccorrenza() == null){
			return -1;
		}else if(another.getDateProssimaRiccorrenza() == null){
			return 1;
		}else{
			return this.getDateProssimaRiccorrenza().compareTo(another.getDateProssimaRiccorrenza());
		}
		
	}

	public int getTipoEvento() {
		return tipoEvento;
	}
	public int getId() {
		return id;
	}
	public Date getDataDa() {
		return dataDa;
	}
	public Date getDataA() {
		return dataA;
	}
	public int getFrequenzaOre() {
		return frequenzaOre;
	}
	public String getName() {
		return name;
	}
	public long getIdNotifica() {
		return idNotifica;
	}
	public void setIdNotifica(long idNotifica) {
		this.idNotifica = idNotifica;
	}
	public int getDogId() {
		return dogId;
	}
	public void setDogId(int dogId) {
		this.dogId = dogId;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getVeterinarioName() {
		return veterinarioName;
	}
	public void setVeterinarioName(String veterinarioName) {
		this.veterinarioName = veterinarioName;
	}
	
	// SETTER
	public void setId(int id) {
		this.id = id;
	}
	public void setDataDa(Date dataDa) {
		this.dataDa = dataDa;
	}
	public void setDataA(Date dataA) {
		this.dataA = dataA;
	}
	public void setFrequenzaOre(int frequenzaOre) {
		this.frequenzaOre = frequenzaOre;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getIdVeterinario() {
		return idVeterinario;
	}
	public void setIdVeterinario(int idVeterinario) {
		this.idVeterinario = idVeterinario;
	}
	
	@Override
	public boolean equals(Object other) {		
		if (other == null)
			return false;
		if (other == this)
			return true;
		// Unsaved events of one type, built with id -1, are all equal to each other.
		if (!(other instanceof EventoGenerico))
			return false;
		EventoGenerico otherMyClass = (EventoGenerico)other;
		return (this.tipoEvento == otherMyClass.tipoEvento && this.id ==otherMyClass.id);
	}

	/**
	 * Built from the same fields as equals, so equal events hash alike.
	 */
	@Override
	public int hashCode() {
		return 31 * tipoEvento + id;
	}

}
