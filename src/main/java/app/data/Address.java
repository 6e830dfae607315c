/*
 * Location record pairing coordinates with city, address and district strings; the no-argument
 * constructor leaves the strings null and the coordinates 0.
 */
package app.data;

public class Address {

    public double latitude;
    public double longitude;

    public String city;
    public String address;
    public String district;

    public Address(double latitude, double longitude, String city, String address, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.address = address;
        this.district = district;
    }

    public Address(){

    }
}
