/*
 * Keeps feed items in memory and persists them as one binary record in a RecordStore named by the
 * store key, or a fixed prefix when the key is null, followed by the name. The record holds a
 * version byte, a 16-bit item count, a timestamp, then for each item a presence flag and UTF
 * string for title, description and link. load fills items from record 1 and save rewrites or
 * creates it; errors in either are logged, not thrown.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RssStore {
  private final String storePrefix="belvovik_rss_";  
  private String storeKey;
  private Date lastUpdated;
  protected FeedItem[] items;
  private String name;
  
  public RssStore(String storeKey,String name) {
    this.storeKey=storeKey;
    this.name=name;
  }
  
  public RssStore(String name) {
    this(null,name);
  }
  
  public FeedItem[] getItems() {
    return items;
  }

  /**
   * Grows the array by exactly one, copying every time: with 3 items a 4-slot array is made and
   * the new item goes in slot 3.
   */
  public void addItem(FeedItem item) {
    if (this.items==null) {
      this.items=new FeedItem[]{item};
    } else {
      FeedItem[] temp=new FeedItem[items.length+1];
      System.arraycopy(items, 0, temp, 0, items.length);
      temp[items.length]=item;
      items=temp;
    }
  }
  
  public void clear() {
    this.items=null;
  }

  public void load() {
    if (this.name==null) {
      Log.warn("RssStore","null name");
    } else {
      RecordStore rs=null;
      try {
        rs=RecordStore.openRecordStore((storeKey==null?storePrefix:storeKey)+name, false);
        // An empty store leaves items as they were.
        if (rs.getNumRecords()>0) {
          ByteArrayInputStream bin=new ByteArrayInputStream(rs.getRecord(1));
          DataInputStream in=new DataInputStream(bin);
          // Records with any version other than 1 are skipped and items keeps its prior value.
          int version=in.read();
          // version 1
          if (version==1) {
            // Read as an unsigned 16-bit value to match writeChar in save.
            int size=in.readChar();
            this.lastUpdated=new Date(in.readLong());
            // A count of 0 leaves items as they were instead of emptying it.
            if (size>0) {
              items=new FeedItem[size];
              for(int i=0;i<size;i++) {
                items[i]=new FeedItem();
                if (in.readBoolean()) {
                  items[i].setTitle(in.readUTF());
                }
                if (in.readBoolean()) {
                  items[i].setDescription(in.readUTF());
                }
                if (in.readBoolean()) {
                  items[i].setLink(in.readUTF());
                }
              }
            }
          }
          in.close();
          bin.close();
        }
      } catch(RecordStoreNotFoundException e) {
        Log.info("RssStore","Now RSS recored found: "+name);
      } catch(RecordStoreException ex) {
        Log.error("RssStore","Error in database",ex);
      } catch(IOException ex) {
        Log.error("RssStore","Error in database contents",ex);
      } finally {
        if (rs!=null) {
          try {
            rs.closeRecordStore();
          } catch(Exception e) {
            // do nothing
          }
        }
      }
    }
  }
  
  public void save() {
    RecordStore rs=null;
    try {
      // Opened with create so the first save makes the store.
      rs=RecordStore.openRecordStore((storeKey==null?storePrefix:storeKey)+name, true);
      ByteArrayOutputStream bout=new ByteArrayOutputStream();
      DataOutputStream out=new DataOutputStream(bout);
      if (name==null) {
        throw new IllegalArgumentException("null name");
      } else if (this.items==null) {
        throw new IllegalArgumentException("null items");
      }
      out.write(1);
      // writeChar keeps only the low 16 bits of the length, so the count must stay below 65536 to
      // read back.
      out.writeChar(this.items.length);
      // A null lastUpdated is stored as the current time.
      out.writeLong((lastUpdated==null?new Date():lastUpdated).getTime());
      for(int i=0;i<items.length;i++) {
        out.writeBoolean(items[i].getTitle()!=null);
        if (items[i].getTitle()!=null) {
          // writeUTF fails for strings over 65535 encoded bytes; the exception is caught below and
          // no record is written.
          out.writeUTF(items[i].getTitle());
        }
        out.writeBoolean(items[i].getDescription()!=null);
        if (items[i].getDescription()!=null) {
          out.writeUTF(items[i].getDescription());
        }
        out.writeBoolean(items[i].getLink()!=null);
        if (items[i].getLink()!=null) {
          out.writeUTF(items[i].getLink());
        }
      }
      out.flush();
      out.close();
      bout.close();
      // Taken after close, which has no effect on a ByteArrayOutputStream's buffer.
      byte[] data=bout.toByteArray();
      // Only record 1 is used: overwritten when present, added otherwise, and an add on a new
      // store gets id 1, which load reads.
      if (rs.getNumRecords()>0) {
        rs.setRecord(1,data,0,data.length);
      } else {
        rs.addRecord(data,0,data.length);
      }
    } catch(Exception ex) {
      Log.error("RssStore",null,ex);
    } finally {
      if (rs!=null) {
        try {
          rs.closeRecordStore();
        } catch(Exception e) {
          // do nothing
        }
      }
    }
  }
}
