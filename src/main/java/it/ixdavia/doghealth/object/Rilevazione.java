package it.ixdavia.doghealth.object;

import java.util.Date;

/**
 * One reading of a dog, weight or height as tipo says. The value sits in a single column (peso)
 * whatever the kind, so getPesoKg and getAltezzaCm return the same stored number: kilograms for
 * weight rows, centimetres for height rows.
 */
public class Rilevazione {

    /**
     * Rows saved before the tipo column existed get 0, and they are all weight readings, so
     * TIPO_PESO must stay 0.
     */
    public static final int TIPO_PESO = 0;
    public static final int TIPO_ALTEZZA = 1;

    /**
     * 0 while the object is built for insertion.
     */
    private int id;
    private int dogId;
    private double valore;
    private Date dataRilevazione;
    private String nota;
    private int tipo;

    public Rilevazione(int dogId, double valore, Date dataRilevazione, String nota, int tipo) {
        this(0, dogId, valore, dataRilevazione, nota, tipo);
    }

    /**
     * RilevazioneHandler passes a null date when the column is null.
     */
    public Rilevazione(int id, int dogId, double valore, Date dataRilevazione, String nota, int tipo) {
        this.id = id;
        this.dogId = dogId;
        this.valore = valore;
        this.dataRilevazione = dataRilevazione;
        this.nota = nota;
        this.tipo = tipo;
    }

    public int getId() {
        return id;
    }

    public int getDogId() {
        return dogId;
    }

    public Date getDataRilevazione() {
        return dataRilevazione;
    }

    public double getPesoKg() {
        return valore;
    }

    public double getAltezzaCm() {
        return valore;
    }

    public String getNota() {
        return nota;
    }

    public int getTipo() {
        return tipo;
    }
}
