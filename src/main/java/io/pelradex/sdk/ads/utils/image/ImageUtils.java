package io.pelradex.sdk.ads.utils.image;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ImageUtils {

    /**
     * Scans the "picasso-cache" folder under the app cache dir for the image cached for this URL;
     * returns null when the folder is missing or unreadable or nothing matches.
     */
    public static File getImageFile(Context context, String url) {
        String path = context.getCacheDir().getAbsolutePath() + "/picasso-cache/";
        File dir = new File(path);

        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }

        for(File f : files) {
            String fileName = f.getName();
            if(fileName.contains(".")) {
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // ".0" files hold the cached URL, the matching ".1" file holds the image data
                if(fileExtension.equals(".0")) {
                    // A file that can't be read is skipped and the scan goes on; the reader is
                    // closed when the try ends.
                    try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                        String line = reader.readLine();

                        // Only the first line is compared, and it must equal the URL exactly.
                        if(line != null && line.equals(url)) {
                            // replace swaps every ".0" in the name, not only the suffix, so
                            // "a.0b.0" becomes "a.1b.1".
                            File file = new File(path + fileName.replace(".0", ".1"));
                            if (file.exists()) {
                                return file;
                            }
                        }
                    } catch (IOException exception) { }
                }
            }
        }

        return null;
    }

}
