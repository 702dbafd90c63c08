/*
 * Drives the shop screens against the test backend: the product tabs and their rows, the order
 * form's checks and a placed order, and the order-status search by date or by order id. Every test
 * starts with a retailer session because the @Before method runs first. Results are read from the
 * screen (dialog text, list rows) and also from the server's store tables. An order therefore
 * counts only when its row is stored and the paying member's balance changes with it.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ecommerce.modulelib.EcommHomePage;
import com.ecommerce.modulelib.EcommReport;
import com.ecommerce.modulelib.EcommReportInput;
import com.ecommerce.modulelib.ProductBuy;
import com.ecommerce.modulelib.adapter.ProductListAdapter;
import com.ecommerce.modulelib.model.OrderItem;
import com.norvalia.BasePage;
import com.norvalia.beans.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.Store;

public class ShopTest extends BackendTest {

    /**
     * Runs before each test in this class, so every screen here opens with the retailer already
     * logged in.
     */
    @Before
    public void logInAsRetailer() {
        logIn(RETAILER, PASSWORD);
    }

    /** Fills the order form as a customer order and presses Buy; gives the dialog's text. */
    private static String order(ProductBuy form, String name, String mobile, String address, String quantity) {
        // Field ids and texts come in pairs. The same address fills both the customer and the
        // shipping address fields, so the tests never vary them apart.
        submit(form, R.id.btn_buy, R.id.cust_name, name, R.id.cust_mob_no, mobile, R.id.cust_address, address,
                R.id.shipping_address, address, R.id.quantity, quantity);
        // The dialog text is read straight after the click, so it holds a local check's message. A
        // server answer needs a later waitFor, as the tests do.
        return dialogText();
    }

    private static String search(EcommReportInput input, String date, String orderId) {
        // An empty string leaves that filter blank. The status tests show the form wants exactly
        // one of date and order id.
        submit(input, R.id.btnSubmit, R.id.order_date, date, R.id.order_id, orderId);
        return dialogText();
    }

    @Test
    public void shopListsCategoryProductsAndOrdersOne() {
        // Storage permissions come first because product images are written to and read from
        // storage below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EcommHomePage shop = open(EcommHomePage.class);
        TabLayout tabs = shop.findViewById(R.id.viewpagertab);
        // The tabs and the first tab's fragment appear asynchronously. Reading tab 0 or its
        // fragment before this wait could give null.
        waitFor(() -> tabs.getTabCount() == 2 && shop.getFragment(0) != null);
        assertEquals("Mobile Accessories", tabs.getTabAt(0).getText().toString());
        ListView list = shop.getFragment(0).getView().findViewById(R.id.product_listview);
        // A tab's products come again on the page's 2 s refresh when a neighbour's answer cancelled them.
        waitFor(() -> {
            // Each poll advances the main looper by 500 ms of fake time, so four polls cross the
            // page's 2 s refresh that reloads a cancelled tab.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return list.getCount() == 2;
        });
        ProductListAdapter products = (ProductListAdapter) list.getAdapter();
        // Rows bound before their images come each show their own, with no toast.
        File images = new File(BasePage.isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory(), AppSession.getToken());
        new File(images, products.getItemAt(0).getImageFileName()).delete();
        new File(images, products.getItemAt(1).getImageFileName()).delete();
        // Binding two fresh rows at once, while both images are missing, checks that each row
        // waits for and shows its own download.
        View first = products.getView(0, null, list), second = products.getView(1, null, list);
        waitFor(() -> first.findViewById(R.id.row_progress).getVisibility() == View.GONE
                && second.findViewById(R.id.row_progress).getVisibility() == View.GONE);
        assertEquals(0, ShadowToast.shownToastCount());
        String row = texts(first);
        assertTrue(row, row.contains("Fast Charger 18W\n499.00"));
        // The first product's image must be saved locally before its row is clicked to open the
        // buy form.
        waitFor(() -> products.getItemAt(0).getLocalImageFile() != null);

        list.performItemClick(null, 0, 0);
        // Clicking row 0 starts the buy form for that product. Member 3 is the logged-in retailer
        // whose balance pays for the order.
        ProductBuy form = started(shop, ProductBuy.class);
        Store.Row member = server.store().member("3");
        double balance = member.number("bal1");
        order(form, "Asha Verma", "9123456789", "12 Lake Road & Mall, Shimla", "2");
        waitFor(() -> dialogText().contains("Order placed"));
        List<Store.Row> orders = server.store().table("order");
        // The newest order is the last row of the order table.
        Store.Row placed = orders.get(orders.size() - 1);
        // Product 1, quantity 2, amount 740.00 and the customer name are joined with bars, so a
        // failure shows every field at once.
        assertEquals("1|2|740.00|Asha Verma", placed.text("product") + "|" + placed.text("qty") + "|" + placed.text("amount") + "|" + placed.text("cname"));
        // The balance falls by exactly the stored amount: a starting balance b must read b - 740,
        // within 0.001.
        assertEquals(balance - 740, member.number("bal1"), 0.001);
    }

    @Test
    public void orderFormChecksFieldsAndShowsServerRefusal() {
        // OrderItem.setInstance hands the form its product, here product 3, without going through
        // the shop list.
        OrderItem speaker = new OrderItem();
        speaker.setProductId(3);
        speaker.setProductName("Bluetooth Speaker");
        OrderItem.setInstance(speaker);
        ProductBuy form = open(ProductBuy.class);
        // Each call changes one field of an otherwise valid order: an empty name, a 9-digit
        // mobile, a one-word address, then quantity 0. Each must stop at its own local message.
        assertTrue(order(form, "", "9123456789", "12 Lake Road, Shimla", "1").contains("Please Enter Name"));
        assertTrue(order(form, "Asha", "912345678", "12 Lake Road, Shimla", "1")
                .contains(form.getString(R.string.plsenterdigitmobno)));
        assertTrue(order(form, "Asha", "9123456789", "Shimla", "1").contains("Please Enter Valid Address"));
        assertTrue(order(form, "Asha", "9123456789", "12 Lake Road, Shimla", "0").contains("Please Enter Quantity"));

        // The order count is taken before an order of 10 that the server refuses, then compared
        // again, so a refused order must add no row.
        int orders = server.store().table("order").size();
        order(form, "Asha", "9123456789", "12 Lake Road, Shimla", "10");
        waitFor(() -> dialogText().contains("Insufficient balance"));
        assertEquals(orders, server.store().table("order").size());
    }

    @Test
    public void orderStatusByOrderIdListsTheStoredOrder() {
        EcommReportInput input = open(EcommReportInput.class);
        // Order id 801 is sent with the date emptied. A single match opens the report screen.
        search(input, "", "801");
        EcommReport report = started(input, EcommReport.class);
        ListView list = report.findViewById(R.id.ecomm_report_list);
        assertEquals(1, list.getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        // The row's lines read order id, then time, then product name, and the status text appears
        // as well.
        assertTrue(row, row.contains("801\n12-06-2024 15:00:00\nUSB-C Cable 1m") && row.contains("Delivered"));
    }

    @Test
    public void orderStatusTakesOneFilterAndShowsServerMessage() {
        EcommReportInput input = open(EcommReportInput.class);
        // The date field comes prefilled. Pairing that date with an order id trips the one-filter
        // check.
        String today = ((EditText) input.findViewById(R.id.order_date)).getText().toString();
        assertTrue(search(input, today, "801").contains("Please Enter Only One"));
        assertTrue(search(input, "", "").contains("Please Enter Any One"));
        // A date with a trailing space is still sent. The server finds nothing, so the report
        // screen never starts.
        search(input, "1/1/2020 ", "");
        waitFor(() -> dialogText().contains("No records found"));
        assertNull(shadowOf(input).peekNextStartedActivity());
    }
}
