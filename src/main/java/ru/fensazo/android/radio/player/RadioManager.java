/*
 * Gives callers one shared entry point to RadioService: getInstance lazily creates a single
 * manager, and sendCommand forwards commands once the service is known. The service reference and
 * the bound flag are set from outside through the static setRadioService and setBound, which
 * return their argument. bind and unbind both use the one connection object built with this
 * manager.
 */
package ru.fensazo.android.radio.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import unnamed.RadioServiceConnection;

public class RadioManager {
    /**
     * The instance keeps the context from its first getInstance call; contexts passed on later
     * calls are ignored.
     */
    public static RadioManager instance = null;
    public static RadioService radioService;

    public Context context;

    /**
     * Boolean to store if the Service is Bound
     */
    public boolean bound;

    public String pendingCommand;

    public RadioManager(Context context) {
        this.context = context;
        bound = false;
    }

    public static RadioManager getInstance(Context context) {
        if (instance == null)
            instance = new RadioManager(context);

        return instance;
    }

    public static RadioService setRadioService(RadioService service) {
        radioService = service;
        return service;
    }

    /**
     * Until the service is connected the command waits in pendingCommand, and RadioServiceConnection
     * sends it once bind() completes.
     */
    public void sendCommand(String command) {
        if (radioService == null) {
            pendingCommand = command;
            bind();
            return;
        }
        radioService.handleCommand(command);
    }

    public void bind() {
        try {
            Intent intent = new Intent(context, RadioService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // bindService completes asynchronously, so on a first bind radioService is still null
            // here and no status is posted; the current status is posted only when a service is
            // already known.
            if (radioService != null) {
                EventBus.getDefault().post(radioService.getStatus());
            }
        } catch (Exception e) {
            // Falls back to a fixed text when the exception carries no message.
            Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
        }
    }

    public void unbind() {
        try {
            // unbindService throws when nothing is bound; that case is caught and only logged.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
        }
    }

    public static boolean setBound(RadioManager that, boolean bound) {
        that.bound = bound;
        return bound;
    }

    /**
     * Connection to the radio service
     */
    public ServiceConnection serviceConnection = new RadioServiceConnection(this);
}
