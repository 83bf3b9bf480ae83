package com.brivibex.app;

import android.content.Context;

import prefs.PreferenceStore;
import codec.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * PersistenceHelper
 * 
 */
public class PersistenceHelper {

  /**
   * Deserialize a mapped value
   * 
   * @param data
   *          the serialized data
   * @return the object model
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private static Object deserialize(final String data) throws IOException, ClassNotFoundException {
    // The string is Base64 text of a Java serialization stream, as produced by serialize().
    byte[] buffer = ByteCodec.decode(data);
    ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(buffer));
    Object result = stream.readObject();
    stream.close();
    return result;
  }

  /**
   * Loads a serializable value from preference store.
   * 
   * @param context
   *          the app context
   * @param key
   *          the unique key
   * @return the stored object model if any else null
   */
  public static Object load(final Context context, final String key) {
    PreferenceStore preferenceStore = new PreferenceStore(context);
    try {
      // Returns null when the key is absent or when decoding or deserialization fails. Every
      // exception is only logged.
      String valueStr = preferenceStore.getString(key);
      if (valueStr != null) {
        return deserialize(valueStr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Saves a serializable value to preference store.
   * 
   * @param context
   *          the app context
   * @param key
   *          the unique key
   * @param value
   *          the serializable object
   */
  public static void save(final Context context, final String key, final Serializable value) {
    PreferenceStore preferenceStore = new PreferenceStore(context);
    try {
      // On an IOException the failure is only logged and the previously stored value stays in
      // place.
      preferenceStore.putString(key, serialize(value));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Serialize a non primitive value
   * 
   * @param obj
   *          the object value
   * @return the serialized value
   * @throws IOException
   */
  private static String serialize(final Serializable obj) throws IOException {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    // The whole reachable object graph is written. Static fields such as the singleton's context
    // are not included.
    ObjectOutputStream stream = new ObjectOutputStream(byteStream);
    stream.writeObject(obj);
    stream.close();
    return new String(ByteCodec.encode(byteStream.toByteArray()));
  }
}
