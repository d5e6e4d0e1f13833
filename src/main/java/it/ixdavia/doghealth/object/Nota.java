package it.ixdavia.doghealth.object;

/**
 * The free note of one dog, a row of table nota (_id, dog_id, note). Each dog has at most one, as
 * InsertNota loads it by dog id.
 */
public class Nota {

    /**
     * 0 while the object is built for insertion. The insert ignores it.
     */
    private int id;
    private int dogId;
    private String note;

    public Nota(int dogId, String note) {
        this(0, dogId, note);
    }

    public Nota(int id, int dogId, String note) {
        this.id = id;
        this.dogId = dogId;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public int getDogId() {
        return dogId;
    }

    public String getNote() {
        return note;
    }
}
