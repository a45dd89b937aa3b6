package com.velsarex.VelsaRexSDK;

/**
 * Thread that repeatedly runs a {@link TPRunnable} while it is alive
 * and disables the SDK if it fails.
 * 
 */
public class TPThread extends Thread {
	
	/**
	 * Runnable that need to run in the thread
	 */
	private TPRunnable tpRunnable;
	
	/**
	 * Constructor of the thread
	 * @param tpRunnable The runnable to run
	 */
	public TPThread(TPRunnable tpRunnable) {
		super(tpRunnable);
		this.tpRunnable = tpRunnable;
	}
	
	/**
	 * Constructor of the thread
	 * @param tpRunnable The runnable to run
	 * @param name Name of the thread
	 */
	public TPThread(TPRunnable tpRunnable, String name) {
		super(tpRunnable, name);
		this.tpRunnable = tpRunnable;
	}
	
	@Override
	public void run() {
		//run the tpRunnable as long as it is alive, disable the SDK on any failure
		try {
			// Each run() call is one pass; the loop stops once isAlive() returns false.
			while(tpRunnable.isAlive()){
				tpRunnable.run();
			};
		} catch (Throwable t) {
			// Any Throwable, including Errors, ends the thread and disables the SDK; nothing is
			// rethrown.
			VelsaRexSDKPvt.disableSDK();
		}
	}

}
