/*
 * Runs the URLButton applet as the browser stand-in loads it from a file page, dispatches mouse
 * events to it, paints it into an image to see which button image shows, and reads the lines the
 * stand-in prints for the status bar, opened documents and played clips.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class URLButtonTest {

   /**
    * shown() is compared against these 24-bit RGB values, one for each button image the applet can
    * show.
    */
   private static final int NORMAL = 0x2040C0, OVER = 0x20C040, CLICK = 0xE03020;
   private static final File EXAMPLE = new File("example").getAbsoluteFile();

   @Rule public TemporaryFolder folder = new TemporaryFolder();

   private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
   private PrintStream console;
   private BrowserStandIn browser;

   @Before public void capture() { console = System.out; System.setOut(new PrintStream(printed, true)); }

   @After public void close()
   {
     System.setOut(console);
     // Disposes every frame and dialog left from the test. The licence test looks through
     // Window.getWindows() for a showing dialog, so stale windows must not remain.
     for (Window w : Window.getWindows()) w.dispose();
   }

   private String printed() { return printed.toString(); }

   /**
    * Opens a page in a new folder, beside fresh copies of the example images and clip, so that
    * no image is already loaded, holding an applet tag with these params.
    */
   private BrowserStandIn open(String params) throws Exception
   {
     // Files.copy refuses to overwrite, which relies on the TemporaryFolder rule giving each test
     // an empty root.
     for (File f : EXAMPLE.listFiles()) Files.copy(f.toPath(), new File(folder.getRoot(), f.getName()).toPath());
     File page = new File(folder.getRoot(), "page.html");
     // The tag's 120 by 40 size matches the image that shown() paints into and the centre point it
     // samples.
     Files.writeString(page.toPath(), "<html><body><applet code=URLButton width=120 height=40>" + params + "</applet></body></html>");
     return browser = new BrowserStandIn(page.getPath());
   }

   private BrowserStandIn openExample() throws Exception
   {
     return browser = new BrowserStandIn("example/button.html");
   }

   /** Paints the applet on the event thread and returns the colour it shows. */
   private int shown() throws Exception
   {
     BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
     // invokeAndWait returns only after the paint has run on the event thread, so any event
     // dispatched earlier on that queue has already been handled.
     EventQueue.invokeAndWait(() -> browser.applet.paint(image.getGraphics()));
     // getRGB on a TYPE_INT_RGB image sets the top alpha byte, so the mask is needed for the
     // result to equal a constant such as 0x2040C0.
     return image.getRGB(60, 20) & 0xFFFFFF;
   }

   /** Dispatches a mouse event to the applet, then paints it and returns the colour it shows. */
   private int mouse(int id) throws Exception
   {
     // The event lands at the centre, 60,20, with click count 1 and no modifiers. Waiting for it
     // means the applet's listeners have already printed their lines before any assertion reads
     // them.
     EventQueue.invokeAndWait(() -> browser.applet.dispatchEvent(
         new MouseEvent(browser.applet, id, System.currentTimeMillis(), 0, 60, 20, 1, false)));
     return shown();
   }

   private void script(String lines) throws Exception
   {
     browser.script(new BufferedReader(new StringReader(lines)));
   }

   /**
    * The text is used as a regex. The -1 limit keeps trailing empty parts, so a match at the very
    * end still counts: "aXbX" split on "X" gives three parts, which counts as 2.
    */
   private int count(String text) { return printed().split(text, -1).length - 1; }

   @Test public void showsNormalImageAfterLoading() throws Exception
   {
     openExample();
     assertEquals(NORMAL, shown());
     assertTrue(printed().contains("status: Applet URLButton: Loading images, Please wait....\n"
         + "status: Applet URLButton: Loading of images completed\n"));
   }

   @Test public void hoverShowsOverImageSetsStatusAndPlaysClip() throws Exception
   {
     openExample();
     shown();
     assertEquals(OVER, mouse(MouseEvent.MOUSE_ENTERED));
     assertTrue(printed().contains("status: Go to the next page\n"));
     assertTrue(printed().contains("audio: play " + new File(EXAMPLE, "hover.wav").toURI().toURL() + "\n"));
     assertEquals(NORMAL, mouse(MouseEvent.MOUSE_EXITED));
     // Leaving clears the status bar with an empty message, which prints as "status: " followed by
     // a newline.
     assertTrue(printed().endsWith("status: \n"));
     assertEquals(OVER, mouse(MouseEvent.MOUSE_ENTERED));
     // The clip is played on every entry, not only the first one.
     assertEquals(2, count("audio: play "));
   }

   @Test public void clickShowsClickImageAndOpensHrefInTargetframe() throws Exception
   {
     openExample();
     shown();
     mouse(MouseEvent.MOUSE_ENTERED);
     assertEquals(CLICK, mouse(MouseEvent.MOUSE_PRESSED));
     mouse(MouseEvent.MOUSE_RELEASED);
     assertTrue(printed().contains("showDocument: " + new File(EXAMPLE, "next.html").toURI().toURL() + " _blank\n"));
     // Once pressed, the click image stays shown even after the mouse leaves.
     assertEquals(CLICK, mouse(MouseEvent.MOUSE_EXITED));
   }

   @Test public void clickWithoutClickImageOrTargetframe() throws Exception
   {
     open("<param name=Image value=normal.gif><param name=OnMouseOverImage value=over.gif>"
         + "<param name=Href value=next.html>");
     // No enter event was sent, so pressing without a click image keeps the normal image, and
     // releasing switches to the over image. With no Targetframe parameter, the document opens in
     // _top.
     assertEquals(NORMAL, mouse(MouseEvent.MOUSE_PRESSED));
     assertEquals(OVER, mouse(MouseEvent.MOUSE_RELEASED));
     assertTrue(printed().contains("showDocument: " + new File(folder.getRoot(), "next.html").toURI().toURL() + " _top\n"));
     assertEquals(NORMAL, mouse(MouseEvent.MOUSE_EXITED));
   }

   @Test public void pageScriptSetsImage() throws Exception
   {
     openExample();
     script("On\n");
     assertEquals(CLICK, shown());
     // While On is showing, Over leaves the click image in place; only after Off does Over switch
     // to the over image.
     script("Over\n");
     assertEquals(CLICK, shown());
     script("Off\n");
     assertEquals(NORMAL, shown());
     script("Over\n");
     assertEquals(OVER, shown());
     // A script line that is neither On, Off nor Over is taken as an image name relative to the
     // page.
     script("click.gif\n");
     assertEquals(CLICK, shown());
   }

   @Test public void pageScriptOnWithoutClickImageShowsOverImage() throws Exception
   {
     open("<param name=Image value=normal.gif><param name=OnMouseOverImage value=over.gif>");
     script("On\n");
     // Without a click image, On falls back to the over image.
     assertEquals(OVER, shown());
   }

   @Test public void onlyLoadFirstImageLoadsOthersOnFirstUse() throws Exception
   {
     open("<param name=Image value=normal.gif><param name=OnMouseOverImage value=over.gif>"
         + "<param name=OnMouseClickImage value=click.gif><param name=OnlyLoadFirstImage value=yes>");
     assertEquals(NORMAL, shown());
     // With OnlyLoadFirstImage set, the over and click images are fetched on first use, yet each
     // still shows as soon as its event is painted.
     assertEquals(OVER, mouse(MouseEvent.MOUSE_ENTERED));
     assertEquals(CLICK, mouse(MouseEvent.MOUSE_PRESSED));
   }

   @Test public void unlicensedHttpPageGetsDialogAndStops() throws Exception
   {
     // Port 0 lets the system pick a free port; serving the page over HTTP gives the applet a
     // non-file document base.
     HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
     server.createContext("/", exchange -> {
       byte[] page = Files.readAllBytes(new File(EXAMPLE, "button.html").toPath());
       exchange.sendResponseHeaders(200, page.length);
       exchange.getResponseBody().write(page);
       exchange.close();
     });
     server.start();
     SecurityManager before = System.getSecurityManager();
     // Every permission is granted except exit, which becomes a SecurityException, so the applet's
     // exit call cannot end the test JVM.
     System.setSecurityManager(new SecurityManager() {
       public void checkPermission(Permission permission) {}
       public void checkExit(int status) { throw new SecurityException("exit " + status); }
     });
     Throwable[] thrown = new Throwable[1];
     // The constructor runs on its own thread because the modal dialog blocks it until the dialog
     // is disposed.
     Thread loading = new Thread(() -> {
       try {
         new BrowserStandIn("http://127.0.0.1:" + server.getAddress().getPort() + "/button.html");
       } catch (Throwable t) {thrown[0] = t;}
     });
     try {
       loading.start();
       Dialog dialog = null;
       // Polls every 100 ms, up to 100 times, for roughly ten seconds in all.
       for (int i = 0; i < 100 && dialog == null; i++)
       {
         Thread.sleep(100);
         for (Window w : Window.getWindows())
           if (w instanceof Dialog && w.isShowing()) dialog = (Dialog) w;
       }
       assertNotNull(dialog);
       assertEquals("Site not licensed to run Java Applet. Contact www.exampleware.example !", dialog.getTitle());
       assertTrue(dialog.isModal());
       assertEquals(Color.red, dialog.getBackground());
       dialog.dispose();
       loading.join(10000);
       assertTrue(thrown[0] instanceof SecurityException);
       // No loading message means the applet stopped before it started loading images.
       assertFalse(printed().contains("Loading images"));
     } finally {
       System.setSecurityManager(before);
       server.stop(0);
     }
   }

   @Test public void missingNormalImageIsReported() throws Exception
   {
     open("<param name=OnMouseOverImage value=over.gif>");
     assertTrue(printed().contains("status: Applet URLButton: Normal button image must be specified\n"));
   }

   @Test public void unusableClickImageAndAudioHref() throws Exception
   {
     open("<param name=Image value=normal.gif><param name=OnMouseOverImage value=over.gif>"
         + "<param name=OnMouseClickImage value=nourl:click.gif><param name=AudioHref value=nourl:hover.wav>");
     assertTrue(printed().contains("status: Applet URLButton: Unable to get Click-image\n"));
     assertEquals(NORMAL, mouse(MouseEvent.MOUSE_PRESSED));
     assertEquals(OVER, mouse(MouseEvent.MOUSE_ENTERED));
     assertFalse(printed().contains("audio:"));
   }
}
