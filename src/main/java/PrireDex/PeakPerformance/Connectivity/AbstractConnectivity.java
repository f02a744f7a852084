/*
 * A named transport endpoint that buffers received AbstractQueueItems in an unbounded blocking
 * queue. putMessage is the producer side and getMessage the consumer side, which blocks until an
 * item arrives. Subclasses supply initialize, the listener start and stop, and the queue size
 * report.
 */
package PrireDex.PeakPerformance.Connectivity;

import java.util.concurrent.LinkedBlockingQueue;

import PrireDex.PeakPerformance.Trace;

public abstract class AbstractConnectivity
{
	private String                                  name     = null;
	private LinkedBlockingQueue<AbstractQueueItem>  queue    = new LinkedBlockingQueue<AbstractQueueItem>();
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	/**
	 * Always tagged INFO whatever the level, and logged with the MID system property and no tid or
	 * equipment id.
	 */
	public void writeLog( String className, String methodName, String message, short level )
	{
		Trace.writeLog( System.getProperty( "MID" ), null, null, this.name, null, "INFO", className, methodName, level, message );
	}
	
	public void putMessage( AbstractQueueItem item )
	{
		this.queue.add( item );
	}
	
	/**
	 * Interrupting the waiting thread ends the wait with InterruptedException.
	 */
	public AbstractQueueItem getMessage() throws InterruptedException
	{
		return this.queue.take();
	}
	
	public abstract void initialize( String config );
	
	public abstract void startListener() throws Exception;
	
	public abstract void stopListener() throws Exception;
	
	public abstract String getQueueSize();
}
