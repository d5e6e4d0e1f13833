/*
 * An intake event that adds a free-text dose to the shared event fields. Its type code makes it a
 * repeating event, so its next occurrence steps by frequenzaOre.
 */
package it.ixdavia.doghealth.object;

import java.util.Date;

public class Somministrazione extends EventoGenerico {


	private String dose;
	
	public Somministrazione(int id, int dogId, Date dataDa, Date dataA, String name,
			int frequenzaOre, String dose, String veterinario, int idVeterinario, String descrizione, long idNotifica) {
		super(id, TIPO_SOMMINISTRAZIONE, dataDa, dataA, frequenzaOre, name, idNotifica, dogId, descrizione, veterinario, idVeterinario);
		this.dose = dose;
	}

	public Somministrazione(int dogId, Date dataDa, Date dataA, String name,
			int frequenzaOre, String dose, String veterinario, int idVeterinario, String descrizione, long idNotifica) {
		
		// Id -1 marks a record not yet saved; SomministrazioneHandler uses this form before the
		// database assigns an id.
		super(-1, TIPO_SOMMINISTRAZIONE, dataDa, dataA, frequenzaOre, name, idNotifica, dogId, descrizione, veterinario, idVeterinario);
		this.dose = dose;
	}
	
	
	public String getDose() {
		return dose;
	}
	public void setDose(String dose) {
		this.dose = dose;
	}


}
