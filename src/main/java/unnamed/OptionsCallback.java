package unnamed;

import ru.fensazo.android.activity.MainActivity;

/**
 * Account loaded from the drawer's options item: the settings live on the profile screen, so it
 * opens as for the user name.
 */
public class OptionsCallback extends ProfileCallback {
    /**
     * Adds nothing to ProfileCallback; both open the same profile screen.
     */
    public OptionsCallback(MainActivity activity) {
        super(activity);
    }
}
