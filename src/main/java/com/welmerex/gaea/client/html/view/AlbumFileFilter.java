/*
 * Filters a directory listing to the names that end in ".jpg" or contain "_ALBUM" anywhere,
 * case-sensitively. Only the name is tested, never the file itself.
 */
package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FilenameFilter;

final class AlbumFileFilter implements FilenameFilter {

    final PhotoUploadView owner;

    AlbumFileFilter(PhotoUploadView photouploadview) {
        owner = photouploadview;
    }

    @Override
    public boolean accept(File file, String filename) {
        return filename.endsWith(".jpg") || filename.contains("_ALBUM");
    }
}
