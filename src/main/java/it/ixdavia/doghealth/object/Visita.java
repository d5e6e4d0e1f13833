/*
 * Visit event in which both constructors pass TIPO_VISITA, 0 in the fifth slot and the vet name
 * twice; the first uses id -1 for a visit not yet saved.
 */
package it.ixdavia.doghealth.object;

import java.util.Date;

public class Visita extends EventoGenerico{

	// tipo evento 3 = visita
	public Visita(int dogId,
			Date visitDate,
			Date nextVisitDate,
			String vet,
			int vetId,
			String descrizione,
			long notificationId)
	{
		super(-1, TIPO_VISITA, visitDate, nextVisitDate, 0, vet, notificationId, dogId, descrizione, vet, vetId);
	}
	
	
	public Visita(int dogId,
			int id,
			Date visitDate,
			Date nextVisitDate,
			String vet,
			int vetId,
			String descrizione,
			long notificationId)
	{
		super(id, TIPO_VISITA, visitDate, nextVisitDate, 0, vet, notificationId, dogId, descrizione, vet, vetId);
	}
	
}
