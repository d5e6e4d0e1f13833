/*
 * Holds one pet's registry data as plain fields. DogHandler builds these objects from database
 * rows or from form values. The TIPO constants are the codes stored in tipoAnimale, which
 * getImagePreviewResource turns into a preview drawable. Two pets are equal when their row ids
 * match.
 */
package it.ixdavia.doghealth.object;

import it.ixdavia.doghealth.R;

import java.util.Date;

public class Dog {
    /**
     * Codes for tipoAnimale, from 0 to 5. They are not final, and getImagePreviewResource compares
     * against whatever values they hold when it runs.
     */
    public static int TIPO_CANE = 0;
    public static int TIPO_GATTO = 1;
    public static int TIPO_UCCELLO = 2;
    public static int TIPO_PESCE = 3;
    public static int TIPO_CAVALLO = 4;
    public static int TIPO_CONIGLIO = 5;

    /**
     * Row id from the _id column; DogHandler passes 0 for a pet not yet inserted.
     */
    private int id;
    private String nome;
    /**
     * May be null, since DogHandler leaves it null when the stored column is null.
     */
    private Date dataDiNascita;
    /**
     * Read from the peso_kg_decimal column, while altezzaAlGarreseCm comes from
     * altezza_cm_decimal.
     */
    private double pesoKg;
    private double altezzaAlGarreseCm;
    private String chip;
    private String razza;
    /**
     * Kept and returned as an int code; no mapping of it exists in this class.
     */
    private int sesso;
    /**
     * Expected to be one of the TIPO codes, though any other value is kept as given.
     */
    private int tipoAnimale;
    /**
     * Null when the stored column is null, the same rule as dataDiNascita.
     */
    private Date dataIscrizione;
    /**
     * Read from the codice_ric column.
     */
    private String codiceRiconoscimento;
    private String taglia;
    private String colore;

    private String mantello;
    private String macchie;
    private String pelo;
    private String muso;
    private String orecchie;
    private String coda;
    /**
     * Read from the pedigree_name column.
     */
    private String nomeSuPedigree;

    private String enci;
    private String segniParticolari;

    /**
     * Copies every argument into its field without checks, so nulls and out-of-range codes are
     * kept as given.
     */
    public Dog(int id, String nome, Date dataDiNascita, double pesoKg,
               double altezzaAlGarreseCm, String chip, String razza, int sesso,
               int tipoAnimale, Date dataIscrizione, String codiceRiconoscimento, String taglia, String colore,
               String mantello, String macchie, String pelo, String muso, String orecchie, String coda,
               String nomeSuPedigree, String enci, String segniParticolari) {

        this.id = id;
        this.nome = nome;
        this.dataDiNascita = dataDiNascita;
        this.pesoKg = pesoKg;
        this.altezzaAlGarreseCm = altezzaAlGarreseCm;
        this.chip = chip;
        this.razza = razza;
        this.sesso = sesso;
        this.tipoAnimale = tipoAnimale;
        this.dataIscrizione = dataIscrizione;
        this.codiceRiconoscimento = codiceRiconoscimento;
        this.taglia = taglia;
        this.colore = colore;
        this.mantello = mantello;
        this.macchie = macchie;
        this.pelo = pelo;
        this.muso = muso;
        this.orecchie = orecchie;
        this.coda = coda;
        this.nomeSuPedigree = nomeSuPedigree;
        this.enci = enci;
        this.segniParticolari = segniParticolari;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getDataDiNascita() {
        return dataDiNascita;
    }

    public void setDataDiNascita(Date dataDiNascita) {
        this.dataDiNascita = dataDiNascita;
    }

    public double getPesoKg() {
        return pesoKg;
    }

    public void setPesoKg(double pesoKg) {
        this.pesoKg = pesoKg;
    }

    public double getAltezzaAlGarreseCm() {
        return altezzaAlGarreseCm;
    }

    public void setAltezzaAlGarreseCm(double altezzaAlGarreseCm) {
        this.altezzaAlGarreseCm = altezzaAlGarreseCm;
    }

    public String getChip() {
        return chip;
    }

    public void setChip(String chip) {
        this.chip = chip;
    }

    public String getRazza() {
        return razza;
    }

    public void setRazza(String razza) {
        this.razza = razza;
    }

    public int getSesso() {
        return sesso;
    }

    public void setSesso(int sesso) {
        this.sesso = sesso;
    }

    public int getTipoAnimale() {
        return tipoAnimale;
    }

    public void setTipoAnimale(int tipoAnimale) {
        this.tipoAnimale = tipoAnimale;
    }

    public Date getDataIscrizione() {
        return dataIscrizione;
    }

    public void setDataIscrizione(Date dataIscrizione) {
        this.dataIscrizione = dataIscrizione;
    }

    public String getCodiceRiconoscimento() {
        return codiceRiconoscimento;
    }

    public void setCodiceRiconoscimento(String codiceRiconoscimento) {
        this.codiceRiconoscimento = codiceRiconoscimento;
    }

    public String getTaglia() {
        return taglia;
    }

    public void setTaglia(String taglia) {
        this.taglia = taglia;
    }

    public String getColore() {
        return colore;
    }

    public void setColore(String colore) {
        this.colore = colore;
    }

    public String getMantello() {
        return mantello;
    }

    public void setMantello(String mantello) {
        this.mantello = mantello;
    }

    public String getMacchie() {
        return macchie;
    }

    public void setMacchie(String macchie) {
        this.macchie = macchie;
    }

    public String getPelo() {
        return pelo;
    }

    public void setPelo(String pelo) {
        this.pelo = pelo;
    }

    public String getMuso() {
        return muso;
    }

    public void setMuso(String muso) {
        this.muso = muso;
    }

    public String getOrecchie() {
        return orecchie;
    }

    public void setOrecchie(String orecchie) {
        this.orecchie = orecchie;
    }

    public String getCoda() {
        return coda;
    }

    public void setCoda(String coda) {
        this.coda = coda;
    }

    public String getNomeSuPedigree() {
        return nomeSuPedigree;
    }

    public void setNomeSuPedigree(String nomeSuPedigree) {
        this.nomeSuPedigree = nomeSuPedigree;
    }

    public String getEnci() {
        return enci;
    }

    public void setEnci(String enci) {
        this.enci = enci;
    }

    public String getSegniParticolari() {
        return segniParticolari;
    }

    public void setSegniParticolari(String segniParticolari) {
        this.segniParticolari = segniParticolari;
    }

    /**
     * Compares tipoAnimale with each TIPO constant in turn. A value matching none, such as 7,
     * falls back to the dog preview, the same drawable TIPO_CANE gets.
     */
    public int getImagePreviewResource() {
        if (tipoAnimale == TIPO_CANE) {
            return R.drawable.preview_dog;

        } else if (tipoAnimale == TIPO_GATTO) {
            return R.drawable.preview_cat;

        } else if (tipoAnimale == TIPO_UCCELLO) {
            return R.drawable.preview_bird;

        } else if (tipoAnimale == TIPO_PESCE) {
            return R.drawable.preview_fish;

        } else if (tipoAnimale == TIPO_CAVALLO) {
            return R.drawable.preview_horse;

        } else if (tipoAnimale == TIPO_CONIGLIO) {
            return R.drawable.preview_rabbit;

        } else {
            return R.drawable.preview_dog;
        }
    }

    /**
     * Two pets are equal when their ids match, whatever their other fields hold, and a null or
     * non-Dog argument gives false. So two pets not yet saved, both built with id 0, compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Dog && id == ((Dog) o).id;
    }
}
