/*
 * Circular area built on GeoPoint, adding a radius to the inherited latitude, longitude and type.
 */
package app.data;

import java.io.Serializable;

public class AreaInfo extends GeoPoint implements Serializable {
  public int radius; //半径

  public AreaInfo(double latitude, double longitude, int radius, int type) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    this.type = type;
  }

  /**
   * Leaves every field at its default value.
   */
  public AreaInfo() {
  }
}
