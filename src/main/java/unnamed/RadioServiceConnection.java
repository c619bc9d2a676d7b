/*
 * Connects Android's bind callbacks to RadioManager. On connect it publishes the service taken
 * from the binder, marks the manager bound and sends the one command that was queued while
 * binding. On disconnect it clears both.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ru.fensazo.android.radio.player.RadioManager;
import ru.fensazo.android.radio.player.RadioService;

/**
 * RadioManager's connection to RadioService: holds the service while bound and sends the command
 * that waited for the connection.
 */
public class RadioServiceConnection implements ServiceConnection {
    public final RadioManager manager;

    public RadioServiceConnection(RadioManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for a binder of type RadioService.RadioBinder; the service and the
        // bound flag are set before the queued command is sent.
        RadioManager.setRadioService(((RadioService.RadioBinder) binder).getService());
        RadioManager.setBound(manager, true);
        // The pending command is cleared before it is sent, so it goes out once; null means no
        // command waited.
        String command = manager.pendingCommand;
        manager.pendingCommand = null;
        if (command != null) {
            manager.sendCommand(command);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        RadioManager.setRadioService(null);
        RadioManager.setBound(manager, false);
    }
}
