/*
 * Keeps string key/value pairs in one Hashtable that every loader adds to and every writer reads
 * from, so loading merges into the existing entries instead of replacing them. The text loaders
 * parse key=value lines, the XML loader reads entry elements, and the record store methods keep
 * all pairs in one binary record. Subclasses can keep keys out of saving by overriding
 * isTransient, which only saveToRecordStore consults.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;

/**
 * <p>Maintain a table of key/value pairs, read/store from/to RMS, InputStream, Resource, Or XML file storage. PropertyStore can also serialize
 * itself as a human readable text form (key=value format).</p>
 * <p>When stored to RMS, each character is stored as two bytes. A null key or value given to {@link #setProperty(String, String)} generates
 * IllegalArgumentException. If multiple key value exist, the last value was used.</p>
 * <p>You may extends {@link PropertyStore} and overriden {@link #isTransient(String)}, which transient property (not saved) can be determined.</p>
 */
public class PropertyStore{
  /** key-value pairs */
  private Hashtable entries = new Hashtable();
  /** set a property */
  public PropertyStore setProperty(String key, String value){
    // Both checks come first so a rejected call leaves the table unchanged; Hashtable would
    // otherwise fail on null with a NullPointerException instead.
    if(key == null)
      throw new IllegalArgumentException("null key");
    if(value == null)
      throw new IllegalArgumentException("null value");
    entries.put(key, value);
    return this;
  }
  public void setValue(String key, String value){
    setProperty(key, value);
  }
  public void put(String key, String value){
    setProperty(key, value);
  }
  public String getValue(String key){
    return getProperty(key);
  }
  /** retrieve a property */
  public String getProperty(String key){
    Object val = entries.get(key);
    // A missing key yields null; every stored value is already a String, so toString returns it as
    // is.
    return val == null ? null : val.toString();
  }
  /** check an existence of a property */
  public boolean hasProperty(String key){
    return entries.containsKey(key);
  }
  /** list all keys */
  public Enumeration keys(){
    return entries.keys();
  }
  /**
   * Returns false for every key here, so saveToRecordStore keeps all entries unless a subclass
   * overrides it.
   */
  protected boolean isTransient(String key){ return false; }
  /** serialize to text (key=value) */
  public String toText(){
    StringBuffer buf = new StringBuffer();
    // Entries come out in Hashtable order, not insertion order, and keys and values are written
    // without escaping.
    Enumeration e = entries.keys();
    while(e.hasMoreElements()){
      String k = e.nextElement().toString();
      String v = entries.get(k).toString();
      buf.append(k).append("=").append(v).append('\n');
    }
    return buf.toString();
  }
  public void loadFromUrl(UrlResource url) throws IOException{
    InputStream in = url.openInputStream();
    load(in);
    try{ in.close(); }catch(Exception ey){}
  }
  /** load from stream (key=value) */
  public void load(InputStream in) throws IOException{
    load(in, "UTF-8");
  }
  public void load(InputStream in, String encoding) throws IOException{
    if(in == null)
      throw new IllegalArgumentException("null");
    loadFromReader(new LineReader(in, encoding));
  }
  private static String unescape(String value){
    // Turns the two-character sequence backslash-n into a newline first, then a doubled backslash
    // into one.
    return TextUtils.replace(TextUtils.replace(value, "\\n", "\n"), "\\\\", "\\");
  }
  /** load from reader (key=value) */
  public void loadFromReader(Reader origReader) throws IOException{
    LineReader reader = new LineReader(origReader);
    int p;
    String line;
    while((line = reader.readLine()) != null){
      // Empty lines and lines starting with '#' are comments; a line with no separator is also
      // skipped below.
      if(line.length() == 0 || line.charAt(0) == '#')
        continue;
      p = 0;
      // Finds the first '=' not preceded by a backslash, starting at index 1 so a leading '='
      // never separates; for a\=b=c the match at 2 is skipped and p becomes 4, giving key a=b and
      // value c.
      do{
        p = line.indexOf('=', p + 1);
      }while(p != -1 && line.charAt(p - 1) == '\\');
      if(p > -1){
        // replace escaped character with actual character
        String key = TextUtils.replace(TextUtils.replace(unescape(line.substring(0, p)), "\\=", "="), "\\#", "#");
        String val = unescape(line.substring(p + 1));
        entries.put(key, val);
      }
    }
  }
  /** load from resource (key=value) */
  public void loadResource(String path) throws IOException{
    if(path == null)
      throw new IllegalArgumentException("null");
    InputStream in = MIDletBridge.getResourceAsStream(getClass(), path);
    if(in == null)
      throw new IllegalArgumentException("Path not found: " + path);
    // The stream is closed even when loading throws, and the exception still propagates.
    try{ load(in); }finally{ try{ in.close(); }catch(Exception ey){} }
  }
  /** load from RMS name */
  public boolean loadFromRecordStore(String name){
    RecordStore rs = null;
    ByteArrayInputStream bin = null;
    DataInputStream in = null;
    boolean ok = true;
    try{
      rs = RecordStore.openRecordStore(name, false);
      // Only record id 1 is read, matching saveToRecordStore; pairs are read until the buffer is
      // exhausted, each as a key then a value.
      if(rs.getNumRecords() > 0){
        byte []datas = rs.getRecord(1);
        if(datas != null){
          bin = new ByteArrayInputStream(datas);
          in = new DataInputStream(bin);
          while(in.available() > 0)
            entries.put(readString(in), readString(in));
          in.close();
          bin.close();
        }
      }
    }catch(RecordStoreNotFoundException ex){
      // a missing record store is not an error
    }catch(RecordStoreException ex){
      ok = false;
      ex.printStackTrace();
    }catch(Exception ex){
      ok = false;
      ex.printStackTrace();
    }finally{
      if(in != null){
        try{ in.close(); bin.close(); }catch(Exception ey2){}
      }
      if(rs != null){
        try{ rs.closeRecordStore(); }catch(Exception ey){}
      }
    }
    // True also when the store is missing or empty; false after any other failure, with pairs read
    // before the failure kept in the table.
    return ok;
  }
  /** save to RMS name */
  public boolean saveToRecordStore(String name){
    RecordStore rs = null;
    ByteArrayOutputStream bout = null;
    DataOutputStream out = null;
    boolean ok = true;
    try{
      rs = RecordStore.openRecordStore(name, true);
      bout = new ByteArrayOutputStream();
      out = new DataOutputStream(bout);
      Enumeration e = entries.keys();
      while(e.hasMoreElements()){
        Object key = e.nextElement();
        // Transient keys are left out of the saved record but stay in memory.
        if(isTransient(key.toString()))
          continue;
        writeString(out, key.toString());
        writeString(out, entries.get(key).toString());
      }
      byte []datas = bout.toByteArray();
      // Assumes record id 1 exists whenever the store holds records; otherwise the data is added
      // as a new record.
      if(rs.getNumRecords() > 0)
        rs.setRecord(1, datas, 0, datas.length);
      else
        rs.addRecord(datas, 0, datas.length);
    }catch(IOException ex){
      ex.printStackTrace();
      ok = false;
    }catch(RecordStoreException e){
      ok = false;
    }finally{
      if(out != null){
        try{ out.close(); bout.close(); }catch(Exception ey2){}
      }
      if(rs != null){
        try{ rs.closeRecordStore(); }catch(Exception ey){}
      }
    }
    return ok;
  }
  private void writeString(OutputStream out, String s) throws IOException{
    // Format is a two-byte big-endian length, then each char as high byte and low byte, so "Hi"
    // becomes 00 02 00 48 00 69; write keeps only the low 8 bits of each int, so only the low 16
    // bits of the length are stored.
    char []c = s.toCharArray();
    int len = c.length;
    out.write(len >> 8);
    out.write(len);
    for(int i = 0; i < c.length; i++){
      int n = c[i];
      out.write(n >> 8);
      out.write(n);
    }
  }
  private String readString(DataInputStream in) throws IOException{
    // Reverses writeString; a read past the end returns -1, which makes len negative and the array
    // allocation throw, ending loadFromRecordStore with false.
    int len = in.read() << 8;
    len |= in.read();
    char []c = new char[len];
    for(int i = 0; i < c.length; i++){
      int n = in.read() << 8;
      n |= in.read();
      c[i] = (char)n;
    }
    return new String(c);
  }
  /** read from XML */
  public void loadFromXml(InputStream in) throws IOException{
    Parser p = new Parser();
    int state;
    LineReader reader = new LineReader(in, "UTF-8");
    try{
      p.setInput(reader);
      boolean parsing = true;
      while(parsing){
        state = p.next();
        switch(state){
          case Parser.START_TAG:
            if("entry".equals(p.getName())){
              String key = p.getAttributeValue("", "key");
              String reset = p.getAttributeValue("", "reset");
              // An entry is stored when reset is absent or "true", or when the key is new; any
              // other reset value keeps an existing value.
              if((reset == null || "true".equals(reset)) || !hasProperty(key))
                setProperty(key, p.nextText());
            }
            break;
          case Parser.END_DOCUMENT:
            parsing = false;
            break;
        }
      }
    }catch(Exception ey){
      // Every failure, including a parser error or a null key attribute, becomes this IOException;
      // entries set before it remain.
      throw new IOException("Error in loading XML");
    }finally{
      try{ reader.close(); }catch(Exception ey){}
    }
  }
  public void loadXmlResource(String path) throws IOException{
    loadFromXml(MIDletBridge.getResourceAsStream(getClass(), path));
  }
}
