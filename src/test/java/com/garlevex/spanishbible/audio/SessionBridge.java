/*
 * Robolectric shadow of MediaSessionManager that links a MediaSession to in-process
 * MediaControllers. createSession returns two dynamic proxies. The ISession proxy pushes each
 * setMetadata to every registered controller's shadow. The ISessionController proxy renames each
 * controller call to the matching ISessionCallback method and invokes it on the session's callback
 * stub. The static controllers list and metadata are shared by all sessions and cleared by every
 * createSession, so a test must register its controllers after the session exists.
 */
package com.garlevex.spanishbible.audio;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's media-session service, which Robolectric lacks: a controller's commands go to the
 * session's callback, the session's metadata to the controllers a test registers.
 */
@Implements(MediaSessionManager.class)
public class SessionBridge extends ShadowMediaSessionManager {
    /**
     * Controllers added through register; each one gets every later setMetadata, until the next
     * createSession clears the list.
     */
    static final List<MediaController> controllers = new ArrayList<>();
    /**
     * Latest metadata of the current session; null until setMetadata is called, and reset to null
     * by each new session.
     */
    static MediaMetadata metadata;

    /**
     * If metadata was already set, the controller's shadow gets it and fires its change callback
     * at once, so a late controller ends in the same state as an early one.
     */
    static void register(MediaController controller) {
        controllers.add(controller);
        if (metadata != null) {
            shadowOf(controller).setMetadata(metadata);
            shadowOf(controller).executeOnMetadataChanged(metadata);
        }
    }

    /**
     * The ISession returned here is what MediaSession talks to, and its getController proxy routes
     * MediaController commands back into callback.
     */
    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle info) {
        // Each new session starts with no listeners and no metadata, so nothing from an earlier
        // session reaches the new one.
        controllers.clear();
        metadata = null;
        // One-element array, so both lambdas share one mutable flags value: setFlags writes it and
        // getFlags reads it.
        long[] flags = new long[1];
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            if (method.getName().equals("getFlags")) return flags[0];
            // sendCommand maps to onCommand; any other call gets "on" plus its capitalised name,
            // e.g. "seekTo" becomes "onSeekTo".
            String name = method.getName().equals("sendCommand") ? "onCommand"
                    : "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            for (Method target : ISessionCallback.class.getMethods()) {
                // Picks the callback overload that takes two more parameters than the controller
                // passed. A call with null args (no parameters) matches nothing and is dropped.
                if (target.getName().equals(name) && args != null && target.getParameterCount() == args.length + 2) {
                    // The call array holds the caller's first argument, then this process's pid
                    // and uid, then the rest shifted by two; e.g. seekTo(pkg, 5000) becomes
                    // onSeekTo(pkg, pid, uid, 5000).
                    Object[] call = new Object[args.length + 2];
                    call[0] = args[0];
                    call[1] = Process.myPid();
                    call[2] = Process.myUid();
                    System.arraycopy(args, 1, call, 3, args.length - 1);
                    target.invoke(callback, call);
                }
            }
            // Every forwarded call answers null; proxy turns that into a zero for primitive return
            // types.
            return null;
        });
        // Only getController, setFlags and setMetadata have effects; every other session call is
        // accepted and ignored.
        return proxy(ISession.class, (method, args) -> {
            if (method.getName().equals("getController")) return controller;
            // The Integer argument is widened to long on storing.
            if (method.getName().equals("setFlags")) flags[0] = (Integer) args[0];
            if (method.getName().equals("setMetadata")) {
                metadata = (MediaMetadata) args[0];
                // Each controller's metadata is updated and onMetadataChanged fires synchronously,
                // on the thread that called setMetadata.
                for (MediaController c : controllers) {
                    shadowOf(c).setMetadata(metadata);
                    shadowOf(c).executeOnMetadataChanged(metadata);
                }
            }
            return null;
        });
    }

    /**
     * Unlike a plain functional interface, this lets the handler throw checked exceptions such as
     * those from Method.invoke; the InvocationHandler passes them on.
     */
    interface Call {
        Object on(Method method, Object[] args) throws Exception;
    }

    /**
     * Each proxy gets its own Binder, returned from asBinder and getBinderForSetQueue, so
     * framework code asking for a binder receives a non-null object.
     */
    private static <T> T proxy(Class<T> type, Call handler) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getName().equals("asBinder") || method.getName().equals("getBinderForSetQueue")) return binder;
            Object result = handler.on(method, args);
            Class<?> r = method.getReturnType();
            // Returning null from a method with a primitive return type would fail on unboxing, so
            // only those cases fall through to a zero.
            if (result != null || !r.isPrimitive() || r == void.class) return result;
            // boolean gets false, long gets 0L, float gets 0f, and any other primitive gets
            // Integer 0.
            return r == boolean.class ? Boolean.FALSE : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : (Object) 0;
        }));
    }
}
