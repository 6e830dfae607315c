/*
 * Generic reply whose size is a separate field, not computed from the final, initially empty data
 * list.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据返回数据的序列化
 */

public class DataResponse<T> {

  public int size;
  public final List<T> data = new ArrayList<T>();

}
