package it.ixdavia.doghealth.object;

/**
 * A vet saved by the user, a row of table veterinari. Latitude and longitude are -1 for vets
 * typed by hand; only vets saved from an online place carry real coordinates. Vets sort by name.
 */
public class Veterinario implements Comparable<Veterinario> {

    /**
     * 0 while the object is built for insertion.
     */
    private int id;
    private String nome;
    private String citta;
    private String indirizzo;
    private double latitudine;
    private double longitudine;
    private String telefono1;
    private String mobile1;
    private String email;
    private String sitoWeb;
    private String fax1;
    private String apertura;
    private String note;

    public Veterinario(int id, String nome, String citta, String indirizzo, double latitudine,
                       double longitudine, String telefono1, String mobile1, String email,
                       String sitoWeb, String fax1, String apertura, String note) {
        this.id = id;
        this.nome = nome;
        this.citta = citta;
        this.indirizzo = indirizzo;
        this.latitudine = latitudine;
        this.longitudine = longitudine;
        this.telefono1 = telefono1;
        this.mobile1 = mobile1;
        this.email = email;
        this.sitoWeb = sitoWeb;
        this.fax1 = fax1;
        this.apertura = apertura;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getCitta() {
        return citta;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public double getLatitudine() {
        return latitudine;
    }

    public double getLongitudine() {
        return longitudine;
    }

    public String getTelefono1() {
        return telefono1;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getEmail() {
        return email;
    }

    public String getSitoWeb() {
        return sitoWeb;
    }

    public String getFax1() {
        return fax1;
    }

    public String getApertura() {
        return apertura;
    }

    public String getNote() {
        return note;
    }

    /**
     * Alphabetical by name, ignoring case. A missing name counts as empty, so it sorts first.
     */
    @Override
    public int compareTo(Veterinario another) {
        String questo = nome == null ? "" : nome;
        String altro = another.nome == null ? "" : another.nome;
        return questo.compareToIgnoreCase(altro);
    }
}
