/*
 * Concrete, otherwise empty AbstractObjectMessage for building messages such as replies.
 */
package PrireDex.PeakPerformance.API;

public class DefaultObjectMessage extends AbstractObjectMessage
{
}
