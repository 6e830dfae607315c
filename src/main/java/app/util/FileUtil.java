package app.util;

import java.util.HashMap;
import java.util.Map;

/** File helpers: the MIME type of a file by its lower-case extension. */
public final class FileUtil {
    /** MIME types by extension (without the dot), for the types the file lists recognise. */
    public static final Map<String, String> mimeTypes = new HashMap<>();

    static {
        String[][] types = {
                {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"bmp", "image/bmp"}, {"gif", "image/gif"},
                {"mp3", "audio/mpeg"}, {"mid", "audio/midi"}, {"midi", "audio/midi"}, {"wav", "audio/x-wav"}, {"amr", "audio/amr"},
                {"ogg", "audio/ogg"}, {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"wma", "audio/x-ms-wma"}, {"flac", "audio/flac"},
                {"asf", "video/x-ms-asf"}, {"wmv", "video/x-ms-wmv"}, {"rm", "application/vnd.rn-realmedia"},
                {"rmvb", "application/vnd.rn-realmedia-vbr"}, {"3gp", "video/3gpp"}, {"3gpp", "video/3gpp"}, {"mpg", "video/mpeg"},
                {"mpeg", "video/mpeg"}, {"mkv", "video/x-matroska"}, {"avi", "video/x-msvideo"}, {"mp4", "video/mp4"},
                {"m4v", "video/x-m4v"}, {"flv", "video/x-flv"},
                {"apk", "application/vnd.android.package-archive"}, {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
                {"7z", "application/x-7z-compressed"}, {"gz", "application/gzip"}, {"tar", "application/x-tar"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"log", "text/plain"}, {"xml", "text/xml"}, {"html", "text/html"},
                {"htm", "text/html"}, {"doc", "application/msword"}, {"xls", "application/vnd.ms-excel"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
        };
        for (String[] type : types) {
            mimeTypes.put(type[0], type[1]);
        }
    }

    private FileUtil() {
    }
}
