/*
 * Holds the rendition list of a stream, using an empty list when none is given.
 */
package stream;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class StreamSource {

    public static class Rendition {
        public Rendition(String name, String qualityLabel, Uri url, String mimeType) {
            // ignore all properties
        }
    }

    private List<Rendition> items;

    public StreamSource(Uri url, List<Rendition> renditions, Uri fallbackUrl) {
        // Collections.emptyList is immutable, so adding to it throws
        // UnsupportedOperationException.
        this.items = renditions == null ? Collections.<Rendition>emptyList() : renditions;
    }
}
