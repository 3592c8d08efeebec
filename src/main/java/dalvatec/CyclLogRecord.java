/*
 * Holds one log entry: a raw byte buffer read from the file and the fields decoded from it. A
 * caller fills buf, then calls encode, which reads fixed byte positions (date, 16-bit distance,
 * time, name, comment, ids) into the public fields; the label strings and categorie are left for
 * the caller to set.
 */
package dalvatec;

public class CyclLogRecord {
  // constants
  static final int DEF_LEN = 4096;

  // public variables
  public int condition = 0;
  public int categorie = 0;
  public int mm = 1;
  public int yy = 1;
  public int dd = 1;
  public int distance = 0;
  public int km = 0;
  public int tmh = 0;
  public int tmm = 0;
  public int tms = 0;
  public int commentlen = 0;
  public int activity = 0;
  public int heartrate = 0;
  public int weight = 0;
  public int equipment = 0;
  public int event = 0;
  public String comment = "";
  public String name = "";
  public String catStr = "";
  public String evtStr = "";
  public String equStr = "";
  public String actStr = "";

  // raw record data
  byte buf[] = null;

  CyclLogRecord() {
    this(DEF_LEN);
  }
  CyclLogRecord(int len) {
    buf = new byte[len];
  }

  public int length() {
    return buf.length;
  }
  public void encode() {
    condition = unsign(byteAt(0));
    // Only bit 1 of the condition byte is kept, so km is either 0 or 2.
    km = condition & 2;
    mm = unsign(byteAt(1));
    dd = unsign(byteAt(2));
    yy = 1904 + unsign(byteAt(3));
    // Distance is a big-endian 16-bit value: bytes 0x01 and 0x2C give 256 + 44 = 300.
    distance = unsign(byteAt(4)) * 256;
    distance += unsign(byteAt(5));
    tmh = unsign(byteAt(6));
    tmm = unsign(byteAt(7));
    tms = unsign(byteAt(8));
    name = getText(buf, 9, 22);
    commentlen = unsign(byteAt(31));
    // Only the top two bits of byte 32 are kept, so activity ranges from 0 to 3.
    activity = (unsign(byteAt(32))) >>> 6;
    heartrate = unsign(byteAt(33));
    weight = unsign(byteAt(34)) - 20;
    equipment = unsign(byteAt(36)) * 256;
    equipment += unsign(byteAt(37));
    // remap stored equipment ids to table indices
    if(equipment == 6)
      equipment = 4;
    else if(equipment == 0 || equipment == 1)
      equipment = 1;
    else if(equipment == 5)
      equipment = 3;
    else if(equipment > 16)
      equipment = 0;
    event = unsign(byteAt(38)) * 256;
    event += unsign(byteAt(39));
    if(event > 16)
      event = 0;
    comment = getText(buf, 46, commentlen);
  }

  // returns the byte at the given position, or 0 beyond the record data
  private byte byteAt(int i) {
    return (i >= 0 && i < buf.length) ? buf[i] : 0;
  }
  private String getText(byte[] buf, int start, int len) {
    String text = "";
    for(int i=start; i<start+len && i<buf.length; i++){
      if(buf[i] == 0 || ((char)buf[i] == '\n'))
        break;
      text += (char)unsign(buf[i]);
    }
    return text;
  }
  // converts a signed byte to its unsigned value
  private int unsign(byte b) {
    int val = b;

    // Maps negatives back to 128..255: for -1, val becomes 1, then 128 - 1 + 128 = 255.
    if(val < 0) {
      val *= -1;
      val = 128 - val + 128;
    }
    return val;
  }
}
