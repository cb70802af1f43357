/*
 * A process-wide singleton holds the application context, a cache folder and one single-thread
 * executor. requestImage and preloadImages queue their downloads on that executor, so downloads
 * run one at a time in queue order and two requests for the same image within this process cannot
 * both write its file at once. Each download streams into a ".download" file that is renamed to
 * the final name only after the whole body has been written. A file under the final name is
 * therefore complete, and its existence alone marks the image as cached.
 */
package io.pelradex.sdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads images (an image is known by its address) to a disk cache in the app's cache folder.
 */
public class ImageLoaderUtil {

    /**
     * Volatile with the double check in getInstance, so a thread never sees a half-built instance
     * and only one is created.
     */
    private static volatile ImageLoaderUtil mInstance;

    private final Context context;
    private final File cacheDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImageLoaderUtil(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        cacheDir = new File(this.context.getCacheDir(), "pelradex-images");
    }

    public static ImageLoaderUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ImageLoaderUtil.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil(context);
                }
            }
        }

        return mInstance;
    }

    private File cacheFile(String imageId) {
        // The file name is the address's hash in hex, a dash, then its length: an address of 30
        // characters whose hashCode is 255 maps to "ff-30".
        return new File(cacheDir, Integer.toHexString(imageId.hashCode()) + "-" + imageId.length());
    }

    public String getImageLocalPath(String imageId) {
        File file = cacheFile(imageId);

        // Null means not cached yet, including while a download is still writing its ".download"
        // file.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public Bitmap getBitmapImage(String imageId) {
        String path = getImageLocalPath(imageId);

        // Null both when the image is not cached and when BitmapFactory cannot decode the file.
        return path != null ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * Downloads the image unless it is cached, then reports its local path to the given callbacks,
     * or to the game's when none are given.
     */
    public void requestImage(final String imageId, int defaultDrawable, String packageName, ImageLoadCallbacks callbacks) {
        // The fallback is chosen now, on the caller's thread; the callbacks themselves run later
        // on the executor thread, not the main thread.
        final ImageLoadCallbacks imageLoadCallbacks = callbacks != null ? callbacks : PelradexSDK.getInstance(context).getImageLoadCallbacks();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (download(imageId)) {
                    imageLoadCallbacks.imageLoadSuccess(getImageLocalPath(imageId), imageId);
                } else {
                    imageLoadCallbacks.imageLoadFailed(imageId, ErrorCodes.LoadFailed);
                }
            }
        });
    }

    private boolean download(String imageId) {
        File file = cacheFile(imageId);

        // A cached image counts as a successful download without any network access.
        if (file.exists()) {
            return true;
        }

        File partFile = new File(file.getPath() + ".download");

        try {
            // The result of mkdirs is not checked; if the folder is missing, opening the output
            // file throws and the download fails.
            cacheDir.mkdirs();

            try (InputStream in = new URL(imageId).openStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                int read;

                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }

            // A failed rename reports failure, and the image is not marked as cached.
            return partFile.renameTo(file);
        } catch (IOException e) {
            LoggingUtil.w("Image could not be downloaded: " + imageId);
            // The partial file is removed so the next attempt starts from an empty file.
            partFile.delete();

            return false;
        }
    }

    /**
     * Downloads the images of the game data's items and bundles.
     */
    public void preloadImages() {
        final ArrayList<String> imageIds = new ArrayList<>();

        for (String section : new String[]{"items", "bundles"}) {
            JSONArray entries = PelradexGameDataManager.getInstance(context).getSection(section);

            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);

                // Entries that are not objects or have no imageUrl are skipped.
                if (entry != null && entry.optString("imageUrl", null) != null) {
                    imageIds.add(entry.optString("imageUrl"));
                }
            }
        }

        // Addresses are gathered on the caller's thread; the downloads then queue behind any
        // pending requestImage work.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String imageId : imageIds) {
                    download(imageId);
                }

                // Completion is reported once after every address was tried, whether or not each
                // download succeeded, and always to the SDK's callbacks.
                PelradexSDK.getInstance(context).getImageLoadCallbacks().imagePreLoadingCompleted();
            }
        });
    }

    /**
     * Deletes every file in the folder, partial downloads included, on the caller's thread;
     * listFiles gives null when the folder does not exist.
     */
    public void clearDiskCache() {
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
