/*
 * Wraps one ReentrantLock behind read, write and done calls that act only while the enabled flag
 * is set; reads and writes take the same lock, so they exclude each other.
 */
package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

public class TElSharedResource
	extends TObject
{
	ReentrantLock FSynchronizer = new ReentrantLock();
	boolean FEnabled = true;
	@Override
	public void Destroy() {
		Object[] bobjectArray = {FSynchronizer};
		SBUtils.freeAndNil(bobjectArray);
		FSynchronizer = (ReentrantLock) bobjectArray[0];
		super.Destroy();
	}
	public final void waitToRead() {
		if (getEnabled()) {
			FSynchronizer.lock();
		}
	}
	public final void waitToWrite() {
		if (getEnabled()) {
			FSynchronizer.lock();
		}
	}
	/**
	 * Enabled must not change between a wait call and its done, or the lock stays held or unlock
	 * throws IllegalMonitorStateException.
	 */
	public final void done() {
		if (getEnabled()) {
			FSynchronizer.unlock();
		}
	}
	public boolean getEnabled() {
		return  FEnabled;
	}
	public void setEnabled(boolean newValue) {
		FEnabled = newValue;
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
}
