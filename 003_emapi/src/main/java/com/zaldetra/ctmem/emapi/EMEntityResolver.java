/*
 * Supplies schema text to the XML parser when it asks for an external entity. The file name is cut
 * from the system id, placed under the configured XML data directory, read once and kept in a map
 * shared by every resolver instance. Later lookups of the same absolute path return the cached
 * text without reading the disk again, so a schema file changed on disk after its first read is
 * not seen by this JVM. A file that yields no text is not cached and makes the lookup throw
 * IOException.
 */
package com.zaldetra.ctmem.emapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**--------------------------------------------------------------------------
 * Implementation of EntityResolver interface used by the XML parser, This
 * implementation resolves external "CTMEM SCHEMA", files according to
 * "xmldatapath" property.
 */
public class EMEntityResolver implements EntityResolver
{
//  Construction
   /**--------------------------------------------------------------------------
    * Constructor 
   */
   public EMEntityResolver(EMXMLInvokerConfig invokerConfig)
   {
        _invokerConfig = invokerConfig;
   }

   /**--------------------------------------------------------------------------
    * Reads the schema file named by the system id from the XML data path,
    * caching its contents by absolute path.
   */
   public InputSource resolveEntity(String publicId,
      String systemId) throws IOException
   {
      String dtdFilename = "";
      
      Properties props = _invokerConfig.getProperties();
      
      // With no properties at all the path stays empty, and the bare file name is resolved against
      // the working directory.
      if (props != null) {
          // A missing property falls back to the config's XMLDATAPATH_VALUE; a separator is added
          // only to a non-empty path that does not already end in one.
          dtdFilename = props.getProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", _invokerConfig.XMLDATAPATH_VALUE);
          if ((dtdFilename.length() > 0) && (dtdFilename.charAt(dtdFilename.length()-1) != File.separatorChar))
              dtdFilename += File.separatorChar;
      }
      
      String SchemaFileName = systemId;
      
      if (SchemaFileName.indexOf("/") != -1)
          SchemaFileName = SchemaFileName.substring(SchemaFileName.lastIndexOf("/")+1, SchemaFileName.length());
                  
      if (SchemaFileName.indexOf("\\") != -1)
          SchemaFileName = SchemaFileName.substring(SchemaFileName.lastIndexOf("\\")+1, SchemaFileName.length());

      
      dtdFilename += SchemaFileName;

      cat.debug("System ID: " + systemId + " filename: " + dtdFilename);
      
      File dtdFile = new File(dtdFilename);
      
      // The key is the absolute path, so a relative and an absolute spelling of the same file
      // share one cache entry.
      String dtdKey = dtdFile.getAbsolutePath();
      String dtdStr;
      
      // The map is a static HashMap shared by all instances, so each get and put runs under its
      // lock; the file read itself is outside the lock, and two threads that miss together both
      // read the file and store the same key.
      synchronized (dtdMap) {
          dtdStr = dtdMap.get(dtdKey);
      }

      if (dtdStr == null) {
          StringBuffer sb = new StringBuffer(1024);
          
          try {
              BufferedReader br = new BufferedReader( new InputStreamReader(
                                                                 new FileInputStream(dtdFile)));
              String line;
              
              try {
                  // readLine drops line terminators, so the cached text is the file's lines joined
                  // with nothing between them.
                  while ( (line = br.readLine()) != null) {
                      sb.append(line);
                  }
              } finally {
                  br.close();
              }
          }
          catch (SecurityException e) {
              cat.error("System ID: " + systemId + " filename: " + dtdFilename + " security violation");
          }
          catch (FileNotFoundException e) {
              cat.error("System ID: " + systemId + " filename: " + dtdFilename + " was not found");
          }
          catch (IOException e) {
              cat.error("System ID: " + systemId + " filename: " + dtdFilename + " fail in read");
          }
                  
          // An empty or unreadable file leaves the buffer empty and is not cached, so the next
          // request for it reads the disk again.
          if (sb.length() > 0) {
              dtdStr = sb.toString();
              synchronized (dtdMap) {
                  dtdMap.put(dtdKey, dtdStr);
              }
          }
      }
      
      // A missing, unreadable or empty file fails the parse, which reports it as a parse error.
      if (dtdStr == null) {
          throw new IOException("System ID: " + systemId + " filename: " + dtdFilename + " could not be read");
      }
      return new InputSource( new StringReader(dtdStr) );
   }

    private EMXMLInvokerConfig _invokerConfig;

    private static Map<String, String> dtdMap = new HashMap<String, String>();

    public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi.EMEntityResolver";

    static Category cat =
        Category.getInstance(LOGGING_CATEGORY);
}
