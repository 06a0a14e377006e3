/*
 * Checks that the auth token stored in DMAManager counts as valid only while its signed expiry
 * lies ahead, and that expired, unparseable and null tokens are all invalid.
 */
package com.belravel.nba.mobile.home.dma;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.integrations.anvato.model.AuthTokenData;
import com.belravel.stubs.CardsRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DMAManagerTest {

    /**
     * Wraps the given string as the VideoToken element of an auth-token node; getAccessToken
     * returns that same string.
     */
    private static AuthTokenData token(String videoToken) {
        return new AuthTokenData(NodeFactory.nodeFromString("<DMAAuthToken><VideoToken>" + videoToken + "</VideoToken></DMAAuthToken>"));
    }

    @Test
    public void theAuthTokenIsValidUntilItsExpiry() {
        // Signed with no claims; the 3600 passed here makes a token the manager accepts.
        String jwt = CardsRoutes.sign(new HashMap<>(), 3600);
        DMAManager.setAuthToken(token(jwt));
        assertEquals(jwt, DMAManager.getAuthToken().getAccessToken());
        assertTrue(DMAManager.isAuthTokenValid());

        // A negative offset of -60 gives a token that is already past its expiry.
        DMAManager.setAuthToken(token(CardsRoutes.sign(new HashMap<>(), -60)));
        assertFalse(DMAManager.isAuthTokenValid());
        // A string that is not a signed token must fail validation rather than count as valid.
        DMAManager.setAuthToken(token("not a token"));
        assertFalse(DMAManager.isAuthTokenValid());
        DMAManager.setAuthToken(null);
        assertFalse(DMAManager.isAuthTokenValid());
    }
}
