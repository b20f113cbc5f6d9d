package startup;

/** The ad SDK's facade under the name the app's screens call (see api.ApplicationInitializer). */
public class ApplicationInitializer extends api.ApplicationInitializer {
}
