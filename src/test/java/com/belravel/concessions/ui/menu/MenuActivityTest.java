/*
 * Exercises the vendor menu screen against the stub server and checks each change both in the
 * visible rows and in the cart the server holds. The flat and collapsible menus are told apart by
 * the adapter the recycler view gets. The cartItems and children helpers read the server's cart
 * map: lineItems, and within a line item childLineItems. A failure test uses an ActivityController
 * so it can pause and resume the screen. It stops and restarts the server to steer which requests
 * fail.
 */
package com.belravel.concessions.ui.menu;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MenuActivityTest extends ConcessionsTestSupport {

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> cartItems() {
        // null when the server holds no cart at all, which is how an emptied cart shows up below.
        return server.cart == null ? null : (List<Map<String, Object>>) server.cart.get("lineItems");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> lineItem) {
        return (List<Map<String, Object>>) lineItem.get("childLineItems");
    }

    /** J4 flat menu: add (with default children), customise (choice, text), quantities, remove. */
    @Test
    public void flatMenuAddsCustomisesAndRemoves() {
        // The vendor key decides both the title and which menu style is shown.
        MenuActivity activity = open(ConcessionsSDK.getInstance().getMenuActivityIntent(app(), "vendor-tacos"));
        assertEquals("Taco Stand", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof MenuAdapter);

        // Adding a Taco also adds its default child, cheese, to the line item.
        click(row(list, "Taco").findViewById(R.id.quantity_increment));
        assertEquals(1, cartItems().size());
        assertEquals("cheese", children(cartItems().get(0)).get(0).get("menuItemUUID"));
        assertEquals("1", ((android.widget.TextView) row(list, "Taco").findViewById(R.id.quantity_count)).getText().toString());

        // Salsa is a multiple choice: it adds a second child. Tapping Cheese then removes it and
        // leaves salsa first.
        click(find(row(list, "Taco"), "Salsa"));
        assertEquals(2, children(cartItems().get(0)).size());
        click(find(row(list, "Taco"), "Cheese"));
        assertEquals("salsa", children(cartItems().get(0)).get(0).get("menuItemUUID"));

        EditText notes = (EditText) find(row(list, "Taco"), "Notes");
        notes.setText("no onions");
        // The note is sent on the Done editor action. idle lets the request finish before the cart
        // is read.
        notes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("no onions", ((Map<?, ?>) ((List<?>) cartItems().get(0).get("stringCustomizations")).get(0)).get("value"));

        // Adding and then removing a Soda leaves only the Taco line item.
        click(row(list, "Soda").findViewById(R.id.quantity_increment));
        click(row(list, "Soda").findViewById(R.id.quantity_decrement));
        assertEquals(1, cartItems().size());
        // The cart line row is labelled "Taco #1". Deleting the only item leaves the server with
        // no cart, and the cart bar is hidden.
        click(find(row(list, "Taco #1"), "Delete"));
        assertNull(cartItems());
        assertEquals(View.GONE, activity.findViewById(R.id.cart_view).getVisibility());
    }

    /** J4 collapsible menu: sections expand and stay expanded across the cart reload; a single choice replaces. */
    @Test
    public void collapsibleMenuKeepsExpandedSectionsAndReplacesChoice() {
        MenuActivity activity = open(MenuActivity.buildIntent(app(), "vendor-pizza"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof ExpandableMenuAdapter);
        // Collapsed, the pizza menu shows two rows, its section headers.
        assertEquals(2, list.getAdapter().getItemCount());

        click(row(list, "Pizzas"));
        idle();
        // Expanding Pizzas adds its one item, Slice: 2 + 1 = 3.
        assertEquals(3, list.getAdapter().getItemCount());
        click(row(list, "Slice").findViewById(R.id.quantity_increment));
        // Adding to the cart reloads it, yet the count stays 3, so Pizzas is still expanded.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("plain", children(cartItems().get(0)).get(0).get("menuItemUUID"));

        click(find(row(list, "Slice"), "Pepperoni"));
        // A single choice swaps plain for pepperoni instead of adding a second child.
        assertEquals(1, children(cartItems().get(0)).size());
        assertEquals("pepperoni", children(cartItems().get(0)).get(0).get("menuItemUUID"));
    }

    /** Failed requests: an add and a removal are undone on the counter, a failed cart load stops the
     *  spinner, and a note the server refused reloads the cart. */
    @Test
    public void failedRequestsUndoCountsStopSpinnerAndReload() throws Exception {
        addToCart("vendor-tacos", "taco");
        // A controller, not open, so the screen can be paused and resumed later.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, MenuActivity.buildIntent(app(), "vendor-tacos")).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        ConcessionsServer.stop();
        // With the server down, the failed add puts the counter back from 1 to 0 and shows the
        // connection error.
        click(row(list, "Soda").findViewById(R.id.quantity_increment));
        assertEquals("0", count(row(list, "Soda")));
        assertTrue(dialogMessage(), dialogMessage().startsWith("Failed to connect"));
        // The failed removal puts the Taco counter back to 1.
        click(row(list, "Taco").findViewById(R.id.quantity_decrement));
        assertEquals("1", count(row(list, "Taco")));
        // Resuming loads the cart again. That load fails, and the spinner must still end up
        // hidden.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.concessions_progress_bar).getVisibility());
        // The earlier error is dismissed so the next isShowing check reflects the failed note.
        dialog().dismiss();
        EditText notes = (EditText) find(row(list, "Taco"), "Notes");
        notes.setText("no onions");
        notes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(dialog().isShowing());

        // The new server is stored in the field so later reads use it.
        server = ConcessionsServer.start();
        notes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The restarted server refuses the note, the cart is reloaded and no longer holds the
        // Taco, so its count drops to 0.
        assertEquals("0", count(row(list, "Taco")));
    }

    /**
     * Reads the quantity text shown in a menu row.
     */
    private static String count(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.quantity_count)).getText().toString();
    }

    /** J4 without a vendor: the default menu. */
    @Test
    public void noVendorOpensDefaultMenu() {
        // With a null vendor key the screen falls back to the menu titled Brew Bar.
        MenuActivity activity = open(MenuActivity.buildIntent(app(), null));
        assertEquals("Brew Bar", activity.getTitle().toString());
    }
}
