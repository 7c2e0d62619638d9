/*
 * Accepts platform strings containing one vendor name, matched case-sensitively. It records a mask
 * bit when one of three models also appears; an unlisted model of that vendor is still accepted.
 */
package app.ui;

public class PlatformKeyFilter extends PlatformDetector
{
  private int keyMask=0;

  public PlatformKeyFilter()
  {
    super();
  }

  public boolean isPlatform(String platform)
  {
    if(platform.indexOf("sonyericsson")>-1)
    {
      if(platform.indexOf("p990")>-1)
        keyMask=0x20001;
      else if(platform.indexOf("m600")>-1)
        keyMask=0x20002;
      else if(platform.indexOf("w950")>-1)
        keyMask=0x20004;
      return true;
    }
    return false;
  }

  // true unless one of the recognised Sony Ericsson models was detected
  public boolean isFullScreenOnly()
  {
    return (keyMask&0x20007)==0;
  }
}
