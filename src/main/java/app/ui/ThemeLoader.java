/*
 * Reads XML theme files into a table from style name to ThemeStyle holding color, size, icon and
 * border, then answers lookups by name. parseStyles walks the parser events: a style element opens
 * a ThemeStyle, child elements fill its fields, and its end tag registers it under each
 * comma-separated name; import elements recurse into files resolved against the current one,
 * adding to the same table. Parent inheritance is applied on the first lookup of a style, which
 * copies unset fields from its ancestors and then clears its parent link. getInstance hands out
 * one shared loader.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.microemu.android.util.Workarounds;

/**
 * UI styler class. Load styles and find style and size of components
 *
 */
public class ThemeLoader {
  private static ThemeLoader instance=null;
  /**
   * Remaining inheritance levels, reset to 4 by resolveStyle and decremented once per inheritStyle
   * call.
   */
  private int depth;
  private Hashtable styles=new Hashtable();
  /**
   * Side order top, left, bottom, right; also forms margin attribute names such as lmargin.
   */
  private final String[] sideNames={"t", "l", "b", "r"};
  
  public void load(UrlResource url) throws IOException,ThemeException {
    // A fresh table, so reloading drops every style from earlier loads.
    this.styles=new Hashtable();
    parseStyles(url);    
  }
  
  private void parseStyles(UrlResource url) throws IOException,ThemeException {
      
      InputStream in=url.openStream();
      if (in==null) {
        throw new IllegalArgumentException("URL not found: "+url);
      }
      try {
      // Shared only within this file; each import builds its own cache.
      Hashtable imageCache=new Hashtable();
      LineReader reader=new LineReader(in, "UTF-8");
      Parser parser=new Parser();
      parser.setInput(reader);
      ThemeStyle style=null;
      boolean alive=true;
      while (alive) {
        // Events other than start tag, end tag and end of document, such as text, match no case
        // and are skipped.
        switch (parser.next()) {
          case Parser.START_TAG: {
            String name=parser.getName();
            if ("styles".equals(name)) {
              String version=parser.getAttribute("", "version");
              // Only version 4.0 is accepted; any other value, or none, aborts the load.
              if (!"4.0".equals(version)) {
                throw new IOException("Invalid version detected ("+version+"). "+"Just version 4.0 suppprt");
              }
              continue;
            } else if ("style".equals(name)) {
              style=new ThemeStyle();
              String stylename=parser.getAttribute("", "name");
              if (stylename==null) { throw new IOException("Style name missed!");
}
              style.name=stylename;
              String parent=parser.getAttribute("", "parent");
              // parent may be null; it is resolved at lookup time, not here.
              style.parent=parent;
              continue;
            } else if ("color".equals(name)) {
              // Color, icon, size and border tags fill the style opened by the most recent style
              // element.
              String value=parser.getAttribute("", "value");
              if (value==null) { throw new IOException("Value missed for color: "+style.name);
}
              // Hex or decimal as parseValue reads them; for example #FF0000 becomes 16711680.
              style.color=parseValue(value, new Integer(0));
              continue;
            } else if ("icon".equals(name)) {
              String src=parser.getAttribute("", "src");
              // Missing width, height or index attributes count as 0.
              int w=parseInt(parser.getAttribute("", "width"));
              int h=parseInt(parser.getAttribute("", "height"));
              int index=parseInt(parser.getAttribute("", "index"));
              try {
                style.icon=new ImageSlot();
                // The same src reuses one TileSheet within this file.
                style.icon.image=(Renderable)imageCache.get(src);
                if (style.icon.image==null) {
                  style.icon.image=new TileSheet(new UrlResource(url, src), w, h);
                  imageCache.put(src, style.icon.image);
                }
                style.icon.index=index;
              } catch (Exception ex) {
                // A failed icon is logged and parsing continues with the rest of the file.
                Log.error("ThemeLoader", "Error in praper icon: \n\tsrc: "+src+"\n"+"\tw,h: "+w+","+h+"\n"+"\tindex: "+index, ex);
              }
              continue;
            } else if ("size".equals(name)) {
              String value=parser.getAttribute("", "value");
              if (value==null) { throw new IOException("Value missed for size: "+style.name);
}
              style.size=parseValue(value, new Integer(0));
              continue;
            } else if ("border".equals(name)) {
              String type=parser.getAttribute("", "type");
              if (type==null) { throw new IOException("Border type not found: "+style.name);
}
              Skin border=null;
              // A missing side margin is marked -1, meaning it may be taken from the side image
              // for image borders.
              int[] margins=new int[sideNames.length];
              int i;
              for(i=0;i<sideNames.length;i++) {
                String n=sideNames[i]+"margin";
                margins[i]=parseValue(parser.getAttribute("", n), new Integer(-1));
              }
              if ("simple".equals(type)) {
                int color=parseInt(parser.getAttribute("", "color"));
                int fill=parseInt(parser.getAttribute("", "fill"));
                border=new SimpleBorder(color, fill);
              } else if ("bevel".equals(type)) {
                int fill=parseInt(parser.getAttribute("", "fill"));
                // raised holds unless the attribute is exactly false; raised maps to 0, otherwise
                // 1.
                border=new BevelBorder(!"false".equals(parser.getAttribute("", "raised")) ? 0 : 1, parseInt(parser.getAttribute("", "hout")), parseInt(parser.getAttribute("", "hin")), parseInt(parser.getAttribute("", "sout")), parseInt(parser.getAttribute("", "sin")), fill);
              } else if ("margin".equals(type)) {
                border=new Padding(margins[0], margins[1], margins[2], margins[3]);
              } else if ("rounded".equals(type)) {
                border=new RoundBorder(parseInt(parser.getAttribute("", "color")), parseInt(parser.getAttribute("", "fill")), parseInt(parser.getAttribute("", "radius")), parseInt(parser.getAttribute("", "space")));
              } else if ("image".equals(type)) {
                // Slots: 0-3 side images top, right, bottom, left; 4-7 corners tl, tr, br, bl;
                // 8-11 tc, rc, bc, lc; 12 the fill image.
                Image[] images=new Image[13];
                images[0]=loadImage(imageCache, url, parser.getAttribute("", sideNames[0]));
                images[1]=loadImage(imageCache, url, parser.getAttribute("", sideNames[3]));
                images[2]=loadImage(imageCache, url, parser.getAttribute("", sideNames[2]));
                images[3]=loadImage(imageCache, url, parser.getAttribute("", sideNames[1]));
                images[4]=loadImage(imageCache, url, parser.getAttribute("", "tl"));
                images[5]=loadImage(imageCache, url, parser.getAttribute("", "tr"));
                images[6]=loadImage(imageCache, url, parser.getAttribute("", "br"));
                images[7]=loadImage(imageCache, url, parser.getAttribute("", "bl"));
                images[8]=loadImage(imageCache, url, parser.getAttribute("", "tc"));
                images[9]=loadImage(imageCache, url, parser.getAttribute("", "rc"));
                images[10]=loadImage(imageCache, url, parser.getAttribute("", "bc"));
                images[11]=loadImage(imageCache, url, parser.getAttribute("", "lc"));
                images[12]=loadImage(imageCache, url, parser.getAttribute("", "fillimage"));
                String typeString=parser.getAttribute("", "filltype");
                int imageType=0;
                if (typeString==null) {
                  // Without filltype, a fill image selects mode 2 and no fill image mode 0; an
                  // unrecognised filltype also stays 0.
                  imageType=images[12]==null ? 0 : 2;
                } else if ("draw_center".equals(typeString)) {
                  imageType=0;
                } else if ("draw_all".equals(typeString)) {
                  imageType=1;
                } else if ("center".equals(typeString)) {
                  imageType=2;
                } else if ("tile_center".equals(typeString)) {
                  imageType=3;
                } else if ("tile_all".equals(typeString)) {
                  imageType=4;
                }
                // margins go t,l,b,r and the side images t,r,b,l
                for(i=0;i<margins.length;i++) {
                  if (margins[i]==-1) {
                    // Margin index i maps to side slot (4-i)%4: i=1 (left) reads slot 3 and i=3
                    // (right) slot 1, while top and bottom match. Top and bottom take the image
                    // height, left and right its width, so an absent lmargin with an 8-pixel-wide
                    // left image gives 8, and no image gives 0.
                    if (images[(4-i)%4]!=null) {
                      margins[i]=(i==0 || i==2) ? images[i].getHeight() : images[(4-i)%4].getWidth();
                    } else {
                      margins[i]=0;
                    }
                  }
                }
                border=new NinePatchBorder(new Insets(margins), images, parseInt(parser.getAttribute("", "fill")), imageType);
              }
              if (border==null) {
                // Reached for any type besides simple, bevel, margin, rounded and image.
                throw new IllegalArgumentException("Illegal border type");
              }
              style.border=border;
              continue;
            } else if ("import".equals(name)) {
              String path=parser.getAttribute("", "url");
              if (path==null) { throw new IOException("Path missed for import");
}
              // Recursion shares the styles table, so names in an imported file must not clash
              // with names here.
              parseStyles(new UrlResource(url, path));
              continue;
            }
            continue;
          }
          case Parser.END_TAG: {
            String name=parser.getName();
            if ("style".equals(name)) {
              // A name like "button, link" registers the same object under button and link after
              // trimming.
              String[] names=TextUtils.splitByChar(style.name, ',');
              for(int i=0;i<names.length;i++) {
                // put returns the earlier entry, so any name seen twice, across imports too,
                // aborts the load.
                if (styles.put(TextUtils.trim(names[i]), style)!=null) {
                  throw new IOException("Error. Duplicate style detected: "+names[i]+", "+style.name);
}
              }
            }
            continue;
          }
          case Parser.END_DOCUMENT: {
            alive=false;
            continue;
          }
        }
      }
      } finally {
        // Closed on success and on every exception thrown above.
        in.close();
      }
  }
  
  private int parseInt(String s) {
    return parseValue(s, new Integer(0)).intValue();
  }
  
  private Integer parseValue(String s,Integer defaultValue) {
    // A null string returns defaultValue unchanged.
    Integer result=defaultValue;
    if (s!=null) {
      // Hex goes through a long so eight-digit values fit before the cast: #FFFFFFFF parses as
      // 4294967295 and ends up as -1.
      if (s.startsWith("#")) {
        result=new Integer((int)Long.parseLong(s.substring(1), 16));
      } else {
        result=new Integer((int)Workarounds.parseLong(s));
      }
    }
    return result;
  }
  
  private void resolveStyle(ThemeStyle style) {
    // Depth 4 allows a style plus three ancestors; a fifth level, or a parent cycle, throws.
    depth=4;
    inheritStyle(style);
  }
  
  private void inheritStyle(ThemeStyle style) {
    if (style!=null) {
      depth--;
      if (depth<0) {
        throw new IllegalStateException("Parent deadlock happen of it happen more that 4 time");
      }
      // A style whose parent is null is complete: it either had none or was resolved before.
      if (style.parent!=null) {
        ThemeStyle p=style;
        // The parent name must match a registered style; resolving that parent first flattens its
        // own chain and clears its link, so its fields are complete when copied below.
        do {
          p=(ThemeStyle)styles.get(p.parent);
          inheritStyle(p);
        } while(p.parent!=null);
        ThemeStyle parent=(ThemeStyle)styles.get(style.parent);
        // Only null fields are filled, so the child's own values win; extra is not among the
        // inherited fields.
        if (style.color==null) {
          style.color=parent.color;
        }
        if (style.size==null) {
          style.size=parent.size;
        }
        if (style.icon==null) {
          style.icon=parent.icon;
        }
        if (style.border==null) {
          style.border=parent.border;
        }
        // Cleared so later lookups of this shared object skip resolution.
        style.parent=null;
      }
    }
  }
  
  public Integer getColor(String name) {
    // Unlike the other getters, a null name throws here instead of returning null.
    if (name==null) {
      throw new IllegalArgumentException("null name");
    }
    ThemeStyle style=(ThemeStyle)styles.get(name);
    Integer color=null;
    if (style!=null) {
      if (style.parent!=null) {
        resolveStyle(style);
      }
      color=style.color;
    }
    return color;
  }
  
  public Integer getExtra(String name) {
    Integer result=null;
    if (name!=null) {
      ThemeStyle style=(ThemeStyle)styles.get(name);
      if (style!=null) {
        if (style.parent!=null) {
          resolveStyle(style);
        }
        result=style.extra;
      }
    }
    return result;
  }
  
  public Skin getBorder(String name,boolean zeroIfNull) {
    Skin border=findBorder(name);
    // Callers that always need a Skin get Padding.ZERO for an unknown style or one without a
    // border.
    if (zeroIfNull) {
      if (border==null) {
        border=Padding.ZERO;
      }
    }
    return border;
  }
  
  private Skin findBorder(String name) {
    Skin border=null;
    if (name!=null) {
      ThemeStyle style=(ThemeStyle)styles.get(name);
      if (style!=null) {
        if (style.parent!=null) {
          resolveStyle(style);
        }
        border=style.border;
      }
    }
    return border;
  }
  
  public Integer getSize(String name) {
    Integer result=null;
    if (name!=null) {
      ThemeStyle style=(ThemeStyle)styles.get(name);
      if (style!=null) {
        if (style.parent!=null) {
          resolveStyle(style);
        }
        result=style.size;
      }
    }
    return result;
  }
  
  public ImageSlot getIcon(String name) {
    ImageSlot result=null;
    if (name!=null) {
      ThemeStyle style=(ThemeStyle)styles.get(name);
      if (style!=null) {
        if (style.parent!=null) {
          resolveStyle(style);
        }
        result=style.icon;
      }
    }
    return result;
  }
  
  private Image loadImage(Hashtable cache,UrlResource context,Object name) {
    if (name!=null) {
      // Cached by attribute value, so a name repeated within one file loads once.
      Image image=(Image)cache.get(name);
      if (image!=null) {
        return image;
      }
      UrlResource resource=new UrlResource(context, name.toString());
      try {
        InputStream in=resource.openInputStream();
        try {
          image=Image.createImage(in);
          cache.put(name, image);
        } finally {
          in.close();
        }
        return image;
      } catch (Exception e) {
        // A missing or unreadable image is reported and returned as null, so that piece is simply
        // absent.
        System.out.println("Image not found: "+name);
      }
    }
    return null;
  }

  public boolean hasStyle(String name) {
    // Checks raw registration only; no inheritance is resolved.
    return this.styles.containsKey(name);
  }
  
  public static ThemeLoader getInstance() {
    // Created on first call and shared afterwards.
    if (instance==null) {
      instance=new ThemeLoader();
    }
    return instance;
  }
}
