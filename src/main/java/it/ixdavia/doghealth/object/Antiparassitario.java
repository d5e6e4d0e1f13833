/*
 * Holds one antiparasitic treatment record for a pet. It combines the shared event data kept by
 * EventoGenerico with a treatment kind and a dose, both free text. AntiparassitarioHandler builds
 * these objects from database rows and from form values.
 */
package it.ixdavia.doghealth.object;

import java.util.Date;

public class Antiparassitario extends EventoGenerico {

	private String tipo;
	private String dose;
	
	public Antiparassitario(int id, int dog_id, Date data_inizio, Date data_fine,
			String nome, String tipo, int frequenza_ore, String dose, String veterinario, int id_veterinario, String note, long id_notification) {
		// TIPO_ANTIPARASSITARIO is the event type this class always passes. AntiparassitarioHandler
		// passes the same type when cancelling this record's notification.
		super(id, TIPO_ANTIPARASSITARIO, data_inizio, data_fine, frequenza_ore, nome, id_notification, dog_id, note, veterinario, id_veterinario);
		this.tipo = tipo;
		this.dose = dose;
	}
	
	/**
	 * Used before a row exists, as insertAntiparassitario does; -1 is passed where a row id would
	 * go.
	 */
	public Antiparassitario(int dog_id, Date data_inizio, Date data_fine,
			String nome, String tipo, int frequenza_ore, String dose, String veterinario, int id_veterinario, String note, long id_notification) {
		super(-1, TIPO_ANTIPARASSITARIO, data_inizio, data_fine, frequenza_ore, nome, id_notification, dog_id, note, veterinario, id_veterinario);
		this.tipo = tipo;
		this.dose = dose;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

}
