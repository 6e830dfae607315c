/*
 * Address resolved for a point, adding country down to street and region fields to the inherited
 * GeoPoint type and coordinates.
 */
package app.data;

public class GeocodeResult extends GeoPoint {
  public String country;   //国家
  public String province;   //省份
  public String city;    //市
  public String district;  //区
  public String street;
  public String streetNo;
  public String region;

  public String site;


  /**
   * Fills type, latitude, longitude and four region levels; street, streetNo, region and site stay
   * null.
   */
  public GeocodeResult(int type, double la, double lo, String country, String province, String city, String district) {
    this.type = type;
    this.latitude = la;
    this.longitude = lo;
    this.country = country;
    this.province = province;
    this.city = city;
    this.district = district;
  }

  public GeocodeResult() {
  }
}
