/*
 * Static helpers shared by the game: numbers from one Random, a box overlap test, image loading
 * with an optional palette swap, a fixed-size AI table and slot-based persistence. Persistence
 * keeps a cache records[1..slots] filled by openStore. put writes the cache first and then the
 * record, and get reads only the cache, so reads keep working when the store could not be opened.
 * The read and write helpers encode values as byte arrays over put and get. openStore must run
 * before them, or writes are dropped and reads return empty arrays or zeros.
 */
package engine;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Random numbers, resource loading and the record store. Slot n of the store is record id n;
 * reads come from a cache that every write updates, so the game also runs without RMS.
 */
public class ResourceLoader {
   static final Random rng = new Random();
   static RecordStore store;
   static byte[][] records;
   static int openCount;

   /** 0..n-1; 0 when n is not positive. */
   public static int random(int n) {
      return n > 0 ? rng.nextInt(n) : 0;
   }

   public static int randomInt(int n) {
      return random(n);
   }

   /** a..b inclusive, in either order. */
   public static int randomBetween(int a, int b) {
      // Example: randomBetween(5, 2) returns 2 + random(4), so a value from 2 to 5.
      return a <= b ? a + random(b - a + 1) : b + random(a - b + 1);
   }

   public static int randomRange(int a, int b) {
      return randomBetween(a, b);
   }

   /** 0..99. */
   public static int randomPercent() {
      return random(100);
   }

   /** Overlap of two boxes given as left, top, right, bottom. */
   public static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
      return l1 <= r2 && l2 <= r1 && t1 <= b2 && t2 <= b1;
   }

   public static void collectGarbage() {
      System.gc();
   }

   /** A plain PNG, or null when it is missing or unreadable. */
   public static SpriteImage loadSprite(String path) {
      try {
         Image image = Image.createImage(path);
         return new SpriteImage(image, image.getWidth(), image.getHeight());
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Reads the PNG and the palette file (a complete PLTE chunk), both stored with every byte
    * raised by offset, and puts the palette chunk in place of the PNG's PLTE chunk. Falls back
    * to the plain PNG, then to a 1x1 image; never returns null.
    */
   public static Image loadRecoloredImage(String png, String palette, int pngSize, int paletteSize, byte offset) {
      byte[] data = null;
      try {
         data = readResource(png, pngSize, offset);
         byte[] plte = readResource(palette, paletteSize, offset);
         // chunks follow the 8-byte signature: length, type, data, CRC
         for(int pos = 8, length; pos + 8 <= data.length && (length = toInt(data, pos)) >= 0; pos += length + 12) {
            if(data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
               // end is the first byte after this chunk: 4 length bytes, 4 type bytes, the data
               // and a 4-byte CRC. Example: PLTE at pos 33 with length 48 gives end 93, and the
               // output is bytes 0..32, then the palette chunk, then bytes 93 onward.
               int end = pos + length + 12;
               byte[] out = new byte[pos + plte.length + data.length - end];
               System.arraycopy(data, 0, out, 0, pos);
               System.arraycopy(plte, 0, out, pos, plte.length);
               System.arraycopy(data, end, out, pos + plte.length, data.length - end);
               return Image.createImage(out, 0, out.length);
            }
         }
      } catch (Exception e) {
      }
      try {
         // Reached when no PLTE chunk was found or any step failed. If the PNG itself could not be
         // read, data is null, this throws and the 1x1 image is returned.
         return Image.createImage(data, 0, data.length);
      } catch (Exception e) {
         return Image.createImage(1, 1);
      }
   }

   /** Up to size bytes of a resource, each lowered by offset. */
   static byte[] readResource(String path, int size, byte offset) throws Exception {
      InputStream input = ResourceLoader.class.getResourceAsStream(path);
      byte[] data = new byte[size];
      int count = 0;
      try {
         // read may return fewer bytes than asked, so the loop continues until size bytes have
         // arrived or the stream ends; a longer resource is cut at size.
         for(int n = 0; count < size && (n = input.read(data, count, size - count)) > 0; count += n) {
         }
      } finally {
         input.close();
      }
      byte[] result = new byte[count];
      for(int i = 0; i < count; ++i) {
         // Bytes wrap around: with offset 3, a stored 0x01 becomes 0xFE.
         result[i] = (byte)(data[i] - offset);
      }
      return result;
   }

   /** 693 raw bytes in [3][3][7][11] order; all zeros when the file is missing or short. */
   public static byte[][][][] loadAiTable(String path) {
      // Index [a][b][c][d] comes from byte a*231 + b*77 + c*11 + d; for example [1][2][3][4] is
      // byte 231 + 154 + 33 + 4 = 422.
      byte[] data = new byte[693];
      try {
         DataInputStream input = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
         input.readFully(data);
         input.close();
      } catch (Exception e) {
         // A partial read may already have filled some of data, so a fresh array is used to
         // guarantee all zeros.
         data = new byte[693];
      }
      byte[][][][] table = new byte[3][3][7][11];
      int n = 0;
      for(int a = 0; a < 3; ++a) {
         for(int b = 0; b < 3; ++b) {
            for(int c = 0; c < 7; ++c) {
               for(int d = 0; d < 11; ++d) {
                  table[a][b][c][d] = data[n++];
               }
            }
         }
      }
      return table;
   }

   /**
    * Opens the store (nested opens only count) with record ids 1..slots. Returns 1 when the store
    * was created, which is also the case for the in-memory fallback on its first open; 0 otherwise.
    */
   public static synchronized int openStore(String name, int slots) {
      int created = 0;
      if(openCount++ == 0) {
         try {
            try {
               store = RecordStore.openRecordStore(name, false);
            } catch (RecordStoreNotFoundException e) {
               store = RecordStore.openRecordStore(name, true);
               created = 1;
            }
            // Empty records are added until ids 1..slots exist, so put can always replace a
            // record. RMS ids start at 1, which is why slot 0 stays unused.
            while(store.getNextRecordID() <= slots) {
               store.addRecord(null, 0, 0);
            }
         } catch (Exception e) {
            store = null;
         }
      }
      // The cache is filled only once per run and kept across close and reopen, so in-memory
      // values survive even when the store never opened.
      if(records == null) {
         records = new byte[slots + 1][];
         for(int i = 1; i <= slots; ++i) {
            try {
               // With store null this throws and the slot becomes an empty array, so the cache
               // never holds null.
               records[i] = store.getRecord(i);
            } catch (Exception e) {
            }
            if(records[i] == null) {
               records[i] = new byte[0];
            }
         }
         if(store == null) {
            created = 1;
         }
      }
      return created;
   }

   public static synchronized void closeStore() {
      if(openCount > 0 && --openCount == 0 && store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
         store = null;
      }
   }

   static synchronized void put(int slot, byte[] data) {
      // Slots outside 1..slots, and any write before openStore, are ignored.
      if(records != null && slot > 0 && slot < records.length) {
         records[slot] = data;
         try {
            store.setRecord(slot, data, 0, data.length);
         } catch (Exception e) {
         }
      }
   }

   static synchronized byte[] get(int slot) {
      return records != null && slot > 0 && slot < records.length ? records[slot] : new byte[0];
   }

   static int toInt(byte[] b, int i) {
      return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | b[i + 3] & 255;
   }

   public static void writeByte(byte v, int slot) {
      put(slot, new byte[]{v});
   }

   /** 0 when the record is empty. */
   public static byte readByte(int slot) {
      byte[] r = get(slot);
      return r.length > 0 ? r[0] : 0;
   }

   public static void writeBytes(byte[] a, int slot) {
      byte[] copy = new byte[a.length];
      System.arraycopy(a, 0, copy, 0, a.length);
      put(slot, copy);
   }

   /** A copy of the record; its length is the record length. */
   public static byte[] readBytes(int slot) {
      byte[] r = get(slot);
      byte[] copy = new byte[r.length];
      System.arraycopy(r, 0, copy, 0, r.length);
      return copy;
   }

   public static void writeInt(int v, int slot) {
      writeInts(new int[]{v}, slot, 1);
   }

   /** 0 when the record is shorter than 4 bytes. */
   public static int readInt(int slot) {
      return readInts(slot, 1)[0];
   }

   /** count ints, 4 bytes each, big-endian. */
   public static void writeInts(int[] a, int slot, int count) {
      byte[] data = new byte[count * 4];
      for(int i = 0; i < count; ++i) {
         for(int k = 0; k < 4; ++k) {
            // Big-endian: byte k takes bits 31-8k down to 24-8k, so 0x01020304 becomes 01 02 03
            // 04.
            data[i * 4 + k] = (byte)(a[i] >> 24 - 8 * k);
         }
      }
      put(slot, data);
   }

   /** Values past the end of the record are 0. */
   public static int[] readInts(int slot, int count) {
      byte[] r = get(slot);
      int[] result = new int[count];
      // Only whole 4-byte groups are read: a 6-byte record with count 2 gives its first int and
      // then 0.
      for(int i = 0; i < count && i * 4 + 4 <= r.length; ++i) {
         result[i] = toInt(r, i * 4);
      }
      return result;
   }
}
