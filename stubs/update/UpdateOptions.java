package update;

/**
 * Part of the stand-in for the app store's update service: the options of an update flow.
 */
public final class UpdateOptions {
    public static UpdateOptions defaults() {
        return new UpdateOptions();
    }
}
