/*
 * Holds one request or reply: a text message plus named values of any type, which
 * AbstractQueueItem carries and reply(AbstractObjectMessage) accepts.
 */
package PrireDex.PeakPerformance.API;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractObjectMessage
{
	private String              message            = null;
	/**
	 * getData returns null for unknown names, and setData on an existing name replaces its value.
	 */
	private Map<String, Object> data               = new HashMap<String, Object>();
	
	public String getMessage()
	{
		return this.message;
	}
	
	public void setMessage( String message )
	{
		this.message = message;
	}
	
	public Object getData( String name )
	{
		return this.data.get( name );
	}
	
	public void setData( String name, Object value )
	{
		this.data.put( name, value );
	}
}
