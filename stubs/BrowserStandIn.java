/*
 * Stand-in for the web browser that loads the applet; not a browser. It reads a page's
 * <applet code=... width=... height=...> tag and its <param name=... value=...> tags, creates the
 * applet from the class that code names and puts it straight into a Frame of the tag's size, then
 * calls init and start and shows the frame. What a browser would show elsewhere is printed:
 * "status: TEXT" for the status bar, "showDocument: URL TARGET" for a document opened in a frame
 * and "audio: play URL" each time a clip plays. Each line read from standard input is handed to the
 * applet's public Image(String) method, as a page's script would call it.
 * Usage: java -cp target/classes BrowserStandIn PAGE   (PAGE a file path or a URL)
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserStandIn implements AppletStub, AppletContext {

   /*------------------------------------*/
   /* Patterns for the page's applet tag */
   /*------------------------------------*/

   private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                               ,PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE)
                               ,ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

   private URL DocumentBase
              ,CodeBase;
   private Map<String, String> Parameters = new HashMap<String, String>(); //Names in lower case
   Applet applet;
   Frame frame;

   public static void main(String[] args) throws Exception
   {
     BrowserStandIn browser = new BrowserStandIn(args[0]);
     browser.script(new BufferedReader(new InputStreamReader(System.in)));
   }

   /*--------------------------------------------*/
   /* Load the page, then init, start and show   */
   /*--------------------------------------------*/

   BrowserStandIn(String page) throws Exception
   {
     try {
       DocumentBase = new URL(page);
     } catch (MalformedURLException e) {DocumentBase = new File(page).getAbsoluteFile().toURI().toURL();}
     CodeBase = new URL(DocumentBase, ".");

     String html;
     try (InputStream in = DocumentBase.openStream()) {
       html = new String(in.readAllBytes(), "UTF-8");
     }
     Matcher tag = APPLET.matcher(html);
     if (!tag.find()) throw new IllegalArgumentException("No <applet> tag in " + DocumentBase);
     Map<String, String> attributes = attributes(tag.group(1));
     Matcher param = PARAM.matcher(tag.group(2));
     while (param.find())
     {
       Map<String, String> p = attributes(param.group(1));
       if (p.get("name") != null) Parameters.put(p.get("name").toLowerCase(), p.get("value"));
     }

     String code = attributes.get("code");
     if (code.endsWith(".class")) code = code.substring(0, code.length() - 6);
     applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
     applet.setStub(this);
     applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height"))));

     // The applet sits straight in the frame, which is made displayable at the applet's size
     // before init, as init needs its parent to be a Frame and createImage a displayable applet.
     frame = new Frame(DocumentBase.toExternalForm());
     frame.add(applet);
     frame.pack();
     frame.addWindowListener(new WindowAdapter() {
       public void windowClosing(WindowEvent e)
       {
         applet.stop();
         applet.destroy();
         System.exit(0);
       }
     });
     applet.init();
     applet.start();
     frame.setVisible(true);
   }

   private static Map<String, String> attributes(String text)
   {
     Map<String, String> result = new HashMap<String, String>();
     Matcher a = ATTRIBUTE.matcher(text);
     while (a.find())
     {
       String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
       result.put(a.group(1).toLowerCase(), value);
     }
     return result;
   }

   /*------------------------------------------------*/
   /* Page script: each line goes to Image(String)   */
   /*------------------------------------------------*/

   void script(BufferedReader in) throws Exception
   {
     Method image = applet.getClass().getMethod("Image", String.class);
     String line;
     while ((line = in.readLine()) != null) image.invoke(applet, line);
   }

   /*------------*/
   /* AppletStub */
   /*------------*/

   public boolean isActive() { return true; }
   public URL getDocumentBase() { return DocumentBase; }
   public URL getCodeBase() { return CodeBase; }
   public String getParameter(String name) { return Parameters.get(name.toLowerCase()); }
   public AppletContext getAppletContext() { return this; }
   public void appletResize(int width, int height) {}

   /*---------------*/
   /* AppletContext */
   /*---------------*/

   public AudioClip getAudioClip(final URL url)
   {
     final AudioClip clip = Applet.newAudioClip(url);
     return new AudioClip() {
       public void play()
       {
         System.out.println("audio: play " + url);
         clip.play();
       }
       public void loop() { clip.loop(); }
       public void stop() { clip.stop(); }
     };
   }

   public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

   public void showDocument(URL url) { showDocument(url, "_self"); }

   public void showDocument(URL url, String target)
   {
     System.out.println("showDocument: " + url + " " + target);
   }

   public void showStatus(String status) { System.out.println("status: " + status); }

   public Applet getApplet(String name) { return null; }
   public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
   public void setStream(String key, InputStream stream) {}
   public InputStream getStream(String key) { return null; }
   public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
