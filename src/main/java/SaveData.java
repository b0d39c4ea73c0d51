/*
 * Keeps player progress in static fields and stores it as one record in the RMS store
 * "RallyDrive". The constructor opens the store, creating it if needed. It writes the defaults
 * into an empty store, or loads record 1 if one exists. The record is big-endian ints in a fixed
 * order: language, unlockedCars, unlockedTracks, then every cups entry. load() must read them back
 * in exactly that order. Every method closes the store in finally.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {  
   private RecordStore rs = null;
   
   public static int language = 1;
   
   public static int unlockedCars = 1;
   
   public static int unlockedTracks = 1;
   
   public static int[] cups = new int[12];
   
   public SaveData() {
      
      try {
         // Only this open is allowed to create the store. save() and load() open with false, so
         // they rely on it already existing.
         rs = RecordStore.openRecordStore("RallyDrive", true);
         if (rs.getNumRecords() == 0) {
            save();
         } else {
            load();
         }
      } catch (Exception e) {
         
         System.out.println("rms write11111111   " + e);
      
      } finally
      {
         try
         {
            rs.closeRecordStore();
         }
         catch (Exception e)
         {
            
           System.out.println("close record   " + e); 
         }
      }
   }


   /** Writes the progress to the record store; returns false when it could not be written. */
   public final boolean save() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try
      {
         rs = RecordStore.openRecordStore("RallyDrive", false);
      
         dos.writeInt(language);
         dos.writeInt(unlockedCars);
         dos.writeInt(unlockedTracks);
         for (int i = 0; i < cups.length; i++)
         {
            dos.writeInt(cups[i]);
         }
      
      
         byte[] b = baos.toByteArray();
      
         // In a new store the first added record gets ID 1. Every later save overwrites record 1.
         if (rs.getNumRecords() == 0)
         {
            rs.addRecord(b, 0, b.length);
         } else
         {
            rs.setRecord(1, b, 0, b.length);
         }
      
      
         baos.reset();
         dos.flush();
         return true;
      } catch (Exception e)
      {
         System.out.println("rms write   " + e);
         return false;
      } finally
      {
         
         try
         {
            rs.closeRecordStore();
         }
         catch (Exception e)
         {
            
           System.out.println("close record   " + e); 
         }
      }
   }

   private void load() {
      // The record is 15 ints, which is 60 bytes, so it fits in this buffer. getRecord() throws if
      // a record is longer than the buffer.
      byte[] b = new byte[400];
      ByteArrayInputStream bais = new ByteArrayInputStream(b);
      DataInputStream dis = new DataInputStream(bais);
      
      try {
         rs = RecordStore.openRecordStore("RallyDrive", false);
      
         if (rs.getNumRecords() > 0) {
         
            rs.getRecord(1, b, 0);
            
            // These reads must stay in the same order as the writes in save().
            language = dis.readInt();
            unlockedCars = dis.readInt();
            unlockedTracks = dis.readInt();
            // Changing the length of cups changes the record layout. Records written with the old
            // length would then load wrongly.
            for (int i = 0; i < cups.length; i++)
            {
               cups[i] = dis.readInt();
            }
         
            bais.reset();
         }
      } catch (Exception e) {
          
          // If a read fails partway, fields read before the failure keep their new values and the
          // rest keep their old ones.
          e.printStackTrace();
	      System.out.println("RMSSTORE " + "rms read1111111");
      } finally
      {
         try
         {
            bais.close();
            dis.close();
            rs.closeRecordStore();
         } catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      
   }


}
