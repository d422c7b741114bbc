/*
 * Contract for requests that carry named string fields and named files, added one at a time and
 * read back as maps.
 */
package com.norvifen.mseelive.http;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    public abstract void  addStringUpload(String name, String value);
    public abstract void addFileUpload(String param, File file);
    public abstract Map<String, String> getStringUploads();
    public abstract Map<String, File>  getFileUploads();
}
