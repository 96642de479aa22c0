/*
 * Sends Firebase messages straight to MyFirebaseMessagingService and inspects each posted
 * notification's tap target. push() clears the tray first, waits for exactly one notification,
 * checks that its content intent is immutable, and returns the last intent of its stack. A plain
 * notification message leads to Splash. A product message leads to BookPurchase until the fake
 * billing host marks the product bought, and to Store after that. The test also starts Splash with
 * a product id, and then checks that a message with neither kind of data posts nothing.
 */
package com.garlevex.spanishbible.votd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.garlevex.spanishbible.activity.BookPurchase;
import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.firebase.MyFirebaseMessagingService;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.store.BillingHost;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message ends on Splash, or on Store (owned) / BookPurchase (not owned) for its product. */
public class PushMessageTest extends VotdTestBase {
    /**
     * Both fields are set inside the test before push() is first called.
     */
    private NotificationManager manager;
    private MyFirebaseMessagingService service;

    private Intent push(Bundle message) throws InterruptedException {
        // Clears the tray so that a size of 1 counts only this message.
        manager.cancelAll();
        ShadowNotificationManager notifications = shadowOf(manager);
        // Calls the handler directly, as delivery of a message would.
        service.onMessageReceived(new RemoteMessage(message));
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertTrue(shadowOf(posted.contentIntent).isImmutable()); // as Android 12+ requires
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        // The last intent in the stack is the screen the tap opens.
        return stack[stack.length - 1];
    }

    private static Bundle message(String key, String value) {
        Bundle message = new Bundle();
        message.putString(key, value);
        return message;
    }

    @Test
    public void pushMessageOpensTheScreenItNames() throws Exception {
        // The fake billing service is connected before launch, so the app binds to it.
        InAppBillingService billing = BillingHost.connect();
        launch();
        TMkProductRepository catalogue = new TMkProductRepository(ctx);
        // Waits for the product catalogue to load, so the product id in the message can be found.
        waitFor(() -> background(catalogue::countTmkProducts) >= 3);
        manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Notification keys only, with title "Hola" and no product, so the tap goes to Splash.
        Bundle plain = message("gcm.n.e", "1");
        plain.putString("gcm.n.title", "Hola");
        assertEquals(Splash.class.getName(), push(plain).getComponent().getClassName());

        Intent buy = push(message("ProductIdentifier", "book_ruth"));
        assertEquals(BookPurchase.class.getName(), buy.getComponent().getClassName());
        // The class loader is needed to read the PurchaseInfo parcelable out of the extras.
        buy.setExtrasClassLoader(PurchaseInfo.class.getClassLoader());
        PurchaseInfo info = buy.getBundleExtra("product").getParcelable("purchase_info");
        assertEquals("book_ruth", info.getSku());

        // Once the product is owned, the same message leads to Store.
        billing.markBought("book_ruth");
        assertEquals(Store.class.getName(), push(message("ProductIdentifier", "book_ruth")).getComponent().getClassName());

        // tapped in the tray: Splash gets the product id; its billing map is empty, so Home opens
        Splash tapped = Robolectric.buildActivity(Splash.class, new Intent(ctx, Splash.class).putExtra("ProductIdentifier", "book_ruth")).setup().get();
        // An array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(tapped).getNextStartedActivity()) != null);
        assertEquals(EndLessTabHome.class.getName(), next[0].getComponent().getClassName());

        // the product id of one message is not reused for the next one
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(message("campaign", "x")));
        // Lets any posted work finish before the tray is counted.
        settle();
        // A message with neither notification keys nor a product id posts nothing.
        assertEquals(0, shadowOf(manager).size());
    }
}
