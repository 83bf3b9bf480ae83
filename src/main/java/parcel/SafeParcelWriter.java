/*
 * Writes fields into an Android Parcel as tagged entries. Each entry starts with an int whose low
 * 16 bits hold the field id. Its byte length goes in the high 16 bits, or, when those are all
 * ones, in the int that follows. Fixed-size values write their size up front, while variable-size
 * values write a placeholder and patch it after the payload by seeking back with setDataPosition.
 * A whole object is framed the same way: beginObjectHeader returns the payload start, the caller
 * writes fields, then passes that start to finishObjectHeader.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeParcelWriter {

   // Patches the size placeholder written by beginVariableHeader with the length written since.
   private static void closeVariableHeader(Parcel parcel, int start) {
      int end = parcel.dataPosition();
      // The size slot is the int just before start, the second int beginVariableHeader wrote.
      // Example: start 8 and end 20 write 12 at position 4, then return to 20 for the next field.
      parcel.setDataPosition(start - 4);
      parcel.writeInt(end - start);
      parcel.setDataPosition(end);
   }

   // Writes a header with a size placeholder and returns the position where the payload starts.
   private static int beginVariableHeader(Parcel parcel, int id) {
      // -65536 is 0xFFFF0000, whose all-ones upper half marks the long form; the 0 after it is the
      // slot closeVariableHeader overwrites.
      parcel.writeInt(id | -65536);
      parcel.writeInt(0);
      return parcel.dataPosition();
   }

   // Writes a presence marker followed by the parcelable's length and data.
   private static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T value, int flags) {
      int sizePosition = parcel.dataPosition();
      // This 1 only reserves the int; it is overwritten below with the number of bytes
      // writeToParcel produced, so a non-null item is stored as its length followed by its data.
      parcel.writeInt(1);
      int start = parcel.dataPosition();
      value.writeToParcel(parcel, flags);
      int end = parcel.dataPosition();
      parcel.setDataPosition(sizePosition);
      parcel.writeInt(end - start);
      parcel.setDataPosition(end);
   }

   // Small sizes are packed into the upper 16 bits of the id, larger ones follow in their own int.
   private static void writeSizeHeader(Parcel parcel, int id, int size) {
      // A size of 65535 would make the upper half all ones, the long-form marker, so it and
      // anything larger go in a separate int. Example: id 3 with size 4 packs into 0x00040003.
      if (size >= 65535) {
         parcel.writeInt(id | -65536);
         parcel.writeInt(size);
      } else {
         parcel.writeInt(id | size << 16);
      }

   }

   public static int beginObjectHeader(Parcel parcel) {
      // The returned start must go to finishObjectHeader after every field is written, since that
      // call patches this header's length.
      return beginVariableHeader(parcel, 20293);
   }

   public static void finishObjectHeader(Parcel parcel, int start) {
      closeVariableHeader(parcel, start);
   }

   public static void writeBoolean(Parcel parcel, int id, boolean value) {
      writeSizeHeader(parcel, id, 4);
      parcel.writeInt(value ? 1 : 0);
   }

   /**
    * With writeNull false, a null writes nothing and the field is simply absent; with true, a
    * zero-size entry is written. The other nullable writers follow the same rule.
    */
   public static void writeBooleanObject(Parcel parcel, int id, Boolean value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         writeSizeHeader(parcel, id, 4);
         parcel.writeInt(value.booleanValue() ? 1 : 0);
      }
   }

   public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         // Bundles, binders, strings and parcelables have no fixed size, so they use the
         // placeholder header and are measured after writing.
         int start = beginVariableHeader(parcel, id);
         parcel.writeBundle(value);
         closeVariableHeader(parcel, start);
      }
   }

   public static void writeDoubleObject(Parcel parcel, int id, Double value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         writeSizeHeader(parcel, id, 8);
         parcel.writeDouble(value);
      }
   }

   public static void writeFloatObject(Parcel parcel, int id, Float value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         writeSizeHeader(parcel, id, 4);
         parcel.writeFloat(value);
      }
   }

   public static void writeStrongBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeStrongBinder(value);
         closeVariableHeader(parcel, start);
      }
   }

   public static void writeInt(Parcel parcel, int id, int value) {
      writeSizeHeader(parcel, id, 4);
      parcel.writeInt(value);
   }

   public static void writeLong(Parcel parcel, int id, long value) {
      writeSizeHeader(parcel, id, 8);
      parcel.writeLong(value);
   }

   public static void writeLongObject(Parcel parcel, int id, Long value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         writeSizeHeader(parcel, id, 8);
         parcel.writeLong(value);
      }
   }

   public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         int start = beginVariableHeader(parcel, id);
         value.writeToParcel(parcel, flags);
         closeVariableHeader(parcel, start);
      }
   }

   public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeString(value);
         closeVariableHeader(parcel, start);
      }
   }

   public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] values, int flags, boolean writeNull) {
      if (values == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         // The payload is the element count, then for each element either 0 for null or a
         // length-prefixed item from writeNestedParcelable.
         int start = beginVariableHeader(parcel, id);
         int length = values.length;
         parcel.writeInt(length);

         for(int index = 0; index < length; ++index) {
            Parcelable item = values[index];
            if (item == null) {
               parcel.writeInt(0);
            } else {
               writeNestedParcelable(parcel, item, flags);
            }
         }

         closeVariableHeader(parcel, start);
      }
   }

   /**
    * Same layout as writeParcelableArray, but items are written with flags 0 rather than a
    * caller-given value.
    */
   public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> values, boolean writeNull) {
      if (values == null) {
         if (writeNull) {
            writeSizeHeader(parcel, id, 0);
         }

      } else {
         int start = beginVariableHeader(parcel, id);
         int size = values.size();
         parcel.writeInt(size);

         for(int index = 0; index < size; ++index) {
            Parcelable item = values.get(index);
            if (item == null) {
               parcel.writeInt(0);
            } else {
               writeNestedParcelable(parcel, item, 0);
            }
         }

         closeVariableHeader(parcel, start);
      }
   }
}
