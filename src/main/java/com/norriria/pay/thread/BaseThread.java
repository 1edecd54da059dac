/*
 * Thread with a volatile cancel flag for running code to poll; cancel only sets it.
 */
package com.norriria.pay.thread;

public class BaseThread extends Thread {
	private volatile boolean cancel;
	
	public BaseThread(){
		cancel=false;
	}
	
	public boolean isCancel() {
		return cancel;
	}

	public void cancel() {
		this.cancel = true;
	}
}
