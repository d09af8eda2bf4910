/*
 * Opens files by path and stores uploaded multipart files under a folder with fresh names. It
 * returns the stored name for the caller to join with its folder.
 */
package com.crm.rely.backend.util;

import java.io.File;
import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public class FileProcessUtil {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Saves an uploaded file in the folder under a new unique name keeping its extension, and
     * returns "/" and that name.
     */
    public static String upload(MultipartFile file, String folder) {
        String name = file.getOriginalFilename();
        // The extension is taken from the last dot, so "a.b.png" gives ".png". A name with no dot,
        // or no name at all, gives no extension.
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        File dir = new File(folder);
        // mkdirs also creates missing parent folders; if creation fails the upload stops before
        // writing.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        // A new UUID name keeps two uploads with the same original name from overwriting each
        // other.
        File target = new File(dir, UUIDUtil.getUUID() + ext);
        try {
            // The absolute path makes a relative folder resolve against the working directory
            // rather than the container's upload location.
            file.transferTo(target.getAbsoluteFile());
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + target, e);
        }
        // Only "/" and the file name are returned, without the folder.
        return "/" + target.getName();
    }
}
