// Stand-in for Google datatransport's TransportScheduleCallback (not served here): told once whether scheduling
// failed (the exception) or succeeded (null).
package transportcallback;

public interface ResultCallback {
    void onSchedule(Exception error);
}
