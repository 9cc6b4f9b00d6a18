package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

/**
 * Represents the different images used throughout the Naming Viewer
 */
public class NamingViewerImages
{
  /** Naming Viewer image path in the jar tree **/
  static String NV_IMAGES_PATH = "/images/";
  public static ImageIcon NV_EXIT_ICON = null;
  public static ImageIcon NV_REFRESH_ICON = null;
  public static ImageIcon NV_CONNECT_ICON = null;
  public static ImageIcon NV_OBJECT_ICON = null;
  public static ImageIcon NV_CONTEXT_ICON = null;
  public static ImageIcon NV_PROPERTIES_ICON = null;

  private static Category m_logger = Category.getInstance(NamingViewerImages.class.getName ());

  /**
   * The constructor initializes the images
   */
  public NamingViewerImages()
  {
    // Exit.gif
    NV_EXIT_ICON = getImageIcon(NV_IMAGES_PATH + "exit.gif");
    // Refresh.gif
    NV_REFRESH_ICON = getImageIcon(NV_IMAGES_PATH + "refresh.gif");
    // Connect.gif
    NV_CONNECT_ICON = getImageIcon(NV_IMAGES_PATH + "connect.gif");
    // Object.gif
    NV_OBJECT_ICON = getImageIcon(NV_IMAGES_PATH + "object.gif");
    // Context.gif
    NV_CONTEXT_ICON = getImageIcon(NV_IMAGES_PATH + "context.gif");
    // Properties.gif
    NV_PROPERTIES_ICON = getImageIcon(NV_IMAGES_PATH + "properties.gif");
  }

  /**
   * Gets an image icon from a given image path and creates and image instance
   * @param path The image path
   * @return the image instance as ImageIcon or a null if the path is null or empty
   */
  public ImageIcon getImageIcon(String path)
  {
    // A null or empty path gives no icon at all; every other path gives an ImageIcon, possibly
    // without an image.
    if (path == null || path.length() == 0)
      return null;

    Toolkit tk = Toolkit.getDefaultToolkit();
    // The system class path is searched first; the class's own loader is the second choice.
    URL url = ClassLoader.getSystemResource (path);
    Image im = null;

    if (url != null)
      im = tk.getImage(url);
    else {
      InputStream is = getClass().getResourceAsStream (path);
      if (is == null)
	im = null;
      else {
	try (is) {
	  byte[] buf = is.readAllBytes ();

	  im = tk.createImage (buf);
	}
	catch (IOException e) {
	  m_logger.error("Failed to load image icon" + e.toString ());
	}
      }
    }

    ImageIcon ic = null;
    // Last resort is a file path relative to the working directory; for "/images/exit.gif" that is
    // ".//images/exit.gif".
    if (im != null)
      ic = new ImageIcon (im);
    else
      ic = new ImageIcon ("./" + path);

    return ic;
  }
}
