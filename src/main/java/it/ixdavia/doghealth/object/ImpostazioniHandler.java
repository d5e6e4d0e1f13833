package it.ixdavia.doghealth.object;

/*
 * costanti, le alternative saranno sempre numeri, mentre i codici saranno utilizzati come chiavi per il sistema delle preferenze
 */
public class ImpostazioniHandler {
	
	/**
	 * Preference keys. Each one stores one of the numeric alternatives below.
	 */
	public static final String COD_UNITA_LUNGHEZZA_SELEZIONATA = "unita_lunghezza";
	public static final String COD_UNITA_PESO_SELEZIONATA = "unita_peso";
	
	public static final int METRI = 0;
	public static final int POLLICI = 1;
	
	public static final int GRAMMI = 0;
	public static final int LIBRA = 1;
}
