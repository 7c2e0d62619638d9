package app.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Decoding input stream wrapper: every two bytes of the underlying stream are decoded into one byte
 * by picking selected bits.</p>
 * <p>{@link DecodingInputStream} can be wrapped in other streams like {@link LineReader} as a read filter.</p>
 */
public class DecodingInputStream extends WrappedInputStream{
  /** underlying input stream */
  private InputStream in;
  public DecodingInputStream(){
    this(null);
  }
  public DecodingInputStream(InputStream in){
    super(in);
  }
  public WrappedInputStream wrap(InputStream in){
    super.wrap(in);
    this.in = in;
    return this;
  }
  public int available() throws IOException{
    return in.available() >> 1;
  }
  public int read() throws IOException{
    int result = -1;
    int res = in.read();
    if(res != -1){
      int high = in.read();
      if(high != -1){
        high <<= 8;
        res = high | res & 0x5a93;
        high = (res & 0x03);
        high |= (res >> 2) & 0x04;
        high |= (res >> 4) & 0x08;
        high |= (res >> 5) & 0x10;
        high |= (res >> 6) & 0x60;
        high |= (res >> 7) & 0x80;
        result = high & 0xff;
      }
    }
    return result;
  }
}
