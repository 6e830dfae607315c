/*
 * Mutable download record tracking url, sizes, status and file path.
 */
package app.data;

/**
 * 下载信息，用于记录下载状态
 */

public class ApkInfo {
   public String url;
    //下载的文件大小
    public long fileSize;
    //文件真实大小
    public long realSize;
    //下载状态
    public int status = 0;
    //下载文件的路径
    public String path;
}
