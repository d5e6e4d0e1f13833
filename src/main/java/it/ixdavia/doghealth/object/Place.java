package it.ixdavia.doghealth.object;

/**
 * A vet found near the user by the app's backend. Gson fills it from the backend's JSON, so each
 * field carries the name of its JSON key. distanza is in km from the searched position.
 */
public class Place {

    private String name;
    private String address;
    private String phone;
    private double latitude;
    private double longitude;
    private String mail;
    private String website;
    private double distanza;
    private String vicinity;
    /**
     * The backend's key for this place, sent back to ask for its detail.
     */
    private String reference;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMail() {
        return mail;
    }

    public String getWebsite() {
        return website;
    }

    public double getDistanza() {
        return distanza;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getReference() {
        return reference;
    }
}
