/*
 * One queued request as a connectivity delivers it: transport ids set by subclasses, the received
 * message, and reply and close, which subclasses implement.
 */
package PrireDex.PeakPerformance.Connectivity;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;

public abstract class AbstractQueueItem
{
	protected String                tid                = null;
	protected String                applicationName    = null;
	protected String                eqpId              = null;
	private AbstractObjectMessage   objectMessage      = null;
	
	public String getTid()
	{
		return this.tid;
	}
	
	public String getApplicationName()
	{
		return this.applicationName;
	}
	
	public String getEqpId()
	{
		return this.eqpId;
	}
	
	public AbstractObjectMessage getObjectMessage()
	{
		return this.objectMessage;
	}
	
	public void setObjectMessage( AbstractObjectMessage objectMessage )
	{
		this.objectMessage = objectMessage;
	}
	
	/**
	 * Either reply overload answers the request behind this item; PeakPerformance.main replies
	 * first and then calls close.
	 */
	public abstract void reply( String message );
	
	public abstract void reply( AbstractObjectMessage objectMessage );
	
	public abstract void close();
}
