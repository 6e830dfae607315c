/*
 * Serializable area record with id, type, site, alias, radius, care id and coordinates.
 */
package app.data;

import java.io.Serializable;

public class Area implements Serializable {
  public long id;
  public int areatype = 0;
  public String site;
  public String alias;
  public int radius; //半径
  public String careid;
  public Double[] coordinates;
  public int p;
}
