/*
 * Header of a Palm database (PDB) file: the 78 big-endian bytes at the start of the file, up to and
 * including the record count. read leaves the file pointer on the first record list entry.
 */
package dalvatec;

import java.io.IOException;
import java.io.RandomAccessFile;

class DatabaseHeader {
  public String name;
  public int appInfoID;
  public int numRecords;

  void read(RandomAccessFile in) throws IOException {
    byte[] buf = new byte[32];
    in.readFully(buf);
    // the name is zero-terminated within its 32 bytes
    int len = 0;
    while(len < buf.length && buf[len] != 0)
      len++;
    name = new String(buf, 0, len, "ISO-8859-1");
    // skip attributes, version, the three dates and the modification number
    in.skipBytes(2 + 2 + 4 + 4 + 4 + 4);
    appInfoID = in.readInt();
    // skip sortInfoID, type, creator, uniqueIDSeed and nextRecordListID
    in.skipBytes(4 + 4 + 4 + 4 + 4);
    numRecords = in.readUnsignedShort();
  }
}
