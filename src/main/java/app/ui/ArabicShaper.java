package app.ui;

/**
 * Maps characters to contextual glyph forms through the font's CharMapping table, then optionally
 * reorders them for display.
 */
class ArabicShaper
{
  /**
   * chars must be at least as long as mapchars; only the first mapchars.length entries are shaped.
   */
  public static void shape(BitmapFont font,char[] chars,CharInfo[] mapchars,Holder[] styles,Holder[] mapstyles,boolean rtl,boolean processReverse)
  {
    if(font==null) throw new IllegalArgumentException("null");
    if(mapchars==null) throw new IllegalArgumentException("null");

    CharMapping lastindex=null;
    CharMapping last2index=null;
    CharMapping index;
    int lastshift=1;
    int i;
    for(i=0;i<mapchars.length;i++)
    {
      index=(CharMapping)font.glyphs.get(new Character(chars[i]));
      if(index!=null)
      {
        // The first character and mode 0 characters always take the isolated form.
        if(i!=0&&index.mode!=0)
        {
          // A character with neither initial nor final form never joins, so it stays isolated.
          if(index.initialForm==null&&index.finalForm==null)
          {
            mapchars[i]=index.isolatedForm;
          }
          else if(lastindex!=null)
          {
            //fixing last shape ((medial||end)->end)
            if(i>1&&lastindex.finalForm!=null&&last2index!=null&&(last2index.medialForm!=null||last2index.finalForm!=null))
              mapchars[i-lastshift]=lastindex.finalForm;
            else if(lastindex.medialForm!=null)
              mapchars[i-lastshift]=lastindex.medialForm;

            // If the previous letter has no final or medial form it cannot join forward, so the
            // current one is isolated.
            if(lastindex.finalForm==null&&lastindex.medialForm==null)
              mapchars[i]=index.isolatedForm;
            else if(index.initialForm!=null)
              mapchars[i]=index.initialForm;
            else
              mapchars[i]=index.finalForm;
          }
          else if(index.initialForm!=null)
            mapchars[i]=index.initialForm;
          else
            mapchars[i]=index.finalForm;
        }
        else
          mapchars[i]=index.isolatedForm;
        // Mode 0 characters are stepped over when joining: lastshift is how far back the last
        // joining letter sits, e.g. one mode 0 character in between makes it 2.
        if(index.mode==0)
        {
          lastshift++;
        }
        else
        {
          lastshift=1;
          last2index=lastindex;
          lastindex=index;
        }
      }
      else
      {
        // Characters missing from the font use the glyph stored under (char)1; that entry must
        // exist or this throws NullPointerException.
        index=(CharMapping)font.glyphs.get(new Character((char)1));
        mapchars[i]=index.isolatedForm;
        last2index=lastindex;
        lastindex=index;
      }
    }
    if(processReverse)
    {
      // reorder reads from the copy and writes into mapchars, so input and output are never the
      // same array.
      CharInfo[] tempMapChars=new CharInfo[mapchars.length];
      System.arraycopy(mapchars,0,tempMapChars,0,mapchars.length);
      if(rtl)
      {
        // In RTL text runs with mode bit 1 (LTR) are reversed; in LTR text runs with bit 2 (RTL)
        // are.
        reorder(font,tempMapChars,mapchars,styles,mapstyles,0,mapchars.length,1,-1,rtl);
        for(i=0;i<mapchars.length;i++)
        {
          // Each bracket is swapped for the character following its first occurrence in this
          // string, its mirrored partner.
          int index2="()([][{}{".indexOf(mapchars[i].glyph);
          if(index2>-1) mapchars[i]=((CharMapping)font.glyphs.get(new Character("()([][{}{".charAt(index2+1)))).isolatedForm;
        }
      }
      else
      {
        reorder(font,tempMapChars,mapchars,styles,mapstyles,0,mapchars.length,2,-1,rtl);
      }
    }
  }

  /**
   * Reverses each maximal run of rm1 characters in chars[start,end) into fixedchars and copies the
   * rest unchanged; with rm2 set, each reversed run is reprocessed for rm2 runs.
   */
  private static void reorder(BitmapFont font,CharInfo[] chars,CharInfo[] fixedchars,Holder[] styles,Holder[] fixedstyles,int start,int end,int rm1,int rm2,boolean rtl)
  {
    int LTR=1;
    int RTL=2;
    int FLOW_PREVIOUS=4;
    int FLOW_AFTER=8;
    int STOP_MAPPING=16;

    int pcm; // previous char mode
    if(rtl)
      pcm=RTL;
    else
      pcm=LTR; //level of string - will change when strong bidi char is seen
    int sb=-1; //start of bidi sequence
    int lpc=0; //last processed char
    CharInfo cc;
    int ccm; //char control mode
    int ncm; //next control mode
    int j, k;

    for(int i=start;i<=end;i++) // the extra pass at i==end flushes the last segment
    {
      ccm=0;
      if(i<end)
      {
        cc=chars[i];
        ccm=cc.mapping.mode;
      }
      ncm=ccm;
      //find next "strong direction char"
      for(j=i;j<end;j++)
      {
        if((chars[j].mapping.mode&(FLOW_PREVIOUS|FLOW_AFTER))==0)
        {
          ncm=chars[j].mapping.mode;
          break;
        }
      }
      // A character joins the run if it has the rm1 bit, flows from a preceding rm1 character, or
      // flows between two rm1 strong characters; STOP_MAPPING always ends the run.
      if(i<end&&(ccm!=STOP_MAPPING)&&((ccm&rm1)>0||(((ccm&FLOW_PREVIOUS)>0)&&((pcm&rm1)>0))||(((ccm&FLOW_AFTER)>0)&&((pcm==rm1)&&(ncm==rm1)))))
      {
        // an rm1 char. It will be replaced with something
        if(sb==-1) sb=i;
      }
      else
      {
        // a non rm1 char here. If we have processed a bidi segment before, it needs reordering
        if(sb>-1) // we've been seeing bidi stuff before. That needs some reordering
        {
          // reverse chars sb..i-1 into fixedchars starting at sb
          j=sb;
          k=i-1;
          // E.g. sb=2, i=5 copies chars 4, 3, 2 into positions 2, 3, 4.
          while(j<i)
          {
            fixedchars[j]=chars[k];
            if(fixedstyles!=null) fixedstyles[j]=styles[k];
            j++;
            k--;
          }
          if(rm2>-1)
          {
            // replace all rm2 chars
            // store output here
            CharInfo[] fixedchars2=new CharInfo[fixedchars.length];
            Holder[] fixedstyles2=null;
            if(styles!=null) fixedstyles2=new Holder[fixedstyles.length];
            reorder(font,fixedchars,fixedchars2,fixedstyles,fixedstyles2,sb,i,rm2,-1,rtl);
            System.arraycopy(fixedchars2,0,fixedchars,sb,i-sb-1);
            if(styles!=null) System.arraycopy(fixedstyles2,0,fixedstyles,sb,i-sb-1);
          }
          // copy current char at end, unless the end of the string
          if(i<end)
          {
            fixedchars[i]=chars[i];
            if(styles!=null) fixedstyles[i]=styles[i];
          }
        }
        else
        {
          // didn't see bidi stuff. Don't need to modify char order
          if(i==end)
          {
            // if end of string, catch up from last uncopied char
            for(j=lpc;j<end;j++)
            {
              fixedchars[j]=chars[j];
              if(styles!=null) fixedstyles[j]=styles[j];
            }
          }
          else
          {
            // copy current char
            fixedchars[i]=chars[i];
            if(styles!=null) fixedstyles[i]=styles[i];
          }
        }
        sb=-1;
        lpc=i;
      }
      if((ccm&(FLOW_PREVIOUS|FLOW_AFTER))==0) pcm=ccm; // only change pcm if seen a strong bidi char
    }
  }
}
