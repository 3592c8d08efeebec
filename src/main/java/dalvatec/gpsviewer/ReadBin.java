/*
 * Command-line dump of a binary file. It reads a 2400 by 2400 grid of 16-bit little-endian values
 * and prints each row on its own line, prefixed with L and the row index. It then counts the
 * remaining 16-bit values until end of file.
 */
package dalvatec.gpsviewer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

//Klasse fuer die Untersuchung binaerer Dateien

public class ReadBin {

  public static void main(String [] arg) {
    File file = null;             // For holding file by name
    short s_val=0;
    //Dateiname aus dem ersten Argument, sonst numerical.dat
    //im aktuellen Verzeichnis
    if (arg.length > 0) {
      file = new File(arg[0]);
    }
    // Without an argument, the program reads numerical.dat from the working directory.
    if (file == null) {
      System.out.println("Default: numerical.dat");
      file = new File("numerical.dat");
    }
    try {
      FileInputStream file_input = 
        new FileInputStream(file);      
      DataInputStream data_in =
        new DataInputStream(file_input );
      int o=0;
      try 
      {
        // 2400 Zeilen mit je 2400 Werten (Little-Endian)
        for(int i=0;i<2400;++i,System.out.println())
        {
        	System.out.print("L"+i);
        	for(int j=0;j<2400;++j)
        	{
        	    byte c1=data_in.readByte();
        	    byte c2=data_in.readByte();
        	    // Masking the low byte stops sign extension: bytes FF then 00 give 255, where c1
        	    // alone would give -1. The high byte keeps its sign, so bytes 00 then 80 give
        	    // -32768.
        	    s_val=(short)((int)(c2<<8)|(c1&0xff));
        		System.out.print(" "+s_val);
        	}
        }
        // restliche Werte bis Dateiende zaehlen
        while(true)
        {
        	// readShort is big-endian, but these values are only counted, never printed.
        	s_val=data_in.readShort();
        	o++;
        }
      }
      catch (EOFException eof) 
      {
        // A file shorter than the grid also ends up here, reporting Rest 0.
        System.out.println ("End of File");
        System.out.println ("Rest: "+o);
        data_in.close();
      }
    } catch (IOException e) {
      System.out.println ("IO Exception =: " + e );
    }
  }
}
