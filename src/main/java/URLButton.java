/*
 * Shows an image button in an applet that switches among a normal, mouse-over, mouse-click and
 * script-supplied image, and opens a linked document in a target frame when clicked. init reads
 * the HTML parameters, resolves the link and preloads images through MediaTracker waits. paint
 * draws the image selected by ShowPicture into an offscreen buffer only when RefreshImage is set,
 * then copies the buffer to the screen. The mouse handlers and the public Image method change
 * ShowPicture and CurrentPicture, set RefreshImage and call repaint, so the buffer is redrawn once
 * per change.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

public class URLButton extends Applet
    implements Runnable {

   /*----------------------------------------------*/
   /* Global constante/variable for this java-applet */
   /*----------------------------------------------*/ 
   
   private String m_Image = ""
              ,m_OnMouseOverImage = ""
              ,m_OnlyLoadFirstImage = "No"
              ,m_OnMouseClickImage = ""
              ,m_Url  = ""
              ,m_AudioUrl = ""
              ,m_FrameName = "_top"
              ,m_Info = "Applet URLButton is running"; 

   /*---------------------------------------------*/
   /* Clients constante parameters from html-code */
   /*---------------------------------------------*/ 

   private final String PARAM_Image = "Image"
                       ,PARAM_OnMouseOverImage = "OnMouseOverImage"
                       ,PARAM_OnlyLoadFirstImage = "OnlyLoadFirstImage"
                       ,PARAM_OnMouseClickImage = "OnMouseClickImage"
                       ,PARAM_Url = "Href"
                       ,PARAM_AudioUrl = "AudioHref"
                       ,PARAM_FrameName = "Targetframe"
                       ,PARAM_Info = "Info";


   /*---------------------------------------------*/
   /* Boolean parameters initiated at start of Applet */
   /*---------------------------------------------*/ 

   private boolean OnMouseOverImageSpecified = false //Is MouseOverImage specified ?
                  ,OnMouseClickImageSpecified = false //Is MouseClickImage specified ?
                  ,FetchUrl = false //Fechurl when mouse button is released.
                  ,Inside = false
                  ,OnlyLoadFirstImage = false
                  ,OnMouseOverImageEnable = false
                  ,OnMouseClickImageEnable = false
                  ,OnMouseOverImageLoaded = false //Check if over- and click-image is loaded
                  ,OnMouseClickImageLoaded = false;

   /*------------------------------------*/
   /* Image variable to prevent flikering */
   /*------------------------------------*/ 
   
   private boolean RefreshImage = true;
   private Thread ThreadImage;
   /**
    * BufferPicture is the offscreen w-by-h image created at the end of init; paint draws into it
    * and copies it whole to the screen, so a half-drawn button never shows.
    */
   private Image   BufferPicture
                 ,NormalImage
                 ,ClickImage
                 ,OverImage
                 ,HtmlImage;
   private int   w
                ,h;
   private Graphics ScreenGraphics;
   /**
    * Codes held in ShowPicture and CurrentPicture to pick the image paint draws; a CurrentPicture
    * of zero means no image has been chosen yet.
    */
   private int NormalPicture = 1
              ,ClickPicture = 2
              ,OverPicture = 3
              ,HtmlPicture = 4;
   private int ShowPicture; //Picture actually to be shown
   private int CurrentPicture; //Picture that is last shown. To prevent same picture to show 100 times.
   /**
    * ImageTracker holds the normal image under ID 0, and the over and click images under IDs 1 and
    * 2 when paint loads them on first use.
    */
   private MediaTracker ImageTracker;
   /**
    * A new HtmlTracker is built for each image named through the Image method.
    */
   private MediaTracker HtmlTracker;
   /**
    * ImageRest waits in init for whichever over and click images were requested.
    */
   private MediaTracker ImageRest;


   /*---------------------*/
   /* URL variable-figure */
   /*---------------------*/ 

   private URL Url; //Html code
   private String Host; //URL to host of html code.
   private URL ThisUrl;


   /*------------------------*/
   /* Sound variable-figure */
   /*------------------------*/ 

   private AudioClip sound; //Variable to play sound for OnMouseOver event.
   private URL AudioUrl; //Url to audiodata stored on webhost
   /**
    * AudioFetched is set once the clip is obtained, so the audio URL is resolved only on the first
    * hover.
    */
   private boolean AudioSpecified = false;
   private boolean AudioFetched = false;


   /*---------------------------*/
   /* Variable to size of applet */
   /*---------------------------*/ 

   private Dimension d;

   /**
    * Scratch holder reused for each getParameter result in init.
    */
   private String param;

 public String getAppletInfo() 
{
  // Returns fixed description text with CRLF line breaks.
  return "Name: URLButton\r\n" + 
         "Description: Display a button image linked to a html page. Display different images\r\n"+
         "             depending on OnNormal, OnMouseOver and OnMouseClick. Current used\r\n" +
         "             button image can be controlled by a html page by JavaScript to JavaApplet\r\n" +
         "             communication. Enabel sound by specifying AudioUrl.\r\n" +
         "Author: Jane Example\r\n" + 
         "Copyright 1997 ExampleWare All rights reserved.\r\n" + 
         "Created with SUN Java Version 1.1.3";  
}

   /*------------------*/
   /* Initiate applet  */
   /*------------------*/ 

   public void init() 
   {

     // The document base is uppercased and searched for this host string, so the match ignores
     // case.
     String  licenseHost =(String)("EXAMPLEWARE.EXAMPLE");
     String  documentBase;

     documentBase = getDocumentBase().toExternalForm().toUpperCase().intern();
     licenseHost = licenseHost.intern();

     // Only bases starting with HTTP are checked; a page opened from a file URL such as
     // file:/C:/page.html becomes "FILE:/...", skips the block and runs normally. A mismatch shows
     // a modal dialog and then exits the JVM.
     if((documentBase.startsWith("HTTP")) && (documentBase.indexOf(licenseHost) == -1))
     {
        Container parent = getParent();
        Dialog myDialog = new Dialog((Frame)parent,"Site not licensed to run Java Applet. Contact www.exampleware.example !",true);
        myDialog.reshape(300,300,410,60);
        myDialog.setResizable(false);
        myDialog.setBackground(Color.red);
        myDialog.show();
        System.exit(0);
     }

     /* Get parameters from HTML-document 
        The parameters are specified in the same casefont as in the html document at the <param> tag. */
   
     param = getParameter(PARAM_Image);
     // The normal image is the only required parameter; without it init still goes on with an
     // empty name.
     if (param != null) 
     {
       m_Image = param;
     } 
     else
     {
       showStatus("Applet URLButton: Normal button image must be specified"); 
       stop();
     }   

     param = getParameter(PARAM_AudioUrl);
     if (param != null) 
     {
       m_AudioUrl = param;
       AudioSpecified = true; //Flag to indicate audio is wanted when mouseenter.
     }
     else
     {
       AudioSpecified = false;
     }   

     // Without an OnMouseOverImage parameter the name falls back to the normal image, but
     // OnMouseOverImageSpecified stays false, so the over state stays disabled.
     param = getParameter(PARAM_OnMouseOverImage);
     if (param != null) 
     {
       m_OnMouseOverImage = param;
       OnMouseOverImageSpecified = true;
     } 
     else
     {
       m_OnMouseOverImage = m_Image; //Copy Image to OnMouseOverImage
     }   

     // Only a case-insensitive "YES" turns on OnlyLoadFirstImage; any other value keeps
     // preloading.
     param = getParameter(PARAM_OnlyLoadFirstImage);
     if (param != null) 
     {
       m_OnlyLoadFirstImage = param;
       if(m_OnlyLoadFirstImage.equalsIgnoreCase("YES")) OnlyLoadFirstImage = true;
     }   

     param = getParameter(PARAM_OnMouseClickImage);
     if (param != null) 
     {
       m_OnMouseClickImage = param;
       OnMouseClickImageSpecified = true;
     } 

     param = getParameter(PARAM_Url);
     if (param != null) 
     {
       m_Url = param;
       try {
            Url = new URL(getDocumentBase(), m_Url);
       } catch (MalformedURLException e) {Url = null;}
     }
     else
     {
       Url = null;
     }

     param = getParameter(PARAM_FrameName);
     if (param != null) m_FrameName = param;

     param = getParameter(PARAM_Info);
     if (param != null) m_Info = param;

     /* Derive size of actual surface in HTML-document */

     try {
       // The size comes from the applet as laid out by the page and later sets the buffer size.
       d = size();
       w = d.width;
       h = d.height;
       resize(w,h); //To be sure the applet size in html doceument is same as applet size.
       showStatus("Applet URLButton: Loading images, Please wait....");


       try {
            // waitForID(0) blocks init until the normal image has finished loading or failed.
            NormalImage = getImage(getDocumentBase(), m_Image);
            ImageTracker = new MediaTracker(this);
            ImageTracker.addImage(NormalImage, 0);
            ImageTracker.waitForID(0);
       } catch(SecurityException e) 
            {
              m_Image = null;
            }


            // With OnlyLoadFirstImage the over and click images are not fetched here; their Loaded
            // flags stay false, so paint fetches each one the first time it is shown.
            if (!OnlyLoadFirstImage)
            {
              if (OnMouseClickImageSpecified)
              { 
                // Loaded is set before the fetch; if the fetch throws or yields null, both Loaded
                // and Specified are cleared so the click state is disabled entirely.
                OnMouseClickImageLoaded = true;
                 try {
                    ClickImage = getImage(getDocumentBase(), m_OnMouseClickImage);              
                 } catch(SecurityException e) 
                  {
                     ClickImage = null;
                  }
                  if (ClickImage == null) 
                  {
                    showStatus("Applet URLButton: Unable to get Click-image");
                    OnMouseClickImageLoaded = OnMouseClickImageSpecified = false;
                  }
              }

              if (OnMouseOverImageSpecified)
              {
                OnMouseOverImageLoaded = true;
                 try {
                    OverImage = getImage(getDocumentBase(), m_OnMouseOverImage);
                 } catch(SecurityException e) 
                  {
                    OverImage = null;
                  }
                  if (OverImage == null)
                  {
                    showStatus("Applet URLButton: Unable to get Over-image");
                    OnMouseOverImageLoaded = OnMouseOverImageSpecified = false;
                  }
              }

              ImageRest = new MediaTracker(this);

              // IDs depend on which images remain: over gets 1 and click 2 when both exist, click
              // alone gets 1. waitForAll blocks until every registered image is done.
              if(OnMouseOverImageSpecified)
              {
                ImageRest.addImage(OverImage,1);
                if(OnMouseClickImageSpecified) ImageRest.addImage(ClickImage,2);
              }
              else
              {
                if(OnMouseClickImageSpecified) ImageRest.addImage(ClickImage,1);
              }
              ImageRest.waitForAll();
            }

    /*--------------------------------------*/
    /* Applets initiation not completed untill */
    /* everything is set correctly.          */
    /*--------------------------------------*/ 

    if (OnMouseClickImageSpecified) OnMouseClickImageEnable = true;
    // The Enable flags copy the Specified flags as loading left them, so a state whose image
    // failed stays off. With OnlyLoadFirstImage they are enabled although the images are not yet
    // loaded.
    if (OnMouseOverImageSpecified) OnMouseOverImageEnable = true;
  } catch (InterruptedException e) {}

// m_Image is null only after a SecurityException while loading the normal image.
if (m_Image == null) 
{ showStatus("Applet URLButton: Unable to get normal button image");
  stop();
}

   // The buffer can only be made here, after w and h are known.
   BufferPicture = createImage(w,h);
   showStatus("Applet URLButton: Loading of images completed");
   if(CurrentPicture == 0) //Show normal image if not done by applet command or applet resize command.
   {
     ShowPicture = CurrentPicture = NormalPicture;
   }
} /*end of init()*/

public void run() {
}

   /*------------------------------------*/
   /* finalise code to perform when closing */
   /*------------------------------------*/ 

public void destroy()
{
}
   /*-------------------------------*/
   /* Show objectgraphics on surface */
   /*-------------------------------*/ 

public void paint(Graphics graphics)
 {
    /* Save the applets graphicsholder and derive new graphicsholder/context for buffer */  

    ScreenGraphics = graphics;
    // A fresh Graphics for the buffer is taken on every paint call and disposed once drawn.
    Graphics BufferPictureAccess = BufferPicture.getGraphics();
    
    if(RefreshImage) //Only draw images if refresh is necessary
    {
      // Cleared before drawing so later paints, for example after the window is uncovered, just
      // recopy the buffer without redrawing.
      RefreshImage = false; //To show only current image and not all the other
      BufferPictureAccess.clearRect(0,0,w,h); //No earlier image shows through transparent pixels

      if(ShowPicture == NormalPicture) BufferPictureAccess.drawImage(NormalImage, 0,0,this);

      if(ShowPicture == OverPicture)
      {
        // Lazy load when OnlyLoadFirstImage skipped preloading: the flag is set first and cleared
        // if the wait is interrupted, so the next paint in this state retries.
        if(!OnMouseOverImageLoaded)
        {
           try {
              OnMouseOverImageLoaded = true;
              OverImage = getImage(getDocumentBase(), m_OnMouseOverImage);
              ImageTracker.addImage(OverImage, 1);
              ImageTracker.waitForID(1);
           } catch (InterruptedException e) {OnMouseOverImageLoaded = false;}
        }
        if(OnMouseOverImageLoaded) BufferPictureAccess.drawImage(OverImage, 0,0,this);
      }

      if(ShowPicture == ClickPicture)
      {
        if(!OnMouseClickImageLoaded)
        {
           try {
              OnMouseClickImageLoaded = true;
              ClickImage = getImage(getDocumentBase(), m_OnMouseClickImage);              
              ImageTracker.addImage(ClickImage, 2);
              ImageTracker.waitForID(2);
           } catch (InterruptedException e) {OnMouseClickImageLoaded = false;}
        }
        if(OnMouseClickImageLoaded) BufferPictureAccess.drawImage(ClickImage, 0,0,this);
      }

      // HtmlImage is the image loaded by the Image method for a custom path.
      if(ShowPicture == HtmlPicture)
      {
         BufferPictureAccess.drawImage(HtmlImage, 0,0,this); 
      }
    }
    BufferPictureAccess.dispose();
    /* Show image on screen */
    ScreenGraphics.drawImage(BufferPicture, 0,0,this);
  }

   /*-------------------------------*/
   /* Resume the image thread again */
   /*-------------------------------*/ 

public void start() 
{
  if (ThreadImage != null) ThreadImage.resume();
}


   /*------------------------------*/
   /* Stop the image thread */
   /*------------------------------*/ 

public void stop() 
{
  if (ThreadImage != null) 
  {
    ThreadImage.stop();
    ThreadImage = null;
  }
}

   /*----------------------------*/
   /* Code telling what MouseClick do */
   /*----------------------------*/ 

public boolean mouseDown(Event event, int x, int y)
{
  // While the button is held the click image is shown if enabled; FetchUrl marks that the press
  // began over the applet.
  if(OnMouseClickImageEnable)
  {
    ShowPicture = ClickPicture;
    RefreshImage = true;
    repaint();
  }
  // Returning true marks the event as handled.
  return FetchUrl = true; //Fetch URL at mouseUp eventhandler
}

/**
 * Navigation happens only when FetchUrl survived since mouseDown; mouseEnter and mouseExit clear
 * it, so a press that starts outside or leaves the applet opens nothing.
 */
public boolean mouseUp(Event event, int x, int y)
{
  if(FetchUrl)
  {
    // With a click image, CurrentPicture becomes the click image, so it stays after the mouse
    // leaves. Without one, only ShowPicture changes and mouseExit restores the earlier image.
    if(OnMouseClickImageEnable)
    {
      ShowPicture = ClickPicture;
      CurrentPicture = ClickPicture;
      RefreshImage = true;
      repaint();
    }
    else
    {
     if(OnMouseOverImageEnable)
      {
       ShowPicture = OverPicture;
       RefreshImage = true;
       repaint();
      }
    }

    if(Url != null) 
    {
       // The document opens in the frame named by Targetframe, "_top" by default.
       getAppletContext().showDocument(Url,m_FrameName); //Fetch document
    }
  }
  return true;
}

   /*----------------------------*/
   /* Code telling what to do when */
   /* mouse enter the applet area  */
   /*----------------------------*/ 

public boolean mouseEnter(Event event, int x, int y) 
{
 // While RefreshImage is still set the last requested image has not been painted, and the whole
 // handler is skipped, including the status text.
 if (RefreshImage) return true; //Prevent ugly flikering if mouse enter and exit is done very quickly

   // The hover swap happens only from the normal state; after a click leaves CurrentPicture at
   // ClickPicture, hovering changes nothing and plays no sound.
   if (CurrentPicture == NormalPicture & OnMouseOverImageEnable)
   {
     ShowPicture = OverPicture;
     RefreshImage = true;
     repaint();
     if(AudioSpecified)
     {
       // The audio URL and clip are fetched on the first hover only; later hovers replay the
       // stored clip. A malformed AudioHref leaves AudioFetched false, so resolving is tried again
       // on each hover.
       if(!AudioFetched)
       {
          try {
           AudioUrl = new URL(getDocumentBase(), m_AudioUrl);         
         } catch (MalformedURLException e) {AudioUrl = null;}
       if(AudioUrl != null) 
       {
         sound = getAudioClip(AudioUrl);
         AudioFetched = true;
       }
     }
     if(AudioFetched) sound.play();
     }
   }//end if

 Inside = true;
 FetchUrl = false; //FetchUrl only if mouseDown is done above applet surface
 showStatus(m_Info);
 return true;
}//end of mouseEnter

   /*---------------------------*/
   /* Code telling what to do when */
   /* mouse leave the applet area  */
   /*---------------------------*/ 

public boolean mouseExit(Event event, int x, int y) {

  // Restores the lasting image, undoing any temporary over or click image shown while inside.
  ShowPicture = CurrentPicture;
  RefreshImage = true;
  repaint();

  Inside = FetchUrl = false;
  showStatus("");
  return true;
}//end of mouseExit

   /*---------------------------*/
   /* Set Image command */
   /*---------------------------*/ 

  public void Image(String command)
  {
       // Lets page script set a lasting state. "On" prefers the click image and otherwise uses the
       // over image, storing it in CurrentPicture so mouseExit keeps it.
       if(command.equalsIgnoreCase("On"))
       {
           if(OnMouseClickImageEnable)
           {
             ShowPicture = ClickPicture;
             CurrentPicture = ClickPicture;
             RefreshImage = true;
             repaint();
           }
           else
           {
             if(OnMouseOverImageEnable)
             {
               ShowPicture = OverPicture;
               CurrentPicture = OverPicture;
               RefreshImage = true;
               repaint();
             }
           }
       }
       else if(command.equalsIgnoreCase("Off"))
       {
         // Skipped when already normal, avoiding a needless redraw.
         if(CurrentPicture != NormalPicture)
         {
           ShowPicture = NormalPicture;
           CurrentPicture = NormalPicture;
           RefreshImage = true;
           repaint();
         }
       }
       else if(command.equalsIgnoreCase("Over"))
       {
         // "Over" applies only from the normal state and only if an over image is enabled.
         if(OnMouseOverImageEnable & (CurrentPicture == NormalPicture))
         {
           ShowPicture = OverPicture;
           CurrentPicture = OverPicture;
           RefreshImage = true;
           repaint();
         }
       }
       else //Picture specified in argument
       {
         // Any other string is taken as an image path relative to the document base, e.g.
         // Image("pics/b.gif"), and the call blocks until that image loads. If the wait is
         // interrupted the picture codes stay as they were, but a repaint is still requested.
         try {
           HtmlImage = getImage(getDocumentBase(), command);
           HtmlTracker = new MediaTracker(this);
           HtmlTracker.addImage(HtmlImage, 0);
           HtmlTracker.waitForID(0); 
           ShowPicture = HtmlPicture;
           CurrentPicture = HtmlPicture;
         } catch (InterruptedException e) {}
         RefreshImage = true;
         repaint();
       }
  }

   /*------------------------*/
   /* Event-handle update */
   /*------------------------*/ 

 public void update(Graphics g)
 {
   // update calls paint directly instead of clearing the background first, so the button is not
   // blanked between frames.
   paint(g);
 }
}//end of class URLButton
