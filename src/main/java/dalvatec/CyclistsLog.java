/*
 * Reads a log database file into decoded records. readPDB checks the header, reads the record
 * index, fills the label tables through readAppInfo, then cuts each record out by consecutive
 * index offsets, decodes it with encode and resolves its ids against those tables. The tables must
 * be filled first because every record looks its labels up in them; kept records are appended to
 * entries in file order.
 */
package dalvatec;

import dalvatec.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class CyclistsLog {
  // constants
  final int NUM_CAT = 16;
  final int NUM_ACT = 8;
  final int NUM_EVT = 15;
  final int NUM_EQU = 8;

  // public variables
  public String[] categories;
  public String[] activities;
  public String[] events;
  public String[] equipments;
  public Vector entries = new Vector();

  // private variables
  private String selActivity;

  CyclistsLog(String activ) {
    selActivity = activ;
    categories = new String[NUM_CAT];
    activities = new String[NUM_ACT];
    events = new String[NUM_EVT];
    equipments = new String[NUM_EQU];
    for(int i=0; i<NUM_CAT; i++)
      categories[i] = "";
    for(int i=0; i<NUM_ACT; i++)
      activities[i] = "";
    for(int i=0; i<NUM_EVT; i++)
      events[i] = "";
    for(int i=0; i<NUM_EQU; i++)
      equipments[i] = "";
  }
  int readPDB(String filename) {
    RandomAccessFile fin = null;
    try {
      fin = new RandomAccessFile(filename, "r");
      DatabaseHeader pdbHeader = new DatabaseHeader();
      pdbHeader.read(fin);
      if(!pdbHeader.name.equals("CyclistsLogDB") &&
        !pdbHeader.name.equals("RunnersLogDB")) {
        fin.close();
        return -1;
      }
      if(pdbHeader.numRecords < 0 || pdbHeader.numRecords > fin.length()) {
        fin.close();
        return -1;
      }
      RecordIndex[] ri = new RecordIndex[pdbHeader.numRecords];
      for(int i=0; i<pdbHeader.numRecords; i++) {
        ri[i] = new RecordIndex();
        ri[i].read(fin);
      }
      // skip the two bytes following the record list
      fin.readShort();
      readAppInfo(fin, pdbHeader.appInfoID);
      if(ri.length > 0)
        fin.seek(ri[0].fileOffset);
      for(int i=0; i<pdbHeader.numRecords; i++) {
        int recLen;
        // A record runs up to the next record's offset, the last one to end of file: offsets 100
        // and 160 in a 200-byte file give lengths 60 and 40.
        if(i == ri.length - 1)
          recLen = (int)fin.length() - ri[i].fileOffset;
        else
          recLen = ri[i + 1].fileOffset - ri[i].fileOffset;
        if(ri[i].fileOffset < 0 || recLen < 0 ||
          (long)ri[i].fileOffset + recLen > fin.length()) {
          fin.close();
          return -1;
        }
        fin.seek(ri[i].fileOffset);
        CyclLogRecord record = new CyclLogRecord(recLen);
        fin.read(record.buf);
        record.encode();
        // The low four bits of the index attribute give 0 to 15, always a valid categories index.
        record.categorie = ri[i].attribute & 0xf;
        record.catStr = categories[record.categorie];
        if(record.activity < 0 || record.activity >= activities.length)
          record.activity = 0;
        record.actStr = activities[record.activity];
        if(record.event < 0 || record.event >= events.length)
          record.event = 0;
        record.evtStr = events[record.event];
        // Together with the remapping in encode, stored ids 14, 15 and 16 land on slots 5, 6 and
        // 7; anything still 8 or above falls back to the empty slot 0.
        if(record.equipment == 14)
          record.equipment = 5;
        if(record.equipment == 16)
          record.equipment = 7;
        if(record.equipment == 15)
          record.equipment = 6;
        if(record.equipment < 0 || record.equipment >= equipments.length)
          record.equipment = 0;
        record.equStr = equipments[record.equipment];
        // Entries with this activity dated before 2002 and longer than 1000 are dropped rather
        // than added to entries.
        if(record.actStr.equals("Laufen") && record.yy < 2002 && record.distance > 1000)
          continue;
        if(record.actStr.equals("Laufen") && !record.equStr.equals("Brooks ADR.6"))
          record.equStr = "Adidas Supernova";
        entries.addElement(record);
      }
      fin.close();
    } catch(FileNotFoundException e) {
      System.err.println("File not found!");
      return -2;
    } catch(IOException e) {
      System.err.println("File read error!");
      Utils.closeQuietly(fin);
      return -1;
    }
    // Returns 0 on success, -2 if the file cannot be opened and -1 for a wrong header, bad offsets
    // or a read error.
    return 0;
  }
  private void readAppInfo(RandomAccessFile in, int address) {
    try {
      int offset = 2;
      for(int i=0; i<NUM_CAT; i++) {
        in.seek(address + offset);
        categories[i] = getText(in);
        offset += 16;
      }
      // Equipment slot 0 stays empty; slots 1 to 7 are read 16 bytes apart from offset 0x114.
      offset = 0x114;
      in.seek(address + offset);
      equipments[0] = ""; // empty
      for(int i=1; i<NUM_EQU; i++) {
        in.seek(address + offset);
        equipments[i] = getText(in);
        offset += 16;
      }
      offset = 0x332;
      in.seek(address + offset);
      for(int i=1; i<NUM_ACT; i++) {
        in.seek(address + offset);
        // The second stored name goes to slot 0 and slot 2 gets a fixed label, so slots 1 and 3 to
        // 7 hold the other names.
        if(i == 2) {
          activities[0] = getText(in);
          activities[2] = "Bike";
        } else {
          activities[i] = getText(in);
        }
        offset += 16;
      }
      offset = 0x4d2;
      in.seek(address + offset);
      events[0] = ""; // empty
      // Event names are 13 bytes apart, unlike the 16-byte steps above; slot 0 stays empty.
      for(int i=1; i<NUM_EVT; i++) {
        in.seek(address + offset);
        events[i] = getText(in);
        offset += 13;
      }
    } catch(IOException e) {
      System.err.println("IOException while reading AppInfo Block");
    }
  }
  // reads a zero-terminated string, skipping newlines
  public String getText(RandomAccessFile in) {
    String buf = "";
    try {
      while(true) {
        int b = in.readUnsignedByte();
        // End of file raises an exception that ends the loop, returning whatever was read so far.
        if(b == 0)
          break;
        if((char)b != '\n')
          buf += (char)b;
      }
    } catch(IOException e) {
    }
    return buf;
  }
}
