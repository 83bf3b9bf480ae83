/*
 * Serves Picasso requests for file URIs under android_asset by opening the asset through the
 * context's AssetManager. The result is an Okio source reported as loaded from disk.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class AssetRequestHandler extends RequestHandler {
  // length of "file:///android_asset/"
  private static final int ASSET_PREFIX_LENGTH = 22;

  private final Context context;
  private final Object assetLock = new Object();

  private AssetManager assetManager;

  AssetRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
        && "android_asset".equals(uri.getPathSegments().get(0));
  }

  /**
   * The AssetManager is fetched lazily on the first load; the second null check inside the lock
   * stops two threads that both saw null from both calling getAssets.
   */
  @Override public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
    if (assetManager == null) {
      synchronized (assetLock) {
        if (assetManager == null) {
          assetManager = context.getAssets();
        }
      }
    }

    Source source = Okio.source(assetManager.open(getFilePath(request)));
    return new Result(source, Picasso.LoadedFrom.DISK);
  }

  static String getFilePath(Request data) {
    return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }
}
