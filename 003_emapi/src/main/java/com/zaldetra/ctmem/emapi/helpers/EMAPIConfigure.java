/*
 * Command-line tool that settles on a server URL and can write it as ServerURL in the
 * JavaClientsDefault scope of communication.xml, in the directory named by the EMAPI_DIR
 * environment variable. main defaults the URL to the local host name on port 18080. It then
 * prompts for the URL when no arguments are given, or takes it from -server_url. The flags set
 * static fields that updateServerURL and updateCommXMLFile read later. Each message goes to
 * standard output and to emapi-configure.log through print, and all state is static and shared by
 * every method.
 */
package com.zaldetra.ctmem.emapi.helpers;

import com.zaldetra.ctmem.infra.configapi.CommonAPIXMLImpl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.UrlValidator;

//
// EMAPI Configurator sets the ServerURL in the communication.xml file used by the EM Java API
//

public class EMAPIConfigure {

	public static Logger _logger = Logger.getLogger("emapi-configure-log");
	public static String UNKNOWN_ARG = "Unknown arg '{arg}'. Please type -h or -help to display usage.";

	protected static String serverURL = "http://localhost:18080";
	protected static Scanner scanner = new Scanner(System.in);
	protected static String EMAPI_DIR = System.getenv("EMAPI_DIR");
	protected static CommonAPIXMLImpl pConfig = null;
	protected static boolean bHelp = false;
	protected static boolean bSilent = false;
	protected static boolean bServerURL = false;
	protected static boolean bOverwrite = false;
	protected static boolean bErrorSilent = false;

	public static void main(String[] args) {

		initLogger();
		welcome();
		try {
			// If the host name cannot be resolved, localhost is used; either way port 18080 is the
			// offered default.
			InetAddress addr = InetAddress.getLocalHost();
			serverURL = "http://" + addr.getHostName() + ":18080";
		} catch (UnknownHostException ex) {
			serverURL = "http://localhost:18080";
		}

		// When no args are provided
		if (args.length == 0)
		{
			printServerURL();
			updateServerURL(false);
		}

		// arg processing
		for (int i = 0; i < args.length; i++) {
			// -h or -help counts only as the last argument; anywhere else it hits the
			// unknown-argument branch and ends the run. Example: "-h -silent" stops at -h as
			// unknown, while "-silent -h" prints help and skips the file update.
			if (i+1 == args.length && (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-help"))) {
				bHelp = true;
				printHelp();
			} else if (args[i].equalsIgnoreCase("-silent")) {
				bSilent = true;
			} else if (args[i].equalsIgnoreCase("-overwrite")) {
				bOverwrite = true;
			} else if (args[i].equalsIgnoreCase("-server_url"))
			{
				if(i+1 >= args.length) {
					print("Missing Server URL after -server_url.\r\n", Level.SEVERE);
					return;
				}
				else
				{
					// A following token starting with '-' is taken as a flag, not a URL, so
					// "-server_url -silent" ends the run.
					if(args[i+1].startsWith("-")) {
						print("Missing Server URL after -server_url.\r\n", Level.SEVERE);
						return;
					}
				}

				bServerURL = true;
				i++;
				serverURL = args[i];
			}
			else
			{
				printUnknownArg(args[i]);
				return;
			}
		}

		if (!bHelp) {
			// Any argument, even only -silent or -overwrite, sends the current URL through the
			// argument path of updateServerURL.
			if (args.length > 0) { //arguments were given
				handleServerURL();
			}

			// A failed silent validation skips the file update, yet Done is still printed.
			if(!bErrorSilent)
				updateCommXMLFile();
			print("Done.\r\n", Level.INFO);
		}
		scanner.close();
	}

	protected static void initLogger() {
		try {
			// Create a file handler
			FileHandler fh = new FileHandler("emapi-configure.log");
			_logger.setUseParentHandlers(false);
			_logger.addHandler(fh);

			// Set the log format
			EMAPIFormatter formatter = new EMAPIFormatter();
			fh.setFormatter(formatter);
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected static void welcome() {
		String filename = "emapi-configure" + (System.getProperty("os.name").toLowerCase().contains("win") ? ".bat" : ".sh");
		StringBuilder sb = new StringBuilder("This script configures the EM/API library");
		sb.append("\nExecute '" + filename + " -h' for more details.\n");
		print(sb.toString(), Level.INFO);
	}

	protected static void printServerURL() {
		StringBuilder sb = new StringBuilder("Setting Server URL\r\n");
		sb.append("------------------------------------------------------------------------------------------------\r\n");
		sb.append("Enter Server URL using the pattern: http[s]://server-host:server-port (press Enter for default) [");
		sb.append(serverURL);
		sb.append("]:");


		print(sb.toString(), Level.INFO);
	}

	protected static void updateServerURL(boolean calledByArg) {
		String[] schemes = {"http","https"};
		UrlValidator validator = new UrlValidator(schemes);

		// In silent mode nothing is asked: the URL either passes and is kept, or sets bErrorSilent
		// so main skips the file update.
		if (calledByArg && bSilent) {
			if (!validator.isValid(serverURL) && !isValid(serverURL)) // valid if either the apache validator or the pattern accepts it
			{
				print("Failed to set server URL in silent mode. Server URL '" + serverURL + "' is invalid.\r\n", Level.SEVERE);
				bErrorSilent = true;
				return;
			}
			else
			{
				print("Finished setting server URL '" + serverURL + "' in silent mode.\r\n", Level.INFO);
			}
			return;
		}

		// Without -silent, a URL given as argument that fails both checks is asked for again.
		if (calledByArg)
			validityCheck(serverURL, validator);

		String answer = "";

		// read the first answer if input is available (a valid URL given as argument asks nothing)
		if(!calledByArg && scanner.hasNextLine())
		{
			answer = scanner.nextLine();
		}

		boolean firstQuestion = true;
		String tempServerURL;

		// Only the interactive path loops. An empty first answer means the current default. Y
		// validates and keeps that URL. N reads a new one that the second pass validates,
		// re-prompting until valid. Any other reply is itself validated as a URL on the second
		// pass.
		while (!calledByArg)
		{
			if(!firstQuestion)
			{
				_logger.log(Level.INFO, answer);

				// validityCheck returns only after a URL has passed, so this loop body never runs;
				// the call alone re-prompts and stores serverURL.
				while (!validityCheck(answer,validator)) {}
				break;
			}
			else
			{
				tempServerURL = answer.isEmpty() ? serverURL : answer;

				print("Server URL is set to '" + tempServerURL + "'. Is that correct? [Y/N]: ", Level.INFO);
				// Without input the shown URL is taken.
				answer = scanner.hasNextLine() ? scanner.nextLine() : "y";
				_logger.log(Level.INFO, answer);

				firstQuestion = false;
				if (answer.equalsIgnoreCase("y"))
				{
					while (!validityCheck(tempServerURL, validator)) {}
					break;
				}
				else if (answer.equalsIgnoreCase("n"))
				{
					print("Enter Server URL using the pattern: http[s]://server-host:server-port (press Enter for default): ", Level.INFO);
					answer = scanner.nextLine();
				}
			}
		}


	}

	/**
	 * Reads standard input until the answer passes either check, then stores it in serverURL and
	 * returns true; it never returns false.
	 */
	protected static boolean validityCheck(String answer, UrlValidator validator)
	{
		while (true) {
			if (validator.isValid(answer) || isValid(answer))// valid if either the apache validator or the pattern accepts it
			{
				serverURL = answer;
				break;
			}
			print("Server URL is invalid. Enter Server URL using the pattern: http[s]://server-host:server-port : ", Level.INFO);
			answer = scanner.nextLine();
			_logger.log(Level.INFO, answer);
		}

		return true;
	}

	protected static boolean isValid(String url)
	{
		Pattern p = Pattern.compile("^(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:.]*[-a-zA-Z0-9+&@#/%=~_|]");
		Matcher m = p.matcher(url);

		return m.matches();
	}

	protected static void handleServerURL() {
		if (serverURL.toLowerCase().startsWith("https://"))
		{
			printIfSSL();
		}
		updateServerURL(true);
	}

	protected static void printIfSSL() {
		StringBuilder sb = new StringBuilder("IMPORTANT:\tSeems like SSL is on!\r\n\t\t");
		sb.append("First, please make sure that your server is properly set for incoming and outcoming SSL trnsport.\r\n\t\t");
		sb.append("Secondly, certificate and keystore directory is set to \\keystore under emapi directory by default,\r\n\t\t");
		sb.append("hence make sure that emapi_keystore.ini and emapi_keystore.jks files are located under \\keystore directory,\r\n\t\t");
		sb.append("or alternatively update relevant place holders in communication.xml file.\r\n\t\t");
		sb.append("For further information, please read EM/API documentation.\r\n");

		print(sb.toString(), Level.INFO);
	}

	protected static void printHelp() {
		StringBuilder sb = new StringBuilder("Usage:\r\n\t");
		sb.append("-server_url <server url>\t");
		sb.append("Define server URL using the pattern: http[s]://server-host:server-port, default: http://localhost:18080\r\n\t");
		sb.append("\t\t\t\tNOTE: By typing https, SSL mode is turned on and all relevant configuration must be set in communication.xml file\r\n\t");
		sb.append("-overwrite\t\t\t");
		sb.append("Overwrite ServerURL in communication.xml under your EM API directory if found\r\n\t");
		sb.append("-silent\t\t\t\t");
		sb.append("Silent configuration. Server URL is set as default.\r\n\t");
		sb.append("-h, help\t\t\tDisplay usage\r\n");

		print(sb.toString(), Level.INFO);

	}

	protected static void printUnknownArg(String unknownArg) {
		print(UNKNOWN_ARG.replace("{arg}", unknownArg), Level.SEVERE);
	}

	protected static boolean overwriteServerURL(Path pathToCommFile)
	{
		// The target is rebuilt from EMAPI_DIR and the base name, and the Path argument is not
		// used. Because of &&, save runs only if setVar succeeds.
		CommonAPIXMLImpl pConfig = new CommonAPIXMLImpl(EMAPI_DIR, CommunicationXMLFile.communicationFileName);
		return pConfig.setVar("JavaClientsDefault","ServerURL",serverURL) && pConfig.save("communication");
	}

	protected static void updateCommXMLFile()
	{
		// Without EMAPI_DIR, or with no communication.xml there, no file is touched.
		if(EMAPI_DIR != null)
		{
			File commFile = new File(EMAPI_DIR + File.separator + CommunicationXMLFile.communicationFileName + CommunicationXMLFile.XML);
			if(commFile.exists() && commFile.isFile())
			{
				// -overwrite wins over -silent, -silent alone leaves an existing file unchanged,
				// and otherwise the user is asked until the reply is Y or N.
				if(bOverwrite)
				{
					boolean succeeded = overwriteServerURL(commFile.toPath());
					if(succeeded)
					{
						print("ServerURL attribute was replaced successfully in " + CommunicationXMLFile.communicationFileName + CommunicationXMLFile.XML + " under your EM API directory!\r\n", Level.INFO);
					}
					else
					{
						print("Failed to replace ServerURL attribute in " + CommunicationXMLFile.communicationFileName + CommunicationXMLFile.XML + " under your EM API directory!\r\n",Level.WARNING);
					}
				}
				else if (bSilent)
				{
					//do nothing
				}
				else {
					String answer = "";
					while (!answer.equalsIgnoreCase("n") && !answer.equalsIgnoreCase("y")) {
						print(CommunicationXMLFile.communicationFileName + CommunicationXMLFile.XML + " file was found under your EM API directory. Would you like to overwrite its ServerURL attribute? [Y/N]: ", Level.INFO);
						// Without input the file is left as it is.
						answer = scanner.hasNextLine() ? scanner.nextLine() : "n";
						_logger.log(Level.INFO, answer);
					}
					if (answer.equalsIgnoreCase("y")) {
						_logger.log(Level.INFO, answer);

						boolean succeeded = overwriteServerURL(commFile.toPath());
						if(succeeded)
						{
							print("ServerURL attribute was replaced successfully!\r\n", Level.INFO);
						}
						else
						{
							print("Failed to replace ServerURL attribute!\r\n", Level.WARNING);
						}
					}
				}
			}
		}
	}

	/**
	 * Prints without adding a line break, so prompts keep the cursor on their line; the logger
	 * gets the same text at the given level.
	 */
	protected static void print(String line, Level level)
	{
		System.out.print(line);
		_logger.log(level, line);
	}
}
