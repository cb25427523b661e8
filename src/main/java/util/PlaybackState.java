package util;

/**
 * State shared by the screen and the notification: pushed is true while MainActivity has asked
 * the service to record, playing is set by the notification's pause and resume buttons.
 */
public class PlaybackState {
    public static boolean pushed;
    public static boolean playing;
}
