/*
 * Reads and rewrites one INI-style text file, section by section. Readers scan for the first line
 * containing "[name]" and collect the lines after it up to the next header, either as key=value
 * pairs in a Hashtable or as raw lines in a Vector. Writers never edit in place: they stream the
 * file into a same-named copy in the system temp directory, replacing or dropping one section on
 * the way. After a complete rewrite they copy that temp file back over the original with
 * IOFileHandler.copyFile; the temp file is deleted in any case. Each method reopens the file, so no
 * stream state is kept between calls.
 */
package dalvatec.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IniFileHandler{  

  String filename;


  /**
   * Fails with NoIniFileException if the file is missing or the security manager denies the
   * existence check; the file itself is not opened or read here.
   */
  public IniFileHandler(String fileName) throws Exception {
    filename=fileName;
    try {
      File testFile = new File(filename);
      if (!testFile.exists()) throw new NoIniFileException("Ini file "+fileName+" does not exists.");
    } 
    catch (SecurityException ex) {
      throw new NoIniFileException("You have no access on the Ini file "+fileName);
    }
  }

  /**
   * Replaces the named section's body with one key=value line per entry and keeps every other
   * line. Keys come out in Hashtable iteration order, not insertion order, and keys and values
   * both go through toString. A section that does not exist yet is appended at the end, after a
   * blank line.
   */
  public void saveSection(String sectionName,Hashtable sectionValues) throws Exception{

    String section=sectionName;
    Hashtable sectionData = sectionValues;
    boolean done=false;
    String tmpDir=System.getProperties().getProperty("java.io.tmpdir");
    // Only the last path component is kept, e.g. "conf/bike.ini" becomes the temp directory plus
    // "bike.ini". On Windows the two are joined with no separator; elsewhere File.separator is
    // inserted.
    String tmpFile = filename;  
    if (tmpFile.lastIndexOf(File.separator)>-1)
      tmpFile=tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1,tmpFile.length());
    String osName=System.getProperties().getProperty("os.name").toLowerCase();
    if ((osName!=null) && osName.startsWith("windows") )
      tmpFile=tmpDir+tmpFile;
    else
      tmpFile=tmpDir+File.separator+tmpFile;

    BufferedReader fr = null;
    BufferedWriter fw = null;
    try {
      String line="";
      fw=new BufferedWriter(new FileWriter(tmpFile));
      fr=new BufferedReader(new FileReader(filename));
      try {
        // Copies lines verbatim up to the header line, which is not copied. If the header never
        // appears, readLine returns null and indexOf throws NullPointerException, which the catch
        // below reads as "section missing".
        while ((line=fr.readLine()).indexOf("["+section+"]")<0) {
          fw.write(line);
          fw.newLine();
        }
      } 
      catch (NullPointerException npe) {
        // Missing section: a blank line separates the appended section from the copied content.
        fw.newLine();
      }
      fw.write("["+section+"]");
      fw.newLine();
      Iterator sdIt=sectionData.keySet().iterator();
      while(sdIt.hasNext()){
        String key=sdIt.next().toString();
        String value=sectionData.get(key).toString();
        fw.write(key+"="+value);
        fw.newLine();
      }
      fw.newLine();
      try {
        // Skips the old body, meaning every line that is blank or does not start with '[' after
        // trimming, comment lines included, until the next header. That header is written back
        // unchanged. At end of file line is null and nothing is written.
        while(((line=fr.readLine())!=null)&&((line.trim().length()<=0)||(line.trim().charAt(0)!='['))){}
        if (line!=null){
          fw.write(line);
          fw.newLine();
        }
      }
      catch (NullPointerException e){}
      while ((line=fr.readLine())!= null) {
        fw.write(line);
        fw.newLine();
      }
      done=true;
    } 
    catch (FileNotFoundException f) {
      throw f;
    }
    catch (IOException e) {
      throw e;
    }
    catch (NullPointerException e) {
      throw e;
    }
    finally {
      // Runs on success and on failure alike. The writer is closed first so its buffer is flushed
      // before the temp file is copied over the original (only after a complete rewrite) and
      // deleted; any failure here is logged
      // to stderr and rethrown.
      try {
        fw.close();
        fr.close();
        if (done) IOFileHandler.copyFile(tmpFile,filename);
        File nf = new File(tmpFile);
        nf.delete();
      } 
      catch (Exception e) {
        System.err.println("Ini file section "+filename + "["+section+"] not successfully saved!");
        throw e;
      }
    }
  }


  /**
   * Lines are trimmed, blank lines and lines starting with '#' or '!' are skipped, and the next
   * line starting with '[' ends the section. A missing section or file propagates as an exception
   * rather than returning an empty table.
   */
  public Hashtable loadSection(String header) throws Exception{

    Hashtable sectionData=new Hashtable();
    BufferedReader fs = null;
    try {
      // The header search below dereferences readLine directly, so reaching end of file without
      // the header throws NullPointerException, which the catch rethrows.
      fs = new BufferedReader(new FileReader(filename));
      while (fs.readLine().indexOf("["+header+"]")<0);
      String secLine;
      while ((secLine=fs.readLine())!=null) {
        secLine=secLine.trim();
        if  (secLine.length()>0) {
          if ((secLine.charAt(0)=='#') || (secLine.charAt(0)=='!')) continue;
          if (secLine.charAt(0)=='[') break;
        }
        if (secLine.length()>0){
          String key;
          String value;
          // Splits at the first '=' without trimming either side: "speed = 20" gives key "speed "
          // and value " 20", and "a=b=c" gives key "a" and value "b=c". Duplicate keys keep the
          // last value.
          if (secLine.indexOf("=")>-1) {
            key=secLine.substring(0,secLine.indexOf("="));
            value=secLine.substring(secLine.indexOf("=")+1,secLine.length());
          }
          else{
            key=secLine.trim();
            value="";
          }
          sectionData.put(key,value);
        }
      }
    } 
    catch (FileNotFoundException f) {
      sectionData=null;
      throw f;
    }
    catch (IOException i) {
      sectionData=null;
      throw i;
    }
    catch (NullPointerException e) {
      sectionData=null;
      throw e;
    }
    finally {
      try {
        fs.close();
      } 
      catch (Exception e) {
        throw e;
      }
    }

    return sectionData;

  }




  /**
   * Same rewrite as saveSection, except the body is one toString line per element, in Vector
   * order, with no key.
   */
  public void saveSectionAsVector(String sectionName,Vector sectionValues) throws Exception{

    String section=sectionName;
    Vector sectionData = sectionValues;
    boolean done=false;
    String tmpDir=System.getProperties().getProperty("java.io.tmpdir");
    String tmpFile = filename;  
    if (tmpFile.lastIndexOf(File.separator)>-1)
      tmpFile=tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1,tmpFile.length());
    String osName=System.getProperties().getProperty("os.name").toLowerCase();
    if ((osName!=null) && osName.startsWith("windows") )
      tmpFile=tmpDir+tmpFile;
    else
      tmpFile=tmpDir+File.separator+tmpFile;

    BufferedReader fr = null;
    BufferedWriter fw = null;
    try {
      String line="";
      fw=new BufferedWriter(new FileWriter(tmpFile));
      fr=new BufferedReader(new FileReader(filename));
      try {
        while ((line=fr.readLine()).indexOf("["+section+"]")<0) {
          fw.write(line);
          fw.newLine();
        }
      } 
      catch (NullPointerException npe) {
        fw.newLine();
      }
      fw.write("["+section+"]");
      fw.newLine();
      Iterator sdIt=sectionData.iterator();
      while(sdIt.hasNext()){
        String value=sdIt.next().toString();
        fw.write(value);
        fw.newLine();
      }
      fw.newLine();
      try {
        while(((line=fr.readLine())!=null)&&((line.trim().length()<=0)||(line.trim().charAt(0)!='['))){}
        if (line!=null){
          fw.write(line);
          fw.newLine();
        }
      }
      catch (NullPointerException e){}
      while ((line=fr.readLine())!= null) {
        fw.write(line);
        fw.newLine();
      }
      done=true;
    } 
    catch (FileNotFoundException f) {
      throw f;
    }
    catch (IOException e) {
      throw e;
    }
    catch (NullPointerException e) {
      throw e;
    }
    finally {
      try {
        fw.close();
        fr.close();
        if (done) IOFileHandler.copyFile(tmpFile,filename);
        File nf = new File(tmpFile);
        nf.delete();
      } 
      catch (Exception e) {
        System.err.println("Ini file section "+filename + "["+section+"] not successfully saved!");
        throw e;
      }
    }
  }


  /**
   * Unlike loadSection, a '[' anywhere in a line ends the section. A missing section is not an
   * error: the NullPointerException from the header search is swallowed and an empty Vector is
   * returned.
   */
  public Vector loadSectionAsVector(String header) throws Exception{

    Vector sectionData=new Vector(10,100);
    BufferedReader fs = null;
    try {
      fs = new BufferedReader(new FileReader(filename));
      while (fs.readLine().indexOf("["+header+"]")<0);
      String secLine;
      while ((secLine=fs.readLine())!=null) {
        secLine=secLine.trim();
        if  (secLine.length()>0) {
          if ((secLine.charAt(0)=='#') || (secLine.charAt(0)=='!')) continue;
        }
        if (secLine.indexOf("[")!=-1) break;
        if (secLine.length()>0){	
        	sectionData.add(new String(secLine));
        }  
      }
    } 
    catch (FileNotFoundException f) {
      sectionData=null;
      throw f;
    }
    catch (IOException i) {
      sectionData=null;
      throw i;
    }
    catch (NullPointerException e) {

    }
    finally {
      try {
        fs.close();
      } 
      catch (Exception e) {
        throw e;
      }
    }
    sectionData.trimToSize();
    return sectionData;

  }






  /**
   * Drops the header and body of the named section but keeps the next header and everything after
   * it. If the section is absent, the header search reaches end of file and the file is rewritten
   * unchanged, yet the success message is still printed.
   */
  public void deleteSection(String sectionName) throws Exception{

    String section=sectionName;
    String tmpDir=System.getProperties().getProperty("java.io.tmpdir");
    String tmpFile = filename;  
    if (tmpFile.lastIndexOf(File.separator)>-1)
      tmpFile=tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1,tmpFile.length());
    String osName=System.getProperties().getProperty("os.name").toLowerCase();
    if ((osName!=null) && osName.startsWith("windows") )
      tmpFile=tmpDir+tmpFile;
    else
      tmpFile=tmpDir+File.separator+tmpFile;


    BufferedReader fr = null;
    BufferedWriter fw = null;
    String line= "";
    boolean done=false;
    try {
      fw=new BufferedWriter(new FileWriter(tmpFile));
      fr=new BufferedReader(new FileReader(filename));
      try {
        while ((line=fr.readLine()).indexOf("["+section+"]")<0) {
          fw.write(line);
          fw.newLine();
        }
      } 
      catch (NullPointerException e) {}
      try{
        while(((line=fr.readLine())!=null)&&((line.trim().length()<=0)||(line.trim().charAt(0)!='['))){}
        if (line!=null){
          fw.write(line);
          fw.newLine();
        }
      }
      catch (NullPointerException e){};

      while ((line=fr.readLine())!= null) {
        fw.write(line);
        fw.newLine();
      }
      done=true;
    }
    catch (IOException e) {
      throw e;
    }
    finally {
      try {
        fw.close();
        fr.close();
        if (done) IOFileHandler.copyFile(tmpFile,filename);
        File nf = new File(tmpFile);
        nf.delete();
        System.out.println("Ini file section "+filename + "["+section+"] successfully deleted.");
      } 
      catch (Exception e) {
        System.err.println("Ini file section "+filename + "["+section+"] not successfully deleted!");
        throw e;
      }
    }
  }




  /**
   * Any non-blank, non-comment line containing '[' counts as a header. The name is the trimmed
   * text between the first '[' and the first ']', e.g. "  [ Rider ] x" gives "Rider"; empty names
   * are skipped and duplicates kept.
   */
  public Vector getSections() throws Exception{

    BufferedReader fs = null;
    Vector sectionList = new Vector();
    try {
      fs = new BufferedReader(new FileReader(filename));
      String section="";
      while ((section=fs.readLine())!= null) {
        if ((section.trim().length()==0)||(section.trim().charAt(0)=='#')||(section.trim().charAt(0)=='!')||(section.indexOf("[")==-1)) continue;
        // A line with '[' but no ']' makes substring throw, and the catch rethrows it, so the
        // whole listing fails.
        section=section.substring(section.indexOf("[")+1,section.indexOf("]"));
        if (section.trim().length()>0)
          sectionList.add(section.trim());
      }
    } 
    catch (Exception e) {
      sectionList=null;
      throw e;
    }
    finally {
      try {
        fs.close();
      } 
      catch (Exception e) {
        throw e;
      }
    }


    return sectionList;

  }


}
