/*
 * Builds the client setup for an XMLInvoker Thrift connection. Each init overload sets up logging,
 * loads a properties file and merges communication defaults, properties and key=value arguments.
 * It then opens a ThriftSession and records the local host name and the enforce-hostname mode.
 * Properties are read once and cached in _properties, so setProperties and earlier getProperties
 * calls decide what later merges see. The static EMAPI_DIR is shared by every instance and is
 * rewritten during loading and merging, so the last write applies to all of them. Call an init
 * method before getInvoker or getThriftSession, and call done when finished.
 */
package com.zaldetra.ctmem.emapi;

import com.zaldetra.ctmem.emapi.helpers.CommunicationXMLFile;
import com.zaldetra.ctmem.emapi.helpers.ThriftSession;
import com.zaldetra.ctmem.thrift.XMLInvoker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.apache.thrift.transport.TTransportException;

public class EMXMLInvokerConfig {
	
	// logging category to be used for this EMXMLInvoker
    public static final String LOGGING_CATEGORY = "com.zaldetra.ctmem.emapi";
    public static final String PROPS_FILENAME = "ctmemapi.properties";
    public static final String LOG_FILENAME = "emapi.log";

    // keys in the properties file
    public static final String COMMUNICATION_DIR_KEY = "com.zaldetra.ctmem.emapi.ConfigDir";
    public static final String COMMUNICATION_FILENAME_KEY = "com.zaldetra.ctmem.emapi.ConfigFile";
    public static final String ENFORCEHOST_KEY = "com.zaldetra.ctmem.emapi.ENFORCEHOST";
    public static final String XMLDATAPATH_KEY = "com.zaldetra.ctmem.emapi.XMLDATAPATH";

    // instance handling members
    protected XMLInvoker.Client _myInvoker = null;
    protected ThriftSession _thriftSession = null;
    /**
     * Cache used by getProperties; null means nothing is loaded yet or the last read failed.
     */
    protected Properties _properties = null;
    /**
     * Prefix for the logger name, the properties file and the default log file.
     */
    protected String _name;
    protected Logger _cat;
    
    // the local host name
    protected String hostname = "unknown host";
    
    // communication.xml configuration
    protected CommunicationXMLFile commXMLFile = null;
    
    // path of xmldata folder
    public String XMLDATAPATH_VALUE = "";
    
    // enforce host name to match with EM
    public boolean _enforceHostname;
    
    // path to EMAPI_DIR
    public static String EMAPI_DIR = null;
    
    /**
     * creates a new object
     */
    public EMXMLInvokerConfig(final String name) {
        this._name = name;
        // A non-empty name gives this instance its own logger: name "a" logs to
        // "com.zaldetra.ctmem.emapi_a". The name must not be null, since length() is called on it.
        if (name.length() > 0) {
            _cat = Logger.getLogger("com.zaldetra.ctmem.emapi" + "_" + name);
        } else {
            _cat = Logger.getLogger("com.zaldetra.ctmem.emapi");
        }
    }

    /**
     * init with default
     */
    public void init() {
        // Logging is set up first so that messages from property loading and session start reach
        // an appender.
        initializeLog4j();
        _cat.info("initialize session with default emapi args");
        // commXMLFile must exist before initThriftSession, which writes every merged setting into
        // it.
        commXMLFile = new CommunicationXMLFile();
        Properties props = getProperties();
		try {
			initThriftSession(new String[]{}, props);
		} catch (TTransportException e) {
			_cat.error(e.getMessage());
			System.out.println(e.getMessage());
		}
        checkHostname();
        // This runs after initThriftSession, so a property value starting with y or Y turns
        // enforcement on even though parseBoolean set it false. For example, "yes" ends up true.
        checkEnforceHosts(props);
    }
    
    /**
     * init with user args
     */
    public void init(String args[]) {
        initializeLog4j();
        _cat.info("initialize session with user args");
        commXMLFile = new CommunicationXMLFile();
        Properties props = getProperties();
		try {
			initThriftSession(args, props);
		} catch (TTransportException e) {
			_cat.error(e.getMessage());
		}
        checkHostname();
        checkEnforceHosts(props);
    }
    
    /**
     * init with user args and properties
     */
    public void init(String args[], Properties props) {
        initializeLog4j();
        _cat.info("initialize session with user args and properties");
        commXMLFile = new CommunicationXMLFile();
        // The file's entries are loaded into the caller's props unless properties are already
        // cached. In that case the cached set is not merged and props is passed on as given.
        getProperties(props);
		try {
			initThriftSession(args, props);
		} catch (TTransportException e) {
			_cat.error(e.getMessage());
		}
        checkHostname();
        checkEnforceHosts(props);
    }
    
    /**
     * Loads {@link Properties} from a file
     * 
     * @return properties
     */
    public Properties getProperties() {
        return getProperties(new Properties());
    }
    
    /**
     * get properties
     * 
     * @param props
     * @return adds the properties inside this file to exisiting one if supplied
     */
    @SuppressWarnings("resource")
	public Properties getProperties(Properties props) {
        // Any non-null result, even one without file entries, is cached, and later calls return it
        // and ignore the argument. Only a null result, from a read failure, makes the next call
        // read the file again.
        if (_properties != null) {
            _cat.info("return preset of " + EMXMLInvoker.class.getName() + " properties");
            return _properties;
        }
        String propFilePrefix = _name.equals("") ? "" : _name + ".";
        String envApiDir = System.getenv("EMAPI_DIR");
        if (envApiDir == null) {
        	envApiDir = props.getProperty("EMAPI_DIR");
        }
        
        // sets the EMAPI_DIR
        EMAPI_DIR = envApiDir;
        // The directory is prepended only when the environment variable is set.
        // EMAPI_DIR=/opt/emapi with name "a" reads /opt/emapi/a.ctmemapi.properties. Without that
        // variable the file is taken from the working directory, even when props supplied
        // EMAPI_DIR.
        if (System.getenv("EMAPI_DIR") != null) {
        	if (envApiDir.endsWith(File.separator))
        		propFilePrefix = envApiDir + propFilePrefix;
        	else
        		propFilePrefix = envApiDir + File.separator + propFilePrefix;
        } else {
        	_cat.error("EMAPI_DIR is undefined");
        }
        _cat.debug("read " + propFilePrefix + PROPS_FILENAME + " properties file");
        try {
            /*
             * Creates and loads the emapi properties file
             */
        	_cat.info("using properties file: " + propFilePrefix + PROPS_FILENAME);
            BufferedInputStream ins = new BufferedInputStream(new FileInputStream(propFilePrefix + PROPS_FILENAME));
            try {
                props.load(ins);
            } finally {
                ins.close();
            }
        } catch (FileNotFoundException ex) {
            // A missing file is not fatal: props is returned and cached with only the entries it
            // already held.
            _cat.error(EMXMLInvoker.class.getName() + "Properties file not found");
        } catch (IOException ex) {
            _cat.error(EMXMLInvoker.class.getName() + "Failed to read properties file", ex);
            // A read failure returns null; checkEnforceHosts tolerates it and initThriftSession
            // skips it when merging.
            props = null;
        }
        _properties = props;
        return props;
    }
   

    /**
     * inform the invoker the communication done and it can shutdown, release
     * resources
     */
    public void done() {
        try {
            _cat.info("session shutdown and cleanup");
            if (_thriftSession != null) {
                // Shutdown exceptions are logged and not rethrown, so done can be called during
                // cleanup without its own try block.
                _thriftSession.done();
            }
        } catch (Exception ex) {
            _cat.error("exception during thrift session shutdown", ex);
        }
    }

    /**
     * Initializes log4j to the application
     */
    private void initializeLog4j() {
        try {
            // Only this logger's own appenders are checked. The emapi_log.cfg file in the working
            // directory is tried first.
            if (!_cat.getAllAppenders().hasMoreElements()) {
                File cfg = new File("emapi_log.cfg");
                if (cfg.isFile()) {
                    PropertyConfigurator.configure("emapi_log.cfg");
                }
            }
            // If the config added nothing for this logger, a rolling file appender is attached and
            // the level is set to ERROR. Name "a" writes a.emapi.log, rolled at 15MB with two
            // backups. A repeated init finds this appender and adds no second one.
            if (!_cat.getAllAppenders().hasMoreElements()) {
                String prefix = "";
                if (_name.length() > 0) {
                    prefix = _name + ".";
                }
                RollingFileAppender appender = new RollingFileAppender(new SimpleLayout(), prefix + LOG_FILENAME);
                appender.setName("EMAPI_RollingFileAppender");
                appender.setMaxFileSize("15MB");
                appender.setAppend(true);
                appender.setMaxBackupIndex(2);
                _cat.addAppender(appender);
                _cat.setLevel(Level.ERROR);
                _cat.error("Could not load the log configuration properties file. Logging starting with default values.");
            }

        } catch (IOException ex) {
            _cat.error("Failed to write log file");
        }
    }

	public Logger getLogger() {
		return _cat;
	}

	public XMLInvoker.Client getInvoker() {
		return _myInvoker;
	}

	public ThriftSession getThriftSession() {
		return _thriftSession;
	}
	
	private HashMap<String,String> getPropertiesAsMap(Properties props) {
		HashMap <String,String> propsMap = new HashMap<String,String>();
		// stringPropertyNames includes defaults and skips entries whose key or value is not a
		// String.
		for(String key:props.stringPropertyNames()) {
			String value = props.getProperty(key);
			propsMap.put(key, value);
		}
		return propsMap;
	}
	
	public void checkEnforceHosts(Properties props) {
	    // Null props (an unreadable properties file) leave the mode unchanged.
	    String enforceConfig = props == null ? null : props.getProperty(ENFORCEHOST_KEY);
        _cat.info("enforce hostname string is:" + enforceConfig);
        // Values that do not start with y leave the mode as it was rather than clearing it.
        if (enforceConfig != null) {
            if (enforceConfig.toLowerCase().startsWith("y")) {
	            setEnforceHostnames(true);
            }
        } 
	}
	
	private HashMap<String,String> getArgsAsMap(String[] args) {
		HashMap <String,String> argsAsMaps = new HashMap<String,String>();
		for (String arg:args) {
			// Only tokens with exactly one '=' are kept. "a=b" maps a to b and "a=" maps a to an
			// empty string, while "flag" and "a=b=c" are dropped.
			if (arg.contains("=") && arg.indexOf('=') == arg.lastIndexOf('=')) {
				argsAsMaps.put(arg.substring(0,arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			}
		}
		return argsAsMaps;
	}
	
	/*
	 * Creating thrift session with EMAPI_DIR and config files
	 */
	protected void initThriftSession(String args[], Properties props) throws TTransportException {

		// Later putAll calls override earlier ones: defaults first, then properties, then
		// arguments. So an argument beats a property with the same key.
		HashMap<String,String> allArgsAndProps = getConfigurations();
			
		if (props != null) {
			allArgsAndProps.putAll(getPropertiesAsMap(props));
		}
		if (args != null) {
			allArgsAndProps.putAll(getArgsAsMap(args));
		}
		
		String XMLDATAPATH_VALUE_TEMP = "";
		// Fetched before the merged settings are written into commXMLFile; this map is the one
		// CheckIfCommFileExists inspects.
		HashMap<String, String> configurations = commXMLFile.getEmapiConfigNameValueMap();
		for (Map.Entry<String, String> conf : allArgsAndProps.entrySet()) {
			if (conf.getKey().equals(ENFORCEHOST_KEY)) {
				try {
				    // parseBoolean gives true only for "true" in any case, so "yes" yields false
				    // here until checkEnforceHosts runs.
				    _enforceHostname = Boolean.parseBoolean(conf.getValue());
				} catch (Exception e) {
				    _cat.error("failed to parse " + ENFORCEHOST_KEY + " boolean value", e);
				}
			} else if (conf.getKey().equals(XMLDATAPATH_KEY)) {
			    XMLDATAPATH_VALUE = XMLDATAPATH_VALUE_TEMP = conf.getValue();
			} else if (conf.getKey().equals("EMAPI_DIR")) {
				EMAPI_DIR = conf.getValue();
			} else if (conf.getKey().equals(COMMUNICATION_DIR_KEY)) {
				// An empty ConfigDir becomes "./". The short ConfigDir and ConfigFile keys added
				// by getConfigurations reach the else branch and are passed on unchanged.
				commXMLFile.putConfInEmapiPassedConfigNameValueMap("ConfigDir", conf.getValue().isEmpty()?"./":conf.getValue());
			} else if (conf.getKey().equals(COMMUNICATION_FILENAME_KEY)) {
				commXMLFile.putConfInEmapiPassedConfigNameValueMap("ConfigFile", conf.getValue());
			} else {
				commXMLFile.putConfInEmapiPassedConfigNameValueMap(conf.getKey(), conf.getValue());
			}
		}
				
		if (EMAPI_DIR == null) {
			EMAPI_DIR = "";
		}
		// An absent or empty XMLDATAPATH falls back to EMAPI_DIR plus "xmldata". "/opt/emapi"
		// gives "/opt/emapi/xmldata", and an unset EMAPI_DIR, turned into "" above, gives
		// "/xmldata" where the separator is '/'.
		if (XMLDATAPATH_VALUE_TEMP.equals("")) {
		    XMLDATAPATH_VALUE = EMAPI_DIR + (EMAPI_DIR.endsWith(File.separator) ? "" : File.separator) + "xmldata"; 
		}
		
		// A missing communication file is only logged; the session is still created.
		CheckIfCommFileExists(configurations);
		
		try {
			configurations = commXMLFile.getUpdatedConfigurations();
		} catch (Exception e) {
			_cat.error(e.getMessage()); 
		}
		
		// The session receives each setting as a "key=value" string. A TTransportException here
		// leaves both fields unchanged and reaches init, which logs it.
		_thriftSession = new ThriftSession(getConfigurationsAsList(configurations), EMAPI_DIR, false);
		_myInvoker = _thriftSession.getInvoker();
	}
	
	private void CheckIfCommFileExists(HashMap<String, String> configurations) {
		// checking if communication file exist
		String communicationFile = configurations.get("ConfigDir");
		// ConfigDir "/opt/emapi" and ConfigFile "communication" give
		// "/opt/emapi/communication.xml". A file name already ending in .xml is kept as is.
		communicationFile += (communicationFile.endsWith(File.separator)?"":File.separator) + configurations.get("ConfigFile");
		if (!communicationFile.endsWith(".xml")) {
			communicationFile += ".xml";
		}
		File f = new File(communicationFile);
		if(!f.exists()) { 
			_cat.error("Could not find config file '" + communicationFile + "'");
		}
	}

	private List<String> getConfigurationsAsList(HashMap<String, String> configMap) {
		List<String> configList = new ArrayList<String>();
		for (Map.Entry<String, String> entry : configMap.entrySet()) {
			// The list order follows HashMap iteration, which is unspecified.
			configList.add(entry.getKey() + "=" + entry.getValue());
		}
		return configList;
	}
	
	private HashMap<String,String> getConfigurations() {
		// fetch communication file settings from the properties
		HashMap<String, String> communicationNameValue = getCommunicationFileFromPropertiesIfExist();

		// without EMAPI_DIR no defaults can be filled in
		if (EMAPI_DIR == null) {
			return communicationNameValue;
		}
		
		// Defaults only fill gaps: ConfigDir becomes EMAPI_DIR, or "./" when it is empty, and
		// ConfigFile becomes "communication".
		if (!communicationNameValue.containsKey("ConfigDir")) {
			communicationNameValue.put("ConfigDir", (EMAPI_DIR.isEmpty()?"./":EMAPI_DIR));
		}
		
		if (!communicationNameValue.containsKey("ConfigFile")) {
			communicationNameValue.put("ConfigFile", "communication");
		}
		
		return communicationNameValue;
	}
	
	private HashMap<String, String> getCommunicationFileFromPropertiesIfExist() {
		// Makes sure _properties is loaded; the file is read only when nothing is cached.
		getProperties();
		HashMap<String, String> communicationNameValue = new HashMap<String, String>();
		// The environment variable overrides any EMAPI_DIR that came from props.
		if (System.getenv("EMAPI_DIR") != null) {
	        	EMAPI_DIR = System.getenv("EMAPI_DIR");
	        }
		// _properties is null only after a failed read, and then no property-based settings are
		// returned.
		if (_properties == null) {
			_cat.error("could not fill properties...");
			return communicationNameValue;
		}
		if (_properties.containsKey(COMMUNICATION_DIR_KEY)) {
			communicationNameValue.put("ConfigDir", _properties.getProperty(COMMUNICATION_DIR_KEY));
		}
		
		if (_properties.containsKey(COMMUNICATION_FILENAME_KEY)) {
			communicationNameValue.put("ConfigFile", _properties.getProperty(COMMUNICATION_FILENAME_KEY));
		}
		
		return communicationNameValue;
	}

	public void setProperties(Properties props) {
		// A preset cache makes getProperties skip the file, and null forces the next call to read
		// it again.
		_properties = props;
	}

	public String getHostname() {
		return hostname;
	}

	public boolean getEnforceHostnames() {
		return _enforceHostname;
	}

	public void setEnforceHostnames(boolean enforceHostname) {
		_cat.info("setting enforce hostname mode to: " + enforceHostname);
		this._enforceHostname = enforceHostname;
	}

	private void checkHostname() {
        try {
            // On failure, hostname keeps "unknown host".
            hostname = InetAddress.getLocalHost().getHostName();
            _cat.info("fetched hostname: " + hostname);
        } catch (Exception e) {
        	_cat.error(e.getStackTrace());
        }
	}
}
