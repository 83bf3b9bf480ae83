package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.core.provider.FontsContractCompat;

/**
 * Font file access utility.
 * Maps font resources and content URIs into memory-mapped buffers.
 */
public class FontFileUtil {

    /**
     * Ignores null and swallows close failures, so it can sit in finally blocks without replacing
     * the method's result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Map a font resource in an application package to the content of the font.
     *
     * @param resources The application package resources.
     * @param id        the font resource identifier.
     * @return the ByteBuffer mapping the contents of the font file. Will return `null`
     * if the file cannot be opened for any reason.
     */
    public static ByteBuffer mapFontResource(Context context, Resources resources, int id) {
        File tempFile = createTempFontFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!copyResourceToFile(tempFile, resources, id)) {
                return null;
            }
            return mapFile(tempFile);
        } finally {
            // The file is deleted on every path, even after a successful map; the buffer stays
            // valid because a mapping does not depend on the file or channel that created it.
            tempFile.delete();
        }
    }

    /**
     * Copy a font resource from the application package to a target file.
     *
     * @return `true` if the contents of the resource was successfully written to the file.
     */
    public static boolean copyResourceToFile(File dest, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyStreamToFile(dest, is);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Copy a content stream to a file.
     *
     * @return `true` if the contents of the stream was successfully written to the file.
     */
    public static boolean copyStreamToFile(File dest, InputStream source) {
        // Permits disk writes on this thread under StrictMode; the previous policy is restored in
        // finally on every path.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream destStream = null;
        try {
            // false truncates any existing content. The source stream is left open for the caller
            // to close, and a partial file may remain when false is returned.
            destStream = new FileOutputStream(dest, false);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            while ((readLen = source.read(buffer)) != -1) {
                destStream.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(destStream);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Create a new temporary file for use in the font loading process.
     * The caller is responsible for managing the returned file.
     *
     * @return the File corresponding to a writable temporary file, or `null` if one cannot be allocated.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Names look like .font1234-5678-0 (pid, tid, attempt). Pid and tid keep concurrent
        // processes and threads apart, and createNewFile fails rather than reuse an existing file.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; ++i) {
            // Use a simple file name with pid and tid. Try 100 times.
            File file = new File(cacheDir, prefix + i);
            try {
                boolean success = file.createNewFile();
                if (success) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        // All 100 names were taken or could not be created.
        return null;
    }

    /**
     * Map the entire contents of a content URI into a ByteBuffer.
     *
     * @return the memory-mapped ByteBuffer. If the contents cannot be memory mapped,
     * will return `null`.
     */
    public static ByteBuffer mapFontUri(Context context, CancellationSignal ct, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", ct)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream inp = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = inp.getChannel();
                long size = channel.size();
                // Maps the whole content from offset 0; the buffer remains usable after the
                // descriptor and stream are closed.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Map the entire contents of file into a ByteBuffer.
     *
     * @return the memory-mapped ByteBuffer. If the file cannot be memory mapped,
     * will return `null`.
     */
    private static ByteBuffer mapFile(File file) {
        try (FileInputStream inp = new FileInputStream(file)) {
            FileChannel fileChannel = inp.getChannel();
            long size = fileChannel.size();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Load all of the font files in a result set into a map of mapped font file buffers
     * keyed by the content URI containing the font file.
     *
     * @return a Map of the content URIs referencing the fonts, each mapped to the
     * {@link ByteBuffer} of the font file contents.
     */
    public static Map<Uri, ByteBuffer> loadFontUriMap(
            Context context, FontsContractCompat.FontInfo[] fonts, CancellationSignal ct) {
        Map<Uri, ByteBuffer> uriBuffer = new HashMap<Uri, ByteBuffer>();
        for (FontsContractCompat.FontInfo font : fonts) {
            // Only entries with result code 0 are mapped. A URI seen twice is mapped once, and a
            // failed mapping is stored as null and not retried.
            if (font.getResultCode() != 0) {
                continue;
            }
            Uri uri = font.getUri();
            if (!uriBuffer.containsKey(uri)) {
                uriBuffer.put(uri, mapFontUri(context, ct, uri));
            }
        }
        // Read-only; an empty input array gives an empty map.
        return Collections.unmodifiableMap(uriBuffer);
    }
}
