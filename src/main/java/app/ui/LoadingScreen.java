/*
 * A full-screen splash that picks its images according to a loading-mode property. The last array
 * element is painted on top and slides upward, while the one before it stays centred beneath.
 * startAfter runs a 100 ms timer once any remaining minimum display time has passed. run moves the
 * top image, drops it once it has left the screen and, after a pause, animates the next. finish
 * stops the timer, removes the screen from the canvas and refreshes the page view.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import belvovik.AmuzeshAshpaziV1;

public class LoadingScreen extends UiComponent implements Runnable
{
  private Image[] images;
  private int offsetY=0;
  private PeriodicTimer timer;
  private int waitFrames;
  private int frameCount=0;
  private long startTime=0;

  public LoadingScreen()
  {
    setBackground(0);

    try
    {
      String mode=LanguageProperties.getInstance().getProperty("loadingmode");
      String path=LanguageProperties.getInstance().getProperty("loadingpath");
      if("mode5".equals(mode))
      {
        String[] parts=AmuzeshAshpaziV1.instance.split(path,';');
        images=new Image[parts.length];
        for(int i=0;i<parts.length;i++)
        {
          UrlResource url=new UrlResource(AmuzeshAshpaziV1.instance.resolve(parts[i]));
          InputStream in=null;
          try
          {
            in=url.openInputStream();
            // Images are stored in reverse, so the first listed path lands last and slides away
            // first; a failed load leaves a null slot that painting skips.
            if(in!=null)
              images[parts.length-i-1]=Image.createImage(in);
            else
              System.out.println("Loading file not found: "+url);
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
          finally
          {
            if(in!=null)
              try
              {
                in.close();
              }
              catch(Exception e1)
              {
              }
          }
        }
      }
      else if("mode4".equals(mode))
      {
        SimpleArchive archive=new SimpleArchive(new UrlResource(path),new DecodingInputStream());
        Random rand=new Random();
        // Picks a number from 0 to size-2; default.png is placed last, so it slides off to reveal
        // the numbered image.
        int no=rand.nextInt(archive.size()-1);
        images=new Image[]{
          Image.createImage(archive.openStream(no+".png")),
          Image.createImage(archive.openStream("default.png"))
        };
      }
      else if("mode3".equals(mode))
      {
        SimpleArchive archive=new SimpleArchive(new UrlResource("/loading/"),new DecodingInputStream());
        Random rand=new Random();
        int no=rand.nextInt(archive.size());
        Enumeration e=archive.keys();
        // Skips no keys to reach a randomly chosen archive entry.
        for(int i=0;i<no;i++)
        {
          e.nextElement();
        }
        images=new Image[]{Image.createImage(archive.openStream(e.nextElement().toString()))};
      }
      else if("mode2".equals(mode))
      {
        images=new Image[]{
          Image.createImage("/loading.png"),
          Image.createImage("/preloading.png")
        };
      }
      else
      {
        Image image;
        try
        {
          // Any failure loading the size-specific image falls back to /loading.png.
          image=Image.createImage("/loading_"+AmuzeshAshpaziV1.instance.runAction("c:size")[0]+".png");
        }
        catch(Exception e)
        {
          image=Image.createImage("/loading.png");
        }
        images=new Image[]{image};
      }
    }
    catch(IOException ex)
    {
      ex.printStackTrace();
    }
  }

  public void start()
  {
    startTime=new Date().getTime();
  }

  protected void paintContent(Graphics g)
  {
    if(images!=null)
    {
      if(images.length>1&&images[images.length-2]!=null)
        g.drawImage(images[images.length-2],getWidth()>>1,getHeight()>>1,Graphics.HCENTER|Graphics.VCENTER);

      if(images.length>0)
      {
        // Painting is shifted by offsetY and clipped to height-offsetY in shifted coordinates,
        // which is the component's own area on screen. Clip and translation are restored
        // afterwards so later painting is unaffected.
        g.translate(0,offsetY);
        int clipX=g.getClipX();
        int clipY=g.getClipY();
        int clipW=g.getClipWidth();
        int clipH=g.getClipHeight();

        g.setClip(0,0,getWidth(),getHeight()-offsetY);
        if(images[images.length-1]!=null)
          g.drawImage(images[images.length-1],getWidth()>>1,getHeight()>>1,Graphics.HCENTER|Graphics.VCENTER);
        g.setClip(clipX,clipY,clipW,clipH);

        g.translate(0,-offsetY);
      }
    }
  }

  public void startAfter(int waitSeconds)
  {
    long endTime=new Date().getTime();
    int wait=0;
    // Wait is what remains of waitSeconds since start(), and frameCount starts that many 100 ms
    // ticks below zero. With 3 s and 1200 ms elapsed, wait is 1800 and frameCount -18, so motion
    // begins on the 19th tick.
    if(endTime-startTime<waitSeconds*1000)wait=(int)(waitSeconds*1000-endTime+startTime);
    if(images!=null&&images.length>0)
    {
      frameCount=-wait/100;
      timer=new PeriodicTimer(this,0,100);
      timer.setRunning(true);
    }
    else
      finish();

    // Pause, in ticks, between one image leaving and the next one moving.
    waitFrames=waitSeconds*10;
  }

  public void run()
  {
    frameCount++;
    if(frameCount>0)
    {
      offsetY=16-ArcTrig.power(frameCount-2,4);
      repaint();
      // Once the image is above the top, the last entry is dropped and frameCount is reset so the
      // next image waits waitFrames ticks; the final image calls finish instead.
      if(offsetY<-getHeight())
      {
        if(images.length>1)
        {
          frameCount=-waitFrames;
          offsetY=0;

          Image[] temp=new Image[images.length-1];
          System.arraycopy(images,0,temp,0,temp.length);
          this.images=temp;
        }
        else
          finish();
      }
    }
  }

  private void finish()
  {
    if(timer!=null)
    {
      timer.setRunning(false);
      timer=null;
    }
    AmuzeshAshpaziV1.instance.getCanvas().removeChild(this);
    AmuzeshAshpaziV1.instance.getPageView().refresh();
  }
}
