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

/**
 * Called by the xml parser to retrive any dtd.
 *
 *
 */
public class EMEntityResolver implements EntityResolver {
	
	// constructor
    public EMEntityResolver(EMXMLInvokerConfig invokerConfig)	{
        _invokerConfig = invokerConfig;
    }

    /**
     * Maps any system id to a file of the same name in the XMLDATAPATH directory, and caches its
     * text in a map shared by all instances.
     */
    @Override
    public InputSource resolveEntity(
        String publicId, String systemId) throws IOException	{
		// With no properties, no data path is prefixed.
		Properties props = _invokerConfig.getProperties();
		String XMLDataPath = "";
		if (props != null) {
			XMLDataPath = props.getProperty("com.zaldetra.ctmem.emapi.XMLDATAPATH", "");
			// A separator is added only to a non-empty path that lacks one, so "data" becomes
			// "data/". An empty path leaves the name relative to the working directory.
			if (XMLDataPath.length() > 0 && XMLDataPath.charAt(XMLDataPath.length() - 1) != File.separatorChar) {
				XMLDataPath += File.separatorChar;
			}
		}
		
        //convert the systemId to a file path in the XML data directory
		// removes drive letter and path (expecting only filename)
		String filename = systemId;
		if (filename.indexOf("/") != -1)	{
			filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
		}
		if (filename.indexOf("\\") != -1)	{
			filename = filename.substring(filename.lastIndexOf("\\") + 1, filename.length());
		}

        filename = XMLDataPath + filename;

		cat.debug("System ID: " + systemId +
			" filename: " + filename);
			
		//Open the file
		File dtdFile = new File(filename);
		// The cache key is the absolute path, so the same name under a different data path gets
		// its own entry.
		String dtdKey = dtdFile.getAbsolutePath();
		String dtdString = null;
		
		// first tries to retrive it from the cache
		// concurrent access is allowed, access is protected around the map
		synchronized(dtdMap)	{
			dtdString = dtdMap.get(dtdKey);
		}
			
		// if string not found, need to load from file
		if (dtdString == null)	{
			StringBuffer dtdSB = new StringBuffer(1024);
			try {
				BufferedReader reader=new BufferedReader(
					new InputStreamReader(
						new FileInputStream(dtdFile)));
				//read file into in memory buffer
				String in = null;				
				// readLine drops line terminators, so the text is the file's lines joined with no
				// separator.
				try {
					while((in=reader.readLine())!=null)	{
						dtdSB.append(in);
					}
				} finally {
					reader.close();
				}
			}
			// handle any readers exception
			catch (SecurityException se)	{
				cat.error("System ID: " + systemId + " filename: " + filename + " security violation");
			}// catch
			catch(FileNotFoundException nf)	{
				cat.error("System ID: " + systemId + " filename: " + filename + " was not found");
			}// catch
			catch (IOException ie)	{
				// fail in read
				cat.error("System ID: " + systemId + " filename: " + filename + " fail in read");
				
			}// catch
			
			// Empty or unreadable files are never cached, so the next call tries the file again.
			if (dtdSB.length() > 0)	{
				dtdString = dtdSB.toString();		// convert buffer to a string
				// insert into cache, only if string was created
				synchronized(dtdMap)	{
					dtdMap.put(dtdKey, dtdString);
				}			
			}	
		}// if data not found, must load from file
		// A missing, unreadable or empty file fails the parse, which reports it as a parse error.
		if (dtdString == null)	{
			throw new IOException("System ID: " + systemId + " filename: " + filename + " could not be read");
		}
		// in any case (WHETHER LOADED FROM FILE OR CACHED)
		// the new InputSource is ALWAYS created
		// since a Reader can be used only once, it must not be cached
		return new InputSource(new StringReader(dtdString));
	}
	
	// protected by synch clause, use serial access
	private static Map<String, String> dtdMap = new HashMap<String, String>();
	
	public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi.EMEntityResolver";
    private EMXMLInvokerConfig _invokerConfig;		
    static Category cat = Category.getInstance(LOGGING_CATEGORY);
}
