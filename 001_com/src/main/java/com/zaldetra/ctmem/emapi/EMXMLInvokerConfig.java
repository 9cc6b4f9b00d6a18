package com.zaldetra.ctmem.emapi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.jacorb.config.Configuration;
import org.jacorb.config.JacORBConfiguration;
import org.omg.CORBA.ORB;

public class EMXMLInvokerConfig
{
	protected Properties  _properties = null;
	protected org.omg.CORBA.ORB _orb = null;

	/**
	 * property for this emapi process - 
	 * - used for logging &amp; naming
	 * 
	 * may be empty but not null
	 */
	protected String _name;

	/**
	 * The default logger used to log messages.
	 */
	private Logger _cat;


	/**
	 *  the default logger category to use for logging messages.
	 *  <pre>
	 *    LOGGING_CATEGORY		= "com.zaldetra.ctmem.emapi";
	 *  </pre>
	 */
	public static final String	LOGGING_CATEGORY	= "com.zaldetra.ctmem.emapi";

	/**
	 *  The default name of the properties file
	 */
	public static final String PROPS_FILENAME	= "ctmemapi.properties" ;

	/**
	 *  The default name of the log file
	 */
	public static final String LOG_FILENAME		= "emapi.log" ;

	
	/**
	 *  enforce hostname configuration key
	 */
	public static String ENFORCEHOST_KEY		= "com.zaldetra.ctmem.emapi.ENFORCEHOST" ;
	
	/**
	 * Create an EMXMLInvokerConfig with the given name.
	 * @param name name to be used as part 
	 * of a log file name and as the orb name
	 */
	public EMXMLInvokerConfig(final String name)
	{
		this._name  = name;
		if (name.length()>0) {
			_cat = Logger.getLogger(EMXMLInvokerConfig.LOGGING_CATEGORY+"_"+name);
		} else {	
			_cat = Logger.getLogger(EMXMLInvokerConfig.LOGGING_CATEGORY);
		}
	}

	public void init() {
		initializeLog4j();

		_cat.info("initialize orb with default emapi args");

		String [] args = new String [0];
		Properties props = System.getProperties();
		getORBProperties(props);
		
		if(_name.length()>0)
		{
						props.setProperty("ORBid", _name);
		}
		_orb = org.omg.CORBA.ORB.init(args ,props);
		
		checkHostname();
		checkEnforceHosts(props);

	}
	
	public void checkEnforceHosts(Properties props) {
		// Null props (an unreadable properties file) leave the mode unchanged.
		String enforceConfig = props == null ? null : props.getProperty(ENFORCEHOST_KEY);
		_cat.info("enforce hostname string is:" + enforceConfig);
		if (enforceConfig !=null && enforceConfig.toLowerCase().startsWith("y")) {
			setEnforceHostnames(true);
		}

	}
	
	public boolean getEnforceHostnames() {
		return _enforceHostname;
	}
	
	public void setEnforceHostnames(boolean enforceHostname) {
		_cat.info("setting enforce hostname mode to: " + enforceHostname);
		_enforceHostname = enforceHostname;
		
	}
	/**
	 * Perform initialistion for the EMXMLInvoker.
	 */
	public void init(String [] args)  {
		initializeLog4j();

		_cat.info("initialize orb with user args");

		Properties props = getProperties();
		getORBProperties(props);
		_orb = org.omg.CORBA.ORB.init(args ,props);
		
		checkHostname();
		checkEnforceHosts(props);

	}
	
	private void checkHostname() {
		try {
			myHostname  = InetAddress.getLocalHost().getHostName();
			_cat.info("fetched hostname: " + myHostname);
		} catch (Exception e) { 
			_cat.error(e.getStackTrace());
		}
	}
	
	public String getHostname() {

		return myHostname;
	}

	/**
	 * Perform initialisation for the EMXMLInvoker.
	 * @param args
	 * @param props properties used to initialize the orb
	 */
	public void init(String [] args, Properties props)  {
		initializeLog4j();

		_cat.info("initialize orb with user args and properties");

		getORBProperties(props);
		
		if(_name.length()>0)
		{
						props.setProperty("ORBid", _name);
		}
		  
		_orb = org.omg.CORBA.ORB.init(args ,props);
		getProperties(props);
		
		checkHostname();
		checkEnforceHosts(props);
			
	}
	

	/**
	 * decrypt the SSL keystore password if needed in given props
	 * @param props
	 */
	public Properties getORBProperties(Properties props) {
		 if (props != null && props.getProperty("com.zaldetra.ctmem.emapi.anotherORB") == null) {

		// decrypt SSL password if needed...
		try {
			Configuration conf = JacORBConfiguration.getConfiguration(props, null, false);
			if (conf.getAttributeAsBoolean("jacorb.security.support_ssl")) {
				_cat.info("SSL support is ON");
				if (conf.getAttributeAsBoolean("jacorb.security.keystore_password_crypt")) {
					_cat.info("SSL password crypt is ON");
					String cryptPass = conf.getAttribute("jacorb.security.keystore_password");
					if (cryptPass != null) {
						props.setProperty("jacorb.security.keystore_password", JacorbPropsPassCrypt.decrypt(cryptPass));
					} else {
						_cat.warn("SSL password could not be decrypted");
					}
				} else {
					_cat.info("SSL password crypt is OFF");
				}
			} else {
				_cat.info("SSL support is OFF");
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return props;
		}
		 }
		 return props;
	}


	/**
	 * force to use these properties at once and forever
	 * @param props
	 */
	public void setProperties(Properties props) {
		if(_name.length()>0)
		{
						props.setProperty("ORBid", _name);
		}
		_properties = props;
	}

	public Properties getProperties()
	{
		return getProperties(new Properties());
	}

	/**
	 * EMAPI_DIR as the prefix of a file name: empty when unset, and a separator is added to a
	 * non-empty directory that lacks one.
	 */
	static String getEmapiDirPrefix() {
		String emapiDir = System.getenv("EMAPI_DIR");
		if (emapiDir == null)
			return "";
		return emapiDir + (emapiDir.isEmpty() || emapiDir.endsWith(File.separator) ? "" : File.separator);
	}

	public Properties getProperties(Properties props) {


		if (_properties != null) {
			_cat.info("return preset of " + EMXMLInvoker.class.getName()+ " properties");
			return _properties;
		}

		String propFilePrefix;
		propFilePrefix = _name.equals("")?"":_name+".";
		// check env for EMAPI_DIR
		if (System.getenv("EMAPI_DIR") != null) {
			_cat.debug("using EMAPIDIR: " + propFilePrefix + EMXMLInvokerConfig.PROPS_FILENAME + " properties file");
			propFilePrefix = getEmapiDirPrefix() + propFilePrefix;
		}

		_cat.debug("read " + propFilePrefix + EMXMLInvokerConfig.PROPS_FILENAME + " properties file");
		try
		{
			// Attempt to read the property file
			BufferedInputStream ins = new BufferedInputStream(new FileInputStream(propFilePrefix + EMXMLInvokerConfig.PROPS_FILENAME));

			try {
				props.load(ins);
			} finally {
				ins.close();
			}
		}
		catch(java.io.FileNotFoundException ex) {
			_cat.error(EMXMLInvoker.class.getName()+"Properties file not found");
		} catch(java.io.IOException ex) {
			_cat.error(EMXMLInvoker.class.getName()+"Failed to read properties file", ex);
			props = null;
		}
		return props;

	}
	
	public EMXMLInvoker createEMXMLInvoker(ComponentType componentType) {
		componentType.setEMXMLInvokerConfig(this);
		return new EMXMLInvoker(componentType, this);
	}
	
	public EMBasicXMLInvoker createEMBasicXMLInvoker(ComponentType componentType) {
		componentType.setEMXMLInvokerConfig(this);
		return new EMBasicXMLInvoker(componentType, this);
	}

	/**
	 * If there have been connections made, you <i>must</i> 
	 *call EMXMLInvoker.done() before you leave.
	 */
	public void done() {
		try
		{
			_cat.info("orb shutdown and cleanup");
			if(_orb != null){
			_orb.shutdown(true);
			}
		}
		catch(Exception ex) {
			_cat.error("exception during orb shutdown", ex);
		}
	}

	public org.omg.CORBA.ORB getORB() {
		if (_orb ==null) {
			init();
		}
		return _orb ;
	}
	
	/**
	 * Initialize log4j and use the emapi_log.cfg file if possible...
	 */
	private void initializeLog4j() {
		try {
			if (!_cat.getAllAppenders().hasMoreElements()) {
				File cfg = new File("emapi_log.cfg");
				if (cfg.isFile()) {
					PropertyConfigurator.configure("emapi_log.cfg");
				}
			}

			if (!_cat.getAllAppenders().hasMoreElements()) {
				String prefix = (_name.length()>0)?_name+".":"";
				RollingFileAppender appender = new RollingFileAppender(new SimpleLayout(), prefix + EMXMLInvokerConfig.LOG_FILENAME);
				appender.setName("EMAPI_RollingFileAppender");
				appender.setMaxFileSize("15MB");
				appender.setAppend(true);
				appender.setMaxBackupIndex(2);
				_cat.addAppender(appender);
				_cat.setLevel(Level.ERROR);
				_cat.error("Could not load the log configuration properties file." + " Logging starting with default values.");
			}
		}
		catch(java.io.IOException ex) {
			_cat.error("Failed to write log file");
		}

	}


	public Logger getLogger() {
		return _cat;

	}
	public boolean _enforceHostname;
	
	public String myHostname = "unknown host";

}
