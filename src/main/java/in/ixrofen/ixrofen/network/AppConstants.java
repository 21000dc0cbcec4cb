/*
 * Mutable static fields act as process-wide state: one screen assigns a value, a later screen
 * reads it, and nothing here ever resets them.
 */
package in.ixrofen.ixrofen.network;

/**
 * Values one screen hands on to the next.
 */
public class AppConstants {
    public static String camId;
    public static String productId;
    public static String pickupPointId;
    public static String fromDate;
    public static String toDate;
    public static String selectedEventId;
    public static String selectedPickUpPointId;
    public static String bookingId;
    public static String orderId;
}
