/*
 * Checks that failed requests post NetworkEvent objects on the RxBus. A subscriber collects every
 * posted event into a list. One menu request is rejected with a 400 and one order submit with a
 * 401. Each event's code, message and authentication details are then read by its position, after
 * idle() has run pending work.
 */
package com.belravel.concessions.core.data;

import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.event.NetworkEvent;
import com.belravel.concessions.core.util.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest extends ConcessionsTestSupport {

    /** J21: a failed request posts its code and body; a 401 carries the authentication it requires. */
    @Test
    public void failedRequestsPostNetworkEvents() {
        List<NetworkEvent> events = new ArrayList<>();
        // Each posted NetworkEvent is appended in arrival order, so index 0 is the menu failure
        // and index 1 is the submit failure.
        Disposable registration = RxBus.getInstance().register(NetworkEvent.class, events::add);
        DataManager dataManager = ConcessionsCoreManager.getInstance().getDataManager();

        dataManager.getMenuForVendor("nope").test().assertError(retrofit2.HttpException.class);
        idle();
        assertEquals(NetworkEvent.BAD_REQUEST, events.get(0).getCode());
        assertTrue(events.get(0).getMessage().contains("Unknown vendor"));

        server.authenticationRequired = true;
        addToCart("vendor-bar", "lager");
        String uuid = dataManager.getCart().blockingGet().getOrders().get(0).getUUID();
        dataManager.submitOrder(uuid, null, null, null).test().assertError(retrofit2.HttpException.class);
        idle();
        assertEquals(NetworkEvent.UNAUTHORIZED, events.get(1).getCode());
        assertEquals("SYSTEM", events.get(1).getRequiredAuthenticationType());
        assertEquals("system-1", events.get(1).getAuthenticationRequiredResponse().getSystems().get(0).getUUID());
        // Disposing the registration stops this list from growing when later code posts on the
        // shared bus.
        registration.dispose();
    }
}
