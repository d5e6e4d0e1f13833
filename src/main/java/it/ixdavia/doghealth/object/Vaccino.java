/*
 * A vaccination event with no dose and frequency fixed at 0, so its next occurrence is only ever
 * its future start or end date.
 */
package it.ixdavia.doghealth.object;

import java.util.Date;

public class Vaccino extends EventoGenerico {

	public Vaccino(int dogId, Date dataDa, Date dataA, String name, String veterinarioTestoLibero, int idVeterinario, String descrizione, long idNotifica) {
		super(-1, TIPO_VACCINO, dataDa, dataA, 0, name, idNotifica, dogId, descrizione, veterinarioTestoLibero, idVeterinario);
	}
	
	/**
	 * Takes dogId before id, unlike Somministrazione, which takes id first.
	 */
	public Vaccino(int dogId, int id, Date dataDa, Date dataA, String name, String veterinarioTestoLibero, int idVeterinario, String descrizione, long idNotifica) {
		super(id, TIPO_VACCINO, dataDa, dataA, 0, name, idNotifica, dogId, descrizione, veterinarioTestoLibero, idVeterinario);
	}

}
