/*
 * One 8-byte entry of a Palm database record list: the record's offset from the start of the file,
 * its attribute byte (the low four bits are the category) and a 3-byte unique id.
 */
package dalvatec;

import java.io.IOException;
import java.io.RandomAccessFile;

class RecordIndex {
  public int fileOffset;
  public int attribute;

  void read(RandomAccessFile in) throws IOException {
    fileOffset = in.readInt();
    attribute = in.readUnsignedByte();
    // skip the unique id
    in.skipBytes(3);
  }
}
