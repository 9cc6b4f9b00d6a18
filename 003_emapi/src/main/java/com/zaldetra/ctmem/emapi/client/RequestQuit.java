package com.zaldetra.ctmem.emapi.client;

/**
 * Keep track of request quit
 * Stop the thread that process this request
 */
public class RequestQuit extends Request 
{
	/**
	 * Override for quit request, always return true
	 * this will flag the thread that process this request to quit
	 * @return true for quit the thread that process this request
	 */
	boolean doQuit() {
		// Makes RequestAgent.run leave its loop after this request; doAction does nothing.
		return true;
	}
	
	/**
	 * Override the abstract function of do action the quit request, here
	 * do nothing
	 */
	void doAction() {
		
	}
}
