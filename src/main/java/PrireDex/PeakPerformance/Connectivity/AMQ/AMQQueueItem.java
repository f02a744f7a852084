/*
 * Carries one received JMS message together with what is needed to answer it: a producer bound to
 * the sender's reply destination and a pre-created empty text message. Either reply overload fills
 * that message, links it to the original, sends it once and releases the producer. close releases
 * the producer when no reply was sent.
 */
package PrireDex.PeakPerformance.Connectivity.AMQ;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

public class AMQQueueItem extends AbstractQueueItem
{
	/**
	 * Non-null only when the received message named a reply destination; it is set to null after
	 * the first reply is sent.
	 */
	private MessageProducer             producer            = null;
	private Message               		receiveMessage      = null;
	private TextMessage          		responseMessage    	= null;
	
	public void reply( String message )
	{
		try
		{
			// Sends at most once: after a successful send the producer is closed and nulled, so
			// later calls to either overload do nothing.
			if(  this.producer != null && this.receiveMessage != null && this.receiveMessage instanceof TextMessage )
			{
				this.responseMessage.setText( message );
				// The correlation ID is set to the request's JMS message ID, so the requester can
				// match the answer to its request.
				this.responseMessage.setJMSCorrelationID( receiveMessage.getJMSMessageID() );
				this.producer.send( this.responseMessage );
				this.producer.close();
				this.producer = null;
			}		
		}
		catch( JMSException exception )
		{
			// Send and close failures are written to Trace, keyed by the MID system property and
			// this item's tid, and are not rethrown.
			Trace.writeLog( System.getProperty("MID"), this.getTid(), this.getTid(), this.getApplicationName(), 
							this.getEqpId(), "ERROR", "AMQQueueItem", "reply", (short) 10, StringHandler.getStackTrace( exception ) );
		}
	}
	
	public void reply( AbstractObjectMessage objectMessage )
	{
		try
		{
			if(  this.producer != null && this.receiveMessage != null && this.receiveMessage instanceof TextMessage )
			{
				// Only the message text is sent; no other data in the object message is copied
				// into the response.
				this.responseMessage.setText( objectMessage.getMessage() );
				
				this.responseMessage.setJMSCorrelationID( receiveMessage.getJMSMessageID() );
				this.producer.send( this.responseMessage );
				this.producer.close();
				this.producer = null;
			}
		}
		catch( JMSException exception )
		{
			Trace.writeLog( System.getProperty("MID"), this.getTid(), this.getTid(), this.getApplicationName(), 
							this.getEqpId(), "ERROR", "AMQQueueItem", "reply", (short) 10, StringHandler.getStackTrace( exception ) );
		}
	}
	
	public void setReceiveMessage( Message message )
	{
		this.receiveMessage = message;
	}
	
	public void setProducer( MessageProducer producer )
	{
		this.producer = producer;
	}
	
	public void setResponseMessage( TextMessage message )
	{
		this.responseMessage = message;
	}
	
	public void close()
	{
		try
		{
			// After a successful reply the producer is already null, so this only releases a
			// producer whose reply was never sent, and it does not null the field.
			if( this.producer != null )
			{
				this.producer.close();
			}
		}
		catch( Exception exception )
		{
			Trace.writeLog( System.getProperty("MID"), this.getTid(), this.getTid(), this.getApplicationName(), 
							this.getEqpId(), "ERROR", "AMQQueueItem", "close", (short) 10, StringHandler.getStackTrace( exception ) );
		}
	}
}
