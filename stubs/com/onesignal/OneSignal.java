// Stand-in for OneSignal (push; plain: no push service is reached). init() gives this app a
// player id made here; idsAvailable handlers get it once init has run, with no push token
// (null), as a device not yet registered for push gets.
package com.onesignal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {
    private static final List<IdsAvailableHandler> pending = new ArrayList<>();
    private static String userId;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        String id;
        synchronized (OneSignal.class) {
            if (userId == null) {
                pending.add(handler);
                return;
            }
            id = userId;
        }
        handler.idsAvailable(id, null);
    }

    private static void init() {
        List<IdsAvailableHandler> waiting;
        String id;
        synchronized (OneSignal.class) {
            if (userId == null) {
                userId = UUID.randomUUID().toString();
            }
            id = userId;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (IdsAvailableHandler h : waiting) {
            h.idsAvailable(id, null);
        }
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            // no notifications are shown here
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            // no push subscription to drop here
            return this;
        }

        public void init() {
            OneSignal.init();
        }
    }
}
