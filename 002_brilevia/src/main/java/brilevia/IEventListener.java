package brilevia;

/**
 * A callback run when an event has been performed (the older form of LoadExcelData's actions).
 */
public interface IEventListener
{
	void eventPerformed();
}
